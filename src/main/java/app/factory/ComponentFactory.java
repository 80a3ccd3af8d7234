package app.factory;

import android.content.Context;

import app.inject.InjectProvider;

/**
 * Builds a fresh E2.i_2 on every get(). Wrap it in ScopedProvider.of to share one instance.
 */
public final class ComponentFactory implements InjectProvider<E2.i_2> {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<N2.a_2> firstProvider;
  private final javax.inject.Provider<N2.a_2> secondProvider;

  public ComponentFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<N2.a_2> firstProvider,
      javax.inject.Provider<N2.a_2> secondProvider) {
    this.contextProvider = contextProvider;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static E2.i_2 newInstance(Context context, N2.a_2 first, N2.a_2 second) {
    return new E2.i_2(context, first, second);
  }

  public static ComponentFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<N2.a_2> firstProvider, javax.inject.Provider<N2.a_2> secondProvider) {
    return new ComponentFactory(contextProvider, firstProvider, secondProvider);
  }

  @Override
  public E2.i_2 get() {
    // Providers are resolved in constructor order: context, then first, then second.
    return newInstance(this.contextProvider.get(), this.firstProvider.get(), this.secondProvider.get());
  }
}
