package app.systembar

import androidx.compose.ui.graphics.Color

/**
 * Something whose status bar color and icon appearance can be set.
 */
interface SystemBarColorTarget {
    /**
     * [color] is a packed Compose [Color] value. When [darkIcons] are asked for but not in effect,
     * [transformColorForLightContent] adjusts the color first.
     */
    fun setStatusBarColor(
        color: Long,
        darkIcons: Boolean,
        transformColorForLightContent: (Color) -> Color,
    )
}
