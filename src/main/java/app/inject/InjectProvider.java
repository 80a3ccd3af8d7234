package app.inject;

/**
 * Marker type over Q4.a_2 that adds no methods. The factories implement it.
 */
public abstract interface InjectProvider<T> extends Q4.a_2<T> {}
