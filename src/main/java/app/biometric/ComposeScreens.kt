package app.biometric

import androidx.compose.runtime.internal.c_2
import androidx.compose.runtime.n_2
import androidx.compose.ui.platform.ComposeView
import app.chat.ForgotCredentialsScreen
import app.chat.RecoveryViewModel
import com.obmeza.scenes.document_upload.DocumentUploadViewModel
import com.obmeza.scenes.document_upload.UploadDocumentsScreen
import com.obmeza.scenes.webview.ShowMessageCard

/**
 * Each call replaces the view's current content with the upload screen.
 */
fun setDocumentUploadContent(
	composeView: ComposeView,
	viewModel: DocumentUploadViewModel,
) {
	composeView.setContent(
		c_2.c(-1240121390, true, object : (n_2, Int) -> Unit {
			fun content(composer: n_2, flags: Int) {
				// Skip when nothing changed and the composer allows skipping
				if (flags and 0xb != 2 || !composer.s()
				) {
					UploadDocumentsScreen(viewModel, composer, 8)
					return
				} else {
					composer.z()
				}
			}

			override fun invoke(composer: n_2, flags: Int) {
				content(composer, flags)
			}
		}) as (n_2, Int) -> Unit,
	)
}

/**
 * All arguments are captured when this runs. New error text or flags only show after another call.
 */
fun setLoginContent(
	composeView: ComposeView,
	loginAction: (String?, String?, Boolean, Boolean) -> Unit,
	biometricsAction: () -> Unit,
	forgotUsernameAction: () -> Unit,
	createAccountAction: () -> Unit,
	needHelpAction: () -> Unit,
	biometricType: String,
	biometricEnabled: Boolean,
	biometricSupported: Boolean,
	usernameError: String?,
	passwordError: String?,
	viewModel: LoginViewModel,
) {
	composeView.setContent(
		c_2.c(1809708410, true, object : (n_2, Int) -> Unit {
			fun content(composer: n_2, flags: Int) {
				// Skip when nothing changed and the composer allows skipping
				if (flags and 0xb != 2 || !composer.s()
				) {
					LoginScreen(
						loginAction,
						biometricsAction,
						forgotUsernameAction,
						createAccountAction,
						needHelpAction,
						biometricType,
						biometricEnabled,
						biometricSupported,
						usernameError,
						passwordError,
						viewModel,
						composer,
						0,
						8,
					)
				} else {
					composer.z()
				}
			}

			override fun invoke(composer: n_2, flags: Int) {
				content(composer, flags)
			}
		}) as (n_2, Int) -> Unit,
	)
}

/**
 * Shows the biometrics screen. The main action and the dismiss action are passed through as given.
 */
fun setDismissableContent(
	composeView: ComposeView,
	action: () -> Unit,
	dismissAction: () -> Unit,
) {
	composeView.setContent(
		c_2.c(-1500288840, true, object : (n_2, Int) -> Unit {
			fun content(composer: n_2, flags: Int) {
				// Skip when nothing changed and the composer allows skipping
				if (flags and 0xb == 2 && composer.s()) {
					composer.z()
					return
				} else {
					biometricsScreen(action, dismissAction, composer, 0)
					return
				}
			}

			override fun invoke(composer: n_2, flags: Int) {
				content(composer, flags)
			}
		}) as (n_2, Int) -> Unit,
	)
}

/**
 * The message and type are passed to the card unchecked.
 */
fun setWebViewContent(
	composeView: ComposeView,
	message: String,
	type: Int,
) {
	composeView.setContent(
		c_2.c(219611152, true, object : (n_2, Int) -> Unit {
			fun content(composer: n_2, flags: Int) {
				// Skip when nothing changed and the composer allows skipping
				if (flags and 0xb != 2 || !composer.s()
				) {
					ShowMessageCard(message, type, composer, 0)
					return
				} else {
					composer.z()
				}
			}

			override fun invoke(composer: n_2, flags: Int) {
				content(composer, flags)
			}
		}) as (n_2, Int) -> Unit,
	)
}

/**
 * Each call replaces the view's current content with the recovery screen for this view model.
 */
fun setScreenContent(
	composeView: ComposeView,
	viewModel: RecoveryViewModel,
) {
	composeView.setContent(
		c_2.c(-1387263758, true, object : (n_2, Int) -> Unit {
			fun content(composer: n_2, flags: Int) {
				// Skip when nothing changed and the composer allows skipping
				if (flags and 0xb != 2 || !composer.s()
				) {
					ForgotCredentialsScreen(viewModel, composer, 8)
					return
				} else {
					composer.z()
				}
			}

			override fun invoke(composer: n_2, flags: Int) {
				content(composer, flags)
			}
		}) as (n_2, Int) -> Unit,
	)
}
