/*
 * Drives BiometricsActivity under Robolectric on a modelled device. Before each test the device
 * gets a secure keyguard, biometrics that can authenticate and the USE_BIOMETRIC grant. Each test
 * launches the activity for a result with a "requestCode" extra. Code 1 shows the set-up screen,
 * while codes 2 and 3 open the system prompt at start, as the tests check. Results are read from
 * the scenario: RESULT_OK after a successful prompt, 4 or 5 otherwise, and never any extras. After
 * UI steps the main looper is idled, so posted work such as the prompt or a dialog is in place
 * before it is checked.
 */
package com.obmeza.scenes.authenticate

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obmeza.R
import com.obmeza.scenes.authenticate.activities.BiometricsActivity
import com.obmeza.testing.AppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowKeyguardManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BiometricsActivityTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * These getters extract the shadow from the current system service on every access, so each
     * test's settings reach the instance the activity uses.
     */
    private val keyguard: ShadowKeyguardManager
        get() = Shadow.extract(context.getSystemService(KeyguardManager::class.java))
    private val biometrics: ShadowBiometricManager
        get() = Shadow.extract(context.getSystemService(BiometricManager::class.java))

    /** The device: a lock screen, an enrolled biometric, and the permission granted. */
    @Before
    fun readyDevice() {
        keyguard.setIsKeyguardSecure(true)
        biometrics.setCanAuthenticate(true)
        shadowOf(context).grantPermissions(Manifest.permission.USE_BIOMETRIC)
    }

    /** Starts the activity as AuthenticateActivity does, for a result. */
    private fun launch(requestCode: Int): ActivityScenario<BiometricsActivity> =
        ActivityScenario.launchActivityForResult(
            Intent(context, BiometricsActivity::class.java).putExtra("requestCode", requestCode))

    /**
     * Runs the main looper's pending tasks. Prompts and dialogs that are posted rather than shown
     * at once need this before they can be checked.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    private fun assertResult(scenario: ActivityScenario<*>, code: Int) {
        // resultData?.extras is null both when no data intent was returned and when it has no
        // extras.
        assertEquals(code, scenario.result.resultCode)
        assertNull(scenario.result.resultData?.extras)
    }

    @Test
    fun setUpScreenEnableShowsPromptAndNotNowFinishesWith4() {
        launch(1).use {
            compose.onNodeWithText("Log in with Fingerprint or Face Unlock").assertExists()
            assertNull(ShadowBiometricPrompt.getCurrentPrompt())
            compose.onNodeWithText("OK").performClick()
            idle()
            val prompt = ShadowBiometricPrompt.getCurrentPrompt()!!
            assertEquals("Biometric login for " + context.getString(R.string.app_name), prompt.title)
            assertEquals("Log in using your biometric credentials", prompt.subtitle)
            assertEquals("Cancel", prompt.negativeButtonText)
        }
        // A fresh launch checks the other button. Not now finishes with result 4.
        launch(1).use {
            compose.onNodeWithText("Not now").performClick()
            assertResult(it, 4)
        }
    }

    @Test
    fun loginCodeOpensPromptAtOnceAndSuccessGivesOk() {
        launch(2).use {
            // Idling lets the prompt opened at start appear, without the set-up screen ever
            // showing.
            idle()
            assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
            compose.onNodeWithText("Log in with Fingerprint or Face Unlock").assertDoesNotExist()
            // A successful session gives RESULT_OK once the looper has run.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            idle()
            assertResult(it, Activity.RESULT_OK)
        }
    }

    @Test
    fun promptErrorsGiveResult5OnlyForLockout() {
        // Each pair is a prompt error code and the expected result: 7 and 9 give 5, while 5, 3 and
        // 13 give 4. Each pair gets a new activity, so one result cannot carry into the next.
        for ((error, result) in listOf(7 to 5, 9 to 5, 5 to 4, 3 to 4, 13 to 4)) {
            launch(3).use {
                idle()
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(error, "error $error")
                idle()
                assertResult(it, result)
            }
        }
    }

    @Test
    fun enableChecksPermissionThenLockScreenThenEnrolment() {
        // Starts with the permission denied, a rationale to show and no secure lock screen. This
        // checks that the permission is checked first.
        shadowOf(context).denyPermissions(Manifest.permission.USE_BIOMETRIC)
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.USE_BIOMETRIC, true)
        keyguard.setIsKeyguardSecure(false)
        launch(1).use { scenario ->
            compose.onNodeWithText("OK").performClick()
            idle()
            val rationale = ShadowDialog.getLatestDialog()
            assertEquals("Biometric permission is required in order to enable this feature.",
                rationale.findViewById<TextView>(R.id.message_view)!!.text.toString())
            // The rationale's OK button leads to the activity's own permission request.
            rationale.findViewById<TextView>(R.id.ok_button)!!.performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                // The test checks request code 5587 and then feeds the grant back itself. The
                // permission is granted before the callback, so the re-run check sees it.
                assertEquals(5587, request.requestCode)
                assertEquals(Manifest.permission.USE_BIOMETRIC, request.requestedPermissions.single())
                shadowOf(context).grantPermissions(Manifest.permission.USE_BIOMETRIC)
                activity.onRequestPermissionsResult(5587, request.requestedPermissions,
                    intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
            // The grant re-ran the check, which stops at the missing lock screen.
            assertEquals("Lock Screen not setup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
            // The lock-screen dialog appears and no prompt is open.
            assertNull(ShadowBiometricPrompt.getCurrentPrompt())

            keyguard.setIsKeyguardSecure(true)
            // With the lock screen now secure and the authenticator type set to 11, the next press
            // gets past the lock-screen check and stops at "not set up".
            biometrics.setAuthenticatorType(11)
            compose.onNodeWithText("OK").performClick()
            idle()
            val notSetUp = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Biometric login is not set up", shadowOf(notSetUp).title)
            assertNull(ShadowBiometricPrompt.getCurrentPrompt())
            // The dialog's negative button finishes the activity with result 4.
            notSetUp.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
            idle()
            assertResult(scenario, 4)
        }
    }

    @Test
    fun helpLinkOpensQuestionsAnswersAndBackLeaves() {
        launch(1).use {
            compose.onNodeWithText("Learn more about Fingerprint and Face Unlock").performClick()
            val answers = listOf(
                "What are Fingerprint" to "Fingerprint Unlock is a feature on certain android devices",
                "How do I set up Fingerprint or Face Unlock?" to "To set up Fingerprint Unlock",
                "do I ever have to enter my password?" to "Yes, there are certain situations",
                "Can I get into my account" to "Yes, you can still access your account")
            // Each question opens its answer. Back returns to the list, which is shown by the
            // set-up question being present again.
            for ((question, answer) in answers) {
                compose.onNodeWithText(question, substring = true).performClick()
                compose.onNodeWithText(answer, substring = true).assertExists()
                compose.onNodeWithContentDescription("Back").performClick()
                compose.onNodeWithText(answer, substring = true).assertDoesNotExist()
                compose.onNodeWithText("How do I set up Fingerprint or Face Unlock?").assertExists()
            }
            // Back from the list returns to the set-up screen.
            compose.onNodeWithContentDescription("Back").performClick()
            compose.onNodeWithText("Log in with Fingerprint or Face Unlock").assertExists()
        }
    }
}
