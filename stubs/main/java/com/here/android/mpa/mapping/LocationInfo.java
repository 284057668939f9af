// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.LocationInfo.
package com.here.android.mpa.mapping;

public class LocationInfo {
	public enum Field {
		PLACE_NAME
	}

	private final String placeName;

	LocationInfo(String placeName) {
		this.placeName = placeName;
	}

	public String getField(Field field) {
		return placeName;
	}
}
