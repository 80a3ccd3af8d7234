/*
 * Binds the two_edit_form layout under a ConstraintLayout root. The layout holds two EditTexts,
 * each in its own LinearLayout, two Buttons, a title TextView and a ComposeView. inflate builds
 * the tree and passes its root to bind. bind looks up eight descendants by id, in the order the
 * constructor takes them, and stops at the first missing one with a NullPointerException naming
 * it.
 */
package com.obmeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class EditFormBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the id button_confirm.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonNavigation;

  @NonNull
  public final ComposeView composeView;

  /**
   * The same object as rootView, obtained by casting the root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText editLeft;

  @NonNull
  public final EditText editRight;

  @NonNull
  public final LinearLayout linearLayoutLeft;

  @NonNull
  public final LinearLayout linearLayoutRight;

  /**
   * Filled from the id text_title, despite the generic field name.
   */
  @NonNull
  public final TextView textView;

  private EditFormBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull Button buttonNavigation, @NonNull ComposeView composeView,
      @NonNull ConstraintLayout container, @NonNull EditText editLeft,
      @NonNull EditText editRight, @NonNull LinearLayout linearLayoutLeft,
      @NonNull LinearLayout linearLayoutRight, @NonNull TextView textView) {
    this.rootView = rootView;
    this.button = button;
    this.buttonNavigation = buttonNavigation;
    this.composeView = composeView;
    this.container = container;
    this.editLeft = editLeft;
    this.editRight = editRight;
    this.linearLayoutLeft = linearLayoutLeft;
    this.linearLayoutRight = linearLayoutRight;
    this.textView = textView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates two_edit_form, a name that differs from the class name. parent only lends layout
    // params, and attaching is done afterwards.
    View root = inflater.inflate(R.layout.two_edit_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditFormBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The first break ends the search. If both buttons are missing, only button_confirm is
      // reported.
      id = R.id.button_confirm;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_navigation;
      Button buttonNavigation = ViewBindings.findChildViewById(rootView, id);
      if (buttonNavigation == null) {
        break missingId;
      }

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // Runs only after the first three lookups succeed. If the root is not a ConstraintLayout, it
      // throws a ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.edit_left;
      EditText editLeft = ViewBindings.findChildViewById(rootView, id);
      if (editLeft == null) {
        break missingId;
      }

      id = R.id.edit_right;
      EditText editRight = ViewBindings.findChildViewById(rootView, id);
      if (editRight == null) {
        break missingId;
      }

      id = R.id.linearLayout_left;
      LinearLayout linearLayoutLeft = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutLeft == null) {
        break missingId;
      }

      id = R.id.linearLayout_right;
      LinearLayout linearLayoutRight = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRight == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new EditFormBinding((ConstraintLayout) rootView, button, buttonNavigation, composeView,
          container, editLeft, editRight, linearLayoutLeft, linearLayoutRight, textView);
    }
    // The name comes from the resources reached through rootView. For example, a missing
    // edit_right gives a message ending in id/edit_right.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
