package de.zenvatra.helgoland_app.category;

import android.view.Menu;

import de.zenvatra.helgoland_app.R;
import de.zenvatra.helgoland_app.general.BaseFragmentActivity;

/**
 * Shared menu setup for the category screens. The click handlers do nothing here, so subclasses
 * override the ones they use.
 */
public class BaseCategoryActivity extends BaseFragmentActivity {
	
	@Override
	public void handleClick(String text, String id, boolean isPlace) {
	}

	@Override
	public void handleBackClick() {
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menulistactive, menu);
		if (getActionBar() != null) {
			// we need only the menu items, not the title, not the back arrow
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		return true;
	}
}
