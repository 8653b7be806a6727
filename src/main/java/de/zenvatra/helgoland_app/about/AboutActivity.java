/*
 * Shows the about screen and its options menu. The inherited createAboutLayout builds the content
 * from Constants.aboutId with a low padding. The menu inflates only the info-menu resource and
 * hides the action bar's home icon and title.
 */
package de.zenvatra.helgoland_app.about;

import android.os.Bundle;
import android.view.Menu;

import de.zenvatra.helgoland_app.R;
import de.zenvatra.helgoland_app.general.BaseActivity;
import de.zenvatra.helgoland_app.general.Constants;

public class AboutActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Converts the padding_low dimension into whole pixels for the current screen density
		// before passing it on.
		int padding = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.padding_low);
		
		createAboutLayout(Constants.aboutId, padding);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menuinfosactive, menu);
		if (getActionBar() != null) {
			// we need only the menu items, not the title, not the back arrow
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		return true;
	}
}
