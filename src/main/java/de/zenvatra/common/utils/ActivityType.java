/*
 * Kinds of screen; the About and Map screens record themselves through Helper.setLastActivityType.
 */
package de.zenvatra.common.utils;

public enum ActivityType {
	Undefined,
	List,
	Map,
	About,
	Distance,
	Place
}
