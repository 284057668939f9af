// Stand-in for the map/navigation SDK interface com.here.android.mpa.search.ResultListener.
package com.here.android.mpa.search;

public interface ResultListener<T> {
	void onCompleted(T data, ErrorCode error);
}
