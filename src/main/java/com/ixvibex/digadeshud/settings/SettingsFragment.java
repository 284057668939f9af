/*
 * Builds the settings screen from R.xml.preferences and routes preference clicks either to
 * activities or to fragments shown by HomeActivity. It also displays the HUD connection details
 * and the map-data update state. The activity field is set only when the host is a HomeActivity,
 * and onResume, onPause and the click handlers dereference it without checking. Each resume
 * refreshes the device details and decides how the hidden "update map data now" row appears: a
 * running installation shows progress with a stop button, an available update shows a download
 * button, and otherwise the row stays hidden. showUpdateRunning and showUpdateNotRunning switch
 * that row back and forth, and each one replaces its click listener.
 */
package com.ixvibex.digadeshud.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.connection.HUDManager;
import com.ixvibex.digadeshud.device.UpdateActivity;
import com.ixvibex.digadeshud.navigation.NavigationService;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat {

  /**
   * These preference keys are used by other screens; VOICE_SKIN is the same key
   * SelectVoiceActivity reads and writes as a literal.
   */
  public static final String PREF_DAY_NIGHT_MODE = "DAY_NIGHT_MODE";
  public static final String PREF_VOICE_SKIN = "VOICE_SKIN";
  public static final String PREF_SPEED_WARNING = "SPEED_WARNING";
  public static final String PREF_SPEED_WARNING_MARGIN = "SPEED_WARNING_MARGIN";
  public static final String PREF_UPDATE_MAP_DATA = "UPDATE_MAP_DATA";

  /**
   * These are the stored values for the DAY_NIGHT_MODE list.
   */
  public static final String MODE_DAY = "DAY";
  public static final String MODE_NIGHT = "NIGHT";
  public static final String MODE_AUTOMATIC = "AUTOMATIC";

  /**
   * These are the stored values for the UPDATE_MAP_DATA list.
   */
  public static final String UPDATE_AUTOMATIC = "AUTOMATIC";
  public static final String UPDATE_NOTIFICATION = "NOTIFICATION";

  private HomeActivity activity;
  /**
   * This stays null when the XML has no UPDATE_MAP_DATA_NOW entry, and onResume then skips the
   * map-update check entirely.
   */
  private ProgressPreference updateMapDataNow;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof HomeActivity) {
      activity = (HomeActivity) context;
    }
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.preferences);

    Preference installedMapPackages = findPreference("INSTALLED_MAP_PACKAGES");
    if (installedMapPackages != null) {
      installedMapPackages.setOnPreferenceClickListener(preference -> {
        startActivity(new Intent(activity, MapPackageActivity.class));
        return true;
      });
    }

    Preference updateMapData = findPreference("UPDATE_MAP_DATA");
    if (updateMapData != null) {
      // SimpleSummaryProvider shows the currently selected list entry as the summary.
      updateMapData.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
    }
    updateMapDataNow = findPreference("UPDATE_MAP_DATA_NOW");
    if (updateMapDataNow != null) {
      // The row stays hidden until onResume finds a running installation or a pending update.
      updateMapDataNow.setVisible(false);
    }

    Preference installedVoicePackages = findPreference("INSTALLED_VOICE_PACKAGES");
    if (installedVoicePackages != null) {
      installedVoicePackages.setOnPreferenceClickListener(preference -> {
        startActivity(new Intent(activity, SelectVoiceActivity.class));
        return true;
      });
    }

    Preference dayNightMode = findPreference("DAY_NIGHT_MODE");
    if (dayNightMode != null) {
      dayNightMode.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
    }

    Preference firmwareUpdate = findPreference("FIRMWARE_UPDATE");
    if (firmwareUpdate != null) {
      firmwareUpdate.setOnPreferenceClickListener(preference -> {
        startActivity(new Intent(activity, UpdateActivity.class));
        return true;
      });
    }

    Preference version = findPreference("VERSION");
    if (version != null) {
      version.setSummary("1.01");
    }

    Preference imprint = findPreference("IMPRINT");
    if (imprint != null) {
      imprint.setOnPreferenceClickListener(preference -> {
        activity.showFragment(new ImprintFragment(), true);
        return true;
      });
    }

    Preference justage = findPreference("JUSTAGE");
    if (justage != null) {
      justage.setOnPreferenceClickListener(preference -> {
        activity.showFragment(new JustageFragment(), true);
        return true;
      });
    }

    Preference licenses = findPreference("LICENSES");
    if (licenses != null) {
      licenses.setOnPreferenceClickListener(preference -> {
        // The title must be set before the licenses activity is started so that the activity shows
        // it.
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.licenses));
        startActivity(new Intent(activity, OssLicensesMenuActivity.class));
        return true;
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // onPause undoes these two calls, so they only take effect while settings is in front.
    activity.showActionBar(true);
    activity.showGaps(true);

    activity.setTitle(R.string.settings);

    // The device details are refreshed on every resume because the connection may have changed
    // while the screen was away.
    updateDevice(activity.getCurrentDevice(), activity.getHUDManager());

    if (updateMapDataNow != null) {
      activity.handle(HUDService
          .getInstance()
          .map(service -> service.navigation)
          .subscribe(navigation -> {
            // A running installation takes precedence, so the update check runs only when nothing
            // is installing.
            NavigationService.Installation installation = navigation.getMapUpdateInstallation();
            if (installation != null) {
              showUpdateRunning(installation);
            } else {
              activity.handle(navigation.checkForMapDataUpdate()
                  .subscribe(updateSize -> {
                    // A positive size means there is data to download. An error leaves the row in
                    // its current state.
                    if (updateSize > 0) {
                      showUpdateNotRunning();
                    } else {
                      updateMapDataNow.setVisible(false);
                    }
                  }, e -> {}));
            }
          }));
    }
  }

  @Override
  public void onPause() {
    // The action bar and gaps are restored before super.onPause, mirroring onResume.
    activity.showActionBar(false);
    activity.showGaps(false);
    super.onPause();
  }

  /**
   * The connection summary has three states: no device means not connected, a device without a
   * manager means connecting, and both together mean connected. The serial number and firmware are
   * read from the HUD config only when a manager exists; otherwise they are cleared.
   */
  public void updateDevice(HUDDevice device, HUDManager manager) {
    Preference connectionState = findPreference("HUD_CONNECTION_STATE");
    Preference serialNumber = findPreference("HUD_SERIAL_NUMBER");
    Preference firmwareVersion = findPreference("HUD_FIRMWARE_VERSION");
    if (connectionState != null) {
      connectionState.setSummary(device != null
          ? manager != null ? R.string.connected : R.string.connecting
          : R.string.not_connected);
    }
    if (manager != null) {
      activity.handle(HUDService.getInstance()
          .flatMapSingle(service -> service.getHudState().readConfig())
          .subscribe(config -> {
            if (serialNumber != null) {
              serialNumber.setSummary(String.format(Locale.getDefault(), "%d", config.getUlSerialNumber()));
            }
            if (firmwareVersion != null) {
              // Example: hardware revision 2, feature revision 5 and software revision 17 produce
              // "2.5.17".
              firmwareVersion.setSummary(String.format(Locale.getDefault(), "%d.%d.%d",
                  config.getUcHwRevision(), config.getUcSwFeatureRevision(), config.getUiSwRevision()));
            }
          }, e -> {}));
    } else {
      if (serialNumber != null) {
        serialNumber.setSummary("");
      }
      if (firmwareVersion != null) {
        firmwareVersion.setSummary("");
      }
    }
  }

  private void showUpdateRunning(NavigationService.Installation installation) {
    updateMapDataNow.setVisible(true);
    // get() supplies the preference with its progressBar and buttonInstall views, which are
    // switched to the running look here.
    activity.handle(updateMapDataNow.get().subscribe(progressPref -> {
      progressPref.progressBar.setVisibility(View.VISIBLE);
      progressPref.buttonInstall.setImageResource(R.drawable.ic_stop);
      // A progress error falls back to the download state, and completion hides the row.
      activity.handle(installation.getProgress().subscribe(
          progress -> progressPref.progressBar.setProgress(progress),
          e -> showUpdateNotRunning(),
          () -> progressPref.setVisible(false)));
      // Clicking while an update runs cancels it and switches the row back to the download button.
      progressPref.setOnPreferenceClickListener(preference -> {
        activity.handle(HUDService
            .getInstance()
            .map(service -> service.navigation)
            .map(NavigationService::cancelMapDataUpdate)
            .subscribe(cancel -> showUpdateNotRunning(), e -> {}));
        return true;
      });
    }, e -> {}));
  }

  private void showUpdateNotRunning() {
    updateMapDataNow.setVisible(true);
    activity.handle(updateMapDataNow.get().subscribe(progressPref -> {
      progressPref.progressBar.setVisibility(View.INVISIBLE);
      progressPref.buttonInstall.setImageResource(R.drawable.ic_download);
      progressPref.setOnPreferenceClickListener(preference -> {
        activity.handle(HUDService
            .getInstance()
            .map(service -> service.navigation)
            .map(NavigationService::performMapDataUpdate)
            .subscribe(this::showUpdateRunning, e -> { }));
        return true;
      });
    }, e -> {}));
  }
}
