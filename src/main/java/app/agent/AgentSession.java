/*
 * Abstracts a running agent action: its lifecycle (start, end, isRunning), status code, metadata,
 * beacon, start time, and child actions attached as listeners.
 */
package app.agent;

public interface AgentSession {

    public boolean isRunning();

    public void end();

    public int getStatus();

    public void addMeta(String key, String value);

    public com.dynatrace.android.agent.data.Beacon getBeacon();

    public long getStartTime();

    public void start();

    public void addListener(ActionNode listener);
}
