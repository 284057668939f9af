// Stand-in for the map/navigation SDK class com.here.android.mpa.search.AutoSuggestPlace: a place or road
// of the map data, its address as vicinity.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class AutoSuggestPlace extends AutoSuggest {
	private final String vicinity;
	private final GeoCoordinate position;

	AutoSuggestPlace(String title, String vicinity, GeoCoordinate position) {
		super(title, Type.PLACE);
		this.vicinity = vicinity;
		this.position = position;
	}

	public String getVicinity() {
		return vicinity;
	}

	public GeoCoordinate getPosition() {
		return position;
	}
}
