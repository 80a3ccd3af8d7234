package app.session;

/**
 * First step handed to SuspendCallbacks.handleFirst; handling it gives its outcome.
 */
public interface FirstHandler {
    Outcome handle();
}
