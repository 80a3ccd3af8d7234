/*
 * A manual action nested under a session's underlying action that keeps its session. It reports
 * completion to the callback's onFinished, or cancellation to onCancelled, and only once.
 */
package app.agent;

public class ManualAction extends BaseAction {
    private final ManualActionCallback callback;
    private final AgentSession session;

    public ManualAction(String name, AgentSessionWrapper session, ManualActionCallback callback) {
        super(name, ActionKind.ACTION_MANUAL, session.getStartTime(), session.getBeacon(), session.getStatus(), false, session.getAgentSession());
        this.callback = callback;
        this.session = session;
    }

    @Override
    protected void complete(boolean cancelled) {
        if (isFinished()) return;
        super.complete(false);
        callback.onFinished();
    }

    /**
     * Also completes the base action with false, but calls onCancelled; the shared isFinished
     * guard means only the first of complete or cancelAndReport notifies the callback.
     */
    public void cancelAndReport() {
        if (isFinished()) return;
        super.complete(false);
        callback.onCancelled();
    }

    /**
     * ActionFactory.finish uses this to attach the action to its session.
     */
    public AgentSession getSession() {
        return session;
    }

    @Override
    public StringBuilder describe() {
        return new StringBuilder();
    }
}
