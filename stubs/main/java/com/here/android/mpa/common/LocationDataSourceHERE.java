// Stand-in for the map/navigation SDK class com.here.android.mpa.common.LocationDataSourceHERE. The
// positioning manager always reads Android's GPS provider.
package com.here.android.mpa.common;

public class LocationDataSourceHERE {
	private static final LocationDataSourceHERE instance = new LocationDataSourceHERE();

	public static LocationDataSourceHERE getInstance() {
		return instance;
	}
}
