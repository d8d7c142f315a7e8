/*
 * Holds a single constant, the slash-rooted path string of the Xacute WSDL file.
 */
package com.sap.xmii.xacute.common;

public class XacuteConstants {

    public static final String XACUTE_WSDL = "/com/sap/xmii/xacute/resources/Xacute.wsdl";
			
}
