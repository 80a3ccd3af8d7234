package app.ui;

import X.y_2;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.l_2;
import androidx.compose.ui.text.font.n_2;
import androidx.compose.ui.text.font.r_2;

/**
 * Both styles use size 14, line height 21 and the palette's blue color.
 */
public final class TextStyles {
   public static final TextStyles INSTANCE = new TextStyles();
  private static final TextStyle headingStyle;
  private static final TextStyle bodyStyle;

   private TextStyles() {
   }

   public final TextStyle getHeadingStyle() {
      return headingStyle;
   }

   public final TextStyle getBodyStyle() {
      return bodyStyle;
   }

   static {
      long headingFontSize = y_2.f(14);
      long headingLineHeight = y_2.f(21);
      l_2 headingFontFamily = n_2.a(r_2.b(2131296256, null, 0, 0, 14, null));
      FontWeight headingWeight = new FontWeight(500);
      ColorPalette palette = ColorPalette.INSTANCE;
      long headingColor = palette.getBlueColor();
      headingStyle = new TextStyle(headingColor, headingFontSize, headingWeight, null, null, headingFontFamily, null, 0L, null, null, null, 0L, null, null, null, 0, 0, headingLineHeight, null, null, null, 0, 0, null, 16646104, null);
      long bodyFontSize = y_2.f(14);
      long bodyLineHeight = y_2.f(21);
      // Uses a different font resource from the heading and sets no weight.
      l_2 bodyFontFamily = n_2.a(r_2.b(2131296257, null, 0, 0, 14, null));
      long bodyColor = palette.getBlueColor();
      bodyStyle = new TextStyle(bodyColor, bodyFontSize, null, null, null, bodyFontFamily, null, 0L, null, null, null, 0L, null, null, null, 0, 0, bodyLineHeight, null, null, null, 0, 0, null, 16646108, null);
   }
}
