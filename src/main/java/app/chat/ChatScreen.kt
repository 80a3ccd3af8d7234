/*
 * Draws a round chat launcher and a chat panel whose body is a WebView showing a remote page. The
 * panel's header chevron hides the overlay by writing false to isOverlayVisible on the
 * RecoveryViewModel. Inside the WebView, PageFinishedClient runs a polling script after each page
 * load. That script calls back through ChatJsBridge, registered as Android, which sets linkSent on
 * the same view model. So the view model is the state that the composables, the bridge and the
 * page script share.
 */
package app.chat

import android.webkit.WebView

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex

import app.ui.ColorPalette

@Composable
fun ChatIcon(modifier: Modifier) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
    ) {

        Canvas(
            modifier = Modifier.matchParentSize()
        ) {
            // The radius is a fixed 33dp and does not scale with the box, so on a 48dp box the
            // 66dp-wide circle is larger than the box.
            drawCircle(
                color = ColorPalette.successColor,
                radius = 33.dp.toPx(),
                center = Offset(size.width / 2, size.height / 2)

            )
        }

        Image(
            painter = painterResource(id = R.drawable.ic_chat_icon),
            contentDescription = "image description",
            contentScale = ContentScale.FillWidth
        )

    }

}

@Composable
fun ChatPanel(
    modifier: Modifier,
    viewModel: RecoveryViewModel
) {

    // The header and the WebView both start at the top of this box. The header's high zIndex draws
    // it above the full-size WebView, so it covers the WebView's top 48dp.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {

        // header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(ColorPalette.whiteColor)
                .zIndex(77.7f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top

        ) {

            // Tapping the chevron only writes isOverlayVisible. The WebView is not torn down here.
            Icon(
                painter = painterResource(id = R.drawable.ic_chevron_down),
                contentDescription = "image description",
                modifier = Modifier
                    .padding(8.dp)
                    .width(24.dp)
                    .height(30.dp)
                    .fillMaxWidth()
                    .clickable(
                        onClick = {
                            viewModel.isOverlayVisible.value = false
                        }
                    ),
                tint = ColorPalette.navyColor
            )

        }

        // chat area
        AndroidView(
            factory = { context ->
                // Run after page load: waits until the page's chat is available, then reports back through the "Android" bridge
                val jsScriptOpenChat = """
function tryOpenChat() {
    if (typeof window.openChat === 'function') {
        try {
            window.openChat();
            console.log("Chat opened successfully");
            Android.chatLoaded();
        } catch (error) {
            console.error("Error opening chat: ", error);
        }
 } else {
        console.log("openChat is not yet available, retrying...");
        setTimeout(tryOpenChat, 1000); 
    }
}
tryOpenChat();""".trimIndent()

                WebView(context).apply {
                    // JavaScript must be on, or neither the injected script nor the Android bridge
                    // call can run.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true

                    // The client is set before loadUrl so that the first page load already
                    // triggers the injected script.
                    webViewClient = PageFinishedClient(jsScriptOpenChat)

                    // The name must match the Android.chatLoaded() call in the script. It is added
                    // before loadUrl so the first loaded page can see it.
                    addJavascriptInterface(
                        ChatJsBridge(viewModel = viewModel),
                        "Android"
                    )

                    // The factory runs when the view is created, so this load happens once per
                    // WebView rather than on every recomposition.
                    loadUrl("https://www.app-host.example/content/site/mobile/mobile-marketing-test1")

                }
            }, modifier = Modifier.fillMaxSize()

        )


    }

}
