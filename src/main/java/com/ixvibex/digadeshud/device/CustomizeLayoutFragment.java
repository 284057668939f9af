/*
 * Preference screen built from an XML resource and titled by a string resource, both passed as
 * fragment arguments. While resumed it shows the host's action bar and gaps and sets the title;
 * onPause hides the bar and gaps again.
 */
package com.ixvibex.digadeshud.device;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.XmlRes;
import androidx.preference.PreferenceFragmentCompat;

import com.ixvibex.digadeshud.HomeActivity;

public class CustomizeLayoutFragment extends PreferenceFragmentCompat {

    private static final String ARG_TITLE = "TITLE";
    private static final String ARG_PREFERENCES = "PREFERENCES";

    private HomeActivity activity;

    /**
     * Passing both IDs through arguments lets them survive when the framework recreates the
     * fragment.
     */
    public static CustomizeLayoutFragment newInstance(@StringRes int title, @XmlRes int preferences) {
        CustomizeLayoutFragment fragment = new CustomizeLayoutFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_PREFERENCES, preferences);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // activity stays null under any other host, and onResume and onPause use it unchecked, so
        // the host must be a HomeActivity.
        if (context instanceof HomeActivity)
            this.activity = (HomeActivity) context;
    }

    @Override
    public void onDetach() {
        activity = null;

        super.onDetach();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Bundle args = getArguments();
        if (args == null)
            return;

        addPreferencesFromResource(args.getInt(ARG_PREFERENCES));
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.showActionBar(true);
        activity.showGaps(true);

        // Without arguments, the bar and gaps are still shown, but no title is set and
        // onCreatePreferences loads nothing.
        Bundle args = getArguments();
        if (args == null)
            return;

        activity.setTitle(args.getInt(ARG_TITLE));
    }

    @Override
    public void onPause() {
        activity.showActionBar(false);
        activity.showGaps(false);

        super.onPause();
    }
}
