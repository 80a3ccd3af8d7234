package app.ui;

import androidx.compose.ui.graphics.A0_2;

/**
 * Color constants computed once at class load. AppTypography and TextStyles read them while
 * building their styles.
 */
public final class ColorPalette {
   public static final ColorPalette INSTANCE = new ColorPalette();
  private static final long whiteColor;
  private static final long errorColor;
  private static final long primaryColor;
  private static final long successColor;
  private static final long navyColor;
  private static final long blueColor;
  private static final long peachColor;
  private static final long paleColor;
  private static final long greyColor;
  private static final long errorTint;
  private static final long purpleColor;
  private static final long pinkColor;
  private static final long darkBlueColor;
  private static final long defaultColor;
  private static final long roseColor;
  private static final long greenColor;
  private static final long cyanColor;
  private static final long orangeColor;
  private static final long redColor;
  private static final long skyColor;
  private static final long creamColor;
  private static final long lavenderColor;

   private ColorPalette() {
   }

   public final long getPrimaryColor() {
      return primaryColor;
   }

   public final long getCreamColor() {
      return creamColor;
   }

   public final long getDefaultColor() {
      return defaultColor;
   }

   public final long getSuccessColor() {
      return successColor;
   }

   public final long getPurpleColor() {
      return purpleColor;
   }

   public final long getGreenColor() {
      return greenColor;
   }

   public final long getRoseColor() {
      return roseColor;
   }

   public final long getLavenderColor() {
      return lavenderColor;
   }

   public final long getSkyColor() {
      return skyColor;
   }

   public final long getErrorTint() {
      return errorTint;
   }

   public final long getGreyColor() {
      return greyColor;
   }

   public final long getRedColor() {
      return redColor;
   }

   public final long getErrorColor() {
      return errorColor;
   }

   public final long getNavyColor() {
      return navyColor;
   }

   public final long getBlueColor() {
      return blueColor;
   }

   public final long getPaleColor() {
      return paleColor;
   }

   public final long getPinkColor() {
      return pinkColor;
   }

   public final long getOrangeColor() {
      return orangeColor;
   }

   public final long getCyanColor() {
      return cyanColor;
   }

   public final long getWhiteColor() {
      return whiteColor;
   }

   static {
      whiteColor = A0_2.d(4294967295L);
      errorColor = A0_2.d(4291940564L);
      primaryColor = A0_2.d(4294046968L);
      successColor = A0_2.d(4280640255L);
      navyColor = A0_2.d(4278198607L);
      blueColor = A0_2.d(4279900698L);
      peachColor = A0_2.d(4293023317L);
      paleColor = A0_2.d(4294112502L);
      greyColor = A0_2.d(4291745245L);
      // Same value as errorColor, but the two are set separately, so changing one leaves the other
      // as it was.
      errorTint = A0_2.d(4291940564L);
      purpleColor = A0_2.d(4284660374L);
      pinkColor = A0_2.d(4293023318L);
      // Same value as navyColor, set separately.
      darkBlueColor = A0_2.d(4278198607L);
      // Aliases errorColor, so it follows any change to that value.
      defaultColor = errorColor;
      roseColor = A0_2.d(4293916916L);
      greenColor = A0_2.d(4281426510L);
      cyanColor = A0_2.d(4294766318L);
      orangeColor = A0_2.d(4287706935L);
      redColor = A0_2.d(4287808733L);
      skyColor = A0_2.d(4282401349L);
      creamColor = A0_2.d(4293521407L);
      lavenderColor = A0_2.d(4285822070L);
   }
}
