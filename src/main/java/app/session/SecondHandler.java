package app.session;

/**
 * Second step handed to SuspendCallbacks.handleSecond; handling it gives its outcome.
 */
public interface SecondHandler {
    Outcome handle();
}
