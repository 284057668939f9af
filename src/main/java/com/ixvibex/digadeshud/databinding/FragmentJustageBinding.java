/*
 * Gives typed access to the fragment_justage layout's one ImageView and one TextView through the
 * ViewBinding interface. A caller obtains an instance from either inflate overload, or from bind
 * on an existing root; inflate always ends in bind. bind fetches the two views in order and fails
 * with a NullPointerException naming the first ID it cannot find.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class FragmentJustageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textJustage;

  private FragmentJustageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView textJustage) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textJustage = textJustage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentJustageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must place getRoot() into a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentJustageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_justage, parent, false);
    // A true attachToParent with a null parent makes parent.addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentJustageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_justage;
      TextView textJustage = rootView.findViewById(id);
      if (textJustage == null) {
        break missingId;
      }

      return new FragmentJustageBinding((ConstraintLayout) rootView, imageView, textJustage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If both views are absent, the message names imageView, because that lookup runs first.
    // text_justage is reported only when the image was found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
