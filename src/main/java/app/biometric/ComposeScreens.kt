/*
 * Top-level functions, exposed to Java under the class name ComposeScreens, each fill a
 * ComposeView with one screen. The caller passes in the view and whatever view model, callbacks or
 * values that screen needs. Each call replaces the view's whole composition, so calling a
 * different function swaps the screen.
 */
@file:JvmName("ComposeScreens")

package app.biometric

import androidx.compose.ui.platform.ComposeView
import app.chat.ForgotCredentialsHost
import app.chat.RecoveryViewModel
import com.obmeza.scenes.document_upload.DocumentUploadViewModel
import com.obmeza.scenes.document_upload.UploadDocumentsScreen
import com.obmeza.scenes.webview.ShowMessageCard

/**
 * Renders the upload screen from the given view model's state.
 */
fun setDocumentUploadContent(
	composeView: ComposeView,
	viewModel: DocumentUploadViewModel,
) {
	composeView.setContent {
		UploadDocumentsScreen(viewModel)
	}
}

/**
 * All arguments are captured when this runs. New values or flags only show after another call.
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
	rememberUsername: Boolean,
	username: String?,
	password: String?,
	viewModel: LoginViewModel,
) {
	composeView.setContent {
		LoginScreen(
			loginAction,
			biometricsAction,
			forgotUsernameAction,
			createAccountAction,
			needHelpAction,
			biometricType,
			biometricEnabled,
			rememberUsername,
			username,
			password,
			viewModel,
		)
	}
}

/**
 * Keeps the main action and the dismiss callback separate so the screen can tell them apart.
 */
fun setDismissableContent(
	composeView: ComposeView,
	action: () -> Unit,
	dismissAction: () -> Unit,
) {
	composeView.setContent {
		biometricsScreen(action, dismissAction)
	}
}

/**
 * Passes message and type to the card unchanged; this code gives type no meaning.
 */
fun setWebViewContent(
	composeView: ComposeView,
	message: String,
	type: Int,
) {
	composeView.setContent {
		ShowMessageCard(message, type)
	}
}

/**
 * Hosts the forgot-credentials flow for the given recovery view model.
 */
fun setScreenContent(
	composeView: ComposeView,
	viewModel: RecoveryViewModel,
) {
	composeView.setContent {
		ForgotCredentialsHost(viewModel)
	}
}
