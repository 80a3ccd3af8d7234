/*
 * A manual action nested under a session's underlying action, copying its start time, beacon and
 * status. On completion it reports its source to the listener set by setCallbacks, at most once.
 */
package app.agent;

public class CallbackAction extends BaseAction {

    private ActionListener listener;
    private ActionSource<ResponseData> source;

    public CallbackAction(String tag, AgentSessionWrapper session) {
        super(tag, ActionKind.ACTION_MANUAL, session.getStartTime(),
                session.getBeacon(), session.getStatus(), false, session.getAgentSession());
    }

    @Override
    protected void complete(boolean cancelled) {
        // The isFinished guard keeps a second completion from notifying the listener again.
        if (isFinished()) {
            return;
        }
        // The cancelled argument is not forwarded; the base action is always completed with false.
        super.complete(false);
        listener.onActionFinished(source);
    }

    public void setCallbacks(ActionSource<ResponseData> source, ActionListener listener) {
        this.listener = listener;
        this.source = source;
    }

    @Override
    public StringBuilder describe() {
        return new StringBuilder();
    }

}
