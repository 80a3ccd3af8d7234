/*
 * Shows the last step of the recovery flow, where the reset email is already on its way. The only
 * action is to go back to the start, and it runs through the view model's navigateToStart
 * callback, which the host sets.
 */
package app.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The end of the recovery: the reset email is on its way. */
@Composable
fun PasswordResetEmailSentScreen(viewModel: RecoveryViewModel) {
    // The two padding modifiers add up: 16dp on each side, plus 84dp at the top and 30dp at the
    // bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.White)
            .padding(horizontal = 16.dp)
            .padding(top = 84.dp, bottom = 30.dp),
        verticalArrangement = Arrangement.spacedBy(30.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircleIcon(R.drawable.ic_email)
        Title("Check your email")
        Description("We\u2019ve sent an email with instructions to reset your password. It should arrive in a few minutes.")
        // The button is always enabled, because by the time this screen shows, nothing is left to
        // fill in.
        PrimaryButton("Back to start", true) { viewModel.navigateToStart() }
    }
}
