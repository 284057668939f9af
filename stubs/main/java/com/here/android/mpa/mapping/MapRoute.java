// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.MapRoute: a route as put on the
// map.
package com.here.android.mpa.mapping;

import com.here.android.mpa.routing.Route;

public class MapRoute extends MapObject {
	private final Route route;
	private boolean maneuverNumberVisible;
	private int color;

	public MapRoute(Route route) {
		this.route = route;
	}

	@Override
	public Type getType() {
		return Type.ROUTE;
	}

	public MapRoute setManeuverNumberVisible(boolean visible) {
		maneuverNumberVisible = visible;
		return this;
	}

	public MapRoute setColor(int color) {
		this.color = color;
		return this;
	}

	public Route getRoute() {
		return route;
	}
}
