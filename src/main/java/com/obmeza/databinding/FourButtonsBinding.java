/*
 * Binds the four_buttons layout under a ConstraintLayout root. The layout holds four Buttons, a
 * LinearLayout, a FrameLayout and a ComposeView. inflate turns the layout into a tree and passes
 * the root to bind. bind finds seven descendants by id and throws a NullPointerException naming
 * the first one it cannot find.
 */
package com.obmeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class FourButtonsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the id button.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonLeft;

  /**
   * Filled from the id button_middle, not from an id matching the field name.
   */
  @NonNull
  public final Button buttonNavigation;

  @NonNull
  public final Button buttonRight;

  @NonNull
  public final ComposeView composeView;

  /**
   * The same object as rootView, set by casting the root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final FrameLayout layoutFrame;

  private FourButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull Button buttonLeft, @NonNull Button buttonNavigation, @NonNull Button buttonRight,
      @NonNull ComposeView composeView, @NonNull ConstraintLayout container,
      @NonNull LinearLayout layout, @NonNull FrameLayout layoutFrame) {
    this.rootView = rootView;
    this.button = button;
    this.buttonLeft = buttonLeft;
    this.buttonNavigation = buttonNavigation;
    this.buttonRight = buttonRight;
    this.composeView = composeView;
    this.container = container;
    this.layout = layout;
    this.layoutFrame = layoutFrame;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FourButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FourButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. Attaching is done below and needs parent non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.four_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FourButtonsBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_left;
      Button buttonLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonLeft == null) {
        break missingId;
      }

      // Only button_middle fills buttonNavigation. A tree without that id stops here.
      id = R.id.button_middle;
      Button buttonNavigation = ViewBindings.findChildViewById(rootView, id);
      if (buttonNavigation == null) {
        break missingId;
      }

      id = R.id.button_right;
      Button buttonRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRight == null) {
        break missingId;
      }

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // Runs after five lookups succeed. A root that is not a ConstraintLayout then fails with a
      // ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.layout_frame;
      FrameLayout layoutFrame = ViewBindings.findChildViewById(rootView, id);
      if (layoutFrame == null) {
        break missingId;
      }

      return new FourButtonsBinding((ConstraintLayout) rootView, button, buttonLeft, buttonNavigation,
          buttonRight, composeView, container, layout, layoutFrame);
    }
    // For example, if layout_frame is the first view not found, the message ends in
    // id/layout_frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
