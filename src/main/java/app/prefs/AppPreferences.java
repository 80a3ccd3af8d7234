/*
 * Lazily created, process-wide wrapper over a SecuredPreferenceStore that maps typed getters and
 * setters onto fixed string keys such as TOKEN, LOGIN_COUNT and SPLASH_SHOWN. Every accessor goes
 * through the single preferences field set in getInstance, so the class works only on an instance
 * obtained there. Some setters use commit(), which writes before returning, and others use
 * apply(), which writes in the background; the two counters read, add one and commit.
 */
package app.prefs;

import app.ui.JsonHolder;

import devliving.online.securedpreferencestore.SecuredPreferenceStore;

public class AppPreferences implements JsonHolder {

    private static AppPreferences instance;

    /**
     * Package-private and assigned only in getInstance; accessors need an instance from there, or
     * this field is null.
     */
    SecuredPreferenceStore preferences;

    /**
     * synchronized makes concurrent first calls create a single instance, and the store is
     * attached before that instance is returned.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
            instance.preferences = SecuredPreferenceStore.getSharedInstance();
        }

        return instance;
    }

    public void setTempPassword(String password) {
        // apply() doesn't wait for the write to finish, unlike the commit() used by other setters.
        preferences.edit().putString("TEMP_PASSWORD", password).apply();
    }

    public void setTempUsername(String username) {
        preferences.edit().putString("TEMP_USERNAME", username).apply();
    }

    public void setTimeOfLastPrompt(long timeOfLastPrompt) {
        preferences.edit().putLong("TIME_OF_LAST_PROMPT", timeOfLastPrompt).commit();
    }

    public void setToken(String token) {
        preferences.edit().putString("TOKEN", token).commit();
    }

    public void setUsername(String username) {
        preferences.edit().putString("USERNAME", username).apply();
    }

    public void setV6Login(boolean v6Login) {
        preferences.edit().putBoolean("V6_LOGIN", v6Login).apply();
    }

    public boolean isSplashShown() {
        return preferences.getBoolean("SPLASH_SHOWN", false);
    }

    public boolean isAskedForNotificationsPermission() {
        return preferences.getBoolean("ASKED_FOR_NOTIFICATIONS_PERMISSION", false);
    }

    public boolean isCameraRationaleShown() {
        return preferences.getBoolean("CAMERA_RATIONALE_SHOWN", false);
    }

    public int getLoginCount() {
        return preferences.getInt("LOGIN_COUNT", 0);
    }

    public String getPassword() {
        return preferences.getString("PASSWORD", "");
    }

    public int getPromptCount() {
        return preferences.getInt("PROMPT_COUNT", 0);
    }

    public String getTempPassword() {
        return preferences.getString("TEMP_PASSWORD", "");
    }

    public String getTempUsername() {
        return preferences.getString("TEMP_USERNAME", "");
    }

    /**
     * Returns 0 when never set; the value is kept exactly as passed to setTimeOfLastPrompt.
     */
    public long getTimeOfLastPrompt() {
        return preferences.getLong("TIME_OF_LAST_PROMPT", 0);
    }

    /**
     * Unlike the other string getters, this defaults to null rather than empty, so callers must
     * handle null when no token is stored.
     */
    public String getToken() {
        return preferences.getString("TOKEN", null);
    }

    public String getUsername() {
        return preferences.getString("USERNAME", "");
    }

    /**
     * The only boolean here that defaults to true when its key is absent.
     */
    public boolean isV6Login() {
        return preferences.getBoolean("V6_LOGIN", true);
    }

    public boolean isHasReviewed() {
        return preferences.getBoolean("HAS_REVIEWED", false);
    }

    public int incrementLoginCount() {
        // Reads the key directly rather than through getLoginCount, with the same default: nothing
        // stored gives 1 and a stored 4 gives 5, written with commit before returning.
        int loginCount = preferences.getInt("LOGIN_COUNT", 0) + 1;
        preferences.edit().putInt("LOGIN_COUNT", loginCount).commit();
        return loginCount;
    }

    public int incrementPromptCount() {
        // Follows incrementLoginCount but reads through getPromptCount; the value returned is the
        // one just written.
        int promptCount = getPromptCount() + 1;
        preferences.edit().putInt("PROMPT_COUNT", promptCount).commit();
        return promptCount;
    }

    public boolean isBiometricAuthentication() {
        return preferences.getBoolean("BIOMETRIC_AUTHENTICATION", false);
    }

    public boolean isLoggedOutBiometricsEnabled() {
        return preferences.getBoolean("LOGGED_OUT_BIOMETRICS_ENABLED", false);
    }

    public boolean isSfmcProfileIdSet() {
        return preferences.getBoolean("SFMC_PROFILE_ID_SET", false);
    }

    public void setAskedForNotificationsPermission(boolean askedForNotificationsPermission) {
        preferences.edit().putBoolean("ASKED_FOR_NOTIFICATIONS_PERMISSION", askedForNotificationsPermission).commit();
    }

    public void setBiometricAuthentication(boolean biometricAuthentication) {
        preferences.edit().putBoolean("BIOMETRIC_AUTHENTICATION", biometricAuthentication).commit();
    }

    // Always stores true, whatever the argument.
    public void setCameraRationaleShown(boolean cameraRationaleShown) {
        preferences.edit().putBoolean("CAMERA_RATIONALE_SHOWN", true).commit();
    }

    public void setHasReviewed(boolean hasReviewed) {
        preferences.edit().putBoolean("HAS_REVIEWED", hasReviewed).commit();
    }

    public void setLoggedOutBiometricsEnabled(boolean loggedOutBiometricsEnabled) {
        preferences.edit().putBoolean("LOGGED_OUT_BIOMETRICS_ENABLED", loggedOutBiometricsEnabled).commit();
    }

    public void setPassword(String password) {
        preferences.edit().putString("PASSWORD", password).apply();
    }

    public void setSfmcProfileIdSet(boolean sfmcProfileIdSet) {
        preferences.edit().putBoolean("SFMC_PROFILE_ID_SET", sfmcProfileIdSet).commit();
    }

    public void setSplashShown(boolean splashShown) {
        preferences.edit().putBoolean("SPLASH_SHOWN", splashShown).commit();
    }
}
