/*
 * Holds the app's Compose colors as fixed ARGB values, then exposes them again under role names
 * through getters that read the base fields on each access. A screen's color therefore follows
 * whichever base field its getter points to. The nested AppColors maps roles for the recovery
 * screens onto the same base fields, sometimes differently from the outer names.
 */
package app.ui

import androidx.compose.ui.graphics.Color

object ColorPalette {
    val whiteColor = Color(0xFFFFFFFF)
    val errorColor = Color(0xFFD1D0D4)
    val primaryColor = Color(0xFFF1F4F8)
    val successColor = Color(0xFF2562FF)
    val navyColor = Color(0xFF00214F)
    val blackColor = Color(0xFF1A1A1A)
    private val coralColor = Color(0xFFE25655)
    val paleColor = Color(0xFFF2F4F6)
    val greyColor = Color(0xFFCED5DD)
    val errorTint = Color(0xFFD1D0D4)
    val lightGreenColor = Color(0xFF62BA96)
    val redColor = Color(0xFFE25656)
    /**
     * Same value as navyColor but a separate field. textColor, digitTextColor and logoColor read
     * this one, so changing navyColor leaves them as they are.
     */
    private val darkBlueColor = Color(0xFF00214F)
    val defaultColor = errorColor
    val paleGreenColor = Color(0xFFEFF8F4)
    val greenColor = Color(0xFF31624E)
    val palePinkColor = Color(0xFFFCEEEE)
    val darkRedColor = Color(0xFF913737)
    val lightBlueColor = Color(0xFF92C4DD)
    val darkGreyColor = Color(0xFF404245)
    val paleBlueColor = Color(0xFFE9EFFF)
    val mediumGreyColor = Color(0xFF747476)

    // The same colors under the names the screens read.
    val hintColor get() = mediumGreyColor
    val borderColor get() = greyColor
    val dividerColor get() = greyColor
    val emptyDigitBorder get() = greyColor
    val textColor get() = darkBlueColor
    val digitTextColor get() = darkBlueColor
    val logoColor get() = darkBlueColor
    val darkTextColor get() = darkGreyColor
    val secondaryTextColor get() = darkGreyColor
    val menuBackgroundColor get() = whiteColor
    val backgroundColor get() = paleColor
    val surfaceColor get() = paleBlueColor
    val errorBackground get() = palePinkColor
    val successBackground get() = paleGreenColor
    val primary get() = primaryColor

    /** The palette by role, as the recovery screens read it. */
    object AppColors {
        val success get() = successColor
        val error get() = errorColor
        val border get() = borderColor
        val hint get() = hintColor
        val surface get() = whiteColor
        /**
         * This reads successColor, not primaryColor, so it differs from the outer primary.
         * Likewise surface here is whiteColor, not surfaceColor.
         */
        val primary get() = successColor
        val disabled get() = greyColor
        val iconRingOuter get() = paleBlueColor
        val iconRingInner get() = lightBlueColor
    }
}
