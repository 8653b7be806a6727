/*
 * Keeps a local SQLite copy of places with their main-category, sub-category and image rows, and
 * reads them back by category, by id, or ordered by distance from a point. insertOrUpdatePlaces
 * writes each place and then replaces its mapping and image rows. Every read maps PLACES rows by
 * column position in getMapPlaceFromCursor and then loads images through enrichImageInfos. The
 * transaction helpers do nothing on a read-only handle, so reads also work on a readable database.
 * Every read query filters with CLEARED <> '1', which in SQL also drops rows whose CLEARED is
 * NULL.
 */
package de.zenvatra.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.zenvatra.common.domain.Place;
import de.zenvatra.common.utils.PairPlaceAndDistance;
import de.zenvatra.common.utils.PlaceDistanceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlacesDatabaseHelper extends SQLiteOpenHelper{
	
	private static String TAG = "ZenvatraApps-PlacesDatabaseHelper";

	/**
	 * Appended after each WHERE clause. COMMERCIAL is TEXT, so the descending sort compares
	 * strings before falling back to company and person names.
	 */
	private static final String ORDERING = "ORDER BY COMMERCIAL DESC,COMPANY,PRE_NAME,LAST_NAME";

	/**
	 * Neither mapping table has a unique constraint, so the same category and place pair can be
	 * stored twice.
	 */
	private static final String MAIN_CAT_PLACE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS CAT_PLACE (ID TEXT NOT NULL, PLACES_ID TEXT);";

	private static final String SUB_CAT_PLACE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS SUB_CAT_PLACE (ID TEXT NOT NULL, PLACES_ID TEXT NOT NULL);";

	private static final String PLACE_IMAGE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS PLACE_IMAGE (PLACES_ID TEXT NOT NULL, POS TEXT NOT NULL, IMAGE TEXT, THUMB TEXT, IMAGE_NAME TEXT, THUMB_NAME TEXT, LAST_MOD TEXT);";

	/**
	 * The column order matters because reads use SELECT * and getMapPlaceFromCursor takes columns
	 * 0 to 19 in exactly this order. ID has no primary key or unique constraint, so one row per id
	 * depends on the existence check in insertOrUpdatePlaces.
	 */
	private static final String PLACES_TABLE = "CREATE TABLE IF NOT EXISTS PLACES (ID TEXT NOT NULL,COMPANY TEXT,PRE_NAME TEXT, LAST_NAME TEXT,DESCRIPTION TEXT, ZIP TEXT, PLACE TEXT, STREET TEXT, TELEPHONE TEXT,MOBILE TEXT, FAX TEXT, EMAIL TEXT, HOMEPAGE TEXT, LAT TEXT, LNG TEXT, RENEW TEXT,COMMERCIAL TEXT, CLEARED TEXT, LAST_MOD TEXT, FACEBOOK TEXT);";

	/**
	 * These cover the ID and PLACES_ID columns used by the lookups, the IN subqueries and the
	 * delete-before-reinsert steps.
	 */
	private static final String INDX_1 = "CREATE INDEX IF NOT EXISTS PLACEINDEX1 ON PLACES (ID);";
	private static final String INDX_2 = "CREATE INDEX IF NOT EXISTS CATPLACEINDEX1 ON CAT_PLACE (ID);";
	private static final String INDX_3 = "CREATE INDEX IF NOT EXISTS CATPLACEINDEX2 ON CAT_PLACE (PLACES_ID);";
	private static final String INDX_4 = "CREATE INDEX IF NOT EXISTS SUBCATPLACEINDEX1 ON SUB_CAT_PLACE (ID);";
	private static final String INDX_5 = "CREATE INDEX IF NOT EXISTS SUBCATPLACEINDEX2 ON SUB_CAT_PLACE (PLACES_ID);";
	private static final String INDX_6 = "CREATE INDEX IF NOT EXISTS PLACEIMAGEINDEX1 ON PLACE_IMAGE (PLACES_ID);";


	
	public PlacesDatabaseHelper(Context context){
		// Opens the database named PLACES at version 2. onUpgrade is empty, so an existing file
		// keeps whatever tables it already has.
		super(context,"PLACES",null,2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created. Tables are created before the indexes
		// that refer to them.
		db.execSQL(PLACES_TABLE);
		db.execSQL(MAIN_CAT_PLACE_MAP_TABLE);
		db.execSQL(SUB_CAT_PLACE_MAP_TABLE);
		db.execSQL(PLACE_IMAGE_MAP_TABLE);
		db.execSQL(INDX_1);
		db.execSQL(INDX_2);
		db.execSQL(INDX_3);
		db.execSQL(INDX_4);
		db.execSQL(INDX_5);
		db.execSQL(INDX_6);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	

	/**
	 * Places with a null or empty id are skipped. All others are written in a single transaction,
	 * so if any statement throws, the finally block ends the transaction without marking it
	 * successful and none of the batch is kept. The returned list is always new and empty.
	 */
	public List<String> insertOrUpdatePlaces(SQLiteDatabase db, List<Place> places){
		Log.i(TAG, "insert places "+places.size());
		Cursor placeCur = null;
        try{
            beginTransaction(db);
            for(Place aPlace : places){
	            if(aPlace.getId() != null && aPlace.getId().length() > 0){

					placeCur = db.rawQuery("SELECT ID FROM PLACES WHERE ID = ?",new String[]{aPlace.getId()});
					// A count above zero means the id is already stored, so every column except ID
					// is overwritten. For example, a place already in the table with a new phone
					// number is updated in place rather than added as a second row.
					if(placeCur.getCount() > 0){
						db.execSQL("UPDATE PLACES SET COMPANY = ? ,PRE_NAME = ? ,LAST_NAME = ? ,DESCRIPTION = ? ,ZIP = ? ,PLACE = ? ,STREET = ? ,TELEPHONE = ? ,MOBILE = ? ,FAX = ? ,EMAIL = ? ,HOMEPAGE = ? ,LAT = ? ,LNG = ? ,RENEW = ? ,COMMERCIAL = ? ,CLEARED = ? ,LAST_MOD = ? ,FACEBOOK = ? WHERE ID = ?",
								new String[]{aPlace.getCompany(), aPlace.getPreName(), aPlace.getLastName(),
										aPlace.getDescription(),aPlace.getZip(),aPlace.getPlace(), aPlace.getStreet(), aPlace.getPhone()
								, aPlace.getMobilPhone(), aPlace.getFax(), aPlace.getMail(), aPlace.getHomepage(), aPlace.getLat()
								, aPlace.getLng(), aPlace.getRenew(), aPlace.getCommercial(), aPlace.getCleared(), aPlace.getTimestamp(), aPlace.getFacebook(), aPlace.getId()});
					}else{
						db.execSQL("INSERT INTO PLACES (ID, COMPANY, PRE_NAME, LAST_NAME, DESCRIPTION, ZIP," +
										"PLACE, STREET, TELEPHONE, MOBILE, FAX, EMAIL, HOMEPAGE, LAT," +
										"LNG, RENEW, COMMERCIAL, CLEARED, LAST_MOD, FACEBOOK) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
								new String[]{aPlace.getId(), aPlace.getCompany(), aPlace.getPreName(), aPlace.getLastName(),
										aPlace.getDescription(),aPlace.getZip(),aPlace.getPlace(), aPlace.getStreet(), aPlace.getPhone()
								, aPlace.getMobilPhone(), aPlace.getFax(), aPlace.getMail(), aPlace.getHomepage(), aPlace.getLat()
								, aPlace.getLng(), aPlace.getRenew(), aPlace.getCommercial(), aPlace.getCleared(), aPlace.getTimestamp(), aPlace.getFacebook()});
					}
					// Old mappings are deleted first so that a category dropped from the place
					// disappears. Only the six current slots are then written back, and null or
					// empty slots are skipped by the helpers.
					db.execSQL("DELETE FROM CAT_PLACE WHERE PLACES_ID = ?", new String[]{aPlace.getId()});
					db.execSQL("DELETE FROM SUB_CAT_PLACE WHERE PLACES_ID = ?", new String[]{aPlace.getId()});
					insertMainCategoryMapping(db, aPlace, aPlace.getMainCategory1());
					insertMainCategoryMapping(db, aPlace, aPlace.getMainCategory2());
					insertMainCategoryMapping(db, aPlace, aPlace.getMainCategory3());
					insertMainCategoryMapping(db, aPlace, aPlace.getMainCategory4());
					insertMainCategoryMapping(db, aPlace, aPlace.getMainCategory5());
					insertMainCategoryMapping(db, aPlace, aPlace.getMainCategory6());
					insertSubCategoryMapping(db, aPlace, aPlace.getSubCategory1());
					insertSubCategoryMapping(db, aPlace, aPlace.getSubCategory2());
					insertSubCategoryMapping(db, aPlace, aPlace.getSubCategory3());
					insertSubCategoryMapping(db, aPlace, aPlace.getSubCategory4());
					insertSubCategoryMapping(db, aPlace, aPlace.getSubCategory5());
					insertSubCategoryMapping(db, aPlace, aPlace.getSubCategory6());
					insertImages(db,aPlace);

	            }
                // The cursor is closed on each pass because the variable is reassigned on the next
                // place. Without this, earlier cursors would stay open until the finally block.
                if(placeCur != null){
                    placeCur.close();
                }
            }
            setTransactionSucessfull(db);
        }finally{
            if(placeCur != null){
                placeCur.close();
            }
            // Commits if setTransactionSucessfull was reached, otherwise rolls back.
            endTransaction(db);
        }
		List<String> newRessources = new ArrayList<String>();

		return newRessources;
	}

	private void insertImages(SQLiteDatabase db, Place aPlace) {
		// Replaces all image rows. POS holds the loop index as text ("0", "1", …). Each of the
		// five arrays must have at least getImageSize() entries.
		db.execSQL("DELETE FROM PLACE_IMAGE WHERE PLACES_ID = ?", new String[]{aPlace.getId()});
		for(int i=0;i<aPlace.getImageSize();i++){
			db.execSQL("INSERT INTO PLACE_IMAGE (PLACES_ID, POS, IMAGE, THUMB, IMAGE_NAME, THUMB_NAME, LAST_MOD) values (?,?,?,?,?,?,?)",
			new String[]{aPlace.getId(),""+i,aPlace.getImages()[i],aPlace.getThumbs()[i],aPlace.getImagenames()[i],aPlace.getThumbnames()[i],aPlace.getTimestamps()[i]});
		}
	}

	/**
	 * No duplicate check: the same category id in two slots produces two CAT_PLACE rows.
	 */
	private void insertMainCategoryMapping(SQLiteDatabase db, Place aPlace, String mCat) {
		if(mCat != null && mCat.length() >0){
			db.execSQL("INSERT INTO CAT_PLACE (ID, PLACES_ID) values (?,?)", new String[]{mCat,aPlace.getId()});
		}
	}
	private void insertSubCategoryMapping(SQLiteDatabase db, Place aPlace, String mCat) {
		if(mCat != null && mCat.length() >0){
			db.execSQL("INSERT INTO SUB_CAT_PLACE (ID, PLACES_ID) values (?,?)",
					new String[]{mCat,aPlace.getId()});
		}
	}

	/**
	 * Wraps the place query and the per-place image queries in one transaction on a writable
	 * handle. For example, with maxNumber 3 and five matching rows, the first three distinct ids
	 * in ORDERING order are returned. The loop still steps over the remaining rows but does not
	 * map them.
	 */
	public List<Place> getPlacesByMainCategory(SQLiteDatabase db, String mainCategoryId, int maxNumber){
		List<Place> places = new ArrayList<Place>();
		List<String> ids = new ArrayList<String>();
		int i = 0;
		beginTransaction(db);
		Cursor cur = db.rawQuery("SELECT * FROM PLACES WHERE ID IN (SELECT PLACES_ID FROM CAT_PLACE WHERE ID  = ?) AND CLEARED <> '1' "+ORDERING+";",
				new String[]{mainCategoryId});
        try{
            if(cur.moveToFirst()){
                do{
                    // a maxNumber below 1 means no limit
                    if(maxNumber < 1 || i < maxNumber){
                        Place aPlace = getMapPlaceFromCursor(cur);
                        enrichImageInfos(aPlace, db);
                        // Guards against repeated ids in PLACES, since that column is not unique.
                        // The image lookup has already run for a duplicate before it is dropped.
                        if(!ids.contains(aPlace.getId())){
                            ids.add(aPlace.getId());
                            places.add(aPlace);
                            i++;
                        }
                    }
                }while(cur.moveToNext());
            }
            setTransactionSucessfull(db);
        }finally{
            if(cur != null){
                cur.close();
            }
            endTransaction(db);
        }
		return places;
	}

	/**
	 * Rows come back in POS order and fill fixed 10-slot arrays. Columns 2 to 5 are IMAGE, THUMB,
	 * IMAGE_NAME and THUMB_NAME in the PLACE_IMAGE column order. LAST_MOD is not read back. Slots
	 * past imageSize stay null, so callers must use getImageSize() rather than the array length.
	 */
	private void enrichImageInfos(Place aPlace, SQLiteDatabase db) {
		Cursor imageCursor = db.rawQuery("SELECT * FROM PLACE_IMAGE WHERE PLACES_ID = ? ORDER BY POS ASC;", new String[]{aPlace.getId()});
		int imageSize = 0;
		String[] images = new String[10];
		String[] thumbs = new String[10];
		String[] imageNames = new String[10];
		String[] thumbNames = new String[10];
		try{
			if(imageCursor.moveToFirst()){
			    do{
				    images[imageSize] = imageCursor.getString(2);
					thumbs[imageSize] = imageCursor.getString(3);
					imageNames[imageSize] = imageCursor.getString(4);
					thumbNames[imageSize] = imageCursor.getString(5);
				    imageSize++;
			    }while(imageCursor.moveToNext());
			}
		}finally{
		    if(imageCursor != null){
                imageCursor.close();
            }
		}
		aPlace.setImageSize(imageSize);
		aPlace.setImagenames(imageNames);
		aPlace.setThumbnames(thumbNames);
		aPlace.setImages(images);
		aPlace.setThumbs(thumbs);
	}

    /**
     * Runs one extra image query per place, so the cost grows with the number of stored places.
     */
    public List<Place> getAllPlaces(SQLiteDatabase db){
        List<Place> places = new ArrayList<Place>();
        beginTransaction(db);
        Cursor cur = db.rawQuery("SELECT * FROM PLACES WHERE CLEARED <> '1' "+ORDERING+";", new String[]{});
        try{
            if(cur.moveToFirst()){
                do{
                    Place aPlace = getMapPlaceFromCursor(cur);

                    enrichImageInfos(aPlace, db);
                    places.add(aPlace);

                }while(cur.moveToNext());
            }
            setTransactionSucessfull(db);
        }finally{
            if(cur != null){
                cur.close();
            }
            endTransaction(db);
        }
        return places;
    }

	/**
	 * Builds on getAllPlaces, pairs each place with its distance in meters, and leaves the final
	 * order to PlaceDistanceComparator. Places without usable coordinates carry Double.MAX_VALUE.
	 */
	public List<PairPlaceAndDistance> getAllPlacesSortedByPostion(final SQLiteDatabase db, final double lat, final double lng){
		List<Place> places = getAllPlaces(db);
		List<PairPlaceAndDistance> result = new ArrayList<PairPlaceAndDistance>();
		for (Place aPlace: places){
			result.add(new PairPlaceAndDistance(aPlace,getDistance(lat, lng, aPlace)));
		}
		final PlaceDistanceComparator comp = new PlaceDistanceComparator();
		Collections.sort(result,comp);
		return result;
	}
	
	public List<Place> getPlacesBySubCategory(SQLiteDatabase db, String subCategoryId){
		List<Place> places = new ArrayList<Place>();
		List<String> ids = new ArrayList<String>();
		List<String> companyStreetCombination = new ArrayList<String>();
		beginTransaction(db);
		Cursor cur = db.rawQuery("SELECT * FROM PLACES WHERE ID IN (SELECT PLACES_ID FROM SUB_CAT_PLACE WHERE ID  = ?) AND CLEARED <> '1' "+ORDERING+";",
				new String[]{subCategoryId});
        try{
            if(cur.moveToFirst()){
                do{
                    Place aPlace = getMapPlaceFromCursor(cur);
                    enrichImageInfos(aPlace, db);
                    // String concatenation turns a null company or street into the text "null".
                    // For example, company "Cafe" and street "Main 1" give the key "CafeMain 1".
                    String aCompanyStreetCombination = aPlace.getCompany() + aPlace.getStreet();
                    // A place is kept only if both its id and its company-plus-street key are new.
                    // Of two entries with the same company and street, only the first in ORDERING
                    // order survives.
                    if(!ids.contains(aPlace.getId()) && !companyStreetCombination.contains(aCompanyStreetCombination)){
                        ids.add(aPlace.getId());
                        companyStreetCombination.add(aCompanyStreetCombination);
                        places.add(aPlace);
                    }
                }while(cur.moveToNext());
            }
            setTransactionSucessfull(db);
        }finally{
            if(cur != null){
                cur.close();
            }
            endTransaction(db);
        }
		return places;
	}
	
	/**
	 * These three must be used as a begin, mark-successful, end sequence. On a read-only handle
	 * each is a no-op, so callers can use them without checking the handle type.
	 */
	private void beginTransaction(SQLiteDatabase db){
		if(!db.isReadOnly()){
			db.beginTransaction();
		}
	}
	
	private void setTransactionSucessfull(SQLiteDatabase db){
		if(!db.isReadOnly()){
			db.setTransactionSuccessful();
		}
	}
	
	private void endTransaction(SQLiteDatabase db){
		if(!db.isReadOnly()){
			db.endTransaction();
		}
	}

	/**
	 * Assumes the cursor comes from SELECT * on PLACES, so positions 0 to 19 follow the PLACES
	 * column order.
	 */
	private Place getMapPlaceFromCursor(Cursor cur){
		Place aPlace = new Place();
		aPlace.setId(cur.getString(0));
		aPlace.setCompany(cur.getString(1));
		aPlace.setPreName(cur.getString(2));
		aPlace.setLastName(cur.getString(3));
		aPlace.setDescription(cur.getString(4));
		aPlace.setZip(cur.getString(5));
		aPlace.setPlace(cur.getString(6));
		aPlace.setStreet(cur.getString(7));
		aPlace.setPhone(cur.getString(8));
		aPlace.setMobilPhone(cur.getString(9));
		aPlace.setFax(cur.getString(10));
		aPlace.setMail(cur.getString(11));
		aPlace.setHomepage(cur.getString(12));
		aPlace.setLat(cur.getString(13));
		aPlace.setLng(cur.getString(14));
		aPlace.setRenew(cur.getString(15));
		aPlace.setCommercial(cur.getString(16));
		aPlace.setCleared(cur.getString(17));
		aPlace.setTimestamp(cur.getString(18));
		aPlace.setFacebook(cur.getString(19));
		return aPlace;
	}

	/**
	 * Runs without a transaction. Returns null when no row matches or the row is cleared. If
	 * several rows share the id, the last one read wins.
	 */
	public Place getPlaceById(SQLiteDatabase db, String id) {
		Cursor cur = db.rawQuery("SELECT * FROM PLACES WHERE ID = ? AND CLEARED <> '1';", new String[]{id});
		Place aPlace = null;
        try{
            if(cur.moveToFirst()){
                do{
                    aPlace = getMapPlaceFromCursor(cur);
                    enrichImageInfos(aPlace, db);
                }while(cur.moveToNext());
            }
        }finally{
            if(cur != null){
                cur.close();
            }
        }
		return aPlace;
	}
	
	/**
	 * Returns Double.MAX_VALUE when the place's latitude is null or empty, so such places are
	 * never closer than a located one.
	 */
	private double getDistance(Double latitude, Double longitude, Place secondPlace) {
		 Double distance = Double.MAX_VALUE;
		 if(secondPlace.getLat() != null && secondPlace.getLat().length() > 0){
			 // places with unparseable coordinates keep the maximum distance
			 try{
				 distance = distFrom(Double.valueOf(secondPlace.getLat()).doubleValue(), Double.valueOf(secondPlace.getLng()).doubleValue(), latitude, longitude);
			 }catch(Exception ex){
				 
			 }
		 }
		 return distance;
	}
	
	/**
	 * Haversine formula: the earth radius is in miles, and the result is multiplied by 1609 to
	 * give meters. For example, a one-degree latitude step gives c ≈ 0.017453, about 69.09 miles,
	 * which is about 111,170 meters.
	 */
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
		    double earthRadius = 3958.75;
		    double dLat = Math.toRadians(lat2-lat1);
		    double dLng = Math.toRadians(lng2-lng1);
		    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
		               Math.sin(dLng/2) * Math.sin(dLng/2);
		    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		    double dist = earthRadius * c;
		    double meterConversion = 1609;
		    return dist * meterConversion;
	}
}
