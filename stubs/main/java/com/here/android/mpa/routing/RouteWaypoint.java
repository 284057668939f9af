// Stand-in for the map/navigation SDK class com.here.android.mpa.routing.RouteWaypoint: the navigable
// position is the nearest point on a road of the map data within 100 m, else the point itself.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.internal.MapData;

public class RouteWaypoint {
	private static final double SNAP_DISTANCE = 100;

	public enum Type {
		STOP_WAYPOINT
	}

	final GeoCoordinate position;
	private final GeoCoordinate navigablePosition;

	public RouteWaypoint(GeoCoordinate position, Type type) {
		this.position = position;
		navigablePosition = MapData.get().snap(position, SNAP_DISTANCE);
	}

	public GeoCoordinate getNavigablePosition() {
		return navigablePosition;
	}
}
