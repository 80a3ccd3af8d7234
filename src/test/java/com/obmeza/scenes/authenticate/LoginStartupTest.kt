/*
 * Tests what AuthenticateActivity does on start and around sign-in: update checks, the
 * notification permission, first-run onboarding, Adobe target offers, the offline overlay and the
 * review prompt. launch opens the launcher intent, keeps the activity, clears the started list and
 * idles the main looper. started drains the shadow's started-for-result queue into that list,
 * which keeps growing until the next launch. awaitStart polls the list for a class. signIn types
 * into the first two text fields, presses Log in and waits for WebViewActivity. Preferences come
 * from the AppPreferences singleton, and the offers configuration is emptied after each test.
 */
package com.obmeza.scenes.authenticate

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.prefs.AppPreferences
import app.ui.WeeklyPromptGate
import com.adobe.marketing.mobile.MobileCore
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.obmeza.R
import com.obmeza.scenes.authenticate.activities.AuthenticateActivity
import com.obmeza.scenes.authenticate.activities.BiometricsActivity
import com.obmeza.scenes.authenticate.activities.MaintenanceActivity
import com.obmeza.scenes.onboarding.OnboardingActivity
import com.obmeza.scenes.webview.WebViewActivity
import com.obmeza.testing.AppRule
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushMessageManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** What the login screen does on start and around signing in. */
@RunWith(RobolectricTestRunner::class)
class LoginStartupTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val prefs get() = AppPreferences.getInstance()
    /**
     * Set again on every launch. started and the view helpers read whichever activity was launched
     * last.
     */
    private lateinit var activity: AuthenticateActivity
    private val started = mutableListOf<Pair<Intent, Int>>()

    /**
     * Empties the target offers, so offers set by one test do not carry into the next.
     */
    @After fun forgetOffers() = MobileCore.updateConfiguration(mapOf(MobileCore.TARGET_OFFERS to emptyMap<String, String>()))

    private fun launch(): ActivityScenario<Activity> = ActivityScenario.launch<Activity>(
        ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!).also { s ->
        s.onActivity { activity = it as AuthenticateActivity }
        started.clear()
        // Runs the start-up work posted to the main looper before the test looks at the screen.
        ShadowLooper.idleMainLooper()
    }

    /** What the activity started so far (intent, request code). */
    private fun started(): List<Pair<Intent, Int>> {
        // Pulls started-for-result entries until the shadow returns null, appending each as an
        // (intent, request code) pair.
        while (true) started += shadowOf(activity).nextStartedActivityForResult?.let { it.intent to it.requestCode } ?: break
        return started
    }

    private fun banner() = activity.findViewById<View>(R.id.maintenance_banner)!!
    private fun overlay() = activity.findViewById<View>(R.id.footer_layout)!!

    private fun startedClasses() = started().map { it.first.component?.className }

    /**
     * Polls until an activity of this class has been started, then returns the first such intent.
     */
    private fun awaitStart(cls: Class<*>): Intent {
        AppRule.await { cls.name in startedClasses() }
        return started().first { it.first.component?.className == cls.name }.first
    }

    /**
     * The scenario is closed once WebViewActivity has started, so each call is a complete sign-in.
     */
    private fun signIn() = launch().use {
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("jane.doe")
        fields[1].performTextInput("Spring#2024")
        compose.onNodeWithText("Log in").performClick()
        awaitStart(WebViewActivity::class.java)
    }

    /** Plays a device whose Play Store offers an update: the factory hands out the library's own fake. */
    @Implements(AppUpdateManagerFactory::class)
    class PlayStoreWithUpdate {
        companion object {
            /**
             * The test sets this before launch. create returns it for any context.
             */
            lateinit var manager: FakeAppUpdateManager

            @JvmStatic @Implementation fun create(context: Context): AppUpdateManager = manager
        }
    }

    @Test
    @Config(shadows = [PlayStoreWithUpdate::class])
    fun updateAvailableStartsTheImmediateUpdateFlow() {
        PlayStoreWithUpdate.manager = FakeAppUpdateManager(ctx).apply { setUpdateAvailable(2) }
        launch().use {
            AppRule.await { PlayStoreWithUpdate.manager.isImmediateFlowVisible }
            // While the immediate flow is showing, nothing else has been started.
            assertTrue(started().isEmpty())
            // Leaving the update flow goes on into the app.
            PlayStoreWithUpdate.manager.userRejectsUpdate()
            // Sends request code 723 and RESULT_CANCELED by hand, as the activity would get them
            // when the flow is left. Start-up then goes on to onboarding.
            shadowOf(activity).callOnActivityResult(723, Activity.RESULT_CANCELED, null)
            awaitStart(OnboardingActivity::class.java)
        }
    }

    /**
     * Expects exactly one permission request and returns its request code, so the test can answer
     * it.
     */
    private fun permissionRequest() = started().single { it.first.action == PackageManager.ACTION_REQUEST_PERMISSIONS }.second

    @Test
    fun notificationPermissionIsAskedOnce() {
        launch().use {
            shadowOf(ctx).grantPermissions(POST_NOTIFICATIONS)
            activity.onRequestPermissionsResult(permissionRequest(), arrayOf(POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertEquals("Notifications Enabled", ShadowToast.getTextOfLatestToast())
            // Polled, because enabling push need not happen at once.
            AppRule.await { PushMessageManager(ctx).isPushEnabled }
        }
        // On a second launch no request is made, so the permission is asked only once.
        launch().use { assertTrue(started().none { it.first.action == PackageManager.ACTION_REQUEST_PERMISSIONS }) }
    }

    @Test
    fun notificationPermissionRefused() {
        launch().use {
            activity.onRequestPermissionsResult(permissionRequest(), arrayOf(POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
            assertEquals("Notifications Disabled", ShadowToast.getTextOfLatestToast())
        }
        // Checked after the scenario has closed: refusing leaves push off.
        assertFalse(PushMessageManager(ctx).isPushEnabled)
    }

    @Test
    fun notificationPermissionAlreadyHeldTurnsPushOnWithoutAsking() {
        // The permission is granted before launch, so there is nothing to ask.
        shadowOf(ctx).grantPermissions(POST_NOTIFICATIONS)
        launch().use {
            assertTrue(started().none { it.first.action == PackageManager.ACTION_REQUEST_PERMISSIONS })
            AppRule.await { PushMessageManager(ctx).isPushEnabled }
        }
    }

    @Test
    fun firstRunOpensOnboardingOnce() {
        launch().use { awaitStart(OnboardingActivity::class.java) }
        // The first run sets isSplashShown, and the second launch skips onboarding.
        assertTrue(prefs.isSplashShown)
        launch().use { assertFalse(OnboardingActivity::class.java.name in startedClasses()) }
    }

    @Test
    fun offersAnswerOnStart() {
        prefs.setBiometricAuthentication(true)
        // The three offers turn on maintenance with a status URL, show the banner and turn V6
        // login off.
        MobileCore.updateConfiguration(mapOf(MobileCore.TARGET_OFFERS to mapOf(
            "mobile-apps-maintenance" to """{"url": "https://status.company.example/"}""",
            "mobile-apps-maintenance-banner" to """{"bannerVisible": true}""",
            "mobile-apps-v6-login" to """{"v6login": false}""")))
        launch().use {
            val maintenance = awaitStart(MaintenanceActivity::class.java)
            assertEquals("https://status.company.example/", maintenance.getStringExtra("url"))
            // The maintenance screen replaces the task: NEW_TASK together with CLEAR_TASK.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, maintenance.flags)
            assertEquals(View.VISIBLE, banner().visibility)
            // With V6 login off, stored biometric sign-in stays and is offered.
            awaitStart(BiometricsActivity::class.java)
            assertTrue(prefs.isBiometricAuthentication)
        }
    }

    @Test
    fun defaultOffersKeepV6LoginWithoutBanner() {
        // Same stored preference as the previous test, but with the default offers: no banner, the
        // biometric preference is cleared, and neither maintenance nor biometrics is started.
        prefs.setBiometricAuthentication(true)
        launch().use {
            assertEquals(View.GONE, banner().visibility)
            assertFalse(prefs.isBiometricAuthentication)
            assertTrue(started().none { it.first.component?.className in listOf(MaintenanceActivity::class.java.name, BiometricsActivity::class.java.name) })
        }
    }

    @Test
    fun offlineOverlayShowsAfterASignIn() {
        // No active network makes the device look offline.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Before any sign-in the overlay stays hidden, even while offline.
        launch().use { assertEquals(View.GONE, overlay().visibility) }
        signIn()
        launch().use {
            // Advances the main looper by one second. After that the overlay must be shown and
            // fully opaque.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
            assertEquals(View.VISIBLE, overlay().visibility)
            assertEquals(1f, overlay().alpha)
        }
    }

    @Test
    fun reviewPromptIsBroadcastTenSecondsAfterTheSecondSignIn() {
        val prompts = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(ctx).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { prompts += intent }
        }, IntentFilter("com.obmeza.showReview"))
        // Threads left by earlier tests' sign-ins in this process would broadcast too: end them.
        val reviewLoopers = { ShadowLooper.getAllLoopers().filter { it.thread.name == "ReviewHandlerThread" } }
        val earlier = reviewLoopers().onEach { it.quit() }
        signIn()
        signIn()
        // The two sign-ins leave exactly one new review thread.
        val review = (reviewLoopers() - earlier.toSet()).single()
        // After 9 seconds, and with the main looper drained, no broadcast has arrived. One more
        // second, 10 in all, brings exactly one.
        shadowOf(review).idleFor(Duration.ofSeconds(9))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prompts.isEmpty())
        shadowOf(review).idleFor(Duration.ofSeconds(1))
        AppRule.await { prompts.size == 1 }
    }

    @Test
    fun reviewPromptGate() {
        // One login is not enough. The second login allows a prompt, and asking again right away
        // is refused.
        prefs.incrementLoginCount()
        assertFalse(WeeklyPromptGate.shouldShowPrompt())
        prefs.incrementLoginCount()
        assertTrue(WeeklyPromptGate.shouldShowPrompt())
        assertFalse(WeeklyPromptGate.shouldShowPrompt())
        // A week and a day later, twice more; then no more.
        val weekAgo = { prefs.setTimeOfLastPrompt(prefs.timeOfLastPrompt - Duration.ofDays(8).toMillis()) }
        // Two more prompts pass and a third is refused. promptCount ends at 3: the first prompt
        // plus these two.
        repeat(2) {
            weekAgo()
            assertTrue(WeeklyPromptGate.shouldShowPrompt())
        }
        weekAgo()
        assertFalse(WeeklyPromptGate.shouldShowPrompt())
        assertEquals(3, prefs.promptCount)
    }
}
