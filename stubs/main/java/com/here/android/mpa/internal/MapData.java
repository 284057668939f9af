// Part of the stand-in for the map/navigation SDK (com.here.android.mpa): the map data the engine would
// hold, read from a small JSON file. Its path is the Java system property "digadeshud.mapdata", by
// default stubs/mapdata.json relative to the working directory (the project root in Maven/Robolectric
// runs). Format: {"version", "availableVersion", "area" (vicinity of road suggestions),
// "roads": [{"name", "route", "speedLimit" (km/h), "points": [[lat, lng], ...],
// "lanes": [["LEFT", "STRAIGHT"], ...]}], "places": [{"name", "address", "point": [lat, lng]}],
// "packages": {"id", "title", "size" (KB), "installed", "children": [...]},
// "voices": [{"id", "language", "tts", "gender", "size" (MB), "local"}]}.
package com.here.android.mpa.internal;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MapData {
	public static final String PROPERTY = "digadeshud.mapdata";
	private static MapData instance;

	public final String version;
	public final String availableVersion;
	public final List<Road> roads = new ArrayList<>();
	public final List<Place> places = new ArrayList<>();
	public final JSONObject packages;
	public final JSONArray voices;
	private final String area;

	public static synchronized MapData get() {
		if (instance == null) {
			File file = new File(System.getProperty(PROPERTY, "stubs/mapdata.json"));
			try {
				instance = new MapData(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("map data " + file.getAbsolutePath() + ": " + e.getMessage(), e);
			}
		}
		return instance;
	}

	private MapData(JSONObject json) throws JSONException {
		version = json.getString("version");
		availableVersion = json.getString("availableVersion");
		area = json.optString("area");
		JSONArray roadArray = json.getJSONArray("roads");
		for (int i = 0; i < roadArray.length(); i++) {
			roads.add(new Road(roadArray.getJSONObject(i)));
		}
		JSONArray placeArray = json.getJSONArray("places");
		for (int i = 0; i < placeArray.length(); i++) {
			JSONObject place = placeArray.getJSONObject(i);
			places.add(new Place(place.getString("name"), place.getString("address"), point(place.getJSONArray("point"))));
		}
		packages = json.getJSONObject("packages");
		voices = json.getJSONArray("voices");
	}

	private static GeoCoordinate point(JSONArray array) throws JSONException {
		return new GeoCoordinate(array.getDouble(0), array.getDouble(1));
	}

	/**
	 * The road whose line passes closest to the point, if that is within maxDistance metres.
	 */
	public Road nearestRoad(GeoCoordinate point, double maxDistance) {
		Road nearest = null;
		double best = maxDistance;
		for (Road road : roads) {
			double distance = point.distanceTo(road.closest(point));
			if (distance <= best) {
				best = distance;
				nearest = road;
			}
		}
		return nearest;
	}

	/**
	 * The point moved onto the nearest road within maxDistance metres, else the point itself.
	 */
	public GeoCoordinate snap(GeoCoordinate point, double maxDistance) {
		Road road = nearestRoad(point, maxDistance);
		return road != null ? road.closest(point) : point;
	}

	/**
	 * The centre of everything in the data, where the map starts before it knows a position.
	 */
	public GeoCoordinate center() {
		double lat = 0, lng = 0;
		int count = 0;
		for (Road road : roads) {
			for (GeoCoordinate c : road.points) {
				lat += c.getLatitude();
				lng += c.getLongitude();
				count++;
			}
		}
		for (Place place : places) {
			lat += place.point.getLatitude();
			lng += place.point.getLongitude();
			count++;
		}
		return count == 0 ? new GeoCoordinate(0, 0) : new GeoCoordinate(lat / count, lng / count);
	}

	/**
	 * Places and roads whose "name, address" contains the text, ignoring case, nearest to the
	 * centre first (when one is given). A road is given as its middle point, with the data's area
	 * as address. A blank text matches nothing.
	 */
	public List<Place> search(String text, GeoCoordinate center, int max) {
		String query = text.trim().toLowerCase(Locale.ROOT);
		List<Place> found = new ArrayList<>();
		if (query.isEmpty()) {
			return found;
		}
		for (Place place : places) {
			if ((place.name + ", " + place.address).toLowerCase(Locale.ROOT).contains(query)) {
				found.add(place);
			}
		}
		for (Road road : roads) {
			if ((road.name + ", " + area).toLowerCase(Locale.ROOT).contains(query)) {
				found.add(new Place(road.name, area, road.middle()));
			}
		}
		if (center != null) {
			Collections.sort(found, Comparator.comparingDouble(p -> center.distanceTo(p.point)));
		}
		return found.size() > max ? found.subList(0, max) : found;
	}

	/**
	 * Where the point projects onto the segment a-b, from 0 (at a) to 1 (at b), on a plane
	 * tangent at the point (fine over the few kilometres of a town).
	 */
	public static double fraction(GeoCoordinate p, GeoCoordinate a, GeoCoordinate b) {
		double k = Math.cos(Math.toRadians(p.getLatitude()));
		double ax = (a.getLongitude() - p.getLongitude()) * k, ay = a.getLatitude() - p.getLatitude();
		double dx = (b.getLongitude() - a.getLongitude()) * k, dy = b.getLatitude() - a.getLatitude();
		double length2 = dx * dx + dy * dy;
		return length2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / length2));
	}

	public static GeoCoordinate interpolate(GeoCoordinate a, GeoCoordinate b, double t) {
		return new GeoCoordinate(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
				a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
	}

	public static class Road {
		public final String name;
		public final List<GeoCoordinate> points = new ArrayList<>();
		/** Directions of each lane, left to right (LaneInformation.Direction names). */
		public final List<List<String>> lanes = new ArrayList<>();
		public final RoadElement element;

		Road(JSONObject json) throws JSONException {
			name = json.getString("name");
			JSONArray pointArray = json.getJSONArray("points");
			for (int i = 0; i < pointArray.length(); i++) {
				points.add(point(pointArray.getJSONArray(i)));
			}
			JSONArray laneArray = json.optJSONArray("lanes");
			for (int i = 0; laneArray != null && i < laneArray.length(); i++) {
				List<String> directions = new ArrayList<>();
				for (int j = 0; j < laneArray.getJSONArray(i).length(); j++) {
					directions.add(laneArray.getJSONArray(i).getString(j));
				}
				lanes.add(directions);
			}
			element = new RoadElement(name, json.optString("route"), (float) (json.getDouble("speedLimit") / 3.6));
		}

		public GeoCoordinate closest(GeoCoordinate p) {
			GeoCoordinate best = points.get(0);
			for (int i = 0; i + 1 < points.size(); i++) {
				GeoCoordinate c = interpolate(points.get(i), points.get(i + 1), fraction(p, points.get(i), points.get(i + 1)));
				if (p.distanceTo(c) < p.distanceTo(best)) {
					best = c;
				}
			}
			return best;
		}

		GeoCoordinate middle() {
			double length = 0;
			for (int i = 0; i + 1 < points.size(); i++) {
				length += points.get(i).distanceTo(points.get(i + 1));
			}
			double left = length / 2;
			for (int i = 0; i + 1 < points.size(); i++) {
				double leg = points.get(i).distanceTo(points.get(i + 1));
				if (left <= leg) {
					return interpolate(points.get(i), points.get(i + 1), leg == 0 ? 0 : left / leg);
				}
				left -= leg;
			}
			return points.get(0);
		}
	}

	public static class Place {
		public final String name;
		public final String address;
		public final GeoCoordinate point;

		Place(String name, String address, GeoCoordinate point) {
			this.name = name;
			this.address = address;
			this.point = point;
		}
	}
}
