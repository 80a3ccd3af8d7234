/*
 * Decides whether to show a prompt, and when the answer is yes it records the prompt in
 * preferences, so each true result counts toward the limit.
 */
package app.ui;

import app.prefs.AppPreferences;

public class WeeklyPromptGate {

    /**
     * Seven days in milliseconds, 604,800,000, which fits in an int.
     */
    static long ONE_WEEK_MS = 7 * 24 * 60 * 60 * 1000;

    public static boolean shouldShowPrompt() {
        AppPreferences prefs = AppPreferences.getInstance();
        int loginCount = prefs.getLoginCount();
        boolean hasReviewed = prefs.isHasReviewed();
        int promptCount = prefs.getPromptCount();
        long lastPromptTime = prefs.getTimeOfLastPrompt();

        // Allows up to three prompts: counts 0, 1 and 2 pass, and the third prompt raises the
        // count to 3. The user must also have at least two logins and no review.
        if (!hasReviewed && promptCount <= 2 && loginCount >= 2) {
            long now = System.currentTimeMillis();
            boolean timeToShow = (now - lastPromptTime) > ONE_WEEK_MS;

            if(timeToShow) {
                // Increment count and set a new prompt time
                prefs.incrementPromptCount();
                prefs.setTimeOfLastPrompt(System.currentTimeMillis());
                return true;
            }
        }

        return false;
    }
}
