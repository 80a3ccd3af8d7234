package app.agent;

import Q1.ActionRegistry;
import Q1.AgentAction;

public class AgentSessionFactory implements l2.ActionTracker {

    private final LabelResolver resolver;

    public AgentSessionFactory(LabelResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The session is a loading action named by the resolver, e.g. "Loading Home" with
     * LoadingLabelResolver.
     */
    @Override
    public AgentSessionWrapper createSession(String screen, c2.ActionOptions options) {
        AgentAction session = ActionStarter.enterLoadingAction(resolver.getLoadingLabel(screen), options);
        return new AgentSessionWrapper(session);
    }

    @Override
    public void runAction(m2.ActionSource<s2.ResponseData> func, AgentSession session, l2.ActionListener actionHandle) {

        CallbackAction action = func.getAction();
        // Callbacks must be set before the action can complete, because completion calls the
        // listener.
        action.setCallbacks(func, actionHandle);
        // Attached as a child of the session before it is registered.
        session.addListener(action);

        ActionRegistry.getInstance().register(action);
    }
}
