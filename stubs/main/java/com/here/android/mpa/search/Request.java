// Stand-in for the map/navigation SDK class com.here.android.mpa.search.Request: a search in the map
// data file, answered on the main looper as the SDK answers later.
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

public abstract class Request<T> {
	public enum Connectivity {
		ONLINE
	}

	public Request<T> setConnectivity(Connectivity connectivity) {
		return this;
	}

	abstract T answer();

	public ErrorCode execute(ResultListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(answer(), ErrorCode.NONE));
		return ErrorCode.NONE;
	}
}
