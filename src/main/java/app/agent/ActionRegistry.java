package app.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open actions. An action leaves the registry when it completes, by whatever path.
 */
public final class ActionRegistry {
    private static final ActionRegistry INSTANCE = new ActionRegistry();

    private final List<AgentAction> actions = new ArrayList<>();

    private ActionRegistry() {
    }

    public static ActionRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A finished or already registered action is not added again.
     */
    public void register(AgentAction action) {
        synchronized (actions) {
            if (!action.isFinished() && !actions.contains(action)) {
                actions.add(action);
            }
        }
    }

    public List<AgentAction> getActions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    /**
     * Ends a registered action; returns false, doing nothing, for one that is not registered.
     */
    public boolean complete(AgentAction action) {
        synchronized (actions) {
            if (!actions.contains(action)) {
                return false;
            }
        }
        action.end();
        return true;
    }

    void unregister(AgentAction action) {
        synchronized (actions) {
            actions.remove(action);
        }
    }
}
