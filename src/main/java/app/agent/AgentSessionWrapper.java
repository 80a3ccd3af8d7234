/*
 * Adapts an AgentAction to the AgentSession interface by forwarding each call to the wrapped
 * action; isRunning maps to isActive and addListener to addChildAction.
 */
package app.agent;

public class AgentSessionWrapper implements AgentSession {
    private final AgentAction agentSession;

    public AgentSessionWrapper(AgentAction session) {
        this.agentSession = session;
    }

    @Override
    public boolean isRunning() {
        return agentSession.isActive();
    }

    @Override
    public void end() {
        agentSession.end();
    }

    @Override
    public int getStatus() {
        return agentSession.getStatus();
    }

    @Override
    public void addMeta(String key, String value) {
        agentSession.addMeta(key, value);
    }

    @Override
    public com.dynatrace.android.agent.data.Beacon getBeacon() {
        return agentSession.getBeacon();
    }

    @Override
    public long getStartTime() {
        return agentSession.getStartTime();
    }

    @Override
    public void start() {
        agentSession.start();
    }

    @Override
    public void addListener(ActionNode listener) {
        // A listener becomes a child action, so it is nested under this session's action.
        agentSession.addChildAction(listener);
    }

    /**
     * Exposes the wrapped action; CallbackAction and ManualAction pass it to the base constructor
     * as their parent.
     */
    @Deprecated
    public AgentAction getAgentSession() {
        return agentSession;
    }

    /**
     * Not on AgentSession, so changing status needs the concrete wrapper type.
     */
    public void setStatus(int status) {
        agentSession.setStatus(status);
    }
}
