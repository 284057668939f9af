// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.Map. Nothing is rendered: the
// map keeps its centre, zoom level and orientation, and converts between pixels of the map fragment's
// view and coordinates with the Web Mercator scale (256-pixel tiles) at the centre.
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.view.View;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.internal.MapData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Map {
	private static final double EQUATOR = 40075016.686;
	private static final double METRES_PER_DEGREE = 111195.08;
	private static final double MAX_ZOOM = 20;

	public enum Animation {
		NONE, LINEAR
	}

	public static class Scheme {
		public static final String NORMAL_DAY = "normal.day";
		public static final String NORMAL_NIGHT = "normal.night";
	}

	View view;
	private GeoCoordinate center = MapData.get().center();
	private double zoomLevel = 12;
	private float orientation;
	private float tilt;
	private String mapScheme = Scheme.NORMAL_DAY;
	private final int[] padding = new int[4];
	private final PositionIndicator positionIndicator = new PositionIndicator();
	final List<MapObject> mapObjects = new ArrayList<>();

	/**
	 * Asks for a new pass over the view, so that the render listeners are called (a layout request,
	 * which Robolectric carries out, unlike a bare invalidate).
	 */
	private void changed() {
		if (view != null) {
			view.requestLayout();
		}
	}

	public void setCenter(GeoCoordinate center, Animation animation) {
		this.center = center;
		changed();
	}

	public GeoCoordinate getCenter() {
		return center;
	}

	public void setZoomLevel(double zoomLevel) {
		this.zoomLevel = Math.max(0, Math.min(MAX_ZOOM, zoomLevel));
		changed();
	}

	public double getZoomLevel() {
		return zoomLevel;
	}

	/** Degrees clockwise from north that the top of the view points to. */
	public float getOrientation() {
		return orientation;
	}

	public void setOrientation(float orientation) {
		this.orientation = (orientation % 360 + 360) % 360;
		changed();
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
		changed();
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public PositionIndicator getPositionIndicator() {
		return positionIndicator;
	}

	public boolean addMapObject(MapObject mapObject) {
		changed();
		return mapObjects.add(mapObject);
	}

	public boolean removeMapObject(MapObject mapObject) {
		changed();
		return mapObjects.remove(mapObject);
	}

	public boolean removeAllMapObjects() {
		changed();
		mapObjects.clear();
		return true;
	}

	public void setMapScheme(String mapScheme) {
		this.mapScheme = mapScheme;
		changed();
	}

	public String getMapScheme() {
		return mapScheme;
	}

	private double metresPerPixel() {
		return EQUATOR * Math.cos(Math.toRadians(center.getLatitude())) / (256 * Math.pow(2, zoomLevel));
	}

	private float width() {
		return view != null ? view.getWidth() : 0;
	}

	private float height() {
		return view != null ? view.getHeight() : 0;
	}

	/**
	 * The coordinate under a pixel of the view.
	 */
	public GeoCoordinate pixelToGeo(PointF point) {
		double right = (point.x - width() / 2) * metresPerPixel();
		double up = (height() / 2 - point.y) * metresPerPixel();
		double angle = Math.toRadians(orientation);
		double north = up * Math.cos(angle) - right * Math.sin(angle);
		double east = up * Math.sin(angle) + right * Math.cos(angle);
		double latitude = center.getLatitude() + north / METRES_PER_DEGREE;
		return new GeoCoordinate(latitude, center.getLongitude()
				+ east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(center.getLatitude()))));
	}

	/**
	 * The pixel of the view a coordinate is shown at.
	 */
	PointF geoToPixel(GeoCoordinate coordinate) {
		double north = (coordinate.getLatitude() - center.getLatitude()) * METRES_PER_DEGREE;
		double east = (coordinate.getLongitude() - center.getLongitude()) * METRES_PER_DEGREE
				* Math.cos(Math.toRadians(center.getLatitude()));
		double angle = Math.toRadians(orientation);
		double up = north * Math.cos(angle) + east * Math.sin(angle);
		double right = east * Math.cos(angle) - north * Math.sin(angle);
		return new PointF((float) (width() / 2 + right / metresPerPixel()), (float) (height() / 2 - up / metresPerPixel()));
	}

	/**
	 * The box around the four corners of the view.
	 */
	public GeoBoundingBox getBoundingBox() {
		return GeoBoundingBox.getBoundingContainingGeoCoordinates(Arrays.asList(pixelToGeo(new PointF(0, 0)),
				pixelToGeo(new PointF(width(), 0)), pixelToGeo(new PointF(0, height())), pixelToGeo(new PointF(width(), height()))));
	}

	/**
	 * Centres the box and zooms so that it fills the view (unturned); a negative orientation keeps the
	 * current one.
	 */
	public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
		if (orientation >= 0) {
			setOrientation(orientation);
		}
		setCenter(box.getCenter(), animation);
		double boxWidth = box.getWidth() * METRES_PER_DEGREE * Math.cos(Math.toRadians(center.getLatitude()));
		double boxHeight = box.getHeight() * METRES_PER_DEGREE;
		double metresPerPixel = Math.max(boxWidth / width(), boxHeight / height());
		if (metresPerPixel > 0 && !Double.isInfinite(metresPerPixel)) {
			setZoomLevel(Math.log(EQUATOR * Math.cos(Math.toRadians(center.getLatitude())) / (256 * metresPerPixel)) / Math.log(2));
		}
	}
}
