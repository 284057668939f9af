package com.ixvibex.digadeshud.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.start.Host;
import com.here.android.mpa.mapping.AndroidXMapFragment;

import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The user on Home's Navigation tab (and the phone's GPS receiver), for the navigation tests. */
public final class MapScreen {

	private final Host host;

	MapScreen(Host host) {
		this.host = host;
	}

	NavigationFragment fragment() {
		return (NavigationFragment) ((HomeActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	AndroidXMapFragment mapFragment() {
		return (AndroidXMapFragment) fragment().getChildFragmentManager().findFragmentById(R.id.mapFragment);
	}

	/** A GPS fix; a negative bearing or speed is one the fix does not have. */
	void fix(double latitude, double longitude, float bearing, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		if (bearing >= 0) location.setBearing(bearing);
		if (speed >= 0) location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		host.pass(100);
	}

	/** A finger put down on the view, held, moved in a few steps and lifted. */
	void touch(View view, float x0, float y0, float x1, float y1, long hold) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		host.pass(hold);
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		host.pass(400);
	}

	/**
	 * The rows of a list, laid out first (Robolectric does not give it a size of its own); rows
	 * still fading out after a change are left out.
	 */
	public static List<View> rows(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			rows.add(list.findViewHolderForAdapterPosition(i).itemView);
		}
		return rows;
	}

	/** The waypoint row at the index, null if there is none. */
	View row(int index) {
		List<View> rows = rows(host.find(R.id.list_waypoints));
		return index < rows.size() ? rows.get(index) : null;
	}

	String rowText(int index) {
		return ((TextView) row(index).findViewById(R.id.edit_search)).getText().toString();
	}

	/** Searches the text for the waypoint row and picks the first suggestion. */
	void search(int index, String text) {
		host.click(row(index).findViewById(R.id.inputlayout_search));
		((EditText) host.find(R.id.edit_search)).setText(text);
		host.run();
		host.click(rows(host.find(R.id.list_results)).get(0));
	}

	/** Opens the menu of the waypoint row and picks the item. */
	void menu(int index, int item) {
		host.click(row(index).findViewById(R.id.button_add_remove));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		host.run();
	}
}
