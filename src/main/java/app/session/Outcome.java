package app.session;

/**
 * How a handled step ended.
 */
public enum Outcome {
    SUCCESS,
    FAILURE,
    CANCELLED
}
