// Stand-in for the map/navigation SDK class com.here.android.mpa.routing.Route: straight legs between
// the navigable positions of the waypoints, driven at an assumed 50 km/h. There is a maneuver at the
// end of each leg: a turn from the change of heading at a stopover, the end at the goal.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.internal.MapData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Route {
	public static final int WHOLE_ROUTE = 0x0FFFFFFF;
	/** Metres per second. */
	private static final double SPEED = 50 / 3.6;
	/** How far a road may lie from the route to name it. */
	private static final double ROAD_DISTANCE = 25;
	/** How far from a maneuver its roads are looked up. */
	private static final double ROAD_LOOKUP = 20;

	public enum TrafficPenaltyMode {
		OPTIMAL
	}

	private final List<RouteWaypoint> waypoints;
	private final RouteOptions options;
	private final List<GeoCoordinate> geometry = new ArrayList<>();
	private final List<Maneuver> maneuvers = new ArrayList<>();

	Route(List<RouteWaypoint> waypoints, RouteOptions options) {
		this.waypoints = waypoints;
		this.options = options;
		for (RouteWaypoint waypoint : waypoints) {
			geometry.add(waypoint.getNavigablePosition());
		}
		MapData data = MapData.get();
		for (int i = 1; i < geometry.size(); i++) {
			GeoCoordinate from = geometry.get(i - 1), at = geometry.get(i);
			double in = from.getHeading(at);
			MapData.Road before = data.nearestRoad(along(at, from), ROAD_DISTANCE);
			List<RoadElement> roads = before != null ? Collections.singletonList(before.element) : Collections.emptyList();
			if (i == geometry.size() - 1) {
				MapData.Road road = data.nearestRoad(at, ROAD_DISTANCE);
				maneuvers.add(new Maneuver(at, Maneuver.Turn.UNDEFINED, Maneuver.Action.END,
						road != null ? road.name : "", roads, (int) Math.round(in)));
			} else {
				GeoCoordinate next = geometry.get(i + 1);
				Maneuver.Turn turn = turn((at.getHeading(next) - in + 540) % 360 - 180);
				MapData.Road after = data.nearestRoad(along(at, next), ROAD_DISTANCE);
				maneuvers.add(new Maneuver(at, turn, turn == Maneuver.Turn.RETURN ? Maneuver.Action.UTURN : Maneuver.Action.STOPOVER,
						after != null ? after.name : "", roads, (int) Math.round(in)));
			}
		}
	}

	/**
	 * The point ROAD_LOOKUP metres from a towards b, or halfway on a shorter leg.
	 */
	private static GeoCoordinate along(GeoCoordinate a, GeoCoordinate b) {
		double length = a.distanceTo(b);
		return length == 0 ? a : MapData.interpolate(a, b, Math.min(ROAD_LOOKUP, length / 2) / length);
	}

	/**
	 * The turn for a change of heading in degrees, positive to the right.
	 */
	private static Maneuver.Turn turn(double change) {
		double angle = Math.abs(change);
		if (angle < 20) {
			return Maneuver.Turn.NO_TURN;
		} else if (angle > 160) {
			return Maneuver.Turn.RETURN;
		} else if (angle < 45) {
			return change > 0 ? Maneuver.Turn.LIGHT_RIGHT : Maneuver.Turn.LIGHT_LEFT;
		} else if (angle < 120) {
			return change > 0 ? Maneuver.Turn.QUITE_RIGHT : Maneuver.Turn.QUITE_LEFT;
		}
		return change > 0 ? Maneuver.Turn.HEAVY_RIGHT : Maneuver.Turn.HEAVY_LEFT;
	}

	/** Metres along all legs. */
	public int getLength() {
		return (int) Math.round(length(0, geometry.size() - 1));
	}

	private double length(int from, int to) {
		double length = 0;
		for (int i = from; i < to; i++) {
			length += geometry.get(i).distanceTo(geometry.get(i + 1));
		}
		return length;
	}

	/**
	 * Time to drive one leg (0 is the first), or the whole route.
	 */
	public RouteTta getTtaIncludingTraffic(int leg) {
		if (leg == WHOLE_ROUTE) {
			return new RouteTta((int) Math.round(length(0, geometry.size() - 1) / SPEED));
		}
		return leg >= 0 && leg < geometry.size() - 1 ? new RouteTta((int) Math.round(length(leg, leg + 1) / SPEED)) : null;
	}

	/** The waypoints as given. */
	public List<GeoCoordinate> getWaypoints() {
		List<GeoCoordinate> list = new ArrayList<>();
		for (RouteWaypoint waypoint : waypoints) {
			list.add(waypoint.position);
		}
		return list;
	}

	public List<RouteWaypoint> getRouteWaypoints() {
		return waypoints;
	}

	public GeoBoundingBox getBoundingBox() {
		List<GeoCoordinate> all = new ArrayList<>(geometry);
		all.addAll(getWaypoints());
		return GeoBoundingBox.getBoundingContainingGeoCoordinates(all);
	}

	public RouteOptions getRouteOptions() {
		return options;
	}

	/** The points the route runs through, one leg between each two. */
	public List<GeoCoordinate> getRouteGeometry() {
		return geometry;
	}

	/** One maneuver at the end of each leg. */
	public List<Maneuver> getManeuvers() {
		return maneuvers;
	}
}
