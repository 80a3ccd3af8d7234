package app.agent;

/**
 * Marker for the result that an action source produces.
 */
public interface ResponseData {
}
