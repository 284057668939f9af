/*
 * Gives typed access to the views of the activity_voice_package layout: a toolbar, a scroll view,
 * a progress bar, two RecyclerViews, two label TextViews and the ConstraintLayout that holds the
 * lists. Both inflate overloads inflate the layout and pass its root to bind. bind looks up each
 * view once, in field order, and builds the instance only when all eight are found; otherwise it
 * throws. getRoot hands back the same root view that bind received.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class ActivityVoicePackageBinding implements ViewBinding {
    /**
     * Exposed only through getRoot. bind fills it by casting the root view it is given, so the
     * layout's top element has to be a ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView labelAvailableVoices;

    @NonNull
    public final TextView labelInstalledVoices;

    @NonNull
    public final ConstraintLayout layoutLists;

    @NonNull
    public final RecyclerView listAvailableVoices;

    @NonNull
    public final RecyclerView listInstalledVoices;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so instances come only from bind, which has already checked every argument against
     * null.
     */
    private ActivityVoicePackageBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView labelAvailableVoices, @NonNull TextView labelInstalledVoices,
            @NonNull ConstraintLayout layoutLists, @NonNull RecyclerView listAvailableVoices,
            @NonNull RecyclerView listInstalledVoices, @NonNull ProgressBar progressBar,
            @NonNull NestedScrollView scrollView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.labelAvailableVoices = labelAvailableVoices;
        this.labelInstalledVoices = labelInstalledVoices;
        this.layoutLists = layoutLists;
        this.listAvailableVoices = listAvailableVoices;
        this.listInstalledVoices = listInstalledVoices;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): with no parent, the root gets no layout params from
     * a container and is not attached anywhere.
     */
    @NonNull
    public static ActivityVoicePackageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVoicePackageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when the caller asked to attach. LayoutInflater
        // still uses the parent to build the root's layout params. With true it would return the
        // parent instead of the inflated root, and bind needs the root.
        View root = inflater.inflate(R.layout.activity_voice_package, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this throws NullPointerException
            // before bind runs.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Stops at the first missing view, in field order, and throws NullPointerException with its
     * resource name, e.g. "com.ixvibex.digadeshud:id/progress_bar". The root must be a
     * ConstraintLayout or the cast below throws ClassCastException.
     */
    @NonNull
    public static ActivityVoicePackageBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the exception.
        int id;
        // A failed lookup breaks out of this labelled block and skips the return. Control reaches
        // the code after the block only when id holds the ID of the view that was not found.
        missingId: {
            id = R.id.label_available_voices;
            // findViewById searches the root and all of its descendants and returns the first
            // match. It returns null when no view has this ID.
            TextView labelAvailableVoices = rootView.findViewById(id);
            if (labelAvailableVoices == null) {
                break missingId;
            }

            id = R.id.label_installed_voices;
            TextView labelInstalledVoices = rootView.findViewById(id);
            if (labelInstalledVoices == null) {
                break missingId;
            }

            id = R.id.layout_lists;
            ConstraintLayout layoutLists = rootView.findViewById(id);
            if (layoutLists == null) {
                break missingId;
            }

            id = R.id.list_available_voices;
            RecyclerView listAvailableVoices = rootView.findViewById(id);
            if (listAvailableVoices == null) {
                break missingId;
            }

            id = R.id.list_installed_voices;
            RecyclerView listInstalledVoices = rootView.findViewById(id);
            if (listInstalledVoices == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.scroll_view;
            NestedScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only after all eight lookups succeed.
            return new ActivityVoicePackageBinding((ConstraintLayout) rootView, labelAvailableVoices,
                    labelInstalledVoices, layoutLists, listAvailableVoices, listInstalledVoices,
                    progressBar, scrollView, toolbar);
        }
        // getResourceName turns the numeric ID into its package:type/name form, so the message
        // names the view in the layout's terms.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
