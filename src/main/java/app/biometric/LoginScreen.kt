/*
 * Draws a Compose login form on a primary-coloured page and hands the entered data back through
 * callbacks. LoginScreen seeds the view model's username and password states from its arguments,
 * keeps the Remember me and biometric opt-in flags locally, and passes these states down to the
 * field, option and button composables. The text fields write straight into the view model's
 * MutableState objects, so LoginButton reads whatever was typed at the moment it is pressed. The
 * view model's biometricPromptShown flag is shared: LoginScreen sets it, the biometric checkbox
 * toggles it, and the password field reads it to choose between a biometric icon and a Show/Hide
 * toggle.
 */
package app.biometric

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.toFontFamily
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ui.ColorPalette
import app.ui.TextStyles

import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Login page:
 * - Logo, title, username + password fields (password with Show/Hide toggle or biometric icon),
 *   Remember / Biometric options, Login button, Forgot username, OR divider, Create an account row, Need help button.
 */
@Composable
fun LoginScreen(
    loginAction: (String, String, Boolean, Boolean) -> Unit,
    biometricsAction: () -> Unit,
    forgotUsernameAction: () -> Unit,
    createAccountAction: () -> Unit,
    needHelpAction: () -> Unit,
    biometricType: String,
    biometricEnabled: Boolean,
    rememberUsername: Boolean,
    username: String?,
    password: String?,
    viewModel: LoginViewModel
) {
    // These assignments run when the passed values first arrive or change, so a recomposition
    // keeps what the user typed. A null or blank argument becomes an empty string.
    remember(username, password) {
        viewModel.username.value = if (!username.isNullOrBlank()) username else ""
        viewModel.password.value = if (!password.isNullOrBlank()) password else ""
    }
    // Unlike the fields above, this write runs on every composition of LoginScreen, so each
    // recomposition sets the shared flag back to biometricEnabled. The flag hides Remember me,
    // ticks the biometric checkbox and lets the password field show its biometric icon.
    viewModel.biometricPromptShown.value = biometricEnabled

    // These two flags are what loginAction receives. Remember me starts as its checkbox shows it,
    // the other false; they change only through the checkbox callbacks in RememberAndBiometricOptions.
    val rememberMe = remember { mutableStateOf(rememberUsername) }
    val askForBiometrics = remember { mutableStateOf(false) }

    // Status bar in the primary color
    val systemUiController = rememberSystemUiController()
    // Called on every composition, so the status bar is set to the primary colour again each time
    // this screen recomposes.
    systemUiController.setStatusBarColor(ColorPalette.primaryColor)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(color = ColorPalette.primaryColor)
            .padding(
                start = 16.dp,
                top = 48.dp,
                end = 16.dp,
                bottom = 0.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // White card wrapper
        Column(
            modifier = Modifier
                .shadow(
                    elevation = 4.dp,
                    ambientColor = ComposeColor(0x13000000),
                    spotColor = ComposeColor(0x13000000)
                )
                .border(
                    width = 1.dp,
                    color = ColorPalette.whiteColor,
                    shape = RoundedCornerShape(4.dp)
                )
                .background(
                    color = ColorPalette.whiteColor,
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(
                    horizontal = 16.dp,
                    vertical = 40.dp
                ),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LogoImage()

            LoginTitle()

            // Username field
            UsernamePasswordField(
                hint = "Username",
                text = viewModel.username,
                biometricType = null,
                biometricEnabled = biometricEnabled,
                biometricsAction = biometricsAction,
                viewModel = viewModel
            )

            // Password field
            UsernamePasswordField(
                hint = "Password",
                text = viewModel.password,
                biometricType = biometricType,
                biometricEnabled = biometricEnabled,
                biometricsAction = biometricsAction,
                viewModel = viewModel
            )

            // Remember me + Biometric checkboxes
            RememberAndBiometricOptions(
                rememberUsername = rememberMe,
                askForBiometrics = askForBiometrics,
                initialRememberUsername = rememberUsername,
                biometricEnabled = biometricEnabled,
                viewModel = viewModel,
                biometricType = biometricType
            )

            // The lambda reads the view model and the two local flags only when the button fires,
            // so it sends the current text and checkbox values rather than those from composition
            // time.
            LoginButton(
                login = {
                    loginAction(
                        viewModel.username.value,
                        viewModel.password.value,
                        rememberMe.value,
                        askForBiometrics.value
                    )
                },
                biometricsLogin = biometricsAction,
                viewModel = viewModel
            )

            ForgotUsernameButton(action = forgotUsernameAction)

            OrDivider()

            CreateAccountRow(action = createAccountAction)
        }

        // The outer Column fills the full height, so this weighted spacer takes all leftover space
        // and pushes the help button to the bottom edge.
        Spacer(modifier = Modifier.weight(1f))

        NeedHelpButton(action = needHelpAction)
    }
}

@Composable
fun LogoImage() {
    // The tint recolours the whole drawable with logoColor, whatever colours the resource holds.
    Image(
        painter = painterResource(
            R.drawable.ic_login_logo
        ),
        contentDescription = "Logo",
        modifier = Modifier
            .padding(1.dp)
            .width(21.dp)
            .height(33.dp),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(ColorPalette.logoColor)
    )
}

@Composable
fun LoginTitle() {
    // The font is rebuilt from the resource on each composition of the title.
    val montserratFont = Font(R.font.montserrat_semibold)
    val montserratFontFamily = montserratFont.toFontFamily()
    Text(
        text = "Log in to Brightpath Credit\u00ae",
        style = TextStyle(
            color = ColorPalette.navyColor,
            fontSize = 20.sp,
            fontFamily = montserratFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = 30.sp
        )
    )
}

/**
 * Shared by both credential inputs. The hint text doubles as the mode switch: only the exact value
 * "Username" turns off masking, and a null biometricType drops the trailing icon or toggle.
 */
@Composable
fun UsernamePasswordField(
    hint: String,
    text: MutableState<String>,
    biometricType: String?,
    biometricEnabled: Boolean,
    biometricsAction: () -> Unit,
    viewModel: LoginViewModel
) {
    // Each field instance has its own flag, starting true (masked). Only the password field reads
    // it, both for masking and for the Show/Hide label.
    val passwordHidden = remember { mutableStateOf(true) }
    val interactionSource = remember { MutableInteractionSource() }
    // Tracks focus through the interaction source handed to BasicTextField below, which the
    // placeholder logic needs.
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Read through a delegate, so a change in mismatched credentials recomposes this field. When
    // true, the password field falls back to Show/Hide instead of the biometric icon.
    val mismatchedCredentials by viewModel.hasMismatchedCredentials
    // The border turns to the error colour while this field was left blank at a Log in press.
    val missing = if (hint == "Username") viewModel.usernameMissing else viewModel.passwordMissing
    // Remembered without keys, so it keeps reading the missing state chosen on the first
    // composition. The derived state recomputes whenever that state's value changes.
    val borderColor = remember { derivedStateOf { if (missing.value) ColorPalette.errorColor else ColorPalette.borderColor } }

    // Runs on each composition of each field, so a single LoginScreen composition calls it twice,
    // once per field.
    viewModel.triggerBiometricAutoFill()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = borderColor.value,
                shape = RoundedCornerShape(4.dp)
            )
            .fillMaxWidth()
            .height(48.dp)
            .background(color = ColorPalette.whiteColor, shape = RoundedCornerShape(4.dp))
            .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BasicTextField(
            value = text.value,
            onValueChange = { text.value = it },
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            textStyle = TextStyles.headingStyle,
            singleLine = true,
            // The username is never masked
            visualTransformation = if (passwordHidden.value && hint != "Username") PasswordVisualTransformation() else VisualTransformation.None,
            interactionSource = interactionSource,
            decorationBox = { innerTextField ->

                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The hint disappears as soon as the field gains focus, even while it is still
                    // empty. It returns only when the field is both empty and unfocused.
                    if (text.value.isEmpty() && !isFocused) {
                        Text(
                            text = hint,
                            color = ColorPalette.hintColor,
                            textAlign = TextAlign.Center,
                            style = TextStyles.headingStyle
                        )
                    }
                    innerTextField()
                }
            }
        )
        // The username field passes null, so it never gets a trailing element. The password field
        // always gets one of the two branches below.
        if (biometricType != null) {
            // All four conditions must hold for the icon. For example, with biometricType
            // "TouchID", biometrics enabled, the prompt flag set and no mismatch, the fingerprint
            // drawable is shown, since any value other than "FaceID" selects it.
            if (biometricType != "none" && biometricEnabled && viewModel.biometricPromptShown.value && !mismatchedCredentials) {
                val iconRes = if (biometricType == "FaceID") R.drawable.ic_face_id else R.drawable.ic_fingerprint
                // The 48dp box includes 12dp of horizontal padding on each side. The ripple has
                // zero radius and a transparent colour, so a tap shows no visible indication.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .padding(horizontal = 12.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = ripple(bounded = false, radius = 0.dp, color = ComposeColor.Transparent),
                            onClick = { biometricsAction() }
                        )
                )
            } else {
                // Tapping flips the field's passwordHidden flag. The label names the action a tap
                // would take: "Show" while masked, "Hide" while plain.
                Text(
                    text = if (passwordHidden.value) "Show" else "Hide",
                    modifier = Modifier.clickable {
                        passwordHidden.value = !passwordHidden.value
                    },
                    color = ColorPalette.successColor,
                    style = TextStyles.headingStyle.copy(color = ColorPalette.successColor)
                )
            }
        }
    }
}

@Composable
fun RememberAndBiometricOptions(
    rememberUsername: MutableState<Boolean>,
    askForBiometrics: MutableState<Boolean>,
    initialRememberUsername: Boolean,
    biometricEnabled: Boolean,
    viewModel: LoginViewModel,
    biometricType: String
) {
    // Local copy of the Remember me tick, starting from the caller's initial value. Only the
    // Remember me callback writes it, so a biometric toggle can change rememberUsername without
    // changing this state.
    val rememberState = remember { mutableStateOf(initialRememberUsername) }
    // Holds the view model's own MutableState object, not a copy, so toggling it here changes what
    // LoginScreen and the password field read.
    val biometricPromptShown = remember { viewModel.biometricPromptShown }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .padding(0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Remember me is hidden while the biometric prompt flag is set, so Remember me and a
        // ticked biometric box never appear together.
        if (!biometricPromptShown.value) {
            CheckboxRow(
                checked = rememberState.value,
                label = "Remember me",
                enabled = false,
                onAction = {
                    rememberState.value = !rememberState.value
                    rememberUsername.value = rememberState.value
                })
            // Spacer pushes the biometric checkbox to the end
            Spacer(modifier = Modifier.weight(1f))
        }

        // Show biometric option only if biometricType != "none"
        // and viewModel.biometricEnabled is false
        if (biometricType != "none" && !viewModel.biometricEnabled) {
            // Checking the box sets the prompt flag, askForBiometrics and rememberUsername to the
            // same value. For example, unchecked → tap → all three true. So opting into biometrics
            // also sends remember = true to loginAction.
            CheckboxRow(
                checked = biometricPromptShown.value,
                label = "Use $biometricType to login",
                enabled = true,
                onAction = {
                    biometricPromptShown.value = !biometricPromptShown.value
                    askForBiometrics.value = biometricPromptShown.value
                    rememberUsername.value = biometricPromptShown.value
                }
            )
        }
    }
}

@Composable
fun CheckboxRow(
    checked: Boolean,
    label: String,
    enabled: Boolean,
    onAction: () -> Unit
) {
    // The row is laid out with the icon first and the label after it, with 8dp of end padding.
    Row(
        modifier = Modifier
            .padding(end = 8.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            onClick = onAction,
            modifier = Modifier.size(24.dp)
        ) {
            // An Unspecified tint keeps the drawable's own colours. The label doubles as the
            // accessibility description.
            Icon(
                painter = painterResource(if (checked) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked),
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = ComposeColor.Unspecified
            )
        }
        Text(
            text = label,
            modifier = Modifier
                .padding(start = 8.dp, top = 2.dp),
            overflow = TextOverflow.Visible,
            style = TextStyles.headingStyle
        )
    }
}

@Composable
fun OrDivider() {
    // The two dividers have equal weight, so they split the width left after the "OR" text evenly
    // on either side.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Divider(
            modifier = Modifier
                .weight(1f)
        )
        Text(
            text = "OR",
            modifier = Modifier
                .padding(horizontal = 8.dp),
            style = TextStyles.headingStyle
        )
        Divider(
            modifier = Modifier
                .weight(1f)
        )
    }
}

@Composable
fun ForgotUsernameButton(action: () -> Unit) {
    TextButton(
        onClick = { action() },
        modifier = Modifier
    ) {
        Text(text = "Forgot Username")
    }
}

@Composable
fun CreateAccountRow(action: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            style = TextStyles.headingStyle.copy(color = ColorPalette.darkTextColor),
            text = "New to Brightpath Credit?")
        // The 4dp content padding keeps the link close to the preceding sentence on the same row.
        TextButton(
            onClick = { action() },
            contentPadding = PaddingValues(4.dp)
            ) {
                    Text(
                        text = "Create an account",
                        style = TextStyles.headingStyle,
                        textDecoration = TextDecoration.Underline
                    )
        }
    }
}

@Composable
fun NeedHelpButton(action: () -> Unit) {
    TextButton(
        onClick = { action() },
        modifier = Modifier
    ) {
        Text(text = "NEED HELP WITH COMPUTER OR MOBILE ACCESS?")
    }
}

@Composable
fun LoginButton(
    login: () -> Unit,
    biometricsLogin: () -> Unit,
    viewModel: LoginViewModel,
) {
    // Delegated read, so a change in mismatched credentials recomposes the button and updates the
    // branch the click handler takes.
    val mismatchedCredentials by viewModel.hasMismatchedCredentials
    Button(
        onClick = {
            val saved = viewModel.savedCredentials
            val username = viewModel.username.value
            val password = viewModel.password.value
            if (saved.isBiometricAuthentication && !mismatchedCredentials) {
                biometricsLogin()
            } else {
                // Each check is its own statement, so both always run. A blank username, a blank
                // password, or both set submitted to true. Nothing here ever sets it back to
                // false.
                val validUsername = username.isNotBlank().also { if (!it) viewModel.submitted.value = true }
                val validPassword = password.isNotBlank().also { if (!it) viewModel.submitted.value = true }
                // Whitespace-only input counts as blank. So a password of three spaces stops the
                // login and marks the form as submitted.
                if (validUsername && validPassword) {
                    // The biometric flag on the saved credentials object is cleared before login
                    // runs. As a result, later presses read a false flag and take this password
                    // branch.
                    saved.isBiometricAuthentication = false
                    login()
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = ColorPalette.successColor
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp
        )
    ) {
        // The white colour set here overrides whatever colour headingStyle carries.
        Text(
            text = "Log in",
            style = TextStyles.headingStyle,
            color = ComposeColor.White
        )
    }
}
