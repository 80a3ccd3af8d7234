/*
 * Checks that opening a Branch link tags the session with a tracking id. The id reaches
 * BaseActivity.trackingId, the login's Adobe action and the onboarding web page's URL. A
 * BranchServer is started once for the class, and its URL is published through the
 * obmeza.branch.url system property. During the test its client socket factory is the default for
 * HttpsURLConnection. restore puts back the factory saved at construction and empties trackingId,
 * because both are process-wide.
 */
package com.obmeza.scenes.authenticate

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.ui.BaseActivity
import backend.BranchServer
import com.obmeza.R
import com.obmeza.scenes.onboarding.OnboardingActivity
import com.obmeza.scenes.webview.WebViewActivity
import com.obmeza.testing.AppRule
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog

/**
 * A Branch link, answered by the Branch stand-in. Its own sandbox (the extra
 * instrumented package) gives the SDK the fresh singletons of a new process; the stand-in speaks
 * TLS through the JDK, which Conscrypt as security provider would break.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["io.branch.referral"])
@ConscryptMode(ConscryptMode.Mode.OFF)
class DeepLinkTest {
    companion object {
        private lateinit var branch: BranchServer

        @BeforeClass @JvmStatic fun startBranch() {
            branch = BranchServer().start(0)
            System.setProperty("obmeza.branch.url", branch.url())
        }

        @AfterClass @JvmStatic fun stopBranch() {
            // The property is cleared before the server stops, so nothing in the class reads a URL
            // that is no longer served.
            System.clearProperty("obmeza.branch.url")
            branch.stop()
        }
    }

    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Captured when the test instance is built, before the test replaces it, so restore can
     * reinstate it.
     */
    private val sockets: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    @After fun restore() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sockets)
        BaseActivity.trackingId = ""
    }

    @Test
    fun branchLinkTagSetsTheTrackingId() {
        // Lets the SDK's HTTPS calls accept the server's TLS.
        HttpsURLConnection.setDefaultSSLSocketFactory(branch.clientSocketFactory())
        // setPackage keeps the VIEW intent inside this app instead of leaving it to resolution
        // among other apps.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://obmeza.app.link/spring-offer")).setPackage(ctx.packageName)
        ActivityScenario.launch<Activity>(link).use { scenario ->
            AppRule.await { BaseActivity.trackingId == "tid48213" }
            lateinit var started: List<Intent>
            // Drains the started-activity queue now, before signing in, and keeps the onboarding
            // intent for later.
            scenario.onActivity { a -> started = generateSequence { shadowOf(a).nextStartedActivity }.toList() }
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextInput("jane.doe")
            fields[1].performTextInput("Spring#2024")
            compose.onNodeWithText("Log in").performClick()
            // The Adobe log line for the Login action carries the id after a dash.
            AppRule.await { "trackAction Login-tid48213 null" in ShadowLog.getLogsForTag("Adobe").map { it.msg } }
            // The first-run onboarding's credit snapshot page carries it too.
            val onboarding = started.first { it.component?.className == OnboardingActivity::class.java.name }
            ActivityScenario.launch<OnboardingActivity>(onboarding).use {
                it.onActivity { screen ->
                    val web = screen.findViewById<WebView>(R.id.web_view)!!
                    (shadowOf(web).getJavascriptInterface("android") as OnboardingActivity.JsBridge).reviewNegativeItems()
                    AppRule.await { "TID=tid48213&" in shadowOf(web).lastLoadedUrl }
                }
            }
        }
    }
}
