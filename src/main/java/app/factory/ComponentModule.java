package app.factory;

import android.content.Context;

/**
 * Module built from a context and the component it uses.
 */
public final class ComponentModule {
    private final Context context;
    private final Component component;

    public ComponentModule(Context context, Component component) {
        this.context = context;
        this.component = component;
    }

    public Context getContext() {
        return context;
    }

    public Component getComponent() {
        return component;
    }
}
