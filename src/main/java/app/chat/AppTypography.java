package app.chat;

import app.ui.ColorPalette;

import X.y_2;

import androidx.compose.ui.graphics.A0_2;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.l_2;
import androidx.compose.ui.text.font.n_2;
import androidx.compose.ui.text.font.r_2;

/**
 * Fixed text styles built once at class load. Each line height is 1.5 times its size: 14→21,
 * 16→24, 24→36.
 */
public final class AppTypography {
   public static final AppTypography INSTANCE = new AppTypography();
  private static final TextStyle bodyStyle;
  private static final TextStyle titleStyle;
  private static final TextStyle captionStyle;

   private AppTypography() {
   }

   public final TextStyle getBodyStyle() {
      return bodyStyle;
   }

   public final TextStyle getTitleStyle() {
      return titleStyle;
   }

   public final TextStyle getCaptionStyle() {
      return captionStyle;
   }

   static {
      long bodyFontSize = y_2.f(14);
      long bodyLineHeight = y_2.f(21);
      // Body and caption share this font resource. The title uses a different one.
      l_2 bodyFontFamily = n_2.a(r_2.b(2131296256, null, 0, 0, 14, null));
      FontWeight bodyWeight = new FontWeight(500);
      // This has the same value as ColorPalette's sky color but is written inline, so changing
      // that color leaves this one unchanged.
      long bodyColor = A0_2.d(4282401349L);
      bodyStyle = new TextStyle(bodyColor, bodyFontSize, bodyWeight, null, null, bodyFontFamily, null, 0L, null, null, null, 0L, null, null, null, 0, 0, bodyLineHeight, null, null, null, 0, 0, null, 16646104, null);
      long captionFontSize = y_2.f(16);
      long captionLineHeight = y_2.f(24);
      l_2 captionFontFamily = n_2.a(r_2.b(2131296256, null, 0, 0, 14, null));
      FontWeight captionWeight = new FontWeight(400);
      // Reading ColorPalette here runs its static setup first, so its colors are ready.
      ColorPalette palette = ColorPalette.INSTANCE;
      long captionColor = palette.getBlueColor();
      captionStyle = new TextStyle(captionColor, captionFontSize, captionWeight, null, null, captionFontFamily, null, 0L, null, null, null, 0L, null, null, null, 0, 0, captionLineHeight, null, null, null, 0, 0, null, 16646104, null);
      long titleFontSize = y_2.f(24);
      long titleLineHeight = y_2.f(36);
      l_2 titleFontFamily = n_2.a(r_2.b(2131296259, null, 0, 0, 14, null));
      FontWeight titleWeight = new FontWeight(700);
      long titleColor = palette.getNavyColor();
      titleStyle = new TextStyle(titleColor, titleFontSize, titleWeight, null, null, titleFontFamily, null, 0L, null, null, null, 0L, null, null, null, 0, 0, titleLineHeight, null, null, null, 0, 0, null, 16646104, null);
   }
}
