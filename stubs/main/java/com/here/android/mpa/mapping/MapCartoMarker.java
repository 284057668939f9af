// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.MapCartoMarker: a place of the
// map data, as the map shows it.
package com.here.android.mpa.mapping;

public class MapCartoMarker extends MapProxyObject {
	private final Location location;

	MapCartoMarker(Location location) {
		this.location = location;
	}

	@Override
	public Type getType() {
		return Type.MAP_CARTO_MARKER;
	}

	public Location getLocation() {
		return location;
	}
}
