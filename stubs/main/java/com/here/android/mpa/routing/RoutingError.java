// Stand-in for the map/navigation SDK enum com.here.android.mpa.routing.RoutingError.
package com.here.android.mpa.routing;

public enum RoutingError {
	NONE, INVALID_PARAMETERS, NO_CONNECTIVITY
}
