// Stand-in for the map/navigation SDK enum com.here.android.mpa.search.ErrorCode.
package com.here.android.mpa.search;

public enum ErrorCode {
	NONE
}
