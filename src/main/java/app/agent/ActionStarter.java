package app.agent;

import com.dynatrace.android.agent.data.Beacon;

/**
 * Entry points that open a new action and register it. A child action shares its parent's beacon
 * and status; a top-level action gets a beacon of its own and status 0.
 */
public final class ActionStarter {

    private ActionStarter() {
    }

    public static AgentAction enterLoadingAction(String name, ActionOptions options) {
        return enter(name, ActionKind.ACTION_LOADING, options);
    }

    public static AgentAction enterAction(String name, ActionOptions options) {
        return enter(name, ActionKind.ACTION_MANUAL, options);
    }

    /**
     * Null options mean a top-level action that is running at once.
     */
    private static AgentAction enter(String name, ActionKind kind, ActionOptions options) {
        if (options == null) {
            options = new ActionOptions();
        }
        AgentAction parent = options.getParent();
        Beacon beacon = parent != null ? parent.getBeacon() : new Beacon();
        int status = parent != null ? parent.getStatus() : 0;
        EnteredAction action = new EnteredAction(name, kind, System.currentTimeMillis(), beacon, status,
                options.isStartNow(), parent);
        if (parent != null) {
            parent.addChildAction(action);
        }
        ActionRegistry.getInstance().register(action);
        return action;
    }

    private static final class EnteredAction extends BaseAction {

        EnteredAction(String name, ActionKind kind, long startTime, Beacon beacon, int status, boolean started,
                AgentAction parent) {
            super(name, kind, startTime, beacon, status, started, parent);
        }

        /**
         * Kind, name, status, start and end time, then each meta entry as key=value.
         */
        @Override
        public StringBuilder describe() {
            StringBuilder text = new StringBuilder().append(getKind()).append(' ').append(getName())
                    .append(" status=").append(getStatus())
                    .append(" start=").append(getStartTime()).append(" end=").append(getEndTime());
            for (java.util.Map.Entry<String, String> entry : getMeta().entrySet()) {
                text.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
            }
            return text;
        }
    }
}
