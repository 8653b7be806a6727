package de.zenvatra.common.utils;

/**
 * Holds the last selections as shared static state. Each id/text pair is written together under
 * the class lock.
 */
public class Helper {

    /**
     * Empty string rather than null until a selection is set or after a reset, so readers can use
     * the value without a null check.
     */
    public static volatile String lastMainCategoryId = "";
    public static volatile String lastMainCategoryText = "";

    public static volatile String lastSubCategoryId = "";
    public static volatile String lastSubCategoryText = "";

    public static volatile String lastPlaceId = "";
    public static volatile String lastPlaceText = "";

    /**
     * Starts as an empty array, not null, so callers can iterate it before anything is stored.
     */
    public static volatile String[] listOfInternalStoredImages = new String[0];

    /**
     * Tells whether the banner should be shown.
     *
     * @return always true
     */
    public static boolean shouldBannerBeShowed() {
        return true;
    }

    /**
     * Stays Undefined until setLastActivityType is called.
     */
    public static volatile ActivityType lastActivityType = ActivityType.Undefined;

    /**
     * Set the last selected activity type
     */
    public static synchronized void setLastActivityType(final ActivityType aActivityType) {
        lastActivityType = aActivityType;
    }

    /**
     * Set the place id and the place display name
     *
     * @param aId   id of the selected place
     * @param aText display text of the place
     */
    public static synchronized void setLastPlace(final String aId, final String aText) {
        lastPlaceId = aId;
        lastPlaceText = aText;
    }

    /**
     * Readers see a matching id and text only if they also lock Helper.class while reading both
     * fields.
     */
    public static synchronized void setLastMainCategory(final String aId, final String aText) {
        lastMainCategoryId = aId;
        lastMainCategoryText = aText;
    }

    public static synchronized void setLastSubCategory(final String aId, final String aText) {
        lastSubCategoryId = aId;
        lastSubCategoryText = aText;
    }

    /**
     * Reset the last save place id and text
     */
    public static synchronized void resetLastPlace() {
        lastPlaceId = "";
        lastPlaceText = "";
    }

    public static synchronized void resetLastMainCategory() {
        lastMainCategoryId = "";
        lastMainCategoryText = "";
    }

    public static synchronized void resetLastSubCategory() {
        lastSubCategoryId = "";
        lastSubCategoryText = "";
    }
}
