/*
 * Holds one event as plain strings, with a getter and setter for each field and no parsing.
 */
package de.zenvatra.common.domain;

/**
 * An event; startDate is yyyyMMdd, so events sort by it as text.
 */
public class Event {
    private String id;
    private String name;
    private String description;
    /**
     * Kept as text, not a date. Text order matches date order only while every value is exactly
     * eight digits; a value with separators or another length would sort out of place.
     */
    private String startDate;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }
}
