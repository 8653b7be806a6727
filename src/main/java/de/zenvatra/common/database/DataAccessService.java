/*
 * Gives the app one entry point to its local SQLite stores for banners, categories, places, sync
 * metadata and events. Each public method opens a readable or writable database from the matching
 * helper, hands the query or bulk write to that helper, closes the handle and returns the helper's
 * result. Main and sub categories are also held in static caches shared by every instance. A
 * lookup hits the database only until a non-empty list is cached. cleanCache empties both caches,
 * and the refresh methods leave them untouched.
 */
package de.zenvatra.common.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import de.zenvatra.common.domain.Banner;
import de.zenvatra.common.domain.Category;
import de.zenvatra.common.domain.Event;
import de.zenvatra.common.domain.Place;
import de.zenvatra.common.utils.PairPlaceAndDistance;
import de.zenvatra.common.utils.PerformanceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataAccessService {

    private CategoryDatabaseHelper categoryDbHelper;
    private PlacesDatabaseHelper placesDbHelper;
    private BannerDatabaseHelper bannerDbHelper;
    private MetaDataDatabaseHelper metaDataDbHelper;
    private EventsDatabaseHelper eventsDbHelper;

    String state = Environment.getExternalStorageState();

    /**
     * Cache of the main category list, static so it is shared by all instances; an empty list
     * means nothing is cached.
     */
    private static List<Category> mainCategories = new ArrayList<Category>();
    /**
     * Cache of sub category lists keyed by main category id; a missing or empty entry counts as
     * not cached.
     */
    private static HashMap<String, List<Category>> subCategories = new HashMap<String, List<Category>>();

    public DataAccessService(Context context) {
        categoryDbHelper = new CategoryDatabaseHelper(context);
        placesDbHelper = new PlacesDatabaseHelper(context);
        bannerDbHelper = new BannerDatabaseHelper(context);
        metaDataDbHelper = new MetaDataDatabaseHelper(context);
        eventsDbHelper = new EventsDatabaseHelper(context);
    }

    public void open() throws SQLException {
    }

    public void openReadOnly() throws SQLException {
    }

    public void close() {
    }

    /**
     * Writes the banners through a writable handle and returns whatever list the helper produces;
     * the handle is closed after the helper returns.
     */
    public List<String> refreshBanner(List<Banner> banners) {
        SQLiteDatabase aBannerDatabase = bannerDbHelper.getWritableDatabase();
        List<String> result = bannerDbHelper.insertOrUpdateBanner(aBannerDatabase, banners);
        aBannerDatabase.close();
        return result;
    }

    /**
     * The choice of banner is made by the helper; the database is opened for this one call and
     * closed again.
     */
    public Banner getRandomBanner(String bannerType) {
        SQLiteDatabase aBannerDatabase = bannerDbHelper.getReadableDatabase();
        Banner aBanner = bannerDbHelper.getRandomBanner(aBannerDatabase, bannerType);
        aBannerDatabase.close();
        return aBanner;

    }

    /**
     * Stores the categories but leaves both static caches as they are, so cached lookups keep
     * returning the old lists until cleanCache is called.
     */
    public List<String> refreshCategories(List<Category> categories) {
        SQLiteDatabase aCategoryDatabase = categoryDbHelper.getWritableDatabase();
        List<String> res = categoryDbHelper.insertOrUpdateCategories(aCategoryDatabase, categories);
        aCategoryDatabase.close();
        return res;
    }

    /**
     * When the cached list has at least one entry, returns that same list object and counts a hit.
     * Otherwise it counts a miss, loads the list from the database and caches it. Because an empty
     * result counts as a miss, an empty category table is queried again on every call.
     */
    public List<Category> getMainCategories() {
        List<Category> res;

        if (mainCategories.size() > 0) {
            PerformanceHelper.chacheHitGetMainCategories.incrementAndGet();
            res = mainCategories;
        } else {
            PerformanceHelper.chacheMissedGetMainCategories.incrementAndGet();
            SQLiteDatabase aCategoryDatabase = categoryDbHelper.getReadableDatabase();
            res = categoryDbHelper.getMainCategories(aCategoryDatabase);
            aCategoryDatabase.close();
            mainCategories = res;
        }

        return res;
    }

    /**
     * Uses the same rule per main category id: a stored list with entries is returned as is. A
     * missing or empty entry triggers a query, and the result, empty or not, is put under that id,
     * replacing the old entry. Unlike getMainCategories, no hit or miss counters are updated.
     */
    public List<Category> getSubCategoriesByMainCategory(String mainCategoryId) {
        List<Category> res;

        if (subCategories.get(mainCategoryId) != null && subCategories.get(mainCategoryId).size() > 0) {
            res = subCategories.get(mainCategoryId);
        } else {
            SQLiteDatabase aCategoryDatabase = categoryDbHelper.getReadableDatabase();
            res = categoryDbHelper.getSubCategoriesByMainCategory(aCategoryDatabase, mainCategoryId);
            aCategoryDatabase.close();
            subCategories.put(mainCategoryId, res);
        }

        return res;
    }

    /**
     * Sorting by distance from the given coordinates is done by the helper, which returns the
     * places as place and distance pairs.
     */
    public List<PairPlaceAndDistance> getPlacesSortedByGpsPosition(double lat, double lng) {
        SQLiteDatabase aPlacesDatabase = placesDbHelper.getReadableDatabase();
        List<PairPlaceAndDistance> res = placesDbHelper.getAllPlacesSortedByPostion(aPlacesDatabase, lat, lng);
        aPlacesDatabase.close();
        return res;
    }

    public List<Place> getAllPlaces() {
        SQLiteDatabase aPlacesDatabase = placesDbHelper.getReadableDatabase();
        List<Place> res = placesDbHelper.getAllPlaces(aPlacesDatabase);
        aPlacesDatabase.close();

        return res;
    }

    public List<Place> getPlacesByMainCategory(String mainCategoryId, int maxNumber) {
        SQLiteDatabase aPlacesDatabase = placesDbHelper.getReadableDatabase();
        List<Place> res = placesDbHelper.getPlacesByMainCategory(aPlacesDatabase, mainCategoryId, maxNumber);
        aPlacesDatabase.close();

        return res;
    }

    /**
     * Place data has no cache here, so the write needs no cache reset.
     */
    public List<String> refreshPlaces(List<Place> places) {
        SQLiteDatabase aPlacesDatabase = placesDbHelper.getWritableDatabase();
        List<String> res = placesDbHelper.insertOrUpdatePlaces(aPlacesDatabase, places);
        aPlacesDatabase.close();

        return res;
    }

    public List<Place> getPlacesBySubCategory(String subCategoryId) {
        SQLiteDatabase aPlacesDatabase = placesDbHelper.getReadableDatabase();
        List<Place> res = placesDbHelper.getPlacesBySubCategory(aPlacesDatabase, subCategoryId);
        aPlacesDatabase.close();

        return res;
    }

    public Place getPlaceById(String placeId) {
        SQLiteDatabase aPlacesDatabase = placesDbHelper.getReadableDatabase();
        Place res = placesDbHelper.getPlaceById(aPlacesDatabase, placeId);
        aPlacesDatabase.close();

        return res;
    }

    /**
     * Stores the hash as the single metadata value, replacing any earlier one.
     */
    public void insertOrUpdateHash(int hash) {
        SQLiteDatabase db = metaDataDbHelper.getWritableDatabase();
        metaDataDbHelper.insertOrUpdateHash(db, hash);
        db.close();
    }

    /**
     * Returns null when no hash has been stored yet, so callers must check before unboxing.
     */
    public Integer getLastSuccessFullHash() {
        SQLiteDatabase db = metaDataDbHelper.getReadableDatabase();
        Integer res = metaDataDbHelper.getLastSuccessFullHash(db);
        db.close();
        return res;
    }

    /**
     * Swaps in fresh empty collections, so the next category lookups read the database again.
     * Lists handed out earlier keep their contents, because the old objects are dropped, not
     * cleared.
     */
    public void cleanCache() {
        mainCategories = new ArrayList<Category>();
        subCategories = new HashMap<String, List<Category>>();
    }

    /**
     * Replaces the whole events table with the given list, since the helper deletes all rows
     * before inserting.
     */
    public void refreshEvents(List<Event> events) {
        SQLiteDatabase db = eventsDbHelper.getWritableDatabase();
        eventsDbHelper.insertOrUpdateEvents(db, events);
        db.close();
    }

    /**
     * Reads all events ordered by start text; closing the helper afterwards also closes the
     * database it opened.
     */
    public List<Event> getAllEvents() {
        SQLiteDatabase anEventsDatabase = eventsDbHelper.getReadableDatabase();
        List<Event> res = eventsDbHelper.getAllEvents(anEventsDatabase);
        eventsDbHelper.close();
        return res;
    }
}
