/*
 * Gives typed access to the five views of the activity_bond layout. inflate builds the tree and
 * hands its root to bind, which checks each required child by ID in turn and throws, naming the
 * first one absent, before any object is built. Callers then read the children from the public
 * fields and the top view from getRoot.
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

public final class ActivityBondBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final Guideline guide50;

  @NonNull
  public final ImageView imagePairing;

  @NonNull
  public final TextView textPairing;

  @NonNull
  public final TextView textPairingDescription;

  /**
   * Private; every instance comes from bind with all five views already checked non-null.
   */
  private ActivityBondBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonNext,
      @NonNull Guideline guide50, @NonNull ImageView imagePairing, @NonNull TextView textPairing,
      @NonNull TextView textPairingDescription) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.guide50 = guide50;
    this.imagePairing = imagePairing;
    this.textPairing = textPairing;
    this.textPairingDescription = textPairingDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. When attachToParent is true, addView does, so
    // parent must not be null then.
    View root = inflater.inflate(R.layout.activity_bond, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBondBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this labelled block with id still naming that view, and the
    // remaining lookups are skipped.
    missingId: {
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

      id = R.id.image_pairing;
      ImageView imagePairing = (ImageView) rootView.findViewById(id);
      if (imagePairing == null) {
        break missingId;
      }

      id = R.id.text_pairing;
      TextView textPairing = (TextView) rootView.findViewById(id);
      if (textPairing == null) {
        break missingId;
      }

      id = R.id.text_pairing_description;
      TextView textPairingDescription = (TextView) rootView.findViewById(id);
      if (textPairingDescription == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; casting the root fails if the layout's top
      // view is not a ConstraintLayout.
      return new ActivityBondBinding((ConstraintLayout) rootView, buttonNext, guide50, imagePairing,
          textPairing, textPairingDescription);
    }
    // getResourceName turns the numeric ID into its resource name, which the NullPointerException
    // message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
