/*
 * Defines two fixed text styles for Compose text, each taking ColorPalette.blackColor when this
 * object is created.
 */
package app.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obmeza.R

/**
 * Both styles use size 14, line height 21 and the palette's black color.
 */
object TextStyles {
    val headingStyle = TextStyle(
        color = ColorPalette.blackColor,
        fontSize = 14.sp,
        fontWeight = FontWeight(500),
        fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
        lineHeight = 21.sp
    )
    /**
     * Sets no font weight and uses a different font file, so it differs from headingStyle only in
     * font and weight.
     */
    val bodyStyle = TextStyle(
        color = ColorPalette.blackColor,
        fontSize = 14.sp,
        fontFamily = FontFamily(Font(R.font.afacad_regular)),
        lineHeight = 21.sp
    )
}
