// Stand-in for the map/navigation SDK class com.here.android.mpa.common.PositioningManager: fixes come
// from Android's GPS provider (the context is the one given to MapEngine.init; one manager per app
// process); with map matching on, a fix within 25 m of a road of the map data carries that road.
package com.here.android.mpa.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.here.android.mpa.internal.AppProcess;
import com.here.android.mpa.internal.MapData;
import com.here.android.mpa.internal.WeakListeners;

import java.lang.ref.WeakReference;

public class PositioningManager {
	private static final double MATCH_DISTANCE = 25;
	private static PositioningManager instance;

	public enum LocationMethod {
		GPS_NETWORK_INDOOR
	}

	public enum LocationStatus {
		AVAILABLE, OUT_OF_SERVICE
	}

	public interface OnPositionChangedListener {
		void onPositionUpdated(LocationMethod locationMethod, GeoPosition geoPosition, boolean isMapMatched);

		void onPositionFixChanged(LocationMethod locationMethod, LocationStatus locationStatus);
	}

	private final Object process = AppProcess.context();
	private final WeakListeners<OnPositionChangedListener> listeners = new WeakListeners<>();
	private LocationMethod method;
	private boolean mapMatching;
	private GeoPosition lastPosition;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(@NonNull Location location) {
			lastPosition = toPosition(location);
			listeners.each(l -> l.onPositionUpdated(method, lastPosition, lastPosition instanceof MatchedGeoPosition));
		}

		@Override
		public void onProviderEnabled(@NonNull String provider) {
			listeners.each(l -> l.onPositionFixChanged(method, LocationStatus.AVAILABLE));
		}

		@Override
		public void onProviderDisabled(@NonNull String provider) {
			listeners.each(l -> l.onPositionFixChanged(method, LocationStatus.OUT_OF_SERVICE));
		}
	};

	public static synchronized PositioningManager getInstance() {
		if (instance == null || instance.process != AppProcess.context()) {
			instance = new PositioningManager();
		}
		return instance;
	}

	/**
	 * The source is ignored in this stub and true is always returned, whereas the SDK takes its
	 * positions from the data source it is given.
	 */
	public boolean setDataSource(LocationDataSourceHERE dataSource) {
		return true;
	}

	public void setMapMatchingEnabled(boolean enabled) {
		mapMatching = enabled;
	}

	public void addListener(WeakReference<OnPositionChangedListener> listener) {
		listeners.add(listener);
	}

	public void removeListener(OnPositionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Asks for GPS updates on the main looper. Without the location permission nothing starts and
	 * the manager stays inactive.
	 */
	public boolean start(LocationMethod locationMethod) {
		try {
			locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			return false;
		}
		method = locationMethod;
		return true;
	}

	public void stop() {
		locationManager().removeUpdates(locationListener);
		method = null;
	}

	public boolean isActive() {
		return method != null;
	}

	/**
	 * The last fix, else the provider's last known location, else null.
	 */
	public GeoPosition getLastKnownPosition() {
		if (lastPosition == null) {
			try {
				Location location = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					lastPosition = toPosition(location);
				}
			} catch (SecurityException e) {
			}
		}
		return lastPosition;
	}

	private LocationManager locationManager() {
		return (LocationManager) AppProcess.context().getSystemService(Context.LOCATION_SERVICE);
	}

	private GeoPosition toPosition(Location location) {
		GeoCoordinate coordinate = new GeoCoordinate(location.getLatitude(), location.getLongitude());
		double heading = location.hasBearing() ? location.getBearing() : GeoPosition.UNKNOWN;
		double speed = location.hasSpeed() ? location.getSpeed() : GeoPosition.UNKNOWN;
		MapData.Road road = mapMatching ? MapData.get().nearestRoad(coordinate, MATCH_DISTANCE) : null;
		return road != null ? new MatchedGeoPosition(coordinate, heading, speed, road.element)
				: new GeoPosition(coordinate, heading, speed);
	}
}
