/*
 * Deletes a path only when it ends in an xml, htm, html or xsl extension, in any letter case, and
 * names a regular file.
 */
package com.sap.xmii.Illuminator.xml;

import java.io.File;

public class XMLKiller {

	/**
	 * Private Constructor for a class whose methods are all static
	 */
	private XMLKiller() {
	}


	public static void Kill(final String path) {
		File f = new File(path);
		if (checkFileType(path))
						handleFile(f);
		
	}
	     
	private static void handleFile(File f) {

		if (f.isFile()) {
			f.delete();	
		}
	}
	
     private static boolean checkFileType(String name){
		boolean isxml = false;
		
		// With no dot, dot is -1 and the whole name is compared.
		int dot = name.lastIndexOf(".");
		String ext = name.substring(dot+1);
		if(ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("htm")|| ext.equalsIgnoreCase("html")|| ext.equalsIgnoreCase("xsl")){
			isxml = true;
		}
	return isxml;
	}
}
