/*
 * Builds the events screen in code, without a layout file. A padded vertical layout holds a
 * ScrollView, which holds a vertical layout with a bold name and a description for each event. The
 * events are read once, through a read-only DataAccessService that is closed before the views go
 * on screen.
 */
package de.zenvatra.helgoland_app.events;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.domain.Event;
import de.zenvatra.helgoland_app.R;
import de.zenvatra.helgoland_app.general.BaseActivity;

/**
 * Lists the events in start order, each with its name and its description (which carries the
 * dates).
 */
public class EventActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns the dimension resource into whole pixels and uses it for all four sides of the
		// outer layout.
		int padding = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.padding_low);

		LinearLayout eventsLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		eventsLayout.setOrientation(LinearLayout.VERTICAL);
		eventsLayout.setLayoutParams(layoutParams);
		eventsLayout.setPadding(padding, padding, padding, padding);

		// A ScrollView takes a single direct child, so all event views go into contentLayout,
		// which is then added as that child.
		ScrollView scrollView = new ScrollView(this);
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		DataAccessService dataAccessService = new DataAccessService(this);
		dataAccessService.openReadOnly();
		// The whole loop runs before close, so every name and description is already set on its
		// TextView.
		for (Event anEvent : dataAccessService.getAllEvents()) {
			TextView name = new TextView(this);
			name.setText(anEvent.getName());
			name.setTypeface(null, Typeface.BOLD);
			name.setTextSize(16);
			contentLayout.addView(name);

			TextView desc = new TextView(this);
			// The trailing newline leaves a blank line before the next event's name.
			desc.setText(anEvent.getDescription() + "\n");
			desc.setTextSize(16);
			contentLayout.addView(desc);
		}
		dataAccessService.close();

		scrollView.addView(contentLayout);
		eventsLayout.addView(scrollView);
		setContentView(eventsLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the events-specific menu resource rather than the shared menuId set in
		// BaseActivity.
		getMenuInflater().inflate(R.menu.menueventsactive, menu);
		if (getActionBar() != null) {
			// we need only the menu items, not the title, not the back arrow
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		return true;
	}
}
