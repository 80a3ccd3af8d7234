/*
 * Checks that the package's launcher intent opens AuthenticateActivity and that its Compose login
 * screen shows the title, the password field and the Log in button.
 */
package com.obmeza.scenes.authenticate

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obmeza.scenes.authenticate.activities.AuthenticateActivity
import com.obmeza.testing.AppRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launcherIntentOpensTheLoginScreen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Resolves the launcher intent from the manifest the way the home screen would, instead of
        // naming the activity directly.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(launch).use { scenario ->
            scenario.onActivity { assertTrue(it is AuthenticateActivity) }
            compose.onNodeWithText("Log in to Brightpath Credit\u00ae").assertExists()
            compose.onNodeWithText("Password").assertExists()
            compose.onNodeWithText("Log in").assertExists()
        }
    }
}
