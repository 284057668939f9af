/*
 * Lists the four HUD screen layouts, each with a preview, a name and a checkmark on the one stored
 * in preferences. Tapping an unselected row stores that screen, sends it to the running service's
 * HUD state and moves the checkmark by changing the shared Screen objects in place. Each row's
 * customize button opens the preference screen that matches its layout.
 */
package com.ixvibex.digadeshud.device;

import static com.ixvibex.protocol.HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_CITY;
import static com.ixvibex.protocol.HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_DEFAULT;
import static com.ixvibex.protocol.HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_EXT_NAVI;
import static com.ixvibex.protocol.HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_TRAVEL;

import android.os.Bundle;
import android.view.View;

import com.ixvibex.digadeshud.BaseAdapter;
import com.ixvibex.digadeshud.BaseFragment;
import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.HUDState;
import com.ixvibex.digadeshud.databinding.AdapterLayoutBinding;
import com.ixvibex.digadeshud.databinding.FragmentChooseLayoutBinding;
import com.ixvibex.protocol.HUDProtocol.DISP_SCREEN_ID_T;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.List;

public class ChooseLayoutFragment extends BaseFragment<HomeActivity, FragmentChooseLayoutBinding> {

    /**
     * The same Screen objects are shared by the adapter and the tap listener, so flipping selected
     * is what the next bind draws.
     */
    private static class Screen {
        final DISP_SCREEN_ID_T screen;
        boolean selected;

        Screen(DISP_SCREEN_ID_T screen, boolean selected) {
            this.screen = screen;
            this.selected = selected;
        }
    }

    private static class LayoutAdapter extends BaseAdapter<Screen, AdapterLayoutBinding> {

        private final HomeActivity activity;

        LayoutAdapter(HomeActivity activity) {
            super(activity, AdapterLayoutBinding::inflate);
            this.activity = activity;
        }

        @Override
        protected void bind(BindingHolder<AdapterLayoutBinding> holder, AdapterLayoutBinding binding, Screen item, int position) {
            // The preview is set before the switch, so the default branch can clear it again for
            // any screen outside the four handled values.
            binding.imageLayout.setImageDrawable(HUDState.getScreenDrawable(activity, item.screen));

            switch (item.screen) {
                case DISP_SCREEN_CITY:
                    binding.textLayout.setText(R.string.layout_city_commute);
                    setButton(binding, R.string.layout_city_commute, R.xml.preferences_layout_city);
                    break;
                case DISP_SCREEN_TRAVEL:
                    binding.textLayout.setText(R.string.layout_travel);
                    setButton(binding, R.string.layout_travel, R.xml.preferences_layout_travel);
                    break;
                case DISP_SCREEN_DEFAULT:
                    binding.textLayout.setText(R.string.layout_default_minimized);
                    setButton(binding, R.string.layout_default_minimized, R.xml.preferences_layout_default);
                    break;
                case DISP_SCREEN_EXT_NAVI:
                    binding.textLayout.setText(R.string.layout_extended_navigation);
                    setButton(binding, R.string.layout_extended_navigation, R.xml.preferences_layout_extended);
                    break;
                // onViewCreated adds only the four values above, so rows it builds never reach
                // this branch.
                default:
                    binding.imageLayout.setImageBitmap(null);
                    binding.textLayout.setText("");
                    binding.buttonCustomize.setOnClickListener(null);
                    break;
            }

            binding.imageCheck.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        }

        /**
         * Each bind replaces the listener, capturing the title and preference XML IDs that
         * CustomizeLayoutFragment keeps in its arguments.
         */
        private void setButton(AdapterLayoutBinding binding, int title, int preferences) {
            binding.buttonCustomize.setOnClickListener(view ->
                    activity.showFragment(CustomizeLayoutFragment.newInstance(title, preferences), true));
        }
    }

    public ChooseLayoutFragment() {
        super(FragmentChooseLayoutBinding::inflate);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the stored value is none of the four, every row starts unselected.
        DISP_SCREEN_ID_T selectedScreen = HUDState.readScreen(activity.preferences);

        final List<Screen> screens = new ArrayList<>(3);

        screens.add(new Screen(DISP_SCREEN_CITY, selectedScreen == DISP_SCREEN_CITY));
        screens.add(new Screen(DISP_SCREEN_TRAVEL, selectedScreen == DISP_SCREEN_TRAVEL));
        screens.add(new Screen(DISP_SCREEN_DEFAULT, selectedScreen == DISP_SCREEN_DEFAULT));
        screens.add(new Screen(DISP_SCREEN_EXT_NAVI, selectedScreen == DISP_SCREEN_EXT_NAVI));

        LayoutAdapter adapter = new LayoutAdapter(activity);
        adapter.setItems(screens);

        adapter.setListener(item -> {
            // A tap on the current choice does nothing: no write, no send and no redraw.
            if (item.selected)
                return;

            // The preference is written first; the new screen is then sent to the HUD state once
            // the service is delivered.
            HUDState.writeScreen(activity.preferences, item.screen);

            activity.handle(HUDService.getInstance().subscribe(service ->
                    service.getHudState().screen.setScreen(item.screen)));

            // Rows are matched by identity, and only rows whose flag changes are redrawn. For
            // example, with TRAVEL (index 1) selected, tapping DEFAULT (index 2) clears and
            // redraws row 1, sets and redraws row 2, and leaves rows 0 and 3 alone.
            for (int i = 0, c = screens.size(); i < c; i++) {
                Screen screen = screens.get(i);
                if (screen == item) {
                    screen.selected = true;
                    adapter.notifyItemChanged(i);
                }
                else if (screen.selected) {
                    screen.selected = false;
                    adapter.notifyItemChanged(i);
                }
            }
        });

        // Flowable.range over 0..3 emits synchronously, so blockingFirst returns at once. With
        // DEFAULT stored, the filter passes only index 2, so the list scrolls there.
        binding.listLayouts.setAdapter(adapter);

        // Scrolls to the selected row, or to the first one when none is selected.
        binding.listLayouts.scrollToPosition(
                Flowable.range(0, screens.size())
                        .filter(position -> screens.get(position).selected)
                        .blockingFirst(0));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and action bar are set on every resume, and the bar is hidden again in
        // onPause.
        activity.setTitle(R.string.change_hud);
        activity.showActionBar(true);
    }

    @Override
    public void onPause() {
        activity.showActionBar(false);

        super.onPause();
    }
}
