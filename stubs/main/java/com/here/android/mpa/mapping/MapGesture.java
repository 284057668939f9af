// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.MapGesture: touches on the map
// fragment's view become taps (selecting the places of the map data and the routes on the map near the
// tap), double taps (zoom in), long presses and pans (moving the centre).
package com.here.android.mpa.mapping;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.internal.MapData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapGesture {
	/** Pixels from a place within which a tap selects it. */
	private static final float TAP_RADIUS = 40;

	public interface OnGestureListener {
		void onPanStart();

		void onPanEnd();

		void onMultiFingerManipulationStart();

		void onMultiFingerManipulationEnd();

		boolean onMapObjectsSelected(List<ViewObject> objects);

		boolean onTapEvent(PointF point);

		boolean onDoubleTapEvent(PointF point);

		boolean onTwoFingerTapEvent(PointF point);

		void onPinchLocked();

		boolean onPinchZoomEvent(float scaleFactor, PointF point);

		void onRotateLocked();

		boolean onRotateEvent(float rotateAngle);

		boolean onTiltEvent(float angle);

		boolean onLongPressEvent(PointF point);

		void onLongPressRelease();
	}

	private final Map map;
	private final List<OnGestureListener> listeners = new CopyOnWriteArrayList<>();
	private final GestureDetector detector;
	private boolean enabled = true;
	private boolean panning;
	private boolean longPressed;

	MapGesture(Map map, Context context) {
		this.map = map;
		// This stub only turns touches into taps, double taps, long presses and pans; it never
		// calls onTwoFingerTapEvent, onPinchZoomEvent, onRotateEvent, onTiltEvent or the
		// multi-finger, pinch-locked and rotate-locked callbacks, which the SDK delivers.
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(new PointF(e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				boolean handled = false;
				for (OnGestureListener listener : listeners) {
					handled |= listener.onDoubleTapEvent(new PointF(e.getX(), e.getY()));
				}
				if (!handled) {
					map.setZoomLevel(map.getZoomLevel() + 1);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				longPressed = true;
				for (OnGestureListener listener : listeners) {
					listener.onLongPressEvent(new PointF(e.getX(), e.getY()));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!panning) {
					panning = true;
					for (OnGestureListener listener : listeners) {
						listener.onPanStart();
					}
				}
				map.setCenter(map.pixelToGeo(new PointF(map.view.getWidth() / 2f + distanceX,
						map.view.getHeight() / 2f + distanceY)), Map.Animation.NONE);
				return true;
			}
		});
	}

	/**
	 * This stub ignores priority and deliverPreGestureEvents, so listeners are called in the order
	 * they were added, unlike the SDK, where priority decides that order.
	 */
	public void addOnGestureListener(OnGestureListener listener, int priority, boolean deliverPreGestureEvents) {
		listeners.add(listener);
	}

	public void setAllGesturesEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	boolean onTouch(MotionEvent event) {
		if (!enabled) {
			return false;
		}
		detector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (panning) {
				panning = false;
				for (OnGestureListener listener : listeners) {
					listener.onPanEnd();
				}
			}
			if (longPressed) {
				longPressed = false;
				for (OnGestureListener listener : listeners) {
					listener.onLongPressRelease();
				}
			}
		}
		return true;
	}

	private void tap(PointF point) {
		for (OnGestureListener listener : listeners) {
			listener.onTapEvent(point);
		}
		List<ViewObject> selected = new ArrayList<>();
		for (MapData.Place place : MapData.get().places) {
			PointF at = map.geoToPixel(place.point);
			if (Math.hypot(at.x - point.x, at.y - point.y) <= TAP_RADIUS) {
				selected.add(new MapCartoMarker(new Location(place.name, place.point)));
			}
		}
		for (MapObject object : map.mapObjects) {
			if (object instanceof MapRoute && near(((MapRoute) object).getRoute().getRouteGeometry(), point)) {
				selected.add(object);
			}
		}
		if (!selected.isEmpty()) {
			for (OnGestureListener listener : listeners) {
				listener.onMapObjectsSelected(selected);
			}
		}
	}

	/** Whether a leg of the line lies within TAP_RADIUS of the point. */
	private boolean near(List<GeoCoordinate> line, PointF point) {
		for (int i = 1; i < line.size(); i++) {
			PointF a = map.geoToPixel(line.get(i - 1)), b = map.geoToPixel(line.get(i));
			float dx = b.x - a.x, dy = b.y - a.y, length = dx * dx + dy * dy;
			float t = length == 0 ? 0 : Math.max(0, Math.min(1, ((point.x - a.x) * dx + (point.y - a.y) * dy) / length));
			if (Math.hypot(a.x + t * dx - point.x, a.y + t * dy - point.y) <= TAP_RADIUS) {
				return true;
			}
		}
		return false;
	}
}
