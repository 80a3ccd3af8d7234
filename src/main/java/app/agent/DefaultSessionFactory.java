/*
 * Creates sessions by entering an action under the label exactly as given, with no resolver
 * involved.
 */
package app.agent;

public class DefaultSessionFactory implements SessionFactory {
    @Override
    public AgentSession createSession(String label, ActionOptions options) {
        return new AgentSessionWrapper(ActionStarter.enterAction(label, options));
    }
}
