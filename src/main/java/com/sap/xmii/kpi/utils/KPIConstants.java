/*
 * Collects the fixed names the KPI code shares: XML element and attribute names of a KPI
 * definition file, XPath strings built from those names, lifecycle-mode and data-type value lists,
 * time-bucket column names with display labels, and a regular expression for KPI expressions. That
 * pattern matches the words AND, and, or, OR, or any run of the characters in its bracket class.
 * Inside the brackets, | and each operator character count singly, so >= is matched as > followed
 * by =. Nearly every member is a compile-time constant; the localized lifecycle labels are instead
 * computed once, when the class is initialized. The arrays are shared instances whose elements any
 * caller can change, and the two VALID_ arrays are not final, so they can also be reassigned.
 */
package com.sap.xmii.kpi.utils;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

/**
 * Constants used by the KPI Builder.
 *
 */
public class KPIConstants
{
    /**
     * The three int modes and the three element strings below are listed in the same order:
     * -1/Undefined, 0/Base, 1/Composite.
     */
    public static final int UNDEFINED_MODE                = -1;
    public static final int BASE_KPI_MODE                 = 0;
    public static final int COMPOSITE_KPI_MODE            = 1;

    public static final String UNDEFINED_KPI_ELEMENT_VALUE  = "Undefined";
    public static final String BASE_KPI_ELEMENT_VALUE       = "Base";
    public static final String COMPOSITE_KPI_ELEMENT_VALUE  = "Composite";

    public static final String BASE_KPI_DEFINITION            = "BaseKPIDefinition";
    public static final String COMPOSITE_KPI_DEFINITION       = "CompositeKPIDefinition";
    public static final String KPI_DATA_SOURCE                = "KPIDataSource";

    /**
     * Mapping type codes, where -1 is the unset value, as it is for the modes above.
     */
    public static final int    UNDEFINED_MAPPING_TYPE         = -1;
    public static final int    NAME_MAPPING_TYPE              = 0;
    public static final int    POSITION_MAPPING_TYPE          = 1;
    
    public static final String APPEND_LIFECYCLE_MODE           = "Append";
    public static final String DELETE_LIFECYCLE_MODE           = "Delete";
    public static final String UPDATE_LIFECYCLE_MODE           = "Update";
    
    /**
     * Position in this array matches the _IDX_KPI constants below: index 0 is Append, 1 is Delete
     * and 2 is Update.
     */
    public static final String[] LIFECYCLE_MODES_KPI = new String[] { APPEND_LIFECYCLE_MODE, DELETE_LIFECYCLE_MODE,UPDATE_LIFECYCLE_MODE};
    /**
     * Same order as LIFECYCLE_MODES_KPI, but the labels come from the workbench localizer when
     * KPIConstants is first initialized, so they keep that locale for as long as the class is
     * loaded.
     */
    public static final String[] LIFECYCLE_MODES_LCL_KPI = new String[] { Workbench.getLocalizer().getLabel("XFLD_APPEND"), Workbench.getLocalizer().getLabel("XFLD_DELETE"),Workbench.getLocalizer().getLabel("XFLD_UPDATE")};
    
    /**
     * Indexes valid for both lifecycle arrays above.
     */
    public static final int APPEND_LIFECYCLE_MODE_IDX_KPI      = 0;
    public static final int DELETE_LIFECYCLE_MODE_IDX_KPI      = 1;
    public static final int UPDATE_LIFECYCLE_MODE_IDX_KPI      = 2;
    
    /**
     * Root element name; each XPath below that starts with a single slash begins with it.
     */
    public static final String KPI_DEFINITION_ELEMENT  = "KPIDefinition";

    public static final String KPI_GENERAL_ELEMENT     = "General";
    public static final String KPI_NAME_ELEMENT        = "KPIName";
    public static final String KPI_DESC_ELEMENT        = "KPIDescription";
    public static final String KPI_UOM_ELEMENT         = "UnitOfMeasure";
    public static final String KPI_IS_EQUIDISTANT      = "IsEquidistant";
    public static final String KPI_DATA_STORAGE_INTERVAL      = "DataStorageInterval";

    public static final String KPI_TARGET_ELEMENT      = "TargetValue";
    public static final String KPI_AGGREGATION_ELEMENT = "AggregationLogic";
    public static final String KPI_DATATYPE_ELEMENT    = "DataType";
    public static final String KPI_KPITYPE_DETAIL_ELEMENT  = "KPITypeDetail";
    public static final String KPI_KPITYPE_ELEMENT     = "KPIType";

    public static final String FROM_VALUE_ELEMENT      = "FromValue";
    public static final String TO_VALUE_ELEMENT        = "ToValue";

    public static final String RED_TAG                 = "Red";
    public static final String YELLOW_TAG              = "Yellow";
    public static final String GREEN_TAG               = "Green";
    public static final String KPI_CURRENT_DATE        = "CurrentDate";

    /**
     * Lower counterparts of the Yellow and Red tag names above.
     */
    public static final String LOWER_YELLOW_TAG_FOR_BIDI = "YellowLower";
    public static final String LOWER_RED_TAG_FOR_BIDI    = "RedLower";

    public static final String MODE_ELEMENT            = "Mode";
    public static final String DROP_AND_REMAP_ELEMENT  = "DropAndRemapCache";
    public static final String QUERY_TEMPLATE_ELEMENT  = "QueryTemplate";
    public static final String DISPLAY_TEMPLATE_ELEMENT = "DisplayTemplate";
    public static final String TIMEZONE                = "Timezone";

    public static final String DATA_PROVIDER_ELEMENT   = "DataProvider";
    public static final String DATA_PROVIDER_CLASS_ATTR = "DataProviderClass";
    public static final String TRANSACTION_OUTPUT_ATTR = "TransactionOutputParameter";
    public static final String TRANSACTION_ATTRIBUTE_MODE_ATTR = "TransactionAttributeMode";
    public static final String TRX_PERSISTENCE_MODE  = "PersistenceMode";
    public static final String TRX_LOG_LEVEL         = "LogLevel";

    public static final String KPI_LIST_ELEMENT        = "KPIList";
    public static final String KPI_ELEMENT             = "KPI";
    public static final String TIME_BASED              = "IsTimeBased";
    public static final String TIME_FIELD              = "TimeField";

    /**
     * Column names for minute buckets. Each has a display label below with the same minute count,
     * e.g. KPI_15MINUTE and Min_15.
     */
    public static final String _5MINUTES_FIELD         = "KPI_5MINUTE";
    public static final String _10MINUTES_FIELD        = "KPI_10MINUTE";
    public static final String _15MINUTES_FIELD        = "KPI_15MINUTE";
    public static final String _20MINUTES_FIELD        = "KPI_20MINUTE";
    public static final String _30MINUTES_FIELD        = "KPI_30MINUTE";

    public static final String _5MINUTES_FIELD_DISPLAY = "Min_5";
    public static final String _10MINUTES_FIELD_DISPLAY= "Min_10";
    public static final String _15MINUTES_FIELD_DISPLAY= "Min_15";
    public static final String _20MINUTES_FIELD_DISPLAY= "Min_20";
    public static final String _30MINUTES_FIELD_DISPLAY= "Min_30";

    public static final String DB_SYBASE         = "SYBASE";
    public static final String DB_SQL_SERVER     = "MS_SQL_SERVER";
    public static final String DB_ORACLE         = "ORACLE";

    public static final String QUARTER_MINUTES_GRANULARITY = "QuarterMinutesGranularity";
    public static final String QUARTER_GRANULARITY         = "QuarterGranularity";

    public static final String KPI_DIMENSIONS_ELEMENT  = "KPIDimensions";
    public static final String ATTRIBUTE_MAPPING_TYPE_ATTR = "SourceMapping";

    public static final String KPI_ATTRIBUTES_ELEMENT  = "KPIAttributes";
    public static final String KPI_ATTRIBUTE_ELEMENT   = "KPIAttribute";
    public static final String KPI_ATTR_ID_ELEMENT     = "Id";
    public static final String KPI_ATTR_NAME_ELEMENT   = "Name";
    public static final String KPI_EXPRESSION_ELEMENT  = "Expression";
    public static final String KPI_ATTR_DESC_ELEMENT   = "Description";
    public static final String KPI_ATTR_TYPE_ELEMENT   = "Type";
    public static final String KPI_ATTR_LENGTH_ELEMENT = "Length";
    public static final String KPI_ATTR_ISKEY_ELEMENT  = "IsKey";
    public static final String KPI_ATTR_DEFVAL_ELEMENT = "DefaultValue";

    public static final String ROLES_ASSIGNED_ELEMENT    = "RolesAssigned";

    public static final String KPI_ALERTS_ELEMENT        = "KPIAlerts";
    public static final String ENABLE_ALERTS             = "AlertsEnabled";
    public static final String RAISE_ALERTS_ALWAYS       = "RaiseAlertsAlwaysEnabled";
    public static final String KPI_LOADED_ALERT_ELEMENT  = "AlertsFileName";
    public static final String KPI_ALERT_OBJECTS_ELEMENT = "KPIAlertObjects";
    public static final String KPI_ALERT_OBJECT_ELEMENT  = "KPIAlertObject";

    public static final String KPI_ALERT_EXPRESSION           = "AlertExpression";
    public static final String KPI_ALERT_ROLES_ASSIGNED       = "KPIAlertRolesAssigned";
    public static final String KPI_ALERT_SHORTTEXT_PHVALUES   = "ShortTextPlaceholderValues";
    public static final String KPI_ALERT_LONGTEXT_PHVALUES    = "LongTextPlaceholderValues";
    public static final String PLACEHOLDER_VALUE              = "Value";

    public static final String DATA_TYPE_INTEGER        = "Integer";
    public static final String DATA_TYPE_FLOAT          = "Float";
    public static final String DATA_TYPE_DOUBLE         = "Double";
    public static final String DATA_TYPE_LONG           = "Long";

    /**
     * Holds the four data type names above, in that order. Because the field is not final, code
     * reading it sees whatever array was last assigned.
     */
    public static String[] VALID_KPI_DATATYPE_NAMES = new String[] {DATA_TYPE_INTEGER,
                                                                    DATA_TYPE_FLOAT,
                                                                    DATA_TYPE_DOUBLE,
                                                                    DATA_TYPE_LONG};

    /**
     * Stored in VALID_KPI_TYPE_NAMES in this order; Bi-directional contains a hyphen, so a
     * comparison must include it exactly.
     */
    public static final String POSITIVE         = "Positive";
    public static final String NEGATIVE         = "Negative";
    public static final String BIDIRECTIONAL    = "Bi-directional";

    public static String[] VALID_KPI_TYPE_NAMES = new String[] {POSITIVE,
                                                                NEGATIVE,
                                                                BIDIRECTIONAL};

    /**
     * Column names for calendar buckets. The display labels below follow in the same order, e.g.
     * KPI_WEEK pairs with Week.
     */
    public static final String HOUR_FIELD               = "KPI_HOUR";
    public static final String DAY_FIELD                = "KPI_DAY";
    public static final String WEEK_FIELD               = "KPI_WEEK";
    public static final String MONTH_FIELD              = "KPI_MONTH";
    public static final String QUARTER_FIELD            = "KPI_QUARTER";
    public static final String MINUTE_FIELD             = "KPI_MINUTE";
    public static final String YEAR_FIELD               = "KPI_YEAR";

    public static final String HOUR_FIELD_DISPLAY      = "Hour";
    public static final String DAY_FIELD_DISPLAY       = "Day";
    public static final String WEEK_FIELD_DISPLAY      = "Week";
    public static final String MONTH_FIELD_DISPLAY     = "Month";
    public static final String QUARTER_FIELD_DISPLAY   = "Quarter";
    public static final String MINUTE_FIELD_DISPLAY    = "Minute";
    public static final String YEAR_FIELD_DISPLAY      = "Year";

    /**
     * Built from the element names above: this one expands to /KPIDefinition/DataProvider/KPIList,
     * and the next to /KPIDefinition/DataProvider.
     */
    public static final String KPI_LIST_XPATH          = "/" + KPI_DEFINITION_ELEMENT + "/" + DATA_PROVIDER_ELEMENT + "/" + KPI_LIST_ELEMENT;
    public static final String KPI_DATA_PROVIDER_XPATH = "/" + KPI_DEFINITION_ELEMENT + "/" + DATA_PROVIDER_ELEMENT;
    /**
     * Both paths use literal Tasks/entry/worker steps; the first expands to
     * /KPIDefinition/Tasks/entry/worker/DeleteQuery. The last steps equal the DeleteQuery and
     * PostTrx keys that KPIWorker reads from its parameters.
     */
    public static final String KPI_DELETE_QUERY_FOR_TASK_XPATH = "/"+KPI_DEFINITION_ELEMENT + "/Tasks/entry/worker/DeleteQuery";
    public static final String KPI_POSTEXEC_TRX_XPATH          = "/"+KPI_DEFINITION_ELEMENT + "/Tasks/entry/worker/PostTrx";

    /**
     * These expand to /KPIDefinition/QueryTemplate and /KPIDefinition/DisplayTemplate.
     */
    public static final String KPI_VISUALIZATION_QUERY_TEMPLATE_XPATH  = "/" + KPI_DEFINITION_ELEMENT + "/" + QUERY_TEMPLATE_ELEMENT;
    public static final String KPI_VISUALIZATION_DISPLAY_TEMPLATE_XPATH = "/" + KPI_DEFINITION_ELEMENT + "/" + DISPLAY_TEMPLATE_ELEMENT;

    /**
     * Expands to /KPIDefinition/KPIAlerts/KPIAlertObjects.
     */
    public static final String KPI_ALERT_OBJECTS_ELEMENT_XPATH = "/" + KPI_DEFINITION_ELEMENT + "/" + KPI_ALERTS_ELEMENT + "/" + KPI_ALERT_OBJECTS_ELEMENT;

    public static final String KPI_INTERVAL_1           = "1";
    public static final String KPI_INTERVAL_60          = "60";

    /**
     * Several strings here repeat values from above: DELETE equals DELETE_LIFECYCLE_MODE, and
     * VALUE_DIM equals PLACEHOLDER_VALUE and VALUE. A plain string comparison cannot tell these
     * apart.
     */
    public static final String NEW                     = "New";
    public static final String EDIT                    = "Edit";
    public static final String DELETE                  = "Delete";

    public static final String VALUE_DIM               = "Value";
    public static final String TIMESTAMP_DIM           = "TimeStamp";
    public static final String ATTRIBUTES              = "Attributes";

    public static final String KPI_MONITOR             = "KPIMonitor";
    public static final String USER                    = "User";
    public static final String KPI_SRCH_TEMPLATE       = "KPISearchTemplate";
    public static final String KPI                     = "KPI";
    public static final String DIMENSION               = "Dimension";

    // Attributes
    public static final String NAME                    = "Name";
    /**
     * Names used in the KPI monitor file; NAME and DESCRIPTION hold the same strings as
     * KPI_ATTR_NAME_ELEMENT and KPI_ATTR_DESC_ELEMENT.
     */
    public static final String DESCRIPTION             = "Description";
    public static final String DURATION                = "Duration";
    public static final String MODE                    = "Mode";
    public static final String VALUE                   = "Value";
    public static final String START_DATE              = "StartDate";
    public static final String END_DATE                = "EndDate";
    public static final String CURRENT_KPI_FILE_ID     = "KPIFileId";
    public static final String PARENT_KPI_FILE_ID      = "ParentKPIFileId";
    public static final String KPI_HIERARCHY           = "Hierarchy";
    public static final String TIME_PERIOD             = "TimePeriod";
    public static final String SCHEDULE_INDICATOR      = "Schedule";

    // XPath's
    public static final String KPI_MONITOR_XML_PATH          = "//" + KPI_MONITOR;
    /**
     * These start with //, so they match at any depth; KPI_XML_PATH expands to
     * //KPIMonitor/User/KPISearchTemplate/KPI.
     */
    public static final String USER_XML_PATH                 = "//" + KPI_MONITOR + "/" + USER;
    public static final String KPI_SRCH_TEMPLATE_XML_PATH    = "//" + KPI_MONITOR + "/" + USER + "/" + KPI_SRCH_TEMPLATE;
    public static final String KPI_XML_PATH                  = "//" + KPI_MONITOR + "/" + USER + "/" + KPI_SRCH_TEMPLATE + "/" + KPI;

    // KPI Expression Parsing
    public static final String KPI_EXPRESSION_PATTERN   = "AND|and|or|OR|[>|<|>=|<=|=|!=|&|\\||\\+|\\-|\\*|/|%|!|^|(|)|,|#|\\.| ]+";
    /**
     * KPI_SQL_AND_WITH_WHITESPACES holds AND with one space on each side, so joining "a=1" and
     * "b=2" with it gives "a=1 AND b=2".
     */
    public static final String KPI_ALIAS_PREFIX         = "KPI_";
    public static final String KPI_TABLE_PREFIX         = "MDO";
    public static final String KPI_SQL_AND_WITH_WHITESPACES = " AND ";

    // Misc constants
    public static final int KPI_DIMENSION_AGGREGATION_PIC = 1;
}
