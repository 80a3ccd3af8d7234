/*
 * Binds the text_input_form layout under a RelativeLayout root. The layout holds email, password
 * and URL inputs, each as a TextInputEditText with a matching TextInputLayout, plus a Button, a
 * FrameLayout and a LinearLayout. inflate builds the tree and hands its root to bind. bind finds
 * nine descendants by id and throws a NullPointerException naming the first one absent. getRoot
 * and container both return the RelativeLayout root.
 */
package com.obmeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class TextInputFormBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from the id button_navigation.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextInputEditText editEmail;

  @NonNull
  public final TextInputEditText editPassword;

  @NonNull
  public final TextInputEditText editUrl;

  /**
   * Filled from the id frame_container.
   */
  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Filled from the id linearLayout2.
   */
  @NonNull
  public final LinearLayout linearLayout;

  /**
   * A TextInputLayout, distinct from editEmail, which is the TextInputEditText found under
   * edit_email.
   */
  @NonNull
  public final TextInputLayout textEmail;

  @NonNull
  public final TextInputLayout textPassword;

  @NonNull
  public final TextInputLayout textUrl;

  private TextInputFormBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull RelativeLayout container, @NonNull TextInputEditText editEmail,
      @NonNull TextInputEditText editPassword, @NonNull TextInputEditText editUrl,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout linearLayout,
      @NonNull TextInputLayout textEmail, @NonNull TextInputLayout textPassword,
      @NonNull TextInputLayout textUrl) {
    this.rootView = rootView;
    this.button = button;
    this.container = container;
    this.editEmail = editEmail;
    this.editPassword = editPassword;
    this.editUrl = editUrl;
    this.frameLayout = frameLayout;
    this.linearLayout = linearLayout;
    this.textEmail = textEmail;
    this.textPassword = textPassword;
    this.textUrl = textUrl;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextInputFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextInputFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params, and the add below needs it non-null when attaching.
    View root = inflater.inflate(R.layout.text_input_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextInputFormBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.button_navigation;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs after the button lookup. A root of another type fails with
      // a ClassCastException.
      RelativeLayout container = (RelativeLayout) rootView;

      // The three edit fields are checked before the TextInputLayouts. If both email views are
      // missing, edit_email is the one named.
      id = R.id.edit_email;
      TextInputEditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.edit_password;
      TextInputEditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.edit_url;
      TextInputEditText editUrl = ViewBindings.findChildViewById(rootView, id);
      if (editUrl == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.text_email;
      TextInputLayout textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.text_password;
      TextInputLayout textPassword = ViewBindings.findChildViewById(rootView, id);
      if (textPassword == null) {
        break missingId;
      }

      id = R.id.text_url;
      TextInputLayout textUrl = ViewBindings.findChildViewById(rootView, id);
      if (textUrl == null) {
        break missingId;
      }

      return new TextInputFormBinding((RelativeLayout) rootView, button, container, editEmail,
          editPassword, editUrl, frameLayout, linearLayout, textEmail, textPassword, textUrl);
    }
    // For example, a missing text_url yields a message ending in id/text_url.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
