// Stand-in for the map/navigation SDK class com.here.android.mpa.common.RoadElement: one road of the
// map data.
package com.here.android.mpa.common;

public class RoadElement {
	private final String roadName;
	private final String routeName;
	private final float speedLimit;

	/**
	 * speedLimit in metres per second.
	 */
	public RoadElement(String roadName, String routeName, float speedLimit) {
		this.roadName = roadName;
		this.routeName = routeName;
		this.speedLimit = speedLimit;
	}

	public String getRoadName() {
		return roadName;
	}

	public String getRouteName() {
		return routeName;
	}

	/** Metres per second. */
	public float getSpeedLimit() {
		return speedLimit;
	}
}
