/*
 * Holds the string names of the XML result format: a Rowsets root with date and version
 * attributes, Rowset elements with Columns and Row children, FatalError, Messages and HyperLinks
 * elements, plus null-value placeholders and absolute XPath expressions built from the same tag
 * names.
 */
package com.sap.xmii.common;

/**
 * Public XML Response definitions.
 */

public class IllumXmlConstants
{

    /*
     * ************************************************************************
     * Tag names.
     * *************************************************************************
     */

    public final static String ROWSETS_TAG = "Rowsets";
    /**
     * Attribute names on the Rowsets root element.
     */
    public final static String DATE_CREATED_ATTRIBUTE = "DateCreated";
    public final static String VERSION_ATTRIBUTE = "Version";
    public final static String STARTDATE_ATTRIBUTE = "StartDate";
    public final static String ENDDATE_ATTRIBUTE = "EndDate";
    public final static String CACHEDTIME = "CachedTime";

    public final static String ROWSET_TAG = "Rowset";
    public final static String ROW_TAG = "Row";

    public final static String COLUMNS_TAG = "Columns";
    public final static String COLUMN_TAG = "Column";
    /**
     * XML names are case-sensitive, so this capitalized Name is distinct from the lowercase
     * NAME_ATTRIBUTE below.
     */
    public final static String COLUMN_NAME_ATTRIBUTE = "Name";
    public final static String COLUMN_SOURCECOLUMN_ATTRIBUTE = "SourceColumn";
    public final static String COLUMN_MINRANGE_ATTRIBUTE = "MinRange";
    public final static String COLUMN_MAXRANGE_ATTRIBUTE = "MaxRange";
    public final static String COLUMN_DESCRIPTION_ATTRIBUTE = "Description";
    public final static String COLUMN_SQLDATATYPE_ATTRIBUTE = "SQLDataType";

    public final static String FATALERROR_TAG = "FatalError";
    public final static String MESSAGES_TAG = "Messages";
    public final static String MESSAGE_TAG = "Message";
    public final static String NAME_ATTRIBUTE = "name";

    public final static String HYPERLINKS_TAG = "HyperLinks";
    public final static String HYPERLINK_TAG = "HyperLink";
    public final static String HYPERLINK_LABEL_ATTRIBUTE = "Label";

    /**
     * Minimal result document: one Rowset declaring a single column named Dummy and one Row whose
     * Dummy element holds 1; all three timestamps share one fixed value.
     */
    public final static String DUMMY_SOURCE_DOCUMENT = "<?xml version=\"1.0\"?><Rowsets DateCreated=\"1970-01-01T00:00:00\" Version=\"9.5\" StartDate=\"1970-01-01T00:00:00\" EndDate=\"1970-01-01T00:00:00\"><Rowset><Columns><Column Name=\"Dummy\" SourceColumn=\"Dummy\" Description=\"Dummy\" SQLDataType=\"1\" MinRange=\"0\" MaxRange=\"0\"/></Columns><Row><Dummy>1</Dummy></Row></Rowset></Rowsets>";

    /**
     * Null values.
     */

    public final static String NULL_STRING_VALUE = "---";
    /**
     * Placeholder strings for null text, numeric and date-time values.
     */
    public final static String NULL_NUMERIC_VALUE = "NA";
    public final static String NULL_DATETIME_VALUE = "TimeUnavailable";

    /**
     * Version
     */

    public final static String VERSION_VALUE = "11.0";

    /**
     * Xpath
     */

    public final static String FATAL_ERROR_XPATH = "/Rowsets/FatalError";
    /**
     * Absolute paths from the document root that use the tag names above; the row and column paths
     * match across every Rowset, not only the first.
     */
    public final static String MESSAGES_XPATH = "/Rowsets/Messages/Message";
    public final static String ALL_ROWS_XPATH = "/Rowsets/Rowset/Row";
    public final static String ALL_COLUMNS_XPATH = "/Rowsets/Rowset/Columns/Column";

}
