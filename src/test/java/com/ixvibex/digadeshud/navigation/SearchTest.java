/*
 * Tests the destination search and the favourites editor, both reached from waypoint row 0:
 * suggestions while typing, geocoding on the keyboard's search action, the history, and how a
 * favourite is saved, renamed, used and deleted. Each test starts past onboarding with a fix in
 * place, so the distance to a chosen place can be shown. The helpers type text and then call
 * host.run, read the name column of a list laid out by MapScreen.rows, pick a row by index and
 * long-press a view at (10, 10) for 700 ms.
 */
package com.ixvibex.digadeshud.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvibex.digadeshud.Phone;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 15: searching a destination (suggestions, geocoding, history) and the four favourites with their editor. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Host host;
	private MapScreen screen;

	@Before
	public void start() {
		host = Phone.startAfterOnboarding();
		screen = new MapScreen(host);
		// Without this fix, no distance to a picked place could be compared.
		screen.fix(48.1370, 11.5660, -1, -1);
	}

	@After
	public void close() {
		host.close();
	}

	/** Types the text into the field shown, as the keyboard does. */
	private void type(int field, String text) {
		((EditText) host.find(field)).setText(text);
		// Suggestions are read only after host.run, so every typed text is followed by it.
		host.run();
	}

	/** The texts of the rows of the list shown. */
	private List<String> rows(int list) {
		List<String> texts = new ArrayList<>();
		for (View row : MapScreen.rows(host.find(list))) {
			texts.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return texts;
	}

	private void pick(int list, int index) {
		host.click(MapScreen.rows(host.find(list)).get(index));
	}

	private void longPress(int id) {
		View view = host.find(id);
		screen.touch(view, 10, 10, 10, 10, 700);
	}

	private String text(int id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	@Test
	public void searchSuggestsAsYouTypeGeocodesOnEnterAndKeepsTheHistory() {
		host.click(screen.row(0).findViewById(R.id.inputlayout_search));
		assertTrue(host.top() instanceof SearchActivity);
		// "markt" yields three suggestions in this order; index 2, the café, lands in row 0 at 0.9
		// km.
		type(R.id.edit_search, "markt");
		assertEquals("[Rathaus, Marktstraße 1, 80331 Musterstadt, Marktstraße, 80331 Musterstadt, "
				+ "Café am Markt, Marktstraße 12, 80331 Musterstadt]", rows(R.id.list_results).toString());
		pick(R.id.list_results, 2);
		assertEquals("Café am Markt, Marktstraße 12, 80331 Musterstadt", screen.rowText(0));
		assertEquals("0.9 km", text(R.id.tv_distance));

		host.click(screen.row(0).findViewById(R.id.inputlayout_search));
		type(R.id.edit_search, "Tankstelle");
		((EditText) host.find(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.run();
		assertEquals("Tankstelle", screen.rowText(0));
		assertEquals("1.2 km", text(R.id.tv_distance));

		// An empty query shows the history, newest first (the app keeps it for its whole process), and geocodes
		// to nothing.
		host.click(screen.row(0).findViewById(R.id.inputlayout_search));
		type(R.id.edit_search, "");
		// Only the first two entries are checked: the newest pick comes first and the older one
		// second.
		assertEquals("[Tankstelle, Café am Markt, Marktstraße 12, 80331 Musterstadt]", rows(R.id.list_results).subList(0, 2).toString());
		((EditText) host.find(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.run();
		// Searching on an empty query finds nothing, so the search screen stays on top.
		assertTrue(host.top() instanceof SearchActivity);
		pick(R.id.list_results, 1);
		assertEquals("Café am Markt, Marktstraße 12, 80331 Musterstadt", screen.rowText(0));
	}

	@Test
	public void favouritesAreSavedEditedUsedAndDeleted() {
		host.click(screen.row(0).findViewById(R.id.inputlayout_search));
		assertEquals(host.application.getString(R.string.custom), text(R.id.favorite1));
		longPress(R.id.favorite1);
		assertTrue(host.top() instanceof CustomAddressActivity);
		type(R.id.edit_name, "Work");
		// Done with a name but no address is refused with the empty-field error on the address
		// input.
		host.click(R.id.image_done);
		assertEquals(host.application.getString(R.string.error_empty_field),
				((TextInputLayout) host.find(R.id.inputlayout_address)).getError().toString());
		type(R.id.edit_address, "Rathaus");
		pick(R.id.address_results, 0);
		host.click(R.id.iv_work);
		host.click(R.id.image_done);
		assertTrue(host.top() instanceof SearchActivity);
		assertEquals("Work", text(R.id.favorite1));

		longPress(R.id.favorite1);
		// A second long press reopens the editor with the saved address filled in, so only the
		// name is changed.
		assertEquals("Rathaus, Marktstraße 1, 80331 Musterstadt", text(R.id.edit_address));
		type(R.id.edit_name, "Office");
		host.click(R.id.image_done);
		assertTrue(host.top() instanceof SearchActivity);
		assertEquals("Office", text(R.id.favorite1));
		// While the favourite holds Rathaus, that address is expected to be absent from the
		// results list.
		assertFalse(rows(R.id.list_results).contains("Rathaus, Marktstraße 1, 80331 Musterstadt"));

		host.click(R.id.favorite1);
		assertEquals("[Rathaus, Marktstraße 1, 80331 Musterstadt]", rows(R.id.list_results).toString());

		longPress(R.id.favorite1);
		// After the delete, the slot shows the custom label again, and Rathaus is the first
		// result, which fills row 0.
		host.click(R.id.button_delete);
		assertEquals(host.application.getString(R.string.custom), text(R.id.favorite1));
		pick(R.id.list_results, 0);
		assertEquals("Rathaus, Marktstraße 1, 80331 Musterstadt", screen.rowText(0));
	}
}
