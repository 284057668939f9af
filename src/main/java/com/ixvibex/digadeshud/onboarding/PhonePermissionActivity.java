/*
 * Asks for phone state, call log and contacts permissions together. Next always continues, granted
 * or not, so the step can be skipped. During onboarding it ends by opening HomeActivity with the
 * onboarding extra; otherwise it returns RESULT_OK. If all three are already granted, the request
 * button is hidden.
 */
package com.ixvibex.digadeshud.onboarding;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.databinding.ActivityPhonePermissionBinding;

public class PhonePermissionActivity extends BaseActivity<ActivityPhonePermissionBinding> {

    private static final int REQUEST_PHONE_STATE = 0x1934;

    private boolean onboarding;

    public PhonePermissionActivity() {
        super(ActivityPhonePermissionBinding::inflate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onboarding = getIntent().getBooleanExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", false);

        // All three must be granted to hide the request button; if any is missing, the button
        // stays and asks for all three again.
        if (checkSelfPermission(READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            binding.textAlreadyEnabled.setVisibility(View.VISIBLE);
            binding.buttonGive.setVisibility(View.GONE);
        }

        binding.buttonGive.setOnClickListener(v -> {
            requestPermissions(new String[]{READ_PHONE_STATE, READ_CALL_LOG, READ_CONTACTS}, REQUEST_PHONE_STATE);
        });
        binding.buttonNext.setOnClickListener(v -> {
            onEnabled();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_STATE:
                // Any single denial shows PermissionDeniedDialog and keeps the screen open, where
                // Next still works.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        PermissionDeniedDialog.show(this);
                        return;
                    }
                }
                // A full grant continues at once, without waiting for Next.
                onEnabled();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onEnabled() {
        if (onboarding) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", true);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
