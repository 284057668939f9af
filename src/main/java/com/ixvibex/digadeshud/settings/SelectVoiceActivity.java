/*
 * Shows the installed voice packages as a single-choice list that begins with a "no voice" row,
 * and stores the chosen package ID as a string under the VOICE_SKIN preference. Each resume
 * reloads the packages from the HUD service and keeps the list hidden behind a progress bar until
 * they arrive. The adapter then takes over. It reads the stored ID, resets it to -1 when that
 * package is no longer installed, and on every change writes the preference and calls
 * updateNavigationVoice. The activity's bind fills each row's text, while the adapter manages the
 * radio buttons.
 */
package com.ixvibex.digadeshud.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.BaseAdapter;
import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivitySelectVoiceBinding;
import com.ixvibex.digadeshud.databinding.AdapterVoiceSelectBinding;
import com.ixvibex.digadeshud.navigation.NavigationService;
import com.here.android.mpa.guidance.VoicePackage;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

public class SelectVoiceActivity extends BaseActivity<ActivitySelectVoiceBinding> {

  private static final String TAG = SelectVoiceActivity.class.getSimpleName();

  private SharedPreferences layoutPreferences;
  private VoiceSelectAdapter adapter;

  public SelectVoiceActivity() {
    super(ActivitySelectVoiceBinding::inflate);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupActionBar(binding.toolbar, true);

    setTitle(R.string.installed_voice_packages);

    adapter = new VoiceSelectAdapter(this);
    binding.listVoices.setAdapter(adapter);
    binding.listVoices.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

    // The "more" button opens the full install/uninstall screen. Because onResume reloads the
    // list, packages changed there appear here on return.
    binding.buttonMore.setOnClickListener(v -> {
      startActivity(new Intent(this, VoicePackageActivity.class));
    });
  }

  @Override
  protected void onResume() {
    super.onResume();

    updateVoices();
  }

  private void updateVoices() {
    // The list and the button are shown again only on success. On error a toast appears and the
    // progress bar stays visible.
    binding.listVoices.setVisibility(View.GONE);
    binding.buttonMore.setVisibility(View.GONE);
    binding.progressBar.setVisibility(View.VISIBLE);

    // Each emission of a service fetches its voice packages and replaces the whole list.
    handle(HUDService
      .getInstance()
      .flatMapSingle(service -> service.navigation.getVoicePackages())
      .subscribe(voicePackages -> {
        // the leading entry without a voice package stands for "no voice"
        List<NavigationService.FullVoicePackage> list = Flowable
          .just(new NavigationService.FullVoicePackage())
          .concatWith(Flowable.fromIterable(voicePackages).filter(voicePackage -> voicePackage.installed))
          .toList()
          .blockingGet();
        adapter.setItems(list);

        binding.listVoices.setVisibility(View.VISIBLE);
        binding.buttonMore.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.GONE);
      }, e -> showToast(e.getMessage())));
  }

  /**
   * A row with no package shows the voice_none title and an empty second line. A TTS package shows
   * only the street-name text. A recorded voice shows the natural-voice text plus its gender, and
   * any gender other than MALE or FEMALE leaves just the prefix and ", ".
   */
  private void bind(AdapterVoiceSelectBinding binding, NavigationService.FullVoicePackage voicePackage) {
    if (voicePackage.voicePackage != null) {
      binding.textTitle.setText(voicePackage.voicePackage.getLocalizedLanguage());

      StringBuilder sb = new StringBuilder();
      if (voicePackage.voicePackage.isTts()) {
        sb.append(getString(R.string.with_street_name_announcements));
      } else {
        sb.append(getString(R.string.natural_sounding_voice)).append(", ");
        switch (voicePackage.voicePackage.getGender()) {
          case MALE: sb.append(getString(R.string.male)); break;
          case FEMALE: sb.append(getString(R.string.female)); break;
          default: break;
        }
      }
      binding.textSize.setText(sb.toString());
    } else {
      binding.textTitle.setText(R.string.voice_none);
      binding.textSize.setText("");
    }
  }

  /**
   * Called each time the adapter writes a new VOICE_SKIN value, so the navigation service can act
   * on the changed choice.
   */
  private void updateNavigationVoice() {
    getService(service -> service.navigation.updateVoice());
  }

  private static class VoiceSelectAdapter extends BaseAdapter<NavigationService.FullVoicePackage, AdapterVoiceSelectBinding> {

    private final SharedPreferences layoutPreferences;
    private final SelectVoiceActivity activity;
    /**
     * -1 stands for the "no voice" row. A row's radio is checked when its package ID equals this
     * value, or, for the empty row, when the value is negative.
     */
    private long selectedID = -1;

    VoiceSelectAdapter(SelectVoiceActivity activity) {
      super(activity, AdapterVoiceSelectBinding::inflate);

      this.activity = activity;
      this.layoutPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public void setItems(List<NavigationService.FullVoicePackage> items) {
      // A missing or unparseable preference leaves selectedID at whatever value it already held.
      String selected = layoutPreferences.getString("VOICE_SKIN", null);
      if (selected != null) {
        try {
          selectedID = Long.parseLong(selected);
        } catch (NumberFormatException ignore) { }
      }

      // Only positive IDs are checked against the list. Example: if "42" is stored but no
      // installed package has ID 42, the ID becomes -1, is written back, and the navigation
      // service is told, so the "none" row ends up checked.
      if (selectedID > 0) {
        boolean found = Flowable
          .fromIterable(items)
          .any(voicePackage -> voicePackage.voicePackage != null && voicePackage.voicePackage.getId() == selectedID)
          .blockingGet();
        if (!found) {
          selectedID = -1;
          layoutPreferences.edit().putString("VOICE_SKIN", Long.toString(selectedID)).apply();
          activity.updateNavigationVoice();
        }
      }

      // This runs after selectedID is settled, so the rows bind with the correct checked state.
      super.setItems(items);
    }

    @Override
    protected void bind(BindingHolder<AdapterVoiceSelectBinding> holder, AdapterVoiceSelectBinding binding,
                        NavigationService.FullVoicePackage voicePackage, int position) {
      activity.bind(binding, voicePackage);

      // The listener is removed before setChecked. Otherwise a recycled view's old listener would
      // fire on the programmatic change and overwrite the selection with another row's package.
      binding.radioSelected.setOnCheckedChangeListener(null);
      Log.d(TAG, voicePackage.voicePackage != null
          ? voicePackage.voicePackage.getLocalizedLanguage() + voicePackage.voicePackage.getId() : "None" + -1);
      binding.radioSelected.setChecked(voicePackage.voicePackage != null
          ? voicePackage.voicePackage.getId() == selectedID : selectedID < 0);
      binding.radioSelected.setOnCheckedChangeListener((buttonView, isChecked) -> {
        // Unchecking events are ignored; only the row that becomes checked updates the selection.
        if (!isChecked) {
          return;
        }

        long oldSelectedID = selectedID;

        selectedID = voicePackage.voicePackage != null ? voicePackage.voicePackage.getId() : -1;
        layoutPreferences.edit().putString("VOICE_SKIN", Long.toString(selectedID)).apply();
        activity.updateNavigationVoice();

        // Only the rows whose state changed are rebound, which unchecks the old radio. Example:
        // switching from ID 7 to ID 9 rebinds rows 7 and 9, and switching from "none" to 9 rebinds
        // the empty row and row 9.
        List<NavigationService.FullVoicePackage> items = getItems();
        for (int n = 0; n < items.size(); n++) {
          VoicePackage vendorPackage = items.get(n).voicePackage;
          if (vendorPackage == null) {
            if (oldSelectedID < 0 || selectedID < 0) {
              notifyItemChanged(n);
            }
          } else {
            long itemID = vendorPackage.getId();
            if (itemID == oldSelectedID || itemID == selectedID) {
              notifyItemChanged(n);
            }
          }
        }
      });
    }
  }
}
