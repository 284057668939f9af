/*
 * Gives typed access to the fragment_choose_layout views: a listLayouts RecyclerView and a
 * textChooseHud TextView under a ConstraintLayout root. inflate builds the layout and passes the
 * root to bind. bind checks both views before constructing the binding, so a returned instance
 * never has a null field.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class FragmentChooseLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView listLayouts;

    @NonNull
    public final TextView textChooseHud;

    private FragmentChooseLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView listLayouts, @NonNull TextView textChooseHud) {
        this.rootView = rootView;
        this.listLayouts = listLayouts;
        this.textChooseHud = textChooseHud;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChooseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attaching, so the root's size comes only from the layout's own
        // attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChooseLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, decides the root's layout params without attaching it. The
        // caller's attachToParent is applied by the separate check below.
        View root = inflater.inflate(R.layout.fragment_choose_layout, parent, false);
        if (attachToParent) {
            // Attaching with a null parent throws NullPointerException on this call.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * list_layouts is checked before text_choose_hud. The first one missing is named in the
     * NullPointerException, e.g. "com.ixvibex.digadeshud:id/list_layouts".
     */
    @NonNull
    public static FragmentChooseLayoutBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the exception.
        int id;
        // The first null lookup breaks to the code after this block, skipping any remaining lookup
        // and the constructor.
        missingId: {
            id = R.id.list_layouts;
            RecyclerView listLayouts = rootView.findViewById(id);
            if (listLayouts == null) {
                break missingId;
            }

            id = R.id.text_choose_hud;
            TextView textChooseHud = rootView.findViewById(id);
            if (textChooseHud == null) {
                break missingId;
            }

            // Both views exist. The cast requires the root to be a ConstraintLayout and throws
            // ClassCastException otherwise.
            return new FragmentChooseLayoutBinding((ConstraintLayout) rootView, listLayouts,
                    textChooseHud);
        }
        // Resolves the failed id to its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
