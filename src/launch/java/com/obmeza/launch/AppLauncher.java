/*
 * Runs the app's first screen inside a plain JVM and reports what it shows. main starts a local
 * backend server, publishes its address and the graphics mode as system properties, then runs
 * FirstScreen through JUnit and exits with 0 only if that run passed. FirstScreen's single test
 * resolves the package's launcher intent, starts it with ActivityScenario, waits for the main
 * looper and Compose to settle, and prints the first text of every node that carries text. On an
 * x86_64 host it also draws the window's decor view into a bitmap and saves it as a PNG.
 */
package com.obmeza.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.test.SemanticsMatcher;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import backend.BackendServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in this host: starts the backend stand-in, has Robolectric create the
 * Application and start the launcher activity through its launcher intent, as Android would, and
 * prints the texts of the first screen. Where native graphics runs (x86_64), it also writes
 * target/first-screen.png.
 */
public class AppLauncher {

    /**
     * Native graphics is chosen only when os.arch is exactly "amd64" or "x86_64"; any other
     * architecture, such as aarch64, falls back to LEGACY.
     */
    static final boolean NATIVE_GRAPHICS = System.getProperty("os.arch").matches("amd64|x86_64");

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start(0);
        // Both properties are set before runClasses, so they are already in place when Robolectric
        // builds the test environment and the app reads its settings.
        System.setProperty("obmeza.api.url", server.url());
        System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
        System.out.println("Backend stand-in at " + server.url());
        Result result = JUnitCore.runClasses(FirstScreen.class);
        // JUnitCore.runClasses prints nothing by itself, so each failure's stack trace is written
        // out here.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The server is stopped first; the exit code then carries the result, with 0 for success
        // and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {
        /**
         * The empty rule launches no activity of its own; it only finds the Compose content of the
         * activity that the scenario starts below.
         */
        @Rule
        public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

        @Test
        public void show() throws Exception {
            Context context = ApplicationProvider.getApplicationContext();
            // This is the MAIN/LAUNCHER intent from the manifest, the same one a home screen would
            // fire.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launch)) {
                // Running the looper's queued tasks first lets the activity's posted work run
                // before Compose is asked to settle.
                shadowOf(Looper.getMainLooper()).idle();
                compose.waitForIdle();
                scenario.onActivity(activity -> System.out.println("Started " + activity.getClass().getName()));
                // Passing true searches the unmerged tree, so texts inside merged nodes such as
                // buttons are listed one by one; the fetch fails if no Compose root exists.
                List<SemanticsNode> nodes = compose.onAllNodes(
                        SemanticsMatcher.Companion.keyIsDefined(SemanticsProperties.INSTANCE.getText()), true)
                        .fetchSemanticsNodes(true, "texts");
                System.out.println("The first screen shows:");
                for (SemanticsNode node : nodes) {
                    // Only the first entry of each node's text list is printed.
                    System.out.println("  " + node.getConfig().get(SemanticsProperties.INSTANCE.getText()).get(0));
                }
                if (NATIVE_GRAPHICS) {
                    scenario.onActivity(activity -> {
                        View root = activity.getWindow().getDecorView();
                        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                        root.draw(new Canvas(bitmap));
                        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
                            // PNG is lossless, so the quality value of 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } catch (IOException e) {
                            // The lambda cannot throw a checked exception, so the error is
                            // rethrown unchecked and fails the test. For example, this happens if
                            // the target directory is missing.
                            throw new RuntimeException(e);
                        }
                    });
                    System.out.println("Wrote target/first-screen.png");
                }
            }
        }
    }
}
