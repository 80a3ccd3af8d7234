package app.factory;

import android.content.Context;

import app.inject.InjectProvider;

public final class ModuleFactory implements InjectProvider<ComponentModule> {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<Component> componentProvider;

  public ModuleFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<Component> componentProvider) {
    this.contextProvider = contextProvider;
    this.componentProvider = componentProvider;
  }

  /**
   * The component is typed Object and cast here, so anything other than a Component throws
   * ClassCastException.
   */
  public static ComponentModule newInstance(Context context, Object component) {
    return new ComponentModule(context, (Component) component);
  }

  public static ModuleFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<Component> componentProvider) {
    return new ModuleFactory(contextProvider, componentProvider);
  }

  @Override
  public ComponentModule get() {
    // Each call builds a new ComponentModule, with nothing cached.
    return newInstance(this.contextProvider.get(), this.componentProvider.get());
  }
}
