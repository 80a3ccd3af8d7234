/*
 * Builds the account-recovery UI in Compose. A host composable stacks a chat overlay, its launcher
 * icon and a NavHost in one Box, ordered by zIndex, and routes between five string destinations.
 * Every screen reads and writes state held in RecoveryViewModel. After composing, the host assigns
 * the view model's navigate callbacks, so the view model can move between screens without holding
 * the controller. The start screen collects an email, shows its validity and error state, and
 * enables the send button only while the email is valid; the smaller composables below give those
 * screens shared styling.
 */
package app.chat

import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import app.ui.ColorPalette.AppColors

/**
 * Renders the email input bound to viewModel.email. The field itself keeps only focus state; the
 * border, check icon and error text all come from the view model's validity and error flags.
 */
@Composable
fun EmailField(viewModel: RecoveryViewModel) {
    val email = viewModel.email
    val isEmailValid = viewModel.isEmailValid
    val hasError = viewModel.hasError.value
    val errorMessage = viewModel.errorMessage.value

    // Validity wins over error: if isEmailValid is true the border is the success color even while
    // hasError is also set; otherwise an error gives the error color, and neither gives the
    // neutral border.
    val borderColor =
        if (isEmailValid.value) AppColors.success else if (hasError) AppColors.error else AppColors.border

    // Remembered so the same source survives recomposition; it is handed to BasicTextField below,
    // so isFocused tracks that field's focus and drives whether the hint shows.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Bordered 48dp box holding the text field and the optional check icon; the field takes
        // the leftover width through weight, which keeps the icon at the right edge.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    1.dp,
                    borderColor,
                    RoundedCornerShape(4.dp)
                )
                .fillMaxWidth()
                .height(48.dp)
                .background(AppColors.surface, RoundedCornerShape(4.dp))
                .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 0.dp)
        ) {
            // Edits are not written to email here; they go through onEmailChange, so the text
            // shown is whatever the view model stores after that call.
            BasicTextField(
                value = email.value,
                onValueChange = { viewModel.onEmailChange(it) },
                modifier = Modifier
                    .weight(1.0f)
                    .fillMaxHeight(),
                textStyle = AppTextStyles.body,
                singleLine = true,
                interactionSource = interactionSource,
                decorationBox = { innerTextField ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The hint is only shown while the field is empty and not focused
                        if (email.value.isEmpty() && !isFocused) {
                            Text(
                                "Ex: name@mail.example",
                                color = AppColors.hint,
                                textAlign = TextAlign.Center,
                                style = AppTextStyles.body
                            )
                        }
                        // The hint and the editable text are siblings in one row; the hint is
                        // shown only while the text is empty, so the two never show text together.
                        innerTextField()
                    }
                }
            )
            // The check icon appears only while the view model marks the email valid; a 48dp box
            // with 12dp horizontal padding leaves 24dp of width for the glyph.
            if (viewModel.isEmailValid.value) {
                Icon(
                    painter = painterResource(R.drawable.ic_check),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .padding(horizontal = 12.dp),
                    tint = AppColors.success
                )
            }
        }

        // The message text is read from errorMessage at the top of this function and is shown only
        // while hasError is true.
        if (hasError) {
            Text(
                errorMessage,
                style = TextStyle(
                    color = AppColors.error,
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
                    lineHeight = 18.sp
                )
            )
        }
    }
}

/**
 * Back arrow plus label in one clickable row with a bounded 16dp primary-colored ripple; a click
 * just invokes the given action.
 */
@Composable
fun BackButton(action: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.clickable(
            indication = ripple(bounded = true, radius = 16.dp, color = AppColors.primary),
            interactionSource = remember { MutableInteractionSource() }
        ) { action() }
    ) {
        Image(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = "image description",
            modifier = Modifier
                .padding(bottom = 1.dp)
                .width(24.dp)
                .height(30.dp)
                .fillMaxWidth(),
            contentScale = ContentScale.Crop
        )
        Text("Back", style = AppTextStyles.body)
    }
}

/**
 * Full-width 48dp button; enabled is passed to Button itself, so while it is false the action is
 * not called when tapped.
 */
@Composable
fun PrimaryButton(text: String, enabled: Boolean, action: () -> Unit) {
    val containerColor = if (enabled) AppColors.primary else AppColors.disabled
    Button(
        onClick = action,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor)
    ) {
        Text(
            text,
            style = TextStyle(
                color = AppColors.surface,
                fontSize = 18.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily(Font(R.font.nunito_sans)),
                lineHeight = 27.sp
            )
        )
    }
}

/**
 * Top-level recovery host that owns the NavController and layers the chat overlay over the
 * screens.
 */
@Composable
fun ForgotCredentialsHost(viewModel: RecoveryViewModel) {
    val navController = rememberNavController()
    val systemUiController = rememberSystemUiController()
    // Runs on every recomposition of the host, so the status bar color is set again each time.
    systemUiController.setStatusBarColor(AppColors.surface)

    // Layers by zIndex: NavHost is 2 and the chat icon 3. ChatPanel is 4 and fully opaque while
    // isOverlayVisible is set; otherwise it is 1 and transparent, below both, so it keeps its
    // state without hiding the screens.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .imePadding()
    ) {
        // Stays composed; only its alpha and stacking order change with the visibility flag
        ChatPanel(
            Modifier
                .fillMaxSize()
                .align(Alignment.BottomEnd)
                .alpha(if (viewModel.isOverlayVisible.value) 1.0f else 0.0f)
                .zIndex(if (viewModel.isOverlayVisible.value) 4.0f else 1.0f),
            viewModel
        )

        // Tapping the icon only sets isOverlayVisible to true, which lifts ChatPanel above
        // everything and makes it opaque.
        if (viewModel.showOverlayButton.value) {
            ChatIcon(
                Modifier
                    .align(Alignment.BottomEnd)
                    .zIndex(3.0f)
                    .padding(24.dp)
                    .width(48.dp)
                    .height(48.dp)
                    .clickable(
                        indication = ripple(bounded = true, radius = 16.dp, color = AppColors.primary),
                        interactionSource = remember { MutableInteractionSource() }
                    ) { viewModel.isOverlayVisible.value = true }
            )
        }

        // Each transition lasts 1000 ms with fixed pixel offsets, not widths: forward screens
        // enter from +3000px and the old one leaves to -1500px; on pop the returning screen enters
        // from -1500px and the popped one leaves to +3000px.
        NavHost(
            navController = navController,
            startDestination = "forgot_credentials_screen",
            modifier = Modifier
                .fillMaxHeight()
                .zIndex(2.0f),
            enterTransition = { slideInHorizontally(animationSpec = tween(1000)) { 3000 } },
            exitTransition = { slideOutHorizontally(animationSpec = tween(1000)) { -1500 } },
            popEnterTransition = { slideInHorizontally(animationSpec = tween(1000)) { -1500 } },
            popExitTransition = { slideOutHorizontally(animationSpec = tween(1000)) { 3000 } }
        ) {
            // The start destination; navigateToStart pops back to this route.
            composable("forgot_credentials_screen") {
                CredentialsLazyColumn(viewModel)
            }
            // This route name maps to DateOfBirthScreen, which also gets the controller to move on
            // by itself.
            composable("forgot_email_screen") {
                DateOfBirthScreen(viewModel, navController)
            }
            composable("ssn_input_screen") {
                SsnInputScreen(viewModel, navController)
            }
            // This screen gets no navController, so it cannot navigate through the controller
            // directly.
            composable("password_reset_email_sent_screen") {
                PasswordResetEmailSentScreen(viewModel)
            }
            composable("mfa_screen") {
                VerificationScreen(viewModel, navController)
            }
        }
    }

    // These lambdas capture this host's navController and are reassigned on every recomposition,
    // after the Box. Until the host has composed once, the view model has no route callbacks from
    // here.
    viewModel.navigateToResetEmailSent = { navController.navigate("password_reset_email_sent_screen") }
    viewModel.navigateToMfa = { navController.navigate("mfa_screen") }
    viewModel.navigateToForgotEmail = { navController.navigate("forgot_email_screen") }
    // Passing false keeps the start screen on the stack, so popping makes it the current
    // destination instead of removing it too.
    viewModel.navigateToStart = { navController.popBackStack("forgot_credentials_screen", false) }
}

/**
 * The whole start screen is one LazyColumn item, so its content scrolls as one block when
 * imePadding shrinks the space.
 */
@Composable
fun CredentialsLazyColumn(viewModel: RecoveryViewModel) {
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.White)
            .padding(horizontal = 16.dp)
            .padding(top = 30.dp)
            .imePadding()
    ) {
        item {
            // Passed straight through, so back behavior is set by viewModel.onBack.
            BackButton(viewModel.onBack)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color.White)
                    .padding(bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(30.dp, Alignment.Top),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircleIcon(R.drawable.ic_email)
                Title("Username & Password Recovery")
                Description("Enter the email associated with your account and we\u2019ll send an email with instructions to get what you need.")
                EmailField(viewModel)
                // The button is enabled only while isEmailValid is true. The click clears that
                // flag before sending, which at once disables the button and hides the check icon,
                // so the same value cannot be sent twice until the view model sets the flag again.
                PrimaryButton("Send reset instructions", viewModel.isEmailValid.value) {
                    viewModel.isEmailValid.value = false
                    viewModel.sendResetInstructions(viewModel.email.value)
                }
                // Only delegates to onForgotEmail; any screen change depends on what the view
                // model does there.
                ActionLink("I don't remember my email") {
                    viewModel.onForgotEmail()
                }
            }
        }
    }
}

/**
 * Full-width title whose height wraps its text, styled by AppTextStyles.title.
 */
@Composable
fun Title(text: String) {
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        style = AppTextStyles.title
    )
}

/**
 * Draws an 80dp-tall, full-width badge: two centered rings behind the given drawable.
 */
@Composable
fun CircleIcon(iconRes: Int) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp),
        contentAlignment = Alignment.Center
    ) {
        // Two concentric circles behind the icon
        Canvas(modifier = Modifier.matchParentSize()) {
            // The canvas matches the Box, so its size is the full width by 80dp and the center is
            // half of each dimension.
            val width = size.width
            val height = size.height
            val outerColor = AppColors.iconRingOuter
            // 40dp is half the 80dp height, so the outer circle just touches the top and bottom of
            // the badge; the inner one at 26dp leaves a 14dp ring.
            val outerRadius = 40.dp.toPx()
            drawCircle(color = outerColor, radius = outerRadius, center = Offset(width / 2f, height / 2f))
            drawCircle(
                color = AppColors.iconRingInner,
                radius = 26.dp.toPx(),
                center = Offset(width / 2f, height / 2f)
            )
        }

        // Drawn after the Canvas inside a center-aligned Box, so the icon sits on top of both
        // circles.
        Image(
            painter = painterResource(iconRes),
            contentDescription = "image description",
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Full-width body text whose height wraps its content, styled by AppTextStyles.description.
 */
@Composable
fun Description(text: String) {
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        style = AppTextStyles.description
    )
}

/**
 * Text link whose color and clickability both follow enabled.
 */
@Composable
fun ActionLink(text: String, enabled: Boolean = true, action: () -> Unit) {
    val color = if (enabled) AppColors.primary else AppColors.disabled
    val textStyle = TextStyle(
        color = color,
        fontSize = 16.sp,
        fontWeight = FontWeight(400),
        fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
        lineHeight = 24.sp
    )

    // Only clickable while enabled
    val clickableModifier = if (enabled) {
        // The ripple uses the primary color, bounded with a 16dp radius, matching BackButton.
        Modifier.clickable(
            indication = ripple(bounded = true, radius = 16.dp, color = AppColors.primary),
            interactionSource = remember { MutableInteractionSource() }
        ) { action() }
    } else {
        // A disabled link gets no clickable modifier at all, so it shows no ripple and ignores
        // taps.
        Modifier
    }

    // Modifier.then on the bare Modifier yields just clickableModifier, so the text carries either
    // the click handler or nothing.
    Text(
        text,
        modifier = Modifier.then(clickableModifier),
        style = textStyle
    )
}
