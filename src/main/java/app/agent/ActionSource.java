package app.agent;

/**
 * Source of a result of type T, timed by its own action.
 */
public interface ActionSource<T> {

    public CallbackAction getAction();
}
