/*
 * Binds the activity_home layout in the same way: inflate builds the tree, and bind resolves
 * frame, the two gap views, image_signal, navigation and toolbar in that order. It then either
 * returns a holder of those views or throws a NullPointerException naming the first id it could
 * not find.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * All six child fields are non-null once an instance exists. gapLeft and gapRight are typed as
 * plain View, so any view class carrying those ids is accepted.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final View gapLeft;

  @NonNull
  public final View gapRight;

  @NonNull
  public final ImageView imageSignal;

  @NonNull
  public final BottomNavigationView navigation;

  @NonNull
  public final Toolbar toolbar;

  private ActivityHomeBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frame,
      @NonNull View gapLeft, @NonNull View gapRight, @NonNull ImageView imageSignal,
      @NonNull BottomNavigationView navigation, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.frame = frame;
    this.gapLeft = gapLeft;
    this.gapRight = gapRight;
    this.imageSignal = imageSignal;
    this.navigation = navigation;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view passed to bind, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no container to produce LayoutParams, and
    // the root stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; a non-null parent only lends its LayoutParams to the root.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // Attaching happens before bind, so the root remains in parent even if bind throws. A true
    // flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a ConstraintLayout, or if frame, image_signal,
   * navigation or toolbar has an unexpected class.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.frame;
      FrameLayout frame = (FrameLayout) rootView.findViewById(id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.gap_left;
      // There is no cast here, so this lookup can fail only by returning null.
      View gapLeft = rootView.findViewById(id);
      if (gapLeft == null) {
        break missingId;
      }

      id = R.id.gap_right;
      View gapRight = rootView.findViewById(id);
      if (gapRight == null) {
        break missingId;
      }

      id = R.id.image_signal;
      ImageView imageSignal = (ImageView) rootView.findViewById(id);
      if (imageSignal == null) {
        break missingId;
      }

      id = R.id.navigation;
      BottomNavigationView navigation = (BottomNavigationView) rootView.findViewById(id);
      if (navigation == null) {
        break missingId;
      }

      // This is the last check; after it every required view is known to exist.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityHomeBinding((ConstraintLayout) rootView, frame, gapLeft, gapRight,
          imageSignal, navigation, toolbar);
    }
    // Builds the error text from the last id assigned, which is the one whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
