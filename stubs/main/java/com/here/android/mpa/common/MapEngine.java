// Stand-in for the map/navigation SDK class com.here.android.mpa.common.MapEngine. There is no engine:
// init hands the Android context to AppProcess (the positioning manager reads locations through it; a new
// context is a new app process) and answers on the main looper.
package com.here.android.mpa.common;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.internal.AppProcess;

public class MapEngine {
	private static final MapEngine instance = new MapEngine();
	private static boolean initialized;

	public static MapEngine getInstance() {
		return instance;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public void init(ApplicationContext applicationContext, OnEngineInitListener listener) {
		if (AppProcess.attach(applicationContext.context)) {
			initialized = false;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			initialized = true;
			listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
		});
	}
}
