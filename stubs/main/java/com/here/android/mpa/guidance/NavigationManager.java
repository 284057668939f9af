// Stand-in for the map/navigation SDK class com.here.android.mpa.guidance.NavigationManager: follows the
// positioning manager's fixes along the legs of the route. The current leg is the one the fix lies
// nearest to (later legs only, and within 10 m of its end the next one); distances, maneuvers, times and
// events come from that. Within 20 m of the goal navigation ends. One manager per app process.
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.internal.AppProcess;
import com.here.android.mpa.internal.MapData;
import com.here.android.mpa.internal.WeakListeners;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RoutingError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class NavigationManager {
	public static final Date INVALID_ETA_DATE = new Date(0);
	private static final double PASSED_DISTANCE = 10;
	private static final double ARRIVAL_DISTANCE = 20;
	private static final double LANE_DISTANCE = 300;
	private static final double ROAD_DISTANCE = 25;
	private static NavigationManager instance;

	public enum Error {
		NONE, INVALID_PARAMETERS
	}

	public enum NavigationMode {
		NAVIGATION
	}

	public enum MapUpdateMode {
		NONE, ROADVIEW
	}

	public enum AudioEvent {
		MANEUVER, GPS, SPEED_LIMIT
	}

	public interface NavigationManagerEventListener {
		void onEnded(NavigationMode navigationMode);

		void onRouteUpdated(Route route);
	}

	public interface NewInstructionEventListener {
		void onNewInstructionEvent();
	}

	public interface ManeuverEventListener {
		void onManeuverEvent();
	}

	public interface LaneInformationListener {
		void onLaneInformation(List<LaneInformation> lanes, RoadElement roadElement);
	}

	public interface RerouteListener {
		void onRerouteBegin();

		void onRerouteEnd(RouteResult routeResult, RoutingError routingError);
	}

	public interface TrafficRerouteListener {
		void onTrafficRerouted(RouteResult routeResult);
	}

	public static class RoadView {
		public interface Listener {
			void onPositionChanged(GeoCoordinate geoCoordinate);
		}

		private final WeakListeners<Listener> listeners = new WeakListeners<>();

		public void addListener(WeakReference<Listener> listener) {
			listeners.add(listener);
		}

		public void removeListener(Listener listener) {
			listeners.remove(listener);
		}
	}

	private final Object process = AppProcess.context();
	private final WeakListeners<NavigationManagerEventListener> eventListeners = new WeakListeners<>();
	private final WeakListeners<NewInstructionEventListener> instructionListeners = new WeakListeners<>();
	private final WeakListeners<ManeuverEventListener> maneuverListeners = new WeakListeners<>();
	private final WeakListeners<LaneInformationListener> laneListeners = new WeakListeners<>();
	private final WeakListeners<RerouteListener> rerouteListeners = new WeakListeners<>();
	private final WeakListeners<TrafficRerouteListener> trafficRerouteListeners = new WeakListeners<>();
	private final RoadView roadView = new RoadView();
	private final VoiceGuidanceOptions voiceGuidanceOptions = new VoiceGuidanceOptions();
	private EnumSet<AudioEvent> audioEvents = EnumSet.noneOf(AudioEvent.class);
	private boolean speedWarning;
	private float lowSpeedOffset, highSpeedOffset, highSpeedBoundary;
	private Map map;
	private MapUpdateMode mapUpdateMode = MapUpdateMode.NONE;

	// The route followed (null while not navigating), its points and leg lengths, and the progress.
	private Route route;
	private List<GeoCoordinate> points;
	private double[] legs;
	private int leg;
	private double legDone;
	private GeoPosition processed;
	private GeoCoordinate onRoute;
	private String lanesShown = "";
	private boolean ended;
	// Events found by update, sent by the position listener.
	private boolean newInstruction, maneuverPassed, arrived;

	private final PositioningManager.OnPositionChangedListener positionListener = new PositioningManager.OnPositionChangedListener() {
		@Override
		public void onPositionUpdated(PositioningManager.LocationMethod locationMethod, GeoPosition geoPosition, boolean isMapMatched) {
			update(geoPosition);
			if (map != null && mapUpdateMode == MapUpdateMode.ROADVIEW) {
				map.setCenter(geoPosition.getCoordinate(), Map.Animation.NONE);
				if (geoPosition.getHeading() != GeoPosition.UNKNOWN) {
					map.setOrientation((float) geoPosition.getHeading());
				}
			}
			if (route == null) {
				return;
			}
			roadView.listeners.each(l -> l.onPositionChanged(onRoute));
			if (newInstruction) {
				newInstruction = false;
				instructionListeners.each(NewInstructionEventListener::onNewInstructionEvent);
			}
			if (maneuverPassed) {
				maneuverPassed = false;
				maneuverListeners.each(ManeuverEventListener::onManeuverEvent);
			}
			updateLanes(geoPosition.getCoordinate());
			if (arrived) {
				arrived = false;
				eventListeners.each(l -> l.onEnded(NavigationMode.NAVIGATION));
			}
		}

		@Override
		public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod, PositioningManager.LocationStatus locationStatus) {
		}
	};

	public static synchronized NavigationManager getInstance() {
		if (instance == null || instance.process != AppProcess.context()) {
			instance = new NavigationManager();
		}
		return instance;
	}

	public Error startNavigation(Route route) {
		if (route == null) {
			return Error.INVALID_PARAMETERS;
		}
		this.route = route;
		points = route.getRouteGeometry();
		legs = new double[points.size() - 1];
		for (int i = 0; i < legs.length; i++) {
			legs[i] = points.get(i).distanceTo(points.get(i + 1));
		}
		leg = 0;
		legDone = 0;
		processed = null;
		onRoute = points.get(0);
		newInstruction = true;
		maneuverPassed = false;
		arrived = false;
		ended = false;
		lanesShown = "";
		PositioningManager.getInstance().removeListener(positionListener);
		PositioningManager.getInstance().addListener(new WeakReference<>(positionListener));
		return Error.NONE;
	}

	public void stop() {
		route = null;
		lanesShown = "";
		PositioningManager.getInstance().removeListener(positionListener);
	}

	/**
	 * Drops the route; positions are still followed on the map.
	 */
	public Error startTracking() {
		route = null;
		lanesShown = "";
		return Error.NONE;
	}

	/**
	 * Moves the progress to the position, once per fix. The getters call it too, so that they answer
	 * for the newest fix whichever position listener runs first.
	 */
	private void update(GeoPosition position) {
		if (route == null || position == null || position == processed || !position.isValid()) {
			return;
		}
		processed = position;
		GeoCoordinate c = position.getCoordinate();
		int best = leg;
		double bestT = MapData.fraction(c, points.get(leg), points.get(leg + 1));
		double bestDistance = c.distanceTo(MapData.interpolate(points.get(leg), points.get(leg + 1), bestT));
		for (int i = leg + 1; i < legs.length; i++) {
			double t = MapData.fraction(c, points.get(i), points.get(i + 1));
			double distance = c.distanceTo(MapData.interpolate(points.get(i), points.get(i + 1), t));
			if (distance < bestDistance) {
				best = i;
				bestT = t;
				bestDistance = distance;
			}
		}
		if (best == leg && best < legs.length - 1 && legs[best] * (1 - bestT) < PASSED_DISTANCE) {
			best++;
			bestT = 0;
		}
		if (best != leg) {
			leg = best;
			maneuverPassed = true;
			newInstruction = true;
		}
		legDone = legs[leg] * bestT;
		onRoute = MapData.interpolate(points.get(leg), points.get(leg + 1), bestT);
		if (!ended && leg == legs.length - 1 && c.distanceTo(points.get(points.size() - 1)) <= ARRIVAL_DISTANCE) {
			ended = true;
			arrived = true;
		}
	}

	private void update() {
		update(PositioningManager.getInstance().getLastKnownPosition());
	}

	/**
	 * Sends the lanes of the road the position is on when a turn comes near, and an empty list when
	 * they no longer apply. A lane is recommended when it points the way of the turn.
	 */
	private void updateLanes(GeoCoordinate c) {
		MapData.Road road = MapData.get().nearestRoad(c, ROAD_DISTANCE);
		Maneuver maneuver = getNextManeuver();
		LaneInformation.Direction direction = maneuver != null ? direction(maneuver.getTurn()) : null;
		List<LaneInformation> found = new ArrayList<>();
		if (road != null && direction != null && getNextManeuverDistance() <= LANE_DISTANCE) {
			for (List<String> names : road.lanes) {
				EnumSet<LaneInformation.Direction> directions = EnumSet.noneOf(LaneInformation.Direction.class);
				for (String name : names) {
					directions.add(LaneInformation.Direction.valueOf(name));
				}
				found.add(new LaneInformation(directions, directions.contains(direction)
						? LaneInformation.RecommendationState.RECOMMENDED : LaneInformation.RecommendationState.NOT_RECOMMENDED));
			}
		}
		String shown = found.isEmpty() ? "" : road.name + " " + leg;
		if (!shown.equals(lanesShown)) {
			lanesShown = shown;
			laneListeners.each(l -> l.onLaneInformation(found, road != null ? road.element : null));
		}
	}

	private static LaneInformation.Direction direction(Maneuver.Turn turn) {
		switch (turn) {
		case NO_TURN:
			return LaneInformation.Direction.STRAIGHT;
		case LIGHT_RIGHT:
			return LaneInformation.Direction.SLIGHTLY_RIGHT;
		case QUITE_RIGHT:
			return LaneInformation.Direction.RIGHT;
		case HEAVY_RIGHT:
			return LaneInformation.Direction.SHARP_RIGHT;
		case LIGHT_LEFT:
			return LaneInformation.Direction.SLIGHTLY_LEFT;
		case QUITE_LEFT:
			return LaneInformation.Direction.LEFT;
		case HEAVY_LEFT:
			return LaneInformation.Direction.SHARP_LEFT;
		case RETURN:
			return LaneInformation.Direction.U_TURN_LEFT;
		default:
			return null;
		}
	}

	private double remaining() {
		double remaining = legs[leg] - legDone;
		for (int i = leg + 1; i < legs.length; i++) {
			remaining += legs[i];
		}
		return remaining;
	}

	/** Metres left along the legs, -1 while not navigating. */
	public long getDestinationDistance() {
		update();
		return route != null ? Math.round(remaining()) : -1;
	}

	public Maneuver getNextManeuver() {
		update();
		return route != null ? route.getManeuvers().get(leg) : null;
	}

	public Maneuver getAfterNextManeuver() {
		update();
		return route != null && leg + 1 < legs.length ? route.getManeuvers().get(leg + 1) : null;
	}

	/** Metres to the next maneuver, -1 while not navigating. */
	public long getNextManeuverDistance() {
		update();
		return route != null ? Math.round(legs[leg] - legDone) : -1;
	}

	/**
	 * getEta passes its first argument on as wholeRoute, and getTta ignores it, so in this stub it
	 * makes no difference to the result.
	 */
	public Date getEta(boolean useTraffic, Route.TrafficPenaltyMode mode) {
		RouteTta tta = getTta(mode, useTraffic);
		return tta != null ? new Date(System.currentTimeMillis() + tta.getDuration() * 1000L) : INVALID_ETA_DATE;
	}

	/**
	 * The route's time scaled to the distance left, null while not navigating.
	 */
	public RouteTta getTta(Route.TrafficPenaltyMode mode, boolean wholeRoute) {
		update();
		if (route == null) {
			return null;
		}
		// Both arguments are ignored in this stub. It always scales the whole route's time with
		// traffic to the metres left, so 600 s over 6000 m with 1500 m left gives 150 s. The SDK
		// instead answers for the given penalty mode and, when wholeRoute is false, only up to the
		// next stopover.
		int length = route.getLength();
		int duration = route.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();
		return new RouteTta(length == 0 ? 0 : (int) Math.round(duration * remaining() / length));
	}

	public Error setMap(Map map) {
		this.map = map;
		return Error.NONE;
	}

	/**
	 * ROADVIEW keeps the map centred on each fix and turned to its heading.
	 */
	public Error setMapUpdateMode(MapUpdateMode mode) {
		mapUpdateMode = mode;
		return Error.NONE;
	}

	public VoiceGuidanceOptions getVoiceGuidanceOptions() {
		return voiceGuidanceOptions;
	}

	public EnumSet<AudioEvent> getEnabledAudioEvents() {
		return EnumSet.copyOf(audioEvents);
	}

	public void setEnabledAudioEvents(EnumSet<AudioEvent> events) {
		// The events are only stored in this stub, which plays no voice output, whereas the SDK
		// speaks guidance for the enabled events.
		audioEvents = EnumSet.copyOf(events);
	}

	public void setSpeedWarningEnabled(boolean enabled) {
		// This stub only stores the flag and never raises a speed warning, whereas the SDK reports
		// when the speed goes over the limit plus the set offsets.
		speedWarning = enabled;
	}

	public void setSpeedWarningOptions(float lowSpeedOffset, float highSpeedOffset, float highSpeedBoundary) {
		// These offsets are only stored here and have no effect on any event.
		this.lowSpeedOffset = lowSpeedOffset;
		this.highSpeedOffset = highSpeedOffset;
		this.highSpeedBoundary = highSpeedBoundary;
	}

	public RoadView getRoadView() {
		return roadView;
	}

	public void addNavigationManagerEventListener(WeakReference<NavigationManagerEventListener> listener) {
		eventListeners.add(listener);
	}

	public void removeNavigationManagerEventListener(NavigationManagerEventListener listener) {
		eventListeners.remove(listener);
	}

	public void addNewInstructionEventListener(WeakReference<NewInstructionEventListener> listener) {
		instructionListeners.add(listener);
	}

	public void removeNewInstructionEventListener(NewInstructionEventListener listener) {
		instructionListeners.remove(listener);
	}

	public void addManeuverEventListener(WeakReference<ManeuverEventListener> listener) {
		maneuverListeners.add(listener);
	}

	public void removeManeuverEventListener(ManeuverEventListener listener) {
		maneuverListeners.remove(listener);
	}

	public void addLaneInformationListener(WeakReference<LaneInformationListener> listener) {
		laneListeners.add(listener);
	}

	public void removeLaneInformationListener(LaneInformationListener listener) {
		laneListeners.remove(listener);
	}

	/** Routes are not recalculated off the route, so these listeners are kept but never called. */
	public void addRerouteListener(WeakReference<RerouteListener> listener) {
		rerouteListeners.add(listener);
	}

	public void removeRerouteListener(RerouteListener listener) {
		rerouteListeners.remove(listener);
	}

	public void addTrafficRerouteListener(WeakReference<TrafficRerouteListener> listener) {
		trafficRerouteListeners.add(listener);
	}

	public void removeTrafficRerouteListener(TrafficRerouteListener listener) {
		trafficRerouteListeners.remove(listener);
	}
}
