/*
 * Builds sessions whose label the resolver derives from a screen name, and finishes a ManualAction
 * by nesting it as a child action of its own session and then registering it with the shared
 * ActionRegistry.
 */
package app.agent;

public class ActionFactory implements ManualActionFactory {
    private final LabelResolver resolver;

    public ActionFactory(LabelResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public AgentSessionWrapper createSession(String screen, ActionOptions options) {
        AgentAction session = ActionStarter.enterLoadingAction(resolver.getLoadingLabel(screen), options);
        return new AgentSessionWrapper(session);
    }

    @Override
    public void finish(ManualAction action) {
        AgentSession session = action.getSession();
        session.addListener(action);
        ActionRegistry.getInstance().register(action);
    }
}
