/*
 * Place search by distance from a given position: a search field above a list of matches among the
 * fifty nearest places, each row showing company and distance. setUpDistanceSearchView builds the
 * screen once. Each Enter in the field cancels any running SearchTask and starts a new one; its
 * background step filters the places, and onPostExecute hands them to handleResults, which
 * replaces the list view. The DataAccessService opened during setup is closed in onPause and
 * reopened in onResume. Tapping a place row opens the place screen and ends this one.
 */
package de.zenvatra.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.domain.Banner;
import de.zenvatra.common.domain.Place;

import java.util.ArrayList;
import java.util.List;

public class CommonDistanceSearchActivity extends CommonBaseFragmentActivity {
	
	private LinearLayout linearLayout;
	private DataAccessService dataAccessService;
	/**
	 * Search currently running, kept so that a newer search can cancel it.
	 */
	private SearchTask searchTask;
	
	/**
	 * Current result list; handleResults removes it and adds a fresh one each time.
	 */
	private ScrollView entriesScrollView;
	
	/**
	 * Search input; created during setup and shared by the listeners in addSearchFragment.
	 */
	EditText middleTextView;
	
	/**
	 * Guards setup so that later calls only update lat and lng.
	 */
	private boolean initialized = false;
	
	/**
	 * Position that distances are measured from; the key listener reads these fields, so Enter
	 * after a later setup call searches around the newest position.
	 */
	private double lat;
	private double lng;
	
	/**
	 * Drawable resource ids for the left, middle and right pieces of the search field; subclasses
	 * set them.
	 */
	protected int searchfieldleft;
	protected int searchfieldmiddle;
	protected int searchfieldright;
	protected int paddingLow;
	
	/**
	 * Stores the position on every call but builds views only on the first one.
	 */
	protected void setUpDistanceSearchView(Context context, double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		
		if ( initialized == false ) {
			// Permits every operation on the calling thread, so StrictMode does not flag disk work
			// on the UI thread, such as opening the database here.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			// Must exist before addSearchFragment, which configures it and places it.
			middleTextView = new EditText(getApplicationContext());
			
	        dataAccessService = new DataAccessService(this);
	        dataAccessService.openReadOnly();
	        
	        linearLayout = new LinearLayout(this);
	        LinearLayout.LayoutParams okatLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	                           LinearLayout.LayoutParams.MATCH_PARENT);
	        linearLayout.setLayoutParams(okatLayoutParams);
	        linearLayout.setPadding(0, 0, 0, 0);
	        linearLayout.setOrientation(LinearLayout.VERTICAL);
	        linearLayout.setBackgroundColor(getResources().getColor(darkGrey));
	        
	        
	        // The order of addView calls sets the vertical order: an optional banner, then the
	        // search field, then the results.
	        Banner aBanner = getRandomBannerIfAvailable(dataAccessService);
			if ( aBanner != null ) {
				addBannerRow(dataAccessService, context, linearLayout, aBanner);
			}
			addSearchFragment();
			// The placeholder text as search string matches every place, so the screen opens
			// listing the nearest places.
			addListToDistanceSearchView(lat, lng, "Suche ...");
			
			setContentView(linearLayout);
		}
		
		initialized = true;
	}
	
	/**
	 * Lays out the field as three pieces in a row: 30-pixel end caps and a middle piece as wide as
	 * the screen minus both caps, all 100 pixels high. For example, on a 1080-pixel-wide screen
	 * the middle piece is 1020 wide. The RIGHT_OF rules chain the pieces by their view ids.
	 */
	private void addSearchFragment() {
		int fullWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		
		FrameLayout searchLayout = new FrameLayout(getApplicationContext());
		LinearLayout.LayoutParams searchLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                		LinearLayout.LayoutParams.WRAP_CONTENT);
		
		searchLayout.setLayoutParams(searchLayoutParams);
		
		RelativeLayout relLayout = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relLayout.setLayoutParams(relLayoutParams);
        
        TextView leftTextView = new TextView(getApplicationContext());
        // Ids 1000 to 1002 only serve the RIGHT_OF rules below.
        leftTextView.setId(1000);
        RelativeLayout.LayoutParams params1 = 
        	new RelativeLayout.LayoutParams(
        		30,
        		100);
        leftTextView.setLayoutParams(params1);
        // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	leftTextView.setBackground(this.getResources().getDrawable(searchfieldleft));
		}else{
			leftTextView.setBackgroundDrawable(this.getResources().getDrawable(searchfieldleft));
		}

        middleTextView.setId(1001);
        RelativeLayout.LayoutParams params2 = 
        	new RelativeLayout.LayoutParams(
        		fullWidth - (30 * 2),
        		100);
        params2.addRule(RelativeLayout.RIGHT_OF, leftTextView.getId());
        middleTextView.setLayoutParams(params2);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	middleTextView.setBackground(this.getResources().getDrawable(searchfieldmiddle));
		}else{
			middleTextView.setBackgroundDrawable(this.getResources().getDrawable(searchfieldmiddle));
		}
        // The placeholder doubles as a search string, and SearchTask treats it like an empty
        // search.
        middleTextView.setText("Suche ...");
        middleTextView.setTextColor(getResources().getColor(darkGrey));
        middleTextView.setGravity(Gravity.CENTER);
        middleTextView.setPadding(0,20,0,20);
        middleTextView.setClickable(true);
        middleTextView.setEnabled(true);
        middleTextView.setOnKeyListener(new View.OnKeyListener() {

        	   @Override
        	   public boolean onKey(View v, int keyCode, KeyEvent event) {
        	        // Enter starts a search with the field's text and consumes the key; other keys
        	        // return false, so the field handles them as usual.
        	        boolean caught = false;
        	        switch (keyCode){
        	            case KeyEvent.KEYCODE_ENTER:
        	                caught = true;
        	                addListToDistanceSearchView(lat, lng, middleTextView.getText().toString());
        	                break;
        	        }
        	        return caught;
        	   }
        	});
        middleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap clears the placeholder and shows a hint; later taps leave the
				// typed text alone.
				if ( middleTextView.getText().toString().equals("Suche ...") ) {
					middleTextView.setText("");	
		            Toast.makeText(getApplicationContext(),
		                   "Suchbegriff eingeben und Enter drücken",
		                   Toast.LENGTH_LONG).show();
				}
			}
		});
        
        TextView rightTextView = new TextView(getApplicationContext());
        rightTextView.setId(1002);
        RelativeLayout.LayoutParams params3 = 
        	new RelativeLayout.LayoutParams(
        		30,
        		100);
        params3.addRule(RelativeLayout.RIGHT_OF, middleTextView.getId());
        rightTextView.setLayoutParams(params3);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	rightTextView.setBackground(this.getResources().getDrawable(searchfieldright));
		}else{
			rightTextView.setBackgroundDrawable(this.getResources().getDrawable(searchfieldright));
		}
        rightTextView.setGravity(Gravity.RIGHT);
        
        relLayout.addView(leftTextView);
        relLayout.addView(middleTextView);
        relLayout.addView(rightTextView);
        searchLayout.addView(relLayout);
        
        linearLayout.addView(searchLayout);
	}
	
	/**
	 * Filters places off the UI thread using its own copy of the search text and position;
	 * doInBackground ignores its varargs.
	 */
	private class SearchTask extends AsyncTask<String, Integer, List<PairPlaceAndDistance>> {
		private String searchString;
		private double lat;
		private double lng;
		
		public SearchTask( String searchString, double lat, double lng) {
			this.searchString = searchString;
			this.lat = lat;
			this.lng = lng;
		}
		
	     @Override
	     protected List<PairPlaceAndDistance> doInBackground(String... params) {
	         List<PairPlaceAndDistance> places = dataAccessService.getPlacesSortedByGpsPosition(this.lat, this.lng);
	         
	         List<PairPlaceAndDistance> result = new ArrayList<PairPlaceAndDistance>();
		     // index counts every place, matching or not, so only the first fifty returned places
		     // can match. For example, a match at position 60 is dropped even if fewer than fifty
		     // places matched.
		     int maxElemsToShow = 50;
		     int index = 0;
		     for (PairPlaceAndDistance placeAndDistancePair : places) {
		    	 Place aPlace = placeAndDistancePair.getPlace();
		    	 placeAndDistancePair.getHumanReadableDistance();
		    	 // A null search string gives no results. The placeholder or an empty string
		    	 // accepts every place; otherwise the company or the description must contain the
		    	 // text, case-sensitively.
		    	 if ( 	index < maxElemsToShow && 
		    			 (this.searchString != null) && (
		    			this.searchString.equals("Suche ...") ||
		    			this.searchString.isEmpty() || 
		    			aPlace.getCompany().contains(this.searchString) || 
		    			aPlace.getDescription().contains(this.searchString)) ) {
		    		 
		    		 result.add(placeAndDistancePair);
		    	 }
		    	 index++;
		     }
	         
	         return result;
	     }

	     @Override
	     protected void onPostExecute(List<PairPlaceAndDistance> result) {
	    	 // An empty result empties the list, so no rows of an earlier search stay.
	    	 handleResults(result);
	     }
	 }
	
	/**
	 * Cancelling the previous task keeps an older search from overwriting newer results, because a
	 * cancelled AsyncTask skips onPostExecute.
	 */
	private void addListToDistanceSearchView(final double lat, final double lng, String searchString) {
		if (this.searchTask != null) {
			this.searchTask.cancel(true);
		}
		this.searchTask = new SearchTask(searchString, lat, lng);
		// An AsyncTask can run only once, so each search needs a new instance.
		this.searchTask.execute(new String[]{});
	}
	
	/**
	 * Reopens the database closed in onPause; it is null until setup has run.
	 */
	@Override
	protected void onResume() {
		if (dataAccessService != null) {
			dataAccessService.openReadOnly();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(dataAccessService != null){
			dataAccessService.close();
		}
		super.onPause();
	}
	
	/**
	 * Only place rows act on a click: it opens the place activity with the row's id and label and
	 * ends this screen, clearing Helper's last place first.
	 */
	@Override
	public void handleClick(String text, String id, boolean place) {
		if ( place ) {
			Intent intent = new Intent(getApplicationContext(), placeActivity);
			 Bundle b = new Bundle();
			 b.putString("placeId", id);
			 b.putString("placeText", text);
			 Helper.lastPlaceId = "";
			 Helper.lastPlaceText = "";
			 intent.putExtras(b);
			 
			 startActivity(intent);
			 finish();
		}
	}
	
	@Override
	public void handleBackClick() {
		
	}
	
	/**
	 * Rebuilds the list from scratch: removes the old scroll view, if any, and adds a new table
	 * whose rows follow the order of the results.
	 */
	public void handleResults( List<PairPlaceAndDistance> places ) {
		linearLayout.removeView(entriesScrollView);
		
		entriesScrollView = new ScrollView(getApplicationContext());
		LinearLayout.LayoutParams okatScrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                		LinearLayout.LayoutParams.WRAP_CONTENT);
        entriesScrollView.setLayoutParams(okatScrollLayoutParams);
        
        TableLayout okatTableLayout = new TableLayout(getApplicationContext());
        LinearLayout.LayoutParams okatTableLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                												  LinearLayout.LayoutParams.WRAP_CONTENT);
        okatTableLayout.setLayoutParams(okatTableLayoutLayoutParams);
		
        for ( PairPlaceAndDistance placeAndDistancePair : places ) {
			Place place = placeAndDistancePair.getPlace();
			String distance = placeAndDistancePair.getHumanReadableDistance();
			// A row uses the first thumbnail name as its image when one exists, otherwise an empty
			// name; its text is the company followed by the distance.
			if ( 	place.getThumbnames().length > 0 &&
					place.getThumbnames()[0] != null ) {
				// with image
				addRow(okatTableLayout, place.getThumbnames()[0], place.getCompany() + " Entfernung: " + distance, place.getId(), true, true);
			}else{
				addRow(okatTableLayout, "", place.getCompany() + " Entfernung: " + distance, place.getId(), true, true);
			}
		}
        
        entriesScrollView.addView(okatTableLayout);
        linearLayout.addView(entriesScrollView);
	}
}
