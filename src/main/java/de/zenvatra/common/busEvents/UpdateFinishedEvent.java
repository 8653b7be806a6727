/*
 * Bundles the category, place and event lists passed to the constructor into one object; the
 * getters hand back the same list references that were stored, and no setters exist to replace
 * them after construction.
 */
package de.zenvatra.common.busEvents;

import de.zenvatra.common.domain.Category;
import de.zenvatra.common.domain.Event;
import de.zenvatra.common.domain.Place;

import java.util.List;

public class UpdateFinishedEvent {
    private List<Category> categories;
    private List<Place> places;
    private List<Event> events;

    public UpdateFinishedEvent(final List<Category> categories, final List<Place> places, final List<Event> events) {
        this.categories = categories;
        this.places = places;
        this.events = events;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public List<Event> getEvents() {
        return events;
    }
}
