// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.MapMarker.
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

/**
 * The setters only store their values; nothing is drawn, and none can be read back.
 */
public class MapMarker extends MapObject {
	private Image icon;
	private PointF anchorPoint;
	private GeoCoordinate coordinate;

	@Override
	public Type getType() {
		return Type.MARKER;
	}

	public MapMarker setIcon(Image icon) {
		this.icon = icon;
		return this;
	}

	public MapMarker setAnchorPoint(PointF anchorPoint) {
		this.anchorPoint = anchorPoint;
		return this;
	}

	public MapMarker setCoordinate(GeoCoordinate coordinate) {
		this.coordinate = coordinate;
		return this;
	}
}
