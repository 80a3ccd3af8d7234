package app.agent;

import Q1.ActionKind;
import Q1.BaseAction;

/**
 * Start time and status are copied from the session at construction, not read later.
 */
public class ManualAction extends BaseAction {
    private final p2.ManualActionCallback sessionHandle;
    private final AgentSession session;

    public ManualAction(String name, AgentSessionWrapper session, p2.ManualActionCallback sessionHandle) {
        super(name, ActionKind.ACTION_MANUAL, session.getStartTime(), session.getBeacon(), session.getStatus(), false, session.getAgentSession());
        this.sessionHandle = sessionHandle;
        this.session = session;
    }

    /**
     * An already finished action is left alone and reports nothing to the callback.
     */
    @Override
    protected void complete(boolean cancelled) {
        if (isFinished()) return;
        super.complete(false);
        sessionHandle.onFinished();
    }

    /**
     * Ends the action the same way as complete, but reports onCancelled instead of onFinished.
     */
    public void cancelAndReport() {
        if (isFinished()) return;
        super.complete(false);
        sessionHandle.onCancelled();
    }

    public AgentSession getSession() {
        return session;
    }

    @Override
    public StringBuilder describe() {
        return new StringBuilder();
    }
}
