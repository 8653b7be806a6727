/*
 * Lists places ordered by distance from the device's current position, using the Google Play
 * services fused location API. onCreate builds and connects a GoogleApiClient. When the client
 * connects, onConnected reads the last known location, builds the view and starts periodic
 * updates. Each later update rebuilds the view. onPause stops updates, and onResume rebuilds the
 * view and restarts updates, but both do so only while the client is connected. onDestroy
 * disconnects the client. While no location is known, a text hint is shown instead of the list.
 */
package de.zenvatra.helgoland_app.category;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.zenvatra.common.utils.ActivityType;
import de.zenvatra.common.utils.CommonDistanceSearchActivity;
import de.zenvatra.common.utils.Helper;
import de.zenvatra.helgoland_app.R;
import de.zenvatra.helgoland_app.about.AboutActivity;
import de.zenvatra.helgoland_app.events.EventActivity;
import de.zenvatra.helgoland_app.general.Constants;
import de.zenvatra.helgoland_app.map.MapActivity;
import de.zenvatra.helgoland_app.place.PlaceActivity;

import timber.log.Timber;

public class DistanceSearchActivity extends CommonDistanceSearchActivity implements
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
LocationListener {

	/**
	 * Most recent fix. It is null until onConnected or onLocationChanged supplies one, and it is
	 * set back to null on suspension. It decides whether the list or the hint is shown.
	 */
	private Location mLastLocation;
	private boolean initialized = false;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request options, built once in buildGoogleApiClient and reused each time updates are
	 * started.
	 */
	private LocationRequest mLocationRequest;

	// overwrite values in CommonDistanceSearchActivity with this activity's values

	public DistanceSearchActivity() {
		// Runs at construction, before onCreate, so the inherited layout, menu and navigation code
		// already has this app's resources and target activity classes when it runs.
		menuId = R.menu.menu;
		menuMainId = R.id.menu_main;
		menuMapId = R.id.menu_map;
		menuAboutId = R.id.menu_about;
		menuSearchId = R.id.menu_search;
		menuEventsId = R.id.menu_events;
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
		appPrefix = Constants.appPrefix;
		paddingPlaceText = R.dimen.padding_medium;
		// Plain float value, unlike the neighbouring fields, which hold resource ids.
		sizePlaceText = 20f;
		backgroundColorForCirclePageIndicator = R.color.light_grey;
		darkGrey = R.color.dark_grey;
		mainMenuText = R.string.main_menu;
		searchfieldleft = R.drawable.searchfieldleft;
		searchfieldright = R.drawable.searchfieldright;
		searchfieldmiddle = R.drawable.searchfieldmiddle;
		paddingLow = R.dimen.padding_low;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.distancesearch_activity);
		
		// connect() completes asynchronously, so mLastLocation is still null on the next line and
		// the first build shows the hint until onConnected runs.
		buildGoogleApiClient();
		setUpDistanceSearchDistanceList();
	}
	
	/*
	 * Create the whole content for the DistanceSearch
	 * 
	 */
    private void setUpDistanceSearchDistanceList() {
    	
    	// Example: a fix at 54.18, 7.89 passes those two coordinates to the inherited list
    	// builder; with no fix the hint layout is built instead.
    	if (mLastLocation != null) {
    		double lat = mLastLocation.getLatitude();
    		double lng = mLastLocation.getLongitude();
    		setUpDistanceSearchView(this, lat, lng);
    	} else {
    		// no location known yet, show a hint instead
    		LinearLayout warninglayout = new LinearLayout(this);
    		// One fill-parent parameter object is shared by the outer and inner layouts.
    		LinearLayout.LayoutParams placeLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
    		warninglayout.setOrientation(LinearLayout.VERTICAL);
    		warninglayout.setLayoutParams(placeLayoutParams);		
    		int padding = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.padding_low);
    		warninglayout.setPadding(padding, padding, padding, padding);

    		LinearLayout contentLayout = new LinearLayout(this);
    		contentLayout.setOrientation(LinearLayout.VERTICAL);
    		contentLayout.setLayoutParams(placeLayoutParams);

    		TextView title = new TextView(this);
    		title.setText("GPS Position konnte noch nicht ermittelt werden.\n");
    		title.setTextSize(16);
    		contentLayout.addView(title);
    		
    		warninglayout.setBackgroundColor(getResources().getColor(R.color.dark_grey));
    		warninglayout.addView(contentLayout);

			// Replaces whatever view was shown before, including an earlier distance list.
			setContentView(warninglayout);
    	}
		// Recorded in both branches, so the activity type is set even when only the hint is shown.
		Helper.setLastActivityType(ActivityType.Distance);
    }

	@Override
	public void onLocationChanged(Location location) {
		// Each update rebuilds the whole view from scratch with the new position.
		mLastLocation = location;
		setUpDistanceSearchDistanceList();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	    // getLastLocation can return null when no fix is available, in which case the hint stays
	    // until the first update arrives.
	    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	    setUpDistanceSearchDistanceList();
		// Updates are requested only here and in onResume, after the client is connected, because
		// the request needs a connected client.
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The view is left as it is; it is rebuilt on the next connection or update.
		mLastLocation = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// Only logs the error; no resolution is attempted, so the hint stays on screen.
		Timber.d("google api connection error " +
				connectionResult.getErrorCode() + ", " +
				connectionResult.getResolution());
	}
	
	//-- GPS

	protected synchronized void buildGoogleApiClient() {
	    // Registers this activity for connection callbacks and failures and adds only the location
	    // API.
	    mGoogleApiClient = new GoogleApiClient.Builder(this)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(LocationServices.API)
	        .build();
		mLocationRequest = new LocationRequest();
		// 100 * 1000 = 100000 ms; setting both intervals to this value spaces updates at least 100
		// s apart.
		mLocationRequest.setInterval(100 * 1000); // Update location every 100 seconds
		mLocationRequest.setFastestInterval(100 * 1000); // At most one update every 100 seconds
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		mGoogleApiClient.connect();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menusearchactive, menu);
		if (getActionBar() != null) {
			// we need only the menu items, not the title, not the back arrow
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
	    // Removing updates needs a connected client; a pause before the connection completes skips
	    // this step.
	    if (mGoogleApiClient.isConnected()) {
	    	stopLocationUpdates();
	    }
	}
	
	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}
	
	protected void startLocationUpdates() {
	    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // onResume also runs right after onCreate, when the client is normally not yet connected;
	    // then onConnected does the first build. On later resumes this restores the updates that
	    // onPause removed.
	    if (mGoogleApiClient.isConnected()) {
	    	setUpDistanceSearchDistanceList();
			startLocationUpdates();
	    }
	}

	@Override
	protected void onDestroy() {
		// The client connected in onCreate is released with the screen.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}
}
