package app.agent;

/**
 * An action that can be started, ended, and given meta data and child actions.
 */
public interface AgentAction extends ActionNode {

    public boolean isActive();

    public int getStatus();

    public void setStatus(int status);

    public void addMeta(String key, String value);

    public com.dynatrace.android.agent.data.Beacon getBeacon();

    public long getStartTime();

    public void start();

    public void addChildAction(ActionNode child);
}
