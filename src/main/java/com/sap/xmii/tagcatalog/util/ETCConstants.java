/*
 * Gathers the fixed string keys, numeric ids and result codes used across the tag catalog code as
 * public static final constants, grouped by comments into areas: lists and paste results, property
 * and category names, preshipped categories and properties, virtual meters and KPIs, analysis
 * states, column titles, result codes and node authorization keys. The class has no state and no
 * methods. Because each field is a compile-time constant set from a literal, Java copies its value
 * into every class that reads it. Changing a value therefore needs those classes recompiled too.
 */
package com.sap.xmii.tagcatalog.util;

public class ETCConstants {
	
	/**
	 * These keys are case-sensitive text; the duplicate lists are separate keys that differ from
	 * the plain lists by the Duplicate prefix.
	 */
	public static final String TAGGROUP_LIST = "TagGroupList";
	public static final String TAG_LIST = "TagList";
	public static final String DUPLICATE_TAGGROUP_LIST = "DuplicateTagGroupList";
	public static final String DUPLICATE_TAG_LIST = "DuplicateTagList";
	
	public static final String PASTE_SUCCESSFUL = "PasteSuccessful";
	public static final String MAP_SUCCESSFUL= "MapSuccessful";
	
	/**
	 * The duplicate indicators are the strings "true" and "false", not booleans, so a test must
	 * compare text, for example "true".equals(flag); Boolean.parseBoolean turns them into true and
	 * false.
	 */
	public static final String DUPLICATE_EXISTS_INDICATOR ="true";
	public static final String NO_DUPLICATE_EXISTS_INDICATOR ="false";
	
	public static final String CUSTOM_PROPERTY = "Custom Property";
	public static final String CUSTOM = "Custom";
	public static final String PROPERTY_SET = "Property Set";
	public static final String PROP_SET_ADD = "Add";
	public static final String PROP_SET_DELETE = "Delete";
	
	public static final String SEMICOLON = ";";
	/**
	 * The pipe is a regular-expression metacharacter, so "a|b".split(PIPE_SEPARATOR) gives "a",
	 * "|", "b" instead of "a", "b"; Pattern.quote or the pattern "\\|" keeps it literal.
	 */
	public static final String PIPE_SEPARATOR = "|";
	public static final String PERCENTAGE = "%";
	
	public static final String PLANT_INFORMATION_CATALOG = "Plant Information Catalog";
	public static final String NAME = "Name";
	public static final String DESCRIPTION = "Description";
	public static final String NAMESPACE = "Namespace";
	public static final String CATEGORY = "Category";
	public static final String CREATEDBY = "CreatedBy";
	public static final String LOCKEDBY = "LockedBy";
	public static final String OPERATION = "Operation";
	public static final String DATASERVER = "DataServer";
	public static final String ANALYSISRELEVANT = "AnalysisRelevant";
	/**
	 * PROPERTYALIAS and ALIAS hold the same text "Alias", so a received string cannot show which
	 * constant produced it; the same holds below for Type, Name, Delete, Expression, Description
	 * and ETCObjectType.
	 */
	public static final String PROPERTYALIAS = "Alias";
	public static final String PROPERTYALIASNAME = "AliasName";
	public static final String SERVERNAMESPACE = "ServerNameSpace";
	public static final String ALIAS = "Alias";
	public static final String DATATYPE = "DataType";
	public static final String VALUE = "Value";
	public static final String VALUES = "Values";
	public static final String TYPICALVALUE = "TypicalValue";
	public static final String ENGG_HIGH = "EngineeringHigh";
	public static final String ENGG_LOW = "EngineeringLow";
	public static final String PROP_SETS = "PropertySets";
	public static final String PROPERTY = "Property";
	public static final String TYPE = "Type";
	public static final String SRCHKEYWORDS = "SearchKeyWords";
	public static final String SERVERNAME = "ServerName";
	public static final String TRANSLATE = "Translate";
	public static final String LANGUAGE = "Language";
	/**
	 * The value ends in a space, so appending a code gives "Fault Code 42" with no extra
	 * separator.
	 */
	public static final String FAULT_CODE = "Fault Code ";
	
	public static final String MAPPING_TYPE = "MappingType";
	
	// Special text or values for virtual meter
	public static final String VIRTUAL_EXPR = "Expression";
	
	// KPI Object
	public static final String KPI_OBJECT = "KPIObject";
	public static final String KPI_PATH = "Path";
	public static final String DIMENSIONS = "Dimensions";
	public static final String DIMENSION = "Dimension";
	public static final String DIM_VALUE_TYPE = "Type";
	/**
	 * Dimension value types are the strings "1", "2" and "3", so they are matched with equals
	 * against text, not with == against integers.
	 */
	public static final String DIM_CONSTANT = "1";
	public static final String DIM_PROPERTY = "2";
	public static final String DIM_GROUP = "3";

	//Types defined for Category
	public static final String CATEGORY_TYPE = "ETCObjectType";
	public static final String CATEGORY_ICON_PATH = "IconPath" ;
	public static final String CATEGORY_IS_DISCRETE = "IsDiscrete" ;
	
	//Types defined for Data Catalog node types
	public static final String ROOT = "Root";
	/**
	 * Root, Group and Tag are the three node-type values declared for the catalog tree.
	 */
	public static final String TAGGROUP = "Group";
	public static final String TAG = "Tag";
	
	// SAP reserved words
	public static final String PRESHIPPED_PREFIX = "SAP_";
	/**
	 * Each preshipped category name and the preshipped property-set name begin with
	 * PRESHIPPED_PREFIX, so "SAP_Plant".startsWith("SAP_") is true; the longitude, latitude and
	 * icon-path labels are plain display text that do not.
	 */
	public static final String SAP_PLANT = "SAP_Plant";
	public static final String SAP_WORKCENTER = "SAP_WorkCenter";
	public static final String SAP_CAPACITY = "SAP_Capacity";
	public static final String SAP_FUNCLOCATION = "SAP_FunctionalLocation";
	public static final String SAP_EQUIPMENT = "SAP_Equipment";
	public static final String SAP_MEASUREMENTPOINT = "SAP_MeasurementPoint";
	public static final String SAP_COMMONS = "SAP_Commons";
	public static final String SAP_GEOLOCATION = "SAP_GeoLocation";
	public static final String SAP_LONGITUDE = "Longitude (WGS84)";
	public static final String SAP_LATITUDE = "Latitude (WGS84)";
	public static final String SAP_COMMONS_NODE_ICON_PATH = "Node Icon Path";
	public static final String PRESHIPPED_PROPERTY_SET_TAG = "SAP_PCo Metadata";
	/**
	 * -1 lies below every preshipped category id, which run from 1 to 5, so it cannot clash with
	 * one.
	 */
	public static final long DEFAULTCATEGORYID = -1;
	
	// preshipped property ids
	public static final long PROPERTY_PLANT_ID_ID = 30;
	/**
	 * Property ids are not in declaration order: plant uses 30 to 33, functional location 34 to 38
	 * and 67 to 71, equipment 39 to 43 and 65 to 66, work center 54 to 59, capacity 60 to 64; no
	 * id is used twice.
	 */
	public static final long PROPERTY_PLANT_NAME_ID = 31;
	public static final long PROPERTY_PLANT_COUNTRY_ID = 32;
	public static final long PROPERTY_PLANT_ADDRESS_ID = 33;
	
	public static final long PROPERTY_WORKCENTER_ID_ID = 55;
	public static final long PROPERTY_WORKCENTER_NAME_ID = 56;
	public static final long PROPERTY_WORKCENTER_DESCRIPTION_ID = 57;
	public static final long PROPERTY_WORKCENTER_TYPE_ID = 58;
	public static final long PROPERTY_WORKCENTER_CATEGORY_ID = 59;
	public static final long PROPERTY_WORKCENTER_PLANT_ID = 54;

	public static final long PROPERTY_FL_FLOC_ID = 34;
	public static final long PROPERTY_FL_DESCRIPTION_ID = 35;
	public static final long PROPERTY_FL_CATEGORY_ID = 36;
	public static final long PROPERTY_FL_MAINTPLANT_ID = 37;
	public static final long PROPERTY_FL_PLANPLANT_ID = 38;
	public static final long PROPERTY_FL_FLOCLABEL_ID = 67;
	public static final long PROPERTY_FL_PLANGRP_ID = 68;
	public static final long PROPERTY_FL_LABELSYS_ID = 69;
	public static final long PROPERTY_FL_STRIND_ID = 70;
	public static final long PROPERTY_FL_SORTFLD_ID = 71;
	
	public static final long PROPERTY_EQUIP_EQNR_ID = 39;
	public static final long PROPERTY_EQUIP_DESCRIPTION_ID = 40;
	public static final long PROPERTY_EQUIP_CATEGORY_ID = 41;
	public static final long PROPERTY_EQUIP_MAINTPLANT_ID = 42;
	public static final long PROPERTY_EQUIP_PLANPLANT_ID = 43;
	public static final long PROPERTY_EQUIP_SORTFLD_ID = 65;
	public static final long PROPERTY_EQUIP_PLANGRP_ID = 66;


	public static final long PROPERTY_CAPACITY_ID_ID = 60;
	public static final long PROPERTY_CAPACITY_NAME_ID = 63;
	public static final long PROPERTY_CAPACITY_PLANT_ID = 62;
	public static final long PROPERTY_CAPACITY_WORKCENTER_ID_ID = 61;
	public static final long PROPERTY_CAPACITY_NUMBER_OF_INDIVIDUAL_CAPACITY_ID = 64;


	// preshipped category ids
	public static final long CATEGORY_SAP_PLANT_ID = 1;
	/**
	 * Measurement point is 4 and work center 5, so the category ids cover 1 to 5 although they are
	 * declared out of numeric order.
	 */
	public static final long CATEGORY_SAP_FUNCTIONALLOCATION_ID = 2;
	public static final long CATEGORY_SAP_EQUIPMENT_ID = 3; 
	public static final long CATEGORY_SAP_WORKCENTER_ID  = 5;
	public static final long CATEGORY_SAP_MEASUREMENT_POINT_ID = 4;
	
	// SAP property set id
	
	public static final long PROPSET_SAP_PCOMETADATA_ID = 7;
	
	
	/**
	 * Mapping kinds are shorts; 1 and 3 are defined here and no constant holds 2.
	 */
	public static final short ERP_MAPPED_GROUP = 1;
	public static final short VIRTUAL_METER_MAPPED = 3;
	
	public static final String VITUAL_METER_EXPRESSION = "Expression";
	/**
	 * A single quote; used as a regular expression it matches just that character, since a quote
	 * has no special meaning in Java regex.
	 */
	public static final String VIRTUAL_EXP_REGEX = "'";
	
	public static final String VIRTUAL_METER_ID = "VirtualMeterID";
	public static final String VIRTUAL_TAG_PREFIX = "TAG";
	public static final String VIRTUAL_METER_NAMESPACE = "virtualTagNameSpace";
	public static final String VIRTUAL_METER_RUN_AT = "RunAtTime";
	public static final String VIRTUAL_METER_START_TIME = "VirtualMeterStartTime";
	public static final String VIRTUAL_METER_END_TIME = "VirtualMeterEndTime";
	
	/**
	 * Both flag pairs use 1 and 0, but with opposite sense: maximum mode is 1 and minimum 0, while
	 * small timestamp is 1 and large 0, so the pairs do not line up by value.
	 */
	public static final int EXTREME_MAX_MODE = 1;
	public static final int EXTREME_MIN_MODE = 0;
	public static final int TIMESTAMP_SMALL = 1;
	public static final int TIMESTAMP_LARGE = 0;
	public static final String VIRTUAL_TAG_TRX_PATH = "TransactionPath";
	public static final String VIRTUAL_TAG_TRX_OBJECTS = "TransactionObject";
	public static final String VIRTUAL_TAG_TRX_PARAMS = "TransactionParameters";
    /**
     * The transaction parameter keys reuse texts that other constants here also hold, such as
     * Name, Type and Value.
     */
    public static final String VIRTUAL_TAG_TRX_PARAM = "Parameter";
    public static final String VIRTUAL_TAG_TRX_PARAM_NAME = "Name";
    public static final String VIRTUAL_TAG_TRX_PARAM_TYPE = "Type";
    public static final String VIRTUAL_TAG_TRX_PARAM_SYSTEM_VALUE = "SystemValue";
    public static final String VIRTUAL_TAG_TRX_PARAM_VALUE = "Value"; 
    
	// XML node names
	public static final String GROUP_CATEGORY = "GroupCategory";
	public static final String TAG_CATEGORY = "TagCategory";
	public static final String CATEGORY_NAME = "CategoryName";
	public static final String ETC_OBJECT_TYPE = "ETCObjectType";
	public static final String PROP_SET = "PropertySet";
	public static final String GROUP_CAT_LIST = "GroupCatList";
	public static final String TAG_CAT_LIST = "TagCatList";
	/**
	 * "isDiscrete" differs from CATEGORY_IS_DISCRETE "IsDiscrete" only in the first letter's case,
	 * and String.equals treats the two as different.
	 */
	public static final String IS_DISCRETE = "isDiscrete";
	
	//PIC Analysis related
	public static final String PIC_ANALYSIS = "PIC_ANALYSIS";
	public static final String PIC_ANALYSIS_IN_PROGRESS = "IN PROGRESS";
	public static final String PIC_ANALYSIS_COMPLETED = "COMPLETED";
	public static final String PIC_ANALYSIS_COMPLETED_WITH_ERROR = "COMPLETED WITH ERROR";
	public static final String PIC_BLOCKING_CALL = "BLOCKING_CALL";
	/**
	 * The four-letter string "null", not a null reference; a path held as Java null does not equal
	 * it, and "null".equals(null) is false.
	 */
	public static final String PIC_KPI_NULL_PATH = "null"; 
	
	// PIC ETC related
	public static final String ETC_KPI_TABLE_PREFIX = "MIIG_Z";
	/**
	 * The two table prefixes differ only in their last character.
	 */
	public static final String ETC_PRODUCTEVENT_TABLE_PREFIX = "MIIG_P";
	// Column names
	public static final String COL_DESCRIPTION = "Description";
	public static final String COL_NAMESPACE = "Namespace";
	public static final String COL_OPERATION = "Operation";
	public static final String COL_INACTIVE = "Inactive";
	/**
	 * "Sync status" contains a space, unlike the other column titles, which are single words.
	 */
	public static final String COL_SYNCSTATUS = "Sync status";
	public static final String COL_CATEGORY = "Category";

    /**
     * Result codes run from 1001 to 1013 in steps of one, with no gaps or repeats.
     */
    public static final int CL_EMPTY = 1001;
    public static final int CL_APPROVE_ERROR = 1002;
    public static final int CL_SUBMIT_ERROR = 1003;
    public static final int CL_KPI_UOM_CHANGE_EMPTY = 1004;
    public static final int CL_KPI_DIMENSION_CHANGE = 1005;
    public static final int CL_KPI_NOT_EXISTED_AND_SUCCESS = 1006;
    public static final int CL_SUCCESS = 1007;
    public static final int CL_NOT_OPEN = 1008;
    public static final int CL_ERROR = 1009;
    public static final int CL_TAG_TRX_DOESNOT_EXIST = 1010;
    public static final int CL_TAG_TRX_PARAM_NOT_SAME = 1011;
    public static final int CL_TAG_TRX_PARAM_OUTPUT_NOT_CORRECT_MAP = 1012;
    public static final int CL_PRESENT_IN_JOB = 1013;
	
	/**
	 * The admin and authorization keys share the texts Name and PropagateToChildren, so one string
	 * value serves both sections.
	 */
	public static final String MANAGE_ADMIN ="NodeAdmins";
	public static final String MANAGE_ADMIN_GROUP = "AdminGroup";
	public static final String MANAGE_ADMIN_GROUP_NAME = "Name";
	public static final String MANAGE_ADMIN_GROUP_PROPAGATE = "PropagateToChildren";
	public static final String NODE_AUTHORIZATION_ADMIN ="NodeAuthorizationUserGroups";
	public static final String NODE_AUTHORIZATION_GROUP = "UserGroup";
	public static final String NODE_AUTHORIZATION_GROUP_NAME = "Name";
	public static final String NODE_AUTHORIZATION_GROUP_READ = "Read";
	public static final String NODE_AUTHORIZATION_GROUP_WRITE = "Write";
	public static final String NODE_AUTHORIZATION_GROUP_DELETE = "Delete";
	public static final String NODE_AUTHORIZATION_GROUP_EXECUTE = "Execute";
	public static final String NODE_AUTHORIZATION_GROUP_TRANSPORT = "Transport";
	/**
	 * The same text "PropagateToChildren" as MANAGE_ADMIN_GROUP_PROPAGATE.
	 */
	public static final String NODE_AUTHORIZATION_GROUP_PROPAGATE = "PropagateToChildren";
}
