package app.factory;

import android.content.Context;

import app.inject.InjectProvider;

/**
 * Builds a fresh E2.i_2 on every get(). Wrap it in ScopedProvider.of to share one instance.
 */
public final class ComponentFactory implements InjectProvider<E2.i_2> {
  private final Q4.a_2<Context> contextProvider;
  private final Q4.a_2<N2.a_2> firstProvider;
  private final Q4.a_2<N2.a_2> secondProvider;

  public ComponentFactory(Q4.a_2<Context> contextProvider, Q4.a_2<N2.a_2> firstProvider,
      Q4.a_2<N2.a_2> secondProvider) {
    this.contextProvider = contextProvider;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static E2.i_2 newInstance(Context context, N2.a_2 first, N2.a_2 second) {
    return new E2.i_2(context, first, second);
  }

  public static ComponentFactory create(Q4.a_2<Context> contextProvider, Q4.a_2<N2.a_2> firstProvider, Q4.a_2<N2.a_2> secondProvider) {
    return new ComponentFactory(contextProvider, firstProvider, secondProvider);
  }

  @Override
  public E2.i_2 get() {
    // Providers are resolved in constructor order: context, then first, then second.
    return newInstance(this.contextProvider.get(), this.firstProvider.get(), this.secondProvider.get());
  }
}
