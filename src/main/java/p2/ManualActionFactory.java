package p2;

import app.agent.ManualAction;
import app.agent.SessionFactory;

/**
 * Session factory that also finishes the setup of manual actions.
 */
public interface ManualActionFactory extends SessionFactory {

    public void finish(ManualAction action);
}
