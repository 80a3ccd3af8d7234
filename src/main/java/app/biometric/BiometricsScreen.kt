/*
 * Shows the biometric sign-in offer as a small navigation graph with two destinations: the setup
 * page and its help page. The NavController is created here and is not shared, so only the help
 * link and helpScreen move between the two pages. The caller's two callbacks are wired straight to
 * the OK and "Not now" buttons, so leaving this flow is entirely up to the caller. The layout is a
 * scrollable, centered column, so long text or small screens still show every control.
 */
package app.biometric

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.ui.ColorPalette
import app.ui.TextStyles

/**
 * Offers to log in with fingerprint or face: the OK button runs action, "Not now" runs
 * dismissAction, and the help link opens the FAQ (helpScreen), whose Back on its list returns here.
 */
@Composable
fun biometricsScreen(action: () -> Unit, dismissAction: () -> Unit) {
    // The controller is remembered, so its back stack survives recomposition; going to help and
    // back does not reset the flow.
    val navController = rememberNavController()
    // Each destination is looked up by its route string, so the routes passed to navigate must
    // match these exactly.
    NavHost(navController = navController, startDestination = "biometrics_setup") {
        composable("biometrics_setup") {
            // The modifier order matters: the background fills the whole screen, and because the
            // padding comes after verticalScroll, it scrolls along with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ColorPalette.whiteColor)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 48.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it.
                Image(
                    painter = painterResource(R.drawable.ic_fingerprint),
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    colorFilter = ColorFilter.tint(ColorPalette.successColor)
                )
                Text(
                    text = "Log in with Fingerprint or Face Unlock",
                    style = TextStyles.headingStyle.copy(fontSize = 20.sp, lineHeight = 30.sp, textAlign = TextAlign.Center)
                )
                Text(
                    text = "Use your fingerprint or face instead of your username and password the next time you log in.",
                    style = TextStyles.bodyStyle.copy(textAlign = TextAlign.Center)
                )
                // The caller's lambda is passed as is, so each tap calls action directly with no
                // debounce or state change here.
                Button(
                    onClick = action,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.successColor),
                    content = ComposableSingletons.okButtonContent
                )
                // "Not now" only calls dismissAction; this screen keeps no record that the offer
                // was declined.
                TextButton(onClick = dismissAction) {
                    Text("Not now", style = TextStyles.headingStyle.copy(color = ColorPalette.successColor))
                }
                Text(
                    text = "Learn more about Fingerprint and Face Unlock",
                    modifier = Modifier.clickable { navController.navigate("biometrics_help") },
                    style = TextStyles.bodyStyle.copy(color = ColorPalette.successColor),
                    textDecoration = TextDecoration.Underline
                )
            }
        }
        composable("biometrics_help") {
            // helpScreen receives the same controller, which it needs to pop back to the setup
            // page.
            helpScreen(navController)
        }
    }
}
