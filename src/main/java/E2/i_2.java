package E2;

import android.content.Context;

/**
 * Component built from a context and two clocks, given first and second.
 */
public final class i_2 {
    private final Context context;
    private final N2.a_2 first;
    private final N2.a_2 second;

    public i_2(Context context, N2.a_2 first, N2.a_2 second) {
        this.context = context;
        this.first = first;
        this.second = second;
    }

    public Context getContext() {
        return context;
    }

    public N2.a_2 getFirst() {
        return first;
    }

    public N2.a_2 getSecond() {
        return second;
    }
}
