// Stand-in for the map/navigation SDK class com.here.android.mpa.common.MatchedGeoPosition: a fix with
// the road of the map data it lies on.
package com.here.android.mpa.common;

public class MatchedGeoPosition extends GeoPosition {
	private final RoadElement roadElement;

	MatchedGeoPosition(GeoCoordinate coordinate, double heading, double speed, RoadElement roadElement) {
		super(coordinate, heading, speed);
		this.roadElement = roadElement;
	}

	public RoadElement getRoadElement() {
		return roadElement;
	}
}
