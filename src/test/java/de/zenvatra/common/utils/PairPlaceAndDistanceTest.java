/*
 * Checks the display text for a distance: whole meters below a thousand, and kilometers with one
 * decimal from a thousand on.
 */
package de.zenvatra.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PairPlaceAndDistanceTest {

	private static String readable(double meters) {
		return new PairPlaceAndDistance(null, meters).getHumanReadableDistance();
	}

	@Test
	public void metersBelowAThousandAndKilometersAbove() {
		assertEquals("7 m", readable(7.9));
		assertEquals("45 m", readable(45.6));
		assertEquals("345 m", readable(345.9));
		// 12999 m gives 12.9 and not 13.0, so kilometers are cut off, not rounded.
		assertEquals("1.0 Km", readable(1000));
		assertEquals("12.9 Km", readable(12999));
	}
}
