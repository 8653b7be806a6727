package de.zenvatra.helgoland_app.general;

/**
 * App-wide settings. The base URL points at this machine; a run sets it with
 * -Dhelgoland.baseUrl=http://127.0.0.1:PORT and a test may assign it.
 */
public class Constants {
	public static final String aboutId = "900";
	public static final String appPrefix = "helgoland_app";

	public static String baseUrl = System.getProperty("helgoland.baseUrl", "http://127.0.0.1:8000");

	public static final String categoryFile = "kat2.plist";
	public static final String placesFile = "orte2.plist";
	public static final String eventsFile = "termine.plist";
	public static final String bannersFile = "banner.plist";
}
