/*
 * Runs one fixed JavaScript string in the WebView each time a page finishes loading, ignoring its
 * result.
 */
package app.chat

import android.webkit.WebView
import android.webkit.WebViewClient

class PageFinishedClient(
    private val script: String
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        view?.evaluateJavascript(script, null)
    }
}
