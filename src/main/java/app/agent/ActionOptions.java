package app.agent;

/**
 * How an action is entered: under which parent, if any, and whether it is running at once or
 * waits for start().
 */
public class ActionOptions {
    private final AgentAction parent;
    private final boolean startNow;

    /**
     * A top-level action that is running at once.
     */
    public ActionOptions() {
        this(null, true);
    }

    public ActionOptions(AgentAction parent, boolean startNow) {
        this.parent = parent;
        this.startNow = startNow;
    }

    public AgentAction getParent() {
        return parent;
    }

    public boolean isStartNow() {
        return startNow;
    }
}
