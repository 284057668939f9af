// Stand-in for the map/navigation SDK interface com.here.android.mpa.common.OnEngineInitListener.
package com.here.android.mpa.common;

public interface OnEngineInitListener {
	enum Error {
		NONE, UNKNOWN
	}

	void onEngineInitializationCompleted(Error error);
}
