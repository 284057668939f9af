/*
 * Bottom sheet that shows and edits the route preferences: five avoid switches and a fastest,
 * shortest or balanced route type. Each choice is stored in the inherited shared preferences as
 * soon as it changes. When the sheet is dismissed it asks the hosting HomeActivity to update its
 * navigation search, so the new options take effect there.
 */
package com.ixvibex.digadeshud.navigation;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.ixvibex.digadeshud.BaseBottomSheetDialogFragment;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.FragmentRouteOptionsBinding;
import com.here.android.mpa.routing.RouteOptions;

public class RouteOptionsDialog extends BaseBottomSheetDialogFragment<HomeActivity, FragmentRouteOptionsBinding> {

    public RouteOptionsDialog() {
        super(FragmentRouteOptionsBinding::inflate);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each switch is backed by a boolean key that defaults to false.
        setupSwitch(binding.switchTolls, "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_TOLLS");
        setupSwitch(binding.switchUnpaved, "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_UNPAVED");
        setupSwitch(binding.switchHighway, "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_HIGHWAY");
        setupSwitch(binding.switchTunnel, "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_TUNNEL");
        setupSwitch(binding.switchFerry, "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_FERRY");

        // The route type is stored as the enum name and defaults to FASTEST; valueOf throws
        // IllegalArgumentException if the stored text is not a type name.
        RouteOptions.Type routeType = RouteOptions.Type.valueOf(preferences.getString("COM_IXVIBEX_DIGADESHUD_PREFERENCE_SAVED_ROUTES", RouteOptions.Type.FASTEST.name()));
        switch (routeType) {
            case FASTEST:
                binding.radioFastestRoutes.setChecked(true);
                break;
            case SHORTEST:
                binding.radioShortestRoutes.setChecked(true);
                break;
            case BALANCED:
                binding.radioBalancedRoutes.setChecked(true);
                break;
            default:
                break;
        }
        // The listener is attached after the saved choice has been checked, so restoring it does
        // not write the preference back.
        binding.radiogroupRoutes.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            SharedPreferences.Editor editor = preferences.edit();
            // An id not matched here leaves the stored type unchanged, although apply still runs
            // on the editor.
            if (checkedId == R.id.radio_fastest_routes) {
                editor.putString("COM_IXVIBEX_DIGADESHUD_PREFERENCE_SAVED_ROUTES", RouteOptions.Type.FASTEST.name());
            } else if (checkedId == R.id.radio_shortest_routes) {
                editor.putString("COM_IXVIBEX_DIGADESHUD_PREFERENCE_SAVED_ROUTES", RouteOptions.Type.SHORTEST.name());
            } else if (checkedId == R.id.radio_balanced_routes) {
                editor.putString("COM_IXVIBEX_DIGADESHUD_PREFERENCE_SAVED_ROUTES", RouteOptions.Type.BALANCED.name());
            }
            editor.apply();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every dismissal, whether or not any option changed.
        activity.updateNavigationSearch();
    }

    private void setupSwitch(SwitchCompat switchCompat, String preference) {
        // The checked state is set before the listener is attached, so loading it causes no write.
        switchCompat.setChecked(preferences.getBoolean(preference, false));
        switchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> preferences.edit().putBoolean(preference, isChecked).apply());
    }
}
