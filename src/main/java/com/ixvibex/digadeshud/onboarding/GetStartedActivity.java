/*
 * First onboarding screen: it shows the setup steps with the site name turned into a tappable
 * link, and Next moves on to TermsOfUseActivity.
 */
package com.ixvibex.digadeshud.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;

import androidx.annotation.Nullable;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivityGetStartedBinding;
import com.ixvibex.digadeshud.settings.Clickable;

public class GetStartedActivity extends BaseActivity<ActivityGetStartedBinding> {

    public GetStartedActivity() {
        super(ActivityGetStartedBinding::inflate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wraps the site name in an HTML anchor so Clickable can turn the text into spans; its key
        // handler does nothing.
        String text = getString(R.string.get_started_steps).replace("www.hud-vendor.example", "<a href='https://www.hud-vendor.example/'>hud-vendor.example</a>");
        Clickable clickable = new Clickable(key -> {
        });
        binding.textSteps.setText(clickable.apply(text));
        // Without LinkMovementMethod the link spans would not react to taps.
        binding.textSteps.setMovementMethod(LinkMovementMethod.getInstance());

        binding.buttonNext.setOnClickListener(v -> {
            startActivity(new Intent(this, TermsOfUseActivity.class));
            finish();
        });
    }
}
