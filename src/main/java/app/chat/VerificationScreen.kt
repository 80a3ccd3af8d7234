/*
 * Draws the email-verification step of the recovery flow, with its state read from and written to
 * RecoveryViewModel. VerificationScreen stacks three layers in one Box: a row for the success and
 * error toasts, a back-arrow header, and the content column with the code entry. CodeDigits lays a
 * transparent CodeTextField over or under six DigitBox cells. Each keystroke goes to
 * onCodeChanged, and the cells redraw from viewModel.code. The toasts' close lambdas set the view
 * model's visibility flags back to false, which removes them on the next recomposition.
 */
package app.chat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import app.ui.ColorPalette

@Composable
fun VerificationScreen(
    viewModel: RecoveryViewModel,
    navController: NavHostController
) {
    // Later children draw on top by default. The zIndex values override that: 3 for the back
    // header, 2 for the toasts, and 0 for the content. Where the header and a toast overlap, the
    // header is drawn above the toast.
    Box {
        // The two toasts are independent. If both flags are true at once, they are laid out side
        // by side in this centred row.
        Row(
            modifier = Modifier
                .zIndex(2f)
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            // SUCCESS Toast
            if (viewModel.successVisible.value) {
                // Closing only clears successVisible. The code and the other flags are left
                // unchanged.
                ToastBox(
                    message = "Success! We verified your identity",
                    isError = false,
                    closeToast = { viewModel.successVisible.value = false }
                )
            }

            // ERROR Toast
            if (viewModel.errorVisible.value) {
                // errorText is read on every recomposition, so a new message shows without
                // reopening the toast. Closing clears only errorVisible and leaves errorText set.
                ToastBox(
                    message = viewModel.errorText.value,
                    isError = true,
                    closeToast = { viewModel.errorVisible.value = false }
                )
            }
        }

        // -------------------------------------------------------
        // BACK BUTTON
        // -------------------------------------------------------
        Row(modifier = Modifier.zIndex(3f)) {
            // This leaves the screen through the navigation back stack. The view model's code and
            // toast flags are not reset here.
            BackArrowButton {
                navController.popBackStack()
            }
        }

        // -------------------------------------------------------
        // CENTERED TEXT + EMAIL LINE
        // -------------------------------------------------------
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(horizontal = 16.dp)
                .padding(top = 162.dp)
        ) {

            // The outer column adds 162dp of top padding. The header is 16 + 100 + 16 = 132dp
            // tall, so this leaves 30dp below it, which matches the 30dp spacing between the
            // title, description and digits.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color.White)
                    .padding(bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(30.dp, Alignment.Top),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Title("Email Verification")

                // maskedEmail is read directly rather than through .value, and is inserted into
                // the sentence unchanged.
                Description("Enter the 6-digit code we sent to ${viewModel.maskedEmail}")

                // -------------------------------------------------------
                // OTP INPUT FIELDS
                // -------------------------------------------------------
                CodeDigits(viewModel)
            }
        }
    }
}

//--------------------------------------------------------------------
// REUSABLE BACK BUTTON COMPONENT
//--------------------------------------------------------------------
@Composable
fun BackArrowButton(action: () -> Unit) {
    // Box overlays its two rows instead of stacking them. The arrow and the laptop therefore share
    // the same top edge inside the 16dp vertical padding, and the 100dp laptop sets the height.
    Box(
        modifier = Modifier
            .background(ColorPalette.primary)
            .padding(vertical = 16.dp)
    ) {
        // Modifiers apply in order. The 1dp padding wraps a 24dp image, giving a 26dp slot.
        // Because clickable comes after the size, the tap target is the inner 24dp. The later
        // fillMaxWidth cannot widen past the fixed width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // The arrow runs the action.
            Image(
                painter = painterResource(id = R.drawable.arrow_back),
                contentDescription = "back",
                modifier = Modifier
                    .padding(1.dp)
                    .width(24.dp)
                    .height(24.dp)
                    .fillMaxWidth()
                    .clickable { action() },
                contentScale = ContentScale.None
            )
        }
        // The laptop image below the arrow
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.Center
        ) {
            // The laptop is centred horizontally in the full-width row and cropped to fill a 100dp
            // square.
            Image(
                painter = painterResource(id = R.drawable.laptop),
                contentDescription = "laptop",
                modifier = Modifier
                    .width(100.dp)
                    .height(100.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.Crop
            )
        }
    }
}


/**
 * The field shows viewModel.code and never keeps its own text. An edit appears only if
 * onCodeChanged writes it back to code, so that method decides any length or character rule. The
 * number keyboard only chooses the keyboard layout and does not filter pasted text.
 */
@Composable
fun CodeTextField(viewModel: RecoveryViewModel) {
    // Fully transparent field that takes the input; the digit boxes show it
    TextField(
        value = viewModel.code.value,
        onValueChange = {
            viewModel.onCodeChanged(it)
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .background(Color.Transparent),
        textStyle = TextStyle(
            color = Color.Transparent,
        ),
        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            cursorColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

/**
 * The field and the cell row share one Box. zIndex decides which of the two is on top, while the
 * cells always render the same code string.
 */
@Composable
fun CodeDigits(viewModel: RecoveryViewModel) {
    Box {
        // While no code is entered, the input field lies above the digit boxes
        Row(
            modifier = Modifier
                .zIndex(if (viewModel.code.value.isEmpty()) 77.7f else 1f)
        ) {

        // While code is empty, the field sits at 77.7, above the cell row at 2, so the first tap
        // lands on the field. After the first character, the field drops to 1, beneath the cells.
        CodeTextField(viewModel)
        }
        // Six 48dp cells plus five 8dp gaps measure 328dp. With the 1dp padding on each side, the
        // row needs 330dp.
        Row(
            modifier = Modifier
                .padding(1.dp, 0.dp)
                .fillMaxWidth()
                .zIndex(2f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For example, if code is "42", cells 0 and 1 show "4" and "2". getOrNull returns null
            // for indexes 2 to 5, which become empty strings. Characters past the sixth are never
            // shown.
            repeat(6) { index ->
                val digit = viewModel.code.value.getOrNull(index)?.toString() ?: ""
                DigitBox(
                    digit,
                    borderColor =
                        when {
                            // Error is checked first, so if both flags are true the cells use the
                            // error colour. Empty cells ignore this colour; DigitBox picks
                            // emptyDigitBorder for them instead.
                            viewModel.errorVisible.value -> ColorPalette.errorColor
                            viewModel.successVisible.value -> ColorPalette.successColor
                            else -> ColorPalette.defaultColor
                        }
                )
            }
        }
    }
}

@Composable
fun ToastBox(
    message: String,
    isError: Boolean,
    closeToast: () -> Unit
) {
    // The border and background are drawn before the 16dp padding, so they surround it.
    // fillMaxWidth(.85f) then takes 85% of the width left after that padding. The zIndex orders
    // this toast only against its sibling toast.
    Row(
        modifier = Modifier
            .shadow(
                elevation = 48.dp,
                ambientColor = Color(0x2D000000),
                spotColor = Color(0x2D000000)
            )
            .border(
                1.dp,
                color = if (isError) ColorPalette.errorColor else ColorPalette.successColor,
                shape = RoundedCornerShape(8.dp))
            .background(color = if (isError) ColorPalette.errorBackground else ColorPalette.successBackground,
                shape = RoundedCornerShape(8.dp))
            .padding(16.dp)
            .fillMaxWidth(.85f)
            .wrapContentHeight()
            .zIndex(33.3f),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Row(
            modifier = Modifier.wrapContentHeight(),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Box wraps the 16dp icon, so the canvas is about 16dp square. The 12dp-radius
            // circle (24dp across) extends roughly 4dp past each edge.
            Box(
                modifier = Modifier
                    .wrapContentWidth()
                    .wrapContentHeight(),
                contentAlignment = Alignment.Center,
            ) {
                // Filled circle behind the toast icon
                Canvas(modifier = Modifier.matchParentSize()) {
                    // The centre comes from the canvas's own size, so the circle stays centred
                    // under the icon.
                    val canvasWidth = size.width
                    val canvasHeight = size.height
                    drawCircle(
                        if (isError) ColorPalette.errorColor else ColorPalette.successColor,
                        radius = 12.dp.toPx(),
                        center = Offset(canvasWidth / 2, canvasHeight / 2)
                    )
                }

                // The icon is tinted with the toast's background colour so it stands out against
                // the accent-coloured circle.
                Image(
                    painter = painterResource(id = if (isError) R.drawable.done_white else R.drawable.ic_success),
                    contentDescription = "toast icon",
                    modifier = Modifier
                        .width(16.dp)
                        .height(16.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(
                        if (isError) ColorPalette.errorBackground else ColorPalette.successBackground
                    )
                )
            }

            // The text colour matches the border and circle, using the same isError choice as
            // every other colour in the toast.
            Text(
                text = message,
                style = TextStyle(
                    color = if (isError) ColorPalette.errorColor else ColorPalette.successColor,
                    fontSize = 14.sp,
                    fontFamily = FontFamily(Font(R.font.afacad_regular)),
                    lineHeight = 21.sp,
                ),
            )
        }

        Row {
            // The close icon reuses the done_white drawable, tinted to the accent colour. Tapping
            // it runs closeToast, which the caller uses to clear its visibility flag.
            Image(
                painter = painterResource(id = R.drawable.done_white),
                contentDescription = "close toast message",
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp)
                    .clickable { closeToast() },
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(
                    if (isError) ColorPalette.errorColor else ColorPalette.successColor)
            )
        }
    }
}

/**
 * Each cell is a fixed 48 by 70dp. An empty string always gets the emptyDigitBorder colour, and
 * only filled cells take the borderColor passed in.
 */
@Composable
fun DigitBox(digit: String, borderColor: Color) {
    Box(modifier = Modifier
        .size(48.dp, 70.dp)
        .background( Color.White,shape = RoundedCornerShape(4.dp))
        .border(1.5.dp,
            if (digit.isEmpty()) ColorPalette.emptyDigitBorder else borderColor,
            RoundedCornerShape(4.dp)
        ),
        contentAlignment = Alignment.Center
    ) {

        // The text is centred by the Box's contentAlignment. An empty digit leaves the cell blank
        // but keeps its size.
        Text(
            digit,
            color = ColorPalette.digitTextColor,
            fontSize = 24.sp,
            fontFamily = FontFamily(Font(R.font.afacad_semibold))
        )
    }
}
