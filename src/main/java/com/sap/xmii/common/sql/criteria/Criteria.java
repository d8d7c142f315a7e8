/*
 * Marker type for matchables that form a boolean SQL condition, with shared operator strings.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;

public interface Criteria extends Matchable {
	
	public static final String EQUAL = "="; 
	public static final String LIKE = "LIKE";
	
}
