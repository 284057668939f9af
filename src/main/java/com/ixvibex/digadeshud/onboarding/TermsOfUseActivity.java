/*
 * The user must tick a checkbox before the activate button works. Pressing it clears the
 * first-start flag and opens ActivateBluetoothActivity in onboarding mode.
 */
package com.ixvibex.digadeshud.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;

import androidx.annotation.Nullable;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.databinding.ActivityTermsOfUseBinding;

public class TermsOfUseActivity extends BaseActivity<ActivityTermsOfUseBinding> {

    public TermsOfUseActivity() {
        super(ActivityTermsOfUseBinding::inflate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays disabled until the checkbox is ticked; unticking disables it again.
        binding.buttonActivate.setEnabled(false);

        // Lets the long text scroll inside its own view.
        binding.textLocationRequired.setMovementMethod(new ScrollingMovementMethod());

        binding.checkBox.setOnClickListener(v -> {
            binding.buttonActivate.setEnabled(binding.checkBox.isChecked());
        });

        binding.buttonActivate.setOnClickListener(v -> {
            // The first-start flag is cleared only here, after the terms are accepted.
            setFirstStart(false);

            Intent intent = new Intent(this, ActivateBluetoothActivity.class);
            intent.putExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", true);
            startActivity(intent);
            finish();
        });
    }
}
