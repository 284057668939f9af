/*
 * A preference whose bound row exposes its progress bar and install button, and whose get() hands
 * the preference out only once those views exist. If the row was already bound, get returns it at
 * once; otherwise it stores the emitter, and the next onBindViewHolder delivers the preference
 * through it and drops it. Both sides lock the preference, so a bind and a get cannot interleave
 * during that handoff.
 */
package com.ixvibex.digadeshud.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.ixvibex.digadeshud.R;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

public class ProgressPreference extends Preference {

    public ProgressBar progressBar;
    public ImageButton buttonInstall;

    /**
     * Holds one pending subscriber at a time; a later get before binding replaces it.
     */
    private SingleEmitter<ProgressPreference> emitter;

    public ProgressPreference(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ProgressPreference(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressPreference(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressPreference(@NonNull final Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The row layout must contain these ids, or findViewById returns null.
        progressBar = holder.itemView.findViewById(R.id.progress_bar);
        buttonInstall = holder.itemView.findViewById(R.id.button_install);
        synchronized (this) {
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onSuccess(this);
                emitter = null;
            }
        }
    }

    public synchronized Single<ProgressPreference> get() {
        if (progressBar != null) {
            return Single.just(this);
        } else {
            return Single.create(emitter -> this.emitter = emitter);
        }
    }
}
