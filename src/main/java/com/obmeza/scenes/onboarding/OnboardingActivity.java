/*
 * Hosts an onboarding web page in a WebView and lets that page's script drive the activity through
 * a bridge object registered under the name "android". onCreate wires the view binding, WebView
 * settings, a WebViewClient that routes links, and a WebChromeClient that swallows JavaScript
 * dialogs, then loads the marketing page. When the page calls reviewNegativeItems, the activity
 * picks a tracking id, switches to the UI thread, recolours the chrome, shows the close button and
 * loads the snapshot page with that id. Links are split three ways: mailto and tel go to other
 * apps, links on the domain accepted by isCompanyUrl stay in the WebView, and all other links open
 * externally.
 */
package com.obmeza.scenes.onboarding;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.BaseActivity;

import com.obmeza.R;

import java.util.Locale;

import com.obmeza.databinding.WebViewBinding;

public class OnboardingActivity extends AppCompatActivity {

    private WebViewBinding binding;
    WebView webView;
    FrameLayout backgroundLayout;
    ImageButton closeButton;
    Window window;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        webView = binding.webView;
        backgroundLayout = binding.frameLayout;
        // On API levels below 35 the background layout is hidden. From 35 on it stays visible, and
        // showSnapshotUrl later gives it a colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            backgroundLayout.setVisibility(View.GONE);
        }
        closeButton = binding.buttonRefresh;
        // The trace enter/exit calls wrap the click, and the finally block makes sure the exit
        // call runs even if finishing the activity throws.
        closeButton.setOnClickListener(view -> {
            tracing.Trace.onClickEnter(view);
            try {
                finishFromView(view);
            } finally {
                tracing.Trace.onClickExit();
            }
        });

        window = this.getWindow();

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript must be on for the page to reach the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new OnboardingActivity.OnboardingWebViewClient());
        // Page script calls these methods as window.android.goToLogin() and
        // window.android.reviewNegativeItems().
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebChromeClient(new OnboardingActivity.OnboardingChromeClient());
        // Pinch zoom stays enabled with the on-screen zoom buttons hidden. The text size and zoom
        // set here are applied again after every page load in onPageFinished.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setTextZoom(100);


        webView.loadUrl("https://www.company.example/content/company/mobile/mobile-marketing");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run on the UI thread because it changes views and the window. The layout background is
     * coloured on every API level, but the status bar colour is set only below API 35.
     */
    private void showSnapshotUrl(String trackingId) {
        backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.themeTertiary));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.themeTertiary));
        }
        closeButton.setVisibility(View.VISIBLE);
        webView.loadUrl("https://www.company.example/credit-snapshot/pi?TID=" + trackingId + "&utm_source=android_app");
    }
    private void finishFromView(View _view) {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Falls back to a fixed tracking id when the static BaseActivity.trackingId is null. The value
     * is copied into an effectively final local so the lambda can capture it.
     */
    private void loadCreditSnapshotPage() {
        String trackingId = BaseActivity.trackingId;
        if (trackingId == null) {
            trackingId = "31882";
        }

        String finalTrackingId = trackingId;
        // Bridge methods are called on a WebView background thread rather than the main thread, so
        // the view changes are posted to the UI thread.
        this.runOnUiThread(() -> showSnapshotUrl(finalTrackingId));
    }

    private boolean isCompanyUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("company.example") || host.endsWith(".company.example");
    }

    private Intent buildEmailIntent(Context context, String recipient, String subject,
                                           String body, String cc) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null CC becomes an empty array rather than an array holding null.
        emailIntent.putExtra(Intent.EXTRA_CC, cc != null ? new String[] {cc} : new String[0]);
        // The message/rfc822 type limits the handlers offered to apps that send email.
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }

    public class JsBridge {
        @JavascriptInterface
        public void goToLogin() {
            finishActivity();
        }

        @JavascriptInterface
        public void reviewNegativeItems() {
            loadCreditSnapshotPage();
        }
    }

    private class OnboardingWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            view.getSettings().setTextZoom(100);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                              String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            // HTTP errors are ignored.
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Requests whose URL lacks this substring get null, so the WebView fetches them
            // itself. Matching requests go to the default WebViewClient handling.
            if (!request.getUrl().toString().contains("company.coom.example")) {
                return null;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks run in order: mailto, then tel, then the domain test, with everything else
            // sent to an external app. In each branch a missing handler app is caught and ignored.
            if (url != null && url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent intent = buildEmailIntent(
                        OnboardingActivity.this,
                        mailTo.getTo(),
                        mailTo.getSubject(),
                        mailTo.getBody(), mailTo.getCc()
                );
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No application available to send the mail.
                }
                // After a mail or dial link is handed off, the current page reloads and true tells
                // the WebView not to navigate to it.
                view.reload();
                return true;
            }

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No dialer on this device.
                }
                view.reload();
                return true;
            } else if (isCompanyUrl(url)) {
                // Links on the domain load explicitly inside this WebView and then fall through to
                // the final return.
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No application available to open this link.
                }
                return true;
            }

            // Only domain links reach this line, and their URL always contains the domain string,
            // so this returns false.
            return !url.contains("company.example");
        }
    }

    // JavaScript dialogs are consumed without being shown: an alert is dismissed, a confirm or
    // prompt cancelled, so the page's script goes on.
    private class OnboardingChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.cancel();
            return true;
        }
    }
}
