/*
 * Binds the compose layout, which has one looked-up child, compose_view, and exposes the root
 * again as container. inflate hands the tree's root to bind, and bind throws a
 * NullPointerException naming compose_view if that view is absent.
 */
package com.obmeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ComposeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  /**
   * The same ConstraintLayout as rootView, taken by cast rather than by id.
   */
  @NonNull
  public final ConstraintLayout container;

  private ComposeBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView composeView,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The attach happens separately below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // Reached only after compose_view is found. A root that is not a ConstraintLayout then fails
      // with a ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ComposeBinding((ConstraintLayout) rootView, composeView, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
