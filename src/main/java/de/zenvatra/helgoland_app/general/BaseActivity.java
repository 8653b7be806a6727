/*
 * Adapts the shared activity base to this app by filling its fields in the constructor: the menu
 * resource, the ids of its items and the activity class each item leads to. Because the values are
 * set at construction, they are in place before any lifecycle method of the base reads them.
 */
package de.zenvatra.helgoland_app.general;

import de.zenvatra.common.utils.CommonBaseActivity;
import de.zenvatra.helgoland_app.R;
import de.zenvatra.helgoland_app.about.AboutActivity;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.category.DistanceSearchActivity;
import de.zenvatra.helgoland_app.category.ListMainCategoryItemsActivity;
import de.zenvatra.helgoland_app.category.ListSubCategoryItemsActivity;
import de.zenvatra.helgoland_app.events.EventActivity;
import de.zenvatra.helgoland_app.map.MapActivity;

public class BaseActivity extends CommonBaseActivity {

	// overwrite values in CommonBaseActivity with this app's values
	public BaseActivity() {
		// Screens such as EventActivity inflate their own menu resource instead of this one.
		menuId = R.menu.menu;
		menuMainId = R.id.menu_main;
		menuMapId = R.id.menu_map;
		menuAboutId = R.id.menu_about;
		menuSearchId = R.id.menu_search;
		menuEventsId = R.id.menu_events;
		categoryActivity = CategoryActivity.class;
		listMainCategoryItemsActivity = ListMainCategoryItemsActivity.class;
		listSubCategoryItemsActivity = ListSubCategoryItemsActivity.class;
		mapActivity = MapActivity.class;
		aboutActivity = AboutActivity.class;
		eventsActivity = EventActivity.class;
		distanceSearchActivity = DistanceSearchActivity.class;
	}
}
