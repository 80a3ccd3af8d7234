/*
 * Adds nothing to ViewTransition; its protected constructor limits creation to subclasses and this
 * package.
 */
package app.animation;

import android.view.View;

public class StubTransition extends ViewTransition<View> {
    protected StubTransition(View view) {
        super(view);
    }
}
