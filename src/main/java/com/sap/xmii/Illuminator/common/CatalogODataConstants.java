/*
 * Holds the fixed string keys for catalog object details, such as objects, groups and tags, and
 * for their dynamic properties; the class has only constants and no behaviour.
 */
package com.sap.xmii.Illuminator.common;

public class CatalogODataConstants {
	/**
	 * Catalog (ObjectGroup,Tag etc) details
	 */
	public static final String OBJECT_DETAILS = "ObjectDetails";
	/**
	 * Each value is the literal key text, so changing a value changes every key built from it,
	 * while renaming a constant does not.
	 */
	public static final String ID = "Id";
	public static final String NAME = "Name";
	public static final String TAG_ALIAS = "TagAlias";
	public static final String OBJECT_TYPE = "ObjectType";
	public static final String NAMESPACE = "Namespace";
	public static final String DESCRIPTION = "Description";
	public static final String DATA_TYPE = "DataType";
	public static final String UNIT_OF_MEASURE = "UnitOfMeasure";
	public static final String SERVER_HOST = "ServerHost";
	public static final String SERVER_NAMESPACE = "ServerNamespace";
	public static final String ISINACTIVE = "IsInactive";
	public static final String DATASERVER = "DataServer";
	public static final String ONLYGROUP = "OnlyGroup";
	/**
	 * These three type values differ in case ("NUMERIC" against "Integer" and "Double"), so a
	 * case-sensitive comparison must use them exactly as written.
	 */
	public static final String NUMERIC_TYPE = "NUMERIC";
	public static final String INTEGER_TYPE = "Integer";
	public static final String DOUBLE_TYPE = "Double";

	public static final String GROUP = "Group";
	public static final String TAGGROUP = "TagGroup";
	public static final String TAG = "Tag";
	public static final String TYPE = "Type";

	/**
	 * Dynamic Property details
	 */

	public static final String PROPERTY_NAME = "PropertyName";
	public static final String PROPERTY_VALUE = "PropertyValue";

	public static final String PROPERTY_SET_NAME = "PropertySetName";

	public static final String PROPERTY_DESCRIPTION = "PropertyDescription";
	/**
	 * Unlike the other keys, these two values contain a space and must be used verbatim.
	 */
	public static final String DATA_TYPE_PROPERTY = "Data Type";
	public static final String UNIT_OF_MEASURE_PROPERTY = "Unit of Measure";

	public static final String GET_ALL_PROPERTIES = "GetAllProperties";

	public static final String IGNORE_DATA_TYPE = "IgnoreDataType";

	public static final String ICON_PATH = "IconPath";

	public static final String KPI_PATH = "KpiPath";

	public static final String IS_VIRTUAL_METER = "IsVirtualMeter";

	public static final String TRAX_PATH = "TransactionPath";

	public static final String VIRTUAL_EXPR = "VirtualExpression";

	public static final String LONGITUDE = "Longitude";

	public static final String LATITUDE = "Latitude";

	public static final String GPS = "GPS";

	public static final String PERMISSION = "Permission";

}
