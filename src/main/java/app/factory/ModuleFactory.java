package app.factory;

import android.content.Context;

import app.inject.InjectProvider;

public final class ModuleFactory implements InjectProvider<E2.k_2> {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<E2.i_2> componentProvider;

  public ModuleFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<E2.i_2> componentProvider) {
    this.contextProvider = contextProvider;
    this.componentProvider = componentProvider;
  }

  /**
   * The component is typed Object and cast here, so anything other than an E2.i_2 throws
   * ClassCastException.
   */
  public static E2.k_2 newInstance(Context context, Object component) {
    return new E2.k_2(context, (E2.i_2) component);
  }

  public static ModuleFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<E2.i_2> componentProvider) {
    return new ModuleFactory(contextProvider, componentProvider);
  }

  @Override
  public E2.k_2 get() {
    // Each call builds a new E2.k_2, with nothing cached.
    return newInstance(this.contextProvider.get(), this.componentProvider.get());
  }
}
