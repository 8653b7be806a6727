/*
 * Adapts the shared fragment-activity base to this app in the constructor. It sets the menu ids
 * and target activity classes, plus the resources the base uses for the title row, category
 * buttons, place text and page indicator. The class is abstract, so only subclasses such as
 * PlaceActivity are started, and each of them fills in the click handlers. The options menu is
 * built from the menuId set here.
 */
package de.zenvatra.helgoland_app.general;

import android.view.Menu;

import de.zenvatra.common.utils.CommonBaseFragmentActivity;
import de.zenvatra.helgoland_app.R;
import de.zenvatra.helgoland_app.about.AboutActivity;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.category.DistanceSearchActivity;
import de.zenvatra.helgoland_app.category.ListMainCategoryItemsActivity;
import de.zenvatra.helgoland_app.category.ListSubCategoryItemsActivity;
import de.zenvatra.helgoland_app.events.EventActivity;
import de.zenvatra.helgoland_app.map.MapActivity;
import de.zenvatra.helgoland_app.place.PlaceActivity;

public abstract class BaseFragmentActivity extends CommonBaseFragmentActivity {

	// overwrite values in CommonBaseFragmentActivity with this app's values
	public BaseFragmentActivity() {
		menuId = R.menu.menu;
		menuMainId = R.id.menu_main;
		menuMapId = R.id.menu_map;
		menuAboutId = R.id.menu_about;
		menuSearchId = R.id.menu_search;
		menuEventsId = R.id.menu_events;
		// These title-row and category values are drawable and color resource ids, not loaded
		// objects.
		headerForTitleRow = R.drawable.header;
		textColorForTitleRow = R.color.white;
		backbuttonForTitleRow = R.drawable.backbutton;
		categoryButtonBackground = R.drawable.buttonbackground;
		categoryRightArrow = R.drawable.rightarrow;
		listSubCategoryItemsActivity = ListSubCategoryItemsActivity.class;
		listMainCategoryItemsActivity = ListMainCategoryItemsActivity.class;
		categoryActivity = CategoryActivity.class;
		mapActivity = MapActivity.class;
		aboutActivity = AboutActivity.class;
		distanceSearchActivity = DistanceSearchActivity.class;
		eventsActivity = EventActivity.class;
		placeActivity = PlaceActivity.class;
		defaultImageId = R.drawable.default_icon;
		// The same prefix string that StartActivity passes to the data loader.
		appPrefix = Constants.appPrefix;
		// paddingPlaceText is a dimension resource id, while sizePlaceText on the next line is a
		// literal size. A change to one does not affect the other.
		paddingPlaceText = R.dimen.padding_medium;
		sizePlaceText = 20f;
		backgroundColorForCirclePageIndicator = R.color.light_grey;
		darkGrey = R.color.dark_grey;
		mainMenuText = R.string.main_menu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menuId from the constructor, so a subclass that sets another menuId before
		// the menu is built gets that menu.
		getMenuInflater().inflate(menuId, menu);
		if (getActionBar() != null) {
			// we need only the menu items, not the title, not the back arrow
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		return true;
	}
}
