/*
 * Shows a help screen of four biometric-unlock questions and switches between the question list
 * and a single answer through one remembered string, not through navigation routes. helpScreen
 * holds that string, which starts at FaqTopic.topicId. Tapping a navigationRow writes a topic id
 * into it, which animates the list away and lets the matching if-block compose its faqEntry. The
 * back icon in backTopBar either pops the NavHostController back stack or resets the string to the
 * list id. The other composables are stateless layout pieces that only receive text and callbacks.
 */
package app.biometric

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import app.biometric.HelpTopic.Faq1Topic
import app.biometric.HelpTopic.Faq2Topic
import app.biometric.HelpTopic.Faq3Topic
import app.biometric.HelpTopic.Faq4Topic
import app.biometric.HelpTopic.FaqTopic

import app.ui.ColorPalette
import app.ui.TextStyles

/**
 * Shown only when helpScreen's selectedTopic equals Faq1Topic.topicId. Each "\n\n" in the body is
 * drawn by Text as a blank line between paragraphs.
 */
@Composable
fun fingerprintUnlockFaq() {
    faqEntry(
        header = "What are Fingerprint and Face Unlock and how do they work with the Harborview Legal® app?",
        body = "Fingerprint Unlock is a feature on certain android devices that allows you to use your fingerprint to identify yourself. Face Unlock uses facial recognition to identify you.\n\nOnce you turn on Fingerprint or Face Unlock within the Harborview Legal mobile app, you can sign in using those features instead of your Harborview Legal username and password."
    )
}

/**
 * The list row that opens this entry uses its own question text, not this header, so a wording
 * change has to be made in both places.
 */
@Composable
fun setupFingerprintFaq() {
    faqEntry(
        header = "How do I set up Fingerprint Unlock on an Android device?",
        body = "To set up Fingerprint Unlock (fingerprint authentication) on an Android device, follow these steps:\n\n1. Go to Settings > Security.\n2. Device Unlock \n3.Tap Fingerprint (or Fingerprint Scanner).\n4. Follow the prompts to set up a backup PIN, pattern, or password if you haven’t already.\n5. Place your finger on the sensor and lift and rest it repeatedly until the scan is complete.\n6. After successful registration, you can use fingerprint authentication to unlock your device."
    )
}

/**
 * The numbered list is part of a single string, so Text keeps it as plain lines with no list
 * layout or hanging indent.
 */
@Composable
fun passwordFaq() {
    faqEntry(
        header = "When I use Fingerprint or Face Unlock, do I ever have to enter my password?",
        body = "Yes, there are certain situations where you’ll need to enter your password even if you’ve set up Fingerprint or Face Unlock. This is a security measure to ensure that only you can access your device and certain sensitive functions. You may be asked for your password:\n\n1. After a restart: If you restart your device, it will require a password entry before Fingerprint or Face Unlock will work again.\n2. If the device hasn’t been unlocked for a while: On some devices, if they’ve been inactive for 48 hours, you’ll need to enter your password to unlock them.\n3. After multiple failed attempts: If Fingerprint or Face UnlockD fails to recognize you several times, the device will prompt you for your password.\n4. For some security settings: Changing certain settings, like your biometrics or security PIN, may require password confirmation.\n5. When adding new fingerprints or face scans: For extra security, any updates to your biometric information may prompt for a password.\n\nThese safeguards help ensure that only you have full access to your device’s data and functions."
    )
}

/**
 * Reached from the fourth list row through Faq4Topic.topicId.
 */
@Composable
fun accessFaq() {
    faqEntry(
        header = "Can I get into my account if Fingerprint or Face Unlock don’t work on my phone?",
        body = "Yes, you can still access your account if Fingerprint or Face Unlock aren’t working. Here’s what to do:\n\n1. Use your account password: Most apps and services that offer biometric login also allow access through your account password as a backup. On the login screen, select the option to Enter Password or Use Password Instead.\n2. Check your device settings: If Fingerprint or Face Unlock issues are frequent, try restarting your device, cleaning the sensor, or checking if there are any software updates that may improve biometric performance.\n3. Reset biometrics if needed: If you continue to experience problems, you can reset Fingerprint or Face Unlock by going to your device’s Settings > Security > Device Unlock > Fingerprint and Face Unlock and re-adding your fingerprint or face.\n\nIf problems persist, consider contacting customer support for further help. Your account will always be accessible as long as you know your password."
    )
}

/**
 * Because the state uses remember rather than rememberSaveable, a configuration change that
 * recreates the composition returns the screen to the question list.
 */
@Composable
    fun helpScreen(
        navController: NavHostController
    ) {
      // Holds either the list id or one of the four answer ids, compared with ==. A value matching
      // none of the five would show only the top bar.
      val selectedTopic: MutableState<String> = remember { mutableStateOf(value = FaqTopic.topicId) }
            Column(
                    modifier = Modifier
                        .background(ColorPalette.whiteColor)
                        .padding(16.dp, 8.dp)
                        .fillMaxSize()
            )   {

                // Back leaves the screen from the topic list, otherwise returns to the list
                backTopBar(
                    onBackClick= {
                        when(selectedTopic.value){
                            FaqTopic.topicId -> {
                                // Leaves the help screen entirely. Its Boolean result is ignored,
                                // so nothing else happens if there is no entry to pop.
                                navController.popBackStack()
                            }
                            else -> {
                                // Setting visible back to true replays the list's enter animation.
                                // No enter is given, so this is the ColumnScope default of fadeIn
                                // plus expandVertically. The open answer disappears at once
                                // because its if-block no longer matches.
                                selectedTopic.value = FaqTopic.topicId
                            }
                        }
                    }
                )

                // The slide takes 300 ms and moves the list left by its own full width, since the
                // lambda returns the negated width. The fade waits 300 ms before it starts, so it
                // begins only when the slide has finished.
                AnimatedVisibility(
                    visible = selectedTopic.value == FaqTopic.topicId,
                    exit = slideOutHorizontally(tween(durationMillis = 300)) { -it } +
                        fadeOut(tween(delayMillis = 300))
                ) {
                    // fillMaxSize makes the list take all height left under the top bar while it
                    // is visible.
                    Column(
                            modifier = Modifier
                                .background(ColorPalette.whiteColor)
                                .fillMaxSize()
                    )   {
                        // Gap between the top bar and the first row.
                        Spacer(modifier = Modifier.height(16.dp))
                        // Each row writes a different topic id. The row order here is the order
                        // shown on screen.
                        navigationRow(
                                text = "What are Fingerprint and Face Unlock and how do they work with the Harborview Legal® app?",
                                screenChange = {
                                    selectedTopic.value = Faq1Topic.topicId
                                }
                        )

                        // Dividers sit only between rows, so there is none above the first row or
                        // below the last.
                        divider()
                        navigationRow(
                                text = "How do I set up Fingerprint or Face Unlock?",
                                screenChange = {
                                    selectedTopic.value = Faq2Topic.topicId
                                }
                        )

                        divider()
                        navigationRow(
                                text = "When I use Fingerprint or Face Unlock, do I ever have to enter my password?",
                                screenChange = {
                                    selectedTopic.value = Faq3Topic.topicId
                                }
                        )

                        divider()
                        navigationRow(
                                text = "Can I get into my account if Fingerprint or Face Unlock don’t work on my phone?",
                                screenChange = {
                                    selectedTopic.value = Faq4Topic.topicId
                                }
                        )

                    }
                }

                // The answers have no animation. The entry is composed at the same moment the list
                // starts its exit, below it in the same Column, so it moves to the top only when
                // the exit ends and the list leaves the layout.
                if(selectedTopic.value == Faq1Topic.topicId){
                    fingerprintUnlockFaq()
                }

                if(selectedTopic.value == Faq2Topic.topicId){
                    setupFingerprintFaq()
                }

                if(selectedTopic.value == Faq3Topic.topicId){
                    passwordFaq()
                }

                if(selectedTopic.value == Faq4Topic.topicId){
                    accessFaq()
                }
            }
    }

/**
 * Displays one tappable question with a trailing arrow and passes the tap to screenChange.
 */
@Composable
fun navigationRow(
    text: String,
    screenChange: () -> Unit
) {
    // clickable comes before padding, so the touch area and ripple include the 8 and 16 dp
    // padding, not just the text.
    Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = screenChange)
                .padding(8.dp, 16.dp),
            verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all width the icon does not need. Long questions wrap, and the
        // arrow stays at the end.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = TextStyles.bodyStyle
        )
        // "Chevron" is what accessibility services read for the arrow.
        Icon(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = "Chevron",
            modifier = Modifier
                .padding(8.dp)
                .size(24.dp),
        )
    }
}

/**
 * Draws one answer: the header as a heading and the body under it. Both strings are shown as
 * given.
 */
@Composable
fun faqEntry(
    header: String,
    body: String,
) {
    // Together with helpScreen's own 16 dp horizontal padding, this puts answer text 32 dp in from
    // the screen edges.
    Column(
            modifier = Modifier
                .padding(16.dp, 8.dp)
                .fillMaxSize(),
    ) {
        // The 24 dp bottom padding is the only space between the header and the body.
        Text(
            text = header,
            modifier = Modifier
                .padding(bottom = 24.dp),
            style = TextStyles.headingStyle
        )
        // The start padding indents the body 8 dp more than the header.
        Text(
            text = body,
            modifier = Modifier
                .padding(start = 8.dp),
            style = TextStyles.bodyStyle
        )
    }
}

@Composable
fun divider() {
    // Fixed 1 dp light gray line used between list rows.
    HorizontalDivider(
        thickness = 1.dp,
        color = Color.LightGray
    )
}

/**
 * Uses a Box so the back icon and the title can overlap: the icon is pinned to the start and the
 * title is centred across the full width, whatever the icon's size.
 */
@Composable
fun backTopBar(
    onBackClick: () -> Unit
){
    // The 24 dp vertical padding sets the bar's height around its 24 dp icon.
    Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp)
    ){
        Row(
                modifier = Modifier
                    .align(
                            alignment = Alignment.CenterStart
                    ),
                verticalAlignment = Alignment.CenterVertically,
        ){
            // clickable is applied after size, so only the 24 dp icon itself responds to taps, not
            // the rest of the bar.
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = "Back",
                modifier = Modifier
                    .size(24.dp)
                    .clickable(onClick = onBackClick),
                tint = ColorPalette.blackColor
            )
        }
        // The title is fixed for every topic and uses a font loaded from a font resource instead
        // of TextStyles.
        Text(
            text = "Fingerprint and Face Unlock",
            fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
            fontSize = 18.sp,
            color = ColorPalette.blackColor,
            modifier = Modifier
                .align(
                        alignment = Alignment.Center
                ),
        )
    }
}
