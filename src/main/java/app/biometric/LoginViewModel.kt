/*
 * Holds the login form's state as Compose state, checked against credentials saved in
 * AppPreferences. Derived flags compare the typed username and password with the saved ones. They
 * report missing fields only after submitted is set. triggerBiometricAutoFill uses the mismatch
 * flag to clear the password at most once.
 */
package app.biometric

import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.prefs.AppPreferences

class LoginViewModel : ViewModel() {
	val username: MutableState<String> = mutableStateOf("")
	val password: MutableState<String> = mutableStateOf("")
	val biometricPromptShown: MutableState<Boolean> = mutableStateOf(false)
	val savedCredentials: AppPreferences = AppPreferences.getInstance()
	/**
	 * This is read from preferences on every access, while biometricsSupported is fixed when the
	 * view model is created.
	 */
	val biometricEnabled: Boolean get() = savedCredentials.isV6Login()
	private val autoFillAttempted: MutableState<Boolean> = mutableStateOf(false)
	private val biometricsSupported: Boolean = savedCredentials.isLoggedOutBiometricsEnabled()

	val hasMismatchedCredentials: State<Boolean> =
		derivedStateOf {
			// Also true when the username is empty, even if the saved username is empty too.
			return@derivedStateOf (((this.username.value != this.savedCredentials.getUsername())
				|| (this.password.value != this.savedCredentials.getPassword()))
				|| this.username.value.isEmpty())
		}
	val usernameMissing: State<Boolean> =
		derivedStateOf { return@derivedStateOf submitted.value && username.value.isBlank() }
	val passwordMissing: State<Boolean> =
		derivedStateOf { return@derivedStateOf submitted.value && password.value.isBlank() }
	val submitted: MutableState<Boolean> = mutableStateOf(false)

	fun triggerBiometricAutoFill() {
		// Only attempted once per view model
		if (!autoFillAttempted.value && biometricsSupported) {
			val mismatched = hasMismatchedCredentials.value
			if (mismatched) {
				// The attempt is marked only on a mismatch, so a call that finds matching
				// credentials leaves later calls free to clear.
				autoFillAttempted.value = true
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
