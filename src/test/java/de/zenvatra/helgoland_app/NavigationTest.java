/*
 * Walks the category screens and the options menu. One test taps a main category, then a
 * sub-category, and goes back step by step, checking each screen's texts with its title first.
 * Another checks that a cleared place is missing from the hotel list. choose builds a fresh menu
 * on an activity and selects one item, and the menu tests check which activity each item starts,
 * from a list, from the about screen and with no category remembered.
 */
package de.zenvatra.helgoland_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;
import java.util.List;

import de.zenvatra.helgoland_app.about.AboutActivity;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.category.DistanceSearchActivity;
import de.zenvatra.helgoland_app.category.ListMainCategoryItemsActivity;
import de.zenvatra.helgoland_app.category.ListSubCategoryItemsActivity;
import de.zenvatra.helgoland_app.events.EventActivity;
import de.zenvatra.helgoland_app.map.MapActivity;

/** J2 to J4 and J10: the category lists and the menu. */
public class NavigationTest extends AppTestBase {

	@Test
	public void overviewMainCategoryAndSubCategoryAndBack() throws Exception {
		CategoryActivity overview = startApp();
		assertTrue(texts(overview).containsAll(Arrays.asList("Sehenswürdigkeiten", "Essen und Trinken", "Übernachten")));

		tap(overview, "Sehenswürdigkeiten");
		ListMainCategoryItemsActivity mainList = next(overview, ListMainCategoryItemsActivity.class);
		// The first text is the screen title, followed by the sub-categories in display order.
		assertEquals(Arrays.asList("Sehenswürdigkeiten", "Natur", "Museen & Kultur"), texts(mainList));

		tap(mainList, "Museen & Kultur");
		ListSubCategoryItemsActivity subList = next(mainList, ListSubCategoryItemsActivity.class);
		assertEquals(Arrays.asList("Museen & Kultur", "Hummerbuden", "Museum Helgoland"), texts(subList));

		back(subList);
		// Back from the sub-category list starts the main list again, and it is rebuilt with the
		// same title.
		mainList = next(subList, ListMainCategoryItemsActivity.class);
		assertEquals("Sehenswürdigkeiten", texts(mainList).get(0));

		back(mainList);
		next(mainList, CategoryActivity.class);
	}

	@Test
	public void hotelsLeaveTheClearedPlaceOut() throws Exception {
		CategoryActivity overview = startApp();
		tap(overview, "Übernachten");
		ListMainCategoryItemsActivity mainList = next(overview, ListMainCategoryItemsActivity.class);
		tap(mainList, "Hotels");
		ListSubCategoryItemsActivity subList = next(mainList, ListSubCategoryItemsActivity.class);
		// Only Hotel am Meer is listed, so the place with its cleared value set is left out.
		assertEquals(Arrays.asList("Hotels", "Hotel am Meer"), texts(subList));
	}

	/**
	 * Each call inflates a new menu, so no item state carries over. The idle call runs any work
	 * the selection posted to the main looper.
	 */
	private static void choose(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
		idle();
	}

	@Test
	public void menuItemsOpenTheirScreensFromAListAndFromAbout() throws Exception {
		CategoryActivity overview = startApp();
		tap(overview, "Sehenswürdigkeiten");
		ListMainCategoryItemsActivity mainList = next(overview, ListMainCategoryItemsActivity.class);

		// screens and items are parallel arrays: selecting items[i] must start screens[i]. Main
		// chosen from a list starts the main list itself.
		List<Class<? extends Activity>> screens = Arrays.asList(MapActivity.class, AboutActivity.class,
				DistanceSearchActivity.class, EventActivity.class, ListMainCategoryItemsActivity.class);
		int[] items = {R.id.menu_map, R.id.menu_about, R.id.menu_search, R.id.menu_events, R.id.menu_main};
		for (int i = 0; i < items.length; i++) {
			choose(mainList, items[i]);
			// getNextStartedActivity removes the intent it returns, so each round sees only the
			// intent its own selection started.
			Intent intent = shadowOf(mainList).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
		}

		choose(mainList, R.id.menu_about);
		AboutActivity about = next(mainList, AboutActivity.class);
		// The loop stops before Main, which is checked separately below together with the title of
		// the list it opens.
		for (int i = 0; i < items.length - 1; i++) {
			choose(about, items[i]);
			assertEquals(screens.get(i).getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}
		// Main from About returns to the remembered main category, with its title
		choose(about, R.id.menu_main);
		mainList = next(about, ListMainCategoryItemsActivity.class);
		assertEquals(Arrays.asList("Sehenswürdigkeiten", "Natur", "Museen & Kultur"), texts(mainList));
	}

	@Test
	public void mainMenuWithoutSelectionOpensTheOverview() throws Exception {
		// startApp is not called, and resetAppState has cleared the remembered category, so Main
		// has no list to return to and opens the overview.
		AboutActivity about = build(AboutActivity.class, new Intent());
		Menu menu = new RoboMenu(about);
		about.onCreateOptionsMenu(menu);
		// The menu marks the current screen: About is checked and Main is not.
		assertTrue(menu.findItem(R.id.menu_about).isChecked());
		assertFalse(menu.findItem(R.id.menu_main).isChecked());
		choose(about, R.id.menu_main);
		next(about, CategoryActivity.class);
	}
}
