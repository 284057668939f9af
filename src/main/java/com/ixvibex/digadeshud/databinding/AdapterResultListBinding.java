/*
 * Gives typed access to the two views of the adapter_result_list layout: an imageHistory ImageView
 * and a TextView in the name field. inflate creates the layout and passes its root to bind. bind
 * finds image_history and then name, and throws NullPointerException naming whichever is missing
 * first. The root must be a ConstraintLayout for the final cast to succeed.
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

public final class AdapterResultListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageHistory;

    @NonNull
    public final TextView name;

    private AdapterResultListBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageHistory, @NonNull TextView name) {
        this.rootView = rootView;
        this.imageHistory = imageHistory;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterResultListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and returns a root that is not attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterResultListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only contributes layout params here. attachToParent is applied after
        // inflation, so the inflated root is kept for bind.
        View root = inflater.inflate(R.layout.adapter_result_list, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterResultListBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the exception.
        int id;
        // If image_history is missing, break fires before name is looked up, so the message names
        // image_history even when both views are absent.
        missingId: {
            id = R.id.image_history;
            ImageView imageHistory = rootView.findViewById(id);
            if (imageHistory == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout.
            return new AdapterResultListBinding((ConstraintLayout) rootView, imageHistory, name);
        }
        // Converts id to its package:id/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
