/*
 * Connects a map and guidance SDK to a head-up display. It starts the map engine, turns each
 * position update and navigation event into HUDState values (speed, heading, street, speed limit,
 * maneuver arrow, distances, arrival time) and passes them on to an optional NavigationFragment.
 * calculateRoute answers through one shared emitter that the router listener completes;
 * startNavigation registers the guidance listeners and stopNavigation removes them again. Once the
 * destination is reached, a two-minute timer ends navigation unless the car moves more than 100
 * from the goal, which requests a new route to it. Map and voice package jobs are queued and run
 * one at a time by continueInstallations, and each reports progress through an Installation.
 */
package com.ixvibex.digadeshud.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.ixvibex.digadeshud.connection.HUDException;
import com.ixvibex.digadeshud.connection.HUDState;
import com.ixvibex.protocol.HUDProtocol;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.LocationDataSourceHERE;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.MatchedGeoPosition;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoiceGuidanceOptions;
import com.here.android.mpa.guidance.VoicePackage;
import com.here.android.mpa.guidance.VoiceSkin;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationService
{

    private static final String TAG = "NavigationService";
    /**
     * Keys into the preferences passed to init: the voice switch, the last position, the avoid
     * flags and the route type read by calculateRoute.
     */
    public static final String PREF_VOICE_ENABLED = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_VOICE_ENABLED";
    /**
     * The stored value is a JSON object with the KEY_LATITUDE and KEY_LONGITUDE doubles, written
     * by saveLastPosition and read by getLastPosition.
     */
    public static final String PREF_LAST_POSITION = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_LAST_POSITION";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String PREF_AVOID_TOLLS = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_TOLLS";
    public static final String PREF_AVOID_UNPAVED = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_UNPAVED";
    public static final String PREF_AVOID_HIGHWAY = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_HIGHWAY";
    public static final String PREF_AVOID_TUNNEL = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_TUNNEL";
    public static final String PREF_AVOID_FERRY = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_AVOID_FERRY";
    /**
     * Holds the name of a RouteOptions.Type constant, read back with valueOf in calculateRoute,
     * where a name matching no constant throws inside the Single and becomes its error.
     */
    public static final String PREF_SAVED_ROUTES = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_SAVED_ROUTES";
    public static final int SIMULATION_SPEED = 0;

    /**
     * Used for system services, the map engine, the default shared preferences and toasts.
     */
    private final Context context;

    /**
     * Of these values, only OFFLINE changes behaviour: startNavigation skips map prefetching then.
     */
    private enum NetworkState
    {
        WIFI, MOBILE, OFFLINE
    }

    /**
     * Set once in init from the active network, then kept current by networkCallback.
     */
    private NetworkState networkState;

    /**
     * Preferences handed in by init: route options, the voice switch and the last position; the
     * layout preferences below hold the speed warning settings and the voice skin.
     */
    private SharedPreferences preferences;

    private SharedPreferences layoutPreferences;

    /**
     * Sink for every HUD value; set in init before the engine callback that registers the position
     * listener.
     */
    private HUDState hudState;

    /**
     * Null until the map engine reports successful initialization; the positioning and navigation
     * paths check this before using it.
     */
    private PositioningManager positioningManager;

    private NavigationManager navigationManager;

    /**
     * Kept so a map given before the engine is ready can be applied to the navigation manager from
     * the init callback.
     */
    private Map map;

    /**
     * Optional UI receiver; each call to it checks for null, so a detached fragment only stops UI
     * updates.
     */
    private NavigationFragment fragment;

    /**
     * Set by startNavigation, by reroutes and by a route recalculated after the goal was passed;
     * cleared by stopNavigation.
     */
    private Route currentRoute;

    /**
     * Starts true, so init starts positioning unless this was turned off before the engine came
     * up.
     */
    private boolean positioningEnabled = true;

    private boolean hudConnected;

    /**
     * True from a successful startNavigation until stopNavigation; it gates the per-update
     * guidance reads and keeps positioning running.
     */
    private boolean navigationMode;

    /**
     * Set by onEnded; while it holds, a position more than 100 from the goal starts a new route to
     * it. Guarded by goalLock.
     */
    private boolean goalPassed;

    /**
     * The two-minute timer started when guidance ends; disposed when a recalculation begins or
     * navigation stops.
     */
    private Disposable navigationEndTimer;

    /**
     * Destination given to startNavigation; used for recalculation and to choose the left or right
     * goal arrow.
     */
    private GeoCoordinate goal;

    /**
     * Guards goalPassed, recalculatingGoal and navigationEndTimer, which position updates, route
     * results, onEnded and stopNavigation all change.
     */
    private final Object goalLock = new Object();

    /**
     * Non-null while a recalculation request is pending, so the position listener starts at most
     * one at a time.
     */
    private Disposable recalculatingGoal;

    /**
     * Last valid position; saveLastPosition persists it.
     */
    private GeoPosition currentPosition;

    private ConnectivityManager connectivityManager;

    /**
     * Emitter of the latest calculateRoute subscription; routeListener completes whichever emitter
     * is stored when the router answers.
     */
    private SingleEmitter<List<Route>> routeEmitter;

    /**
     * Registered as the default network callback in init and unregistered in dispose; it only
     * updates networkState.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(@NonNull Network network)
        {
            // A newly available network is taken as WIFI; a later onCapabilitiesChanged sets the
            // state from its actual transport.
            networkState = NetworkState.WIFI;
        }

        @Override
        public void onLost(@NonNull Network network)
        {
            networkState = NetworkState.OFFLINE;
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities)
        {
            // Wi-Fi wins when a network reports both transports; a network with neither, such as
            // one with only Ethernet, counts as OFFLINE.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkState = NetworkState.WIFI;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkState = NetworkState.MOBILE;
            } else {
                networkState = NetworkState.OFFLINE;
            }
        }
    };

    /**
     * Receives each position update from the positioning manager and is also called directly from
     * init and setNavigationFragment with the last known position, which may be null. It stores
     * the position, starts a goal recalculation when needed, and drives the fragment and most
     * per-update HUD fields.
     */
    private final PositioningManager.OnPositionChangedListener positionChangedListener = new PositioningManager.OnPositionChangedListener()
    {

        @Override
        public void onPositionUpdated(@Nullable PositioningManager.LocationMethod locationMethod,
                                      GeoPosition geoPosition, boolean isMapMatched)
        {
            // A null or invalid position changes nothing, not even the fragment.
            if (geoPosition != null && geoPosition.isValid()) {
                currentPosition = geoPosition;

                // This unlocked check is a cheap pre-test; it is repeated under goalLock because
                // onEnded, stopNavigation and the route callback change these fields too.
                if (goalPassed && recalculatingGoal == null && goal != null) {
                    GeoCoordinate coord = geoPosition.getCoordinate();
                    // Example: a position 150 from the goal starts a new route, while one 80 away
                    // only leaves the end timer running.
                    if (coord.distanceTo(goal) > 100) {
                        synchronized(goalLock) {
                            if (goalPassed && recalculatingGoal == null) {
                                // Cancelling the end timer keeps navigation alive while the new
                                // route is computed.
                                if (navigationEndTimer != null && !navigationEndTimer.isDisposed()) {
                                    navigationEndTimer.dispose();
                                    navigationEndTimer = null;
                                }
                                // The new route runs from the current coordinate straight to the
                                // goal, with no other waypoints.
                                recalculatingGoal = calculateRoute(Arrays.asList(coord, goal)).subscribe(routes -> {
                                    synchronized (goalLock) {
                                        // A still-set recalculatingGoal shows that stopNavigation
                                        // has not cancelled the request in the meantime.
                                        if (!routes.isEmpty() && recalculatingGoal != null) {
                                            recalculatingGoal = null;
                                            Route route = routes.get(0);
                                            // The first route of the result list is used; if
                                            // startNavigation fails, goalPassed stays true and the
                                            // next position far from the goal tries again.
                                            NavigationManager.Error err = navigationManager.startNavigation(route);
                                            if (err == NavigationManager.Error.NONE) {
                                                currentRoute = route;
                                                goalPassed = false;
                                                if (fragment != null) {
                                                    fragment.onRouteUpdated(route);
                                                }
                                            }
                                        }
                                    }
                                }, e -> {
                                    // A failed recalculation is dropped, and the next fix away
                                    // from the goal tries again.
                                    synchronized (goalLock) {
                                        recalculatingGoal = null;
                                    }
                                });
                            }
                        }
                    }
                }

                // The fragment receives every valid position before the HUD fields are updated.
                if (fragment != null) {
                    fragment.onPositionChanged(geoPosition);
                }

                // GeoPosition.UNKNOWN marks an unknown heading or speed
                double heading = geoPosition.getHeading();
                if (heading != GeoPosition.UNKNOWN) {
                    hudState.compass.setDirection(heading);
                }

                double speed = geoPosition.getSpeed();
                // Speed is clamped below at 0, so a reported -0.5 shows as 0.
                hudState.speed.setSpeed(speed != GeoPosition.UNKNOWN ? Math.max(speed, 0) : 0);

                // Only map-matched positions carry a road element; without one, street, limit and
                // compliance keep their previous values.
                if (geoPosition instanceof MatchedGeoPosition) {
                    MatchedGeoPosition matchedGeoPos = (MatchedGeoPosition)geoPosition;
                    RoadElement roadElement = matchedGeoPos.getRoadElement();
                    if (roadElement != null) {
                        String roadName = roadElement.getRoadName();
                        // A road without a name falls back to its route name, which may also be
                        // empty.
                        if (roadName == null || roadName.isEmpty()) {
                            roadName = roadElement.getRouteName();
                        }
                        hudState.currentStreet.setStreet(roadName);

                        double speedLimit = roadElement.getSpeedLimit();
                        hudState.speedLimit.setSpeedLimit(speedLimit);
                        // An unknown speed shows as 0, so it keeps the limit.
                        hudState.speedLimit.setComplied(speed == GeoPosition.UNKNOWN || speed <= speedLimit);
                    }
                }

                // While navigating, guidance fields are also refreshed on each position update, on
                // top of the instruction and maneuver events.
                if (navigationMode) {
                    long destinationDistance = navigationManager.getDestinationDistance();
                    onRouteDistance(destinationDistance);
                    // A negative destination distance blanks the arrow, distance and street;
                    // onNewManeuver below may set them again if a next maneuver is still
                    // available.
                    if (destinationDistance < 0) {
                        hudState.pointDistance.setDistance(-1);
                        hudState.street.setStreet("");
                        hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_NONE);
                    }

                    onNewManeuver();

                    Date eta = navigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL);
                    // An invalid ETA leaves the previous arrival time on the HUD.
                    if (!eta.equals(NavigationManager.INVALID_ETA_DATE)) {
                        hudState.arrivalTime.setDate(eta);
                    }

                    // A null travel-time result leaves the previous duration in place.
                    RouteTta rtta = navigationManager.getTta(Route.TrafficPenaltyMode.OPTIMAL, true);
                    if (rtta != null) {
                        onRouteDuration(rtta.getDuration());
                    }
                }
            }
        }

        @Override
        public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod,
                                         PositioningManager.LocationStatus locationStatus)
        {

        }

    };

    /**
     * Shared by every CoreRouter that calculateRoute creates; it hands the result to the emitter
     * held in routeEmitter.
     */
    private final CoreRouter.Listener routeListener = new CoreRouter.Listener()
    {
        @Override
        public void onProgress(int percent)
        {

        }

        @Override
        public void onCalculateRouteFinished(List<RouteResult> list, RoutingError routingError)
        {
            // A result arriving after the subscriber disposed, or before any request, is dropped.
            if (routeEmitter != null && !routeEmitter.isDisposed()) {
                if (routingError == RoutingError.NONE) {
                    // Each RouteResult is unwrapped to its Route in the router's order;
                    // blockingGet returns at once because the Flowable runs synchronously over an
                    // in-memory list.
                    routeEmitter.onSuccess(Flowable.fromIterable(list).map(result -> result.getRoute()).toList().blockingGet());
                } else {
                    // Any routing error becomes a bare HUDException; the RoutingError value is not
                    // passed on.
                    routeEmitter.onError(new HUDException());
                }
            }
        }

    };

    /**
     * Handles the end of guidance and route changes; onRouteUpdated is also reused by the reroute
     * and traffic reroute listeners.
     */
    private final NavigationManager.NavigationManagerEventListener eventListener = new NavigationManager.NavigationManagerEventListener()
    {
        @Override
        public void onEnded(NavigationManager.NavigationMode navigationMode)
        {
            synchronized (goalLock) {
                // navigationMode stays true after the end, so per-update guidance reads go on
                // until the timer or stopNavigation ends them, while tracking keeps the manager
                // active.
                goalPassed = true;
                navigationManager.startTracking();
                // A timer from an earlier end is replaced, never stacked.
                if (navigationEndTimer != null && !navigationEndTimer.isDisposed()) {
                    navigationEndTimer.dispose();
                }
                // Two minutes after arrival, unless a recalculation or stopNavigation disposed it
                // first, navigation stops and the fragment leaves navigation mode; observeOn makes
                // this run on the main thread.
                navigationEndTimer = Completable.timer(2, TimeUnit.MINUTES)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            stopNavigation();
                            if (fragment != null) {
                                fragment.disableNavigationMode();
                            }
                        });
            }
        }

        @Override
        public void onRouteUpdated(Route route)
        {
            // The stored route follows every SDK route change, so getCurrentRoute returns the
            // route actually being followed.
            currentRoute = route;
            if (fragment != null) {
                fragment.onRouteUpdated(route);
            }
        }

    };

    /**
     * Both the instruction event and the maneuver event below only trigger a fresh read of the
     * next maneuver through onNewManeuver.
     */
    private final NavigationManager.NewInstructionEventListener instructionListener = new NavigationManager.NewInstructionEventListener()
    {
        @Override
        public void onNewInstructionEvent()
        {
            onNewManeuver();
        }

    };

    private final NavigationManager.ManeuverEventListener maneuverListener = new NavigationManager.ManeuverEventListener()
    {
        @Override
        public void onManeuverEvent()
        {
            onNewManeuver();
        }

    };

    /**
     * Clears the guidance while a reroute runs, then applies the new route or shows the routing
     * error.
     */
    private final NavigationManager.RerouteListener rerouteListener = new NavigationManager.RerouteListener()
    {
        @Override
        public void onRerouteBegin() {
            // While rerouting, the HUD shows no arrow, distance or street, as the old instruction
            // may no longer apply.
            hudState.pointDistance.setDistance(-1);
            hudState.street.setStreet("");
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_NONE);
        }

        @Override
        public void onRerouteEnd(RouteResult routeResult, RoutingError routingError) {
            // A null error is treated the same as NONE.
            if (routingError == null || routingError == RoutingError.NONE) {
                eventListener.onRouteUpdated(routeResult.getRoute());
            } else {
                // Toast needs a thread with a Looper, so the error text is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, routingError.toString(),
                        Toast.LENGTH_LONG).show());
            }
        }

    };

    private final NavigationManager.TrafficRerouteListener trafficRerouteListener = new NavigationManager.TrafficRerouteListener()
    {

        @Override
        public void onTrafficRerouted(RouteResult routeResult) {
            // Traffic reroutes go through the same update path as ordinary reroutes.
            eventListener.onRouteUpdated(routeResult.getRoute());
        }

    };

    /**
     * Forwards the road view's position to the fragment, if one is attached.
     */
    private final NavigationManager.RoadView.Listener roadViewListener = new NavigationManager.RoadView.Listener()
    {
        @Override
        public void onPositionChanged(GeoCoordinate geoCoordinate)
        {
            if (fragment != null) {
                fragment.onRoadViewPositionChanged(geoCoordinate);
            }
        }

    };

    private final NavigationManager.LaneInformationListener laneInformationListener = new NavigationManager.LaneInformationListener()
    {

        @Override
        public void onLaneInformation(List<LaneInformation> list, RoadElement roadElement)
        {
            // Lane information is passed to the HUD as delivered; the road element is not used.
            hudState.laneInfo.setLaneInformation(list);
        }
    };

    /**
     * Single MapLoader listener, added in the engine callback, that serves the package listing,
     * the update check and the installation queue.
     */
    private final MapLoader.Listener mapLoaderListener = new MapLoader.Listener()
    {

        @Override
        public void onProgress(int percentage)
        {
            // Progress goes to whichever job is current; with no current job it is ignored.
            Installation install = getCurrentInstallation();
            if (install != null) {
                install.update(percentage);
            }
        }

        @Override
        public void onInstallationSize(long diskSize, long networkSize)
        {
            // The size request is made from onCheckForUpdateComplete below, and the disk size
            // answers the update check; networkSize is not used.
            if (packageUpdateCheckEmitter != null && !packageUpdateCheckEmitter.isDisposed()) {
                packageUpdateCheckEmitter.onSuccess(diskSize);
            }
        }

        @Override
        public void onGetMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode)
        {
            if (packagesEmitter != null && !packagesEmitter.isDisposed()) {
                // A successful result code with a null package also counts as an error.
                if (resultCode != MapLoader.ResultCode.OPERATION_SUCCESSFUL || mapPackage == null) {
                    packagesEmitter.onError(new Exception(resultCode.toString()));
                } else {
                    // The tree is rebuilt with the current queued jobs attached and cached, so
                    // getMapPackages can emit it while the loader is busy.
                    lastPackage = new FullMapPackage(mapPackage, mapInstallations, mapUninstallations);
                    packagesEmitter.onSuccess(lastPackage);
                }
            }
        }

        @Override
        public void onCheckForUpdateComplete(boolean updateAvailable, String currentMapVersion, String newestMapVersion,
                                             MapLoader.ResultCode resultCode)
        {
            if (packageUpdateCheckEmitter != null && !packageUpdateCheckEmitter.isDisposed()) {
                if (resultCode != MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                    packageUpdateCheckEmitter.onError(new Exception(resultCode.toString()));
                } else {
                    if (updateAvailable) {
                        // The answer comes later through onInstallationSize, which completes the
                        // same emitter with the disk size.
                        MapLoader.getInstance().getMapDataUpdateSize();
                    } else {
                        // -1 signals that no update is available.
                        packageUpdateCheckEmitter.onSuccess(-1L);
                    }
                }
            }
        }

        @Override
        public void onPerformMapDataUpdateComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode)
        {
            Installation install = getCurrentInstallation();
            if (install != null) {
                if (resultCode != MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                    install.error(resultCode.toString());
                } else {
                    // 101 is the end signal for Installation.update: it emits 100 and completes
                    // the progress stream.
                    install.update(101);
                }
                // The finished job leaves its queue and the next queued job starts; a result
                // arriving with no current job changes nothing.
                clearCurrentInstallation();
                continueInstallations();
            }
        }

        @Override
        public void onInstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode)
        {
            Installation install = getCurrentInstallation();
            if (install != null) {
                // An error only fails the progress stream; the job is still dequeued below, so a
                // failed package is not retried on its own.
                if (resultCode != MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                    install.error(resultCode.toString());
                } else {
                    install.update(101);
                }
                clearCurrentInstallation();
                continueInstallations();
            }
        }

        @Override
        public void onUninstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode)
        {
            Installation install = getCurrentInstallation();
            if (install != null) {
                if (resultCode != MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                    install.error(resultCode.toString());
                } else {
                    install.update(101);
                }
                clearCurrentInstallation();
                continueInstallations();
            }
        }

    };

    // Pending map loader requests and the last loaded map package tree
    private SingleEmitter<FullMapPackage> packagesEmitter;
    private FullMapPackage lastPackage;
    /**
     * Like packagesEmitter, only the latest request's emitter is held, and the loader callbacks
     * answer it.
     */
    private SingleEmitter<Long> packageUpdateCheckEmitter;

    /**
     * Guards the job queues and the current job fields in the public queue methods and in
     * continueInstallations.
     */
    private final Object installationLock = new Object();
    /**
     * At most one map update exists at a time; performMapDataUpdate returns the existing one.
     */
    private Installation mapUpdateInstallation;
    /**
     * Queued map jobs keyed by package id; the running job stays in its map until it finishes, so
     * a FullMapPackage built meanwhile can still show its progress.
     */
    private final java.util.Map<Integer, Installation> mapInstallations = new HashMap<>();
    private final java.util.Map<Integer, Installation> mapUninstallations = new HashMap<>();
    /**
     * Voice jobs are keyed by voice package id, a long, while map jobs use int ids.
     */
    private final java.util.Map<Long, Installation> voiceInstallations = new HashMap<>();
    private final java.util.Map<Long, Installation> voiceUninstallations = new HashMap<>();

    /**
     * Null when no job runs; together with currentInstallationID it names the running job, and
     * continueInstallations starts nothing while it is set.
     */
    private Installation.Type currentInstallationType;
    /**
     * Holds either a map package id widened from int or a voice package id.
     */
    private long currentInstallationID;

    /**
     * Prefetch status is ignored; prefetching is started by startNavigation and cancelled by
     * stopNavigation only.
     */
    private final MapDataPrefetcher.Listener prefetchListener = new MapDataPrefetcher.Adapter()
    {
        @Override
        public void onStatus(int requestId, PrefetchStatus status) {
        }
    };

    /**
     * Does no work; init must run before positioning, navigation or dispose can be used.
     */
    public NavigationService(Context context) {
        this.context = context;
    }

    /**
     * Reads the coordinate saveLastPosition stored; returns null when nothing is stored, when a
     * key is missing or when the JSON cannot be parsed. Static, so it works before init.
     */
    public static GeoCoordinate getLastPosition(SharedPreferences preferences) {
        String saved = preferences.getString(PREF_LAST_POSITION, null);
        if (saved != null) {
            try {
                JSONObject json = new JSONObject(saved);
                return new GeoCoordinate(json.getDouble(KEY_LATITUDE), json.getDouble(KEY_LONGITUDE));
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Stores the preferences and the HUD state, reads the current network type and starts the map
     * engine. Everything needing the engine happens in its callback, so positioningManager and
     * navigationManager stay null until it reports success, and nothing here retries after an
     * error.
     */
    public void init(SharedPreferences preferences, HUDState hudState) {
        this.preferences = preferences;
        this.layoutPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active or connected network means OFFLINE.
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            networkState = NetworkState.OFFLINE;
        } else {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.
                    getActiveNetwork());
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkState = NetworkState.WIFI;
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkState = NetworkState.MOBILE;
            } else {
                networkState = NetworkState.OFFLINE;
            }
        }

        this.hudState = hudState;

        // On an engine error the callback returns early; the network callback below is registered
        // in either case.
        MapEngine.getInstance().init(new ApplicationContext(context.getApplicationContext()), error -> {
            if (error != OnEngineInitListener.Error.NONE) {
                return;
            }

            LocationDataSourceHERE dataSource = LocationDataSourceHERE.getInstance();
            positioningManager = PositioningManager.getInstance();
            positioningManager.setDataSource(dataSource);
            positioningManager.setMapMatchingEnabled(true);
            // The listener is added through a WeakReference; the final field of this service keeps
            // it reachable for as long as the service lives.
            positioningManager.addListener(new WeakReference<PositioningManager.OnPositionChangedListener>(positionChangedListener));
            // The flags may have been set before the engine was ready; navigationMode cannot be
            // true yet, because startNavigation needs navigationManager.
            if (positioningEnabled || hudConnected) {
                positioningManager.start(PositioningManager.LocationMethod.GPS_NETWORK_INDOOR);
            }

            navigationManager = NavigationManager.getInstance();

            // Applies the saved voice switch now that navigationManager exists; setVoiceEnabled
            // also writes the value back.
            setVoiceEnabled(preferences.getBoolean(PREF_VOICE_ENABLED, false));
            // Applies a map handed over before the engine was ready.
            if (map != null) {
                setMap(map);
            }

            // Feeds the last known position through the normal listener so the HUD and fragment
            // show values before the first new update; a null or invalid one is ignored there.
            positionChangedListener.onPositionUpdated(null, positioningManager.
                    getLastKnownPosition(), false);

            MapLoader.getInstance().addListener(mapLoaderListener);

            MapDataPrefetcher.getInstance().addListener(prefetchListener);
        });

        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    /**
     * Stops positioning, ends any navigation, unregisters the callbacks and saves the last valid
     * position. It uses connectivityManager, which only init sets.
     */
    public void dispose() {
        if (positioningManager != null) {
            if (positioningManager.isActive()) {
                positioningManager.stop();
            }
            positioningManager.removeListener(positionChangedListener);
        }
        stopNavigation();

        connectivityManager.unregisterNetworkCallback(networkCallback);

        MapLoader.getInstance().removeListener(mapLoaderListener);
        MapDataPrefetcher.getInstance().removeListener(prefetchListener);

        // Saving last stores the latest position seen before shutdown.
        saveLastPosition();
    }

    /**
     * Like setHudConnected below, this applies the change at once through refreshPositioning.
     */
    public void setPositioningEnabled(boolean positioningEnabled) {
        this.positioningEnabled = positioningEnabled;
        refreshPositioning();
    }

    public void setHudConnected(boolean hudConnected) {
        this.hudConnected = hudConnected;
        refreshPositioning();
    }

    /**
     * Brings a newly attached fragment up to date at once by replaying the last known position
     * and, while navigating, the current maneuver; a null argument detaches the fragment.
     */
    public void setNavigationFragment(NavigationFragment fragment) {
        this.fragment = fragment;
        if (positioningManager != null) {
            GeoPosition pos = positioningManager.getLastKnownPosition();
            positionChangedListener.onPositionUpdated(null, pos, false);
        }
        if (navigationMode) {
            onNewManeuver();
        }
    }

    /**
     * The update mode is reset to NONE and set to ROADVIEW only when a map is given, so a null map
     * leaves map following off. Before the engine is ready the map is only stored, and init
     * applies it.
     */
    public void setMap(Map map) {
        this.map = map;
        if (navigationManager != null) {
            navigationManager.setMap(map);

            navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
            if (map != null) {
                navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
            }
        }
    }

    /**
     * lockNavigation and unlockNavigation switch map following between ROADVIEW and NONE; both do
     * nothing before the engine is ready.
     */
    public void lockNavigation() {
        if (navigationManager != null) {
            navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
        }
    }

    public void unlockNavigation() {
        if (navigationManager != null) {
            navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
        }
    }

    public boolean isNavigationMode() {
        return navigationMode;
    }

    public GeoPosition getCurrentPosition() {
        return currentPosition;
    }

    public Route getCurrentRoute() {
        return currentRoute;
    }

    /**
     * Nothing is written before the first valid position; a JSONException is swallowed, leaving
     * the earlier saved value in place.
     */
    public void saveLastPosition() {
        if (currentPosition != null) {
            try {
                JSONObject json = new JSONObject();
                json.put(KEY_LATITUDE, currentPosition.getCoordinate().getLatitude());
                json.put(KEY_LONGITUDE, currentPosition.getCoordinate().getLongitude());

                preferences.edit().putString(PREF_LAST_POSITION, json.toString()).apply();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Each subscription builds a new router and plan and starts the request; the result comes back
     * through routeListener. Up to three alternatives are requested for a car, and each avoid
     * preference is inverted into an allow flag, e.g. PREF_AVOID_TOLLS true gives
     * setTollRoadsAllowed(false).
     */
    @NonNull
    public Single<List<Route>> calculateRoute(List<GeoCoordinate> points) {
        return Single.create(emitter -> {
            routeEmitter = emitter;
            CoreRouter router = new CoreRouter();
            RoutePlan plan = new RoutePlan();

            // Each point becomes a stop waypoint in list order, the first being the start.
            for(int i = 0; i < points.size(); i++) {
                plan.addWaypoint(new RouteWaypoint(points.get(i), RouteWaypoint.Type.STOP_WAYPOINT));
            }

            RouteOptions options = new RouteOptions();
            options.setTransportMode(RouteOptions.TransportMode.CAR);
            options.setRouteCount(3);
            options.setTollRoadsAllowed(!preferences.getBoolean(PREF_AVOID_TOLLS, false));
            options.setDirtRoadsAllowed(!preferences.getBoolean(PREF_AVOID_UNPAVED, false));
            options.setHighwaysAllowed(!preferences.getBoolean(PREF_AVOID_HIGHWAY, false));
            options.setTunnelsAllowed(!preferences.getBoolean(PREF_AVOID_TUNNEL, false));
            options.setFerriesAllowed(!preferences.getBoolean(PREF_AVOID_FERRY, false));
            // The route type defaults to FASTEST when the preference is unset.
            options.setRouteType(RouteOptions.Type.valueOf(preferences.getString(PREF_SAVED_ROUTES, RouteOptions.Type.FASTEST.name())));
            plan.setRouteOptions(options);
            router.calculateRoute(plan, routeListener);

        });
    }

    /**
     * Returns null before the engine is ready, and the SDK error, with no state changed, if
     * guidance cannot start. On success it sets the route, goal and navigation mode, registers the
     * guidance listeners, seeds the HUD with the route totals and returns NONE.
     */
    public NavigationManager.Error startNavigation(Route route, GeoCoordinate dest) {
        if (navigationManager != null) {
            if (networkState != NetworkState.OFFLINE) {
                // Map data along the route, with radius 1000, is prefetched only while some
                // network is up.
                MapDataPrefetcher.getInstance().fetchMapData(route, 1000);
            }
            NavigationManager.Error err = navigationManager.startNavigation(route);
            if (err != NavigationManager.Error.NONE) {
                return err;
            }

            currentRoute = route;
            goal = dest;
            navigationMode = true;
            // Guidance needs positions even when positioning was otherwise off; stopNavigation
            // turns it off again in that case.
            if (positioningManager != null && !positioningManager.isActive()) {
                positioningManager.start(PositioningManager.LocationMethod.GPS_NETWORK_INDOOR);
            }

            // Listeners go in as WeakReferences; the final fields keep them reachable, and
            // stopNavigation removes them.
            navigationManager.addNavigationManagerEventListener(new WeakReference<>(eventListener));
            navigationManager.addNewInstructionEventListener(new WeakReference<>(instructionListener));
            navigationManager.addManeuverEventListener(new WeakReference<>(maneuverListener));
            navigationManager.addLaneInformationListener(new WeakReference<>(laneInformationListener));
            navigationManager.addRerouteListener(new WeakReference<NavigationManager.RerouteListener>(rerouteListener));
            navigationManager.addTrafficRerouteListener(new WeakReference<NavigationManager.TrafficRerouteListener>(trafficRerouteListener));
            navigationManager.getRoadView().addListener(new WeakReference<>(roadViewListener));

            updateVoice();

            // The same NONE-then-ROADVIEW sequence as setMap, so the map follows the new route in
            // road view.
            navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
            navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);

            // Distance, duration and arrival time start from the whole route; per-update values
            // replace them once positions arrive.
            onRouteDistance(route.getLength());
            RouteTta tta = route.getTtaIncludingTraffic(Route.WHOLE_ROUTE);
            if (tta != null) {
                int duration = tta.getDuration();
                onRouteDuration(duration);

                // The arrival time is now plus the duration in seconds: a start at 10:00 with a
                // duration of 1800 shows 10:30.
                Calendar now = Calendar.getInstance();
                now.add(Calendar.SECOND, duration);
                hudState.arrivalTime.setDate(now.getTime());
            }

            // The margin is stored in km/h and divided by 3.6; the default 10 becomes about 2.78.
            // Both offset arguments get this margin, and 80 km/h, about 22.2, is the third speed
            // argument.
            float limMargin = layoutPreferences.getInt("SPEED_WARNING_MARGIN", 10) / 3.6f;
            navigationManager.setSpeedWarningOptions(limMargin, limMargin, 80 / 3.6f);
            return err;
        }
        return null;
    }

    /**
     * Does nothing unless navigation is active, so dispose and the end timer can both call it. It
     * stops guidance and prefetching, drops the route, stops positioning unless something else
     * needs it, cancels a pending recalculation and the end timer, resets the HUD navigation
     * fields and removes the listeners.
     */
    public void stopNavigation() {
        if (navigationManager != null && navigationMode) {
            navigationManager.stop();
            MapDataPrefetcher.getInstance().cancelAllRequests();

            currentRoute = null;

            navigationMode = false;
            if (!positioningEnabled && !hudConnected && positioningManager != null && positioningManager.isActive()) {
                positioningManager.stop();
            }

            // Done under goalLock so that a recalculation result arriving at the same time sees
            // recalculatingGoal as null and does not restart guidance.
            synchronized (goalLock) {
                goalPassed = false;
                if (recalculatingGoal != null && !recalculatingGoal.isDisposed()) {
                    recalculatingGoal.dispose();
                    recalculatingGoal = null;
                }
                if (navigationEndTimer != null && !navigationEndTimer.isDisposed()) {
                    navigationEndTimer.dispose();
                }
            }

            finishNavigation();

            navigationManager.removeNavigationManagerEventListener(eventListener);
            navigationManager.removeNewInstructionEventListener(instructionListener);
            navigationManager.removeManeuverEventListener(maneuverListener);
            navigationManager.removeLaneInformationListener(laneInformationListener);
            navigationManager.removeRerouteListener(rerouteListener);
            navigationManager.removeTrafficRerouteListener(trafficRerouteListener);
            navigationManager.getRoadView().removeListener(roadViewListener);
        }
    }

    /**
     * Reads the VOICE_SKIN preference, which the voice download callback writes as a numeric id
     * string; without it nothing changes. It uses navigationManager without a check, so the engine
     * must be ready.
     */
    public void updateVoice() {
        String voiceSkin = layoutPreferences.getString("VOICE_SKIN", null);
        if (voiceSkin != null) {
            try {
                long id = Long.parseLong(voiceSkin);
                VoiceGuidanceOptions voiceGuidanceOptions = navigationManager.getVoiceGuidanceOptions();
                VoiceCatalog voiceCatalog = VoiceCatalog.getInstance();

                // A negative id, or one with no local skin, falls back to the first local voice
                // skin. A non-numeric value, or no local voice skin at all, leaves the skin
                // unchanged.
                VoiceSkin skin = id < 0 ? null : voiceCatalog.getLocalVoiceSkin(id);
                List<VoiceSkin> skins = voiceCatalog.getLocalVoiceSkins();
                if (skin != null || !skins.isEmpty()) {
                    voiceGuidanceOptions.setVoiceSkin(skin != null ? skin : skins.get(0));
                }
            } catch(NumberFormatException e) {
            }
        }
    }

    /**
     * Voice counts as on when any audio event is enabled; false before the engine is ready.
     */
    public boolean isVoiceEnabled() {
        return navigationManager != null && !navigationManager.getEnabledAudioEvents().isEmpty();
    }

    /**
     * The flag is saved even before the engine is ready, and init applies it later. Enabling turns
     * on maneuver and GPS audio, plus speed-limit audio and speed warnings when SPEED_WARNING is
     * on, which is the default; disabling clears all audio events and leaves the speed-warning
     * switch as it was.
     */
    public void setVoiceEnabled(boolean enabled) {
        if (preferences != null) {
            preferences.edit().putBoolean(PREF_VOICE_ENABLED, enabled).apply();
        }
        if (navigationManager != null) {
            if (enabled) {
                boolean speedWarning = layoutPreferences.getBoolean("SPEED_WARNING", true);
                navigationManager.setEnabledAudioEvents(speedWarning ?
                        EnumSet.of(NavigationManager.AudioEvent.MANEUVER, NavigationManager.AudioEvent.GPS,
                                NavigationManager.AudioEvent.SPEED_LIMIT) : EnumSet.of(NavigationManager.AudioEvent.MANEUVER,
                                NavigationManager.AudioEvent.GPS));
                navigationManager.setSpeedWarningEnabled(speedWarning);
            } else {
                navigationManager.setEnabledAudioEvents(EnumSet.noneOf(NavigationManager.AudioEvent.class));
            }
        }
    }

    /**
     * Delivers the package tree on the main thread; disposing a started request cancels the
     * loader's current operation.
     */
    public @NonNull Single<NavigationService.FullMapPackage> getMapPackages() {
        return Single.<NavigationService.FullMapPackage> create(emitter -> {
            packagesEmitter = emitter;
            MapLoader loader = MapLoader.getInstance();
            // true means the request started, and the result arrives in onGetMapPackagesComplete
            // through packagesEmitter. Otherwise the cached tree, if there is one, is emitted
            // directly, and without one the busy loader is the error.
            if (loader.getMapPackages()) {
                emitter.setDisposable(Disposable.fromAction(loader::cancelCurrentOperation));
            } else if (lastPackage != null && !emitter.isDisposed()) {
                packagesEmitter = null;
                emitter.onSuccess(lastPackage);
            } else {
                packagesEmitter = null;
                emitter.tryOnError(new Exception(MapLoader.ResultCode.OPERATION_BUSY.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Positioning runs while any of positioningEnabled, hudConnected or navigationMode holds;
     * before the engine is ready this does nothing, and init applies the flags.
     */
    private void refreshPositioning() {
        if (positioningManager != null) {
            if (positioningEnabled || hudConnected || navigationMode) {
                if (!positioningManager.isActive()) {
                    positioningManager.start(PositioningManager.LocationMethod.GPS_NETWORK_INDOOR);
                }
            } else {
                if (positioningManager.isActive()) {
                    positioningManager.stop();
                }
            }
        }
    }

    /**
     * Looks up the running job's Installation; null when no job runs or when it was removed from
     * its queue. Map ids are cast back to int because the map queues use Integer keys, which a
     * Long key would never match.
     */
    @Nullable
    private Installation getCurrentInstallation() {
        if (currentInstallationType == null) {
            return null;
        }
        switch (currentInstallationType) {
        case INSTALL_MAP:
            return mapInstallations.get((int) currentInstallationID);

        case UNINSTALL_MAP:
            return mapUninstallations.get((int) currentInstallationID);

        case UPDATE_MAP:
            return mapUpdateInstallation;

        case INSTALL_VOICE:
            return voiceInstallations.get(currentInstallationID);

        case UNINSTALL_VOICE:
            return voiceUninstallations.get(currentInstallationID);

        default:
            return null;
        }
    }

    /**
     * Removes the running job from its queue and marks no job as running; callers then call
     * continueInstallations to start the next one.
     */
    private void clearCurrentInstallation() {
        if (currentInstallationType == null) {
            return;
        }
        switch (currentInstallationType) {
        case INSTALL_MAP:
            mapInstallations.remove((int) currentInstallationID);
            break;

        case UNINSTALL_MAP:
            mapUninstallations.remove((int) currentInstallationID);
            break;

        case UPDATE_MAP:
            mapUpdateInstallation = null;
            break;

        case INSTALL_VOICE:
            voiceInstallations.remove(currentInstallationID);
            break;

        case UNINSTALL_VOICE:
            voiceUninstallations.remove(currentInstallationID);
            break;

        default:
            break;
        }
        currentInstallationType = null;
    }

    /**
     * Starts the next job if none is running, in a fixed order: the map update, then map installs,
     * map uninstalls, voice installs and voice uninstalls. Within one queue, the HashMap iteration
     * order decides which id goes first. Each job ends in a loader or catalog callback that clears
     * it and calls back in here, so the queues drain one job at a time.
     */
    private void continueInstallations() {
        synchronized(installationLock) {
            if (currentInstallationType != null) {
                return;
            }
            if (mapUpdateInstallation != null) {
                currentInstallationType = Installation.Type.UPDATE_MAP;
                MapLoader.getInstance().performMapDataUpdate();
                return;
            }
            Iterator<java.util.Map.Entry<Integer, Installation>> it = mapInstallations.entrySet().iterator();
            if (it.hasNext()) {
                java.util.Map.Entry<Integer, Installation> entry = it.next();
                currentInstallationType = Installation.Type.INSTALL_MAP;
                currentInstallationID = entry.getKey();
                // The request holds just this package; its entry stays queued until the completion
                // callback.
                MapLoader.getInstance().installMapPackages(Collections.singletonList((int) currentInstallationID));
                return;
            }
            it = mapUninstallations.entrySet().iterator();
            if (it.hasNext()) {
                java.util.Map.Entry<Integer, Installation> entry = it.next();
                currentInstallationType = Installation.Type.UNINSTALL_MAP;
                currentInstallationID = entry.getKey();
                MapLoader.getInstance().uninstallMapPackages(Collections.singletonList((int) currentInstallationID));
                return;
            }
            Iterator<java.util.Map.Entry<Long, Installation>> it2 = voiceInstallations.entrySet().iterator();
            if (it2.hasNext()) {
                java.util.Map.Entry<Long, Installation> entry = it2.next();
                currentInstallationType = Installation.Type.INSTALL_VOICE;
                currentInstallationID = entry.getKey();
                VoiceCatalog catalog = VoiceCatalog.getInstance();
                // The catalog progress listener is set again for each download and reports to
                // whatever job is current when progress arrives.
                catalog.setOnProgressEventListener(progress -> {
                    Installation install = getCurrentInstallation();
                    if (install != null) {
                        install.update(progress);
                    }
                });
                // Copied into a local so the callback can check whether its own job is still the
                // running one.
                long id = currentInstallationID;
                catalog.downloadVoice(id, vErr -> {
                    // The answer of a cancelled download finds another job, or none, running and
                    // is dropped.
                    if (currentInstallationType != Installation.Type.INSTALL_VOICE || currentInstallationID != id) {
                        return;
                    }
                    // The job's voice id is stored as VOICE_SKIN, which updateVoice reads when the
                    // next navigation starts.
                    layoutPreferences.edit().putString("VOICE_SKIN", Long.toString(id)).apply();
                    Installation install = getCurrentInstallation();
                    if (install != null) {
                        if (vErr != VoiceCatalog.Error.NONE) {
                            install.error(vErr.toString());
                        } else {
                            install.update(101);
                        }
                        clearCurrentInstallation();
                        continueInstallations();
                    }
                });
                return;
            }
            it2 = voiceUninstallations.entrySet().iterator();
            if (it2.hasNext()) {
                java.util.Map.Entry<Long, NavigationService.Installation> entry = it2.next();
                currentInstallationType = Installation.Type.UNINSTALL_VOICE;
                currentInstallationID = entry.getKey();
                VoiceCatalog.getInstance().deleteVoiceSkin(currentInstallationID);
                // Deletion reports no completion here, so the job is marked done after a 100 ms
                // delay, and then the next job starts. A job started after a cancel meanwhile is
                // left running.
                Completable.timer(100, TimeUnit.MILLISECONDS).subscribe(() -> {
                    entry.getValue().update(101);
                    synchronized (installationLock) {
                        if (currentInstallationType == Installation.Type.UNINSTALL_VOICE && currentInstallationID == entry.getKey()) {
                            clearCurrentInstallation();
                        }
                    }
                    continueInstallations();
                });
            }
        }
    }

    /**
     * Queues the install of this map package, or returns the Installation already queued for it,
     * so repeated calls share one progress stream. The job starts at once if nothing else is
     * running.
     */
    public Installation installMapPackage(int id) {
        synchronized(installationLock) {
            Installation installation = mapInstallations.get(id);
            if (installation != null) {
                return installation;
            }
            installation = new Installation();
            mapInstallations.put(id, installation);
            continueInstallations();
            return installation;
        }
    }

    /**
     * Returns false when no such install is queued. A waiting job is only removed; for the running
     * job the loader operation is also cancelled, the next job starts, and the result of
     * cancelCurrentOperation is returned.
     */
    public boolean cancelInstallMapPackage(int id) {
        synchronized(installationLock) {
            Installation installation = mapInstallations.remove(id);
            if (installation == null) {
                return false;
            }
            if (currentInstallationType == Installation.Type.INSTALL_MAP && (int) currentInstallationID == id) {
                boolean ret = MapLoader.getInstance().cancelCurrentOperation();
                clearCurrentInstallation();
                continueInstallations();
                return ret;
            }
            return true;
        }
    }

    /**
     * Follows the same queue rules as installMapPackage, for removals.
     */
    public Installation uninstallMapPackage(int id)
    {
        synchronized(installationLock) {
            Installation installation = mapUninstallations.get(id);
            if (installation != null) {
                return installation;
            }
            installation = new Installation();
            mapUninstallations.put(id, installation);
            continueInstallations();
            return installation;
        }
    }

    /**
     * Follows the same rules as cancelInstallMapPackage, for the uninstall queue.
     */
    public boolean cancelUninstallMapPackage(int id) {
        synchronized(installationLock) {
            Installation installation = mapUninstallations.remove(id);
            if (installation == null) {
                return false;
            }
            if (currentInstallationType == Installation.Type.UNINSTALL_MAP && (int) currentInstallationID == id) {
                boolean ret = MapLoader.getInstance().cancelCurrentOperation();
                clearCurrentInstallation();
                continueInstallations();
                return ret;
            }
            return true;
        }
    }

    /**
     * Emits -1 when no update is available, otherwise the disk size the update needs. Disposing
     * cancels the current loader operation. A busy loader starts no check and is the error.
     */
    public @NonNull Single<Long> checkForMapDataUpdate() {
        return Single.<Long> create(emitter -> {
            packageUpdateCheckEmitter = emitter;
            MapLoader loader = MapLoader.getInstance();
            if (loader.checkForMapDataUpdate()) {
                emitter.setDisposable(Disposable.fromAction(loader::cancelCurrentOperation));
            } else {
                emitter.tryOnError(new Exception(MapLoader.ResultCode.OPERATION_BUSY.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the waiting or running map update, or null when there is none.
     */
    public Installation getMapUpdateInstallation() {
        synchronized(installationLock) {
            return mapUpdateInstallation;
        }
    }

    /**
     * Queues the one map update, or returns the one already queued; it runs before any other
     * waiting job.
     */
    public Installation performMapDataUpdate() {
        synchronized(installationLock) {
            if (mapUpdateInstallation != null) {
                return mapUpdateInstallation;
            }
            mapUpdateInstallation = new Installation();
            continueInstallations();
            return mapUpdateInstallation;
        }
    }

    /**
     * Returns false when no update is queued; a running update also cancels the loader operation
     * and lets the next job start.
     */
    public boolean cancelMapDataUpdate() {
        synchronized(installationLock) {
            if (mapUpdateInstallation == null) {
                return false;
            }
            // A queued update is just dequeued.
            if (currentInstallationType != Installation.Type.UPDATE_MAP) {
                mapUpdateInstallation = null;
                return true;
            }
            boolean ret = MapLoader.getInstance().cancelCurrentOperation();
            clearCurrentInstallation();
            continueInstallations();
            return ret;
        }
    }

    /**
     * With a local catalog the list is built at once; otherwise the catalog is downloaded first,
     * and disposing cancels the download. Either way each package carries any queued job for its
     * id, the list is sorted by localized language and arrives on the main thread.
     */
    public @NonNull Single<List<FullVoicePackage>> getVoicePackages() {
        VoiceCatalog catalog = VoiceCatalog.getInstance();
        return (catalog.isLocalCatalogAvailable() ?
            Flowable.<VoicePackage> fromIterable(catalog.getCatalogList())
                .map(voicePackage -> new FullVoicePackage(voicePackage, voiceInstallations, voiceUninstallations))
                .sorted().toList()
                : Single.<List<FullVoicePackage>> create(emitter -> {
            catalog.downloadCatalog(vErr -> {
                if (!emitter.isDisposed()) {
                    if (vErr != VoiceCatalog.Error.NONE) {
                        emitter.onError(new Exception(vErr.toString()));
                    } else {
                        emitter.onSuccess(Flowable.<VoicePackage> fromIterable(catalog.getCatalogList())
                            .map(voicePackage -> new FullVoicePackage(voicePackage, voiceInstallations, voiceUninstallations))
                            .sorted().toList().blockingGet());
                    }
                }
            });
            emitter.setDisposable(Disposable.fromAction(catalog::cancel));
        })).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Follows the same queue rules as installMapPackage, for voice packages.
     */
    public Installation installVoicePackage(long id) {
        synchronized(installationLock) {
            Installation installation = voiceInstallations.get(id);
            if (installation != null) {
                return installation;
            }
            installation = new Installation();
            voiceInstallations.put(id, installation);
            continueInstallations();
            return installation;
        }
    }

    /**
     * Cancelling the running voice download cancels the catalog operation and, unlike the map
     * variants, always returns true.
     */
    public boolean cancelInstallVoicePackage(long id) {
        synchronized(installationLock) {
            Installation installation = voiceInstallations.remove(id);
            if (installation == null) {
                return false;
            }
            if (currentInstallationType == Installation.Type.INSTALL_VOICE && currentInstallationID == id) {
                VoiceCatalog.getInstance().cancel();
                clearCurrentInstallation();
                continueInstallations();
                return true;
            }
            return true;
        }
    }

    /**
     * Follows the same queue rules as installMapPackage, for voice removals.
     */
    public Installation uninstallVoicePackage(long id) {
        synchronized(installationLock) {
            Installation installation = voiceUninstallations.get(id);
            if (installation != null) {
                return installation;
            }
            installation = new Installation();
            voiceUninstallations.put(id, installation);
            continueInstallations();
            return installation;
        }
    }

    /**
     * Follows the same rules as cancelInstallVoicePackage, for the voice uninstall queue.
     */
    public boolean cancelUninstallVoicePackage(long id) {
        synchronized(installationLock) {
            Installation installation = voiceUninstallations.remove(id);
            if (installation == null) {
                return false;
            }
            if (currentInstallationType == Installation.Type.UNINSTALL_VOICE && currentInstallationID == id) {
                VoiceCatalog.getInstance().cancel();
                clearCurrentInstallation();
                continueInstallations();
                return true;
            }
            return true;
        }
    }

    /**
     * Snapshot of a map package tree taken when it is built: each node holds the package, its
     * queued install or uninstall job if any, whether it is installed, and its children sorted by
     * title. Queue changes made later are not reflected until getMapPackages builds a new tree.
     */
    public static class FullMapPackage implements Comparable<FullMapPackage> {

        public final MapPackage mapPackage;
        public Installation installation;
        public Installation uninstallation;
        public final List<FullMapPackage> children;

        public boolean installed;

        FullMapPackage(MapPackage mapPackage, java.util.Map<Integer, Installation> installations,
                java.util.Map<Integer, Installation> uninstallations) {
            this.mapPackage = mapPackage;
            installation = installations.get(mapPackage.getId());
            uninstallation = uninstallations.get(mapPackage.getId());
            // Children are built recursively, so building the root builds the whole tree at once.
            children = Flowable.fromIterable(mapPackage.getChildren())
                    .map(mp -> new FullMapPackage(mp, installations, uninstallations))
                    .sorted().toList().blockingGet();
            installed = mapPackage.getInstallationState() == MapPackage.InstallationState.INSTALLED;
        }

        /**
         * Depth-first search for the node with this id, checking this node first; null when the
         * subtree has no such id.
         */
        public FullMapPackage getRoot(int id) {
            if (mapPackage.getId() == id) {
                return this;
            }
            for (NavigationService.FullMapPackage child : children) {
                NavigationService.FullMapPackage ret = child.getRoot(id);
                if (ret != null) {
                    return ret;
                }
            }
            return null;
        }

        /**
         * Collects the topmost nodes that are installed or queued for install; a matching node is
         * returned without its children. For example, an installed country whose regions are also
         * installed yields only the country. The flattened list is sorted by title.
         */
        public List<FullMapPackage> getInstalled() {
            if (installed || installation != null) {
                return Collections.singletonList(this);
            }
            return Flowable.<NavigationService.FullMapPackage> fromIterable(children)
                    .map(NavigationService.FullMapPackage::getInstalled)
                    .flatMap(packages -> Flowable.fromIterable(packages))
                    .sorted().toList().blockingGet();
        }

        @Override
        public int compareTo(FullMapPackage o) {
            // Titles compare with String.compareTo, so the order is case-sensitive.
            return mapPackage.getTitle().compareTo(o.mapPackage.getTitle());
        }

    }

    /**
     * Pairs a catalog voice package with its queued install or uninstall job and its local state,
     * captured when built.
     */
    public static class FullVoicePackage implements Comparable<FullVoicePackage> {

        public final VoicePackage voicePackage;
        public Installation installation;
        public Installation uninstallation;

        public boolean installed;

        FullVoicePackage(VoicePackage voicePackage, java.util.Map<Long, Installation> installations,
                java.util.Map<Long, Installation> uninstallations) {
            this.voicePackage = voicePackage;
            installation = installations.get(voicePackage.getId());
            uninstallation = uninstallations.get(voicePackage.getId());
            installed = voicePackage.isLocal();
        }

        /**
         * Creates an entry with no package, no jobs and installed false.
         */
        public FullVoicePackage() {
            voicePackage = null;
        }

        @Override
        public int compareTo(FullVoicePackage o) {
            // Sorts by localized language name.
            return voicePackage.getLocalizedLanguage().compareTo(o.voicePackage.getLocalizedLanguage());
        }

    }

    /**
     * Progress handle for one queued job. The last progress is kept so a late subscriber gets it
     * at once, and only the latest subscriber of getProgress is fed.
     */
    public static class Installation {

        int currentProgress;

        public static enum Type {
            INSTALL_MAP, UNINSTALL_MAP, UPDATE_MAP, INSTALL_VOICE, UNINSTALL_VOICE
        }

        ObservableEmitter<Integer> emitter;

        /**
         * Subscribing replays currentProgress, which starts at 0; for a finished job, stored as
         * 101, it emits 100 and completes at once.
         */
        public synchronized Observable<Integer> getProgress() {
            return Observable.<Integer>create(emitter -> {
                synchronized(Installation.this) {
                    Installation.this.emitter = emitter;
                    update(currentProgress);
                }
            }).observeOn(AndroidSchedulers.mainThread());
        }

        // A progress above 100 marks the end of the operation
        synchronized void update(int progress) {
            currentProgress = progress;
            if (emitter != null && !emitter.isDisposed()) {
                // update(101) emits 100 and completes, while update(40) just emits 40.
                if (progress > 100) {
                    emitter.onNext(100);
                    emitter.onComplete();
                } else {
                    emitter.onNext(progress);
                }
            }
        }

        /**
         * An error ends the subscriber's stream; it is not stored, so a later subscriber only sees
         * the last progress.
         */
        synchronized void error(String error) {
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onError(new Exception(error));
            }
        }

    }

    /**
     * Resets every navigation field of the HUD state and sets the command field to a navigation
     * command carrying the FINISHED event.
     */
    private void finishNavigation()
    {
        hudState.routeDistance.reset();
        hudState.arrivalTime.reset();
        hudState.routeDuration.reset();
        hudState.navigation.reset();
        hudState.pointDistance.reset();
        hudState.street.reset();
        hudState.laneInfo.reset();
        hudState.command.setCommand(HUDProtocol.Command_T.newBuilder()
                .setTCmdNavigation(HUDProtocol.CmdNavigation_T.newBuilder()
                        .setENavEvent(HUDProtocol.NAV_EVT_T.NAV_EVT_FINISHED).build()).build());
    }

    /**
     * Keeps the HUD and the fragment in step; called with the route length at start and with the
     * destination distance on each update, which can be negative.
     */
    private void onRouteDistance(double distance)
    {
        hudState.routeDistance.setDistance(distance);
        if (fragment != null) {
            fragment.onRouteDistanceChanged(distance);
        }
    }

    /**
     * Sends the route duration to the HUD and, if one is attached, the fragment.
     */
    private void onRouteDuration(int duration)
    {
        hudState.routeDuration.setDuration(duration);
        if (fragment != null) {
            fragment.onRouteDurationChanged(duration);
        }
    }

    /**
     * Shows the next maneuver when it is near enough, otherwise blanks arrow, distance and street.
     * Without a maneuver, or with an unknown distance of -1, the HUD stays as it is. Does nothing
     * before the engine is ready.
     */
    private void onNewManeuver()
    {
        if (navigationManager == null) return;

        Maneuver maneuver = navigationManager.getNextManeuver();
        if (maneuver != null) {
            long maneuverDistance = navigationManager.getNextManeuverDistance();
            if (maneuverDistance != -1) {
                // isOverThreshold gets the distance and the last speed limit from a map-matched
                // position; when it reports true, the maneuver counts as still too far and the HUD
                // shows none.
                if (hudState.pointDistance.isOverThreshold(maneuverDistance, hudState.speedLimit.getSpeedLimit())) {
                    hudState.pointDistance.setDistance(-1);
                    hudState.street.setStreet("");
                    hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_NONE);
                } else {
                    hudState.pointDistance.setDistance(maneuverDistance);
                    String roadName = getRoadName(maneuver);
                    if (!roadName.isEmpty()) {
                        hudState.street.setStreet(roadName);
                    } else {
                        // When the next maneuver names no road, the street shown is that of the
                        // maneuver after it, or empty.
                        Maneuver afterManeuver = navigationManager.getAfterNextManeuver();
                        if (afterManeuver != null) {
                            hudState.street.setStreet(getRoadName(afterManeuver));
                        } else {
                            hudState.street.setStreet("");
                        }
                    }
                    setNavigation(maneuver);
                }
            }
        }
    }

    /**
     * Prefers the maneuver's next road name, then the road name and then the route name of its
     * last road element; returns an empty string when none is found.
     */
    private static String getRoadName(Maneuver maneuver)
    {
        String roadName = maneuver.getNextRoadName();
        if (!roadName.isEmpty()) {
            return roadName;
        }
        List<RoadElement> roads = maneuver.getRoadElements();
        if (!roads.isEmpty()) {
            // The last road element of the maneuver is the one used for the name.
            RoadElement road = roads.get(roads.size() - 1);
            roadName = road.getRoadName();
            if (roadName != null && !roadName.isEmpty()) {
                return roadName;
            } else {
                roadName = road.getRouteName();
                if (roadName != null && !roadName.isEmpty()) {
                    return roadName;
                }
            }
        }
        return "";
    }

    /**
     * Maps the maneuver's turn to a HUD arrow: light turns become ramps, quite and heavy turns
     * become turns, keep-middle and no-turn go straight, and roundabout exits pass their number, 1
     * to 12. A turn the switch does not list shows no arrow.
     */
    private void setNavigation(Maneuver maneuver)
    {
        switch(maneuver.getTurn()) {
        case KEEP_MIDDLE:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_STRAIGHT);
            break;
        case LIGHT_RIGHT:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_RAMP_RIGHT);
            break;
        case QUITE_RIGHT:
        case HEAVY_RIGHT:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_TURN_RIGHT);
            break;
        case KEEP_RIGHT:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_KEEP_RIGHT);
            break;
        case LIGHT_LEFT:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_RAMP_LEFT);
            break;
        case QUITE_LEFT:
        case HEAVY_LEFT:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_TURN_LEFT);
            break;
        case KEEP_LEFT:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_KEEP_LEFT);
            break;
        case RETURN:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_UTURN);
            break;
        case NO_TURN:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_STRAIGHT);
            break;
        case ROUNDABOUT_1:
            hudState.navigation.setNavigationRoundabout(1);
            break;
        case ROUNDABOUT_2:
            hudState.navigation.setNavigationRoundabout(2);
            break;
        case ROUNDABOUT_3:
            hudState.navigation.setNavigationRoundabout(3);
            break;
        case ROUNDABOUT_4:
            hudState.navigation.setNavigationRoundabout(4);
            break;
        case ROUNDABOUT_5:
            hudState.navigation.setNavigationRoundabout(5);
            break;
        case ROUNDABOUT_6:
            hudState.navigation.setNavigationRoundabout(6);
            break;
        case ROUNDABOUT_7:
            hudState.navigation.setNavigationRoundabout(7);
            break;
        case ROUNDABOUT_8:
            hudState.navigation.setNavigationRoundabout(8);
            break;
        case ROUNDABOUT_9:
            hudState.navigation.setNavigationRoundabout(9);
            break;
        case ROUNDABOUT_10:
            hudState.navigation.setNavigationRoundabout(10);
            break;
        case ROUNDABOUT_11:
            hudState.navigation.setNavigationRoundabout(11);
            break;
        case ROUNDABOUT_12:
            hudState.navigation.setNavigationRoundabout(12);
            break;
        case UNDEFINED:
            {
                // Without a defined turn, the action decides: u-turns, highway entry or
                // continuation, merges from either side, and the end of the route.
                Maneuver.Action action = maneuver.getAction();
                switch (action) {
                case UTURN:
                    hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_UTURN);
                    break;
                case ENTER_HIGHWAY:
                case CONTINUE_HIGHWAY:
                    hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_STRAIGHT);
                    break;
                case ENTER_HIGHWAY_FROM_RIGHT:
                case ENTER_HIGHWAY_FROM_LEFT:
                    hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_MERGE);
                    break;
                case END:
                    {
                        GeoCoordinate nextPos = maneuver.getCoordinate();
                        if (nextPos != null && goal != null) {
                            // Bearing from the last maneuver point to the goal, relative to the
                            // map orientation and wrapped into 0 to 360; above 180 means the goal
                            // is on the left. Example: heading 30 with orientation 90 gives (30 -
                            // 90 + 360) % 360 = 300, so GOAL_LEFT.
                            double bearingToGoal = (nextPos.getHeading(goal) - maneuver.getMapOrientation() + 360) % 360;
                            hudState.navigation.setNavigation(bearingToGoal > 180 ? HUDProtocol.NAV_CMD_T.NAV_CMD_GOAL_LEFT :
                                HUDProtocol.NAV_CMD_T.NAV_CMD_GOAL_RIGHT);
                        } else {
                            // Without a maneuver coordinate or a goal, only the plain goal arrow
                            // is shown.
                            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_GOAL);
                        }
                    }
                    break;
                default:
                    hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_NONE);
                    break;
                }
                break;
            }
        default:
            hudState.navigation.setNavigation(HUDProtocol.NAV_CMD_T.NAV_CMD_NONE);
            return;
        }
    }

    /**
     * Describes a route only by the toString of its waypoint list.
     */
    public static String routeToString(Route route) {
        return route.getWaypoints().toString();
    }

}
