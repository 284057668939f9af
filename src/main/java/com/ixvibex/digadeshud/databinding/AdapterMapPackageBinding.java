/*
 * Gives typed access to the adapter_map_package views: a buttonInstall ImageButton, a progressBar,
 * and the textSize and textTitle text views. inflate builds the layout and delegates to bind. bind
 * looks the views up in that order and constructs the instance only if none is missing; otherwise
 * it throws NullPointerException naming the first missing ID.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class AdapterMapPackageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as ImageButton. bind's assignment would throw ClassCastException if button_install
     * were some other kind of view.
     */
    @NonNull
    public final ImageButton buttonInstall;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView textSize;

    @NonNull
    public final TextView textTitle;

    private AdapterMapPackageBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton buttonInstall, @NonNull ProgressBar progressBar,
            @NonNull TextView textSize, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.buttonInstall = buttonInstall;
        this.progressBar = progressBar;
        this.textSize = textSize;
        this.textTitle = textTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterMapPackageBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterMapPackageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with false yields correct layout params for the root without adding
        // it. attachToParent is honoured by the addView call below instead.
        View root = inflater.inflate(R.layout.adapter_map_package, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterMapPackageBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the exception.
        int id;
        // On the first null result, break leaves this block with id set to the failed lookup's ID.
        missingId: {
            id = R.id.button_install;
            ImageButton buttonInstall = rootView.findViewById(id);
            if (buttonInstall == null) {
                break missingId;
            }

            // progress_bar is looked up under this root only. findViewById searches the root and
            // its descendants, so a view with the same ID elsewhere on screen is not picked up.
            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.text_size;
            TextView textSize = rootView.findViewById(id);
            if (textSize == null) {
                break missingId;
            }

            id = R.id.text_title;
            TextView textTitle = rootView.findViewById(id);
            if (textTitle == null) {
                break missingId;
            }

            // All four views exist at this point. The cast requires the root to be a
            // ConstraintLayout.
            return new AdapterMapPackageBinding((ConstraintLayout) rootView, buttonInstall,
                    progressBar, textSize, textTitle);
        }
        // Resolves id to a name such as "com.ixvibex.digadeshud:id/text_size" for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
