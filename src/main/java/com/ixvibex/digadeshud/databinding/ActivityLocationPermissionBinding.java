/*
 * Binds the activity_location_permission layout: inflate creates the views and hands the root to
 * bind, which resolves six required ids in order. If all are present, bind returns an object
 * holding them; otherwise it throws a NullPointerException that names the first one missing.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

/**
 * Every instance is created by bind, so each public field refers to an existing view and never
 * changes afterwards.
 */
public final class ActivityLocationPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonGive;

  /**
   * This is a layout helper, not a drawn view, but bind still requires it, so a layout without
   * guide_50 cannot be bound.
   */
  @NonNull
  public final Guideline guide50;

  @NonNull
  public final ImageView imageLocationPermission;

  /**
   * Held as a separate field from textLocationPermission and the rationale text, so each of the
   * three text views is found and checked by its own id.
   */
  @NonNull
  public final TextView textAlreadyEnabled;

  @NonNull
  public final TextView textLocationPermission;

  @NonNull
  public final TextView textLocationPermissionRationale;

  private ActivityLocationPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonGive, @NonNull Guideline guide50,
      @NonNull ImageView imageLocationPermission, @NonNull TextView textAlreadyEnabled,
      @NonNull TextView textLocationPermission,
      @NonNull TextView textLocationPermissionRationale) {
    this.rootView = rootView;
    this.buttonGive = buttonGive;
    this.guide50 = guide50;
    this.imageLocationPermission = imageLocationPermission;
    this.textAlreadyEnabled = textAlreadyEnabled;
    this.textLocationPermission = textLocationPermission;
    this.textLocationPermissionRationale = textLocationPermissionRationale;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root given to bind as a ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static ActivityLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no LayoutParams from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. A non-null parent only supplies LayoutParams, and attaching is
    // the separate step below.
    View root = inflater.inflate(R.layout.activity_location_permission, parent, false);
    // The root joins parent before binding, so it stays attached if bind fails. This branch needs
    // a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout that contains, or is, every required view. A wrong root
   * class or view class gives ClassCastException, and a missing id gives NullPointerException.
   */
  @NonNull
  public static ActivityLocationPermissionBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // id always holds the id currently being looked up. For example, if button_give and guide_50
      // are found but image_location_permission is not, that name is reported and the text views
      // are never checked.
      id = R.id.button_give;
      Button buttonGive = (Button) rootView.findViewById(id);
      if (buttonGive == null) {
        break missingId;
      }

      id = R.id.guide_50;
      Guideline guide50 = (Guideline) rootView.findViewById(id);
      if (guide50 == null) {
        break missingId;
      }

      id = R.id.image_location_permission;
      ImageView imageLocationPermission = (ImageView) rootView.findViewById(id);
      if (imageLocationPermission == null) {
        break missingId;
      }

      id = R.id.text_already_enabled;
      TextView textAlreadyEnabled = (TextView) rootView.findViewById(id);
      if (textAlreadyEnabled == null) {
        break missingId;
      }

      id = R.id.text_location_permission;
      TextView textLocationPermission = (TextView) rootView.findViewById(id);
      if (textLocationPermission == null) {
        break missingId;
      }

      // This is the final lookup; passing it means all six ids resolved.
      id = R.id.text_location_permission_rationale;
      TextView textLocationPermissionRationale = (TextView) rootView.findViewById(id);
      if (textLocationPermissionRationale == null) {
        break missingId;
      }

      // The root itself is cast here, so a root of another class fails only after every child was
      // found.
      return new ActivityLocationPermissionBinding((ConstraintLayout) rootView, buttonGive,
          guide50, imageLocationPermission, textAlreadyEnabled, textLocationPermission,
          textLocationPermissionRationale);
    }
    // Turns the failing numeric id into its full resource name for the message; getResourceName
    // throws its own exception for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
