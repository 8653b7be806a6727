/*
 * Static flags, all false at start, that enable debugging per area.
 */
package de.zenvatra.common.utils;

public class DebugModeSetup {
	public static boolean debugEnabledForDatabase = false;
	public static boolean debugEnabledForMediaManager = false;
	public static boolean debugEnabledForActivity = false;
}
