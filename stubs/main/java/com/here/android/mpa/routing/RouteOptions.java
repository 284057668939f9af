// Stand-in for the map/navigation SDK class com.here.android.mpa.routing.RouteOptions. Routes are
// straight legs between the waypoints, so the options are carried along but do not shape them.
package com.here.android.mpa.routing;

/**
 * Setters store their value and return this for chaining; only the toll-road flag and the route
 * type can be read back.
 */
public class RouteOptions {
	/**
	 * Only the car mode exists in this stub, unlike the SDK, which also has pedestrian and truck
	 * modes.
	 */
	public enum TransportMode {
		CAR
	}

	public enum Type {
		FASTEST, SHORTEST, BALANCED
	}

	private TransportMode transportMode = TransportMode.CAR;
	private int routeCount = 1;
	private boolean tollRoadsAllowed = true;
	private boolean dirtRoadsAllowed = true;
	private boolean highwaysAllowed = true;
	private boolean tunnelsAllowed = true;
	private boolean ferriesAllowed = true;
	private Type routeType = Type.FASTEST;

	public RouteOptions setTransportMode(TransportMode transportMode) {
		this.transportMode = transportMode;
		return this;
	}

	public RouteOptions setRouteCount(int routeCount) {
		this.routeCount = routeCount;
		return this;
	}

	public boolean areTollRoadsAllowed() {
		return tollRoadsAllowed;
	}

	public RouteOptions setTollRoadsAllowed(boolean allowed) {
		tollRoadsAllowed = allowed;
		return this;
	}

	public RouteOptions setDirtRoadsAllowed(boolean allowed) {
		dirtRoadsAllowed = allowed;
		return this;
	}

	public RouteOptions setHighwaysAllowed(boolean allowed) {
		highwaysAllowed = allowed;
		return this;
	}

	public RouteOptions setTunnelsAllowed(boolean allowed) {
		tunnelsAllowed = allowed;
		return this;
	}

	public RouteOptions setFerriesAllowed(boolean allowed) {
		ferriesAllowed = allowed;
		return this;
	}

	public Type getRouteType() {
		return routeType;
	}

	public RouteOptions setRouteType(Type routeType) {
		this.routeType = routeType;
		return this;
	}
}
