/*
 * Gives typed access to the views of the buttons_compose layout without separate lookups. Both
 * inflate overloads build the view tree and pass its root to bind, and bind can also take a tree
 * inflated elsewhere. bind finds nine descendants by id in a fixed order and checks each one for
 * null. The first view it cannot find stops the search with a NullPointerException naming that
 * view. The constructor is private, so bind is the only way to get an instance.
 */
package com.obmeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonsComposeBinding {
  /**
   * The top of the bound tree. bind casts the view it receives to ConstraintLayout, so any other
   * root type fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the id button_main, which does not match the field name.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final ComposeView composeView;

  /**
   * The same object as rootView, exposed under a public name. bind sets it by casting the root
   * rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ImageView imageNewAppIcon;

  @NonNull
  public final ImageView imageWebPreview;

  @NonNull
  public final ConstraintLayout layoutButtons;

  @NonNull
  public final ConstraintLayout maintenanceBanner;

  @NonNull
  public final TextView textHeading;

  @NonNull
  public final ConstraintLayout viewWebControls;

  private ButtonsComposeBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull ComposeView composeView, @NonNull ConstraintLayout container,
      @NonNull ConstraintLayout footerLayout,
      @NonNull ImageView imageNewAppIcon, @NonNull ImageView imageWebPreview,
      @NonNull ConstraintLayout layoutButtons, @NonNull ConstraintLayout maintenanceBanner,
      @NonNull TextView textHeading,
      @NonNull ConstraintLayout viewWebControls) {
    this.rootView = rootView;
    this.button = button;
    this.composeView = composeView;
    this.container = container;
    this.footerLayout = footerLayout;
    this.imageNewAppIcon = imageNewAppIcon;
    this.imageWebPreview = imageWebPreview;
    this.layoutButtons = layoutButtons;
    this.maintenanceBanner = maintenanceBanner;
    this.textHeading = textHeading;
    this.viewWebControls = viewWebControls;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonsComposeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonsComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only supplies layout params for the root. The separate add
    // below lets bind receive the layout's own root in both cases.
    View root = inflater.inflate(R.layout.buttons_compose, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonsComposeBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // Each lookup sets id before it runs. When a break leaves the block, id still holds the view
    // that was not found.
    missingId: {
      id = R.id.button_main;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // This cast comes after two lookups. A tree missing button_main or compose_view therefore
      // reports that missing view before a wrong root type would surface.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.image_new_app_icon;
      ImageView imageNewAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageNewAppIcon == null) {
        break missingId;
      }

      id = R.id.image_web_preview;
      ImageView imageWebPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageWebPreview == null) {
        break missingId;
      }

      id = R.id.layout_buttons;
      ConstraintLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.maintenance_banner;
      ConstraintLayout maintenanceBanner = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceBanner == null) {
        break missingId;
      }

      id = R.id.text_heading;
      TextView textHeading = ViewBindings.findChildViewById(rootView, id);
      if (textHeading == null) {
        break missingId;
      }

      id = R.id.view_web_controls;
      ConstraintLayout viewWebControls = ViewBindings.findChildViewById(rootView, id);
      if (viewWebControls == null) {
        break missingId;
      }

      return new ButtonsComposeBinding((ConstraintLayout) rootView, button, composeView, container,
          footerLayout, imageNewAppIcon, imageWebPreview, layoutButtons, maintenanceBanner, textHeading,
          viewWebControls);
    }
    // getResourceName gives the package:type/entry form. For example, a missing text_heading
    // produces a message ending in id/text_heading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
