/*
 * Gives typed access to the four views of the adapter_device layout: the imageDevice and imageRssi
 * images and the textAddress and textName text views. inflate creates the layout and passes its
 * root to bind. bind finds the views in that order and throws NullPointerException naming the
 * first ID it cannot find. The root itself must be a ConstraintLayout, because bind casts it.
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

public final class AdapterDeviceBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageDevice;

    @NonNull
    public final ImageView imageRssi;

    @NonNull
    public final TextView textAddress;

    @NonNull
    public final TextView textName;

    private AdapterDeviceBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageDevice, @NonNull ImageView imageRssi,
            @NonNull TextView textAddress, @NonNull TextView textName) {
        this.rootView = rootView;
        this.imageDevice = imageDevice;
        this.imageRssi = imageRssi;
        this.textAddress = textAddress;
        this.textName = textName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root's layout params come only from the layout file.
     */
    @NonNull
    public static AdapterDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, supplies layout params for the root. Attaching is left to the
        // check below so that the inflated root, not the parent, is what reaches bind.
        View root = inflater.inflate(R.layout.adapter_device, parent, false);
        if (attachToParent) {
            // A null parent combined with attachToParent true throws NullPointerException on this
            // call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterDeviceBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the exception.
        int id;
        // Each null lookup jumps past the return to the exception code below, with id still
        // holding the ID that failed.
        missingId: {
            id = R.id.image_device;
            ImageView imageDevice = rootView.findViewById(id);
            if (imageDevice == null) {
                break missingId;
            }

            id = R.id.image_rssi;
            ImageView imageRssi = rootView.findViewById(id);
            if (imageRssi == null) {
                break missingId;
            }

            id = R.id.text_address;
            TextView textAddress = rootView.findViewById(id);
            if (textAddress == null) {
                break missingId;
            }

            id = R.id.text_name;
            TextView textName = rootView.findViewById(id);
            if (textName == null) {
                break missingId;
            }

            // Runs only when all four views exist. The cast throws ClassCastException if the root
            // is some other ViewGroup.
            return new AdapterDeviceBinding((ConstraintLayout) rootView, imageDevice, imageRssi,
                    textAddress, textName);
        }
        // For example, if image_rssi is the first view missing, the message reads "Missing
        // required view with ID: com.ixvibex.digadeshud:id/image_rssi".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
