package y1;

/**
 * How a handled step ended.
 */
public enum Outcome {
    SUCCESS,
    FAILURE,
    CANCELLED
}
