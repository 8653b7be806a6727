package de.zenvatra.common.domain;

/**
 * The categories and places plists read together from one zip.
 */
public class PairOfStrings {
    private final String first;
    private final String second;

    public PairOfStrings(final String first, final String second) {
        this.first = first;
        this.second = second;
    }
}
