/*
 * Binds the web_progress layout under a FrameLayout root. The layout holds a WebView and a loading
 * group made of a ConstraintLayout, a ProgressBar and a TextView. inflate passes the tree's root
 * to bind. bind looks up four descendants by id and throws a NullPointerException naming the first
 * one missing.
 */
package com.obmeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class WebProgressBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not a separate child: bind sets it to the root itself, so it is the same object as rootView.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textProgress;

  @NonNull
  public final WebView webView;

  private WebProgressBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout,
      @NonNull ConstraintLayout loadingLayout, @NonNull ProgressBar progressBar,
      @NonNull TextView textProgress, @NonNull WebView webView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.loadingLayout = loadingLayout;
    this.progressBar = progressBar;
    this.textProgress = textProgress;
    this.webView = webView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params only. Attaching happens below and requires parent to be non-null.
    View root = inflater.inflate(R.layout.web_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebProgressBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // This cast runs before any lookup and before id is set. A root that is not a FrameLayout
      // fails with a ClassCastException first. Every break below follows an assignment to id, so
      // id is set whenever the code after the block reads it.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.loading_layout;
      ConstraintLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The lookup uses the id textProgress as written.
      id = R.id.textProgress;
      TextView textProgress = ViewBindings.findChildViewById(rootView, id);
      if (textProgress == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebProgressBinding((FrameLayout) rootView, frameLayout, loadingLayout, progressBar,
          textProgress, webView);
    }
    // For example, if web_view is absent, the message ends in id/web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
