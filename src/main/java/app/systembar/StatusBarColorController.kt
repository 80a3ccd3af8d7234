package app.systembar

import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.A0_2
import androidx.compose.ui.graphics.y0_2
import androidx.core.view.d1_2
import androidx.core.view.o0_2

/**
 * Applies a status bar color and the status bar icon appearance to the given window.
 */
class StatusBarColorController(
    private val view: View,
    private val window: Window?,
) : SystemBarColorTarget {

    /**
     * Null when there is no window, so every icon call below is then skipped.
     */
    private val insetsController: d1_2? = window?.let { o0_2.a(it, view) }

    override fun setStatusBarColor(
        color: Long,
        darkIcons: Boolean,
        transformColorForLightContent: (y0_2) -> y0_2,
    ) {
        // Applied before the color check below, which reads the controller after this setting.
        setLightStatusBars(darkIcons)

        window?.let {
            var statusBarColor = color
            // Dark icons were requested but are not in effect, so let the caller adjust the color
            if (darkIcons && (insetsController == null || !insetsController.a())) {
                statusBarColor = transformColorForLightContent(y0_2.h(color)).v()
            }
            it.setStatusBarColor(A0_2.k(statusBarColor))
        }
    }

    fun setLightStatusBars(darkIcons: Boolean) {
        insetsController?.c(darkIcons)
    }
}
