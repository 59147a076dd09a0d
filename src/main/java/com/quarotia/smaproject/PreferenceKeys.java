/*
 * Key names for preference entries that MainActivity reads and writes.
 */
package com.quarotia.smaproject;

public final class PreferenceKeys {

	public static String patternKey = "apppattern";
	public static String cityNameKey="cityName";
	public static String pinCodeKey="pinCode";
}
