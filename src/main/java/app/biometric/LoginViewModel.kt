package app.biometric

import androidx.compose.runtime.H1_2
import androidx.compose.runtime.w0_2
import androidx.compose.runtime.w1_2
import androidx.lifecycle.O_2
import app.prefs.AppPreferences

class LoginViewModel : O_2() {
	val username: w0_2<String> = w1_2.i("", null, 2, null)
	val password: w0_2<String> = w1_2.i("", null, 2, null)
	val biometricPromptShown: w0_2<Boolean> = w1_2.i(false, null, 2, null)
	val savedCredentials: AppPreferences = AppPreferences.getSharedInstance()
	val biometricEnabled: Boolean = savedCredentials.isV6Login()
	private val autoFillAttempted: w0_2<Boolean> = w1_2.i(false, null, 2, null)
	private val biometricsSupported: Boolean = savedCredentials.isLoggedOutBiometricsEnabled()

	/**
	 * True if either field differs from the stored value, or if the username is empty even when
	 * the stored one is empty too.
	 */
	val hasMismatchedCredentials: H1_2<Boolean> =
		w1_2.e {
			return@e (((this.username.value != this.savedCredentials.getUsername())
				|| (this.password.value != this.savedCredentials.getPassword()))
				|| this.username.value.isEmpty())
		}
	/**
	 * This reads submitted, which is declared below, so the block must not run during
	 * construction.
	 */
	private val usernameMissing: H1_2<Boolean> =
		w1_2.e { return@e submitted.value && username.value.isEmpty() }
	private val passwordMissing: H1_2<Boolean> =
		w1_2.e { return@e submitted.value && password.value.isEmpty() }
	val submitted: w0_2<Boolean> = w1_2.i(false, null, 2, null)

	fun triggerBiometricAutoFill() {
		// Only attempted once per view model
		if (!autoFillAttempted.value && biometricsSupported) {
			val mismatched = hasMismatchedCredentials.value
			// The attempt is only marked done on a mismatch. While the fields match, later calls
			// still check.
			if (mismatched) {
				autoFillAttempted.value = true
				// Only the password is cleared. The entered username stays.
				clearPassword()
			}
		}
	}

	fun clearPassword() {
		password.value = ""
	}

	fun dismissBiometricPrompt() {
		biometricPromptShown.value = false
	}
}
