/*
 * Checks the place detail screen and where its back button leads. natureList starts the app and
 * opens the Natur sub-category. The first test opens Lange Anna there, checks its texts, flips the
 * image switcher by touch, goes back, reopens the place and follows both map links. backFrom sets
 * the remembered activity type and categories in Helper, builds the place directly from a placeId
 * extra, presses back and returns the intent that was started, or null if none was.
 */
package de.zenvatra.helgoland_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.zenvatra.common.utils.ActivityType;
import de.zenvatra.common.utils.Helper;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.category.DistanceSearchActivity;
import de.zenvatra.helgoland_app.category.ListMainCategoryItemsActivity;
import de.zenvatra.helgoland_app.category.ListSubCategoryItemsActivity;
import de.zenvatra.helgoland_app.map.MapActivity;
import de.zenvatra.helgoland_app.place.PlaceActivity;

/** J5: the place details and where back leads from them. */
public class PlaceTest extends AppTestBase {

	/**
	 * Each step passes through next, so a navigation that starts the wrong class already fails
	 * here.
	 */
	private ListSubCategoryItemsActivity natureList() throws Exception {
		CategoryActivity overview = startApp();
		tap(overview, "Sehenswürdigkeiten");
		ListMainCategoryItemsActivity mainList = next(overview, ListMainCategoryItemsActivity.class);
		tap(mainList, "Natur");
		return next(mainList, ListSubCategoryItemsActivity.class);
	}

	@Test
	public void placeShowsItsDetailsImagesAndMapLink() throws Exception {
		ListSubCategoryItemsActivity subList = natureList();
		tap(subList, "Lange Anna");
		PlaceActivity place = next(subList, PlaceActivity.class);
		List<String> texts = texts(place);
		assertEquals("Informationen", texts.get(0));
		assertTrue(texts.toString(), texts.contains("Lange Anna\n"));
		assertTrue(texts.contains("Die freistehende Felsnadel an der Nordspitze des Oberlandes, Wahrzeichen der Insel.\n"));
		assertTrue(texts.contains("Oberland 27498 Helgoland"));

		ImageSwitcher switcher = find(content(place), ImageSwitcher.class).get(0);
		View first = switcher.getCurrentView();
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) is enough to switch images; the switcher must then show
		// a different view instance.
		switcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNotSame(first, switcher.getCurrentView());

		back(place);
		subList = next(place, ListSubCategoryItemsActivity.class);
		// After going back, the sub-category list again carries the Natur title.
		assertEquals("Natur", texts(subList).get(0));

		tap(subList, "Lange Anna");
		place = next(subList, PlaceActivity.class);
		tap(place, "In Karte anzeigen");
		MapActivity map = next(place, MapActivity.class);
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The map opened from a place shows a single marker, for that place.
		assertEquals(1, googleMap.getMarkerRows().size());
		assertEquals("Lange Anna", googleMap.getMarkerRows().get(0).getText().toString());

		// The place activity is still alive after starting the map, so its external link can still
		// be tapped.
		tap(place, "In externer Karte öffnen");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The geo intent arrives wrapped in a chooser under EXTRA_INTENT, and its data holds the
		// place's latitude and longitude.
		assertEquals("geo:54.1886,7.8703", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	private Intent backFrom(ActivityType type, String subCategory, String mainCategory) {
		// Helper keeps this state in static fields across calls, so each call sets all three
		// values itself.
		Helper.setLastActivityType(type);
		Helper.setLastSubCategory(subCategory, "Natur");
		Helper.setLastMainCategory(mainCategory, "Sehenswürdigkeiten");
		Intent intent = new Intent();
		intent.putExtra("placeId", "101");
		PlaceActivity place = build(PlaceActivity.class, intent);
		back(place);
		return shadowOf(place).getNextStartedActivity();
	}

	@Test
	public void backLeadsToWhereTheUserCameFrom() throws Exception {
		startApp();
		assertEquals(DistanceSearchActivity.class.getName(), backFrom(ActivityType.Distance, "", "").getComponent().getClassName());

		// With a remembered sub-category, back opens that sub-category list and passes its id as
		// subCat.
		Intent toSub = backFrom(ActivityType.List, "11", "1");
		assertEquals(ListSubCategoryItemsActivity.class.getName(), toSub.getComponent().getClassName());
		assertEquals("11", toSub.getStringExtra("subCat"));

		// With only a main category remembered, back opens the main list and passes the text given
		// to setLastMainCategory as mainCatText.
		Intent toMain = backFrom(ActivityType.List, "", "1");
		assertEquals(ListMainCategoryItemsActivity.class.getName(), toMain.getComponent().getClassName());
		assertEquals("Sehenswürdigkeiten", toMain.getStringExtra("mainCatText"));

		// A List origin with no category remembered starts no activity at all.
		assertNull(backFrom(ActivityType.List, "", ""));

		assertEquals(MapActivity.class.getName(), backFrom(ActivityType.Map, "", "").getComponent().getClassName());
		// Going back to the map also leaves the last place id empty.
		assertEquals("", Helper.lastPlaceId);

		// From About, back leads to the category overview.
		assertEquals(CategoryActivity.class.getName(), backFrom(ActivityType.About, "", "").getComponent().getClassName());
	}
}
