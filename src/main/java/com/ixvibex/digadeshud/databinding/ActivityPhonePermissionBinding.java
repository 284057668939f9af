/*
 * Binds the views of the activity_phone_permission layout to typed final fields, so an activity
 * can reach its two buttons, guideline, image and three text views without doing its own lookups.
 * Both inflate overloads build the tree and pass its root to bind. bind finds every child by id in
 * a fixed order and constructs the holder only when all of them are present. getRoot returns that
 * same root, which is the view to hand to setContentView.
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

public final class ActivityPhonePermissionBinding implements ViewBinding {
  /**
   * The inflated root; bind casts it to ConstraintLayout and getRoot returns this exact instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonGive;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final Guideline guide50;

  @NonNull
  public final ImageView imageSettingsPhone;

  @NonNull
  public final TextView textAlreadyEnabled;

  @NonNull
  public final TextView textSettingsPhone;

  @NonNull
  public final TextView textSettingsPhoneRationale;

  /**
   * Private, so instances come only from bind, which has already checked every child view for
   * null.
   */
  private ActivityPhonePermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonGive, @NonNull Button buttonNext, @NonNull Guideline guide50,
      @NonNull ImageView imageSettingsPhone, @NonNull TextView textAlreadyEnabled,
      @NonNull TextView textSettingsPhone, @NonNull TextView textSettingsPhoneRationale) {
    this.rootView = rootView;
    this.buttonGive = buttonGive;
    this.buttonNext = buttonNext;
    this.guide50 = guide50;
    this.imageSettingsPhone = imageSettingsPhone;
    this.textAlreadyEnabled = textAlreadyEnabled;
    this.textSettingsPhone = textSettingsPhone;
    this.textSettingsPhoneRationale = textSettingsPhoneRationale;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhonePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToRoot false even when attachToParent is true, so parent
   * only supplies layout params and the root is added by hand afterwards. Passing true with a null
   * parent fails at addView with a NullPointerException.
   */
  @NonNull
  public static ActivityPhonePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_phone_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhonePermissionBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it still names the view that was not found.
    // With button_give present and button_next absent, the break leaves button_next's id here.
    int id;
    missingId: {
      id = R.id.button_give;
      Button buttonGive = rootView.findViewById(id);
      if (buttonGive == null) {
        break missingId;
      }

      id = R.id.button_next;
      Button buttonNext = rootView.findViewById(id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.guide_50;
      Guideline guide50 = rootView.findViewById(id);
      if (guide50 == null) {
        break missingId;
      }

      id = R.id.image_settings_phone;
      ImageView imageSettingsPhone = rootView.findViewById(id);
      if (imageSettingsPhone == null) {
        break missingId;
      }

      id = R.id.text_already_enabled;
      TextView textAlreadyEnabled = rootView.findViewById(id);
      if (textAlreadyEnabled == null) {
        break missingId;
      }

      id = R.id.text_settings_phone;
      TextView textSettingsPhone = rootView.findViewById(id);
      if (textSettingsPhone == null) {
        break missingId;
      }

      id = R.id.text_settings_phone_rationale;
      TextView textSettingsPhoneRationale = rootView.findViewById(id);
      if (textSettingsPhoneRationale == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a ConstraintLayout.
      return new ActivityPhonePermissionBinding((ConstraintLayout) rootView, buttonGive, buttonNext,
          guide50, imageSettingsPhone, textAlreadyEnabled, textSettingsPhone,
          textSettingsPhoneRationale);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
