package com.sap.xmii.system;

/**
 * Stores the current version build numbers
 */
public class VersionBuildNumber
{

	public static final int MAJOR_VERSION = 14;
	public static final int MINOR_VERSION = 0;
	/**
	 * Written with a leading zero, so this is an octal literal; 03 is still 3.
	 */
	public static final int SUBMINOR_VERSION = 03;
	public static final int BUILD = 36;

}
