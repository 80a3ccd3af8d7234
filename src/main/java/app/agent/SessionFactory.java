/*
 * Creates an agent session for a label and options.
 */
package app.agent;

public interface SessionFactory {
    public AgentSession createSession(String label, ActionOptions options);
}
