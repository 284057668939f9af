/*
 * Gives the activity_select_voice screen typed access to its more button, voice RecyclerView,
 * progress bar and toolbar. inflate builds the view tree and bind resolves the four children by
 * id, so a holder exists only when all four are found. getRoot exposes the root ConstraintLayout.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class ActivitySelectVoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonMore;

  @NonNull
  public final RecyclerView listVoices;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reachable only from bind, after all four lookups succeeded.
   */
  private ActivitySelectVoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonMore, @NonNull RecyclerView listVoices,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonMore = buttonMore;
    this.listVoices = listVoices;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added to parent afterwards only when attachToParent is true,
   * so otherwise the passed parent serves just for layout params.
   */
  @NonNull
  public static ActivitySelectVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_select_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectVoiceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_more;
      Button buttonMore = rootView.findViewById(id);
      if (buttonMore == null) {
        break missingId;
      }

      id = R.id.list_voices;
      RecyclerView listVoices = rootView.findViewById(id);
      if (listVoices == null) {
        break missingId;
      }

      // progress_bar is one of the required views; removing it from the layout makes every bind
      // call throw.
      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting to ConstraintLayout fails if the root has another type.
      return new ActivitySelectVoiceBinding((ConstraintLayout) rootView, buttonMore, listVoices,
          progressBar, toolbar);
    }
    // getResourceName converts the int id captured at the break into a readable name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
