/*
 * Robolectric tests for the library parts that work on views. They read private motion fields of
 * transitions by reflection, resolve view models by key and from the composition's view tree, and
 * set the status bar colour. Dialogs are driven through clicks and back presses, with the main
 * looper advanced by hand so animations finish. A last test draws a container with one child and
 * counts the child's onDraw calls.
 */
package app

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import app.animation.FadeTransition
import app.animation.SlideTransition
import app.animation.StubTransition
import app.dialog.BackAwareDialog
import app.dialog.ContactDialog
import app.dialog.SimpleDialog
import app.systembar.StatusBarColorController
import app.view.DrawTrackingView
import app.viewmodel.ViewModelKt
import app.viewmodel.ViewTreeViewModelKt
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The library fragments that work on views: transitions, view models, status bar, dialogs. */
@RunWith(RobolectricTestRunner::class)
class LibraryViewsTest {

    /**
     * Empty view model whose instances are compared only by identity.
     */
    class Counter : ViewModel()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Values of fields the transitions keep to themselves. */
    private fun Any.fields(vararg names: String) = names.map { name ->
        generateSequence<Class<*>>(javaClass) { it.superclass }.firstNotNullOf { c -> c.declaredFields.find { it.name == name } }
            .apply { isAccessible = true }.get(this)
    }

    /**
     * Samples an interpolator at three points. PathInterpolator has no value equality, so two
     * curves are compared by their outputs.
     */
    private fun Any?.curve() = listOf(0.25f, 0.5f, 0.75f).map((this as TimeInterpolator)::getInterpolation)

    /**
     * Advances the paused main looper by millis and runs the tasks and animation frames due by
     * then. With 0 it runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun transitionsReadMotionFromTheThemeElseTheirDefaultsAndDistancesFromDimens() {
        val density = context.resources.displayMetrics.density
        // AppTheme supplies the durations 75, 200 and 300 and the (0.4, 0, 0.2, 1) curve. The
        // distances are 8, 16 and 24 dp turned into pixels: at density 2.0 they are 16, 32 and 48.
        val fade = FadeTransition(View(ContextThemeWrapper(context, com.obmeza.R.style.AppTheme)))
        assertEquals(listOf(75, 200, 300), fade.fields("shortDuration", "mediumDuration", "longDuration"))
        assertEquals(PathInterpolator(0.4f, 0f, 0.2f, 1f).curve(), fade.fields("interpolator").single().curve())
        assertEquals(listOf(8 * density, 16 * density, 24 * density),
            fade.fields("startDistance", "middleDistance", "endDistance"))

        // The plain Material theme lacks the motion attributes, so SlideTransition uses its
        // defaults 100, 150 and 300 and the (0, 0, 0, 1) curve.
        val slide = SlideTransition(View(ContextThemeWrapper(context, android.R.style.Theme_Material_Light)))
        assertEquals(listOf(100, 150, 300), slide.fields("shortDuration", "mediumDuration", "longDuration"))
        assertEquals(PathInterpolator(0f, 0f, 0f, 1f).curve(), slide.fields("interpolator").single().curve())
        // startOffset is 32 dp in pixels, and endOffset is 0.
        assertEquals(listOf(32 * density, 0f), slide.fields("startOffset", "endOffset"))
        // A subclass of the stub builds on its view like the others.
        assertEquals(listOf(100, 150, 300), object : StubTransition(slide.fields("view").single() as View) {}
            .fields("shortDuration", "mediumDuration", "longDuration"))
    }

    @Test
    fun viewModelIsTheOwnersPerKeyAndCompositionFindsTheViewTreeOwner() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The key picks the instance within the activity's store: "first" twice gives the same
        // object, and "second" gives a new one.
        val first = ViewModelKt.viewModel(activity, Counter::class, "first", null, null)
        assertSame(first, ViewModelKt.viewModel(activity, Counter::class, "first", null, null))
        assertNotSame(first, ViewModelKt.viewModel(activity, Counter::class, "second", null, null))
        val made = Counter()
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) = made as T
        }
        // With a factory and the new key "third", the returned model is the one the factory made.
        assertSame(made, ViewModelKt.viewModel(activity, Counter::class, "third", factory, null))

        var found: ViewModelStoreOwner? = null
        // The lookup runs inside composition, and idle() lets that first composition run before
        // the check.
        activity.setContent { found = ViewTreeViewModelKt.findViewModelStoreOwner(currentComposer, 0) }
        idle()
        assertSame(activity, found)
    }

    @Test
    fun statusBarTakesTheColourAndIconAppearance() {
        val window = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().window
        val controller = StatusBarColorController(window.decorView, window)
        val adjusted = mutableListOf<Color>()
        // The colour goes in as a packed Compose colour value. Passing true asks for a light
        // status bar appearance.
        controller.setStatusBarColor(Color.White.value.toLong(), true) { adjusted += it; Color.DarkGray }
        assertTrue(WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)
        assertEquals(Color.White.toArgb(), window.statusBarColor)
        controller.setStatusBarColor(Color.Black.value.toLong(), false) { adjusted += it; it }
        assertFalse(WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)
        assertEquals(Color.Black.toArgb(), window.statusBarColor)
        // Neither call invoked the adjusting lambda, so the DarkGray it would return never reached
        // the window.
        assertTrue(adjusted.isEmpty())
    }

    @Test
    fun simpleDialogShowsItsTextsAndRunsItsListenerBeforeDismissing() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = SimpleDialog(activity)
        dialog.setMessage("Your document was sent.")
        dialog.setButtonText("Done")
        val showingWhenClicked = mutableListOf<Boolean>()
        // The listener records isShowing at click time. true means it runs before the dialog
        // dismisses itself.
        dialog.setButtonListener { showingWhenClicked += dialog.dialog.isShowing }
        dialog.showAndSize()
        // info_view and close_button are the ids in the dialog's layout that showAndSize fills
        // with the message and the button text.
        val message = dialog.dialog.findViewById<TextView>(com.obmeza.R.id.info_view)!!
        val button = dialog.dialog.findViewById<Button>(com.obmeza.R.id.close_button)!!
        assertEquals(listOf("Your document was sent.", "Done"), listOf(message.text.toString(), button.text.toString()))
        button.performClick()
        assertEquals(listOf(true), showingWhenClicked)
        assertFalse(dialog.dialog.isShowing)
    }

    @Test
    fun backAwareDialogStaysOpenWhileItsListenerKeepsIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var keep = true
        // While the back listener returns true, back is consumed. Once it returns false, back
        // dismisses the dialog.
        val dialog = BackAwareDialog(activity).apply { setBackListener { keep }; show() }
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        keep = false
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun contactDialogCollapsesBeforeItDismissesAlsoOnBack() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val contact = ContactDialog(activity).apply { showAndSize() }
        // One simulated second lets the opening animation finish, so the panel is at full height.
        idle(1_000)
        val panel = contact.dialog.findViewById<View>(com.obmeza.R.id.contact_panel)!!
        assertEquals(1f, panel.scaleY)
        // Back starts the collapse instead of dismissing: the dialog is still showing right after
        // the press.
        contact.dialog.onBackPressed()
        assertTrue(contact.dialog.isShowing)
        idle(1_000)
        // Only after the collapse reaches scaleY 0 is the dialog dismissed.
        assertEquals(0f, panel.scaleY)
        assertFalse(contact.dialog.isShowing)
        // Shown again, it stays open once grown.
        contact.showAndSize()
        idle(1_000)
        assertTrue(contact.dialog.isShowing)
    }

    @Test
    fun drawTrackingViewNeverDrawsItsChildren() {
        var drawn = 0
        // Adds a 40x40 child that counts its onDraw calls. The parent is then measured and laid
        // out at exactly 100x100 and drawn into a bitmap.
        fun drawWithChild(parent: ViewGroup) {
            parent.addView(object : View(context) {
                override fun onDraw(canvas: Canvas) { drawn++ }
            }.apply { setWillNotDraw(false) }, 40, 40)
            parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            parent.layout(0, 0, 100, 100)
            parent.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        }
        drawWithChild(FrameLayout(context))
        assertEquals(1, drawn)
        drawWithChild(DrawTrackingView(context))
        // drawn stays at 1, so DrawTrackingView laid out its child without drawing it.
        assertEquals(1, drawn)
    }
}
