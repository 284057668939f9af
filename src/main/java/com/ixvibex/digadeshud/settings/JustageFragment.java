/*
 * Shows the description of the Justage mode from a string resource and raises a static flag while
 * the fragment is resumed. The flag is set after super.onResume and cleared before super.onPause,
 * so getJustageActive reports true only between those two callbacks, and the action bar is shown
 * with the mode's title for the same span.
 */
package com.ixvibex.digadeshud.settings;

import android.os.Bundle;
import android.view.View;

import com.ixvibex.digadeshud.BaseFragment;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.FragmentJustageBinding;

/**
 * Darstellung eines Fensters mit Beschreibung was Justagemodus ist und was zu beachten ist eingebunden in
 * BaseFragment
 */

public class JustageFragment extends BaseFragment<HomeActivity, FragmentJustageBinding> {
    /**
     * Static, so it is shared by every instance and can be read without one.
     */
    public static boolean justageActive = false;

    public static boolean getJustageActive()
    {return justageActive;}

    public JustageFragment(){
        super(FragmentJustageBinding::inflate);
    }

        @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String content = getString(R.string.content_Justage_Modus);

        binding.textJustage.setText(content);
    }

    @Override
    public void onResume() {
        super.onResume();
        justageActive = true;
        activity.showActionBar(true);
        activity.setTitle(R.string.Justage_Modus);
    }

    @Override
    public void onPause() {
        activity.showActionBar(false);
        justageActive = false;
        super.onPause();
    }
}
