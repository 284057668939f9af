// Stand-in for the map/navigation SDK class com.here.android.mpa.routing.RoutePlan.
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps waypoints in adding order, with their options.
 */
public class RoutePlan {
	final List<RouteWaypoint> waypoints = new ArrayList<>();
	RouteOptions options = new RouteOptions();

	public RoutePlan addWaypoint(RouteWaypoint waypoint) {
		waypoints.add(waypoint);
		return this;
	}

	public RoutePlan setRouteOptions(RouteOptions options) {
		this.options = options;
		return this;
	}
}
