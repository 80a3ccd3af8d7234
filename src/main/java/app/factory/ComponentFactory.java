/*
 * Supplies Component objects for injection. get pulls a Context and two Clock values from the
 * stored providers and hands them to newInstance, which calls the Component constructor. create
 * and the public constructor are two ways to wire in the same three providers.
 */
package app.factory;

import android.content.Context;

import app.inject.InjectProvider;

/**
 * Builds a fresh Component on every get(). Wrap it in ScopedProvider.of to share one instance.
 */
public final class ComponentFactory implements InjectProvider<Component> {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<Clock> firstProvider;
  private final javax.inject.Provider<Clock> secondProvider;

  public ComponentFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<Clock> firstProvider,
      javax.inject.Provider<Clock> secondProvider) {
    this.contextProvider = contextProvider;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static Component newInstance(Context context, Clock first, Clock second) {
    return new Component(context, first, second);
  }

  public static ComponentFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<Clock> firstProvider, javax.inject.Provider<Clock> secondProvider) {
    return new ComponentFactory(contextProvider, firstProvider, secondProvider);
  }

  @Override
  public Component get() {
    // The providers are queried on every call, in the order context, first, second. Whether each
    // value is new or shared depends on how that provider is scoped.
    return newInstance(this.contextProvider.get(), this.firstProvider.get(), this.secondProvider.get());
  }
}
