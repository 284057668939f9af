/*
 * Holds typed references to the views of the activity_scan layout: a next button, a guideline, a
 * pairing image, a device RecyclerView and three text views. inflate creates the tree and
 * delegates to bind, which looks each view up by id. bind either returns a complete holder or
 * throws for the first id it cannot find. Callers use getRoot as the content view and the public
 * fields for wiring.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class ActivityScanBinding implements ViewBinding {
  /**
   * Always the same object bind received, exposed unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final Guideline guide50;

  @NonNull
  public final ImageView imagePairing;

  @NonNull
  public final RecyclerView listDevices;

  @NonNull
  public final TextView textLooking;

  @NonNull
  public final TextView textPairing;

  @NonNull
  public final TextView textPairingDescription;

  private ActivityScanBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonNext,
      @NonNull Guideline guide50, @NonNull ImageView imagePairing,
      @NonNull RecyclerView listDevices, @NonNull TextView textLooking,
      @NonNull TextView textPairing, @NonNull TextView textPairingDescription) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.guide50 = guide50;
    this.imagePairing = imagePairing;
    this.listDevices = listDevices;
    this.textLooking = textLooking;
    this.textPairing = textPairing;
    this.textPairingDescription = textPairingDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false keeps the return value the inflated root rather than parent,
   * which bind requires. Attaching is then done manually, so attachToParent true needs a non-null
   * parent.
   */
  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // Updated before every lookup so the failure path below knows which id ended the block.
    int id;
    missingId: {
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

      id = R.id.image_pairing;
      ImageView imagePairing = rootView.findViewById(id);
      if (imagePairing == null) {
        break missingId;
      }

      // findViewById searches rootView and all of its descendants, so list_devices may sit at any
      // depth. A view of another type under this id would fail the assignment with
      // ClassCastException.
      id = R.id.list_devices;
      RecyclerView listDevices = rootView.findViewById(id);
      if (listDevices == null) {
        break missingId;
      }

      id = R.id.text_looking;
      TextView textLooking = rootView.findViewById(id);
      if (textLooking == null) {
        break missingId;
      }

      id = R.id.text_pairing;
      TextView textPairing = rootView.findViewById(id);
      if (textPairing == null) {
        break missingId;
      }

      id = R.id.text_pairing_description;
      TextView textPairingDescription = rootView.findViewById(id);
      if (textPairingDescription == null) {
        break missingId;
      }

      return new ActivityScanBinding((ConstraintLayout) rootView, buttonNext, guide50, imagePairing,
          listDevices, textLooking, textPairing, textPairingDescription);
    }
    // Only one id is reported even if several views are missing, because the first failed lookup
    // breaks out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
