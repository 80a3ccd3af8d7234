package app.chat

import android.util.Patterns
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/**
 * State of the username & password recovery screens. ForgotPasswordActivity sets the on... callbacks
 * and reports the server's answers; ForgotCredentialsHost sets the navigate... callbacks.
 */
class RecoveryViewModel : ViewModel() {
    val email = mutableStateOf("")
    val isEmailValid = mutableStateOf(false)
    val hasError = mutableStateOf(false)
    val errorMessage = mutableStateOf("")
    val dateOfBirth = mutableStateOf("")
    val isDateOfBirthActive = mutableStateOf(false)
    val isRecoveryActive = mutableStateOf(false)
    val code = mutableStateOf("")
    val successVisible = mutableStateOf(false)
    val errorVisible = mutableStateOf(false)
    val errorText = mutableStateOf("")
    val linkSent = mutableStateOf(false)
    val showOverlayButton = mutableStateOf(true)
    val isOverlayVisible = mutableStateOf(false)

    var onBack: () -> Unit = { }
    var onEmailEntered: (String) -> Unit = { }
    /** Date of birth (mm/dd/yyyy) and the last four SSN digits. */
    var onSubmitCredentials: (String, String) -> Unit = { _, _ -> }
    var onCodeComplete: (String) -> Unit = { }
    var navigateToResetEmailSent: () -> Unit = { }
    var navigateToMfa: () -> Unit = { }
    var navigateToForgotEmail: () -> Unit = { }
    var navigateToStart: () -> Unit = { }

    /** The email with its local part cut to the first letter, e.g. j***@mail.example. */
    val maskedEmail: String
        get() = email.value.take(1) + "***@" + email.value.substringAfter('@')

    fun onEmailChange(value: String) {
        email.value = value
        isEmailValid.value = Patterns.EMAIL_ADDRESS.matcher(email.value).matches()
        dismissDialog()
    }

    fun sendResetInstructions(email: String) {
        dismissDialog()
        onEmailEntered(email)
    }

    fun onForgotEmail() {
        dismissDialog()
        isRecoveryActive.value = true
        isDateOfBirthActive.value = true
        navigateToForgotEmail()
    }

    /** Keeps the digits only, at most six; the sixth digit completes the code. */
    fun onCodeChanged(value: String) {
        val digits = value.filter(Char::isDigit).take(6)
        if (digits == code.value) return
        code.value = digits
        errorVisible.value = false
        successVisible.value = digits.length == 6
        if (digits.length == 6) onCodeComplete(digits)
    }

    /** The account was found: the reset email is on its way. */
    fun submit() {
        dismissDialog()
        navigateToResetEmailSent()
    }

    /** A code was sent to the email: asks for it. */
    fun resend() {
        dismissDialog()
        code.value = ""
        successVisible.value = false
        errorVisible.value = false
        navigateToMfa()
    }

    fun showDialog(message: String) {
        errorMessage.value = message
        hasError.value = true
    }

    /** Shown under the field and, on the verification screen, as its error toast. */
    fun showError(message: String) {
        showDialog(message)
        errorText.value = message
        errorVisible.value = true
    }

    fun showUnknownEmail() {
        showDialog("We couldn\u2019t find an account with that email address.")
    }

    fun dismissDialog() {
        hasError.value = false
        errorMessage.value = ""
    }
}
