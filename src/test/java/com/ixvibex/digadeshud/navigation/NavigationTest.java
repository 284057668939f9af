/*
 * Drives Home's Navigation tab through MapScreen with GPS fixes, touches, searches and waypoint
 * menus, then checks the map's centre, zoom and orientation, the waypoint rows and tv_distance.
 * start builds a host that is already past onboarding and close ends it, so each test begins on a
 * fresh screen; the saved-position test swaps in its own host. Private fields of the fragment and
 * the map are read through ReflectionHelpers by name, so renaming them breaks these tests.
 */
package com.ixvibex.digadeshud.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.Phone;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.start.Host;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.routing.RouteOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs 14, 16, 17: the map screen, picking a point on the map, waypoints and route options. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private Host host;
	private MapScreen screen;

	@Before
	public void start() {
		host = Phone.startAfterOnboarding();
		screen = new MapScreen(host);
	}

	@After
	public void close() {
		host.close();
	}

	private String shown(int id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	private int visibility(int id) {
		return host.find(id).getVisibility();
	}

	@Test
	public void mapZoomsRecentresTurnsNorthAndShowsTheHud() {
		// Bearing and speed of -1 give a fix with neither, and the map is expected to centre on
		// it.
		screen.fix(48.1370, 11.5655, -1, -1);
		Map map = screen.mapFragment().getMap();
		assertEquals(11.5655, map.getCenter().getLongitude(), 1e-9);
		host.click(R.id.button_zoom_in);
		// One click in gives 13 and two clicks out give 11, so each click moves one level from a
		// start of 12.
		assertEquals(13, map.getZoomLevel(), 0);
		host.click(R.id.button_zoom_out);
		host.click(R.id.button_zoom_out);
		assertEquals(11, map.getZoomLevel(), 0);

		// A drag from (100, 300) to (300, 100) with no hold moves the map off the fix, which
		// brings up the recentre button; tapping it centres on the fix again and hides the button.
		screen.touch(screen.mapFragment().getView(), 100, 300, 300, 100, 0);
		assertEquals(View.VISIBLE, visibility(R.id.button_center));
		host.click(R.id.button_center);
		host.pass(100);
		assertEquals(11.5655, map.getCenter().getLongitude(), 1e-9);
		assertEquals(View.GONE, visibility(R.id.button_center));

		screen.search(0, "Stadtbibliothek");
		assertEquals(host.application.getString(R.string.no_device_connected), shown(R.id.tv_device));
		host.click(R.id.iv_status);
		// After iv_status is tapped, a fix with bearing 45 and speed 8 turns the map to 45
		// degrees, and the compass button turns it back to 0.
		screen.fix(48.1375, 11.5700, 45, 8);
		assertEquals(45, map.getOrientation(), 0);
		assertEquals(View.VISIBLE, visibility(R.id.button_compass));
		host.click(R.id.button_compass);
		host.pass(100);
		assertEquals(0, map.getOrientation(), 0);
		assertEquals(View.GONE, visibility(R.id.button_compass));
	}

	@Test
	public void longPressAndPlaceMarkerPickThePoint() {
		screen.fix(48.1370, 11.5740, -1, -1);
		View view = screen.mapFragment().getView();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		for (int i = 0; i < 3; i++) {
			host.click(R.id.button_zoom_in);
		}
		// A tap with no hold at the centre, where the fix lies, after three zoom steps picks the
		// place there: Rathaus, 0.1 km away.
		screen.touch(view, x, y, x, y, 0);
		assertEquals("Rathaus", screen.rowText(0));
		assertEquals("0.1 km", shown(R.id.tv_distance));

		// The platform's geocoder answers the long press with the address there.
		Address address = new Address(Locale.GERMANY);
		address.setAddressLine(0, "Schillerstraße 20, 80331 Musterstadt");
		address.setLatitude(48.1385);
		address.setLongitude(11.5800);
		// The fragment's own geocoder is fetched by field name, so that its Robolectric shadow can
		// be given the address the long press gets back.
		Geocoder geocoder = ReflectionHelpers.getField(screen.fragment(), "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		// Held for 700 ms at 100 px right of and 50 px above the centre, this is a long press; row
		// 0 takes the address line, and the distance becomes 0.5 km.
		screen.touch(view, x + 100, y - 50, x + 100, y - 50, 700);
		host.pass(200);
		assertEquals("Schillerstraße 20, 80331 Musterstadt", screen.rowText(0));
		assertEquals("0.5 km", shown(R.id.tv_distance));
	}

	@Test
	public void stopoversAreAddedMovedAndRemovedAndRouteOptionsRecalculate() {
		screen.fix(48.1370, 11.5660, -1, -1);
		screen.search(0, "Hauptbahnhof");
		assertEquals("0.5 km", shown(R.id.tv_distance));
		// After the stopover is added, row 2 takes Stadtpark and row 3 stays empty, and the
		// distance grows from 0.5 to 1.5 km.
		screen.menu(0, R.id.menu_add_stopover);
		screen.search(2, "Stadtpark");
		assertEquals("Stadtpark, Schillerstraße 40, 80331 Musterstadt", screen.rowText(2));
		assertEquals("", screen.rowText(3));
		assertEquals("1.5 km", shown(R.id.tv_distance));

		// Row 1's height is the unit: the drag is held for 700 ms at 2.5 rows down, inside row 2,
		// and ends at 1.2 rows, inside row 1, so Stadtpark moves up and the route grows to 2.2 km.
		float height = screen.row(1).getHeight();
		screen.touch(host.find(R.id.list_waypoints), 100, height * 2.5f, 100, height * 1.2f, 700);
		assertEquals("Stadtpark, Schillerstraße 40, 80331 Musterstadt", screen.rowText(1));
		assertEquals("2.2 km", shown(R.id.tv_distance));

		// Removing Stadtpark moves Hauptbahnhof up to row 1, the markers read A and B again, and
		// the distance falls back to 0.5 km.
		host.click(screen.row(1).findViewById(R.id.button_add_remove));
		assertEquals("Hauptbahnhof, Bahnhofstraße 1, 80331 Musterstadt", screen.rowText(1));
		assertEquals("A", ((TextView) screen.row(1).findViewById(R.id.text_marker)).getText().toString());
		assertEquals("B", ((TextView) screen.row(2).findViewById(R.id.text_marker)).getText().toString());
		assertEquals("0.5 km", shown(R.id.tv_distance));

		// Tolls are switched off and shortest routes are chosen; back closes the options, and
		// after iv_status the service's current route carries both settings.
		screen.menu(0, R.id.menu_route_options);
		host.click(R.id.switch_tolls);
		host.click(R.id.radio_shortest_routes);
		host.back();
		host.click(R.id.iv_status);
		RouteOptions options = host.service(HUDService.class).navigation.getCurrentRoute().getRouteOptions();
		assertFalse(options.areTollRoadsAllowed());
		assertEquals(RouteOptions.Type.SHORTEST, options.getRouteType());
	}

	@Test
	public void removingDownToOneStopoverGivesBackTheDestinationRow() {
		screen.fix(48.1370, 11.5660, -1, -1);
		screen.search(0, "Hauptbahnhof");
		screen.menu(0, R.id.menu_add_stopover);
		// Removing row 2 right after the stopover is added leaves one row, which shows the
		// destination hint again and keeps Hauptbahnhof.
		host.click(screen.row(2).findViewById(R.id.button_add_remove));
		assertEquals(host.application.getString(R.string.enter_destination), ((TextView) screen.row(0).findViewById(R.id.edit_search)).getHint().toString());
		assertEquals("Hauptbahnhof, Bahnhofstraße 1, 80331 Musterstadt", screen.rowText(0));
		assertNull(screen.row(1));
		assertEquals("0.5 km", shown(R.id.tv_distance));
	}

	@Test
	public void navigationFromTheSavedPositionLeavesTheTabKeepsTheVehicleOnARouteTapAndStops() {
		// The last position is written while no host runs, so the new start can pick it up, and
		// the search below runs with no GPS fix.
		host.close();
		host.application.getSharedPreferences("COM_IXVIBEX_DIGADESHUD_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putString(NavigationService.PREF_LAST_POSITION, "{\"latitude\":48.137,\"longitude\":11.566}").commit();
		host = Phone.startAfterOnboarding();
		screen = new MapScreen(host);
		screen.search(0, "Hauptbahnhof");
		// Closing the route options calculates anew, and the tab is left before the map zooms to the
		// route; it is opened again with no fix yet.
		screen.menu(0, R.id.menu_route_options);
		host.back();
		host.click(R.id.iv_status);
		host.click(R.id.menu_item_settings);
		host.pass(300);
		host.click(R.id.menu_item_navigation);
		host.pass(100);
		// Zoomed in, a tap on the route's start selects the route and no place.
		for (int i = 0; i < 3; i++) {
			host.click(R.id.button_zoom_in);
		}
		View view = screen.mapFragment().getView();
		screen.touch(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f, 0);
		// The map's private object list, read by name, is checked for the fragment's navigation
		// marker after the tap.
		List<MapObject> objects = ReflectionHelpers.getField(screen.mapFragment().getMap(), "mapObjects");
		assertTrue(objects.contains(ReflectionHelpers.getField(screen.fragment(), "navigationMarker")));

		// A second tap on iv_status stops the navigation, and the map is then expected to hold no
		// objects at all.
		host.click(R.id.iv_status);
		assertTrue(objects.isEmpty());
	}
}
