/*
 * Binds the views of the fragment_device layout to typed fields, so callers reach them without
 * repeated lookups. A caller either inflates the layout through one of the two inflate overloads,
 * which both end in bind, or passes an already inflated root straight to bind. bind looks up all
 * thirteen child views in a fixed order. It builds the instance only when every one of them is
 * present; otherwise it throws, naming the first missing ID. getRoot hands back the top-level view
 * so the caller can place it in the screen.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class FragmentDeviceBinding implements ViewBinding {
  /**
   * Set only after bind has cast the passed view to ConstraintLayout, so the layout's top element
   * must be that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonChange;

  @NonNull
  public final ImageView imageBattery;

  @NonNull
  public final ImageView imageBluetooth;

  @NonNull
  public final ImageView imageBrightnessMax;

  @NonNull
  public final ImageView imageBrightnessMin;

  @NonNull
  public final ImageView imageDevice;

  @NonNull
  public final ImageView imagePair;

  @NonNull
  public final ImageView imageSelectedLayout;

  @NonNull
  public final SeekBar seekBrightness;

  @NonNull
  public final SwitchCompat switchBrightness;

  @NonNull
  public final TextView textBattery;

  @NonNull
  public final TextView textConnectionStatus;

  @NonNull
  public final TextView textDeviceName;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found and is non-null.
   */
  private FragmentDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonChange,
      @NonNull ImageView imageBattery, @NonNull ImageView imageBluetooth,
      @NonNull ImageView imageBrightnessMax, @NonNull ImageView imageBrightnessMin,
      @NonNull ImageView imageDevice, @NonNull ImageView imagePair,
      @NonNull ImageView imageSelectedLayout, @NonNull SeekBar seekBrightness,
      @NonNull SwitchCompat switchBrightness, @NonNull TextView textBattery,
      @NonNull TextView textConnectionStatus, @NonNull TextView textDeviceName) {
    this.rootView = rootView;
    this.buttonChange = buttonChange;
    this.imageBattery = imageBattery;
    this.imageBluetooth = imageBluetooth;
    this.imageBrightnessMax = imageBrightnessMax;
    this.imageBrightnessMin = imageBrightnessMin;
    this.imageDevice = imageDevice;
    this.imagePair = imagePair;
    this.imageSelectedLayout = imageSelectedLayout;
    this.seekBrightness = seekBrightness;
    this.switchBrightness = switchBrightness;
    this.textBattery = textBattery;
    this.textConnectionStatus = textConnectionStatus;
    this.textDeviceName = textDeviceName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The root's layout_* attributes are then not resolved against any
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are built for it. attachToRoot
    // stays false, so inflate returns the layout itself rather than the parent, and attaching is
    // left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_device, parent, false);
    // A true attachToParent needs a non-null parent; with null, parent.addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block. Each step stores its ID in id before searching, so a break leaves id holding
    // exactly the first missing view's ID for the error below.
    missingId: {
      id = R.id.button_change;
      // findViewById searches rootView and all its descendants. Assigning to a Button-typed local
      // throws ClassCastException if the view with this ID is of another class.
      Button buttonChange = rootView.findViewById(id);
      if (buttonChange == null) {
        break missingId;
      }

      id = R.id.image_battery;
      ImageView imageBattery = rootView.findViewById(id);
      if (imageBattery == null) {
        break missingId;
      }

      id = R.id.image_bluetooth;
      ImageView imageBluetooth = rootView.findViewById(id);
      if (imageBluetooth == null) {
        break missingId;
      }

      id = R.id.image_brightness_max;
      ImageView imageBrightnessMax = rootView.findViewById(id);
      if (imageBrightnessMax == null) {
        break missingId;
      }

      id = R.id.image_brightness_min;
      ImageView imageBrightnessMin = rootView.findViewById(id);
      if (imageBrightnessMin == null) {
        break missingId;
      }

      id = R.id.image_device;
      ImageView imageDevice = rootView.findViewById(id);
      if (imageDevice == null) {
        break missingId;
      }

      id = R.id.image_pair;
      ImageView imagePair = rootView.findViewById(id);
      if (imagePair == null) {
        break missingId;
      }

      id = R.id.image_selected_layout;
      ImageView imageSelectedLayout = rootView.findViewById(id);
      if (imageSelectedLayout == null) {
        break missingId;
      }

      id = R.id.seek_brightness;
      SeekBar seekBrightness = rootView.findViewById(id);
      if (seekBrightness == null) {
        break missingId;
      }

      id = R.id.switch_brightness;
      // The element under switch_brightness must be a SwitchCompat or a subclass of it, or the
      // typed assignment fails.
      SwitchCompat switchBrightness = rootView.findViewById(id);
      if (switchBrightness == null) {
        break missingId;
      }

      id = R.id.text_battery;
      TextView textBattery = rootView.findViewById(id);
      if (textBattery == null) {
        break missingId;
      }

      id = R.id.text_connection_status;
      TextView textConnectionStatus = rootView.findViewById(id);
      if (textConnectionStatus == null) {
        break missingId;
      }

      id = R.id.text_device_name;
      TextView textDeviceName = rootView.findViewById(id);
      if (textDeviceName == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentDeviceBinding((ConstraintLayout) rootView, buttonChange, imageBattery,
          imageBluetooth, imageBrightnessMax, imageBrightnessMin, imageDevice, imagePair,
          imageSelectedLayout, seekBrightness, switchBrightness, textBattery, textConnectionStatus,
          textDeviceName);
    }
    // getResourceName turns the numeric ID into its package:type/name form. For example, a missing
    // text_device_name yields a name ending in id/text_device_name, so the exception shows the
    // view's name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
