// Stand-in for the map/navigation SDK class com.here.android.mpa.routing.RouteResult.
package com.here.android.mpa.routing;

public class RouteResult {
	private final Route route;

	RouteResult(Route route) {
		this.route = route;
	}

	public Route getRoute() {
		return route;
	}
}
