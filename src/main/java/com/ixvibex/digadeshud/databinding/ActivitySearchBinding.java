/*
 * Wraps the activity_search layout so its search field, TextInputLayout, four favorite text views,
 * result RecyclerView and toolbar are available as final fields. Construction goes through bind,
 * called directly on an existing root or after either inflate overload builds one. bind checks the
 * eight views in declaration order and throws NullPointerException naming the first absent id.
 * getRoot returns the ConstraintLayout root that holds them all.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText editSearch;

  /**
   * Each of favorite1 through favorite4 is required: bind fails if any of the four ids is absent.
   */
  @NonNull
  public final TextView favorite1;

  @NonNull
  public final TextView favorite2;

  @NonNull
  public final TextView favorite3;

  @NonNull
  public final TextView favorite4;

  @NonNull
  public final TextInputLayout inputlayoutSearch;

  @NonNull
  public final RecyclerView listResults;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this constructor, after proving all eight child views are non-null.
   */
  private ActivitySearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText editSearch, @NonNull TextView favorite1, @NonNull TextView favorite2,
      @NonNull TextView favorite3, @NonNull TextView favorite4,
      @NonNull TextInputLayout inputlayoutSearch, @NonNull RecyclerView listResults,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.editSearch = editSearch;
    this.favorite1 = favorite1;
    this.favorite2 = favorite2;
    this.favorite3 = favorite3;
    this.favorite4 = favorite4;
    this.inputlayoutSearch = inputlayoutSearch;
    this.listResults = listResults;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView is called on it.
   * Because inflate is told not to attach, the root returned is the inflated layout itself.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so it stays readable after a break exits it.
    int id;
    missingId: {
      id = R.id.edit_search;
      TextInputEditText editSearch = rootView.findViewById(id);
      if (editSearch == null) {
        break missingId;
      }

      id = R.id.favorite1;
      TextView favorite1 = rootView.findViewById(id);
      if (favorite1 == null) {
        break missingId;
      }

      id = R.id.favorite2;
      TextView favorite2 = rootView.findViewById(id);
      if (favorite2 == null) {
        break missingId;
      }

      id = R.id.favorite3;
      TextView favorite3 = rootView.findViewById(id);
      if (favorite3 == null) {
        break missingId;
      }

      id = R.id.favorite4;
      TextView favorite4 = rootView.findViewById(id);
      if (favorite4 == null) {
        break missingId;
      }

      id = R.id.inputlayout_search;
      TextInputLayout inputlayoutSearch = rootView.findViewById(id);
      if (inputlayoutSearch == null) {
        break missingId;
      }

      id = R.id.list_results;
      RecyclerView listResults = rootView.findViewById(id);
      if (listResults == null) {
        break missingId;
      }

      // toolbar is typed as the AndroidX appcompat Toolbar; a platform Toolbar under this id would
      // throw ClassCastException here.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new ActivitySearchBinding((ConstraintLayout) rootView, editSearch, favorite1,
          favorite2, favorite3, favorite4, inputlayoutSearch, listResults, toolbar);
    }
    // For example, if favorite3 is the first lookup to return null, id still holds favorite3's
    // value and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
