/*
 * Holds the document upload screen's state as Compose values, so any composable reading them
 * recomposes when a method changes them. Callers assign the click callbacks, then move the screen
 * through reset, startUpload, progress updates and either showError or showSuccess.
 */
package com.obmeza.scenes.document_upload

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.ui.ColorPalette

class DocumentUploadViewModel : ViewModel() {

    val confirmVisible = mutableStateOf(false)

    val iconTint = mutableStateOf(ColorPalette.successColor)

    val fileName = mutableStateOf("")

    val titleText = mutableStateOf("Cancel Upload")

    val inProgress = mutableStateOf(true)

    val buttonTint = mutableStateOf(ColorPalette.successColor)

    val errorVisible = mutableStateOf(false)

    val messageText = mutableStateOf("Please contact us to let us know how you would like us to use this document and which tradeline(s) it applies to.")

    val cancelVisible = mutableStateOf(false)

    val uploadProgress = mutableFloatStateOf(0f)

    /**
     * Each callback is a no-op by default, so a tap does nothing until the screen's owner assigns
     * one.
     */
    var onCancel: () -> Unit = { }
    var onClose: () -> Unit = { }
    var onTakePhotoClick: () -> Unit = { }
    var onContactUs: () -> Unit = { }
    var onChooseFileClick: () -> Unit = { }
    var onPhotoLibraryClick: () -> Unit = { }

    /**
     * Returns to the idle state with an empty title and zero progress; errorVisible, messageText
     * and confirmVisible keep whatever earlier calls set.
     */
    fun reset() {
        cancelVisible.value = true
        inProgress.value = false
        buttonTint.value = ColorPalette.successColor
        titleText.value = ""
        fileName.value = ""
        iconTint.value = ColorPalette.successColor
        uploadProgress.floatValue = 0f
    }

    /**
     * Hides cancel and zeroes progress but leaves fileName and iconTint as they are, so
     * setFileName can run before or after this.
     */
    fun startUpload() {
        cancelVisible.value = false
        inProgress.value = true
        buttonTint.value = ColorPalette.successColor
        titleText.value = "Cancel upload"
        uploadProgress.floatValue = 0f
    }

    fun setFileName(name: String) {
        fileName.value = name
    }

    /**
     * The value is stored as given, with no clamping.
     */
    fun setUploadProgress(f: Float) {
        uploadProgress.floatValue = f
    }

    fun showConfirm() {
        confirmVisible.value = true
    }

    /**
     * Turns the title, button and icon red, ends the progress state and swaps in the caller's
     * message.
     */
    fun showError(message: String) {
        buttonTint.value = ColorPalette.redColor
        titleText.value = "Upload failed. Please try again."
        messageText.value = message
        errorVisible.value = true
        iconTint.value = ColorPalette.redColor
        inProgress.value = false
    }

    /**
     * Restores the default message, because an earlier showError may have replaced it.
     */
    fun showSuccess() {
        messageText.value = "Please contact us to let us know how you would like us to use this document and which tradeline(s) it applies to."
        errorVisible.value = true
        iconTint.value = ColorPalette.lightGreenColor
        inProgress.value = false
        buttonTint.value = ColorPalette.blackColor
        titleText.value = "Successfully Uploaded!"
    }
}
