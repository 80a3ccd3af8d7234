/*
 * Carries the bookkeeping that every action shares: identity, timing, status, meta entries and
 * child actions. All mutable fields are volatile or guarded by a lock, so calls from different
 * threads see current values. Completion spreads down the tree, because complete() calls end() on
 * each unfinished child, and each child runs its own complete(). A subclass supplies only
 * describe(), which complete() calls once, after the end time is set.
 */
package app.agent;

import com.dynatrace.android.agent.data.Beacon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by all actions. An action completes once: the first completion sets the end time,
 * ends the children still open, leaves the registry and reports describe() to the beacon; later
 * calls change nothing.
 */
public abstract class BaseAction implements AgentAction {
    private final String name;
    private final ActionKind kind;
    private final long startTime;
    private final Beacon beacon;
    private final AgentAction parent;
    /**
     * Guarded by its own monitor, so adding children does not block on the action's monitor, which
     * complete() uses.
     */
    private final List<ActionNode> children = new ArrayList<>();
    /**
     * Insertion order is kept, so describe() lists meta entries in the order they were first
     * added; putting an existing key again replaces its value but keeps its place.
     */
    private final Map<String, String> meta = new LinkedHashMap<>();
    private volatile int status;
    private volatile boolean started;
    private volatile boolean finished;
    private volatile boolean cancelled;
    /**
     * Set only once, inside the synchronized block of complete().
     */
    private volatile long endTime = -1;

    public BaseAction(String name, ActionKind kind, long startTime, Beacon beacon, int status, boolean started,
            AgentAction parent) {
        this.name = name;
        this.kind = kind;
        this.startTime = startTime;
        this.beacon = beacon;
        this.status = status;
        this.started = started;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    public ActionKind getKind() {
        return kind;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    /**
     * -1 until the action has completed.
     */
    public long getEndTime() {
        return endTime;
    }

    @Override
    public Beacon getBeacon() {
        return beacon;
    }

    public AgentAction getParent() {
        return parent;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A copy is returned so callers, including complete(), can iterate while other threads add
     * children.
     */
    public List<ActionNode> getChildren() {
        synchronized (children) {
            return new ArrayList<>(children);
        }
    }

    public Map<String, String> getMeta() {
        synchronized (meta) {
            return new LinkedHashMap<>(meta);
        }
    }

    @Override
    public void addMeta(String key, String value) {
        synchronized (meta) {
            meta.put(key, value);
        }
    }

    @Override
    public void addChildAction(ActionNode child) {
        synchronized (children) {
            children.add(child);
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isActive() {
        // An action entered with startNow false stays inactive until start(); once finished, it
        // stays inactive even if start() is called later.
        return started && !finished;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void end() {
        complete(false);
    }

    protected void complete(boolean cancelled) {
        // The check and the set happen under one lock, so when two threads complete at the same
        // time, only one goes on to end the children and report.
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            this.cancelled = cancelled;
            endTime = System.currentTimeMillis();
        }
        // The copy is taken after finished is set; a child added after this point is not ended
        // here.
        for (ActionNode child : getChildren()) {
            if (!child.isFinished()) {
                child.end();
            }
        }
        // Because finished is already true, ActionRegistry.register will refuse this action if
        // anything tries to add it again.
        ActionRegistry.getInstance().unregister(this);
        if (beacon != null) {
            // This runs outside the lock, and a null beacon simply skips the report.
            beacon.addEvent(describe());
        }
    }

    /**
     * The text this action reports to its beacon when it completes; empty reports nothing.
     */
    public abstract StringBuilder describe();
}
