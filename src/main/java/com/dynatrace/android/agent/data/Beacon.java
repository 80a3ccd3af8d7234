package com.dynatrace.android.agent.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Data of the session an action belongs to: its id and the descriptions of its completed actions.
 */
public class Beacon {
    private static final AtomicLong NEXT_SESSION_ID = new AtomicLong();

    private final long sessionId = NEXT_SESSION_ID.incrementAndGet();
    private final List<String> events = new ArrayList<>();

    public long getSessionId() {
        return sessionId;
    }

    /**
     * An empty description is not kept.
     */
    public void addEvent(CharSequence event) {
        if (event.length() == 0) {
            return;
        }
        synchronized (events) {
            events.add(event.toString());
        }
    }

    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
