package platform;

/**
 * The framework the app runs on: native Android or a cross-platform one.
 */
public enum Platform {
    ANDROID,
    REACT_NATIVE,
    FLUTTER
}
