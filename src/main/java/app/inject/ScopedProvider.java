/*
 * Caches the first result of a wrapped provider so that every later get returns that same object.
 * get uses double-checked locking on the volatile instance field. Once the value is stored, the
 * wrapped provider reference is dropped.
 */
package app.inject;

public final class ScopedProvider<T> implements javax.inject.Provider<T> {
  private static final Object UNINITIALIZED = new Object();

  private volatile javax.inject.Provider<T> provider;

  private volatile Object instance;

  private ScopedProvider(javax.inject.Provider<T> provider) {
    instance = UNINITIALIZED;
    this.provider = provider;
  }


  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> of(P provider) {
    dagger.internal.Preconditions.checkNotNull(provider);
    // A provider that is already scoped is returned unchanged, so wrapping twice never adds a
    // second cache.
    return (provider instanceof ScopedProvider) ? provider : new ScopedProvider<>(provider);
  }

  public static Object checkResult(Object previous, Object result) {
    if (previous == UNINITIALIZED || previous == result) {
      return result;
    }
    throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + previous + " & " + result + ". This is likely due to a circular dependency.");
  }


  @Override
  public T get() {
    Object local = this.instance;
    if (local == UNINITIALIZED) {
      synchronized (this) {
        local = this.instance;
        if (local == UNINITIALIZED) {
          local = this.provider.get();
          // A recursive get on the same thread can fill instance while provider.get is still
          // running. In that case checkResult requires the same object or throws.
          this.instance = checkResult(this.instance, local);
          this.provider = null;
        }
      }
    }
    return (T) local;
  }
}
