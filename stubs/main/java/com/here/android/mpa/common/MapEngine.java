// Stand-in for the map/navigation SDK class com.here.android.mpa.common.MapEngine. There is no engine:
// init keeps the Android context (the positioning manager reads locations through it) and answers on
// the main looper.
package com.here.android.mpa.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MapEngine {
	private static final MapEngine instance = new MapEngine();
	static Context context;
	private static boolean initialized;

	public static MapEngine getInstance() {
		return instance;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public void init(ApplicationContext applicationContext, OnEngineInitListener listener) {
		context = applicationContext.context;
		new Handler(Looper.getMainLooper()).post(() -> {
			initialized = true;
			listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
		});
	}
}
