/*
 * Makes sure the device location setting is on, then opens PhonePermissionActivity during
 * onboarding or returns RESULT_OK otherwise. The settings screen returns no result, so the
 * activity marks that it sent the user there and checks the setting again in onResume.
 */
package com.ixvibex.digadeshud.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivityActivateLocationBinding;

public class ActivateLocationActivity extends BaseActivity<ActivityActivateLocationBinding> {

    private boolean onboarding;
    /**
     * Set only when the user is sent to settings, so onResume does not skip this screen when
     * location was already on and Next is shown.
     */
    private boolean activating;

    public ActivateLocationActivity() {
        super(ActivityActivateLocationBinding::inflate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onboarding = getIntent().getBooleanExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", false);

        if (isLocationEnabled()) {

            binding.textAlreadyEnabled.setVisibility(View.VISIBLE);

            binding.buttonActivate.setText(R.string.next);
            binding.buttonActivate.setOnClickListener(v -> {
                onEnabled();
            });

        } else {

            binding.buttonActivate.setOnClickListener(v -> {
                activating = true;
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If location is still off after returning from settings, the screen stays open and the
        // button can open settings again.
        if (activating && isLocationEnabled()) {
            onEnabled();
        }
    }

    private void onEnabled() {
        if (onboarding) {
            Intent intent = new Intent(this, PhonePermissionActivity.class);
            intent.putExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", true);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
