/*
 * Turns server error codes into user-facing text. Known RS codes map to fixed messages, and null
 * or unknown codes fall back to the generic error string from resources.
 */
package app.ui;

import com.obmeza.ObmeZaApplication;
import com.obmeza.R;

public class ErrorMessages {

    /**
     * Read once when the class loads, so the application context must be ready before this class
     * is first used. Later locale changes do not update it.
     */
    static final String DEFAULT_ERROR = ObmeZaApplication.getAppContext()
            .getString(R.string.something_went_wrong_unable_to_complete_request);

    public static String getErrorMessage(String response) {
        if (response == null) {
            return DEFAULT_ERROR;
        }

        // The string switch is exact and case-sensitive: RS-108 gives the session message, while
        // rs-108 or RS-999 gives DEFAULT_ERROR.
        switch (response) {
            // RS-230 and RS-225 share one message; RS-231 adds a hint to wait.
            case "RS-230":
                return "Login and password don't match.";
            case "RS-231":
                return "Login and password don't match. Please wait and try again.";
            case "RS-225":
                return "Login and password don't match.";
            case "RS-243":
                return "Username already exists.";
            case "RS-234":
                return "Password reset token expired. Please try again.";
            case "RS-235":
                return "Invalid token. Please try again.";
            case "RS-155":
                return "Please use a valid email address.";
            case "RS-108":
                return "Session expired, please sign in again.";
            case "RS-116":
                return "Invalid Zip Code";
            case "RS-101":
                return "Connection error";
            case "RS-154":
                return "Unsupported file type";
            default:
                return DEFAULT_ERROR;
        }
    }

    public static String getDefaultError() {
        return DEFAULT_ERROR;
    }
}
