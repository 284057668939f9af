// Part of the stand-in for the map/navigation SDK (com.here.android.mpa): a listener list that holds its
// listeners weakly, as the SDK's add*(WeakReference) methods do.
package com.here.android.mpa.internal;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class WeakListeners<T> {
	private final List<WeakReference<T>> listeners = new CopyOnWriteArrayList<>();

	public void add(WeakReference<T> listener) {
		listeners.add(listener);
	}

	public void remove(T listener) {
		for (WeakReference<T> ref : listeners) {
			if (ref.get() == null || ref.get() == listener) {
				listeners.remove(ref);
			}
		}
	}

	/**
	 * Calls each listener still alive; collected ones are dropped. A listener may add or remove
	 * listeners while it is called.
	 */
	public void each(Consumer<T> action) {
		for (WeakReference<T> ref : listeners) {
			T listener = ref.get();
			if (listener == null) {
				listeners.remove(ref);
			} else {
				action.accept(listener);
			}
		}
	}
}
