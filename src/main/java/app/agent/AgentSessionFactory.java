/*
 * Creates sessions labelled by the resolver from a screen name, and runs a source's
 * CallbackAction. It wires the action's callbacks, nests it under the given session, then
 * registers it with the shared ActionRegistry.
 */
package app.agent;

public class AgentSessionFactory implements ActionTracker {

    private final LabelResolver resolver;

    public AgentSessionFactory(LabelResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public AgentSessionWrapper createSession(String screen, ActionOptions options) {
        AgentAction session = ActionStarter.enterLoadingAction(resolver.getLoadingLabel(screen), options);
        return new AgentSessionWrapper(session);
    }

    @Override
    public void runAction(ActionSource<ResponseData> source, AgentSession session, ActionListener listener) {

        CallbackAction action = source.getAction();
        // Callbacks must be in place before the action can complete, since CallbackAction.complete
        // calls the listener without a null check.
        action.setCallbacks(source, listener);
        session.addListener(action);

        ActionRegistry.getInstance().register(action);
    }
}
