/*
 * Browses map packages fetched from the navigation part of HUDService and lets the user install,
 * uninstall or cancel each one. Each screen is one instance started with a root package id and a
 * level: a negative level lists the installed packages with a button to browse from the top, level
 * 0 with a negative root lists the top-level packages, and any other pair lists the children of
 * the root package. Tapping a package that has children starts a new instance one level deeper,
 * and the list is reloaded on every resume so that changes made on deeper screens show up on
 * return.
 */
package com.ixvibex.digadeshud.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.BaseAdapter;
import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivityMapPackageBinding;
import com.ixvibex.digadeshud.databinding.AdapterMapPackageBinding;
import com.ixvibex.digadeshud.navigation.NavigationService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;

import java.util.concurrent.TimeUnit;

/**
 * Zeigt die aktuell verfügbaren Kartenpakete und den Status an  eingebunden in
 * BaseActivity und BaseAdapter.
 */

public class MapPackageActivity extends BaseActivity<ActivityMapPackageBinding> {

    private static final String TAG = "MapPackageActivity";
    private static final String EXTRA_ROOT = "COM_IXVIBEX_DIGADESHUD_EXTRA_ROOT";
    private static final String EXTRA_LEVEL = "COM_IXVIBEX_DIGADESHUD_EXTRA_LEVEL";
    private static final String TITLE_EUROPE = "Europe";

    /**
     * Negative values select the special cases read in updatePackages: any negative level lists
     * the installed packages, and start(context, -1, 0) lists the top level.
     */
    public static void start(Context context, int root, int level) {
        Intent intent = new Intent(context, MapPackageActivity.class);
        intent.putExtra(EXTRA_ROOT, root);
        intent.putExtra(EXTRA_LEVEL, level);
        context.startActivity(intent);
    }

    private int root;
    private int level;
    private MapPackageAdapter adapter;

    public MapPackageActivity() {
        super(ActivityMapPackageBinding::inflate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(binding.toolbar, true);
        setTitle(R.string.installed_map_packages);
        final Intent intent = getIntent();
        // Missing extras default to -1, which makes the screen list the installed packages.
        root = intent.getIntExtra(EXTRA_ROOT, -1);
        level = intent.getIntExtra(EXTRA_LEVEL, -1);

        // The adapter uses the level only to decide whether sizes are shown.
        adapter = new MapPackageAdapter(this, level);
        binding.listMapPackages.setAdapter(adapter);
        binding.listMapPackages.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setListener(item -> {
            // Only packages with children can be browsed; leaves are handled by their own install
            // button. The new screen gets this item's id as root and level + 1, so an item on a
            // level 0 screen opens level 1.
            if (!item.mapPackage.getChildren().isEmpty()) {
                MapPackageActivity.start(MapPackageActivity.this, item.mapPackage.getId(), level + 1);
            }
        });

        binding.buttonChange.setOnClickListener(v -> {
            // Restarts browsing from the top level, whatever the current screen is.
            MapPackageActivity.start(MapPackageActivity.this, -1, 0);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePackages();
    }

    private void updatePackages() {
        // Hides the content and shows only the spinner until the packages arrive; on failure the
        // spinner stays and a toast shows the error message.
        binding.layoutParent.getRoot().setVisibility(View.GONE);
        binding.listMapPackages.setVisibility(View.GONE);
        binding.buttonChange.setVisibility(View.GONE);
        binding.progressBarIndeterminate.setVisibility(View.VISIBLE);
        handle(HUDService.getInstance()
                .flatMapSingle(service -> service.navigation.getMapPackages())
                .subscribe(mapPackages -> {
                    // Installed list: there is no parent header, but the change button is shown.
                    if (level < 0) {
                        adapter.setItems(mapPackages.getInstalled());
                        binding.layoutParent.getRoot().setVisibility(View.GONE);
                        binding.buttonChange.setVisibility(View.VISIBLE);
                    } else {
                        // Level 0 or deeper: a negative root means the top-level children of the
                        // whole package tree.
                        if (root < 0) {
                            adapter.setItems(mapPackages.children);
                            binding.layoutParent.getRoot().setVisibility(View.GONE);
                        } else {
                            // The header for the root package appears only from level 2 on, so
                            // root 7 at level 1 shows just its children, while at level 2 it also
                            // shows package 7 itself above them.
                            NavigationService.FullMapPackage rootPackage = mapPackages.getRoot(root);
                            adapter.setItems(rootPackage.children);
                            if (level > 1) {
                                bindParent(binding.layoutParent, rootPackage);
                                binding.layoutParent.getRoot().setVisibility(View.VISIBLE);
                            } else {
                                binding.layoutParent.getRoot().setVisibility(View.GONE);
                            }
                        }
                    }
                    // Reached only on success; on browsing screens the change button stays hidden
                    // because it was hidden above.
                    binding.listMapPackages.setVisibility(View.VISIBLE);
                    binding.progressBarIndeterminate.setVisibility(View.GONE);
                }, e -> showToast(e.getMessage())));
    }

    /**
     * Binds the header row for the root package, reusing the adapter's row layout, and picks its
     * state in this order: uninstalling, installed, installing, not installed. Each button action
     * stores or clears the operation on parent and calls bindParent again, so the row is redrawn
     * from that state; errors also rebind, so the button goes back to an icon that matches the
     * state.
     */
    protected void bindParent(AdapterMapPackageBinding parentBinding, NavigationService.FullMapPackage parent) {
        parentBinding.textTitle.setText(parent.mapPackage.getTitle());
        // The size is divided by 1024.0 for the approx_size string, so a size of 2048 is passed as
        // 2.0.
        parentBinding.textSize.setText(getString(R.string.approx_size, parent.mapPackage.getSize() / 1024.0));
        if (parent.installed) {
            if (parent.uninstallation != null) {
                parentBinding.progressBar.setVisibility(View.VISIBLE);
                // Progress values go straight to the bar; an error clears the operation and
                // redraws, while completion waits 100 ms and then reloads the whole list on the
                // main thread instead of changing the installed flag locally as the adapter does.
                handle(parent.uninstallation.getProgress().subscribe(parentBinding.progressBar::setProgress, e -> {
                    parent.uninstallation = null;
                    bindParent(parentBinding, parent);
                }, () -> handle(Completable.timer(100L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updatePackages)))
                );
                // While uninstalling, the button cancels the uninstallation instead of starting
                // another one.
                parentBinding.buttonInstall.setImageResource(R.drawable.ic_stop);
                parentBinding.buttonInstall.setOnClickListener(view -> {
                    handle(HUDService.getInstance()
                            .map(service -> service.navigation.cancelUninstallMapPackage(parent.mapPackage.getId()))
                            .subscribe(cancel -> {
                                parent.uninstallation = null;
                                bindParent(parentBinding, parent);
                            }, e -> bindParent(parentBinding, parent)));
                });
            } else {
                parentBinding.progressBar.setVisibility(View.INVISIBLE);
                // Installed and idle: the button starts an uninstallation and keeps the returned
                // operation so its progress can be followed.
                parentBinding.buttonInstall.setImageResource(R.drawable.ic_delete);
                parentBinding.buttonInstall.setOnClickListener(view -> {
                    handle(HUDService.getInstance()
                            .map(service -> service.navigation.uninstallMapPackage(parent.mapPackage.getId()))
                            .subscribe(uninstallation -> {
                                parent.uninstallation = uninstallation;
                                bindParent(parentBinding, parent);
                            }, e -> bindParent(parentBinding, parent)));
                });
            }
        } else if (parent.installation != null) {
            parentBinding.progressBar.setVisibility(View.VISIBLE);
            // Same progress handling as the uninstallation above: completion reloads the list
            // after 100 ms.
            handle(parent.installation.getProgress().subscribe(parentBinding.progressBar::setProgress, e -> {
                parent.installation = null;
                bindParent(parentBinding, parent);
            }, () -> handle(Completable.timer(100L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updatePackages))));
            parentBinding.buttonInstall.setImageResource(R.drawable.ic_stop);
            parentBinding.buttonInstall.setOnClickListener(view -> {
                handle(HUDService.getInstance()
                        .map(service -> service.navigation.cancelInstallMapPackage(parent.mapPackage.getId()))
                        .subscribe(cancel -> {
                            parent.installation = null;
                            bindParent(parentBinding, parent);
                        }, e -> bindParent(parentBinding, parent)));
            });
        } else {
            parentBinding.progressBar.setVisibility(View.INVISIBLE);
            // Not installed and idle: the button starts an installation.
            parentBinding.buttonInstall.setImageResource(R.drawable.ic_download);
            parentBinding.buttonInstall.setOnClickListener(view -> {
                handle(HUDService.getInstance()
                        .map(service -> service.navigation.installMapPackage(parent.mapPackage.getId()))
                        .subscribe(installation -> {
                            parent.installation = installation;
                            bindParent(parentBinding, parent);
                        }, e -> bindParent(parentBinding, parent)));
            });
        }
    }

    /**
     * Rows of map packages, each bound from the mutable state of its FullMapPackage. Actions
     * change that state and call notifyItemChanged(position) so bind runs again and takes the new
     * branch; unlike the header, finished operations update the installed flag locally instead of
     * reloading.
     */
    private static class MapPackageAdapter extends BaseAdapter<NavigationService.FullMapPackage, AdapterMapPackageBinding> {

        private final MapPackageActivity activity;
        private final int level;

        MapPackageAdapter(MapPackageActivity activity, int level) {
            super(activity, AdapterMapPackageBinding::inflate);
            this.activity = activity;
            this.level = level;
        }

        @Override
        protected void bind(BindingHolder<AdapterMapPackageBinding> holder, AdapterMapPackageBinding binding, NavigationService.FullMapPackage item, int position) {
            binding.textTitle.setText(item.mapPackage.getTitle());
            // At level 0 the size text is cleared; row views are reused, so the old text must be
            // overwritten rather than left as it is.
            if (level != 0) {
                binding.textSize.setText(context.getString(R.string.approx_size, item.mapPackage.getSize() / 1024.0));
            } else {
                binding.textSize.setText("");
            }
            if (item.installed) {
                if (item.uninstallation != null) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    // Completion marks the package as no longer installed, while an error only
                    // drops the operation and leaves it installed.
                    activity.handle(item.uninstallation.getProgress().subscribe(binding.progressBar::setProgress, e -> {
                        item.uninstallation = null;
                        notifyItemChanged(position);
                    }, () -> {
                        item.uninstallation = null;
                        item.installed = false;
                        notifyItemChanged(position);
                    }));
                    binding.buttonInstall.setImageResource(R.drawable.ic_stop);
                    binding.buttonInstall.setOnClickListener(view -> {
                        activity.handle(HUDService.getInstance()
                                .map(service -> service.navigation.cancelUninstallMapPackage(item.mapPackage.getId()))
                                .subscribe(cancel -> {
                                    item.uninstallation = null;
                                    notifyItemChanged(position);
                                }, e -> notifyItemChanged(position)));
                    });
                } else {
                    binding.progressBar.setVisibility(View.INVISIBLE);
                    binding.buttonInstall.setImageResource(R.drawable.ic_delete);
                    binding.buttonInstall.setOnClickListener(view -> {
                        activity.handle(HUDService.getInstance()
                                .map(service -> service.navigation.uninstallMapPackage(item.mapPackage.getId()))
                                .subscribe(uninstallation -> {
                                    item.uninstallation = uninstallation;
                                    notifyItemChanged(position);
                                }, e -> notifyItemChanged(position)));
                    });
                }
            } else if (item.installation != null) {
                binding.progressBar.setVisibility(View.VISIBLE);
                // Completion marks the package installed, while an error drops the operation so
                // the row returns to the not-installed state.
                activity.handle(item.installation.getProgress().subscribe(binding.progressBar::setProgress, e -> {
                    item.installation = null;
                    notifyItemChanged(position);
                }, () -> {
                    item.installation = null;
                    item.installed = true;
                    notifyItemChanged(position);

                }));
                binding.buttonInstall.setImageResource(R.drawable.ic_stop);
                binding.buttonInstall.setOnClickListener(view -> {
                    activity.handle(HUDService.getInstance()
                            .map(service -> service.navigation.cancelInstallMapPackage(item.mapPackage.getId()))
                            .subscribe(cancel -> {
                                item.installation = null;
                                notifyItemChanged(position);
                            }, e -> notifyItemChanged(position)));
                });
            } else {
                binding.progressBar.setVisibility(View.INVISIBLE);
                // Packages with children get no icon and only leaves show the download icon, but
                // the click listener is set in both cases.
                if (item.mapPackage.getChildren().isEmpty()) {
                    binding.buttonInstall.setImageResource(R.drawable.ic_download);
                } else {
                    binding.buttonInstall.setImageBitmap(null);
                }
                binding.buttonInstall.setOnClickListener(view -> {
                    activity.handle(HUDService.getInstance()
                            .map(service -> service.navigation.installMapPackage(item.mapPackage.getId()))
                            .subscribe(installation -> {
                                item.installation = installation;
                                notifyItemChanged(position);
                            }, e -> notifyItemChanged(position)));
                });
            }
        }
    }
}
