package de.zenvatra.helgoland_app.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.zenvatra.common.asyncTasks.UpdateDataTask;
import de.zenvatra.common.busEvents.UpdateFinishedEvent;
import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.utils.Helper;
import de.zenvatra.helgoland_app.category.CategoryActivity;

/**
 * Launcher: loads the data (at most once a day from the server, else from storage or assets) and
 * then opens the category overview.
 */
public class StartActivity extends Activity {

	private Bus bus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bus = new Bus();
		bus.register(this);
		new UpdateDataTask(bus, this, Constants.baseUrl, Constants.categoryFile,
				Constants.placesFile, Constants.eventsFile, Constants.bannersFile,
				Constants.appPrefix).execute();
	}

	@Subscribe
	public void onUpdateFinished(UpdateFinishedEvent event) {
		bus.unregister(this);
		Helper.listOfInternalStoredImages = fileList();
		new DataAccessService(this).cleanCache();
		startActivity(new Intent(this, CategoryActivity.class));
		finish();
	}
}
