/*
 * Maps the activity_terms_of_use layout onto final fields for its activate button, checkbox,
 * guideline, LinearLayout and two text views. Callers get an instance from inflate, which builds
 * the tree and hands the root to bind, or from bind on a tree they already have. bind fetches each
 * child by id in a fixed order and throws, naming the resource, at the first one it cannot find.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class ActivityTermsOfUseBinding implements ViewBinding {
  /**
   * Kept private; other code reaches it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonActivate;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final Guideline guide50;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textActivateLocation;

  @NonNull
  public final TextView textLocationRequired;

  private ActivityTermsOfUseBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonActivate, @NonNull CheckBox checkBox, @NonNull Guideline guide50,
      @NonNull LinearLayout linearLayout, @NonNull TextView textActivateLocation,
      @NonNull TextView textLocationRequired) {
    this.rootView = rootView;
    this.buttonActivate = buttonActivate;
    this.checkBox = checkBox;
    this.guide50 = guide50;
    this.linearLayout = linearLayout;
    this.textActivateLocation = textActivateLocation;
    this.textLocationRequired = textLocationRequired;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTermsOfUseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false so bind receives the inflated root, not parent. Attaching then
   * happens through addView, which needs parent to be non-null.
   */
  @NonNull
  public static ActivityTermsOfUseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_terms_of_use, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTermsOfUseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_activate;
      Button buttonActivate = rootView.findViewById(id);
      if (buttonActivate == null) {
        break missingId;
      }

      // The ids checkBox and linearLayout use camel case, so the layout must declare them with
      // exactly that spelling.
      id = R.id.checkBox;
      CheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.guide_50;
      Guideline guide50 = rootView.findViewById(id);
      if (guide50 == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.text_activate_location;
      TextView textActivateLocation = rootView.findViewById(id);
      if (textActivateLocation == null) {
        break missingId;
      }

      id = R.id.text_location_required;
      TextView textLocationRequired = rootView.findViewById(id);
      if (textLocationRequired == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view; the root must be a ConstraintLayout or
      // the cast throws.
      return new ActivityTermsOfUseBinding((ConstraintLayout) rootView, buttonActivate, checkBox,
          guide50, linearLayout, textActivateLocation, textLocationRequired);
    }
    // If button_activate exists but checkBox does not, the break leaves id at checkBox's value and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
