/*
 * Exercises the distance search screen. Before any fix it shows a notice. After a simulated GPS
 * location it lists places as row buttons, nearest first, with their distance. Enter in the search
 * field reruns the search with a text filter from the later fix. rows reads the row buttons, and
 * waitForRows polls for them because the results appear only after work on the main looper. The
 * last steps open the found place and check that back returns to the search.
 */
package de.zenvatra.helgoland_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.zenvatra.common.utils.AutoResizeTextButton;
import de.zenvatra.helgoland_app.category.DistanceSearchActivity;
import de.zenvatra.helgoland_app.place.PlaceActivity;

/** J7: the nearest places once the location service knows a position, filtered on Enter. */
public class DistanceSearchTest extends AppTestBase {

	private static List<String> rows(DistanceSearchActivity search) {
		List<String> rows = new ArrayList<>();
		for (AutoResizeTextButton row : find(content(search), AutoResizeTextButton.class)) {
			rows.add(row.getText().toString());
		}
		return rows;
	}

	/**
	 * Polls at most 200 times, 25 ms apart (about five seconds), idling the main looper each
	 * round. It returns the current rows even if the count never matches, so the caller's
	 * assertion prints the actual list.
	 */
	private static List<String> waitForRows(DistanceSearchActivity search, int count) throws InterruptedException {
		for (int i = 0; i < 200 && rows(search).size() != count; i++) {
			Thread.sleep(25);
			idle();
		}
		return rows(search);
	}

	@Test
	public void nearestPlacesWithDistancesAndAFilter() throws Exception {
		startApp();
		DistanceSearchActivity search = build(DistanceSearchActivity.class, new android.content.Intent());
		assertEquals("GPS Position konnte noch nicht ermittelt werden.\n", texts(search).get(0));

		Location atTheHarbour = new Location(LocationManager.GPS_PROVIDER);
		atTheHarbour.setLatitude(54.1800);
		atTheHarbour.setLongitude(7.8880);
		atTheHarbour.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atTheHarbour);
		idle();

		// Eight rows are expected for the harbour position, and the first place is 0 m away.
		List<String> rows = waitForRows(search, 8);
		assertEquals(rows.toString(), 8, rows.size());
		assertEquals("Hummerbuden Entfernung: 0 m", rows.get(0));
		assertEquals("Museum Helgoland Entfernung: 165 m", rows.get(3));
		// 1.4 Km here reflects the cut-off kilometer format from PairPlaceAndDistance.
		assertEquals(rows.toString(), "Lange Anna Entfernung: 1.4 Km", rows.get(6));
		// Only the start of the last row is checked; its distance text is not asserted.
		assertTrue(rows.get(7), rows.get(7).startsWith("Café Düne"));

		// a later fix is used by the next search
		Location atLangeAnna = new Location(LocationManager.GPS_PROVIDER);
		atLangeAnna.setLatitude(54.1886);
		atLangeAnna.setLongitude(7.8703);
		// The elapsed realtime of 200 s marks this second fix as the later one.
		atLangeAnna.setElapsedRealtimeNanos(Duration.ofSeconds(200).toNanos());
		shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atLangeAnna);
		idle();

		EditText field = find(content(search), EditText.class).get(0);
		field.setText("Hotel");
		// Only the key-down of Enter is dispatched. It is enough to start the filtered search for
		// "Hotel", which should leave a single row.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		rows = waitForRows(search, 1);
		// The 1.5 Km is measured from the Lange Anna position, not from the harbour.
		assertEquals(Arrays.asList("Hotel am Meer Entfernung: 1.5 Km"), rows);

		tap(search, rows.get(0));
		PlaceActivity place = next(search, PlaceActivity.class);
		// Index 0 is the screen heading, so the place name line, ending in a newline, is at index
		// 1.
		assertEquals("Hotel am Meer\n", texts(place).get(1));
		back(place);
		// Back from a place reached through the distance search starts the search screen again.
		next(place, DistanceSearchActivity.class);
	}
}
