package app.session;

public final class SessionConfig {
    /**
     * Ten-minute timeout, computed once at class load; getTimeout always returns this same value.
     */
    private static final long TIMEOUT = k5.Durations.ofUnits(10L, k5.TimeUnitType.MINUTES);

    public static final long getTimeout() {
        return TIMEOUT;
    }
}
