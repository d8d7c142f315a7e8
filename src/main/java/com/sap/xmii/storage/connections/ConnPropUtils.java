package com.sap.xmii.storage.connections;

/**
 * Helpers for reading connection properties, which the connection store keeps as strings.
 */
public class ConnPropUtils {

	private ConnPropUtils() {
	}

	/**
	 * The number the text holds, or the default when the text is missing or not a whole number.
	 */
	public static int parseInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
