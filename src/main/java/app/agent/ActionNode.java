package app.agent;

/**
 * A node of the action tree: a child action that its parent ends when the parent itself ends.
 */
public interface ActionNode {

    public String getName();

    public boolean isFinished();

    public void end();
}
