/*
 * Tests the screens that show web content, namely onboarding, maintenance and the account site,
 * reached from the login screen or opened directly. Robolectric loads no pages, so the checks go
 * through the WebView's shadow: the last loaded address, the WebView and Chrome clients, and the
 * JavaScript interfaces. fromLogin launches login, performs the user's action there, and drains
 * started intents until one targets the wanted screen. launch then starts that intent and stores
 * the screen's web_view in web, which bridge and the assertions read, so launch has to come first.
 */
package com.obmeza.scenes.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.ui.BaseActivity
import com.adobe.marketing.mobile.MobileCore
import com.obmeza.R
import com.obmeza.scenes.authenticate.activities.MaintenanceActivity
import com.obmeza.scenes.onboarding.OnboardingActivity
import com.obmeza.testing.AppRule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {
    /**
     * Order 0 makes AppRule the outer rule, set up before the Compose rule and torn down after it.
     */
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Set by launch; reading it before any launch throws.
     */
    private lateinit var web: WebView

    /** Starts the login screen, does there what the user does, and returns the intent it started for the screen. */
    private fun fromLogin(screen: Class<*>, action: () -> Unit = {}): Intent {
        var found: Intent? = null
        ActivityScenario.launch<Activity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!).use { login ->
            action()
            AppRule.await {
                // found ?: keeps the first match across polls; intents for other screens are
                // consumed and dropped on the way.
                login.onActivity { a -> found = found ?: generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component?.className == screen.name } }
                found != null
            }
        }
        // await returns only once found is set.
        return found!!
    }

    private fun <T : Activity> launch(intent: Intent): T {
        var activity: T? = null
        // onActivity runs the block before launch returns; the scenario is left open, so the
        // activity stays alive for the test.
        ActivityScenario.launch<T>(intent).onActivity { a: T -> activity = a; web = a.findViewById(R.id.web_view)!! }
        return activity!!
    }

    private fun onboarding() = launch<OnboardingActivity>(Intent(context, OnboardingActivity::class.java))

    /**
     * The cast only holds on the onboarding screen, whose "android" interface is this bridge.
     */
    private fun bridge() = shadowOf(web).getJavascriptInterface("android") as OnboardingActivity.JsBridge

    @Test
    fun createAccountOpensOnboardingWhoseBridgeGoesToLogin() {
        val onboarding = launch<OnboardingActivity>(fromLogin(OnboardingActivity::class.java) {
            compose.onNodeWithText("Create an account").performClick()
        })
        // The onboarding page is loaded with JavaScript on, which its bridge needs.
        assertEquals("https://www.company.example/content/company/mobile/mobile-marketing", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        bridge().goToLogin()
        assertTrue(onboarding.isFinishing)
    }

    @Test
    fun reviewNegativeItemsLoadsTheSnapshotAndItsCloseButtonFinishes() {
        // trackingId is static, so it is reset in finally to keep it from reaching other tests.
        BaseActivity.trackingId = "4711"
        try {
            val onboarding = onboarding()
            val close = onboarding.findViewById<View>(R.id.button_refresh)!!
            // The close button, which uses the button_refresh id, stays hidden until the snapshot
            // page is loaded.
            assertEquals(View.GONE, close.visibility)
            bridge().reviewNegativeItems()
            // The loaded address carries the tracking id as its TID parameter.
            assertEquals("https://www.company.example/credit-snapshot/pi?TID=4711&utm_source=android_app", shadowOf(web).lastLoadedUrl)
            assertEquals(View.VISIBLE, close.visibility)
            close.performClick()
            assertTrue(onboarding.isFinishing)
        } finally {
            BaseActivity.trackingId = ""
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun onboardingLinksGoToMailDialerPageOrBrowserAndPageDialogsAreSwallowed() {
        val onboarding = onboarding()
        val client = shadowOf(web).webViewClient
        // Each call consumes the intent it returns.
        fun started() = shadowOf(onboarding).nextStartedActivity
        // A mailto link is handled by the app: recipients, subject, body and cc are read from the
        // link into an ACTION_SEND intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@company.example?subject=Card&body=Hello&cc=me@mail.example"))
        started().let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertArrayEquals(arrayOf("help@company.example"), it.getStringArrayExtra(Intent.EXTRA_EMAIL))
            assertEquals(listOf("Card", "Hello"), listOf(Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT).map(it::getStringExtra))
            assertArrayEquals(arrayOf("me@mail.example"), it.getStringArrayExtra(Intent.EXTRA_CC))
        }
        // With no mail app the link is dropped and the screen stays.
        shadowOf(onboarding.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@company.example"))
        shadowOf(onboarding.application).checkActivities(false)
        // A tel link becomes an ACTION_DIAL intent carrying the same number.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+18005550100"))
        started().let { assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:+18005550100"), it.action to it.data) }
        // A help subdomain is not overridden, so the WebView loads it itself and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://help.company.example/faq"))
        assertEquals("https://help.company.example/faq", shadowOf(web).lastLoadedUrl)
        assertNull(started())
        // Neither address counts as the site's domain: one has it only in the query, the other as
        // the leading labels of a different host. Both go to ACTION_VIEW.
        for (url in listOf("https://other.example/page?from=company.example", "https://company.example.other.example/")) {
            assertTrue(client.shouldOverrideUrlLoading(web, url))
            started().let { assertEquals(Intent.ACTION_VIEW to Uri.parse(url), it.action to it.data) }
        }
        // The outside links did not change what the WebView shows.
        assertEquals("https://help.company.example/faq", shadowOf(web).lastLoadedUrl)
        // Each page dialog is answered, so the page's script goes on: alert dismissed, confirm and prompt cancelled.
        val chrome = shadowOf(web).webChromeClient
        var dismissed = false
        val confirm = JsResult {}
        val prompt = JsPromptResult {}
        // Each handler returns true, meaning the client handles the dialog itself instead of
        // showing one.
        assertTrue(chrome.onJsAlert(web, null, "Hi", JsResult { dismissed = it.result }) && chrome.onJsConfirm(web, null, "Sure?", confirm)
            && chrome.onJsPrompt(web, null, "Name?", "", prompt))
        assertTrue(dismissed && shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled())
    }

    @Test
    fun maintenanceOfferOpensItsPageWithJavaScriptAndZoom() {
        val url = "https://www.company.example/maintenance"
        // Configures a maintenance offer whose JSON carries the page address, and login reacts to
        // it without any user action.
        MobileCore.updateConfiguration(mapOf(MobileCore.TARGET_OFFERS to mapOf("mobile-apps-maintenance" to "{\"url\": \"$url\"}")))
        val intent = try {
            fromLogin(MaintenanceActivity::class.java)
        } finally {
            // The offer is cleared in finally, so later tests are not sent to maintenance.
            MobileCore.updateConfiguration(mapOf(MobileCore.TARGET_OFFERS to emptyMap<String, String>()))
        }
        val maintenance = launch<MaintenanceActivity>(intent)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled && web.settings.builtInZoomControls)
        // Nothing covers the page.
        assertEquals(View.GONE, maintenance.findViewById<View>(R.id.loading_layout)!!.visibility)
    }

    @Test
    fun signInOpensTheAccountSiteAndAFailedLoadShowsACardThatCloses() {
        val account = launch<WebViewActivity>(fromLogin(WebViewActivity::class.java) {
            // The first two text fields are the user name and the password.
            compose.onAllNodes(hasSetTextAction())[0].performTextInput("jane.doe")
            compose.onAllNodes(hasSetTextAction())[1].performTextInput("Spring#2024")
            compose.onNodeWithText("Log in").performClick()
        })
        assertEquals(context.getString(R.string.account_site_url), shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).getJavascriptInterface("android") is WebViewActivity.JsBridge)
        // A request marked as the main frame, so the error handler treats the page itself as
        // having failed to load.
        val mainFrame = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(shadowOf(web).lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val loading = account.findViewById<View>(R.id.loading_layout)!!
        // The loading cover is shown until the page finishes or fails.
        assertEquals(View.VISIBLE, loading.visibility)
        // A null error is enough here: the check is on how the screen reacts, not on the error's
        // details.
        shadowOf(web).webViewClient.onReceivedError(web, mainFrame, null)
        assertEquals(View.GONE, loading.visibility)
        val message = "Your account did not load."
        compose.onNodeWithText(message).assertExists()
        compose.onNodeWithText("Close").performClick()
        // Close removes the failure card.
        compose.onNodeWithText(message).assertDoesNotExist()
    }
}
