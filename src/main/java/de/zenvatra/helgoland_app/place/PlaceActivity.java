/*
 * Shows one place, using the layout built by createPlaceLayout. Clicks inside it do nothing, and
 * back is handled by handlePlaceActivityBackClick with this activity.
 */
package de.zenvatra.helgoland_app.place;

import android.os.Bundle;

import de.zenvatra.helgoland_app.general.BaseFragmentActivity;

public class PlaceActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createPlaceLayout(this));
	}

	@Override
	public void handleClick(String text, String id, boolean isPlace) {
	}

	@Override
	public void handleBackClick() {
		handlePlaceActivityBackClick(this);
	}
}
