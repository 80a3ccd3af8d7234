/*
 * Exposes a JavaScript-callable hook that sets the view model's linkSent flag to true.
 */
package app.chat

import android.webkit.JavascriptInterface

class ChatJsBridge(private val viewModel: RecoveryViewModel){

    @JavascriptInterface
    fun chatLoaded() {
        viewModel.linkSent.value = true
    }


}
