/*
 * Plans routes and runs turn-by-turn navigation on a HERE map, using a NavigationService that it
 * reaches through the HUDService singleton. The user builds a list of waypoints in the nested
 * WayPointAdapter, from search results, a long press that reverse-geocodes a spot, or a tap on a
 * map place. Every change calls updateSearch, which turns the rows into coordinates and asks the
 * service for routes. The alternatives it returns are drawn with the first one selected, and
 * starting navigation hands the selected route to the service and switches the map to a locked
 * follow mode. Between onResume and onPause the fragment is registered with the service, which
 * calls back its public on... methods, while a render listener turns the compass and shows or
 * hides the center button on each frame.
 */
package com.ixvibex.digadeshud.navigation;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.BaseAdapter;
import com.ixvibex.digadeshud.BaseFragment;
import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.connection.HUDManager;
import com.ixvibex.digadeshud.databinding.AdapterWaypointBinding;
import com.ixvibex.digadeshud.databinding.FragmentNavigationBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Location;
import com.here.android.mpa.mapping.LocationInfo;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapCartoMarker;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapProxyObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.OnMapRenderListener;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteTta;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NavigationFragment extends BaseFragment<HomeActivity, FragmentNavigationBinding> {
    private static final String TAG = NavigationFragment.class.getCanonicalName();

    /**
     * Alternative routes from the latest calculation, in the order returned. The first one is
     * selected at first, and the list is emptied when navigation starts.
     */
    private final List<MapRoute> mapRoutes = new ArrayList<>();
    /**
     * Lettered marker icons. Route waypoint i (counting from 1, since index 0 is the start) uses
     * index i - 1, so ten icons cover a start plus ten further waypoints, which is the limit the
     * adapter keeps by allowing at most 11 rows.
     */
    private final Image[] markerImages = new Image[10];
    /**
     * Rotates the compass icon between -225 and 135 degrees as its level goes from 0 to 10000, and
     * updateCompass sets the level from the map orientation.
     */
    private final RotateDrawable drawableCompass = new RotateDrawable();
    /**
     * Markers drawn for the waypoints of the route shown, kept so they can be taken off the map
     * again before the next route's markers are added.
     */
    private final List<MapMarker> waypointMarkers = new ArrayList<>();
    /**
     * Each handler that returns a boolean returns false, leaving the map's own gesture handling
     * active.
     */
    private final MapGesture.OnGestureListener mapGestureListener = new MapGesture.OnGestureListener() {
        @Override
        public void onPanStart() {
            // A pan while following the position leaves follow mode, so the map stays where the
            // user dragged it.
            if (navigationLocked) unlockNavigation();
        }

        @Override
        public void onPanEnd() {
        }

        @Override
        public void onMultiFingerManipulationStart() {
        }

        @Override
        public void onMultiFingerManipulationEnd() {
        }

        @Override
        public boolean onMapObjectsSelected(List<ViewObject> list) {
            for (ViewObject viewObject : list) {
                // A tap on a place shown by the map itself is turned into a search result and goes
                // to the adapter, which writes it into the focused row or the pending fallback
                // row.
                if (viewObject.getBaseType() == ViewObject.Type.PROXY_OBJECT) {
                    if (((MapProxyObject) viewObject).getType() == MapProxyObject.Type.MAP_CARTO_MARKER) {
                        MapCartoMarker cartoMarker = (MapCartoMarker) viewObject;
                        Location loc = cartoMarker.getLocation();
                        if (loc == null) {
                            // A place without a location ends the loop early, so any objects
                            // listed after it are not looked at.
                            return false;
                        }
                        LocationInfo info = loc.getInfo();
                        String name = info.getField(LocationInfo.Field.PLACE_NAME);
                        GeoCoordinate c = loc.getCoordinate();
                        History.Result result = new History.Result(name, c.getLatitude(), c.getLongitude());
                        adapter.onSearchResult(result);
                    }
                } else if (viewObject.getBaseType() == ViewObject.Type.USER_OBJECT) {
                    // Objects added by this fragment, such as routes and markers, arrive as user
                    // objects.
                    MapObject mapObject = (MapObject) viewObject;
                    // Tapping an alternative route makes it the selected one. While navigating, the
                    // route shown is the one followed, and a tap on it changes nothing.
                    if (mapObject.getType() == MapObject.Type.ROUTE && !navigationMode) {
                        currentRoute = (MapRoute) mapObject;
                        updateSelectedRoute();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onTapEvent(PointF pointF) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(PointF pointF) {
            return false;
        }

        @Override
        public boolean onTwoFingerTapEvent(PointF pointF) {
            return false;
        }

        @Override
        public void onPinchLocked() {
        }

        @Override
        public boolean onPinchZoomEvent(float scaleFactor, PointF pointF) {
            return false;
        }

        @Override
        public void onRotateLocked() {
        }

        @Override
        public boolean onRotateEvent(float rotateAngle) {
            return false;
        }

        @Override
        public boolean onTiltEvent(float angle) {
            return false;
        }

        @Override
        public boolean onLongPressEvent(PointF pointF) {
            // pixelToGeo may return null, for example for a point that does not lie on the map,
            // and then the long press does nothing.
            GeoCoordinate geoCoordinate = map.pixelToGeo(pointF);
            if (geoCoordinate != null) {
                // The address lookup runs in the background, and its result fills a waypoint row
                // the same way a search result does.
                geocodeLocation(geoCoordinate);
            }
            return false;
        }

        @Override
        public void onLongPressRelease() {
        }
    };
    /**
     * Runs on the map's render thread, so every view change is posted to the UI thread, and each
     * posted task checks binding again because the view may be gone by the time it runs.
     */
    private final OnMapRenderListener mapRenderListener = new OnMapRenderListener() {
        @Override
        public void onPreDraw() {
            if (map == null) return;
            float orientation = map.getOrientation();
            // The 1 degree threshold keeps the compass from being updated on every frame while the
            // map barely turns.
            if (Math.abs(orientation - lastOrientation) > 1) {
                lastOrientation = orientation;
                activity.runOnUiThread(() -> {
                    if (binding != null) updateCompass(orientation);
                });
            }
            // Without a known position there is nothing to center on, so the center button keeps
            // its current state.
            if (currentPosition == null) return;
            double dist = currentPosition.getCoordinate().distanceTo(map.getCenter());
            GeoBoundingBox boundingBox = map.getBoundingBox();
            // One hundredth of the diagonal of the visible area. With a 10 km diagonal, the center
            // counts as moved once it is more than 100 m from the position.
            double threshold = boundingBox.getTopLeft().distanceTo(boundingBox.getBottomRight()) / 100.0;
            // In navigation the button shows only after follow mode was left. Outside navigation
            // and search it shows once the map has moved past the threshold.
            boolean showCenter = (navigationMode && !navigationLocked) ||
                    (!navigationMode && !searchMode && dist > threshold);
            // The visibility is read here on the render thread, and a task is posted only when the
            // button has to change, not on every frame.
            int visible = binding.buttonCenter.getVisibility();
            if (showCenter && visible == View.GONE) {
                activity.runOnUiThread(() -> {
                    if (binding != null) binding.buttonCenter.setVisibility(View.VISIBLE);
                });
            } else if (!showCenter && visible == View.VISIBLE) {
                activity.runOnUiThread(() -> {
                    if (binding != null) binding.buttonCenter.setVisibility(View.GONE);
                });
            }
        }

        @Override
        public void onPostDraw(boolean invalidated, long renderTime) {
        }

        @Override
        public void onSizeChanged(int width, int height) {
        }

        @Override
        public void onGraphicsDetached() {
        }

        @Override
        public void onRenderBufferCreated() {
        }
    };
    private WayPointAdapter adapter;
    private Geocoder geocoder;
    /**
     * Last known position. It is set from service updates, or from the stored position by
     * getLastCoordinate, and a null value makes the next position update center the map.
     */
    private GeoPosition currentPosition;
    /**
     * Final waypoint of the last route request. startNavigation passes it to the service.
     */
    private GeoCoordinate goal;
    private AndroidXMapFragment mapFragment;
    private Map map;
    /**
     * Route that is selected or being followed. It is null before any route exists and after
     * navigation stops.
     */
    private MapRoute currentRoute;
    private Image navigationIcon;
    private MapMarker navigationMarker;
    private float lastOrientation;
    /**
     * navigationMode is true while the service navigates. navigationLocked means the map follows
     * the position, and it is cleared by pans, zooms and compass taps.
     */
    private boolean navigationMode, navigationLocked;
    /**
     * This field is only read in this class. While it is false, the compass and center button
     * follow the map as usual.
     */
    private boolean searchMode;
    private int colorRouteSelected, colorRouteUnselected;

    public NavigationFragment() {
        super(FragmentNavigationBinding::inflate);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The geocoder used for long-press lookups, kept for the life of the view.
        geocoder = new Geocoder(activity);

        colorRouteSelected = ContextCompat.getColor(activity, R.color.color_route);
        colorRouteUnselected = ContextCompat.getColor(activity, R.color.colorSecondary);

        Drawable compass = ContextCompat.getDrawable(activity, R.drawable.ic_compass);
        drawableCompass.setDrawable(compass);
        // These bounds span 360 degrees, so the rotation is -225 + level / 10000 * 360. An
        // orientation of 90 gives level 7500, which is 45 degrees.
        drawableCompass.setFromDegrees(-225f);
        drawableCompass.setToDegrees(135f);
        binding.buttonCompass.setImageDrawable(drawableCompass);

        mapFragment = (AndroidXMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);

        // set path where the map data will be stored
        //noinspection ConstantConditions
        MapSettings.setDiskCacheRootPath(activity.getApplicationContext().getExternalFilesDir(null) + File.separator + ".here-maps");

        // initialize the AndroidMapFragment
        mapFragment.init(error -> {
            if (error == OnEngineInitListener.Error.NONE) {
                // retrieve a reference of the HERE Map from the map fragment
                map = mapFragment.getMap();
                if (map == null) {
                    return;
                }
                // The scheme is applied here for the first time, since onResume only does so once
                // the engine is initialised.
                updateDayNight();

                getService(service -> {
                    // The icons have to exist before any marker is built, because
                    // enableNavigationMode and onRouteUpdated read navigationIcon and
                    // markerImages.
                    createImages();

                    currentPosition = service.getCurrentPosition();

                    // set gesture listeners
                    MapGesture mapGesture = mapFragment.getMapGesture();
                    if (mapGesture != null) {
                        mapGesture.addOnGestureListener(mapGestureListener, 0, false);
                        mapGesture.setAllGesturesEnabled(true);
                    }

                    mapFragment.addOnMapRenderListener(mapRenderListener);

                    // When the service is already navigating, for example after the fragment was
                    // recreated, the followed route and follow mode are restored instead of the
                    // plain map view.
                    if (service.isNavigationMode()) {
                        enableNavigationMode(service.getCurrentRoute());
                    } else {
                        // center map on last position and set zoom level
                        GeoCoordinate lastPosition = getLastCoordinate();
                        if (lastPosition != null) {
                            map.setCenter(lastPosition, Map.Animation.NONE);
                        }
                        // This is zoom level 12, the same level used by onPositionChanged and
                        // disableNavigationMode.
                        map.setZoomLevel(12);

                        map.setPadding(0, 0, 0, 0);
                        map.getPositionIndicator().setVisible(true);
                    }

                    binding.buttonZoomIn.setVisibility(View.VISIBLE);
                    binding.buttonZoomOut.setVisibility(View.VISIBLE);

                    updateCompass(map.getOrientation());

                    // Gives the map to the service, presumably so it can drive the map during
                    // guidance.
                    service.setMap(map);
                });
            } else {
                showToast(R.string.error_map_fragment);
            }
        });

        // button actions
        binding.buttonZoomIn.setOnClickListener(v -> {
            if (navigationLocked) unlockNavigation();
            map.setZoomLevel(map.getZoomLevel() + 1);
        });
        binding.buttonZoomOut.setOnClickListener(v -> {
            if (navigationLocked) unlockNavigation();
            map.setZoomLevel(map.getZoomLevel() - 1);
        });
        // Recenters on the known or stored position, and during navigation it also returns to
        // follow mode.
        binding.buttonCenter.setOnClickListener(v -> {
            GeoCoordinate pos = getLastCoordinate();
            if (pos != null) {
                map.setCenter(pos, Map.Animation.NONE);
            }
            if (navigationMode && !navigationLocked) {
                lockNavigation();
            }
        });
        binding.buttonCompass.setOnClickListener(v -> {
            if (navigationLocked) unlockNavigation();
            // Turns the map back to north, which also hides the compass through the render
            // listener.
            map.setOrientation(0);
        });
        binding.ivStatus.setOnClickListener(v -> {
            // The status button toggles navigation, and its icon is switched between the two
            // states by enableNavigationMode and disableNavigationMode.
            if (navigationMode) {
                stopNavigation();
            } else {
                startNavigation();
            }
        });
        binding.ivSound.setOnClickListener(v -> getService(service -> {
            // Voice output is flipped in the service, and the icon shows the new state.
            boolean enable = !service.isVoiceEnabled();
            service.setVoiceEnabled(enable);
            binding.ivSound.setImageResource(enable ? R.drawable.ic_volume_on_circle : R.drawable.ic_volume_off_circle);
        }));

        // The adapter needs the fragment to start searches and recompute routes, and it needs the
        // list to set its height.
        adapter = new WayPointAdapter(activity, this, binding.listWaypoints);
        binding.listWaypoints.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getService(service -> {
            // Registering makes the service deliver position, route and distance callbacks to this
            // fragment while it is resumed.
            service.setNavigationFragment(this);
            // The mode is reloaded from the service, because navigation may have started or
            // stopped while the fragment was paused.
            navigationMode = service.isNavigationMode();
            Route route = service.getCurrentRoute();
            // Before map initialisation has finished, map is null and the route is restored by the
            // init callback instead.
            if (map != null && route != null) {
                onRouteUpdated(route);
            }
            binding.ivSound.setImageResource(service.isVoiceEnabled() ? R.drawable.ic_volume_on_circle : R.drawable.ic_volume_off_circle);
        });
        // This also picks up a changed day/night setting or a passing of 6:00 or 18:00 since the
        // last resume.
        if (MapEngine.isInitialized()) {
            updateDayNight();
        }
    }

    @Override
    public void onPause() {
        getService(service -> {
            // Unregistering stops callbacks to a paused fragment, and the position is saved so
            // getLastCoordinate can center the map on it next time.
            service.setNavigationFragment(null);
            service.saveLastPosition();
        });
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Delayed tasks and render callbacks check map for null, so clearing it here turns them
        // into no-ops.
        map = null;
        super.onDestroy();
    }

    @Override
    protected void updateDevice(HUDDevice device, HUDManager manager) {
        if (manager != null) {
            binding.ivBluetooth.setImageResource(R.drawable.ic_bluetooth_connected);
            if (device != null && device.getName() != null) {
                binding.tvDevice.setText(device.getName());
            } else {
                binding.tvDevice.setText(getString(R.string.no_device_found));
            }
        } else {
            binding.ivBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled);
            binding.tvDevice.setText(getString(R.string.no_device_connected));
        }
    }

    /**
     * Runs the consumer with the NavigationService taken from the HUDService instance. The
     * subscription is handed to the activity's handle method.
     */
    private void getService(Consumer<NavigationService> consumer) {
        activity.handle(HUDService.getInstance()
                .map(s -> s.navigation)
                .subscribe(consumer));
    }

    /**
     * Prefers the live position and otherwise uses the position stored in preferences. Caching the
     * stored one in currentPosition also keeps the first real fix from recentering the map.
     */
    private GeoCoordinate getLastCoordinate() {
        GeoCoordinate lastPosition;
        if (currentPosition != null) {
            lastPosition = currentPosition.getCoordinate();
        } else {
            lastPosition = NavigationService.getLastPosition(preferences);
            if (lastPosition != null) {
                currentPosition = new GeoPosition(lastPosition);
            }
        }
        return lastPosition;
    }

    public void onPositionChanged(GeoPosition position) {
        // Only the first position, when none was known, centers the map. Later updates leave the
        // view to the user or to follow mode.
        if (map != null && currentPosition == null && !navigationMode) {
            GeoCoordinate coordinate = position.getCoordinate();
            map.setCenter(coordinate, Map.Animation.NONE);
            map.setZoomLevel(12);
        }
        // During navigation the motorcycle marker moves to every new position.
        if (navigationMarker != null && navigationMode) {
            navigationMarker.setCoordinate(position.getCoordinate());
        }
        currentPosition = position;
    }

    public void onRouteDistanceChanged(double distance) {
        // A negative distance clears the text. Otherwise the meters are shown as kilometres with
        // one decimal, so 12345 gives "12.3 km", and the separator depends on the locale.
        binding.tvDistance.setText(distance < 0 ? ""
                : String.format(Locale.getDefault(), "%.1f km", distance / 1000));
    }

    public void onRouteDurationChanged(int duration) {
        binding.tvDuration.setText(getDurationFormatted(duration));
    }

    public void onRoadViewPositionChanged(GeoCoordinate geoCoordinate) {
        // This road-view position moves the marker only while locked, so after a pan the marker is
        // updated by onPositionChanged alone.
        if (navigationMarker != null && navigationMode && navigationLocked) {
            navigationMarker.setCoordinate(geoCoordinate);
        }
    }

    /**
     * Replaces the drawn route and its waypoint markers with those of the route given. The service
     * calls this after a reroute, and onResume and enableNavigationMode call it too.
     */
    public void onRouteUpdated(Route route) {
        // add a route to the map
        map.removeMapObject(currentRoute);
        currentRoute = new MapRoute(route);
        currentRoute.setManeuverNumberVisible(true);
        map.addMapObject(currentRoute);

        for (MapMarker waypointMarker : waypointMarkers) {
            map.removeMapObject(waypointMarker);
        }

        List<GeoCoordinate> waypoints = route.getWaypoints();
        waypointMarkers.clear();

        // Index 0 is the start, so there is no marker for it. A route with waypoints start, X and
        // Y gets marker A on X and marker B on Y.
        for (int i = 1; i < waypoints.size(); i++) {
            MapMarker waypointMarker = createWayPointMarker(waypoints.get(i), markerImages[i - 1]);
            map.addMapObject(waypointMarker);
            waypointMarkers.add(waypointMarker);
        }
    }

    private void updateDayNight() {
        if (map == null || activity == null) return;
        // The stored mode is DAY, NIGHT or AUTOMATIC. Any other value matches no case and leaves
        // the scheme as it is.
        String mode = PreferenceManager.getDefaultSharedPreferences(activity).getString("DAY_NIGHT_MODE", "AUTOMATIC");
        switch (mode) {
            case "DAY":
                map.setMapScheme(Map.Scheme.NORMAL_DAY);
                break;
            case "NIGHT":
                map.setMapScheme(Map.Scheme.NORMAL_NIGHT);
                break;
            case "AUTOMATIC":
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // Day runs from 6:00 up to, but not including, 18:00, so at 18:30 the night scheme
                // is used.
                String scheme = hour >= 6 && hour < 18 ? Map.Scheme.NORMAL_DAY : Map.Scheme.NORMAL_NIGHT;
                map.setMapScheme(scheme);
                break;
        }
    }

    /**
     * Opens the search screen centred on the current map view, with a hint and the row's current
     * text and coordinate. Its result comes back to the activity under REQUEST_SEARCH.
     */
    private void performSearch(@StringRes int hint, History.Result entry) {
        if (map == null) return;
        SearchActivity.startForResult(activity, hint, entry, map.getCenter(), HomeActivity.REQUEST_SEARCH);
    }

    private void calculateRoute(List<GeoCoordinate> waypoints) {
        // The last coordinate is kept as the goal that startNavigation passes on, and the old
        // routes and markers are cleared while the new ones are computed.
        goal = waypoints.get(waypoints.size() - 1);
        map.removeAllMapObjects();

        // A finish without any routes counts as a failure, just like an error does.
        activity.handle(
                HUDService.getInstance()
                        .flatMapSingle(service -> service.navigation.calculateRoute(waypoints))
                        .subscribe(
                                this::onRouteCalculated,
                                e -> showToast(R.string.calc_route_failed),
                                () -> showToast(R.string.calc_route_failed))
        );
    }

    /**
     * Redraws every alternative in the unselected color and the current one in the selected color,
     * then shows the selected route's length, its duration with traffic and its waypoint markers.
     */
    private void updateSelectedRoute() {
        // Clearing the map also removes the previous waypoint markers, so emptying the list below
        // is enough.
        map.removeAllMapObjects();
        for (MapRoute route : mapRoutes) {
            if (route != currentRoute) {
                route.setColor(colorRouteUnselected);
                map.addMapObject(route);
            }
        }
        currentRoute.setColor(colorRouteSelected);
        map.addMapObject(currentRoute);

        // Only the drawn routes are kept when the route data is missing, with no figures or
        // markers.
        Route route = currentRoute.getRoute();
        if (route == null) return;
        onRouteDistanceChanged(route.getLength());
        RouteTta tta = route.getTtaIncludingTraffic(Route.WHOLE_ROUTE);
        if (tta != null) {
            onRouteDurationChanged(tta.getDuration());
        }

        List<GeoCoordinate> waypoints = route.getWaypoints();
        waypointMarkers.clear();
        for (int i = 1; i < waypoints.size(); i++) {
            MapMarker waypointMarker = createWayPointMarker(waypoints.get(i), markerImages[i - 1]);
            map.addMapObject(waypointMarker);
            waypointMarkers.add(waypointMarker);
        }
    }

    private MapMarker createWayPointMarker(GeoCoordinate waypoint, Image icon) {
        MapMarker marker = new MapMarker();
        marker.setIcon(icon);
        // The anchor is the bottom center of the icon, so the tip of the pin sits on the
        // coordinate. A 48 by 64 icon is anchored at (24, 64).
        marker.setAnchorPoint(new PointF(icon.getWidth() / 2f, icon.getHeight()));
        marker.setCoordinate(waypoint);
        return marker;
    }

    /**
     * Wraps each returned route for the map, selects the first, merges their bounding boxes, shows
     * the info panel and zooms to fit all alternatives.
     */
    private void onRouteCalculated(List<Route> routes) {
        if (map == null) return;
        mapRoutes.clear();

        GeoBoundingBox boundingBox = null;
        currentRoute = null;
        for (Route route : routes) {
            // A null box from the first route is skipped, and the next route's box then becomes
            // the start of the merge.
            if (boundingBox == null) {
                boundingBox = route.getBoundingBox();
            } else {
                GeoBoundingBox box = route.getBoundingBox();
                if (box != null) {
                    boundingBox = boundingBox.merge(box);
                }
            }
            MapRoute mapRoute = new MapRoute(route);
            mapRoutes.add(mapRoute);
            if (currentRoute == null) {
                currentRoute = mapRoute;
            }
            mapRoute.setManeuverNumberVisible(true);
        }
        updateSelectedRoute();
        binding.clInfoMenu.setVisibility(View.VISIBLE);
        // Same device status display as updateDevice, refreshed now because the info panel has
        // just been shown.
        HUDManager manager = activity.getHUDManager();
        if (manager != null) {
            binding.ivBluetooth.setImageResource(R.drawable.ic_bluetooth_connected);
            HUDDevice device = manager.getDevice();
            if (device != null && device.getName() != null) {
                binding.tvDevice.setText(device.getName());
            } else {
                binding.tvDevice.setText(getString(R.string.no_device_found));
            }
        } else {
            binding.ivBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled);
            binding.tvDevice.setText(getString(R.string.no_device_connected));
        }
        if (boundingBox != null) {
            // The vertical margin scales with |cos(latitude)| of the box center, so it uses 100000
            // at the equator and 50000 at 60 degrees, while the horizontal margin uses a fixed
            // 50000.
            float factor = 100000 * (float) Math.abs(Math.cos(Math.toRadians(boundingBox.getCenter().getLatitude())));
            boundingBox.expand((float) boundingBox.getWidth() * 50000, (float) boundingBox.getHeight() * factor);
            GeoBoundingBox finalBoundingBox = boundingBox;

            // The zoom runs 200 ms later with a final copy of the box, since the lambda needs an
            // effectively final variable. It reads the map field only at the moment it runs, and
            // does nothing once onDestroy has nulled it.
            binding.mapFragment.postDelayed(() -> {
                // The zoom runs 200 ms later with a final copy of the box, since the lambda needs
                // an effectively final variable. It reads the map field only when it runs, so it
                // does nothing once onDestroy has cleared it.
                if (map != null) map.zoomTo(finalBoundingBox, Map.Animation.LINEAR, 0f);
            }, 200);
        }
    }

    /**
     * Converts the rows into route points. The start row and a set destination both give the
     * current position, the destination and stops add their own coordinates, and rows without a
     * coordinate are skipped.
     */
    public void updateSearch() {
        // Without a position, neither a route nor a cleared map results, and the list stays as it
        // is.
        if (currentPosition == null) {
            return;
        }

        List<WayPoint> items = adapter.getItems();
        List<GeoCoordinate> points = new ArrayList<>(items.size());
        for (WayPoint item : items) {
            switch (item.type) {
                case START:
                    points.add(currentPosition.getCoordinate());
                    break;
                case DESTINATION:
                    if (item.coordinate != null) {
                        points.add(currentPosition.getCoordinate());
                        points.add(item.coordinate);
                    }
                    break;
                case STOPOVER:
                    if (item.coordinate != null) {
                        points.add(item.coordinate);
                    }
                    break;
            }
        }

        // Two points are needed for a route. The rows START, a set stop and an empty stop give two
        // points and a route, while START with two empty stops gives one point and clears the map.
        if (points.size() > 1) {
            calculateRoute(points);
        } else {
            map.removeAllMapObjects();
            binding.clInfoMenu.setVisibility(View.GONE);
        }
    }

    public void onSearchResult(@Nullable History.Result result) {
        // A null result is ignored and leaves every row as it was.
        if (result == null) {
            return;
        }
        adapter.onSearchResult(result);
    }

    private void createImages() {
        navigationIcon = createImage(R.drawable.motorcycle);
        // The order matters: index k holds the icon for the (k+1)-th waypoint after the start,
        // which is the same lettering the adapter shows.
        markerImages[0] = createImageFromVector(R.drawable.ic_geotag_a);
        markerImages[1] = createImageFromVector(R.drawable.ic_geotag_b);
        markerImages[2] = createImageFromVector(R.drawable.ic_geotag_c);
        markerImages[3] = createImageFromVector(R.drawable.ic_geotag_d);
        markerImages[4] = createImageFromVector(R.drawable.ic_geotag_e);
        markerImages[5] = createImageFromVector(R.drawable.ic_geotag_f);
        markerImages[6] = createImageFromVector(R.drawable.ic_geotag_g);
        markerImages[7] = createImageFromVector(R.drawable.ic_geotag_h);
        markerImages[8] = createImageFromVector(R.drawable.ic_geotag_i);
        markerImages[9] = createImageFromVector(R.drawable.ic_geotag_j);
    }

    /**
     * Builds a HERE image from a bitmap resource. If loading throws IOException, a toast is shown
     * and an empty image is returned.
     */
    private Image createImage(int icon) {
        Image image = new Image();
        try {
            BitmapFactory.decodeResource(getResources(), icon);
            image.setImageResource(icon);
        } catch (IOException e) {
            Toast.makeText(
                    activity,
                    "Including marker image failed: " + e.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();
        }
        return image;
    }

    private Image createImageFromVector(int drawableId) {
        Image image = new Image();
        image.setBitmap(getBitmapFromVectorDrawable(drawableId));
        return image;
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB bitmap, which lets vector
     * drawables be used as marker icons.
     */
    private Bitmap getBitmapFromVectorDrawable(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void startNavigation() {
        // Nothing happens until a route has been calculated and selected.
        if (currentRoute == null || currentRoute.getRoute() == null) return;
        Route route = currentRoute.getRoute();
        getService(service -> {
            // Navigation follows the selected alternative toward the goal of the last request, and
            // on any error code the map stays in planning mode.
            if (service.startNavigation(route, goal) != NavigationManager.Error.NONE) {
                showToast(R.string.error_start_navigation);
                return;
            }
            enableNavigationMode(route);
        });
    }

    private void stopNavigation() {
        getService(service -> {
            service.stopNavigation();
            disableNavigationMode();
        });
    }

    /**
     * Switches to locked navigation: the alternatives go away, only the followed route and its
     * markers are drawn, the search layer is hidden and a motorcycle marker replaces the position
     * indicator.
     */
    private void enableNavigationMode(Route route) {
        if (route == null) return;
        navigationMode = true;
        navigationLocked = true;

        // The selected route is in this list too, so clearing currentRoute afterwards lets
        // onRouteUpdated draw the followed route from scratch.
        for (MapRoute mapRoute : mapRoutes) {
            map.removeMapObject(mapRoute);
        }
        mapRoutes.clear();

        currentRoute = null;
        onRouteUpdated(route);

        binding.clInfoMenu.setVisibility(View.VISIBLE);
        binding.searchLayer.setVisibility(View.GONE);

        // Same device status display as updateDevice, shown with the navigation panel.
        HUDManager manager = activity.getHUDManager();
        if (manager != null) {
            binding.ivBluetooth.setImageResource(R.drawable.ic_bluetooth_connected);
            HUDDevice device = manager.getDevice();
            if (device != null && device.getName() != null) {
                binding.tvDevice.setText(device.getName());
            } else {
                binding.tvDevice.setText(getString(R.string.no_device_found));
            }
        } else {
            binding.ivBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled);
            binding.tvDevice.setText(getString(R.string.no_device_connected));
        }

        binding.ivStatus.setImageResource(R.drawable.ic_close_circle);

        // center map on current position or route start
        GeoCoordinate navigationPos;
        if (currentPosition != null) {
            navigationPos = currentPosition.getCoordinate();
        } else {
            // Without a known position the marker starts at the navigable position of the route's
            // first waypoint.
            navigationPos = route.getRouteWaypoints().get(0).getNavigablePosition();
        }
        map.setCenter(navigationPos, Map.Animation.NONE);

        // hide position indicator
        map.getPositionIndicator().setVisible(false);

        // add navigation icon marker
        navigationMarker = new MapMarker();
        navigationMarker.setIcon(navigationIcon);
        navigationMarker.setCoordinate(navigationPos);
        map.addMapObject(navigationMarker);
    }

    /**
     * Leaves navigation mode. It shows the search layer again, resets the zoom, tilt and
     * orientation, removes the route, marker and waypoint markers, and resets the waypoint list to
     * a single destination row.
     */
    public void disableNavigationMode() {
        navigationMode = false;
        navigationLocked = false;

        binding.searchLayer.setVisibility(View.VISIBLE);
        binding.clInfoMenu.setVisibility(View.GONE);
        binding.textInformation.setVisibility(View.GONE);

        // The map is recentred only when a position is known: navigation resumed from the service
        // before any fix has none.
        if (currentPosition != null) {
            // The map is recentered only when a position is known. Navigation that was resumed
            // from the service before any fix has none.
            map.setCenter(currentPosition.getCoordinate(), Map.Animation.LINEAR);
        }
        map.setZoomLevel(12);
        map.setTilt(0);
        map.setOrientation(0);

        binding.ivStatus.setImageResource(R.drawable.ic_navigation_circle);
        map.removeMapObject(navigationMarker);
        map.getPositionIndicator().setVisible(true);
        map.removeMapObject(currentRoute);

        for (MapMarker waypointMarker : waypointMarkers) {
            map.removeMapObject(waypointMarker);
        }
        currentRoute = null;
        waypointMarkers.clear();

        adapter.clear();
    }

    /**
     * Recenters first and then asks the service to follow the position. The flag is set only once
     * the service has been reached.
     */
    private void lockNavigation() {
        getService(service -> {
            GeoCoordinate lastPosition = getLastCoordinate();
            if (lastPosition != null) {
                map.setCenter(lastPosition, Map.Animation.NONE);
            }
            service.lockNavigation();
            navigationLocked = true;
        });
    }

    private void unlockNavigation() {
        getService(service -> {
            // The tilt is reset along with the follow mode, which flattens the view.
            service.unlockNavigation();
            map.setTilt(0);
            navigationLocked = false;
        });
    }

    private void updateCompass(float orientation) {
        // The compass is hidden during search and within 15 degrees of north. At an orientation of
        // 90, level 10000 * (1 - 90/360) is 7500.
        if (searchMode || orientation < 15 || orientation > 345) {
            binding.buttonCompass.setVisibility(View.GONE);
        } else {
            binding.buttonCompass.setVisibility(View.VISIBLE);
            drawableCompass.setLevel((int) (10000 * (1 - orientation / 360)));
        }
    }

    /**
     * Splits the seconds into whole hours and leftover minutes, dropping the seconds, so 3725
     * gives "1 h 2 m" and 90000 gives "25 h 0 m".
     */
    private String getDurationFormatted(int timeInSeconds) {
        long hours = TimeUnit.SECONDS.toHours(timeInSeconds);
        long minutes = TimeUnit.SECONDS.toMinutes(timeInSeconds) % 60;
        return String.format(Locale.getDefault(), "%d h %d m", hours, minutes);
    }

    private void geocodeLocation(GeoCoordinate location) {
        // The lookup blocks, so it runs on the io scheduler. An IOException leads to one more try,
        // and an IOException from that try fails the Single.
        Single<Address> single = Single.create(emitter -> {
            List<Address> geocodeResult;
            try {
                geocodeResult = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                geocodeResult = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            }

            // Nothing is emitted once the subscriber has gone away.
            if (emitter.isDisposed()) {
                return;
            }
            if (!geocodeResult.isEmpty()) {
                Address address = geocodeResult.get(0);
                emitter.onSuccess(address);
            } else {
                // An empty lookup is reported as an error, and the error handler below ignores it,
                // so nothing changes on screen.
                emitter.onError(new Exception());
            }
        });

        activity.handle(
                single
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                address -> {
                                    StringBuilder sb = new StringBuilder();
                                    // The address lines are joined with no separator, and the text
                                    // becomes the row text and a new history entry.
                                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                        sb.append(address.getAddressLine(i));
                                    }

                                    History.Result result = new History.Result(sb.toString(), address.getLatitude(), address.getLongitude());
                                    adapter.onSearchResult(result);
                                    History.getInstance(activity).addToHistory(result);
                                },
                                (e) -> {
                                }
                        )
        );
    }

    /**
     * Holds either a single DESTINATION row, or a START row followed by STOPOVER rows. Search
     * results go into the row the user tapped, or else into a fallback row picked during binding.
     */
    private static class WayPointAdapter extends BaseAdapter<WayPoint, AdapterWaypointBinding> {
        private final BaseActivity<?> activity;
        private final NavigationFragment fragment;
        private final RecyclerView recyclerView;
        private final String locationString;
        private final Object focusLock = new Object();
        /**
         * Tints for the start icon, the more button and the remove button.
         */
        private final ColorStateList colorCurrentPosition, colorAdd, colorRemove;
        /**
         * currentFocus and currentPoint are the row the user tapped to search. nonFocusTarget and
         * nonFocusPoint are the row that receives results arriving without such a tap, such as a
         * map tap or long press.
         */
        private volatile TextView nonFocusTarget, currentFocus;
        private WayPoint nonFocusPoint, currentPoint;
        /**
         * Height of one row, measured once from the destination row. The list height is set from
         * it explicitly instead of wrapping its content.
         */
        private int itemHeight;

        WayPointAdapter(BaseActivity<?> activity, NavigationFragment fragment, RecyclerView recyclerView) {
            super(activity, AdapterWaypointBinding::inflate);
            this.activity = activity;
            this.fragment = fragment;
            this.recyclerView = recyclerView;

            // Rows can be dragged up and down to reorder stops, and swiping is off.
            final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0
            ) {
                @Override
                public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    // Row 0, the start or the single destination, cannot be dragged.
                    return adapterPosition < 1 ? 0 : super.getDragDirs(recyclerView, viewHolder);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    int size = getItemCount();
                    // Moves that involve row 0 are refused, so the start always stays first.
                    if (fromPosition < 1 || fromPosition > size || toPosition < 1 || toPosition > size) {
                        return false;
                    }
                    Collections.swap(getItems(), fromPosition, toPosition);
                    notifyItemMoved(fromPosition, toPosition);

                    // Row p shows letter p + 64, so row 1 is A and row 2 is B. After moving row 3
                    // onto row 2, the dragged row shows B and the other one shows C.
                    String from = "" + (char) (fromPosition + 65 - 1);
                    String to = "" + (char) (toPosition + 65 - 1);
                    if (viewHolder instanceof BindingHolder) {
                        //noinspection unchecked
                        BindingHolder<AdapterWaypointBinding> bindingHolder = (BindingHolder<AdapterWaypointBinding>) viewHolder;
                        bindingHolder.binding.textMarker.setText(to);
                    }
                    if (target instanceof BindingHolder) {
                        //noinspection unchecked
                        BindingHolder<AdapterWaypointBinding> bindingHolder = (BindingHolder<AdapterWaypointBinding>) target;
                        bindingHolder.binding.textMarker.setText(from);
                    }

                    // Every reorder changes the waypoint order, so the route is recalculated at
                    // once.
                    fragment.updateSearch();
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            });
            itemTouchHelper.attachToRecyclerView(recyclerView);

            locationString = activity.getString(R.string.your_location);
            colorCurrentPosition = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorNavIcon));
            colorAdd = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorAccent));
            colorRemove = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorRare));

            clear();
        }

        @Override
        protected void bind(BindingHolder<AdapterWaypointBinding> holder, AdapterWaypointBinding binding, WayPoint item, int position) {
            // A tap on a row's search field makes that row the target for the next result and
            // opens search. The destination row gets the destination hint and the others get the
            // stop hint, and coordinates stay 0 while no place is set.
            binding.inputlayoutSearch.setOnClickListener(v -> {
                currentFocus = binding.editSearch;
                currentPoint = item;
                boolean isStop = item.type != WayPoint.Type.DESTINATION;
                double lat = 0, lng = 0;
                if (item.coordinate != null) {
                    lat = item.coordinate.getLatitude();
                    lng = item.coordinate.getLongitude();
                }
                fragment.performSearch(!isStop ? R.string.enter_destination : R.string.add_stop,
                        new History.Result(item.search, lat, lng));
            });

            switch (item.type) {
                case START: {
                    binding.imageMarker.setImageResource(R.drawable.ic_current_position);
                    binding.imageMarker.setImageTintList(colorCurrentPosition);
                    // The start row always stands for the current position and cannot be searched.
                    binding.inputlayoutSearch.setEnabled(false);
                    binding.editSearch.setHint(null);
                    binding.buttonAddRemove.setImageResource(R.drawable.ic_more);
                    binding.buttonAddRemove.setImageTintList(colorAdd);
                    binding.buttonAddRemove.setOnClickListener(v -> showMenu(v, false));

                    binding.imageMarker.setVisibility(View.VISIBLE);
                    binding.textMarker.setVisibility(View.GONE);
                    binding.inputlayoutSearch.setVisibility(View.VISIBLE);
                    binding.buttonAddRemove.setVisibility(View.VISIBLE);
                    break;
                }
                case DESTINATION: {
                    // A lone destination row is the fallback target for results that come without
                    // a tap.
                    nonFocusTarget = binding.editSearch;
                    nonFocusPoint = item;
                    binding.imageMarker.setImageResource(R.drawable.ic_location);
                    binding.imageMarker.setImageTintList(null);
                    binding.inputlayoutSearch.setEnabled(true);
                    binding.editSearch.setHint(R.string.enter_destination);
                    binding.buttonAddRemove.setImageResource(R.drawable.ic_more);
                    binding.buttonAddRemove.setImageTintList(colorAdd);
                    binding.buttonAddRemove.setOnClickListener(v -> showMenu(v, true));

                    binding.imageMarker.setVisibility(View.VISIBLE);
                    binding.textMarker.setVisibility(View.GONE);
                    binding.inputlayoutSearch.setVisibility(View.VISIBLE);
                    binding.buttonAddRemove.setVisibility(View.VISIBLE);

                    // The first time a destination row binds, it is measured at the list's width
                    // to learn the row height, and the list is then sized to one row.
                    if (itemHeight == 0) {
                        binding.getRoot().measure(
                                View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        );
                        itemHeight = binding.getRoot().getMeasuredHeight();
                        adjustHeight(itemHeight);
                    }
                    break;
                }
                case STOPOVER:
                    // The first empty stop that binds becomes the fallback target unless one is
                    // already set.
                    if (nonFocusTarget == null && item.coordinate == null) {
                        nonFocusTarget = binding.editSearch;
                        nonFocusPoint = item;
                    }
                    String marker = "" + (char) (position + 65 - 1);
                    binding.textMarker.setText(marker);
                    binding.inputlayoutSearch.setEnabled(true);
                    binding.editSearch.setHint(R.string.add_stop);
                    binding.buttonAddRemove.setImageResource(R.drawable.ic_close);
                    binding.buttonAddRemove.setImageTintList(colorRemove);
                    binding.buttonAddRemove.setOnClickListener(v -> removeWayPoint(holder.getAdapterPosition()));

                    binding.imageMarker.setVisibility(View.GONE);
                    binding.textMarker.setVisibility(View.VISIBLE);
                    binding.inputlayoutSearch.setVisibility(View.VISIBLE);
                    // With more than three rows, an empty stop shows no remove button. With
                    // exactly three rows, every stop can be removed.
                    binding.buttonAddRemove.setVisibility(item.search.isEmpty() && getItemCount() > 3 ? View.INVISIBLE : View.VISIBLE);
                    break;
            }
            // The field text is set last, after the hint and state of the row type have been
            // applied.
            binding.editSearch.setText(item.search);
        }

        /**
         * Resets to a single empty destination row. Before the first destination row has bound,
         * itemHeight is still 0, and bind then sets the real height.
         */
        void clear() {
            clearItems();
            addItem(new WayPoint(WayPoint.Type.DESTINATION, "", null));
            adjustHeight(itemHeight);
        }

        private void adjustHeight(final int height) {
            // Posted so the new height is applied on the UI thread after the current layout pass.
            recyclerView.post(() -> {
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                params.height = height;
                recyclerView.setLayoutParams(params);
                recyclerView.invalidate();
            });
        }

        private void showMenu(View clickedView, boolean destinationView) {
            PopupMenu popupMenu = new PopupMenu(this.context, clickedView);
            popupMenu.inflate(R.menu.waypoint);
            // Adding a stop is offered only from the lone destination row, which is where the list
            // expands.
            popupMenu.getMenu().findItem(R.id.menu_add_stopover).setVisible(destinationView);
            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.menu_route_options) {
                    BottomSheetDialogFragment bottomSheetDialogFragment = new RouteOptionsDialog();
                    bottomSheetDialogFragment.show(activity.getSupportFragmentManager(), "optionsBottomSheet");
                } else if (id == R.id.menu_add_stopover) {
                    addWayPoints();
                }
                return true;
            });
            popupMenu.show();
        }

        /**
         * Expands the single destination into START, a stop holding the former destination, and a
         * new empty stop. The fallback is cleared because its row is gone, and binding picks the
         * empty stop.
         */
        private void addWayPoints() {
            WayPoint destination = getItems().get(0);
            String search = destination.search;
            GeoCoordinate coordinate = destination.coordinate;
            clearItems();
            addItem(new WayPoint(WayPoint.Type.START, locationString, null));
            addItem(new WayPoint(WayPoint.Type.STOPOVER, search, coordinate));
            addItem(new WayPoint(WayPoint.Type.STOPOVER, "", null));
            nonFocusTarget = null;
            nonFocusPoint = null;
            adjustHeight(itemHeight * 4);
        }

        private void removeWayPoint(int position) {
            removeItem(position);
            List<WayPoint> items = getItems();
            int size = items.size();
            // With 3 rows left, empty rows are rebound so their remove button reappears (see
            // bind), and so are the rows from the removed position onward, so their letters shift.
            // With 2 rows left, the list collapses back to a single destination row. Otherwise
            // every row from the removed position onward is rebound so their letters shift.
            if (size == 3) {
                for (int i = 1; i < size; i++) {
                    WayPoint wp = items.get(i);
                    if (wp.search.isEmpty() || i >= position) {
                        notifyItemChanged(i);
                    }
                }
            } else if (size == 2) {
                WayPoint destination = items.get(1);
                String search = destination.search;
                GeoCoordinate coordinate = destination.coordinate;
                clearItems();
                addItem(new WayPoint(WayPoint.Type.DESTINATION, search, coordinate));
                adjustHeight(itemHeight);
            } else {
                for (int i = position; i < size; i++) {
                    notifyItemChanged(i);
                }
            }
            fragment.updateSearch();
        }

        /**
         * Writes a chosen place into the target row, appends an empty stop when every stop is set,
         * and then recalculates the route. The lock keeps results arriving from different
         * callbacks from interleaving.
         */
        void onSearchResult(History.Result result) {
            synchronized (focusLock) {
                // Without a tapped row, the fallback row picked during binding is used, and with
                // neither the result is dropped.
                if (currentFocus == null) {
                    currentFocus = nonFocusTarget;
                    currentPoint = nonFocusPoint;
                }
                if (currentFocus == null) {
                    return;
                }
                currentFocus.setText(result.result);
                currentPoint.search = result.result;
                currentPoint.coordinate = new GeoCoordinate(result.lat, result.lng);
                List<WayPoint> items = getItems();
                notifyItemChanged(items.indexOf(currentPoint));
                // Rows 1 to size - 1 are checked, which skips START. With START, A and B all set,
                // a fourth empty row is added. At 11 rows nothing more is added, which matches the
                // ten lettered icons.
                if (currentPoint.type == WayPoint.Type.STOPOVER && items.size() < 11 &&
                        Flowable.range(1, items.size() - 1)
                                .map(items::get)
                                .all(point -> point.coordinate != null)
                                .blockingGet()) {
                    addItem(new WayPoint(WayPoint.Type.STOPOVER, "", null));
                    recyclerView.scrollToPosition(items.size() - 1);
                }
                // The targets are cleared after every result, so the next result needs a new tap
                // or a fresh fallback from binding.
                nonFocusTarget = null;
                nonFocusPoint = null;
                currentFocus.clearFocus();
                currentFocus = null;
                currentPoint = null;
            }
            // Recalculation runs outside the lock, after the row has been updated.
            fragment.updateSearch();
        }
    }

    /**
     * One row of the list. The search text and coordinate change when a place is chosen, and the
     * coordinate stays null until then.
     */
    private static class WayPoint {
        enum Type {
            START, DESTINATION, STOPOVER
        }

        public final Type type;
        public String search;
        public GeoCoordinate coordinate;

        public WayPoint(Type type, String search, GeoCoordinate coordinate) {
            this.type = type;
            this.search = search;
            this.coordinate = coordinate;
        }
    }
}
