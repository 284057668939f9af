// Stand-in for the map/navigation SDK class com.here.android.mpa.common.GeoCoordinate: great-circle
// distance and heading on a sphere of the earth's mean radius.
package com.here.android.mpa.common;

import java.util.Locale;

public class GeoCoordinate {
	private static final double EARTH_RADIUS = 6371008.8;

	private final double latitude;
	private final double longitude;

	public GeoCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Metres along the great circle (haversine formula).
	 */
	public double distanceTo(GeoCoordinate other) {
		double dLat = Math.toRadians(other.latitude - latitude);
		double dLng = Math.toRadians(other.longitude - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Initial bearing towards the other coordinate, in degrees clockwise from north (0 to 360).
	 */
	public double getHeading(GeoCoordinate other) {
		double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(other.latitude);
		double dLng = Math.toRadians(other.longitude - longitude);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	@Override
	public String toString() {
		return String.format(Locale.ROOT, "(%.6f, %.6f)", latitude, longitude);
	}
}
