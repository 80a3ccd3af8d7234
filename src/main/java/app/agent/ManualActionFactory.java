package app.agent;

/**
 * Session factory that also finishes the setup of manual actions.
 */
public interface ManualActionFactory extends SessionFactory {

    public void finish(ManualAction action);
}
