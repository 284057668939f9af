// Stand-in for the map/navigation SDK class com.here.android.mpa.prefetcher.MapDataPrefetcher. All map
// data is at hand, so each fetch succeeds at once (on the main looper). One prefetcher per app process.
package com.here.android.mpa.prefetcher;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.internal.AppProcess;
import com.here.android.mpa.routing.Route;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapDataPrefetcher {
	private static MapDataPrefetcher instance;

	public interface Listener {
		enum PrefetchStatus {
			PREFETCH_SUCCESS
		}

		void onStatus(int requestId, PrefetchStatus status);
	}

	public static class Adapter implements Listener {
		@Override
		public void onStatus(int requestId, PrefetchStatus status) {
		}
	}

	private final Object process = AppProcess.context();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int lastRequestId;

	public static synchronized MapDataPrefetcher getInstance() {
		if (instance == null || instance.process != AppProcess.context()) {
			instance = new MapDataPrefetcher();
		}
		return instance;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * This stub ignores route and radius: each request only posts PREFETCH_SUCCESS, whereas the
	 * SDK first fetches the data around the route.
	 */
	public int fetchMapData(Route route, int radius) {
		int requestId = ++lastRequestId;
		handler.post(() -> {
			for (Listener listener : listeners) {
				listener.onStatus(requestId, Listener.PrefetchStatus.PREFETCH_SUCCESS);
			}
		});
		return requestId;
	}

	public void cancelAllRequests() {
		handler.removeCallbacksAndMessages(null);
	}
}
