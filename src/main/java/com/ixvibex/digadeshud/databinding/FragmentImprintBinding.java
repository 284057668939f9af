/*
 * Wraps the fragment_imprint layout, whose only required child is the text_imprint TextView,
 * behind the ViewBinding interface. Both inflate overloads inflate the layout and then hand the
 * root to bind. bind looks up that single view and either builds the binding or throws a
 * NullPointerException naming the missing ID.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class FragmentImprintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textImprint;

  private FragmentImprintBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textImprint) {
    this.rootView = rootView;
    this.textImprint = textImprint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImprintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so root is always the inflated layout. It
    // is attached only through addView, and only when requested.
    View root = inflater.inflate(R.layout.fragment_imprint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImprintBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_imprint;
      TextView textImprint = rootView.findViewById(id);
      if (textImprint == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; otherwise it throws
      // ClassCastException.
      return new FragmentImprintBinding((ConstraintLayout) rootView, textImprint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
