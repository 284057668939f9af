/*
 * Binds the activity_get_started layout: inflate creates the view tree and passes its root to
 * bind, which resolves six required ids in order and either returns an object holding them or
 * throws with the name of the first missing id.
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
 * Every instance comes from bind, so all six public view fields are non-null and fixed for the
 * object's lifetime.
 */
public final class ActivityGetStartedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonNext;

  /**
   * Typed as the ConstraintLayout Guideline helper, and required by bind like the visible views,
   * so a layout without guide_50 cannot be bound.
   */
  @NonNull
  public final Guideline guide50;

  @NonNull
  public final ImageView imageGetStarted;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final TextView textGetStarted;

  @NonNull
  public final TextView textSteps;

  private ActivityGetStartedBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonNext, @NonNull Guideline guide50, @NonNull ImageView imageGetStarted,
      @NonNull ImageView imageLogo, @NonNull TextView textGetStarted, @NonNull TextView textSteps) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.guide50 = guide50;
    this.imageGetStarted = imageGetStarted;
    this.imageLogo = imageLogo;
    this.textGetStarted = textGetStarted;
    this.textSteps = textSteps;
  }

  /**
   * Returns the exact view given to bind, already typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGetStartedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root has no container to take LayoutParams from and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGetStartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. A given parent only supplies LayoutParams, and attaching is done
    // in the next step.
    View root = inflater.inflate(R.layout.activity_get_started, parent, false);
    // The root is added to parent before binding, so a failing bind leaves it attached. A true
    // flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout that contains, or is, each required view. Otherwise bind
   * throws ClassCastException or NullPointerException.
   */
  @NonNull
  public static ActivityGetStartedBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // Each id is stored before its lookup so the shared error path names the right one. For
      // example, a layout lacking only text_steps passes the first five checks and reports
      // text_steps.
      id = R.id.button_next;
      Button buttonNext = (Button) rootView.findViewById(id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.guide_50;
      Guideline guide50 = (Guideline) rootView.findViewById(id);
      if (guide50 == null) {
        break missingId;
      }

      id = R.id.image_get_started;
      ImageView imageGetStarted = (ImageView) rootView.findViewById(id);
      if (imageGetStarted == null) {
        break missingId;
      }

      id = R.id.image_logo;
      ImageView imageLogo = (ImageView) rootView.findViewById(id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.text_get_started;
      TextView textGetStarted = (TextView) rootView.findViewById(id);
      if (textGetStarted == null) {
        break missingId;
      }

      id = R.id.text_steps;
      TextView textSteps = (TextView) rootView.findViewById(id);
      if (textSteps == null) {
        break missingId;
      }

      return new ActivityGetStartedBinding((ConstraintLayout) rootView, buttonNext, guide50,
          imageGetStarted, imageLogo, textGetStarted, textSteps);
    }
    // Turns the failing numeric id into its full resource name for the message; this happens only
    // after a break out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
