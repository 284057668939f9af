/*
 * Wraps the preference_update layout's root ConstraintLayout, install ImageButton and ProgressBar
 * in one object, built either by inflating the layout or by finding the views under an existing
 * root. Both inflate overloads end in bind, which looks up each required ID in turn and throws on
 * the first one that is absent.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class PreferenceUpdateBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton buttonInstall;

    @NonNull
    public final ProgressBar progressBar;

    private PreferenceUpdateBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton buttonInstall, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.buttonInstall = buttonInstall;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreferenceUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PreferenceUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches the view here; it is added to the parent afterwards, so bind
        // always receives the layout's own root. Parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.preference_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreferenceUpdateBinding bind(@NonNull View rootView) {
        int id;
        // A missing view breaks out of this block with id still holding that view's ID, so the
        // message below names that resource. The root itself is cast to ConstraintLayout.
        missingId: {
            id = R.id.button_install;
            ImageButton buttonInstall = rootView.findViewById(id);
            if (buttonInstall == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            return new PreferenceUpdateBinding((ConstraintLayout) rootView, buttonInstall,
                    progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
