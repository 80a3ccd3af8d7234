package app.systembar

import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.WindowCompat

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
    private val insetsController: WindowInsetsControllerCompat? = window?.let { WindowCompat.getInsetsController(it, view) }

    override fun setStatusBarColor(
        color: Long,
        darkIcons: Boolean,
        transformColorForLightContent: (Color) -> Color,
    ) {
        // Applied before the color check below, which reads the controller after this setting.
        setLightStatusBars(darkIcons)

        window?.let {
            var statusBarColor = color
            // Dark icons were requested but are not in effect, so let the caller adjust the color
            if (darkIcons && (insetsController == null || !insetsController.isAppearanceLightStatusBars)) {
                statusBarColor = transformColorForLightContent(Color(color.toULong())).value.toLong()
            }
            it.setStatusBarColor(Color(statusBarColor.toULong()).toArgb())
        }
    }

    fun setLightStatusBars(darkIcons: Boolean) {
        insetsController?.isAppearanceLightStatusBars = darkIcons
    }
}
