package app.agent;

import Q1.ActionKind;
import Q1.BaseAction;

/**
 * Action that reports its completion, together with its source, to a listener.
 */
public class CallbackAction extends BaseAction {

    private l2.ActionListener listener;
    private m2.ActionSource<s2.ResponseData> callback;

    public CallbackAction(String tag, AgentSessionWrapper session) {
        super(tag, ActionKind.ACTION_MANUAL, session.getStartTime(),
                session.getBeacon(), session.getStatus(), false, session.getAgentSession());
    }

    /**
     * setCallbacks must have run first, since the listener is dereferenced. A finished action is
     * skipped.
     */
    @Override
    protected void complete(boolean cancelled) {
        if (isFinished()) {
            return;
        }
        super.complete(false);
        listener.onActionFinished(callback);
    }

    /**
     * Must be called before the action can complete.
     */
    public void setCallbacks(m2.ActionSource<s2.ResponseData> callback, l2.ActionListener listener) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public StringBuilder describe() {
        return new StringBuilder();
    }

}
