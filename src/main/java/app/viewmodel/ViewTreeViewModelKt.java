/*
 * Finds the ViewModelStoreOwner attached to the view tree of the Compose LocalView, inside a
 * replaceable group and an optional trace span.
 */
package app.viewmodel;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

public final class ViewTreeViewModelKt {
    public static final ViewModelStoreOwner findViewModelStoreOwner(Composer composer, int $changed) {
        ViewModelStoreOwner viewModelStoreOwner;
        // This group must be closed by endReplaceableGroup below on every path; the body has no
        // early return, so the pairing holds.
        composer.startReplaceableGroup(1382572291);
        if (ComposerKt.isTraceInProgress()) {
            // The integer key passed here is the same one given to startReplaceableGroup above; keep the two
            // equal.
            ComposerKt.traceEventStart(1382572291, $changed, -1, "androidx.lifecycle.viewmodel.compose.findViewTreeViewModelStoreOwner (LocalViewModelStoreOwner.android.kt:25)");
        }
        // ViewTreeViewModelStoreOwner.get returns null when no owner is set on the view or its
        // ancestors, and that null is passed back as is.
        viewModelStoreOwner = ViewTreeViewModelStoreOwner.get(composer.consume(AndroidCompositionLocals_androidKt.getLocalView()));
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return viewModelStoreOwner;
    }
}
