package com.sap.xmii.bobj.crystal.util;

/**
 * This class is responsible for throwing the Data Conversion Exceptions. 
 *
 */
public class DataConversionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Always carries the same fixed message and no cause, so callers cannot tell one conversion
	 * failure from another.
	 */
	public DataConversionException() {
		super("Converstion Exception");
	}
}
