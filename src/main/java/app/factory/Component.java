package app.factory;

import android.content.Context;

/**
 * Component built from a context and two clocks, given first and second.
 */
public final class Component {
    private final Context context;
    private final Clock first;
    private final Clock second;

    public Component(Context context, Clock first, Clock second) {
        this.context = context;
        this.first = first;
        this.second = second;
    }

    public Context getContext() {
        return context;
    }

    public Clock getFirst() {
        return first;
    }

    public Clock getSecond() {
        return second;
    }
}
