// Stand-in for the map/navigation SDK class com.here.android.mpa.odml.MapLoader: the package tree and data
// version of the map data file; what is installed and the installed version are kept on the app's disk
// (AppProcess). As in the SDK, one operation runs at a time (the others return false and start nothing);
// each running one answers its listener on the main looper, with progress for installs, uninstalls and the
// data update. Cancelling reports nothing. One loader per app process.
package com.here.android.mpa.odml;

import com.here.android.mpa.internal.AppProcess;
import com.here.android.mpa.internal.Job;
import com.here.android.mpa.internal.MapData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapLoader {
	private static final int STEPS = 10;
	private static MapLoader instance;

	public enum ResultCode {
		OPERATION_SUCCESSFUL, INVALID_PARAMETERS, OPERATION_BUSY
	}

	public interface Listener {
		void onProgress(int percentage);

		void onInstallationSize(long diskSize, long networkSize);

		void onGetMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);

		void onCheckForUpdateComplete(boolean updateAvailable, String currentMapVersion, String newestMapVersion,
				ResultCode resultCode);

		void onPerformMapDataUpdateComplete(MapPackage rootMapPackage, ResultCode resultCode);

		void onInstallMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);

		void onUninstallMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);
	}

	private final Object process = AppProcess.context();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final Job job = new Job();
	private final MapPackage root;
	private String version;

	public static synchronized MapLoader getInstance() {
		if (instance == null || instance.process != AppProcess.context()) {
			instance = new MapLoader();
		}
		return instance;
	}

	private MapLoader() {
		try {
			root = new MapPackage(MapData.get().packages, false);
			JSONArray installed = (JSONArray) AppProcess.read("packages");
			if (installed != null) {
				root.setInstalled(false);
				for (int i = 0; i < installed.length(); i++) {
					root.find(installed.getInt(i)).setInstalled(true);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("packages in map data: " + e.getMessage(), e);
		}
		version = (String) AppProcess.read("version");
		if (version == null) {
			version = MapData.get().version;
		}
	}

	/**
	 * Keeps the installed leaves and the data version on disk.
	 */
	private void save() {
		List<Integer> installed = new ArrayList<>();
		root.addInstalled(installed);
		AppProcess.write("packages", new JSONArray(installed));
		AppProcess.write("version", version);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	private void progress(int percent) {
		for (Listener listener : listeners) {
			listener.onProgress(percent);
		}
	}

	public boolean getMapPackages() {
		return job.start(0, null, () -> {
			for (Listener listener : listeners) {
				listener.onGetMapPackagesComplete(root, ResultCode.OPERATION_SUCCESSFUL);
			}
		});
	}

	public boolean cancelCurrentOperation() {
		return job.cancel();
	}

	/**
	 * An update is available while the installed data version differs from the file's available one.
	 */
	public boolean checkForMapDataUpdate() {
		return job.start(0, null, () -> {
			String available = MapData.get().availableVersion;
			for (Listener listener : listeners) {
				listener.onCheckForUpdateComplete(!version.equals(available), version, available, ResultCode.OPERATION_SUCCESSFUL);
			}
		});
	}

	/**
	 * Answers onInstallationSize with the size of the installed packages, which an update replaces.
	 */
	public boolean getMapDataUpdateSize() {
		return job.start(0, null, () -> {
			long size = root.installedSize();
			for (Listener listener : listeners) {
				listener.onInstallationSize(size, size);
			}
		});
	}

	public boolean performMapDataUpdate() {
		return job.start(STEPS, this::progress, () -> {
			version = MapData.get().availableVersion;
			save();
			for (Listener listener : listeners) {
				listener.onPerformMapDataUpdateComplete(root, ResultCode.OPERATION_SUCCESSFUL);
			}
		});
	}

	public boolean installMapPackages(List<Integer> ids) {
		return change(ids, true);
	}

	public boolean uninstallMapPackages(List<Integer> ids) {
		return change(ids, false);
	}

	/**
	 * Installs or uninstalls the packages (each with its subtree); an unknown id fails the whole call.
	 */
	private boolean change(List<Integer> ids, boolean install) {
		List<MapPackage> packages = new ArrayList<>();
		for (int id : ids) {
			packages.add(root.find(id));
		}
		ResultCode result = packages.contains(null) ? ResultCode.INVALID_PARAMETERS : ResultCode.OPERATION_SUCCESSFUL;
		return job.start(result == ResultCode.OPERATION_SUCCESSFUL ? STEPS : 0, this::progress, () -> {
			if (result == ResultCode.OPERATION_SUCCESSFUL) {
				for (MapPackage mapPackage : packages) {
					mapPackage.setInstalled(install);
				}
				save();
			}
			for (Listener listener : listeners) {
				if (install) {
					listener.onInstallMapPackagesComplete(root, result);
				} else {
					listener.onUninstallMapPackagesComplete(root, result);
				}
			}
		});
	}
}
