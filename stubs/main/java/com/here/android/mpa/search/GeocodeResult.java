// Stand-in for the map/navigation SDK class com.here.android.mpa.search.GeocodeResult.
package com.here.android.mpa.search;

import com.here.android.mpa.mapping.Location;

public class GeocodeResult {
	private final Location location;

	GeocodeResult(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
