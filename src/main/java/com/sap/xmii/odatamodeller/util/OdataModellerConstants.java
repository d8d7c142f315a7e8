/*
 * Holds string constants: request mode names, SQL keyword fragments for building statements by
 * concatenation, and validation patterns.
 */
package com.sap.xmii.odatamodeller.util;

public class OdataModellerConstants {
	
	public final static String MODE_GET_ENTITY_LIST = "getEntityList";
	public final static String MODE_GET_ENTITY_DETAILS = "getEntityDetails";
	public final static String MODE_CHECK_ENTITY_NAME = "CheckEntityName";
	public final static String MODE_SAVE_ENTITY_DETAILS = "saveEntityDetails";	
	public final static String MODE_GET_NAVIGATION_DETAILS = "getNavigationDetails";
	public final static String MODE_GET_TARGET_COLUMNS = "getTargetColumns";
	public final static String MODE_UPDATE_ENTITY_DETAILS = "updateEntityDetails";
	public final static String MODE_DELETE_ENTITY = "deleteEntityDetails";
	public final static String MODE_ODATA_PERMISSION_CHECK = "ODataModellerCheckPermission";
	public final static String MODE_HELP = "ODataHelp";
	
	/**
	 * Keyword fragments carry their own surrounding spaces, so callers add no separators between
	 * them. For example, SELECT + "a" + FROM + "t" gives "SELECT a FROM t".
	 */
	public final static String SELECT = "SELECT ";
	public final static String SPACE = " ";
	public final static String COMMA_SEPARATOR = ",";
	public final static String FROM = " FROM ";
	public final static String WHERE = " WHERE ";
	public final static String AND = " AND ";
	public final static String ORDER_BY = " ORDER BY ";
	public final static String EQUALS = " = ";
	public final static String JOIN = " INNER JOIN ";
	public final static String ON = " ON ";
	public final static String DELETE = "DELETE ";
	public final static String QUESTION_MARK = "?";
	public final static String INSERT_INTO = "INSERT INTO ";
	/**
	 * VALUES has a leading space but no trailing one, so OPEN_BRACES can follow it directly,
	 * giving " VALUES(".
	 */
	public final static String VALUES = " VALUES";
	public final static String UPDATE = "UPDATE ";
	public final static String READ_OPERATION = "Read";
	public final static String WRITE_OPERATION = "Write ";
	public final static String SET = " SET ";
	public final static String OPEN_BRACES = "(";
	public final static String CLOSE_BRACES = ")";
	public final static String DOT_SEPARATOR = ".";
	
	//error constants
	public final static String UNIQUE_CONSTRAINT_CODE = "23";
	/**
	 * A single-character class that matches any character in several ASCII punctuation ranges, or
	 * any whitespace.
	 */
	public final static String PATTERN_STRING_2 = "[$-/:-?{-~!@#\"^`\\[\\]\\s]";
	/**
	 * Matches a digit at the start of the input.
	 */
	public final static String PATTERN_STRING_1 = "^[\\d]";
	public final static String EMPTY_STRING = "";

}
