/*
 * Orders place-distance pairs by ascending distance, so sorting with it puts the nearest place
 * first.
 */
package de.zenvatra.common.utils;

import java.util.Comparator;

public class PlaceDistanceComparator implements Comparator<PairPlaceAndDistance> {

	@Override
	public int compare(PairPlaceAndDistance pair0, PairPlaceAndDistance pair1) {
		
		return Double.compare(pair0.getDistance(), pair1.getDistance());
	}

}
