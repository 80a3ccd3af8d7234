package app.agent;

/**
 * Session factory that can also run an action source inside one of its sessions.
 */
public interface ActionTracker extends SessionFactory {

    public void runAction(ActionSource<ResponseData> source, AgentSession session, ActionListener listener);
}
