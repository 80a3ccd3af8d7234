/*
 * Robolectric tests that drive the login screen through its Compose UI and check what the app
 * stores, logs and starts afterwards. Each test calls launch(), which starts the package's
 * launcher activity and keeps it in a field that awaitStart and snackbarText read, so launch must
 * come first. signIn types into the first two text fields and taps "Log in"; results are checked
 * through started intents, snackbar text, preference values and captured log lines. The biometric
 * tests build on setUpBiometricSignIn, which leaves a stored token and the biometric flag on, and
 * then answer the BiometricsActivity requests by hand with chosen result codes.
 */
package com.obmeza.scenes.authenticate

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.biometric.LoginViewModel
import app.prefs.AppPreferences
import com.adobe.marketing.mobile.MobileCore
import com.google.android.gms.measurement.api.AppMeasurementSdk
import com.google.gson.Gson
import com.obmeza.R
import com.obmeza.scenes.authenticate.activities.AuthenticateActivity
import com.obmeza.scenes.authenticate.activities.BiometricsActivity
import com.obmeza.scenes.onboarding.OnboardingActivity
import com.obmeza.scenes.passwordreset.ForgotPasswordActivity
import com.obmeza.scenes.webview.WebViewActivity
import com.obmeza.testing.AppRule
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

/** Signing in through the login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so every read goes through AppPreferences.getInstance() at that moment rather than
     * keeping an instance captured when the test class was built.
     */
    private val prefs get() = AppPreferences.getInstance()
    /**
     * Set inside launch's onActivity callback; reading it before any launch throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: AuthenticateActivity

    /**
     * Empties the target offers after each test, so an offer set by v6Off in one test is cleared
     * once that test ends.
     */
    @After fun forgetOffers() = MobileCore.updateConfiguration(mapOf(MobileCore.TARGET_OFFERS to emptyMap<String, String>()))

    /**
     * Uses the package's launch intent, so it starts whatever activity the manifest marks as
     * launcher; the !! fails if there is none, and the cast fails if that activity isn't
     * AuthenticateActivity.
     */
    private fun launch(): ActivityScenario<Activity> = ActivityScenario.launch<Activity>(
        ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!).also { s -> s.onActivity { activity = it as AuthenticateActivity } }

    /**
     * Assumes the username field is the first node with a set-text action and the password the
     * second. Each tick is a content description clicked before submitting, such as "Use
     * Fingerprint to login".
     */
    private fun signIn(user: String, password: String, vararg ticks: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(user)
        fields[1].performTextInput(password)
        ticks.forEach { compose.onNodeWithContentDescription(it).performClick() }
        compose.onNodeWithText("Log in").performClick()
    }

    /** Waits for the activity to start one of the given class (for a result when requestCode >= 0). */
    private fun awaitStart(cls: Class<*>, requestCode: Int = -1): Intent {
        // Each poll removes the next recorded start from the queue, so starts of other classes are
        // dropped. The default -1 matches a plain startActivity, which the platform routes through
        // startActivityForResult with request code -1.
        var hit: Intent? = null
        AppRule.await {
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started != null && started.intent.component?.className == cls.name) {
                assertEquals(requestCode, started.requestCode); hit = started.intent
            }
            hit != null
        }
        // Safe to unwrap: the await block only returns true after hit has been set.
        return hit!!
    }

    /**
     * Messages ShadowLog captured under each tag; the tests look for exact lines among them.
     */
    private fun adobe() = ShadowLog.getLogsForTag("Adobe").map { it.msg }
    private fun sfmc() = ShadowLog.getLogsForTag("SFMC").map { it.msg }
    /**
     * Null while no snackbar is on screen, which is how dismissal is checked.
     */
    private fun snackbarText() = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    /**
     * Makes the shadowed BiometricManager report that authentication is possible; tests that
     * expect the fingerprint option call it first.
     */
    private fun canAuthenticate() = Shadow.extract<ShadowBiometricManager>(ctx.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    /**
     * Sets the "mobile-apps-v6-login" offer to false; the fingerprint test shows the fingerprint
     * option appearing only once this is set.
     */
    private fun v6Off() = MobileCore.updateConfiguration(mapOf(MobileCore.TARGET_OFFERS to mapOf("mobile-apps-v6-login" to """{"v6login": false}""")))

    @Test
    fun signInV6KeepsTheSessionAndOpensTheAccountSite() {
        // What a device grants at install time; the analytics library checks it (again once its clock has
        // moved on) before it logs.
        shadowOf(ctx).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE)
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        val events = mutableListOf<String>()
        // The listener can be called off the test thread, so the list is guarded by the same lock
        // here and in the await below.
        AppMeasurementSdk.getInstance(ctx).registerOnMeasurementEventListener { _, name, _, _ -> synchronized(events) { events += name } }
        launch().use {
            // Ticking Remember me is what makes the second launch below show the username already
            // filled in.
            compose.onNodeWithContentDescription("Remember me").performClick()
            signIn("jane.doe", "Spring#2024")
            awaitStart(WebViewActivity::class.java)
            // The profile-id log line and the "login" event can arrive after WebViewActivity
            // starts, so the test waits for both.
            AppRule.await { "setProfileId LEXSERV100002" in sfmc() && synchronized(events) { "login" in events } }
        }
        assertEquals(1, prefs.loginCount)
        assertEquals(1, SecuredPreferenceStore.getSharedInstance().getInt("loginCount", 0))
        // Gson turns the stored JSON into a Map whose boolean and string values compare equal to
        // this map.
        assertEquals(mapOf("isMFAEnrolled" to true, "destination" to "***-***-4821", "destinationType" to "SMS"),
            Gson().fromJson(SecuredPreferenceStore.getSharedInstance().getString("MOBILE_MFA_DATA", null), Map::class.java))
        assertTrue("trackAction Login- null" in adobe())
        // The remembered username is filled in next time; a second sign-in names the user no more.
        launch().use {
            compose.onNodeWithText("jane.doe").assertExists()
            // Only the password is typed, into field index 1, because the username is already
            // filled in.
            compose.onAllNodes(hasSetTextAction())[1].performTextInput("Spring#2024")
            compose.onNodeWithText("Log in").performClick()
            awaitStart(WebViewActivity::class.java)
            // There is no event that proves something did not happen, so the test waits half a
            // second of wall-clock time before counting.
            val answered = System.currentTimeMillis() + 500
            AppRule.await { System.currentTimeMillis() > answered }
        }
        // Exactly one setProfileId across both sign-ins, so the second sign-in sent no new profile
        // id.
        assertEquals(1, sfmc().count { it.startsWith("setProfileId") })
    }

    @Test
    fun blankFieldsAreMarkedAndNothingIsSent() {
        launch().use {
            // The provider is scoped to the activity, so this is the same ViewModel instance the
            // screen uses.
            val model = ViewModelProvider(activity)[LoginViewModel::class.java]
            compose.onNodeWithText("Log in").performClick()
            assertTrue(model.usernameMissing.value && model.passwordMissing.value)
            compose.onAllNodes(hasSetTextAction())[0].performTextInput("jane.doe")
            compose.onNodeWithText("Log in").performClick()
            assertFalse(model.usernameMissing.value)
            assertTrue(model.passwordMissing.value)
            // The typed username is not kept as the temporary username while the password is still
            // missing.
            assertEquals("", prefs.tempUsername)
        }
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndClearsThePassword() {
        launch().use {
            // A password the backend rejects for this user.
            signIn("jane.doe", "Autumn#2024")
            AppRule.await { snackbarText() == "Login and password don't match." }
            // The password field is cleared, so its text is no longer found in any node.
            compose.onNodeWithText("Autumn#2024").assertDoesNotExist()
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)!!.performClick()
            // Runs one second of the main looper so the snackbar can finish dismissing before the
            // check.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertNull(snackbarText())
        }
    }

    @Test
    fun v5AnswerWithoutItsCookieShowsTheDefaultError() {
        // Every backend call gets this success body with no cookie, and the test expects the
        // default error string rather than a sign-in.
        app.answerEveryCallWith("""{"status": true, "message": "Login successful", "data": {"status": true}}""")
        launch().use {
            signIn("demoaccount", "PASSWORD_PLACEHOLDER")
            AppRule.await { snackbarText() == ctx.getString(R.string.something_went_wrong_unable_to_complete_request) }
        }
    }

    @Test
    fun typedCredentialsSurviveAResumeAndTheShownRememberMeIsSent() {
        // A stored username fills in the field, so the next line replaces that text instead of
        // appending to it.
        prefs.setUsername("jane.doe")
        launch().use {
            val model = ViewModelProvider(activity)[LoginViewModel::class.java]
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("demoaccount")
            compose.onAllNodes(hasSetTextAction())[1].performTextInput("PASSWORD_PLACEHOLDER")
            // Takes the activity back to STARTED and then RESUMED; the ViewModel must keep both
            // typed values across that.
            it.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            compose.waitForIdle()
            assertEquals("demoaccount" to "PASSWORD_PLACEHOLDER", model.username.value to model.password.value)
            compose.onNodeWithText("Log in").performClick()
            awaitStart(WebViewActivity::class.java)
        }
        // The typed name replaces the stored one, since the Remember me state shown on screen is
        // sent with the sign-in.
        assertEquals("demoaccount", prefs.username)
    }

    @Test
    fun noServerShowsTheDefaultError() {
        // With the server stopped, calls fail at the transport level instead of getting an error
        // answer.
        app.server.stop()
        launch().use {
            signIn("jane.doe", "Spring#2024")
            AppRule.await { snackbarText() == ctx.getString(R.string.something_went_wrong_unable_to_complete_request) }
        }
    }

    @Test
    fun demoAccountSignsInThroughV5() {
        launch().use {
            // No v6Off here, yet this account still completes sign-in.
            signIn("demoaccount", "PASSWORD_PLACEHOLDER")
            awaitStart(WebViewActivity::class.java)
        }
        val secure = SecuredPreferenceStore.getSharedInstance()
        // 48 lowercase hex characters for the token and the XSRF token; the expiry is an ISO-8601
        // timestamp ending in Z.
        assertTrue(prefs.token.matches(Regex("[0-9a-f]{48}")))
        assertTrue(secure.getString("tokenExpiry", "")!!.matches(Regex("\\d{4}-\\d\\d-\\d\\dT.*Z")))
        assertTrue(secure.getString("xsrfToken", "")!!.matches(Regex("[0-9a-f]{48}")))
        assertEquals(1, prefs.loginCount)
    }

    @Test
    fun fingerprintIsOfferedOnlyUnderV5AndTickedSetsUpBiometricSignIn() {
        canAuthenticate()
        // With the V6 offer at its default, the fingerprint option is absent even though
        // biometrics are available.
        launch().use { compose.onNodeWithContentDescription("Use Fingerprint to login").assertDoesNotExist() }
        setUpBiometricSignIn()
        assertTrue(prefs.isBiometricAuthentication)
        assertEquals("demoaccount", prefs.username)
    }

    /** A V5 sign-in with the fingerprint ticked, as biometric sign-in needs its token. */
    private fun setUpBiometricSignIn() {
        canAuthenticate()
        v6Off()
        launch().use {
            signIn("demoaccount", "PASSWORD_PLACEHOLDER", "Use Fingerprint to login")
            // Request code 1 is the enrolment prompt; answering RESULT_OK lets the sign-in go on
            // to the account site.
            shadowOf(activity).receiveResult(awaitStart(BiometricsActivity::class.java, 1), Activity.RESULT_OK, null)
            awaitStart(WebViewActivity::class.java)
        }
    }

    @Test
    fun biometricSignInUsesTheStoredToken() {
        setUpBiometricSignIn()
        launch().use {
            // With biometric sign-in on, the screen starts the prompt by itself on launch, with
            // request code 2.
            val prompt = awaitStart(BiometricsActivity::class.java, 2)
            shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null)
            awaitStart(WebViewActivity::class.java)
        }
        // Two: one from setUpBiometricSignIn and one from this biometric sign-in.
        assertEquals(2, prefs.loginCount)
    }

    @Test
    fun biometricSignInFailures() {
        setUpBiometricSignIn()
        // Result 4 (the check failed) turns biometric sign-in off.
        launch().use {
            shadowOf(activity).receiveResult(awaitStart(BiometricsActivity::class.java, 2), 4, null)
            assertFalse(prefs.isBiometricAuthentication)
        }
        // A token the server refuses twice turns it off after the second refusal (the Log in button retries).
        prefs.setBiometricAuthentication(true)
        val token = prefs.token
        // The same length and alphabet as a real token, but the server refuses it.
        prefs.setToken("0".repeat(48))
        launch().use {
            shadowOf(activity).receiveResult(awaitStart(BiometricsActivity::class.java, 2), Activity.RESULT_OK, null)
            // After the first refusal the message shows and the flag stays on.
            AppRule.await { snackbarText() == "Invalid token. Please try again." }
            assertTrue(prefs.isBiometricAuthentication)
            compose.onNodeWithText("Log in").performClick()
            shadowOf(activity).receiveResult(awaitStart(BiometricsActivity::class.java, 2), Activity.RESULT_OK, null)
            AppRule.await { !prefs.isBiometricAuthentication }
        }
        // An expired token is a blocked error: the session is cleared and the Error dialog shows.
        prefs.setBiometricAuthentication(true)
        prefs.setToken(token)
        // Moves the server's clock 31 days on, past the stored token's expiry.
        app.server.advanceClock(Duration.ofDays(31))
        launch().use {
            shadowOf(activity).receiveResult(awaitStart(BiometricsActivity::class.java, 2), Activity.RESULT_OK, null)
            AppRule.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
            assertNull(prefs.token)
            assertFalse(prefs.isBiometricAuthentication)
        }
    }

    @Test
    fun linksOpenTheirScreens() {
        launch().use {
            compose.onNodeWithText("Forgot Username").performClick()
            // nextStartedActivity removes each start from the queue, so the second check sees only
            // the second link's start.
            assertEquals(ForgotPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            compose.onNodeWithText("Create an account").performClick()
            assertEquals(OnboardingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // The help panel: its email button offers a mail to support, its OK closes it.
            for (button in listOf(R.id.email_button, R.id.done_button)) {
                compose.onNodeWithText("NEED HELP WITH COMPUTER OR MOBILE ACCESS?").performClick()
                // Lets the help dialog appear before it is looked up.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
                val dialog = ShadowDialog.getLatestDialog()
                dialog.findViewById<View>(button)!!.performClick()
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
                assertFalse(dialog.isShowing)
            }
            // The mail intent is wrapped in a chooser under EXTRA_INTENT; the last start is the
            // one made by the email button.
            val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            // Only the part before "?" is compared, so the query part of the mail link does not
            // affect the check.
            assertEquals("mailto:questions@support.example", mail.data.toString().substringBefore("?"))
        }
    }
}
