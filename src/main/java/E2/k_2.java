package E2;

import android.content.Context;

/**
 * Module built from a context and the component it uses.
 */
public final class k_2 {
    private final Context context;
    private final i_2 component;

    public k_2(Context context, i_2 component) {
        this.context = context;
        this.component = component;
    }

    public Context getContext() {
        return context;
    }

    public i_2 getComponent() {
        return component;
    }
}
