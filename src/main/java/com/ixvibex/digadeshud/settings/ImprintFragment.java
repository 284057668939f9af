/*
 * Shows the imprint text from a string resource, parsed through Clickable so that tags keyed
 * "contact" and "phone" open a mail composer or the dialer, while any other key does nothing. The
 * action bar is shown with the imprint title while the fragment is resumed and hidden again on
 * pause.
 */
package com.ixvibex.digadeshud.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.ixvibex.digadeshud.BaseFragment;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.FragmentImprintBinding;

/**
 * Impressum mit Kontakt- und Internetinfos eingebunden in BaseFragment
 */

public class ImprintFragment extends BaseFragment<HomeActivity, FragmentImprintBinding> {

    public static final Uri CONTACT = Uri.parse("mailto:contact@imprint.example");
    public static final Uri PHONE = Uri.parse("tel:+15550100");

    public ImprintFragment() {
        super(FragmentImprintBinding::inflate);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String content = getString(R.string.content_imprint);

        // The keys must match the suffixes of the clickable tags in the imprint string resource.
        final Clickable clickable = new Clickable(key -> {
            if (key.equals("contact")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, CONTACT));
            } else if (key.equals("phone")) {
                startActivity(new Intent(Intent.ACTION_DIAL, PHONE));
            }
        });

        binding.textImprint.setText(clickable.apply(content));
        // Without this movement method the ClickableSpans would not receive taps.
        binding.textImprint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showActionBar(true);
        activity.setTitle(R.string.imprint);
    }

    @Override
    public void onPause() {
        activity.showActionBar(false);
        super.onPause();
    }
}
