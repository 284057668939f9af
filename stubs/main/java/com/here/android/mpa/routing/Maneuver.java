// Stand-in for the map/navigation SDK class com.here.android.mpa.routing.Maneuver: a turn at a waypoint
// of a route, or its end at the goal.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;

import java.util.List;

public class Maneuver {
	public enum Turn {
		UNDEFINED, NO_TURN, KEEP_MIDDLE, KEEP_RIGHT, LIGHT_RIGHT, QUITE_RIGHT, HEAVY_RIGHT, KEEP_LEFT, LIGHT_LEFT,
		QUITE_LEFT, HEAVY_LEFT, RETURN, ROUNDABOUT_1, ROUNDABOUT_2, ROUNDABOUT_3, ROUNDABOUT_4, ROUNDABOUT_5,
		ROUNDABOUT_6, ROUNDABOUT_7, ROUNDABOUT_8, ROUNDABOUT_9, ROUNDABOUT_10, ROUNDABOUT_11, ROUNDABOUT_12
	}

	public enum Action {
		STOPOVER, UTURN, ENTER_HIGHWAY, CONTINUE_HIGHWAY, ENTER_HIGHWAY_FROM_RIGHT, ENTER_HIGHWAY_FROM_LEFT, END
	}

	private final GeoCoordinate coordinate;
	private final Turn turn;
	private final Action action;
	private final String nextRoadName;
	private final List<RoadElement> roadElements;
	private final int mapOrientation;

	Maneuver(GeoCoordinate coordinate, Turn turn, Action action, String nextRoadName, List<RoadElement> roadElements,
			int mapOrientation) {
		this.coordinate = coordinate;
		this.turn = turn;
		this.action = action;
		this.nextRoadName = nextRoadName;
		this.roadElements = roadElements;
		this.mapOrientation = mapOrientation;
	}

	public Turn getTurn() {
		return turn;
	}

	public Action getAction() {
		return action;
	}

	/** The road after the maneuver, "" if the map data has none there. */
	public String getNextRoadName() {
		return nextRoadName;
	}

	/** The road leading to the maneuver, if the map data has one there. */
	public List<RoadElement> getRoadElements() {
		return roadElements;
	}

	public GeoCoordinate getCoordinate() {
		return coordinate;
	}

	/** Heading of the approach to the maneuver, in degrees clockwise from north. */
	public int getMapOrientation() {
		return mapOrientation;
	}
}
