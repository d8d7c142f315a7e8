package com.sap.xmii.tagcatalog.dao;

/**
 * Names of the table that maps tags to KPI dimensions at design time, and of its columns. The
 * runtime copy of the table is XMII_TAGKPIDIM_ACT with the same columns.
 */
public class DBConstants {

	public static final String TABLE_TAGKPIDIM = "XMII_TAGKPIDIM";
	public static final String TAGID = "TAGID";
	public static final String DIMENSION_NAME = "DIMENSIONNAME";
	public static final String VALUE_TYPE = "VALUETYPE";
	public static final String VALUE_PATH = "VALUEPATH";
	public static final String COLUMN_NAME = "COLUMNNAME";
}
