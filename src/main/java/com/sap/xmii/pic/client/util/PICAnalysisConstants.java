/*
 * Shared string constants for analysis: a regex for splitting arithmetic expressions, time
 * drill-down level names, and prefixes that mark the source of a name. It also holds XML element
 * and attribute names for event-template info, shift patterns and tariffs, plus the flag strings
 * compared against their values. Several constants have the same text, such as "Name" and
 * "Description", so compare by the constant's role, not by its value.
 */
package com.sap.xmii.pic.client.util;

public class PICAnalysisConstants {
    /**
     * A character class that matches one of * / % ( ) - +, and also a literal '|', because '|'
     * means nothing special inside brackets. For example, "A*(B+C)".split on it gives A, an empty
     * string, B and C; the trailing empty token is dropped.
     */
    public static final String PIC_ANALYISI_EXPRESSION_PATTERN = "[\\*|/|%|(|)|\\-|\\+]";

    /**
     * The minute level ends with an underscore, but the other levels are bare words.
     */
    public static final String PIC_ANALYISI_DRILL_MIN = "Min_";

    public static final String PIC_ANALYISI_DRILL_HOUR = "Hour";

    public static final String PIC_ANALYISI_DRILL_SHIFT = "Shift";

    public static final String PIC_ANALYISI_DRILL_DAY = "Day";

    public static final String PIC_ANALYISI_DRILL_WEEK = "Week";

    public static final String PIC_ANALYISI_DRILL_MONTH = "Month";

    public static final String PIC_ANALYISI_DRILL_QUARTER = "Quarter";

    public static final String PIC_ANALYISI_DRILL_YEAR = "Year";

    public static final String DRILL_DOWN_TYPE_GB = "GroupByDrillDown";

    public static final String DRILL_DOWN_TYPE_PIC = "PICDrillDown";

    public static final String PIC_ANALYSIS_UOM = "UoM";

    public static final String PIC_ANALYSIS_FALSE = "false";

    /**
     * In a query string, a bare + decodes to a space, so a literal plus operator has to be sent as
     * its encoded form.
     */
    public static final String URL_ENCODE_PLUS = "%2B";
    public static final String LOGICAL_OPERATORS_PLUS = "+";
    /**
     * The trailing & lets this be put straight in front of further query parameters.
     */
    public static final String XML_CONTENT_INDICATOR = "Content-Type=text/xml&";

    public static final String PE_GET_ALL_PEINFO_FORWB = "getAllPEInfoForWB";
    public static final String PE_EVENT_TEMPLATE = "EventTemplate";
    public static final String PE_INFO = "PEInfo";
    public static final String PE_NAME = "peName";
    public static final String PE_TABLE_NAME = "tableName";
    public static final String PE_COLS = "peCols";
    /**
     * A column counts as analysis-relevant when its flag holds this single letter.
     */
    public static final String PE_ANALYSIS_RELEVANT_COL = "T";

    public static final String PE_EVENT_COLUMN = "EventColumn";
    public static final String PE_TMPLT_NAME = "Name";
    public static final String PE_TMPLT_DESC = "Description";
    public static final String PE_TMPLT_TMPLTTYPE = "TmpltType";

    public static final String PE_COL_TYPE = "ColumnType";
    public static final String PE_COL_CUSTTABLEID = "CustTableId";
    public static final String PE_COL_NAME = "ColumnName";
    public static final String PE_COL_DESC = "Description";
    public static final String PE_COL_TARGETTABLE = "TargetTable";
    public static final String PE_COL_TARGETCOL = "TargetColumn";
    public static final String PE_COL_JOINCONDITION = "JoinCondition";
    public static final String PE_COL_DATATYPE = "DataType";
    public static final String PE_COL_ANALYSISRELEVANT = "AnalysisRelevant";
    public static final String PE_COL_ISWEIGHT = "IsWeight";

    /**
     * Each prefix comes as a pair. The escaped regex form works with replaceAll or split, where an
     * unescaped [PE] would be a character class. The plain form is for concatenation or
     * startsWith. For example, "[PE]Flow".replaceAll(PE_PREFIX_REGEX, "") gives "Flow".
     */
    public static final String PE_PREFIX_REGEX = "\\[PE\\]";
    public static final String PE_PREFIX_STRING = "[PE]";

    public static final String KD_PREFIX_REGEX = "\\[DIM\\]";
    public static final String KD_PREFIX_STRING = "[DIM]";

    public static final String AWS_PREFIX_REGEX = "\\[AWS\\]";
    public static final String AWS_PREFIX_STRING = "[AWS]";

    public static final String NON_PE = "Non-PE";

    public static final String IS_DISCRETE = "T";

    /**
     * Names of the property sets that hold a tag's shift and tariff mappings.
     */
    public static final String SHIFT_MAPPING_PROPERTSET_NAME = "SAP_ShiftPattern";
    public static final String TARIFF_MAPPING_PROPERTSET_NAME = "SAP_Tariff";

    public static final String AWS = "Analysis With Shift";

    /**
     * The SHIFT* names are field names, while the SFT* tokens below are shorter and separate, so
     * don't mix the two groups.
     */
    public static final String SFT_HOUR_FIELD = "SHIFTHOUR";
    public static final String SFT_DAY_FIELD = "SHIFTDAY";
    public static final String SFT_WEEK_FIELD = "SHIFTWEEK";
    public static final String SFT_MONTH_FIELD = "SHIFTMONTH";
    public static final String SFT_QUARTER_FIELD = "SHIFTQUARTER";
    public static final String SFT_YEAR_FIELD = "SHIFTYEAR";

    public static final String KPI_GRANULARITY_SHIFT = "Shift";
    public static final String IS_TRUE = "true";

    public static final String SHIFT_HOUR_TOKEN = "SFTHOUR";
    public static final String SHIFT_NAME_TOKEN = "SFTNAME";
    public static final String SHIFT_DAY_TOKEN = "SFTDAY";
    public static final String SHIFT_WEEK_TOKEN = "SFTWEEK";
    public static final String SHIFT_MONTH_TOKEN = "SFTMONTH";
    public static final String SHIFT_QTY_TOKEN = "SFTQTY";
    public static final String SHIFT_YEAR_TOKEN = "SFTYEAR";

    /**
     * Element names for the shift-pattern XML tree, from the root down to each schedule and its
     * validity dates.
     */
    public static final String SHIFT_PATTERN_ROOT = "ShiftPatternRoot";
    public static final String SHIFT_PATTERN = "ShiftPattern";
    public static final String SHIFT_SCHEDULE = "ShiftSchedule";

    public static final String SHIFT_PATTERN_NAME = "Name";
    public static final String SHIFT_PATTERN_DESC = "Description";

    public static final String SHIFT_SCHEDULE_NAME = "Name";
    public static final String SHIFT_SCHEDULE_FROM = "ValidFromDate";
    public static final String SHIFT_SCHEDULE_TO = "ValidToDate";

    public static final String TARIFF = "TARIFF";

    public static final String TARIFF_ROOT = "TariffRoot";
    public static final String TARIFF_NODE = "Tariff";

    public static final String TARIFF_CAT_PATTERN = "CategoryPattern";
    public static final String TARIFF_CP_NAME = "Name";
    /**
     * The "Up" variants are separate names set beside the plain Name element.
     */
    public static final String TARIFF_CP_NAME_UP = "NameUp";
    public static final String TARIFF_COST_DATE = "CostDate";
    public static final String TARIFF_COST_RULE = "CostRule";

    public static final String TARIFF_NAME = "Name";
    public static final String TARIFF_NAME_UP = "NameUp";
    public static final String TARIFF_UOM = "UoM";
    public static final String TARIFF_EUOM = "EUoM";
    public static final String TARIFF_FROM_DATE = "FromDate";
    public static final String TARIFF_TO_DATE = "ToDate";
    public static final String TARIFF_FROM_HOUR = "FromHour";
    public static final String TARIFF_LAST_HOUR = "LastHour";
    public static final String TARIFF_PRICE = "Price";
    public static final String TARIFF_DESC = "Description";
    public static final String TARIFF_CAT_NAME = "CategoryName";

}
