/*
 * Robolectric tests for the document upload screen, from the account page's bridge call through
 * picking, photographing, uploading and cancelling. open() first signs in through the app's own
 * API client, then launches the activity and keeps it for the helpers. document() writes a file
 * into the activity's external DCIM folder and returns its FileProvider URI; option() and choose()
 * tap through the upload menu and answer the started picker with such a URI. Outcomes are read
 * from screen text and from app.server.documents(). PickerProvider serves files from filesDir
 * under display names that carry a folder prefix.
 */
package com.obmeza.scenes.document_upload.activities

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.database.MatrixCursor
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import app.api.AuthService
import app.network.ApiClient
import app.network.PgxCallback
import com.obmeza.R
import com.obmeza.network.models.ApiError
import com.obmeza.scenes.authenticate.models.V6Login
import com.obmeza.scenes.webview.WebViewActivity
import com.obmeza.testing.AppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class DocumentUploadTest {
    /**
     * JUnit puts lower orders on the outside, so AppRule wraps the compose rule.
     */
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Set in open()'s onActivity callback; helpers that touch it need open() first.
     */
    private lateinit var activity: DocumentUploadActivity

    /** Signs in as jane.doe through the app's own call, as the account screen is reached after sign-in. */
    private fun signIn() {
        // Flipped in the success callback; the error and failure callbacks throw AssertionError
        // instead.
        var done = false
        ApiClient.createPlainService(AuthService::class.java).loginV6(V6Login.Request("jane.doe", "Spring#2024"))
            .enqueue(object : PgxCallback<V6Login.Response> {
                override fun onSuccess(data: V6Login.Response?) { done = true }
                override fun onError(response: Response<*>?, error: ApiError?) = throw AssertionError(error?.message)
                override fun onFailure(throwable: Throwable) = throw AssertionError(throwable)
            })
        AppRule.await { done }
    }

    private fun open(intent: Intent? = null) {
        // FileProvider keeps its roots from the first test's files folder; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Sign-in comes before launch so the screen starts with a session.
        signIn()
        (intent?.let { ActivityScenario.launch<DocumentUploadActivity>(it) }
            ?: ActivityScenario.launch(DocumentUploadActivity::class.java)).onActivity { activity = it }
    }

    /** A document on the device, offered by the app's FileProvider as a picker would offer it. */
    private fun document(name: String, bytes: ByteArray = "%PDF-1.4 statement".toByteArray(), size: Long = -1): Uri {
        // FileProvider only hands out URIs for folders its configured paths cover; getUriForFile
        // throws IllegalArgumentException for other files.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), name)
        file.writeBytes(bytes)
        // setLength pads or cuts the file to the given size, so 16 * 1024 * 1024 + 1 gives
        // 16,777,217 bytes; the default -1 keeps the bytes as written.
        if (size >= 0) RandomAccessFile(file, "rw").use { it.setLength(size) }
        return FileProvider.getUriForFile(activity, "com.obmeza.provider", file)
    }

    /** Taps the upload area, then the option, and returns what the option started for a result. */
    private fun option(text: String): Intent {
        compose.onNodeWithText("Upload file").performClick()
        compose.onNodeWithText(text).performClick()
        // The picker or camera intent that the chosen option started for a result.
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /**
     * Answers the picker with RESULT_OK and the URI as data, the way a picker returns its choice.
     */
    private fun choose(uri: Uri) = shadowOf(activity).receiveResult(option("Choose file"), Activity.RESULT_OK, Intent().setData(uri))

    private fun awaitText(text: String) =
        AppRule.await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Two lowercase hex digits per byte, the form the server records' checksums are compared in.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Answers the system's camera permission prompt. */
    private fun permissionAnswer(granted: Boolean) {
        // The system's permission request activity; its names extra must hold only CAMERA.
        val prompt = shadowOf(activity).nextStartedActivityForResult.intent
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        assertEquals(Manifest.permission.CAMERA, prompt.getStringArrayExtra(names)!!.single())
        // Granting before the answer makes the shadowed permission check agree with the result
        // sent below.
        if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, Intent().putExtra(names, arrayOf(Manifest.permission.CAMERA))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)))
    }

    @Test
    fun accountScreenOpensTheUploadScreenWithItsOptions() {
        var upload: Intent? = null
        ActivityScenario.launch(WebViewActivity::class.java).onActivity {
            (shadowOf(it.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("android") as WebViewActivity.JsBridge).uploadDocument()
            upload = shadowOf(it).nextStartedActivity
        }
        open(upload)
        compose.onNodeWithText("Upload Document").assertExists()
        compose.onNodeWithText("Please upload any documents or communications related to your credit repair here.").assertExists()
        compose.onNodeWithText("Accepted formats: pdf, jpg, png, tiff, gif, doc, docx 16MB or smaller").assertExists()
        // The options only appear after the upload area is tapped.
        compose.onNodeWithText("Take a photo").assertDoesNotExist()
        compose.onNodeWithText("Upload file").performClick()
        listOf("Take a photo", "Photo library", "Choose file").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun chosenFileIsUploadedWithProgressAndItsChecksum() {
        open()
        // toByte wraps, so the bytes run 0..127, -128..-1 and repeat across 10,000 bytes.
        val bytes = ByteArray(10_000) { it.toByte() }
        val picker = option("Choose file")
        assertEquals(Intent.ACTION_GET_CONTENT to "*/*", picker.action to picker.type)
        // PickerProvider reads its files from filesDir by the URI's last path segment.
        File(activity.filesDir, "statement.pdf").writeBytes(bytes)
        Robolectric.setupContentProvider(PickerProvider::class.java, "picker.documents")
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picker.documents/statement.pdf")))
        awaitText("Successfully Uploaded!")
        val doc = app.server.documents().single()
        // The server gets the bare file name without the provider's "../Downloads/" prefix, and a
        // pdf type even though the provider's getType returns null.
        assertEquals(listOf("jane.doe", "statement.pdf", "application/pdf", sha256(bytes)),
            listOf(doc.owner, doc.fileName, doc.mimeType, doc.checksum))
        // The upload leaves a copy in cacheDir under the bare name.
        assertTrue(File(activity.cacheDir, "statement.pdf").exists())
        assertEquals(1f, activity.uploadView.uploadProgress.floatValue)
        // The link is matched as a substring of a longer text and clicked through touch input.
        compose.onNodeWithText("Please contact us", substring = true).performTouchInput { click() }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.email_button) != null)
    }

    @Test
    fun sizeTypeServerAndTransportFailuresShowTheirMessages() {
        open()
        // 16,777,217 bytes, one over the limit the screen states.
        choose(document("big.pdf", size = 16L * 1024 * 1024 + 1))
        awaitText(activity.getString(R.string.file_too_large))
        choose(document("notes.txt"))
        awaitText(activity.getString(R.string.file_type_not_accepted))
        // An empty pdf gets a different message from the wrong-type case above.
        choose(document("empty.pdf", ByteArray(0)))
        awaitText("Unsupported file type")
        // None of the three rejected files reached the server.
        assertTrue(app.server.documents().isEmpty())
        // Exactly 16,777,216 bytes is accepted, so the limit includes 16 MB itself.
        choose(document("limit.pdf", size = 16L * 1024 * 1024))
        awaitText("Successfully Uploaded!")
        assertEquals(16L * 1024 * 1024, app.server.documents().single().bytes.size.toLong())
        // With the server stopped, the next upload ends in the generic failure text.
        app.server.stop()
        choose(document("statement.pdf"))
        awaitText("Something went wrong")
    }

    @Test
    fun photoLibraryPicksAnImageAndUploadsIt() {
        open()
        val picker = option("Photo library")
        // The picker asks for images only, through ACTION_PICK_IMAGES.
        assertEquals(MediaStore.ACTION_PICK_IMAGES to "image/*", picker.action to picker.type)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(document("receipt.jpg", "JPEG receipt".toByteArray())))
        awaitText("Successfully Uploaded!")
        val doc = app.server.documents().single()
        assertEquals(listOf("receipt.jpg", "image/jpeg", sha256("JPEG receipt".toByteArray())), listOf(doc.fileName, doc.mimeType, doc.checksum))
    }

    @Test
    fun takePhotoAsksForTheCameraWithTheRationaleOnceThenUploadsThePng() {
        open()
        // With the rationale flag on, the first request shows the app's rationale dialog before
        // the system prompt.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        compose.onNodeWithText("Upload file").performClick()
        compose.onNodeWithText("Take a photo").performClick()
        val rationale = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.camera_rationale), rationale.findViewById<TextView>(R.id.message_view)!!.text.toString())
        // OK on the rationale leads to the system prompt answered in the next line.
        rationale.findViewById<android.view.View>(R.id.ok_button)!!.performClick()
        permissionAnswer(false)
        // A denied answer ends in this toast and no camera start.
        assertEquals("Unable to access camera. Permission needed", ShadowToast.getTextOfLatestToast())
        // Asked again: no second rationale, straight to the system prompt.
        compose.onNodeWithText("Upload file").performClick()
        compose.onNodeWithText("Take a photo").performClick()
        // The latest dialog is still the first rationale, now closed, so no second rationale was
        // shown.
        assertTrue(ShadowDialog.getLatestDialog() === rationale && !rationale.isShowing)
        permissionAnswer(true)
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        // The camera is given an output URI from the app's own provider.
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.obmeza.provider", photo.authority)
        // The test writes the frame into the file that URI points to, the way a camera app would,
        // before returning RESULT_OK.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), photo.lastPathSegment!!)
        file.writeBytes("camera frame".toByteArray())
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        awaitText("Successfully Uploaded!")
        val doc = app.server.documents().single()
        // The photo is uploaded under a name of the form photo_<digits>.png with the image/png
        // type.
        assertTrue(doc.fileName.matches(Regex("photo_\\d+\\.png")) && doc.mimeType == "image/png")
    }

    @Test
    fun tappingTheFileNameCancelsTheUploadAndCloseLeaves() {
        open()
        synchronized(app.server) {
            // The backend answers nothing while the test holds it, so the upload stays running.
            choose(document("statement.pdf"))
            // Tapping the file name while the upload is still running cancels it.
            compose.onNodeWithText("statement.pdf").performScrollTo().performClick()
            compose.onNodeWithText("Upload Cancelled").assertExists()
        }
        // Half a second lets a late answer from the server arrive once the lock is released; the
        // Cancelled text must still be showing.
        Thread.sleep(500)
        compose.onNodeWithText("Upload Cancelled").assertExists()
        compose.onAllNodesWithText("Upload failed. Please try again.").onFirst().assertExists()
        // The close icon is found by its content description "image description"; tapping it
        // finishes the activity.
        compose.onAllNodesWithContentDescription("image description").onFirst().performScrollTo().performClick()
        assertTrue(activity.isFinishing)
    }
}

/** A document picker's provider whose display names carry a folder, as some pickers give them. */
class PickerProvider : ContentProvider() {
    /**
     * Each URI's last path segment names a file in the app's filesDir.
     */
    private fun file(uri: Uri) = File(context!!.filesDir, uri.lastPathSegment!!)
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf("../Downloads/" + uri.lastPathSegment, file(uri).length())) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * No type is given, so the upload screen gets no MIME type from this provider.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
