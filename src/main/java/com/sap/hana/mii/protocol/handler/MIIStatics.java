/*
 * Holds shared, mutable static defaults: a retry count of five and three strings.
 */
package com.sap.hana.mii.protocol.handler;

public class MIIStatics 
{
	public static int connectionRetries = 5;
	public static String config_MiiServiceURL = "miiservice";
	public static String config_MiiCatalog = "miicatalog";
	public static String userkey = "MII";
}
