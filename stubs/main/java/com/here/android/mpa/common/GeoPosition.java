// Stand-in for the map/navigation SDK class com.here.android.mpa.common.GeoPosition.
package com.here.android.mpa.common;

public class GeoPosition {
	/** Heading or speed that the fix did not have. */
	public static final double UNKNOWN = 1.073741824E9;

	private final GeoCoordinate coordinate;
	private final double heading;
	private final double speed;

	public GeoPosition(GeoCoordinate coordinate) {
		this(coordinate, UNKNOWN, UNKNOWN);
	}

	GeoPosition(GeoCoordinate coordinate, double heading, double speed) {
		this.coordinate = coordinate;
		this.heading = heading;
		this.speed = speed;
	}

	public boolean isValid() {
		return coordinate != null && Math.abs(coordinate.getLatitude()) <= 90 && Math.abs(coordinate.getLongitude()) <= 180;
	}

	public GeoCoordinate getCoordinate() {
		return coordinate;
	}

	/** Degrees clockwise from north, or UNKNOWN. */
	public double getHeading() {
		return heading;
	}

	/** Metres per second, or UNKNOWN. */
	public double getSpeed() {
		return speed;
	}
}
