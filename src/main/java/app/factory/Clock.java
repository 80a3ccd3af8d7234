package app.factory;

/**
 * A clock: the source of a time reading in milliseconds (wall time or monotonic time).
 */
public interface Clock {
    long getTime();
}
