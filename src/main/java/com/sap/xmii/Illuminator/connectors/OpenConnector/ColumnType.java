/*
 * Maps a database column type name to a display label and to a numeric indicator. getTypeDesc
 * checks the configured integer, float and string substrings in that order, so the first match
 * wins. getTypeValue does a case-insensitive lookup in the parallel types and values arrays.
 */
package com.sap.xmii.Illuminator.connectors.OpenConnector;

public final class ColumnType {
	private static final String INTEGER_DESC = "Integer";
	private static final String FLOAT_DESC = "Float";
    private Parameters myParams;

    public ColumnType(Parameters params) {
        myParams = params;
    }
    
    private static int STRING_INDICATOR_VALUE = 1;
    private static int FLOAT_INDICATOR_VALUE = 2;
    private static int INTEGER_INDICATOR_VALUE = 3;

    private static String[] types = {"String", "Float", "Integer"};
    private static int[] values = {STRING_INDICATOR_VALUE, FLOAT_INDICATOR_VALUE, INTEGER_INDICATOR_VALUE};
    
    public String getTypeDesc(String sType) {
        // Matching is by substring. If strIntegerType is "int", then "bigint" yields Integer. Null
        // settings are skipped, and input with no match returns Unknown.
        if ((myParams.strIntegerType != null) && (sType.indexOf(myParams.strIntegerType) >= 0)) {
            return INTEGER_DESC;
        } else if ((myParams.strFloatType != null) && (sType.indexOf(myParams.strFloatType) >= 0)) {
        	return FLOAT_DESC;
        } else if ((myParams.strStringType != null) && (sType.indexOf(myParams.strStringType) >= 0)) {
        	return "String";
        } 
        return "Unknown";
    }
    
    public int getTypeValue(String sType) {
    	String curType = null;
    	int value = -1;
    	for (int i = 0; i < types.length; i++) {
    		curType = types[i];
    		// For example, "float" matches "Float" at index 1 and returns 2. An unmatched or null
    		// sType leaves the result at -1.
    		if (curType.equalsIgnoreCase(sType)) {
    			value = values[i];
    			break;
    		}
    	}
    	return value;
    }
}
