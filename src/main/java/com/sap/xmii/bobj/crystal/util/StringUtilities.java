package com.sap.xmii.bobj.crystal.util;

/**
 * Text helpers of the report driver's SQL reader.
 */
public final class StringUtilities {

	private StringUtilities() {
	}

	/**
	 * True when the text is not null and holds more than white space.
	 */
	public static boolean isStringValid(String value) {
		return value != null && value.trim().length() > 0;
	}

	/**
	 * Removes every single and double quote, so that quoted names and literals of the SQL
	 * ("Folder"."Query", 'A%', {escape '\'}) are read as plain text.
	 */
	public static String removeQuotes(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "").replace("\"", "");
	}

	/**
	 * The name of a catalog object without its file extension, e.g. "Shift.tqsql" gives "Shift";
	 * null gives null.
	 */
	public static String stripExtensionFromxMIIObject(String objectName) {
		if (objectName == null) {
			return null;
		}
		int dot = objectName.lastIndexOf('.');
		return dot > 0 ? objectName.substring(0, dot) : objectName;
	}
}
