// Stand-in for the map/navigation SDK class com.here.android.mpa.common.GeoBoundingBox: a box between
// two latitudes and two longitudes (not across the 180th meridian).
package com.here.android.mpa.common;

import java.util.List;

public class GeoBoundingBox {
	/** Metres per degree of latitude. */
	private static final double METRES_PER_DEGREE = 111195.08;

	private GeoCoordinate topLeft;
	private GeoCoordinate bottomRight;

	public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
	}

	public static GeoBoundingBox getBoundingContainingGeoCoordinates(List<GeoCoordinate> coordinates) {
		double north = -90, south = 90, west = 180, east = -180;
		for (GeoCoordinate c : coordinates) {
			north = Math.max(north, c.getLatitude());
			south = Math.min(south, c.getLatitude());
			west = Math.min(west, c.getLongitude());
			east = Math.max(east, c.getLongitude());
		}
		return new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
	}

	/**
	 * A new box holding this one and the other.
	 */
	public GeoBoundingBox merge(GeoBoundingBox other) {
		return new GeoBoundingBox(
				new GeoCoordinate(Math.max(topLeft.getLatitude(), other.topLeft.getLatitude()),
						Math.min(topLeft.getLongitude(), other.topLeft.getLongitude())),
				new GeoCoordinate(Math.min(bottomRight.getLatitude(), other.bottomRight.getLatitude()),
						Math.max(bottomRight.getLongitude(), other.bottomRight.getLongitude())));
	}

	public GeoCoordinate getCenter() {
		return new GeoCoordinate((topLeft.getLatitude() + bottomRight.getLatitude()) / 2,
				(topLeft.getLongitude() + bottomRight.getLongitude()) / 2);
	}

	/**
	 * Widens the box by width and heightens it by height metres, half on each side.
	 */
	public boolean expand(float width, float height) {
		double dLat = height / 2 / METRES_PER_DEGREE;
		double dLng = width / 2 / (METRES_PER_DEGREE * Math.cos(Math.toRadians(getCenter().getLatitude())));
		topLeft = new GeoCoordinate(Math.min(90, topLeft.getLatitude() + dLat), Math.max(-180, topLeft.getLongitude() - dLng));
		bottomRight = new GeoCoordinate(Math.max(-90, bottomRight.getLatitude() - dLat), Math.min(180, bottomRight.getLongitude() + dLng));
		return true;
	}

	/** Degrees of longitude. */
	public double getWidth() {
		return bottomRight.getLongitude() - topLeft.getLongitude();
	}

	/** Degrees of latitude. */
	public double getHeight() {
		return topLeft.getLatitude() - bottomRight.getLatitude();
	}

	public GeoCoordinate getTopLeft() {
		return topLeft;
	}

	public GeoCoordinate getBottomRight() {
		return bottomRight;
	}
}
