/*
 * Wraps a PCo query template whose settings are kept as string properties in the DataQuery base,
 * giving typed get/set pairs for tag selection, aggregates, SQL-style query parts and time-zone
 * options. Each getter reads the same property key that its setter writes. Non-string values are
 * stored as their String.valueOf text and parsed again when read. isTimeBasedQuery reads the
 * current mode first and then inspects only the properties that matter for that mode.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.util.StringUtil;

import java.util.Map;

public class PCoQuery extends DataQuery implements PCoQueryJS {

    //////////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////////////////////////////////////////////////
    public static final String TEMPLATE_TYPE_NAME = "PCoQuery";
    /**
     * Mode names are compared ignoring case against getMode() in isTimeBasedQuery. Any mode string
     * without a branch there, including these list, logs and pass-through modes, returns false.
     */
    public static final String MODE_PASS_THROUGH = "PassThrough";
    public static final String MODE_LOGS = "Logs";
    public static final String MODE_METADATA_LIST = "MetadataList";
    public static final String MODE_SECONDARY_LIST = "SecondaryList";

    public static final String MODE_AGGREGATE_LIST = "AggregateList";
    public static final String MODE_VIEW_LIST = "ViewList";

// Mode Strings

    public static final String MODE_TAG_RETRIEVE_QUERY = "TagRetrieveQuery";
    public static final String MODE_TAG_AGGREGATE_QUERY = "TagAggregateQuery";
    public static final String MODE_TAG_STORE_QUERY = "TagStoreQuery";

    public static final String MODE_DB_QUERY_BUILDER = "DBQueryBuilder";
    public static final String MODE_DB_FIXED_QUERY = "DBFixedQuery";
    public static final String MODE_DB_COMMAND_QUERY = "DBCommandQuery";


    public static final String MODE_TAG_FIXED_QUERY = "TagFixedQuery";


    //////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////////////
    public PCoQuery(final String templateName, final Map<String, String> templateProperties) {
        super(templateName, templateProperties);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //  Public Methods
    //////////////////////////////////////////////////////////////////////////////////////
    public String getQueryType() {
        return TEMPLATE_TYPE_NAME;
    }

    public String getSelectedTags() {
        return getProperty("SelectedTags");
    }

    public void setSelectedTags(String selectedTags) {
        setProperty("SelectedTags", selectedTags);
    }

    public String getSelectedTagsDisplayName() {
        return getProperty("SelectedTagsDisplayName");
    }

    public void setSelectedTagsDisplayName(String selectedTagsDisplayName) {
        setProperty("SelectedTagsDisplayName", selectedTagsDisplayName);
    }

    public String getSelectedTagsValue() {
        return getProperty("SelectedTagsValue");
    }

    public void setSelectedTagsValue(String selectedTagsValue) {
        setProperty("SelectedTagsValue", selectedTagsValue);
    }

    public String getSelectedTagsTime() {
        return getProperty("SelectedTagsTime");
    }

    public void setSelectedTagsTime(String selectedTagsTime) {
        setProperty("SelectedTagsTime", selectedTagsTime);
    }

    public String getSelectedAggregates() {
        return getProperty("SelectedAggregates");
    }

    public void setSelectedAggregates(String selectedAggregates) {
        setProperty("SelectedAggregates", selectedAggregates);
    }

    /**
     * Falls back to 0 when the stored text is null or not a plain integer, because
     * Integer.parseInt throws NumberFormatException in both cases. For example "12" yields 12,
     * while "abc" or " 5" yield 0.
     */
    public int getIntegralFactor() {
        int factor = 0;
        try {
            factor = Integer.parseInt(getProperty("IntegralFactor"));
        } catch (NumberFormatException e) {
            //default to 0 integral factor
        }

        return factor;
    }


    /**
     * Stored as decimal text, so 7 becomes "7", which getIntegralFactor parses back.
     */
    public void setIntegralFactor(int integralFactor) {
        setProperty("IntegralFactor", String.valueOf(integralFactor));
    }

    public String getTagQuality() {
        return getProperty("TagQuality");
    }

    public void setTagQuality(String tagQuality) {
        setProperty("TagQuality", tagQuality);
    }

    public String getSelectedSecondaries() {
        return getProperty("SelectedSecondaries");
    }

    public void setSelectedSecondaries(String selectedSecondaries) {
        setProperty("SelectedSecondaries", selectedSecondaries);
    }

    public String getSelectedMetadata() {
        return getProperty("SelectedMetadata");
    }

    public void setSelectedMetadata(String selectedMetadata) {
        setProperty("SelectedMetadata", selectedMetadata);
    }

    /**
     * Query and QueryParams are scanned for time indicators only in the DBFixedQuery and
     * DBCommandQuery modes.
     */
    public String getQuery() {
        return getProperty("Query");
    }

    public void setQuery(String value) {
        setProperty("Query", value);
    }

    public String getQueryParams() {
        return getProperty("QueryParams");
    }

    public void setQueryParams(String value) {
        setProperty("QueryParams", value);
    }

    /**
     * JoinExpr and FilterExpr, together with DateColumn, feed the DBQueryBuilder branch of
     * isTimeBasedQuery. SortExpr, GroupingExpr, Tables and Columns are never inspected there.
     */
    public String getJoinExpr() {
        return getProperty("JoinExpr");
    }

    public void setJoinExpr(String value) {
        setProperty("JoinExpr", value);
    }

    public String getFilterExpr() {
        return getProperty("FilterExpr");
    }

    public void setFilterExpr(String value) {
        setProperty("FilterExpr", value);
    }

    public String getSortExpr() {
        return getProperty("SortExpr");
    }

    public void setSortExpr(String value) {
        setProperty("SortExpr", value);
    }

    public String getGroupingExpr() {
        return getProperty("GroupingExpr");
    }

    public void setGroupingExpr(String value) {
        setProperty("GroupingExpr", value);
    }

    public String getTables() {
        return getProperty("Tables");
    }

    public void setTables(String value) {
        setProperty("Tables", value);
    }

    public String getDateColumn() {
        return getProperty("DateColumn");
    }

    public void setDateColumn(String value) {
        setProperty("DateColumn", value);
    }

    public String getColumns() {
        return getProperty("Columns");
    }

    public void setColumns(String value) {
        setProperty("Columns", value);
    }

    /**
     * Stored as "true" or "false" under the UserTimeZone key.
     */
    public void setUseUserTimeZone(boolean userTz) {
        setProperty("UserTimeZone", String.valueOf(userTz));
    }

    /**
     * Boolean.valueOf yields true only for text equal to "true" ignoring case, so null or any
     * other text reads as false.
     */
    public boolean getUseUserTimeZone() {
        return Boolean.valueOf(getProperty("UserTimeZone")).booleanValue();
    }

    /**
     * This boolean flag lives under SourceSystemTimeZone, which is a different key from the zone
     * text that setSourceSystemTimeZone stores under TimeZone. Swapping the two keys would make
     * one setting overwrite the other.
     */
    public void setUseSourceSystemTimeZone(boolean sourceSystemTz) {
        setProperty("SourceSystemTimeZone", String.valueOf(sourceSystemTz));
    }

    public boolean getUseSourceSystemTimeZone() {
        return Boolean.valueOf(getProperty("SourceSystemTimeZone")).booleanValue();
    }

    /**
     * Stores the zone text itself under the TimeZone key, independent of the use-source-system
     * flag.
     */
    public void setSourceSystemTimeZone(String tz) {
        setProperty("TimeZone", tz);
    }

    public String getSourceSystemTimeZone() {
        return getProperty("TimeZone");
    }

    /**
     * A null mode matches no branch, because equalsIgnoreCase(null) is false, and so returns
     * false.
     */
    public boolean isTimeBasedQuery() {
        String mode = getMode();
        if (MODE_DB_FIXED_QUERY.equalsIgnoreCase(mode) || MODE_DB_COMMAND_QUERY.equalsIgnoreCase(mode)) {
            // In fixed and command modes the FixedQuery property, the query text and the query
            // parameters are checked in that order. The first one that containsTimeIndicators
            // accepts returns true at once.
            if (containsTimeIndicators(getProperty("FixedQuery")))
                return true;
            if (containsTimeIndicators(getQuery()))
                return true;
            if (containsTimeIndicators(getQueryParams()))
                return true;
        } else if (MODE_DB_QUERY_BUILDER.equalsIgnoreCase(mode)) {
            // In builder mode, a date column that StringUtil.isNullOrEmpty does not reject is
            // enough by itself. Otherwise the join expression and then the filter expression are
            // tested.
            if (!StringUtil.isNullOrEmpty(getDateColumn()))
                return true;
            if (containsTimeIndicators(getJoinExpr()))
                return true;
            if (containsTimeIndicators(getFilterExpr()))
                return true;
        } else if (MODE_TAG_STORE_QUERY.equalsIgnoreCase(mode)) {
            // For a tag store query only the HistoryWrite flag counts. Boolean.parseBoolean reads
            // "TRUE" as true, and null or "yes" as false.
            return Boolean.parseBoolean(getProperty("HistoryWrite"));
        } else if (MODE_TAG_RETRIEVE_QUERY.equalsIgnoreCase(mode)) {
            // A retrieve query is time based only for view "Event", matched with exact case, or
            // "Interpolate", matched ignoring case. For example "interpolate" gives true but
            // "event" gives false, and an empty or absent view falls through to false.
            String selectedView = getProperty("SelectedView");
            if (!StringUtil.isNullOrEmpty(selectedView)) {
                return "Event".equals(selectedView) ||
                        "Interpolate".equalsIgnoreCase(selectedView);
            }
        }
        return false;
    }


}
