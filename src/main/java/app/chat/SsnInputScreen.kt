/*
 * Collects the last four SSN digits, then sends them with the date of birth stored in the shared
 * RecoveryViewModel. The digits stay in local remembered state. Error display is driven by the
 * view model's hasError and errorMessage, which every edit, the back button and the submit button
 * clear. Submitting is only possible once exactly four digits are entered.
 */
package app.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.ui.ColorPalette.AppColors

/** Asks for the last four SSN digits, then checks them with the date of birth chosen before. */
@Composable
fun SsnInputScreen(viewModel: RecoveryViewModel, navController: NavController) {
    // Because the value lives in remember, it is dropped when the screen leaves composition;
    // coming back after a pop starts empty.
    var ssn by remember { mutableStateOf("") }
    // Reading the state's value during composition subscribes this screen, so showError and
    // dismissDialog trigger a redraw.
    val hasError = viewModel.hasError.value

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.White)
            .padding(horizontal = 16.dp)
            .padding(top = 30.dp)
    ) {
        BackButton {
            // The error state lives in the shared view model, so it is cleared before popping;
            // otherwise the previous screen would show this screen's error.
            viewModel.dismissDialog()
            navController.popBackStack()
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(30.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircleIcon(R.drawable.logo)
            Title("Username & Password Recovery")
            Description("Enter the last 4 digits of your Social Security number")
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                BasicTextField(
                    value = ssn,
                    onValueChange = {
                        ssn = it.filter(Char::isDigit).take(4)
                        viewModel.dismissDialog()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .border(1.dp, if (hasError) AppColors.error else AppColors.border, RoundedCornerShape(4.dp))
                        .background(AppColors.surface, RoundedCornerShape(4.dp))
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                    textStyle = AppTextStyles.body,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    decorationBox = { innerTextField ->
                        if (ssn.isEmpty()) Text("Last 4 of SSN", color = AppColors.hint, style = AppTextStyles.body)
                        innerTextField()
                    }
                )
                if (hasError) {
                    Text(viewModel.errorMessage.value, style = AppTextStyles.body.copy(color = AppColors.error))
                }
            }
            // The button is enabled only at exactly four digits, so a shorter entry cannot be
            // submitted.
            PrimaryButton("Continue", ssn.length == 4) {
                viewModel.dismissDialog()
                // The date of birth comes from the view model, where an earlier screen stored it;
                // the error is cleared first, so a stale message does not stay up while the check
                // runs.
                viewModel.onSubmitCredentials(viewModel.dateOfBirth.value, ssn)
            }
        }
    }
}
