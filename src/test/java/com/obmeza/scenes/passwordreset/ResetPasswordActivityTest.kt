/*
 * Tests the reset-password screen, which is entered in two ways: with a code and email stored in
 * secured preferences as the recovery screen leaves them, or with a mailed reset link opened as a
 * browser would open it. post calls the fake backend directly, so it mails a code or a link that
 * the tests then read from its outbox. The form helpers type into the two password fields, read
 * their errors and press submit, and submitAndLogin goes on through the Success dialog to the
 * login intent it starts. The tests cover the form rules, a wrong or refused code, a good code,
 * the link path, and an expired or missing link.
 */
package com.obmeza.scenes.passwordreset

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.obmeza.R
import com.obmeza.custom_views.FragmentValidatePass
import com.obmeza.scenes.authenticate.activities.AuthenticateActivity
import com.obmeza.testing.AppRule
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResetPasswordActivityTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so the shared instance is fetched at each use instead of when the test object is
     * built.
     */
    private val prefs get() = SecuredPreferenceStore.getSharedInstance()

    /** Calls the backend as the recovery screens do, so it mails a code or a link. */
    private fun post(path: String, json: String) {
        // The path is appended without a separator, so the paths passed here have no leading
        // slash.
        val connection = URL(app.server.url() + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        // Reading responseCode sends the request; any status other than 200 fails the test here.
        assertEquals(200, connection.responseCode)
    }

    /** Stores the code and email as ForgotPasswordActivity does, then opens the reset screen. */
    private fun launchWithCode(code: String, email: String): ActivityScenario<ResetPasswordActivity> {
        prefs.edit().putString("code", code).putString("emailToReset", email).apply()
        // An explicit intent with no data, so the screen can only work from the stored code and
        // email.
        return ActivityScenario.launch(Intent(context, ResetPasswordActivity::class.java))
    }

    /** Opens the reset link as the browser hands it over: an implicit VIEW intent. */
    private fun launchLink(expired: Boolean = false): ActivityScenario<ResetPasswordActivity> {
        // A duplicate check for this account makes the backend mail a reset link, which is read
        // back just below.
        post("api/v1/account/dupe-check", """{"email":"sam.legacy@mail.example"}""")
        val link = app.server.outbox().last().link
        // Moves the server clock one minute past the link's lifetime, so its token is expired by
        // the time the screen checks it.
        if (expired) app.server.advanceClock(BackendServer.RESET_LINK_TTL.plusMinutes(1))
        // An implicit VIEW intent with the browsable category, so the screen is reached through
        // its intent filter for the link.
        return ActivityScenario.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link))
            .addCategory(Intent.CATEGORY_BROWSABLE))
    }

    /**
     * Runs main-looper tasks due within the next second, so posted UI work and started activities
     * settle before checks.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun Activity.type(password: String, confirm: String) {
        view<EditText>(R.id.edit_password).setText(password)
        // The confirm value goes into edit_url.
        view<EditText>(R.id.edit_url).setText(confirm)
    }

    /**
     * The TextInputLayout's error text, or null when it shows none.
     */
    private fun Activity.error(id: Int) = view<TextInputLayout>(id).error?.toString()
    private fun Activity.submit() = view<Button>(R.id.button_navigation)

    /** Submits the typed password and presses Login in the Success dialog; returns the login intent. */
    private fun submitAndLogin(scenario: ActivityScenario<ResetPasswordActivity>): Intent {
        // A password that passes every rule, typed identically in both fields.
        scenario.onActivity { it.type("New#Pass99", "New#Pass99"); it.submit().performClick() }
        AppRule.await { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Success", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        // The positive button is Login; pressing it starts the login screen, which settle lets
        // happen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        lateinit var login: Intent
        scenario.onActivity { login = shadowOf(it).nextStartedActivity }
        assertEquals(AuthenticateActivity::class.java.name, login.component!!.className)
        // The new password travels to login in the "pass" extra.
        assertEquals("New#Pass99", login.getStringExtra("pass"))
        return login
    }

    @Test
    fun formRulesEnableSubmitOnlyForAValidMatchingPassword() {
        launchWithCode("123456", "jane.doe@mail.example").use { scenario ->
            scenario.onActivity {
                // No special character, so submit stays off.
                it.type("abc123", "abc123")
                assertFalse(it.submit().isEnabled)
                // While the confirm text is still shorter, no mismatch error shows yet.
                it.type("abc123!", "abc")
                assertNull(it.error(R.id.text_url))
                assertFalse(it.submit().isEnabled)
                // Same length but one differing character gives the mismatch error.
                it.type("abc123!", "abc124!")
                assertEquals("Passwords Do Not Match", it.error(R.id.text_url))
                it.type("abc123!", "abc123!")
                assertNull(it.error(R.id.text_url))
                assertTrue(it.submit().isEnabled)
                // 3 + 48 = 51 characters, which is over the limit, so the length error shows and
                // submit turns off again.
                it.type("a1!" + "x".repeat(48), "")
                assertEquals("Password Must be less than 50 characters", it.error(R.id.text_password))
                assertFalse(it.submit().isEnabled)
            }
        }
    }

    @Test
    fun screenShowsRulesTitleAndUpCloses() {
        launchWithCode("123456", "jane.doe@mail.example").use { scenario ->
            scenario.onActivity {
                val rules = it.supportFragmentManager.findFragmentById(R.id.fragmentLayoutWrapper) as FragmentValidatePass
                // The first child of the rules fragment lists the minimum length.
                assertEquals("At least 6 characters", ((rules.view as ViewGroup).getChildAt(0) as TextView).text)
                assertEquals(context.getString(R.string.reset_password_title), it.supportActionBar!!.title)
                // The home (up) item finishes the screen.
                shadowOf(it).clickMenuItem(android.R.id.home)
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test
    fun codeFlowConfirmsStoredCodeAndOpensLogin() {
        // "000000" was never mailed, so the backend refuses it.
        launchWithCode("000000", "jane.doe@mail.example").use { scenario ->
            scenario.onActivity { it.type("New#Pass99", "New#Pass99"); it.submit().performClick() }
            AppRule.await { ShadowToast.getTextOfLatestToast() == "Invalid code. Please try again." }
            // After a refusal the stored code is removed.
            assertFalse(prefs.contains("code"))
        }
        // A refusal in a 200 answer is no success.
        app.answerEveryCallWith("""{"status": false}""")
        launchWithCode("123456", "jane.doe@mail.example").use { scenario ->
            scenario.onActivity { it.type("New#Pass99", "New#Pass99"); it.submit().performClick() }
            AppRule.await { ShadowToast.getTextOfLatestToast() == "Error completing request, please try again" }
        }
        // Sets the obmeza.api.url property to the fake server's address before the next launch.
        System.setProperty("obmeza.api.url", app.server.url())
        // Makes the backend mail a real code for this account, read from the outbox on the next
        // line.
        post("api/v6/password/forgot", """{"userName":"jane.doe@mail.example"}""")
        launchWithCode(app.server.outbox().last().code, "jane.doe@mail.example").use { scenario ->
            settle()
            // After settle, the form container is fully visible.
            scenario.onActivity { assertEquals(1f, it.view<View>(R.id.linearLayout2).alpha) }
            assertEquals("jane.doe@mail.example", submitAndLogin(scenario).getStringExtra("user"))
            // The backend now holds the new password for the account.
            assertEquals("New#Pass99", app.server.user("jane.doe").password)
            // A successful reset also removes the stored code.
            assertFalse(prefs.contains("code"))
        }
    }

    @Test
    fun resetLinkChecksTokenFillsEmailAndOpensFilledLogin() {
        val login = launchLink().use { scenario ->
            AppRule.await {
                var email = ""
                scenario.onActivity { email = it.view<EditText>(R.id.edit_email).text.toString() }
                email == "sam.legacy@mail.example"
            }
            settle()
            scenario.onActivity { assertEquals(1f, it.view<View>(R.id.linearLayout2).alpha) }
            submitAndLogin(scenario)
        }
        assertEquals("sam.legacy@mail.example", login.getStringExtra("user"))
        assertEquals("New#Pass99", app.server.user("sam.legacy").password)
        // Opening the login intent shows it is filled: the user name appears, and Show reveals the
        // password.
        ActivityScenario.launch<Activity>(login).use {
            compose.onNodeWithText("sam.legacy@mail.example").assertExists()
            compose.onNodeWithText("Show").performClick()
            compose.onNodeWithText("New#Pass99").assertExists()
        }
    }

    @Test
    fun expiredOrMissingLinkReturnsToForgotPasswordClearingTheTask() {
        // Two openers that should end the same way: an expired link, and a plain launch with
        // neither link nor stored code.
        for (open in listOf({ launchLink(expired = true) }, { ActivityScenario.launch<ResetPasswordActivity>(Intent(context, ResetPasswordActivity::class.java)) })) {
            open().use {
                // peekNextStartedActivity does not consume the intent, so it can still be read on
                // the next line.
                AppRule.await { shadowOf(context).peekNextStartedActivity() != null }
                val next = shadowOf(context).nextStartedActivity
                assertEquals(ForgotPasswordActivity::class.java.name, next.component!!.className)
                assertTrue(next.getBooleanExtra("ExpiredToken", false))
                // The flags must be exactly these two, so the task holding the reset screen is
                // cleared on the way back.
                assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
            }
        }
    }
}
