/*
 * Holds a pair of public strings, search and replace, with no behavior.
 */
package com.sap.hana.mii.protocol.handler;

public class MIINameMapping 
{
	public String search;
	public String replace;
}
