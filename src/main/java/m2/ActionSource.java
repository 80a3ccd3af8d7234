package m2;

import app.agent.CallbackAction;

/**
 * Source of a result of type T, timed by its own action.
 */
public interface ActionSource<T> {

    public CallbackAction getAction();
}
