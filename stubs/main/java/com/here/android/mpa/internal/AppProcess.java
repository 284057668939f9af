// Part of the stand-in for the map/navigation SDK (com.here.android.mpa): the app process the SDK runs in,
// and what the SDK keeps on the phone's disk. MapEngine.init hands over the app's context; a new context is
// a new app process, so the SDK's singletons, which hold what lives in memory (positioning, navigation, the
// running loader or catalogue operation), are made anew for it. The installed map data version, map
// packages and voices are kept in the file here-sdk.json of the app's files dir, so that they last from
// one start of the app to the next, and an app without that file starts from the map data file.
package com.here.android.mpa.internal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppProcess {
	private static final String FILE = "here-sdk.json";
	private static Context context;

	/**
	 * Returns true when the context is another than before, i.e. a new app process.
	 */
	public static synchronized boolean attach(Context newContext) {
		boolean changed = newContext != context;
		context = newContext;
		return changed;
	}

	/** The context given to MapEngine.init, null before. */
	public static synchronized Context context() {
		return context;
	}

	private static File file() {
		return new File(context.getFilesDir(), FILE);
	}

	private static JSONObject load() throws IOException, JSONException {
		File file = file();
		return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				: new JSONObject();
	}

	/**
	 * The value kept on disk under the key, null if there is none (or no app context yet).
	 */
	public static synchronized Object read(String key) {
		if (context == null) {
			return null;
		}
		try {
			return load().opt(key);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(file() + ": " + e.getMessage(), e);
		}
	}

	public static synchronized void write(String key, Object value) {
		if (context == null) {
			return;
		}
		try {
			JSONObject json = load().put(key, value);
			Files.write(file().toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(file() + ": " + e.getMessage(), e);
		}
	}
}
