/*
 * Gives typed access to the views of the activity_activate_bluetooth layout. inflate builds the
 * view tree from that layout and passes its root to bind, which finds each required child by ID
 * and throws if any is absent. A returned object therefore has all six children set, and callers
 * read them from the public final fields and the top view from getRoot.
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

public final class ActivityActivateBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonActivate;

  @NonNull
  public final Guideline guide50;

  @NonNull
  public final ImageView imageActivateBluetooth;

  @NonNull
  public final TextView textActivateBluetooth;

  @NonNull
  public final TextView textAlreadyEnabled;

  @NonNull
  public final TextView textBluetoothRequired;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ActivityActivateBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonActivate, @NonNull Guideline guide50,
      @NonNull ImageView imageActivateBluetooth, @NonNull TextView textActivateBluetooth,
      @NonNull TextView textAlreadyEnabled, @NonNull TextView textBluetoothRequired) {
    this.rootView = rootView;
    this.buttonActivate = buttonActivate;
    this.guide50 = guide50;
    this.imageActivateBluetooth = imageActivateBluetooth;
    this.textActivateBluetooth = textActivateBluetooth;
    this.textAlreadyEnabled = textAlreadyEnabled;
    this.textBluetoothRequired = textBluetoothRequired;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivateBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater does not apply the root element's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivateBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. When attachToParent is true, the root is added with
    // addView afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_activate_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivateBluetoothBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the ID it looked
    // for, so the code after the block names the missing view. If several are missing, only the
    // first in this order is reported.
    missingId: {
      id = R.id.button_activate;
      // The cast throws ClassCastException if the view with this ID is of another type.
      Button buttonActivate = (Button) rootView.findViewById(id);
      if (buttonActivate == null) {
        break missingId;
      }

      id = R.id.guide_50;
      Guideline guide50 = (Guideline) rootView.findViewById(id);
      if (guide50 == null) {
        break missingId;
      }

      id = R.id.image_activate_bluetooth;
      ImageView imageActivateBluetooth = (ImageView) rootView.findViewById(id);
      if (imageActivateBluetooth == null) {
        break missingId;
      }

      id = R.id.text_activate_bluetooth;
      TextView textActivateBluetooth = (TextView) rootView.findViewById(id);
      if (textActivateBluetooth == null) {
        break missingId;
      }

      id = R.id.text_already_enabled;
      TextView textAlreadyEnabled = (TextView) rootView.findViewById(id);
      if (textAlreadyEnabled == null) {
        break missingId;
      }

      id = R.id.text_bluetooth_required;
      TextView textBluetoothRequired = (TextView) rootView.findViewById(id);
      if (textBluetoothRequired == null) {
        break missingId;
      }

      return new ActivityActivateBluetoothBinding((ConstraintLayout) rootView, buttonActivate,
          guide50, imageActivateBluetooth, textActivateBluetooth, textAlreadyEnabled,
          textBluetoothRequired);
    }
    // getResourceName turns the numeric ID into its resource name, so the message identifies the
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
