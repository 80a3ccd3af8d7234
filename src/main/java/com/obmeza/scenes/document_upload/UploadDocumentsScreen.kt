/*
 * A Compose screen for uploading a document, laid out as one scrollable column with a close icon,
 * a title, instructions, a guidance card with a dashed upload area, a selected-file progress
 * section and an error or contact message. Every dynamic piece reads observable values from
 * DocumentUploadViewModel, such as errorVisible, messageText, confirmVisible, cancelVisible,
 * inProgress, uploadProgress and the tint colors, so the UI recomposes whenever the view model
 * changes them. Tapping the upload area calls reset. When cancelVisible is set, a floating menu of
 * three option buttons sits over that area, and each button runs its own view-model action and
 * then startUpload. While the file section is shown, tapping the file name during an upload calls
 * onCancel.
 */
package com.obmeza.scenes.document_upload

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.obmeza.R
import app.ui.ColorPalette
import app.ui.TextStyles

/**
 * Entry composable for the screen; the child composables are called in order, and that order is
 * the visual order top to bottom, with the error text last.
 */
@Composable
fun UploadDocumentsScreen(
    viewModel: DocumentUploadViewModel
) {
    // The scroll state is created here so both the Column and the LaunchedEffect below use the
    // same instance.
    val scrollState = rememberScrollState()

    // The effect is keyed on the flag, so it restarts each time errorVisible flips, but it scrolls
    // only when the flag becomes true. Because the message is the last child, scrolling to
    // maxValue brings it into view.
    LaunchedEffect(viewModel.errorVisible.value) {
        if(viewModel.errorVisible.value) {
            scrollState.animateScrollTo(scrollState.maxValue)
        }
    }
    // verticalScroll comes before padding, so the 16dp and 24dp padding is inside the scrolled
    // content and scrolls with it. navigationBarsPadding keeps the bottom above the system
    // navigation bar.
    Column(
        modifier = Modifier
            .background(ColorPalette.backgroundColor)
            .fillMaxSize()
            .navigationBarsPadding()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The icon's tap is wired straight to the view model's onClose callback.
        iconButton(viewModel.onClose)

        uploadDocumentTitle()
        uploadInstructions()
        uploadCard(viewModel)
        selectedFileSection(viewModel)
        // The Spacer adds 8dp on top of the Column's 16dp spacing, giving a 24dp gap before the
        // message.
        if(viewModel.errorVisible.value) {
            Spacer(modifier = Modifier.height(8.dp))
            // When the message mentions "contact us", the message itself is not shown. Instead,
            // the fixed contact text appears, and tapping it calls onContactUs.
            if (viewModel.messageText.value.contains("contact us")) {
                ClickableAnnotatedText {
                    viewModel.onContactUs()
                }
            } else {
                // Any other message is shown as plain text, with nothing to tap.
                Text(
                    text = viewModel.messageText.value,
                    style = TextStyle(
                        color = Color(0xFF404245),
                        fontSize = 16.sp,
                        lineHeight = 24.sp,
                        fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
                        fontWeight = FontWeight(400),
                    ),
                )
            }

        }

    }
}

/**
 * Emits nothing unless confirmVisible is true. When shown, it stacks the title, the progress bar
 * and the file name, right-aligned through both Alignment.End and TextAlign.Right, and the name is
 * tinted with iconTint.
 */
@Composable
private fun selectedFileSection(viewModel: DocumentUploadViewModel) {
    if (viewModel.confirmVisible.value) {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = viewModel.titleText.value,
                style = TextStyles.headingStyle,
                modifier = Modifier.fillMaxWidth()
            )
            uploadProgress(viewModel)
            Text(
                text = viewModel.fileName.value,
                style = TextStyle(
                    color = viewModel.iconTint.value,
                    fontSize = 14.sp,
                    lineHeight = 21.sp,
                    fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
                    fontWeight = FontWeight(500),
                    textAlign = TextAlign.Right,
                ),
                // Tapping the file name cancels an upload that is in progress
                modifier = Modifier.fillMaxWidth().clickable {
                    // When no upload is in progress, the tap is ignored, although clickable still
                    // shows its ripple.
                    if(viewModel.inProgress.value) {
                        viewModel.onCancel()

                    }
                }
            )
        }
    }
}


/**
 * The lambda runs action first and startUpload second, so the view model's choice handler always
 * runs before the upload starts. The transparent container lets the white menu background show
 * through.
 */
@Composable
fun optionButton(
    text: String,
    iconId: Int,
    paddingTop: Dp,
    paddingBottom: Dp,
    action: () -> Unit,
    viewModel: DocumentUploadViewModel
) {
    Button(
        onClick = {
            action.invoke()
            viewModel.startUpload()
        },
        modifier = Modifier
            .wrapContentWidth()
            .wrapContentHeight(),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent
        ),

        ) {
        // The text is fixed at 140dp and followed by a 24dp gap, so in the three stacked buttons
        // the icons start at the same x position and line up.
        Row(
            modifier = Modifier.padding(top = paddingTop, bottom = paddingBottom),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            Text(
                text = text,
                modifier = Modifier.width(
                    140.dp
                ),
                color = ColorPalette.secondaryTextColor,
                fontSize = 16.sp
            )

            // The icon has no content description because the text label already names the button.
            Image(
                painter = painterResource(id = iconId),
                contentDescription = null
            )
        }
    }
}

/**
 * A 236dp divider placed between the option buttons.
 */
@Composable
fun divider() {
    HorizontalDivider(
        modifier = Modifier.width(236.dp),
        color = ColorPalette.dividerColor
    )
}

/**
 * The remembered value is the view model's state object itself, and the by delegate reads its
 * current value, so later progress updates still recompose this bar.
 */
@Composable
private fun uploadProgress(viewModel: DocumentUploadViewModel) {
    // Progress value supplied by the view model
    val progressValue by remember { viewModel.uploadProgress }
    // isUploading is remembered as true and is not changed in this function, so the bar shows
    // whenever this section is composed.
    val isUploading by remember { mutableStateOf(true) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Condition to show the progress bar
        if (isUploading) {
            // The progress lambda is read when the bar is drawn; LinearProgressIndicator treats it
            // as a fraction, so 0.4f fills 40% of the track.
            LinearProgressIndicator(
                progress = { progressValue },
                modifier = Modifier.fillMaxWidth(),
                color = viewModel.buttonTint.value, // Progress bar color
                trackColor = Color.White, // Background track color
                strokeCap = StrokeCap.Round
            )
        }
    }
}


/**
 * A white rounded menu of three options separated by dividers. zIndex 77.7f only orders it against
 * its siblings in the Box of uploadArea, where it makes the menu draw above the dashed area even
 * though it is declared first.
 */
@Composable
fun uploadOptions(viewModel: DocumentUploadViewModel) {
    // Column to hold the buttons
    Column(
        modifier = Modifier.background(Color.White, RoundedCornerShape(8.dp)).zIndex(77.7f)
    ) {
        // The first and last buttons get 16dp of outer padding and 8dp elsewhere, so the menu has
        // more space at its top and bottom edges than between items.
        optionButton("Take a photo", R.drawable.photo_camera_24dp, 16.dp, 8.dp, viewModel = viewModel, action = { viewModel.onTakePhotoClick() })
        divider()
        optionButton("Photo library", R.drawable.baseline_photo_library_24, 8.dp, 8.dp, viewModel = viewModel, action = { viewModel.onPhotoLibraryClick()})
        divider()
        optionButton("Choose file", R.drawable.attach_file_24dp, 8.dp, 16.dp, viewModel = viewModel, action = { viewModel.onChooseFileClick()})
    }
}


/**
 * Static instruction paragraph at full width.
 */
@Composable
fun uploadInstructions() {
        Text(
            text = "Please upload any documents or communications related to your credit repair here.",
            style = TextStyle(
                color = ColorPalette.textColor,
                fontSize = 16.sp,
                lineHeight = 24.sp,
                fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
                fontWeight = FontWeight(400),
            ),
            modifier = Modifier.fillMaxWidth()
        )



}

/**
 * A white card with a 4dp shadow and a 1dp divider-colored border. The padding is last in the
 * modifier chain, so it insets the header, list, format text and upload area without shrinking the
 * border or background.
 */
@Composable
private fun uploadCard(viewModel: DocumentUploadViewModel) {

    Column(
        modifier = Modifier
            .shadow(
                elevation = 4.dp,
                ambientColor = Color(0x13000000),
                spotColor = Color(0x13000000)
            )
            .border(width = 1.dp, color = ColorPalette.dividerColor, shape = RoundedCornerShape(4.dp))
            .fillMaxWidth()
            .wrapContentHeight()
            .background(color = Color.White, shape = RoundedCornerShape(4.dp))
            .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Center, // Center content vertically
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        helpfulDocumentsHeader()
        bulletList()
        acceptedFormatsText()
        uploadArea(viewModel)
    }

}
/**
 * Overlays the option menu, centered by the Box, on top of the dashed tap target.
 */
@Composable
private fun uploadArea(
    viewModel: DocumentUploadViewModel
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
// The menu is composed only while cancelVisible is true; otherwise the Box holds just the dashed
// area.
if(viewModel.cancelVisible.value) {
    uploadOptions(viewModel)
}

        Column(
            modifier = Modifier
                .drawBehind {
                    // drawBehind paints the dashed rounded border before the content. The corner
                    // radius is converted from dp to pixels here, while dashedStroke uses raw
                    // pixel sizes.
                    drawRoundRect(
                        color = ColorPalette.primaryColor,
                        cornerRadius = CornerRadius(4.dp.toPx()),
                        style = dashedStroke
                    )
                }
                .fillMaxWidth()
                .height(224.dp)
                .background(ColorPalette.surfaceColor, RoundedCornerShape(4.dp))
                .clickable {
                    // clickable sits before padding, so the whole 224dp-high area, padding
                    // included, responds to taps by calling reset.
                    viewModel.reset()
                           }
                .padding(start = 16.dp, top = 48.dp, end = 16.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ContentScale.None draws the icon at its own size inside the 80dp box, without
            // stretching it.
            Image(
                painter = painterResource(id = R.drawable.cloudupload),
                contentDescription = "image description",
                contentScale = ContentScale.None,
                modifier = Modifier
                    .padding(1.dp)
                    .width(80.dp)
                    .height(80.dp)
                    .background(color = Color(0x00000000))
            )
            Text(
                text = "Upload file",
                style = TextStyle(
                    color = ColorPalette.primaryColor,
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                    fontFamily = FontFamily(Font(R.font.nunito_sans)),
                    fontWeight = FontWeight(700),
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}

/**
 * Static text listing accepted file formats and the size limit, followed by 24dp of bottom padding
 * before the upload area.
 */
@Composable
private fun acceptedFormatsText() {
     Text(
        text = "Accepted formats: pdf, jpg, png, tiff, gif, doc, docx 16MB or smaller",
        style = TextStyle(
            color = ColorPalette.secondaryTextColor,
            fontSize = 14.sp,
            lineHeight = 21.sp,
            fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
            fontWeight = FontWeight(400),
        ),
        modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)
    )
}

/**
 * Bold heading for the bullet list below.
 */
@Composable
private fun helpfulDocumentsHeader() {
    Text(
        text = "Helpful documents may include:",
        style = TextStyle(
            color = ColorPalette.textColor,
            fontSize = 14.sp,
            lineHeight = 21.sp,
            fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
            fontWeight = FontWeight(700),
        ),
        modifier = Modifier.fillMaxWidth().padding(
            bottom = 8.dp
        )
    )
}
/**
 * The bullets are one Text with newline separators, not a list layout, so they wrap as a single
 * paragraph block.
 */
@Composable
private fun bulletList() {
        Text(
            text = "• letters from creditors or credit bureaus\n" +
                    "• copies of your credit reports\n" +
                    "• power of attorney\n" +
                    "• supporting documents\n" +
                    "• divorce decrees\n" +
                    "• payment for deletion letters from creditors\n" +
                    "• police reports\n" +
                    "• proof of identification, when applicable",
            style = TextStyle(
                color = Color(0xFF404245),
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
                fontWeight = FontWeight(400),
                lineHeight = 21.sp,
            ),
            modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)
        )

}
/**
 * Screen title in the bold heading font.
 */
@Composable
private fun uploadDocumentTitle() {
    Text(
        text = "Upload Document",
        style = TextStyle(
            color = ColorPalette.textColor,
            fontSize = 24.sp,
            lineHeight = 36.sp,
            fontFamily = FontFamily(Font(R.font.nunito_sans)),
            fontWeight = FontWeight(700),
        ),
        modifier = Modifier.fillMaxWidth()
    )
}
/**
 * remember(onClick) keeps the same wrapper lambda across recompositions and builds a new one only
 * when onClick changes. Only the 24dp image is clickable, not the rest of the row.
 */
@Composable
private fun iconButton(onClick: () -> Unit) {
    val handleClick: () -> Unit = remember(onClick) { { onClick() } }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = R.drawable.baseline_cloud_upload_24),
            contentDescription = "image description",
            contentScale = ContentScale.None,
            modifier = Modifier
                .width(24.dp)
                .height(24.dp)
                .padding(1.dp)
                .clickable(onClick = handleClick)
                .fillMaxWidth()
        )

    }
}

/**
 * Draws the contact sentence and calls onClick on a tap. The query range 7 to 16 overlaps the
 * annotation, which spans 7 to 17 because "Please " is 7 characters and "contact us" is 10, so a
 * tap anywhere on the text, not only on the link words, finds it and calls onClick.
 */
@Composable
 fun ClickableAnnotatedText(onClick: () -> Unit) {
    val annotatedText = contactUsText()

    Text(
        text = annotatedText,
        modifier = Modifier.pointerInput(Unit) {
            detectTapGestures { offset ->
                // Looks up the annotation over the fixed "contact us" range, not at the tap position
                val annotations = annotatedText.getStringAnnotations(
                    tag = "CLICK_ACTION",
                    start = 7,
                    end = 16
                )
                annotations.firstOrNull()?.let {
                    onClick()
                }
            }
        },
        style = DocumentUploadTypography.titleStyle
    )
}

/**
 * Builds the contact sentence. Only the "contact us" span is colored and tagged CLICK_ACTION, and
 * ClickableAnnotatedText looks up that tag.
 */
@Composable
fun contactUsText() = buildAnnotatedString {
    append("Please ")

    // Color and tag the "contact us" part so taps on the text can be handled
    val start = length
    // The span starts at start, which is 7 because it is read right after "Please " is appended.
    // After this append the length is 17, so the style and annotation cover 7 to 17.
    append("contact us")
    addStyle(SpanStyle(color = ColorPalette.primaryColor), start, length)
    addStringAnnotation(
        tag = "CLICK_ACTION",
        annotation = "contact_us",
        start = start,
        end = length
    )

    // The rest of the sentence is appended after the span, so it keeps the default style.
    append(" to let us know how you would like us to use this document and which tradeline(s) it applies to.")
}

/**
 * A shared stroke created once at file level: 8-pixel lines drawn as 10-pixel dashes with 10-pixel
 * gaps. Because these sizes are pixels, not dp, the dashes look smaller on higher-density screens.
 */
private val dashedStroke = Stroke(
    width = 8f,
    pathEffect = PathEffect.dashPathEffect(
        intervals = floatArrayOf(10f, 10f), // Dash and space lengths
        phase = 0f                         // No phase offset
    )
)
