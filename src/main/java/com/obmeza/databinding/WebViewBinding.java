/*
 * Binds the web_view layout, which holds a refresh ImageButton, a FrameLayout and a WebView under
 * a ConstraintLayout root. inflate passes the tree's root to bind. bind finds the three views by
 * id and throws a NullPointerException naming the first one missing.
 */
package com.obmeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class WebViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonRefresh;

  /**
   * A descendant found under the id frameLayout, not the root.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final WebView webView;

  private WebViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton buttonRefresh,
      @NonNull FrameLayout frameLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.buttonRefresh = buttonRefresh;
    this.frameLayout = frameLayout;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params only. The add below runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.button_refresh;
      ImageButton buttonRefresh = ViewBindings.findChildViewById(rootView, id);
      if (buttonRefresh == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups. A wrong root type therefore shows as
      // a ClassCastException only when all three views exist.
      return new WebViewBinding((ConstraintLayout) rootView, buttonRefresh, frameLayout, webView);
    }
    // For example, a missing button_refresh gives a message ending in id/button_refresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
