/*
 * Delimiter characters for expression parsing, one constant per role.
 */
package com.sap.xmii.xacute.common;

public class ParsingConstants {
	public  static final char OBJECT_METHOD_DELIMITER = '.';
	public  static final char XPATH_STARTNODE_DELIMITER = '{';
	public  static final char XPATH_ENDNODE_DELIMITER = '}';
	/**
	 * Start and end embed delimiters are both '#', so only position tells them apart.
	 */
	public  static final char EMBED_START_DELIMITER= '#';
	public  static final char EMBED_END_DELIMITER= '#';
}
