package app.inject;

/**
 * Caches the first value its provider returns and hands back that same instance afterwards.
 */
public final class ScopedProvider<T> implements Q4.a_2<T> {
  private static final Object UNINITIALIZED = new Object();

  private volatile Q4.a_2<T> provider;

  private volatile Object instance;

  private ScopedProvider(Q4.a_2<T> provider) {
    instance = UNINITIALIZED;
    this.provider = provider;
  }


  public static <P extends Q4.a_2<T>, T> Q4.a_2<T> of(P provider) {
    F2.d_2.b(provider);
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
    // Once set, the volatile read skips the lock. The value is checked again under the lock.
    if (local == UNINITIALIZED) {
      synchronized (this) {
        local = this.instance;
        if (local == UNINITIALIZED) {
          local = this.provider.get();
          // A recursive get() during provider.get() may already have set instance, and a differing
          // value throws.
          this.instance = checkResult(this.instance, local);
          // Dropped after first use so the delegate can be collected.
          this.provider = null;
        }
      }
    }
    return (T) local;
  }
}
