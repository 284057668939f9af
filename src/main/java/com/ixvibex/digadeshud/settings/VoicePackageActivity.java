/*
 * Lists voice packages in two lists, installed and available, and lets the user start or cancel an
 * install or uninstall for each one. Each resume reloads every package and splits them by their
 * installed flag. The adapters keep a running operation on the package's installation or
 * uninstallation field. Each rebind switches the row between a progress bar with a stop button and
 * an idle delete or download button. A finished uninstall reloads both lists, while a finished
 * install closes the activity.
 */
package com.ixvibex.digadeshud.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.BaseAdapter;
import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivityVoicePackageBinding;
import com.ixvibex.digadeshud.databinding.AdapterMapPackageBinding;
import com.ixvibex.digadeshud.navigation.NavigationService;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class VoicePackageActivity extends BaseActivity<ActivityVoicePackageBinding> {

  private InstalledVoiceAdapter installedAdapter;
  private AvailableVoiceAdapter availableAdapter;

  public VoicePackageActivity() {
    super(ActivityVoicePackageBinding::inflate);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupActionBar(binding.toolbar, true);

    setTitle(R.string.installed_voice_packages);

    installedAdapter = new InstalledVoiceAdapter(this);
    binding.listInstalledVoices.setAdapter(installedAdapter);
    binding.listInstalledVoices.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

    availableAdapter = new AvailableVoiceAdapter(this);
    binding.listAvailableVoices.setAdapter(availableAdapter);
    binding.listAvailableVoices.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
  }

  @Override
  protected void onResume() {
    super.onResume();

    updateVoices();
  }

  private void updateVoices() {
    // The scroll view is shown again only on success; on error a toast appears and the progress
    // bar remains.
    binding.scrollView.setVisibility(View.GONE);
    binding.progressBar.setVisibility(View.VISIBLE);

    handle(HUDService
        .getInstance()
        .flatMapSingle(service -> service.navigation.getVoicePackages())
        .subscribe(voicePackages -> {
          // toMultimap groups the packages by their installed flag, and map.get returns null for
          // an empty group. Example: if every package is installed, the false key is absent, so
          // the available list becomes empty.
          Map<Boolean, Collection<NavigationService.FullVoicePackage>> map = Flowable.fromIterable(voicePackages)
              .toMultimap(voicePackage -> voicePackage.installed)
              .blockingGet();
          Collection<NavigationService.FullVoicePackage> installed = map.get(true);
          Collection<NavigationService.FullVoicePackage> available = map.get(false);
          installedAdapter.setItems(installed != null ? new ArrayList<>(installed) : new ArrayList<>());
          availableAdapter.setItems(available != null ? new ArrayList<>(available) : new ArrayList<>());

          binding.scrollView.setVisibility(View.VISIBLE);
          binding.progressBar.setVisibility(View.GONE);
        }, e -> showToast(e.getMessage())));
  }

  /**
   * This assumes voicePackage.voicePackage is non-null, because these lists have no "none" row. It
   * also appends the approximate content size to the description.
   */
  private void bind(AdapterMapPackageBinding binding, NavigationService.FullVoicePackage voicePackage) {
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
    sb.append(", ").append(getString(R.string.approx_size, voicePackage.voicePackage.getContentSize()));
    binding.textSize.setText(sb.toString());
  }

  private static class InstalledVoiceAdapter extends BaseAdapter<NavigationService.FullVoicePackage, AdapterMapPackageBinding> {

    private final VoicePackageActivity activity;

    InstalledVoiceAdapter(VoicePackageActivity activity) {
      super(activity, AdapterMapPackageBinding::inflate);

      this.activity = activity;
    }

    @Override
    protected void bind(BindingHolder<AdapterMapPackageBinding> holder, AdapterMapPackageBinding binding,
                        NavigationService.FullVoicePackage voicePackage, int position) {
      activity.bind(binding, voicePackage);
      // A non-null uninstallation means an uninstall is running for this row.
      if (voicePackage.uninstallation != null) {
        binding.progressBar.setVisibility(View.VISIBLE);

        // Each bind subscribes to the progress again. An error clears the operation and rebinds
        // the row, and completion reloads both lists so the package moves to the available list.
        activity.handle(voicePackage
            .uninstallation
            .getProgress()
            .subscribe(
                progress -> binding.progressBar.setProgress(progress),
                e -> {
                  voicePackage.uninstallation = null;
                  notifyItemChanged(position);
                },
                activity::updateVoices));

        binding.buttonInstall.setImageResource(R.drawable.ic_stop);
        // Stop cancels the uninstall. Success clears the state and rebinds; an error only rebinds
        // and keeps the state.
        binding.buttonInstall.setOnClickListener(v -> activity
            .handle(HUDService.getInstance()
                .map(service -> service.navigation.cancelUninstallVoicePackage(voicePackage.voicePackage.getId()))
                .subscribe(cancel -> {
                  voicePackage.uninstallation = null;
                  // The position captured at bind time is the row that gets refreshed.
                  notifyItemChanged(position);
                }, e -> notifyItemChanged(position))));
      } else {
        binding.progressBar.setVisibility(View.INVISIBLE);

        binding.buttonInstall.setImageResource(R.drawable.ic_delete);
        // Delete starts an uninstall, and the stored operation makes the next bind show progress
        // and a stop button.
        binding.buttonInstall.setOnClickListener(v -> activity
            .handle(HUDService.getInstance()
                .map(service -> service.navigation.uninstallVoicePackage(voicePackage.voicePackage.getId()))
                .subscribe(uninstallation -> {
                  voicePackage.uninstallation = uninstallation;
                  notifyItemChanged(position);
                }, e -> notifyItemChanged(position))));
      }
    }
  }

  private static class AvailableVoiceAdapter extends BaseAdapter<NavigationService.FullVoicePackage, AdapterMapPackageBinding> {

    private final VoicePackageActivity activity;

    AvailableVoiceAdapter(VoicePackageActivity activity) {
      super(activity, AdapterMapPackageBinding::inflate);

      this.activity = activity;
    }

    @Override
    protected void bind(BindingHolder<AdapterMapPackageBinding> holder, AdapterMapPackageBinding binding,
                        NavigationService.FullVoicePackage voicePackage, int position) {
      activity.bind(binding, voicePackage);
      // A non-null installation means a download is running for this row.
      if (voicePackage.installation != null) {
        binding.progressBar.setVisibility(View.VISIBLE);

        // An error clears the installation and rebinds the row. Completion finishes the activity
        // and returns to the previous screen.
        activity.handle(voicePackage
            .installation
            .getProgress()
            .subscribe(
                progress -> binding.progressBar.setProgress(progress),
                e -> {
                  voicePackage.installation = null;
                  notifyItemChanged(position);
                },
                activity::finish));

        binding.buttonInstall.setImageResource(R.drawable.ic_stop);
        // Stop cancels the install; success clears the state and rebinds, while an error only
        // rebinds.
        binding.buttonInstall.setOnClickListener(v -> activity
            .handle(HUDService.getInstance()
                .map(service -> service.navigation.cancelInstallVoicePackage(voicePackage.voicePackage.getId()))
                .subscribe(cancel -> {
                  voicePackage.installation = null;
                  notifyItemChanged(position);
                }, e -> notifyItemChanged(position))));
      } else {
        binding.progressBar.setVisibility(View.INVISIBLE);

        binding.buttonInstall.setImageResource(R.drawable.ic_download);
        // Download starts an install, and the stored Installation drives the next bind into the
        // progress state.
        binding.buttonInstall.setOnClickListener(v -> activity
            .handle(HUDService.getInstance()
                .map(service -> service.navigation.installVoicePackage(voicePackage.voicePackage.getId()))
                .subscribe(installation -> {
                  voicePackage.installation = installation;
                  notifyItemChanged(position);
                }, e -> notifyItemChanged(position))));
      }
    }
  }
}
