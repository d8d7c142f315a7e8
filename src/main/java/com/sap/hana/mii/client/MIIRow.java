/*
 * Holds one result row as a fixed array of name/value properties, one slot per column.
 */
package com.sap.hana.mii.client;

public class MIIRow {
    public MIIProperty[] results;

    public String toString() {
        StringBuffer bff = new StringBuffer();
        return bff.toString();
    }
    
    public MIIRow(int numColumns) {
    	results = new MIIProperty[numColumns];
    }
}
