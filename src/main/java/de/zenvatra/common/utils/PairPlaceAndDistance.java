package de.zenvatra.common.utils;

import de.zenvatra.common.domain.Place;

public class PairPlaceAndDistance {
	
	private Place place;

	/**
	 * Distance to this Place in Meters
	 */
	private Double distance;
	
	public PairPlaceAndDistance(Place aPlace, Double aDistance) {
		setPlace(aPlace);
		setDistance(aDistance);
	}
	
	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public Double getDistance() {
		return distance;
	}
	
	/**
	 * Gets a human readable distance from Meters to Meters + km
	 * if distance is over 1000 meter
	 */
	public String getHumanReadableDistance() {
		
		// Below 1000 m the value is cut to its integer digits from Double.toString, e.g. 345.9
		// gives "345 m". From 1000 m on it shows kilometres plus one truncated decimal, e.g. 12999
		// gives "12.9 Km". The distance must be non-null and non-negative.
		Double distanceInMeter = this.getDistance();
		
		Double distanceKm = 0.0;
		Double distanceM = 0.0;

		String distanceKmAsString = "0";
		
		String distanceMAsString = "0";
		
		distanceKm = Math.floor(distanceInMeter / 1000);
		
		distanceM = distanceInMeter - 1000*distanceKm;
		
		distanceMAsString = "" + distanceM;
		distanceKmAsString = "" + distanceKm;
		
		distanceKmAsString =distanceKmAsString.split("\\.")[0];		
		
		// first decimal of the km value: remaining meters in hundreds
		int distanceHundredMeters = (int) (distanceM / 100);
		
		if (distanceInMeter < 10) {
			return distanceMAsString.substring(0, 1) + " m";
		}
		else if (distanceInMeter < 100) {
			return distanceMAsString.substring(0, 2) + " m";
		}
		else if (distanceInMeter < 1000) {
			return distanceMAsString.substring(0, 3) + " m";
		}
		else {
			return distanceKmAsString + "." + distanceHundredMeters + " Km";
		}	
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

}
