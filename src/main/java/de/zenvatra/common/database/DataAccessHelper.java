/*
 * Keeps a local SQLite copy of categories, subcategories, places and place images, plus one stored
 * hash of the last successful refresh. Writers replace each entity's child rows (subcategories,
 * category mappings, images) by deleting them and reinserting them inside one transaction, so a
 * failure rolls back the whole batch. Readers build domain objects by column position from SELECT
 * *, so they depend on the column order in the CREATE statements. Each public method that takes a
 * database, apart from the two lifecycle callbacks, closes that database and the helper when it
 * finishes, so a caller needs a new database handle for every call.
 */
package de.zenvatra.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.zenvatra.common.domain.Category;
import de.zenvatra.common.domain.Place;
import de.zenvatra.common.utils.PairPlaceAndDistance;
import de.zenvatra.common.utils.PlaceDistanceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataAccessHelper extends SQLiteOpenHelper {

	/**
	 * META_DATA holds at most one row, the last refresh hash, because insertOrUpdateHash inserts
	 * only when the table is empty and otherwise overwrites.
	 */
	private static final String META_DATA_TABLE = "CREATE TABLE IF NOT EXISTS META_DATA (ID STRING PRIMARY KEY NOT NULL);";
	/**
	 * getMainCategories reads these columns by position, ID at 0 through THUMBNAME at 3, so their
	 * order must not change.
	 */
	private static final String MAIN_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS MAIN_CATEGORY (ID STRING PRIMARY KEY NOT NULL, CONTENT TEXT,THUMB TEXT,THUMBNAME TEXT);";
	/**
	 * There is no primary key here, so one main category can own many subcategory rows. Readers
	 * skip MAIN_CAT_ID at position 0 and read positions 1 to 4.
	 */
	private static final String SUB_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS SUB_CATEGORY (MAIN_CAT_ID STRING KEY NOT NULL, SUB_CAT_ID STRING KEY NOT NULL, NAME TEXT,THUMB TEXT,THUMBNAME TEXT);";
	/**
	 * ID is not a key, so several rows can share an ID. These twenty columns must stay in the
	 * order getMapPlaceFromCursor reads them, with ID at 0 and FACEBOOK at 19.
	 */
	private static final String PLACES_TABLE = "CREATE TABLE IF NOT EXISTS PLACES (ID TEXT NOT NULL,COMPANY TEXT,PRE_NAME TEXT, LAST_NAME TEXT,"
			+ "DESCRIPTION TEXT, ZIP TEXT, PLACE TEXT, STREET TEXT, TELEPHONE TEXT,"
			+ "MOBILE TEXT, FAX TEXT, EMAIL TEXT, HOMEPAGE TEXT, LAT TEXT, LNG TEXT, RENEW TEXT,"
			+ "COMMERCIAL TEXT, CLEARED TEXT, LAST_MOD TEXT, FACEBOOK TEXT);";
	/**
	 * Each row maps one main category ID to one place. A place gets up to six such rows, one per
	 * filled main category slot.
	 */
	private static final String MAIN_CAT_PLACE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS CAT_PLACE (ID TEXT NOT NULL, PLACES_ID TEXT);";
	/**
	 * Each row maps one subcategory ID to one place. A place gets up to six such rows, one per
	 * filled subcategory slot.
	 */
	private static final String SUB_CAT_PLACE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS SUB_CAT_PLACE (ID TEXT NOT NULL, PLACES_ID TEXT NOT NULL);";
	/**
	 * POS holds the image's array index as text, and enrichImageInfos orders by it to rebuild the
	 * arrays. The image data starts at column 2.
	 */
	private static final String PLACE_IMAGE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS PLACE_IMAGE (PLACES_ID TEXT NOT NULL, POS TEXT NOT NULL, IMAGE TEXT, THUMB TEXT, IMAGE_NAME TEXT, THUMB_NAME TEXT, LAST_MOD TEXT);";
	/**
	 * This is appended after a WHERE clause. COMMERCIAL is sorted descending as text, so '1' comes
	 * before '0', and ties are broken by company, first name and last name.
	 */
	private static final String ORDERING = "ORDER BY COMMERCIAL DESC,COMPANY,PRE_NAME,LAST_NAME";

	/**
	 * Uses schema version 2. Because onUpgrade does nothing and onCreate runs only for a new file,
	 * an older database keeps its existing tables unchanged.
	 */
	public DataAccessHelper(final Context context) {
		// The database file name comes from the package name. For example, "de.zenvatra.foo_app"
		// becomes "foo".
		super(context, context.getApplicationInfo().packageName.replace("de.zenvatra.", "").replace("_app", ""), null,
				2);
	}

	/**
	 * Creates all needed table in the app database
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so a table that already exists keeps its structure
		// and rows.
		db.execSQL(META_DATA_TABLE);
		db.execSQL(MAIN_CATEGORY_TABLE);
		db.execSQL(SUB_CATEGORY_TABLE);
		db.execSQL(PLACES_TABLE);
		db.execSQL(MAIN_CAT_PLACE_MAP_TABLE);
		db.execSQL(SUB_CAT_PLACE_MAP_TABLE);
		db.execSQL(PLACE_IMAGE_MAP_TABLE);
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

	}

	/**
	 * Inserts or updates the hash value of the last successful database
	 * refresh.
	 *
	 * @param db
	 * @param hash
	 */
	public void insertOrUpdateHash(final SQLiteDatabase db, final int hash) {
		Cursor cursor = null;
		try {
			final String queryStoredHash = "SELECT * FROM META_DATA;";
			cursor = db.rawQuery(queryStoredHash, new String[] {});
			// Any row means the single hash row already exists. The UPDATE has no WHERE clause, so
			// it rewrites every row in META_DATA.
			if (cursor.getCount() > 0) {
				final String query = "UPDATE META_DATA SET ID = ?;";
				// The hash is bound as text, so -42 becomes "-42", which getLastSuccessFullHash
				// parses back with Integer.valueOf.
				db.execSQL(query, new String[] { hash + "" });
			} else {
				final String query = "INSERT INTO META_DATA (ID) values (?);";
				db.execSQL(query, new String[] { hash + "" });
			}
		} finally {
			// The cursor, the passed database and the helper are closed even on failure, so the db
			// argument cannot be used after this call.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			super.close();
		}
	}

	/**
	 * Gets the hash value of the last successful database refresh.
	 *
	 * @param db
	 * @return Null or the Hash
	 */
	public Integer getLastSuccessFullHash(final SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			final String queryStoredHash = "SELECT * FROM META_DATA;";
			cursor = db.rawQuery(queryStoredHash, new String[] {});
			// Only column 0 of the first row is read. With an empty table the method falls through
			// and returns null.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					// Integer.valueOf throws NumberFormatException if the stored text is not a
					// whole number. The finally block still closes everything.
					return Integer.valueOf(cursor.getString(0));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			super.close();
		}
		return null;
	}

	/**
	 * Inserts or updates a list of categories in the database
	 *
	 * @param db
	 * @param categories
	 * @return
	 */
	public List<String> insertOrUpdateCategories(final SQLiteDatabase db, final List<Category> categories) {
		// One transaction covers every category. If any statement throws, endTransaction runs
		// without setTransactionSuccessful and every change from this call rolls back.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			for (final Category okat : categories) {
				// The ID is looked up first to choose between UPDATE and INSERT, so each main
				// category stays as one row per ID.
				final String queryHasId = "SELECT * FROM MAIN_CATEGORY WHERE ID = ?";
				cursor = db.rawQuery(queryHasId, new String[] { okat.getId() });
				if (cursor.getCount() > 0) {
					final String query = "UPDATE MAIN_CATEGORY SET CONTENT = ?, THUMB = ?, THUMBNAME = ? WHERE ID = ?";
					db.execSQL(query, new String[] { okat.getText(), okat.getThumb(), okat.getThumbname(), okat.getId() });
				} else {
					final String query = "INSERT INTO MAIN_CATEGORY (ID, CONTENT, THUMB, THUMBNAME) values (?,?,?,?)";
					db.execSQL(query, new String[] { okat.getId(), okat.getText(), okat.getThumb(), okat.getThumbname() });
				}
				// This category's subcategories are deleted before being reinserted, so the stored
				// set ends up equal to okat.getUkat(). Removed entries disappear, and repeated
				// calls add no duplicates.
				final String queryOldSubCats = "DELETE FROM SUB_CATEGORY WHERE MAIN_CAT_ID = ? ";
				db.execSQL(queryOldSubCats, new String[] { okat.getId() });
				for (final Category ukat : okat.getUkat()) {
					final String querySub = "INSERT INTO SUB_CATEGORY (MAIN_CAT_ID, SUB_CAT_ID, NAME, THUMB, THUMBNAME) values (?,?,?,?,?)";
					db.execSQL(querySub, new String[] { okat.getId(), ukat.getId(), ukat.getText(), ukat.getThumb(), ukat.getThumbname() });
				}
				// Each lookup cursor is closed before the next iteration replaces it. The finally
				// block handles the cursor that is open if an exception stops the loop.
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			super.close();
		}
		// Always returns a new empty list, whatever was written.
		final List<String> newRessources = new ArrayList<String>();
		return newRessources;
	}

	/**
	 * Get all main categories
	 *
	 * @param db
	 * @return
	 */
	public List<Category> getMainCategories(final SQLiteDatabase db) {
		final List<Category> okats = new ArrayList<Category>();
		Cursor cursor = null;
		// The read runs inside a transaction that is marked successful once every row has been
		// copied.
		db.beginTransaction();
		try {
			cursor = db.rawQuery("SELECT * FROM MAIN_CATEGORY", null);
			// moveToFirst returns false on an empty table, so the loop body never runs and an
			// empty list is returned.
			if (cursor.moveToFirst()) {
				do {
					final Category okat = new Category();
					okat.setId(cursor.getString(0));
					okat.setText(cursor.getString(1));
					okat.setThumb(cursor.getString(2));
					okat.setThumbname(cursor.getString(3));
					okats.add(okat);
				} while (cursor.moveToNext());
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			super.close();
		}
		return okats;
	}

	/**
	 * Get all subcategories from a given main category
	 *
	 * @param db
	 * @param mainCategoryId
	 * @return
	 */
	public List<Category> getSubCategoriesByMainCategory(final SQLiteDatabase db, final String mainCategoryId) {
		final List<Category> categories = new ArrayList<Category>();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			// Rows come back in whatever order SQLite yields them, because no ORDER BY is applied.
			cursor = db.rawQuery("SELECT * FROM SUB_CATEGORY WHERE MAIN_CAT_ID = ?", new String[] { mainCategoryId });
			if (cursor.moveToFirst()) {
				do {
					final Category category = new Category();
					// Column 0 is the parent MAIN_CAT_ID, so the subcategory's own fields start at
					// column 1.
					category.setId(cursor.getString(1));
					category.setText(cursor.getString(2));
					category.setThumb(cursor.getString(3));
					category.setThumbname(cursor.getString(4));
					categories.add(category);
				} while (cursor.moveToNext());
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			super.close();
		}
		return categories;
	}

	/**
	 * Inserts or updates a list of places in the database
	 *
	 * @param db
	 * @param places
	 * @return
	 */
	public List<String> insertOrUpdatePlaces(final SQLiteDatabase db, final List<Place> places) {
		Cursor cursor = null;
		try {
			// One transaction spans all places, their mappings and their images. Any exception
			// rolls back the whole list.
			db.beginTransaction();
			for (final Place place : places) {
				// Places with a null or empty ID are skipped entirely, so no row, mapping or image
				// is written for them.
				if (place.getId() != null && place.getId().length() > 0) {
					final String queryHasId = "SELECT * FROM PLACES WHERE ID = ?";
					cursor = db.rawQuery(queryHasId, new String[] { place.getId() });
					// If the ID already exists, the UPDATE rewrites every row with that ID,
					// because ID is not unique in PLACES.
					if (cursor.getCount() > 0) {
						final String query = "UPDATE PLACES SET COMPANY = ? ,PRE_NAME = ? ,LAST_NAME = ? ,DESCRIPTION = ? ,ZIP = ? ,PLACE = ? ,STREET = ? ,TELEPHONE = ? ,MOBILE = ? ,FAX = ? ,EMAIL = ? ,HOMEPAGE = ?"
								+ " ,LAT = ? ,LNG = ? ,RENEW = ? ,COMMERCIAL = ? ,CLEARED = ? ,LAST_MOD = ? ,FACEBOOK = ?" + " WHERE ID = ?";
						// The array order must match the placeholders exactly. getTimestamp fills
						// LAST_MOD, getMobilPhone fills MOBILE and getMail fills EMAIL.
						db.execSQL(query, new String[] { place.getCompany(), place.getPreName(), place.getLastName(), place.getDescription(), place.getZip(),
								place.getPlace(), place.getStreet(), place.getPhone(), place.getMobilPhone(), place.getFax(), place.getMail(), place.getHomepage(),
								place.getLat(), place.getLng(), place.getRenew(), place.getCommercial(), place.getCleared(), place.getTimestamp(),
								place.getFacebook(), place.getId() });
					} else {
						final String query = "INSERT INTO PLACES (ID, COMPANY, PRE_NAME, LAST_NAME, DESCRIPTION, ZIP,"
								+ "PLACE, STREET, TELEPHONE, MOBILE, FAX, EMAIL, HOMEPAGE, LAT,"
								+ "LNG, RENEW, COMMERCIAL, CLEARED, LAST_MOD, FACEBOOK) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
						db.execSQL(query,
								new String[] { place.getId(), place.getCompany(), place.getPreName(), place.getLastName(), place.getDescription(), place.getZip(),
										place.getPlace(), place.getStreet(), place.getPhone(), place.getMobilPhone(), place.getFax(), place.getMail(),
										place.getHomepage(), place.getLat(), place.getLng(), place.getRenew(), place.getCommercial(), place.getCleared(),
										place.getTimestamp(), place.getFacebook() });
					}
					// All category mappings for this place are dropped first, so the inserts below
					// form the complete set. A category that was removed from the place disappears
					// here.
					String query = "DELETE FROM CAT_PLACE WHERE PLACES_ID = ?";
					db.execSQL(query, new String[] { place.getId() });
					query = "DELETE FROM SUB_CAT_PLACE WHERE PLACES_ID = ?";
					db.execSQL(query, new String[] { place.getId() });
					// Null or empty slots are skipped by the helpers. A place with categories A
					// and B in slots 1 and 2 therefore gets exactly two CAT_PLACE rows.
					this.insertMainCategoryMapping(db, place, place.getMainCategory1());
					this.insertMainCategoryMapping(db, place, place.getMainCategory2());
					this.insertMainCategoryMapping(db, place, place.getMainCategory3());
					this.insertMainCategoryMapping(db, place, place.getMainCategory4());
					this.insertMainCategoryMapping(db, place, place.getMainCategory5());
					this.insertMainCategoryMapping(db, place, place.getMainCategory6());
					this.insertSubCategoryMapping(db, place, place.getSubCategory1());
					this.insertSubCategoryMapping(db, place, place.getSubCategory2());
					this.insertSubCategoryMapping(db, place, place.getSubCategory3());
					this.insertSubCategoryMapping(db, place, place.getSubCategory4());
					this.insertSubCategoryMapping(db, place, place.getSubCategory5());
					this.insertSubCategoryMapping(db, place, place.getSubCategory6());
					// Runs last for each place and replaces all of that place's image rows.
					this.insertImages(db, place);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			super.close();
		}
		final List<String> newRessources = new ArrayList<String>();
		return newRessources;
	}

	/**
	 * Inserts the images of a place in the database
	 *
	 * @param db
	 * @param place
	 */
	private void insertImages(final SQLiteDatabase db, final Place place) {
		// Old images are removed first, so a place that now has fewer images keeps no rows at
		// stale positions.
		final String query = "DELETE FROM PLACE_IMAGE WHERE PLACES_ID = ?";
		db.execSQL(query, new String[] { place.getId() });
		// Each of the five arrays must hold at least getImageSize entries. POS is the loop index,
		// so three images get positions "0", "1" and "2".
		for (int i = 0; i < place.getImageSize(); i++) {
			final String insertQuery =
					"INSERT INTO PLACE_IMAGE (PLACES_ID, POS, IMAGE, THUMB, IMAGE_NAME, THUMB_NAME, LAST_MOD) values (?,?,?,?,?,?,?)";
			db.execSQL(insertQuery, new String[] { place.getId(), i + "", place.getImages()[i], place.getThumbs()[i], place.getImagenames()[i],
					place.getThumbnames()[i], place.getTimestamps()[i] });
		}
	}

	/**
	 * Maps the place to the given main category, if one is set.
	 *
	 * @param db
	 * @param place
	 * @param mainCategory
	 */
	private void insertMainCategoryMapping(final SQLiteDatabase db, final Place place, final String mainCategory) {
		// Null and empty strings both count as unset. If two slots hold the same category, two
		// identical rows are inserted, but the readers' IN subquery still matches the place once.
		if (mainCategory != null && mainCategory.length() > 0) {
			final String query = "INSERT INTO CAT_PLACE (ID, PLACES_ID) values (?,?)";
			db.execSQL(query, new String[] { mainCategory, place.getId() });
		}
	}

	/**
	 * Maps the place to the given subcategory, if one is set.
	 *
	 * @param db
	 * @param place
	 * @param subCategory
	 */
	private void insertSubCategoryMapping(final SQLiteDatabase db, final Place place, final String subCategory) {
		// Follows the same rule as the main category helper, writing to SUB_CAT_PLACE instead.
		if (subCategory != null && subCategory.length() > 0) {
			final String query = "INSERT INTO SUB_CAT_PLACE (ID, PLACES_ID) values (?,?)";
			db.execSQL(query, new String[] { subCategory, place.getId() });
		}
	}

	/**
	 * Returns uncleared places mapped to the main category, in ORDERING order with image data
	 * loaded, keeping each ID at most once.
	 */
	public List<Place> getPlacesByMainCategory(final SQLiteDatabase db, final String mainCategoryId) {
		final List<Place> places = new ArrayList<Place>();
		final List<String> ids = new ArrayList<String>();
		db.beginTransaction();
		// The subquery selects the places mapped to the category. CLEARED <> '1' drops cleared
		// places, and because a comparison with NULL is never true, it also drops rows whose
		// CLEARED is NULL.
		final String query = "SELECT * FROM PLACES WHERE ID IN (SELECT PLACES_ID FROM CAT_PLACE WHERE ID  = ?) AND CLEARED <> '1' " + ORDERING + ";";
		final Cursor cursor = db.rawQuery(query, new String[] { mainCategoryId });
		try {
			if (cursor.moveToFirst()) {
				do {
					final Place aPlace = getMapPlaceFromCursor(cursor);
					// The image lookup runs on the same db while this cursor is still open, inside
					// this method's transaction.
					this.enrichImageInfos(aPlace, db);
					// PLACES can hold several rows with one ID, and only the first in ORDERING
					// order is kept. For example, two rows for ID 7 with COMMERCIAL '1' and '0'
					// yield only the '1' row.
					if (!ids.contains(aPlace.getId())) {
						ids.add(aPlace.getId());
						places.add(aPlace);
					}

				} while (cursor.moveToNext());
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			super.close();
		}
		return places;
	}

	/**
	 * Loads the stored images of the place (at most 10) into the place.
	 *
	 * @param aPlace
	 * @param db
	 */
	private void enrichImageInfos(final Place aPlace, final SQLiteDatabase db) {
		final String query = "SELECT * FROM PLACE_IMAGE WHERE PLACES_ID = ? ORDER BY POS ASC;";
		final Cursor cursor = db.rawQuery(query, new String[] { aPlace.getId() });
		int i = 0;
		// The four arrays always have length 10. Slots past the row count stay null, and the real
		// count is passed to setImageSize.
		final String[] images = new String[10];
		final String[] thumbs = new String[10];
		final String[] imageNames = new String[10];
		final String[] thumbNames = new String[10];
		try {
			if (cursor.moveToFirst()) {
				do {
					// Columns 0 and 1 are PLACES_ID and POS, so the image data is read from
					// columns 2 to 5.
					images[i] = cursor.getString(2);
					thumbs[i] = cursor.getString(3);
					imageNames[i] = cursor.getString(4);
					thumbNames[i] = cursor.getString(5);
					i++;
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// With no image rows, i stays 0, so the place gets size 0 and four arrays of nulls.
		aPlace.setImageSize(i);
		aPlace.setImagenames(imageNames);
		aPlace.setThumbnames(thumbNames);
		aPlace.setImages(images);
		aPlace.setThumbs(thumbs);
	}

	/**
	 * Get All Places from database NOT CLEARED
	 *
	 * @param db
	 * @return
	 */
	public List<Place> getAllPlaces(final SQLiteDatabase db) {
		final List<Place> places = new ArrayList<Place>();
		db.beginTransaction();
		// Uses the same clearing filter and ordering as the category queries, but with no
		// duplicate-ID check, so every stored row for an ID is returned.
		final String query = "SELECT * FROM PLACES WHERE CLEARED <> '1' " + ORDERING + ";";
		final Cursor cursor = db.rawQuery(query, new String[] {});
		try {
			if (cursor.moveToFirst()) {
				do {
					final Place aPlace = getMapPlaceFromCursor(cursor);
					this.enrichImageInfos(aPlace, db);
					places.add(aPlace);
				} while (cursor.moveToNext());
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			super.close();
		}
		return places;
	}

	/**
	 * Pairs every uncleared place with its distance from (lat, lng) and sorts the pairs with
	 * PlaceDistanceComparator. getAllPlaces has already closed db, and nothing here uses it
	 * afterwards.
	 */
	public List<PairPlaceAndDistance> getAllPlacesSortedByPostion(final SQLiteDatabase db, final double lat, final double lng) {
		final List<Place> places = getAllPlaces(db);
		final List<PairPlaceAndDistance> result = new ArrayList<PairPlaceAndDistance>();
		for (final Place aPlace : places) {
			// Places with no parsable position get Double.MAX_VALUE from getDistance.
			result.add(new PairPlaceAndDistance(aPlace, getDistance(Double.valueOf(lat), Double.valueOf(lng), aPlace)));
		}
		final PlaceDistanceComparator comp = new PlaceDistanceComparator();
		Collections.sort(result, comp);
		return result;
	}

	/**
	 * Works like getPlacesByMainCategory but selects places through SUB_CAT_PLACE.
	 */
	public List<Place> getPlacesBySubCategory(final SQLiteDatabase db, final String subCategoryId) {
		final List<Place> places = new ArrayList<Place>();
		final List<String> ids = new ArrayList<String>();
		db.beginTransaction();
		final String query = "SELECT * FROM PLACES WHERE ID IN (SELECT PLACES_ID FROM SUB_CAT_PLACE WHERE ID  = ?) AND CLEARED <> '1' " + ORDERING + ";";
		final Cursor cursor = db.rawQuery(query, new String[] { subCategoryId });
		try {
			if (cursor.moveToFirst()) {
				do {
					final Place aPlace = getMapPlaceFromCursor(cursor);
					this.enrichImageInfos(aPlace, db);
					// Keeps only the first row per ID in ORDERING order, as the main category
					// query does.
					if (!ids.contains(aPlace.getId())) {
						ids.add(aPlace.getId());
						places.add(aPlace);
					}
				} while (cursor.moveToNext());
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			super.close();
		}
		return places;
	}

	/**
	 * Returns a new Place Object made from a Database Cursor
	 *
	 * @param cursor
	 * @return
	 */
	private Place getMapPlaceFromCursor(final Cursor cursor) {
		final Place aPlace = new Place();
		// Each index follows the PLACES column order. Reordering that table's columns would shift
		// every field read here.
		aPlace.setId(cursor.getString(0));
		aPlace.setCompany(cursor.getString(1));
		aPlace.setPreName(cursor.getString(2));
		aPlace.setLastName(cursor.getString(3));
		aPlace.setDescription(cursor.getString(4));
		aPlace.setZip(cursor.getString(5));
		aPlace.setPlace(cursor.getString(6));
		aPlace.setStreet(cursor.getString(7));
		aPlace.setPhone(cursor.getString(8));
		aPlace.setMobilPhone(cursor.getString(9));
		aPlace.setFax(cursor.getString(10));
		aPlace.setMail(cursor.getString(11));
		aPlace.setHomepage(cursor.getString(12));
		aPlace.setLat(cursor.getString(13));
		aPlace.setLng(cursor.getString(14));
		aPlace.setRenew(cursor.getString(15));
		aPlace.setCommercial(cursor.getString(16));
		aPlace.setCleared(cursor.getString(17));
		aPlace.setTimestamp(cursor.getString(18));
		aPlace.setFacebook(cursor.getString(19));
		return aPlace;
	}

	/**
	 * Runs without a transaction and returns null when no uncleared row has this ID.
	 */
	public Place getPlaceById(final SQLiteDatabase db, final String placeId) {
		final String query = "SELECT * FROM PLACES WHERE ID = ? AND CLEARED <> '1';";
		final Cursor cursor = db.rawQuery(query, new String[] { placeId });
		Place aPlace = null;
		try {
			if (cursor.moveToFirst()) {
				// If several rows share the ID, each one is mapped and enriched in turn, and the
				// last row the cursor yields is returned.
				do {
					aPlace = getMapPlaceFromCursor(cursor);
					this.enrichImageInfos(aPlace, db);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			super.close();
		}
		return aPlace;
	}

	/**
	 * Gets the distance from the users position to the give place
	 *
	 * @param lat
	 * @param lng
	 * @param aPlace
	 * @return Distance in meters, or Double.MAX_VALUE if the place has no usable position
	 */
	private double getDistance(final Double lat, final Double lng, final Place aPlace) {
		double dist = Double.MAX_VALUE;
		// A null or empty latitude means the place has no position, so the distance stays at
		// MAX_VALUE.
		if (aPlace.getLat() != null && aPlace.getLat().length() > 0) {
			try {
				// Any exception, such as unparsable text or a null longitude, is swallowed and
				// leaves MAX_VALUE. The place is passed as the first point and the user as the
				// second, which does not change the symmetric result.
				dist = distFrom(Double.valueOf(aPlace.getLat()), Double.valueOf(aPlace.getLng()), lat, lng);
			} catch (final Exception e) {
				// Do Nothing
			}
		}
		return dist;
	}

	/**
	 * Calc distance between two Geo-Locations
	 *
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return Distance in meters
	 */
	public static double distFrom(final double lat1, final double lng1, final double lat2, final double lng2) {
		// Applies the haversine formula with the earth's radius in miles and converts the result
		// to meters at the end.
		final double earthRadius = 3958.75;
		final double dLat = Math.toRadians(lat2 - lat1);
		final double dLng = Math.toRadians(lng2 - lng1);
		final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2)
				* Math.sin(dLng / 2);
		// c is the central angle between the two points in radians.
		final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		final double dist = earthRadius * c;
		// Converts miles to meters. Two points one degree of latitude apart on the same meridian
		// give dLat of about 0.017453 rad, c of about 0.017453, about 69.09 miles, and a result of
		// about 111,170 meters.
		final double meterConversion = 1609;
		return dist * meterConversion;
	}
}
