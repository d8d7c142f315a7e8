/*
 * String constants for the element names Globals, Transaction, Local, Inline and Persistent.
 */
package com.sap.xmii.xacute.common;

public class NamingConstants {
	public static final String GLOBALS_ELEMENT = "Globals";
	public static final String TRANSACTION_ELEMENT = "Transaction";
	public static final String LOCAL_ELEMENT = "Local";
	public static final String INLINE_ELEMENT = "Inline";
	public static final String PERSISTENT_ELEMENT = "Persistent";
}
