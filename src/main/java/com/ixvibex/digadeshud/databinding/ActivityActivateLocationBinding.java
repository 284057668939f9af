/*
 * Gives typed access to the views of the activity_activate_location layout. inflate builds the
 * tree from that layout and hands the root to bind, which looks up the six required children by
 * ID. It throws NullPointerException naming the first one it cannot find, so a returned object has
 * every public field set, and getRoot yields the top ConstraintLayout.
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

public final class ActivityActivateLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonActivate;

  @NonNull
  public final Guideline guide50;

  @NonNull
  public final ImageView imageLocationPermission;

  @NonNull
  public final TextView textActivateLocation;

  @NonNull
  public final TextView textAlreadyEnabled;

  @NonNull
  public final TextView textLocationRequired;

  /**
   * Only bind calls this constructor, and only once all lookups have returned non-null.
   */
  private ActivityActivateLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonActivate, @NonNull Guideline guide50,
      @NonNull ImageView imageLocationPermission, @NonNull TextView textActivateLocation,
      @NonNull TextView textAlreadyEnabled, @NonNull TextView textLocationRequired) {
    this.rootView = rootView;
    this.buttonActivate = buttonActivate;
    this.guide50 = guide50;
    this.imageLocationPermission = imageLocationPermission;
    this.textActivateLocation = textActivateLocation;
    this.textAlreadyEnabled = textAlreadyEnabled;
    this.textLocationRequired = textLocationRequired;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivateLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating detached; with no parent, the root element's layout_ attributes are
    // not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivateLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater does not attach. The explicit addView below does that
    // instead and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_activate_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivateLocationBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that returns null breaks out of the block, leaving id at that view's ID for
    // the error message below, and the lookups after it are skipped.
    missingId: {
      id = R.id.button_activate;
      Button buttonActivate = (Button) rootView.findViewById(id);
      if (buttonActivate == null) {
        break missingId;
      }

      id = R.id.guide_50;
      Guideline guide50 = (Guideline) rootView.findViewById(id);
      if (guide50 == null) {
        break missingId;
      }

      id = R.id.image_location_permission;
      // findViewById searches the root and all its descendants; a view with this ID but another
      // type makes the cast fail.
      ImageView imageLocationPermission = (ImageView) rootView.findViewById(id);
      if (imageLocationPermission == null) {
        break missingId;
      }

      id = R.id.text_activate_location;
      TextView textActivateLocation = (TextView) rootView.findViewById(id);
      if (textActivateLocation == null) {
        break missingId;
      }

      id = R.id.text_already_enabled;
      TextView textAlreadyEnabled = (TextView) rootView.findViewById(id);
      if (textAlreadyEnabled == null) {
        break missingId;
      }

      id = R.id.text_location_required;
      TextView textLocationRequired = (TextView) rootView.findViewById(id);
      if (textLocationRequired == null) {
        break missingId;
      }

      // The root itself is cast here, so a layout whose top view is not a ConstraintLayout throws
      // ClassCastException.
      return new ActivityActivateLocationBinding((ConstraintLayout) rootView, buttonActivate,
          guide50, imageLocationPermission, textActivateLocation, textAlreadyEnabled,
          textLocationRequired);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
