/*
 * Binds the activity_map_package layout, resolving a button, a list, a progress bar, a separator,
 * a toolbar and a nested section in a fixed order. The nested section under layout_parent is not
 * held as a plain view: bind hands it to AdapterMapPackageBinding.bind and keeps the returned
 * binding. inflate builds the tree and calls bind, and bind throws a NullPointerException naming
 * the first id it cannot find.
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

/**
 * Instances come only from bind, so every field, including the nested binding, is non-null and
 * fixed once constructed.
 */
public final class ActivityMapPackageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonChange;

  /**
   * Holds a binding object rather than a view. Its views are reached through it, and the view
   * under layout_parent itself is not stored in any field of this class.
   */
  @NonNull
  public final AdapterMapPackageBinding layoutParent;

  @NonNull
  public final RecyclerView listMapPackages;

  @NonNull
  public final ProgressBar progressBarIndeterminate;

  /**
   * Typed as plain View, so any view class with the separator_parent id is accepted.
   */
  @NonNull
  public final View separatorParent;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMapPackageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonChange, @NonNull AdapterMapPackageBinding layoutParent,
      @NonNull RecyclerView listMapPackages, @NonNull ProgressBar progressBarIndeterminate,
      @NonNull View separatorParent, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonChange = buttonChange;
    this.layoutParent = layoutParent;
    this.listMapPackages = listMapPackages;
    this.progressBarIndeterminate = progressBarIndeterminate;
    this.separatorParent = separatorParent;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root has no container for LayoutParams and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; a given parent only supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_map_package, parent, false);
    // Attaching happens before bind, so a failing bind leaves the root in parent. A true flag
    // requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout holding all required ids. A failure inside the nested bind
   * call also ends this method.
   */
  @NonNull
  public static ActivityMapPackageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.button_change;
      Button buttonChange = (Button) rootView.findViewById(id);
      if (buttonChange == null) {
        break missingId;
      }

      id = R.id.layout_parent;
      // The lookup is kept as a plain View because its contents are resolved by the nested binding
      // on the next steps, not by a cast here.
      View layoutParent = rootView.findViewById(id);
      if (layoutParent == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception from the nested bind propagates first,
      // even if list_map_packages or a later id is also missing.
      AdapterMapPackageBinding binding_layoutParent = AdapterMapPackageBinding.bind(layoutParent);

      id = R.id.list_map_packages;
      // The cast expects a RecyclerView; a view of another class with this id throws
      // ClassCastException.
      RecyclerView listMapPackages = (RecyclerView) rootView.findViewById(id);
      if (listMapPackages == null) {
        break missingId;
      }

      id = R.id.progress_bar_indeterminate;
      ProgressBar progressBarIndeterminate = (ProgressBar) rootView.findViewById(id);
      if (progressBarIndeterminate == null) {
        break missingId;
      }

      id = R.id.separator_parent;
      View separatorParent = rootView.findViewById(id);
      if (separatorParent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The nested binding is passed in place of the raw layout_parent view, so the constructor
      // never sees that view directly.
      return new ActivityMapPackageBinding((ConstraintLayout) rootView, buttonChange,
          binding_layoutParent, listMapPackages, progressBarIndeterminate, separatorParent, toolbar
          );
    }
    // The message uses the last id assigned, which is the one whose lookup returned null; failures
    // inside the nested bind never reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
