/*
 * Holds typed references to the eighteen child views of the fragment_navigation layout. These are
 * four ImageButtons, four nested ConstraintLayouts, three ImageViews, five TextViews, a
 * RecyclerView and a FragmentContainerView. inflate inflates the layout and delegates to bind,
 * which also works on its own with a root produced elsewhere. bind resolves each view in a fixed
 * order and constructs the binding only once all eighteen are found; the first missing one aborts
 * with a NullPointerException naming its resource. The field references never change after
 * construction.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class FragmentNavigationBinding implements ViewBinding {
  /**
   * Always the view passed to bind, cast to ConstraintLayout. It is distinct from the four nested
   * ConstraintLayout fields below.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonCenter;

  @NonNull
  public final ImageButton buttonCompass;

  @NonNull
  public final ImageButton buttonZoomIn;

  @NonNull
  public final ImageButton buttonZoomOut;

  /**
   * A nested ConstraintLayout. findViewById finds it anywhere below the root, not only among
   * direct children.
   */
  @NonNull
  public final ConstraintLayout clBluetoothDevice;

  @NonNull
  public final ConstraintLayout clDistanceDuration;

  @NonNull
  public final ConstraintLayout clInfoMenu;

  @NonNull
  public final ImageView ivBluetooth;

  @NonNull
  public final ImageView ivSound;

  @NonNull
  public final ImageView ivStatus;

  /**
   * Only the RecyclerView itself is bound. No adapter or layout manager is set here, so the caller
   * must supply them before any items appear.
   */
  @NonNull
  public final RecyclerView listWaypoints;

  /**
   * This is the FragmentContainerView, not a fragment. A fragment hosted in it has to be obtained
   * through a FragmentManager.
   */
  @NonNull
  public final FragmentContainerView mapFragment;

  @NonNull
  public final ConstraintLayout searchLayer;

  @NonNull
  public final TextView textInformation;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvSeperator;

  private FragmentNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonCenter, @NonNull ImageButton buttonCompass,
      @NonNull ImageButton buttonZoomIn, @NonNull ImageButton buttonZoomOut,
      @NonNull ConstraintLayout clBluetoothDevice, @NonNull ConstraintLayout clDistanceDuration,
      @NonNull ConstraintLayout clInfoMenu, @NonNull ImageView ivBluetooth,
      @NonNull ImageView ivSound, @NonNull ImageView ivStatus, @NonNull RecyclerView listWaypoints,
      @NonNull FragmentContainerView mapFragment, @NonNull ConstraintLayout searchLayer,
      @NonNull TextView textInformation, @NonNull TextView tvDevice, @NonNull TextView tvDistance,
      @NonNull TextView tvDuration, @NonNull TextView tvSeperator) {
    this.rootView = rootView;
    this.buttonCenter = buttonCenter;
    this.buttonCompass = buttonCompass;
    this.buttonZoomIn = buttonZoomIn;
    this.buttonZoomOut = buttonZoomOut;
    this.clBluetoothDevice = clBluetoothDevice;
    this.clDistanceDuration = clDistanceDuration;
    this.clInfoMenu = clInfoMenu;
    this.ivBluetooth = ivBluetooth;
    this.ivSound = ivSound;
    this.ivStatus = ivStatus;
    this.listWaypoints = listWaypoints;
    this.mapFragment = mapFragment;
    this.searchLayer = searchLayer;
    this.textInformation = textInformation;
    this.tvDevice = tvDevice;
    this.tvDistance = tvDistance;
    this.tvDuration = tvDuration;
    this.tvSeperator = tvSeperator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the caller to attach getRoot() wherever it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned root is the layout and not the parent.
    // Attaching happens only through the addView below.
    View root = inflater.inflate(R.layout.fragment_navigation, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, so when a break leaves the block, id
    // identifies exactly the view that was not found.
    missingId: {
      id = R.id.button_center;
      ImageButton buttonCenter = rootView.findViewById(id);
      if (buttonCenter == null) {
        break missingId;
      }

      id = R.id.button_compass;
      ImageButton buttonCompass = rootView.findViewById(id);
      if (buttonCompass == null) {
        break missingId;
      }

      id = R.id.button_zoom_in;
      ImageButton buttonZoomIn = rootView.findViewById(id);
      if (buttonZoomIn == null) {
        break missingId;
      }

      id = R.id.button_zoom_out;
      ImageButton buttonZoomOut = rootView.findViewById(id);
      if (buttonZoomOut == null) {
        break missingId;
      }

      id = R.id.cl_bluetooth_device;
      ConstraintLayout clBluetoothDevice = rootView.findViewById(id);
      if (clBluetoothDevice == null) {
        break missingId;
      }

      id = R.id.cl_distance_duration;
      ConstraintLayout clDistanceDuration = rootView.findViewById(id);
      if (clDistanceDuration == null) {
        break missingId;
      }

      id = R.id.cl_info_menu;
      ConstraintLayout clInfoMenu = rootView.findViewById(id);
      if (clInfoMenu == null) {
        break missingId;
      }

      id = R.id.iv_bluetooth;
      ImageView ivBluetooth = rootView.findViewById(id);
      if (ivBluetooth == null) {
        break missingId;
      }

      id = R.id.iv_sound;
      ImageView ivSound = rootView.findViewById(id);
      if (ivSound == null) {
        break missingId;
      }

      id = R.id.iv_status;
      ImageView ivStatus = rootView.findViewById(id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.list_waypoints;
      // Assigning to a RecyclerView-typed local means a view of another class under this ID raises
      // ClassCastException here, rather than producing null.
      RecyclerView listWaypoints = rootView.findViewById(id);
      if (listWaypoints == null) {
        break missingId;
      }

      id = R.id.mapFragment;
      FragmentContainerView mapFragment = rootView.findViewById(id);
      if (mapFragment == null) {
        break missingId;
      }

      id = R.id.search_layer;
      ConstraintLayout searchLayer = rootView.findViewById(id);
      if (searchLayer == null) {
        break missingId;
      }

      id = R.id.text_information;
      TextView textInformation = rootView.findViewById(id);
      if (textInformation == null) {
        break missingId;
      }

      id = R.id.tv_device;
      TextView tvDevice = rootView.findViewById(id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = rootView.findViewById(id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = rootView.findViewById(id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_seperator;
      TextView tvSeperator = rootView.findViewById(id);
      if (tvSeperator == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups return non-null. The cast throws
      // ClassCastException if the top element is not a ConstraintLayout.
      return new FragmentNavigationBinding((ConstraintLayout) rootView, buttonCenter, buttonCompass,
          buttonZoomIn, buttonZoomOut, clBluetoothDevice, clDistanceDuration, clInfoMenu,
          ivBluetooth, ivSound, ivStatus, listWaypoints, mapFragment, searchLayer, textInformation,
          tvDevice, tvDistance, tvDuration, tvSeperator);
    }
    // If only tv_seperator is absent, the seventeen earlier lookups succeed and the message ends
    // in id/tv_seperator. With several views absent, only the earliest in this order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
