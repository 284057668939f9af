/*
 * Gives typed access to the adapter_layout views: a buttonCustomize Button, the imageCheck and
 * imageLayout images and a textLayout TextView. Callers inflate the layout through either inflate
 * overload or hand an existing root to bind. Either way, bind checks all four views before any
 * instance exists, so holding an instance means every public field is non-null.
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
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class AdapterLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Declared as Button. A view of an unrelated type at button_customize would make the
     * assignment in bind throw ClassCastException.
     */
    @NonNull
    public final Button buttonCustomize;

    @NonNull
    public final ImageView imageCheck;

    @NonNull
    public final ImageView imageLayout;

    @NonNull
    public final TextView textLayout;

    private AdapterLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button buttonCustomize, @NonNull ImageView imageCheck,
            @NonNull ImageView imageLayout, @NonNull TextView textLayout) {
        this.rootView = rootView;
        this.buttonCustomize = buttonCustomize;
        this.imageCheck = imageCheck;
        this.imageLayout = imageLayout;
        this.textLayout = textLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the returned root is detached and has no
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout's own root. The parent is
        // used only for layout params, and the optional attach happens separately below.
        View root = inflater.inflate(R.layout.adapter_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterLayoutBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the exception.
        int id;
        // The labelled block lets each check bail out with a single break to the shared throw
        // after it, rather than repeating the exception code four times.
        missingId: {
            id = R.id.button_customize;
            Button buttonCustomize = rootView.findViewById(id);
            if (buttonCustomize == null) {
                break missingId;
            }

            id = R.id.image_check;
            ImageView imageCheck = rootView.findViewById(id);
            if (imageCheck == null) {
                break missingId;
            }

            id = R.id.image_layout;
            ImageView imageLayout = rootView.findViewById(id);
            if (imageLayout == null) {
                break missingId;
            }

            id = R.id.text_layout;
            TextView textLayout = rootView.findViewById(id);
            if (textLayout == null) {
                break missingId;
            }

            // All four lookups succeeded. rootView is cast to ConstraintLayout, which fails with
            // ClassCastException for any other root type.
            return new AdapterLayoutBinding((ConstraintLayout) rootView, buttonCustomize,
                    imageCheck, imageLayout, textLayout);
        }
        // The numeric id is resolved back to a resource name so the exception names the missing
        // view, e.g. "...:id/text_layout".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
