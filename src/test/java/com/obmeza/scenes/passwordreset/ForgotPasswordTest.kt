/*
 * Drives the forgot-password screen under Robolectric, checking its Compose UI together with the
 * fake backend held by AppRule, whose outbox records each mail the server sends. The helpers share
 * state: open stores the launched activity in activity, which nextStarted and the presenter checks
 * read, so open must run before them. Each test goes through one path: email validation, a mailed
 * six-digit code, a mailed reset link, refusal messages, the date-of-birth and SSN recovery, the
 * chat panel, and back navigation. pick and icons rely on the order of the clickable icons while
 * the chat panel is hidden.
 */
package com.obmeza.scenes.passwordreset

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.chat.ChatJsBridge
import com.obmeza.testing.AppRule
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    /**
     * Order 0 makes AppRule the outer rule, so its setup runs before the Compose rule and its
     * teardown runs after it.
     */
    @get:Rule(order = 0) val app = AppRule()
    /**
     * An empty Compose rule launches nothing itself; it finds the content of whichever activity
     * ActivityScenario has brought up.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var activity: ForgotPasswordActivity

    /**
     * With an intent, that exact intent is launched, so extras set by the login screen arrive;
     * without one, a plain explicit launch is used. onActivity stores the instance for later
     * checks.
     */
    private fun open(intent: Intent? = null) = (intent?.let { ActivityScenario.launch<ForgotPasswordActivity>(it) }
        ?: ActivityScenario.launch(ForgotPasswordActivity::class.java)).onActivity { activity = it }

    /**
     * onAllNodesWithText with fetchSemanticsNodes returns an empty list instead of failing, so
     * AppRule.await can keep checking until a backend answer makes the text appear.
     */
    private fun awaitText(text: String) =
        AppRule.await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun send(email: String) {
        // The field is cleared first, so a second send on the same screen does not append to the
        // earlier email.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(email)
        compose.onNodeWithText("Send reset instructions").performClick()
    }

    /**
     * nextStartedActivity removes the intent it returns, so a second call gives the next intent or
     * null.
     */
    private fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity

    /** The clickable icons while the chat panel is hidden, top to bottom: its chevron, the screen's own, the chat button. */
    private fun icons() = compose.onAllNodes(hasClickAction() and hasContentDescription("image description"))

    /** Opens the Month (0), Date (1) or Year (2) menu of the date-of-birth form and picks an option. */
    private fun pick(menu: Int, option: String) {
        // The chat chevron is icons()[0], which is why the menu index is offset by one: pick(2,
        // "1975") clicks icons()[3], the Year menu.
        icons()[1 + menu].performClick()
        // Options can sit outside the visible part of the menu, so the node is scrolled into view
        // before the click.
        compose.onNodeWithText(option).performScrollTo().performClick()
    }

    @Test
    fun validEmailEnablesSendFromForgotUsernameOnLogin() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        var forgot: Intent? = null
        // Starts the app's launcher activity, the login screen; the !! fails the test when the
        // package has no launch intent.
        ActivityScenario.launch<Activity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!).use { login ->
            compose.onNodeWithText("Forgot Username").performClick()
            // Drains started intents until one targets ForgotPasswordActivity; first throws when
            // the queue runs out without a match.
            login.onActivity { forgot = generateSequence { shadowOf(it).nextStartedActivity }
                .first { i -> i.component?.className == ForgotPasswordActivity::class.java.name } }
        }
        open(forgot)
        compose.onNodeWithText("Username & Password Recovery").assertExists()
        fun fieldWidth() = compose.onNode(hasSetTextAction()).fetchSemanticsNode().size.width
        // Without a dot after the domain the address is still refused, and Send stays disabled
        // until ".example" is added.
        compose.onNode(hasSetTextAction()).performTextInput("jane.doe@mail")
        compose.onNodeWithText("Send reset instructions").assertIsNotEnabled()
        // The width is taken while the address is invalid and compared below, after the check icon
        // has taken part of the row.
        val plain = fieldWidth()
        compose.onNode(hasSetTextAction()).performTextInput(".example")
        compose.onNodeWithText("Send reset instructions").assertIsEnabled()
        assertTrue(activity.presenter.isEmailValid.value)
        // The check icon now stands beside the field.
        assertTrue(fieldWidth() < plain)
    }

    @Test
    fun codeResetAsksForSixDigitsThenOpensResetScreen() {
        open()
        send("jane.doe@mail.example")
        // The prompt shows the address masked, keeping the first letter of the local part and the
        // whole domain.
        awaitText("Enter the 6-digit code we sent to j***@mail.example")
        val code = app.server.outbox().last().code
        // The leading "x" is dropped: the presenter keeps only the three digits.
        compose.onNode(hasSetTextAction()).performTextInput("x" + code.take(3))
        assertEquals(code.take(3), activity.presenter.code.value)
        // A partial code must not lead anywhere yet.
        assertEquals(null, nextStarted())
        // The trailing "9" is a seventh digit; the stored code equals the mailed code, so the
        // extra digit is not kept.
        compose.onNode(hasSetTextAction()).performTextInput(code.drop(3) + "9")
        AppRule.await { SecuredPreferenceStore.getSharedInstance().getString("code", null) == code }
        // "code" and "emailToReset" are the keys that the reset screen reads;
        // ResetPasswordActivityTest writes the same keys.
        assertEquals("jane.doe@mail.example", SecuredPreferenceStore.getSharedInstance().getString("emailToReset", null))
        assertEquals(ResetPasswordActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun linkResetChecksTheAccountThenSaysTheEmailIsSent() {
        open()
        // This account takes the link path rather than the code path.
        send("sam.legacy@mail.example")
        awaitText("Check your email")
        assertEquals(listOf("sam.legacy@mail.example"), app.server.outbox().map { it.to })
        assertTrue(app.server.outbox()[0].link.startsWith("https://www.company.example/reset-password?token="))
        // A second request while the link is pending is answered with RS-680, which moves on as well.
        compose.onNodeWithText("Back to start").performClick()
        send("sam.legacy@mail.example")
        awaitText("Check your email")
        // The second request still shows the confirmation but sends no new mail.
        assertEquals(1, app.server.outbox().size)
    }

    @Test
    fun unknownEmailAndServerRefusalShowTheirMessages() {
        open()
        send("nobody@mail.example")
        // This message uses a typographic apostrophe, while the one below uses a plain one; each
        // case has its own text.
        awaitText("We couldn\u2019t find an account with that email address.")
        // An account whose user name looks like an email is found, but no account has that email.
        app.server.user("sam.legacy").username = "sam@old-mail.example"
        send("sam@old-mail.example")
        awaitText("We couldn't find an account with that email address.")
        assertTrue(app.server.outbox().isEmpty())
    }

    @Test
    fun forgottenEmailGoesThroughDateOfBirthAndSsn() {
        open()
        compose.onNodeWithText("I don't remember my email").performClick()
        // Picks November 2, 1975, followed by the SSN digits.
        pick(0, "Nov")
        pick(1, "2")
        pick(2, "1975")
        compose.onNodeWithText("Continue").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("0457")
        compose.onNodeWithText("Continue").performClick()
        // The wrong last four digits give this message and leave the form in place, so the field
        // is cleared and retyped.
        awaitText("We couldn't find an account with that date of birth and SSN.")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("0456")
        compose.onNodeWithText("Continue").performClick()
        awaitText("Check your email")
        // single fails unless exactly one mail went out, which shows the failed try sent none.
        assertEquals("sam.legacy@mail.example", app.server.outbox().single().to)
    }

    @Test
    fun dateOfBirthOffersOnlyDaysTheMonthAndYearHave() {
        open()
        compose.onNodeWithText("I don't remember my email").performClick()
        // Continue stays disabled until a month, day and year are all chosen.
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        pick(1, "31")
        // Opens the Month menu; with day 31 chosen, only months having 31 days are offered.
        icons()[1].performClick()
        compose.onNodeWithText("Jan").assertExists()
        compose.onNodeWithText("Apr").assertDoesNotExist()
        compose.onNodeWithText("Feb").assertDoesNotExist()
        compose.onNodeWithText("Jan").performClick()
        pick(1, "29")
        pick(0, "Feb")
        // Opens the Year menu after Feb 29: 2000 is a leap year and is offered, while 1900 and
        // 2023 have no Feb 29 and are not.
        icons()[3].performClick()
        compose.onNodeWithText("2000").assertExists()
        compose.onNodeWithText("1900").assertDoesNotExist()
        compose.onNodeWithText("2023").assertDoesNotExist()
        compose.onNodeWithText("2000").performScrollTo().performClick()
        compose.onNodeWithText("Continue").assertIsEnabled().performClick()
        // The presenter holds the date as month/day/year with two-digit month and day.
        assertEquals("02/29/2000", activity.presenter.dateOfBirth.value)
        compose.onNodeWithText("Enter the last 4 digits of your Social Security number").assertExists()
    }

    @Test
    fun chatButtonOpensThePanelAndTheChevronClosesIt() {
        open()
        icons().onLast().performClick()
        assertTrue(activity.presenter.isOverlayVisible.value)
        // Searches the whole window for the chat WebView that the panel added.
        val web = find(activity.window.decorView, WebView::class.java)!!
        assertEquals("https://www.app-host.example/content/site/mobile/mobile-marketing-test1", shadowOf(web).lastLoadedUrl)
        // Robolectric loads no page, so the finish callback is fired by hand to reach the code
        // that injects the script.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("Android.chatLoaded()"))
        (shadowOf(web).getJavascriptInterface("Android") as ChatJsBridge).chatLoaded()
        assertTrue(activity.presenter.linkSent.value)
        // The chevron: on the first screen the only clickable image.
        compose.onNode(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)).performClick()
        assertTrue(!activity.presenter.isOverlayVisible.value)
    }

    @Test
    fun backReturnsOneScreenThenLeaves() {
        open()
        compose.onNodeWithText("I don't remember my email").performClick()
        compose.onNodeWithText("Enter your date of birth").assertExists()
        // The back icon leaves the date-of-birth form for the email form without closing the
        // screen.
        compose.onNodeWithContentDescription("back").performClick()
        compose.onNodeWithText("Send reset instructions").assertExists()
        // On the first form, Back closes the activity.
        compose.onNodeWithText("Back").performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Depth-first search: returns the view itself when it has the type, otherwise the first match
     * among its children in index order, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }
}
