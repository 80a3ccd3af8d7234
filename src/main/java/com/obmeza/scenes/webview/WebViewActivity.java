/*
 * Shows the account site in a WebView and lays a Compose message area over the inflated layout.
 * onCreate turns on JavaScript and DOM storage, registers the bridge and the client, and shows the
 * loading layout before it starts the load, so the client's callbacks find binding and messageView
 * already set. The client hides the loading layout when a page finishes or the main frame fails.
 * Only a main-frame failure fills the message area.
 */
package com.obmeza.scenes.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;

import app.biometric.ComposeScreens;
import app.ui.BaseActivity;

import com.obmeza.R;
import com.obmeza.scenes.document_upload.activities.DocumentUploadActivity;

import com.obmeza.databinding.WebProgressBinding;

/**
 * The account site, shown after sign-in. The page opens the document upload screen through the
 * "android" bridge, and a page that fails to load is reported in a message card.
 */
public class WebViewActivity extends BaseActivity {

    private WebProgressBinding binding;
    WebView webView;
    ComposeView messageView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WebProgressBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        messageView = new ComposeView(this);
        // Added after setContentView, so it is the root's last child. It spans the width, takes
        // its height from message_card_height, and stays empty until a load error fills it.
        binding.getRoot().addView(messageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.message_card_height)));

        webView = binding.webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Page script reaches the bridge's annotated methods under this name, as in
        // android.uploadDocument().
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new AccountWebViewClient());
        binding.loadingLayout.setVisibility(View.VISIBLE);
        webView.loadUrl(getString(R.string.account_site_url));
    }

    public class JsBridge {
        @JavascriptInterface
        public void uploadDocument() {
            // Bridge calls arrive on a WebView background thread, so starting the activity is
            // posted to the UI thread.
            runOnUiThread(() -> startActivity(new Intent(WebViewActivity.this, DocumentUploadActivity.class)));
        }
    }

    private class AccountWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            binding.loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors for images, scripts or other subresources are ignored here, so a partly
            // loaded page keeps its content and gets no card.
            if (request.isForMainFrame()) {
                binding.loadingLayout.setVisibility(View.GONE);
                ComposeScreens.setWebViewContent(messageView,
                        "Your account did not load.", R.drawable.ic_error);
            }
        }
    }
}
