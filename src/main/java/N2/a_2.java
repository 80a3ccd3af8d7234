package N2;

/**
 * A clock: the source of a time reading in milliseconds (wall time or monotonic time).
 */
public interface a_2 {
    long getTime();
}
