/*
 * Checked exception with no message or cause, built without arguments.
 */
package com.sap.xmii.xacute.properties.dao;

public class InvalidActivePropertyException extends Exception {

	public InvalidActivePropertyException() { }

}
