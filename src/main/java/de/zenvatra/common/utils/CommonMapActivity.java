/*
 * Shows places as markers on a Google Map. The places come from the last place, sub category or
 * main category stored in Helper, or all places when none is set. createMap checks Google Play
 * services and, when they are present, takes the map from the fragment. setUpMapIfNeeded sets the
 * map up once, and onResume retries while no map has been obtained. Each marker id maps to its
 * place id, so tapping an info window opens that place's screen. dataAccessService is used here
 * but not created, so a subclass must supply it before setup.
 */
package de.zenvatra.common.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.domain.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonMapActivity extends CommonBaseFragmentActivity implements GoogleMap.OnInfoWindowClickListener {
	
	/**
	 * Null until the fragment yields a map; a non-null value means the markers have already been
	 * placed.
	 */
	private GoogleMap mMap;
	/**
	 * Set only when Play services report success; the camera fit checks it.
	 */
	private boolean isGoogleMapsAvailable = false;
	protected DataAccessService dataAccessService;
	
	/**
	 * Layout and view ids for the info window, the map fragment and the marker icon, set by
	 * subclasses. createMap's idMap argument is not stored, so the fragment is looked up by this
	 * field.
	 */
	protected int idInfoWindow;
	protected int idInfoWindowTitle;
	protected int idMap;
	protected int idPin;
	/**
	 * Positions of all markers, used once to fit the camera.
	 */
	List<LatLng> positions = new ArrayList<LatLng>();
	
	/**
	 * Marker id to place id; filled in setUpMap and read in onInfoWindowClick.
	 */
	private Map<String, String> placesMap = new HashMap<String, String>();
	
	protected void createMap(int idMap) {
		// Making sure we have the latest google play services from Google
    	int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
    	if (status != ConnectionResult.SUCCESS) {
    		// Request code for the resolution activity the dialog may start.
    		int requestCode = 10;
    		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
    		dialog.show();
    	}else {
    		this.isGoogleMapsAvailable = true;
    		setUpMapIfNeeded();
    	}
    	
    } 
	
	@Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }
	
	/**
	 * Does nothing once a map exists. If the fragment returns no map yet, mMap stays null and the
	 * next onResume tries again.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(idMap)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
            	setUpMap();
            }
        }
    }
	
	/**
     * Adds a marker for every place with a position, registers the listeners and
     * moves the camera so that all markers are visible.
     * <p>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        
        // One icon is shared by all markers.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(idPin);

        placesMap = new HashMap<String, String>();
        
        List<Place> places = new ArrayList<Place>();
        // Only the most specific stored selection is shown: a place, else its sub category, else
        // its main category, else everything. Places with an empty latitude are skipped because
        // they cannot be placed.
        if ( Helper.lastPlaceId.length() > 0 ) {
        	Place aPlace = dataAccessService.getPlaceById(Helper.lastPlaceId);
        	if ( aPlace.getLat().length() > 0) {
        		places.add(aPlace);
        	}
        }else if ( Helper.lastSubCategoryId.length() > 0 ) {
            List<Place> placesToAdd = dataAccessService.getPlacesBySubCategory(Helper.lastSubCategoryId);
            for ( Place aPlace : placesToAdd ) {
	        	if ( aPlace.getLat().length() > 0) {
	        		places.add(aPlace);
	        	}
	        }
        }else if ( Helper.lastMainCategoryId.length() > 0 ) {
        	List<Place> placesToAdd = dataAccessService.getPlacesByMainCategory(Helper.lastMainCategoryId, 0);
            for ( Place aPlace : placesToAdd ) {
	        	if ( aPlace.getLat().length() > 0) {
	        		places.add(aPlace);
	        	}
	        }
        } else {
        	List<Place> placesToAdd = dataAccessService.getAllPlaces();
            for ( Place aPlace : placesToAdd ) {
	        	if ( aPlace.getLat().length() > 0) {
	        		places.add(aPlace);
	        	}
	        }
        }
        
        for ( Place aPlace : places) {
        	// Coordinates are stored as strings and parsed here; a value that is not a number
        	// throws NumberFormatException.
        	LatLng aPosition = new LatLng(Double.valueOf(aPlace.getLat()), Double.valueOf(aPlace.getLng()));
        	Marker aMarker = 
            	    mMap.addMarker(
            	    		new MarkerOptions()
            	        		.position(aPosition)
            	        		.title(aPlace.getCompany())
            	        		.icon(icon));
        	
        	// Keyed by marker id, so places sharing a company name keep their own marker.
        	placesMap.put(aMarker.getId(), aPlace.getId());
        	positions.add(aPosition);
        }
        
        // Turns on the device location layer, which needs location permission.
        mMap.setMyLocationEnabled(true);

        if ( places.size() > 0 ) {
	        // Returning false keeps the map's default marker behaviour of centring on the marker
	        // after the info window is shown.
	        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					marker.showInfoWindow();
					return false;
				}
			});
	        
	        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					View v = getLayoutInflater().inflate(idInfoWindow, null);
					TextView title = (TextView)v.findViewById(idInfoWindowTitle);
					title.setText(marker.getTitle());
					return v;
				}
			});
        }
        
        // Fits the camera to all markers on the first camera change, once the map has a size
        // (newLatLngBounds needs a laid-out map), then removes itself so later moves by the user
        // are not undone.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				if ( isGoogleMapsAvailable && positions.size() > 0 ) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for ( LatLng pos : positions ) {
						builder.include(pos);
					}
					
					LatLngBounds bounds = builder.build();
					int padding = 0; // offset from edges of the map in pixels
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					
					mMap.moveCamera(cu);
				}
				mMap.setOnCameraChangeListener(null);
			}
		});
        
        mMap.setOnInfoWindowClickListener(this);
        
        // Records Map as the last activity type once setup finishes.
        Helper.setLastActivityType(ActivityType.Map);
    }

	@Override
	public void onInfoWindowClick(Marker aMarker) {
		// A marker missing from placesMap yields a null place id.
		String targetPlace = placesMap.get(aMarker.getId());
		
		Intent intent = new Intent(this, placeActivity);
        Helper.setLastActivityType(ActivityType.Map);

        Bundle b = new Bundle();
        // Passes map=true along with the place id.
        b.putBoolean("map", true);
        b.putString("placeId", targetPlace);
        intent.putExtras(b);

        startActivity(intent);
        finish();
	}

	@Override
	public void handleClick(String text, String id, boolean place) { }
	
	@Override
	public void handleBackClick() { }
}
