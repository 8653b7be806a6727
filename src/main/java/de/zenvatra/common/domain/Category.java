/*
 * Holds one category node as strings for id, text and thumbnail, plus a list of child nodes. The
 * getters and setters pass values through unchanged.
 */
package de.zenvatra.common.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A main category with its sub categories (ukat), or a sub category with an empty ukat list.
 */
public class Category {
    private String id;
    private String text;
    private String thumb;
    private String thumbname;
    /**
     * Starts as an empty list, not null, so callers can loop over the children of a freshly built
     * category without a check. setUkat swaps in the caller's list object itself, so a fixed-size
     * list such as one from Arrays.asList, as the tests pass, cannot be added to afterwards.
     */
    private List<Category> ukat = new ArrayList<Category>();

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(final String thumb) {
        this.thumb = thumb;
    }

    public String getThumbname() {
        return thumbname;
    }

    public void setThumbname(final String thumbname) {
        this.thumbname = thumbname;
    }

    public List<Category> getUkat() {
        return ukat;
    }

    public void setUkat(final List<Category> ukat) {
        this.ukat = ukat;
    }
}
