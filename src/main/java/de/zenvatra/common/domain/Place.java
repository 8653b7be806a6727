/*
 * Carries every column of a place as a string, except imageSize. Each place has six main and six
 * sub category slots, and five image arrays whose slots belong together by index. Setters store
 * what they are given unchanged. The arrays are kept by reference, so a caller that later edits an
 * array it passed in also changes this place. In the tests, the database side fills these objects
 * and filters them by category slot and by cleared.
 */
package de.zenvatra.common.domain;

/**
 * A place of the guide as read from the places plist and stored in the PLACES database. The image
 * arrays are parallel; imageSize tells how many of their slots are filled.
 */
public class Place {
    /**
     * The key the database reads use. getPlaceById returns null for a place that was filtered out
     * on insert.
     */
    private String id;
    private String company;
    private String name;
    private String preName;
    private String lastName;
    private String description;
    private String zip;
    private String place;
    private String street;
    private String phone;
    private String mobilPhone;
    private String fax;
    private String mail;
    private String homepage;
    /**
     * Coordinates are kept as text. Any caller that needs numbers must parse them and cope with
     * null or badly formed values.
     */
    private String lat;
    private String lng;
    /**
     * In the tests, getPlacesByMainCategory("5") finds places whose mainCategory1 is "5". These
     * six slots are independent fields, and unused ones stay null.
     */
    private String mainCategory1;
    private String mainCategory2;
    private String mainCategory3;
    private String mainCategory4;
    private String mainCategory5;
    private String mainCategory6;
    /**
     * In the tests, getPlacesBySubCategory("11") finds places whose subCategory1 is "11".
     * Refreshing a place with a different value replaces its old mapping, so it no longer turns up
     * under "11".
     */
    private String subCategory1;
    private String subCategory2;
    private String subCategory3;
    private String subCategory4;
    private String subCategory5;
    private String subCategory6;
    private String renew;
    private String commercial;
    /**
     * As the tests show, a place with "1" here is left out of every read, while "0" and an empty
     * value are kept. In the same test, the per-sub-category list drops one of two places that
     * share company and street, but getAllPlaces still counts both.
     */
    private String cleared;
    /**
     * A single timestamp for the whole place, apart from the per-image values in timestamps.
     */
    private String timestamp;
    private String facebook;
    /**
     * Counts the filled slots of the image arrays. It is 0 by default and is set separately from
     * the arrays. The tests set it to 1 along with one-element arrays, so keeping it in step with
     * the array lengths is up to the caller.
     */
    private int imageSize;
    /**
     * Every image array starts with length 0 rather than null, so a place without images can be
     * looped over safely.
     */
    private String[] images = new String[0];
    private String[] thumbs = new String[0];
    private String[] imagenames = new String[0];
    private String[] thumbnames = new String[0];
    /**
     * Slot i of images, thumbs, imagenames, thumbnames and timestamps all describe the same image.
     * The tests store null in thumbs, thumbnames and timestamps while filling images and
     * imagenames, so single slots may be null.
     */
    private String[] timestamps = new String[0];

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(final String company) {
        this.company = company;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getPreName() {
        return preName;
    }

    public void setPreName(final String preName) {
        this.preName = preName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(final String zip) {
        this.zip = zip;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(final String place) {
        this.place = place;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(final String street) {
        this.street = street;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getMobilPhone() {
        return mobilPhone;
    }

    public void setMobilPhone(final String mobilPhone) {
        this.mobilPhone = mobilPhone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(final String fax) {
        this.fax = fax;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(final String mail) {
        this.mail = mail;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(final String homepage) {
        this.homepage = homepage;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(final String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(final String lng) {
        this.lng = lng;
    }

    public String getMainCategory1() {
        return mainCategory1;
    }

    public void setMainCategory1(final String mainCategory1) {
        this.mainCategory1 = mainCategory1;
    }

    public String getMainCategory2() {
        return mainCategory2;
    }

    public void setMainCategory2(final String mainCategory2) {
        this.mainCategory2 = mainCategory2;
    }

    public String getMainCategory3() {
        return mainCategory3;
    }

    public void setMainCategory3(final String mainCategory3) {
        this.mainCategory3 = mainCategory3;
    }

    public String getMainCategory4() {
        return mainCategory4;
    }

    public void setMainCategory4(final String mainCategory4) {
        this.mainCategory4 = mainCategory4;
    }

    public String getMainCategory5() {
        return mainCategory5;
    }

    public void setMainCategory5(final String mainCategory5) {
        this.mainCategory5 = mainCategory5;
    }

    public String getMainCategory6() {
        return mainCategory6;
    }

    public void setMainCategory6(final String mainCategory6) {
        this.mainCategory6 = mainCategory6;
    }

    public String getSubCategory1() {
        return subCategory1;
    }

    public void setSubCategory1(final String subCategory1) {
        this.subCategory1 = subCategory1;
    }

    public String getSubCategory2() {
        return subCategory2;
    }

    public void setSubCategory2(final String subCategory2) {
        this.subCategory2 = subCategory2;
    }

    public String getSubCategory3() {
        return subCategory3;
    }

    public void setSubCategory3(final String subCategory3) {
        this.subCategory3 = subCategory3;
    }

    public String getSubCategory4() {
        return subCategory4;
    }

    public void setSubCategory4(final String subCategory4) {
        this.subCategory4 = subCategory4;
    }

    public String getSubCategory5() {
        return subCategory5;
    }

    public void setSubCategory5(final String subCategory5) {
        this.subCategory5 = subCategory5;
    }

    public String getSubCategory6() {
        return subCategory6;
    }

    public void setSubCategory6(final String subCategory6) {
        this.subCategory6 = subCategory6;
    }

    public String getRenew() {
        return renew;
    }

    public void setRenew(final String renew) {
        this.renew = renew;
    }

    public String getCommercial() {
        return commercial;
    }

    public void setCommercial(final String commercial) {
        this.commercial = commercial;
    }

    public String getCleared() {
        return cleared;
    }

    public void setCleared(final String cleared) {
        this.cleared = cleared;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(final String facebook) {
        this.facebook = facebook;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(final int imageSize) {
        this.imageSize = imageSize;
    }

    public String[] getImages() {
        return images;
    }

    /**
     * Stores the reference as given; no copy is made and imageSize is not updated.
     */
    public void setImages(final String[] images) {
        this.images = images;
    }

    public String[] getThumbs() {
        return thumbs;
    }

    public void setThumbs(final String[] thumbs) {
        this.thumbs = thumbs;
    }

    public String[] getImagenames() {
        return imagenames;
    }

    public void setImagenames(final String[] imagenames) {
        this.imagenames = imagenames;
    }

    public String[] getThumbnames() {
        return thumbnames;
    }

    public void setThumbnames(final String[] thumbnames) {
        this.thumbnames = thumbnames;
    }

    public String[] getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(final String[] timestamps) {
        this.timestamps = timestamps;
    }
}
