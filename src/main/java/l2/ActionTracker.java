package l2;

import app.agent.AgentSession;
import app.agent.SessionFactory;

/**
 * Session factory that can also run an action source inside one of its sessions.
 */
public interface ActionTracker extends SessionFactory {

    public void runAction(m2.ActionSource<s2.ResponseData> func, AgentSession session, ActionListener actionHandle);
}
