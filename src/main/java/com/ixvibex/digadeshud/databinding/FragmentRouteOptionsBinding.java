/*
 * Exposes the twenty-one child views of the fragment_route_options layout. These are three radio
 * buttons and their RadioGroup, five switches, eight text views, and the containers around them.
 * Callers get an instance through inflate, which inflates and then binds, or through bind on an
 * existing root. bind checks each view in declaration order and builds the binding only after all
 * are present; otherwise it throws a NullPointerException naming the first absent ID. The binding
 * attaches no listeners and reads no state, so wiring the switches and radio group is left to the
 * caller.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class FragmentRouteOptionsBinding implements ViewBinding {
  /**
   * Holds the view passed to bind after casting it to ConstraintLayout. routesLayer and tollsLayer
   * are separate nested layouts found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView labelFerry;

  @NonNull
  public final TextView labelHighway;

  @NonNull
  public final TextView labelTunnel;

  @NonNull
  public final TextView labelUnpaved;

  @NonNull
  public final LinearLayout llTvRoutes;

  /**
   * The three radio buttons are bound one by one in addition to radiogroupRoutes. Callers can
   * therefore check or read a single button directly, or ask the group for its checked ID.
   */
  @NonNull
  public final AppCompatRadioButton radioBalancedRoutes;

  @NonNull
  public final AppCompatRadioButton radioFastestRoutes;

  @NonNull
  public final AppCompatRadioButton radioShortestRoutes;

  @NonNull
  public final RadioGroup radiogroupRoutes;

  @NonNull
  public final ConstraintLayout routesLayer;

  /**
   * Typed as plain View, so this lookup accepts any widget class under the ID and can fail only by
   * returning null, never with ClassCastException.
   */
  @NonNull
  public final View seperator;

  /**
   * Each switch field is a SwitchCompat, so the element under its ID must be that class or a
   * subclass for bind to succeed.
   */
  @NonNull
  public final SwitchCompat switchFerry;

  @NonNull
  public final SwitchCompat switchHighway;

  @NonNull
  public final SwitchCompat switchTolls;

  @NonNull
  public final SwitchCompat switchTunnel;

  @NonNull
  public final SwitchCompat switchUnpaved;

  @NonNull
  public final ConstraintLayout tollsLayer;

  @NonNull
  public final TextView tvBalancedRoutes;

  @NonNull
  public final TextView tvFastestRoutes;

  @NonNull
  public final TextView tvShortestRoutes;

  @NonNull
  public final TextView tvTolls;

  /**
   * Private, so the only way to construct the binding is through bind, after every one of the
   * twenty-one views has been found.
   */
  private FragmentRouteOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView labelFerry, @NonNull TextView labelHighway, @NonNull TextView labelTunnel,
      @NonNull TextView labelUnpaved, @NonNull LinearLayout llTvRoutes,
      @NonNull AppCompatRadioButton radioBalancedRoutes,
      @NonNull AppCompatRadioButton radioFastestRoutes,
      @NonNull AppCompatRadioButton radioShortestRoutes, @NonNull RadioGroup radiogroupRoutes,
      @NonNull ConstraintLayout routesLayer, @NonNull View seperator,
      @NonNull SwitchCompat switchFerry, @NonNull SwitchCompat switchHighway,
      @NonNull SwitchCompat switchTolls, @NonNull SwitchCompat switchTunnel,
      @NonNull SwitchCompat switchUnpaved, @NonNull ConstraintLayout tollsLayer,
      @NonNull TextView tvBalancedRoutes, @NonNull TextView tvFastestRoutes,
      @NonNull TextView tvShortestRoutes, @NonNull TextView tvTolls) {
    this.rootView = rootView;
    this.labelFerry = labelFerry;
    this.labelHighway = labelHighway;
    this.labelTunnel = labelTunnel;
    this.labelUnpaved = labelUnpaved;
    this.llTvRoutes = llTvRoutes;
    this.radioBalancedRoutes = radioBalancedRoutes;
    this.radioFastestRoutes = radioFastestRoutes;
    this.radioShortestRoutes = radioShortestRoutes;
    this.radiogroupRoutes = radiogroupRoutes;
    this.routesLayer = routesLayer;
    this.seperator = seperator;
    this.switchFerry = switchFerry;
    this.switchHighway = switchHighway;
    this.switchTolls = switchTolls;
    this.switchTunnel = switchTunnel;
    this.switchUnpaved = switchUnpaved;
    this.tollsLayer = tollsLayer;
    this.tvBalancedRoutes = tvBalancedRoutes;
    this.tvFastestRoutes = tvFastestRoutes;
    this.tvShortestRoutes = tvShortestRoutes;
    this.tvTolls = tvTolls;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout on every call. It is the view a caller adds to a
    // container, or the one already added when attachToParent was true.
    return rootView;
  }

  @NonNull
  public static FragmentRouteOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment. The root's layout_* attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is supplied, so root is the inflated layout
    // itself. The parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_route_options, parent, false);
    // A true attachToParent requires a non-null parent; with null, parent.addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block. Setting id before each findViewById means a break carries the ID of the first
    // view not found down to the error message.
    missingId: {
      id = R.id.label_ferry;
      TextView labelFerry = rootView.findViewById(id);
      if (labelFerry == null) {
        break missingId;
      }

      id = R.id.label_highway;
      TextView labelHighway = rootView.findViewById(id);
      if (labelHighway == null) {
        break missingId;
      }

      id = R.id.label_tunnel;
      TextView labelTunnel = rootView.findViewById(id);
      if (labelTunnel == null) {
        break missingId;
      }

      id = R.id.label_unpaved;
      TextView labelUnpaved = rootView.findViewById(id);
      if (labelUnpaved == null) {
        break missingId;
      }

      id = R.id.ll_tv_routes;
      LinearLayout llTvRoutes = rootView.findViewById(id);
      if (llTvRoutes == null) {
        break missingId;
      }

      id = R.id.radio_balanced_routes;
      // The generic findViewById return is assigned to an AppCompatRadioButton local. A plain
      // RadioButton, or another class, under this ID throws ClassCastException.
      AppCompatRadioButton radioBalancedRoutes = rootView.findViewById(id);
      if (radioBalancedRoutes == null) {
        break missingId;
      }

      id = R.id.radio_fastest_routes;
      AppCompatRadioButton radioFastestRoutes = rootView.findViewById(id);
      if (radioFastestRoutes == null) {
        break missingId;
      }

      id = R.id.radio_shortest_routes;
      AppCompatRadioButton radioShortestRoutes = rootView.findViewById(id);
      if (radioShortestRoutes == null) {
        break missingId;
      }

      id = R.id.radiogroup_routes;
      RadioGroup radiogroupRoutes = rootView.findViewById(id);
      if (radiogroupRoutes == null) {
        break missingId;
      }

      id = R.id.routes_layer;
      ConstraintLayout routesLayer = rootView.findViewById(id);
      if (routesLayer == null) {
        break missingId;
      }

      id = R.id.seperator;
      View seperator = rootView.findViewById(id);
      if (seperator == null) {
        break missingId;
      }

      id = R.id.switch_ferry;
      SwitchCompat switchFerry = rootView.findViewById(id);
      if (switchFerry == null) {
        break missingId;
      }

      id = R.id.switch_highway;
      SwitchCompat switchHighway = rootView.findViewById(id);
      if (switchHighway == null) {
        break missingId;
      }

      id = R.id.switch_tolls;
      SwitchCompat switchTolls = rootView.findViewById(id);
      if (switchTolls == null) {
        break missingId;
      }

      id = R.id.switch_tunnel;
      SwitchCompat switchTunnel = rootView.findViewById(id);
      if (switchTunnel == null) {
        break missingId;
      }

      id = R.id.switch_unpaved;
      SwitchCompat switchUnpaved = rootView.findViewById(id);
      if (switchUnpaved == null) {
        break missingId;
      }

      id = R.id.tolls_layer;
      ConstraintLayout tollsLayer = rootView.findViewById(id);
      if (tollsLayer == null) {
        break missingId;
      }

      id = R.id.tv_balanced_routes;
      TextView tvBalancedRoutes = rootView.findViewById(id);
      if (tvBalancedRoutes == null) {
        break missingId;
      }

      id = R.id.tv_fastest_routes;
      TextView tvFastestRoutes = rootView.findViewById(id);
      if (tvFastestRoutes == null) {
        break missingId;
      }

      id = R.id.tv_shortest_routes;
      TextView tvShortestRoutes = rootView.findViewById(id);
      if (tvShortestRoutes == null) {
        break missingId;
      }

      id = R.id.tv_tolls;
      TextView tvTolls = rootView.findViewById(id);
      if (tvTolls == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null. The cast fails with
      // ClassCastException if the top element is not a ConstraintLayout.
      return new FragmentRouteOptionsBinding((ConstraintLayout) rootView, labelFerry, labelHighway,
          labelTunnel, labelUnpaved, llTvRoutes, radioBalancedRoutes, radioFastestRoutes,
          radioShortestRoutes, radiogroupRoutes, routesLayer, seperator, switchFerry, switchHighway,
          switchTolls, switchTunnel, switchUnpaved, tollsLayer, tvBalancedRoutes, tvFastestRoutes,
          tvShortestRoutes, tvTolls);
    }
    // If both switch_ferry and tv_tolls are absent, the earlier switch_ferry lookup breaks first,
    // so only switch_ferry is named. Once it is present, the next bind reports tv_tolls.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
