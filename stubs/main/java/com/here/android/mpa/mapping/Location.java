// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.Location: a named point of the
// map data.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;

public class Location {
	private final LocationInfo info;
	private final GeoCoordinate coordinate;

	public Location(String placeName, GeoCoordinate coordinate) {
		info = new LocationInfo(placeName);
		this.coordinate = coordinate;
	}

	public LocationInfo getInfo() {
		return info;
	}

	public GeoCoordinate getCoordinate() {
		return coordinate;
	}
}
