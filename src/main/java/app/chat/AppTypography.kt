package app.chat

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.ui.ColorPalette

/** The styles under the names the recovery screens read: body, title, description, dropdownLabel. */
typealias AppTextStyles = AppTypography

/**
 * Fixed text styles built once at class load. Each line height is 1.5 times its size: 14→21,
 * 16→24, 24→36.
 */
object AppTypography {
    val bodyStyle = TextStyle(
        // This has the same value as ColorPalette's dark grey color but is written inline, so changing
        // that color leaves this one unchanged.
        color = Color(0xFF404245),
        fontSize = 14.sp,
        fontWeight = FontWeight(500),
        // Body and caption share this font resource. The title uses a different one.
        fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
        lineHeight = 21.sp
    )
    val captionStyle = TextStyle(
        // Reading ColorPalette here runs its static setup first, so its colors are ready.
        color = ColorPalette.blackColor,
        fontSize = 16.sp,
        fontWeight = FontWeight(400),
        fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
        lineHeight = 24.sp
    )
    val titleStyle = TextStyle(
        color = ColorPalette.navyColor,
        fontSize = 24.sp,
        fontWeight = FontWeight(700),
        fontFamily = FontFamily(Font(R.font.montserrat_semibold)),
        lineHeight = 36.sp
    )

    val body get() = bodyStyle
    val title get() = titleStyle
    val description get() = captionStyle
    val dropdownLabel get() = bodyStyle
}
