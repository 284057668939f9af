/*
 * Gives typed access to the adapter_waypoint views: a buttonAddRemove ImageButton, an editSearch
 * TextView inside an inputlayoutSearch FrameLayout, and an imageMarker and textMarker pair. The
 * inflate overloads build the layout and pass the root to bind. bind checks the five views in
 * field order and throws NullPointerException naming the first one missing. An instance therefore
 * always carries five non-null views under a ConstraintLayout root.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class AdapterWaypointBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton buttonAddRemove;

    /**
     * Typed as TextView, so a TextView subclass in the layout is stored here under that wider
     * type.
     */
    @NonNull
    public final TextView editSearch;

    @NonNull
    public final ImageView imageMarker;

    /**
     * Typed as FrameLayout. A FrameLayout subclass at inputlayout_search also fits this field.
     */
    @NonNull
    public final FrameLayout inputlayoutSearch;

    @NonNull
    public final TextView textMarker;

    private AdapterWaypointBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton buttonAddRemove, @NonNull TextView editSearch,
            @NonNull ImageView imageMarker, @NonNull FrameLayout inputlayoutSearch,
            @NonNull TextView textMarker) {
        this.rootView = rootView;
        this.buttonAddRemove = buttonAddRemove;
        this.editSearch = editSearch;
        this.imageMarker = imageMarker;
        this.inputlayoutSearch = inputlayoutSearch;
        this.textMarker = textMarker;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterWaypointBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the root unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterWaypointBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the inflated root itself comes back. The parent only
        // provides layout params until the optional addView below.
        View root = inflater.inflate(R.layout.adapter_waypoint, parent, false);
        if (attachToParent) {
            // With a null parent, passing attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterWaypointBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.button_add_remove;
            ImageButton buttonAddRemove = rootView.findViewById(id);
            if (buttonAddRemove == null) {
                break missingId;
            }

            id = R.id.edit_search;
            // findViewById casts to the declared type at this assignment. A view whose class is
            // not a TextView or a subclass of it throws ClassCastException here, not a
            // NullPointerException.
            TextView editSearch = rootView.findViewById(id);
            if (editSearch == null) {
                break missingId;
            }

            id = R.id.image_marker;
            ImageView imageMarker = rootView.findViewById(id);
            if (imageMarker == null) {
                break missingId;
            }

            id = R.id.inputlayout_search;
            // The same cast applies here: the view at inputlayout_search has to be a FrameLayout
            // or a subclass of it.
            FrameLayout inputlayoutSearch = rootView.findViewById(id);
            if (inputlayoutSearch == null) {
                break missingId;
            }

            id = R.id.text_marker;
            TextView textMarker = rootView.findViewById(id);
            if (textMarker == null) {
                break missingId;
            }

            // Reached only after all five lookups return non-null. The root is cast to
            // ConstraintLayout.
            return new AdapterWaypointBinding((ConstraintLayout) rootView, buttonAddRemove,
                    editSearch, imageMarker, inputlayoutSearch, textMarker);
        }
        // Turns id into its resource name so the exception identifies the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
