/*
 * Holds a ten-minute session timeout, a Kotlin Duration seen from Java in its raw long form.
 */
package app.session;

public final class SessionConfig {
    private static final long TIMEOUT = kotlin.time.DurationKt.toDuration(10L, kotlin.time.DurationUnit.MINUTES);

    public static final long getTimeout() {
        return TIMEOUT;
    }
}
