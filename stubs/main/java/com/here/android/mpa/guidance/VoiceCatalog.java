// Stand-in for the map/navigation SDK class com.here.android.mpa.guidance.VoiceCatalog: the voices of the
// map data file; which are installed is kept on the app's disk (AppProcess). One catalogue per app process.
package com.here.android.mpa.guidance;

import com.here.android.mpa.internal.AppProcess;
import com.here.android.mpa.internal.Job;
import com.here.android.mpa.internal.MapData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VoiceCatalog {
	private static VoiceCatalog instance;

	public enum Error {
		NONE, UNKNOWN
	}

	public interface OnDownloadDoneListener {
		void onDownloadDone(Error error);
	}

	public interface OnProgressListener {
		void onProgress(int percent);
	}

	private final Object process = AppProcess.context();
	private final List<VoicePackage> packages = new ArrayList<>();
	private final Job job = new Job();
	private boolean catalogAvailable;
	private OnProgressListener progressListener;

	public static synchronized VoiceCatalog getInstance() {
		if (instance == null || instance.process != AppProcess.context()) {
			instance = new VoiceCatalog();
		}
		return instance;
	}

	private VoiceCatalog() {
		try {
			JSONArray saved = (JSONArray) AppProcess.read("voices");
			List<Long> local = new ArrayList<>();
			for (int i = 0; saved != null && i < saved.length(); i++) {
				local.add(saved.getLong(i));
			}
			for (int i = 0; i < MapData.get().voices.length(); i++) {
				JSONObject voice = MapData.get().voices.getJSONObject(i);
				long id = voice.getLong("id");
				packages.add(new VoicePackage(id, voice.getString("language"), voice.getBoolean("tts"),
						VoicePackage.Gender.valueOf(voice.getString("gender")), voice.getDouble("size"),
						saved != null ? local.contains(id) : voice.getBoolean("local")));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("voices in map data: " + e.getMessage(), e);
		}
	}

	/**
	 * Keeps the ids of the installed voices on disk.
	 */
	private void save() {
		JSONArray local = new JSONArray();
		for (VoicePackage voicePackage : packages) {
			if (voicePackage.local) {
				local.put(voicePackage.getId());
			}
		}
		AppProcess.write("voices", local);
	}

	private VoicePackage find(long id) {
		for (VoicePackage voicePackage : packages) {
			if (voicePackage.getId() == id) {
				return voicePackage;
			}
		}
		return null;
	}

	public VoiceSkin getLocalVoiceSkin(long id) {
		VoicePackage voicePackage = find(id);
		return voicePackage != null && voicePackage.local ? voicePackage.skin : null;
	}

	public List<VoiceSkin> getLocalVoiceSkins() {
		List<VoiceSkin> skins = new ArrayList<>();
		for (VoicePackage voicePackage : packages) {
			if (voicePackage.local) {
				skins.add(voicePackage.skin);
			}
		}
		return skins;
	}

	public void setOnProgressEventListener(OnProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * Reports progress to the progress listener, then the end. An unknown id ends with an error.
	 */
	public boolean downloadVoice(long id, OnDownloadDoneListener listener) {
		VoicePackage voicePackage = find(id);
		if (voicePackage == null) {
			return job.start(0, null, () -> listener.onDownloadDone(Error.UNKNOWN));
		}
		// A known voice always installs after ten 100 ms steps reporting 10, 20 … 100 per cent,
		// whereas the SDK downloads the package and can end with an error.
		return job.start(10, percent -> {
			if (progressListener != null) {
				progressListener.onProgress(percent);
			}
		}, () -> {
			voicePackage.local = true;
			save();
			listener.onDownloadDone(Error.NONE);
		});
	}

	public boolean deleteVoiceSkin(long id) {
		VoicePackage voicePackage = find(id);
		if (voicePackage == null || !voicePackage.local) {
			return false;
		}
		voicePackage.local = false;
		save();
		return true;
	}

	/**
	 * False until downloadCatalog has answered once.
	 */
	public boolean isLocalCatalogAvailable() {
		return catalogAvailable;
	}

	public List<VoicePackage> getCatalogList() {
		return packages;
	}

	public boolean downloadCatalog(OnDownloadDoneListener listener) {
		// Nothing is fetched and the answer is always NONE, whereas the SDK downloads the
		// catalogue over the network and can report an error.
		return job.start(0, null, () -> {
			catalogAvailable = true;
			listener.onDownloadDone(Error.NONE);
		});
	}

	/**
	 * Stops a download without reporting its end.
	 */
	public void cancel() {
		job.cancel();
	}
}
