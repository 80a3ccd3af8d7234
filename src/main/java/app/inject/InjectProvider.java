package app.inject;

/**
 * Marker type over javax.inject.Provider that adds no methods. The factories implement it.
 */
public abstract interface InjectProvider<T> extends javax.inject.Provider<T> {}
