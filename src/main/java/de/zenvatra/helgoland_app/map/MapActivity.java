/*
 * Adapts the shared map base to this app. The constructor sets the menu item ids and target
 * activity classes, plus the map view id, info-window layout, info-window title id and pin
 * drawable. onCreate opens the data service read-only, sets the map layout and then builds the map
 * from idMap. The options menu comes from the map-specific menu resource.
 */
package de.zenvatra.helgoland_app.map;

import android.os.Bundle;
import android.view.Menu;

import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.utils.CommonMapActivity;
import de.zenvatra.helgoland_app.R;
import de.zenvatra.helgoland_app.about.AboutActivity;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.category.DistanceSearchActivity;
import de.zenvatra.helgoland_app.category.ListMainCategoryItemsActivity;
import de.zenvatra.helgoland_app.category.ListSubCategoryItemsActivity;
import de.zenvatra.helgoland_app.events.EventActivity;
import de.zenvatra.helgoland_app.place.PlaceActivity;

public class MapActivity extends CommonMapActivity {

	// overwrite values in CommonMapActivity with this activity's values
	public MapActivity() {
		// No menuId is set here; onCreateOptionsMenu names its own menu resource directly.
		menuMainId = R.id.menu_main;
		menuMapId = R.id.menu_map;
		menuAboutId = R.id.menu_about;
		menuSearchId = R.id.menu_search;
		menuEventsId = R.id.menu_events;
		listSubCategoryItemsActivity = ListSubCategoryItemsActivity.class;
		listMainCategoryItemsActivity = ListMainCategoryItemsActivity.class;
		categoryActivity = CategoryActivity.class;
		mapActivity = MapActivity.class;
		aboutActivity = AboutActivity.class;
		distanceSearchActivity = DistanceSearchActivity.class;
		eventsActivity = EventActivity.class;
		placeActivity = PlaceActivity.class;
		// The same id is handed to createMap in onCreate.
		idMap = R.id.map;
		// A layout resource, unlike the view ids around it, while idInfoWindowTitle is a view id
		// inside it.
		idInfoWindow = R.layout.infowindow;
		idInfoWindowTitle = R.id.infowindow_title;
		idPin = R.drawable.pin;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUpMap reads the places through this service, so it is set and opened first.
		dataAccessService = new DataAccessService(this);
		dataAccessService.openReadOnly();
		setContentView(R.layout.map_activity);
		createMap(idMap);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menumapactive, menu);
		if (getActionBar() != null) {
			// we need only the menu items, not the title, not the back arrow
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		return true;
	}
}
