/*
 * Gives typed access to the adapter_voice_select views: a radioSelected RadioButton and the
 * textSize and textTitle text views. inflate creates the layout and hands the root to bind. bind
 * resolves radio_selected, text_size and text_title in that order and builds an instance only when
 * all three are found. The first missing view ends the lookup with a NullPointerException naming
 * its ID.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;

public final class AdapterVoiceSelectBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Declared as RadioButton. If radio_selected held a view of an unrelated type, bind would
     * throw ClassCastException at its assignment.
     */
    @NonNull
    public final RadioButton radioSelected;

    @NonNull
    public final TextView textSize;

    @NonNull
    public final TextView textTitle;

    private AdapterVoiceSelectBinding(@NonNull ConstraintLayout rootView,
            @NonNull RadioButton radioSelected, @NonNull TextView textSize,
            @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.radioSelected = radioSelected;
        this.textSize = textSize;
        this.textTitle = textTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterVoiceSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false).
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterVoiceSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout's own root is returned. The parent, if any,
        // still sets its layout params.
        View root = inflater.inflate(R.layout.adapter_voice_select, parent, false);
        if (attachToParent) {
            // Attaches only on request. A null parent with attachToParent true throws
            // NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterVoiceSelectBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the exception.
        int id;
        // Each break skips the remaining lookups and the constructor and goes straight to the
        // throw, carrying the failed ID in id.
        missingId: {
            id = R.id.radio_selected;
            RadioButton radioSelected = rootView.findViewById(id);
            if (radioSelected == null) {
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

            // All three views were found. The root must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            return new AdapterVoiceSelectBinding((ConstraintLayout) rootView, radioSelected,
                    textSize, textTitle);
        }
        // For example, a missing text_title gives "Missing required view with ID:
        // com.ixvibex.digadeshud:id/text_title".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
