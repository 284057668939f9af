/*
 * Gives the activity_update screen typed handles to its update button, progress bar, toolbar and
 * six text views. bind resolves the nine children by id in declaration order and builds the holder
 * only when every lookup succeeds. Otherwise it throws NullPointerException with the resource name
 * of the first absent view. Both inflate overloads create the tree first and then delegate to
 * bind, and getRoot returns the root ConstraintLayout.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class ActivityUpdateBinding implements ViewBinding {
  /**
   * Same instance bind received, so getRoot never creates a new view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonUpdate;

  @NonNull
  public final TextView labelNewestVersion;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textCurrentVersion;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textNewestVersion;

  @NonNull
  public final TextView textProgress;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so instances exist only after bind has found all nine child views.
   */
  private ActivityUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonUpdate, @NonNull TextView labelNewestVersion,
      @NonNull ProgressBar progressBar, @NonNull TextView textCurrentVersion,
      @NonNull TextView textDescription, @NonNull TextView textNewestVersion,
      @NonNull TextView textProgress, @NonNull TextView textStatus, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonUpdate = buttonUpdate;
    this.labelNewestVersion = labelNewestVersion;
    this.progressBar = progressBar;
    this.textCurrentVersion = textCurrentVersion;
    this.textDescription = textDescription;
    this.textNewestVersion = textNewestVersion;
    this.textProgress = textProgress;
    this.textStatus = textStatus;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent: no layout params come from a container and nothing
   * is attached.
   */
  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly; when attachToParent is true the root is added with addView
   * afterwards, which throws NullPointerException if parent is null.
   */
  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    // Assigned before each findViewById, so at a break it holds the id that returned null.
    int id;
    missingId: {
      id = R.id.button_update;
      Button buttonUpdate = rootView.findViewById(id);
      if (buttonUpdate == null) {
        break missingId;
      }

      // label_newest_version and text_newest_version are separate required ids; each needs its own
      // view in the layout.
      id = R.id.label_newest_version;
      TextView labelNewestVersion = rootView.findViewById(id);
      if (labelNewestVersion == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_current_version;
      TextView textCurrentVersion = rootView.findViewById(id);
      if (textCurrentVersion == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView textDescription = rootView.findViewById(id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_newest_version;
      TextView textNewestVersion = rootView.findViewById(id);
      if (textNewestVersion == null) {
        break missingId;
      }

      id = R.id.text_progress;
      TextView textProgress = rootView.findViewById(id);
      if (textProgress == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = rootView.findViewById(id);
      if (textStatus == null) {
        break missingId;
      }

      // The last lookup; its failure is reported only when all eight views before it were found.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityUpdateBinding((ConstraintLayout) rootView, buttonUpdate,
          labelNewestVersion, progressBar, textCurrentVersion, textDescription, textNewestVersion,
          textProgress, textStatus, toolbar);
    }
    // Builds the message from the resource name rather than the raw int, so a missing text_status
    // view is reported in its full package:id/text_status form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
