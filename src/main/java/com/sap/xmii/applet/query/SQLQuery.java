/*
 * Wraps an SQL query template whose settings are stored as string properties in the DataQuery
 * base, with get/set pairs for query text, parameters and query-builder parts. Each getter reads
 * the same property key that its setter writes. isTimeBasedQuery uses the current mode to choose
 * which of those properties to inspect for a dependence on a time range.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.util.StringUtil;

import java.util.Map;

public class SQLQuery extends DataQuery implements SQLQueryJS {

    //////////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////////////////////////////////////////////////

    public static final int MAX_TABLES = 10;
    public static final int MAX_COLUMNS = 128;
    public static final String TEMPLATE_TYPE_NAME = "SQLQuery";
    /**
     * isTimeBasedQuery matches these mode names ignoring case. FixedQuery, FixedQueryWithOutput
     * and Command inspect the raw query, Query inspects the builder parts, and TableList,
     * ColumnList, GroupList and TagList report false.
     */
    public static final String MODE_FIXEDQUERY = "FixedQuery";
    public static final String MODE_FIXEDQUERYWITHOUTPUT = "FixedQueryWithOutput";
    public static final String MODE_QUERY = "Query";
    public static final String MODE_COMMAND = "Command";
    public static final String MODE_TABLELIST = "TableList";
    public static final String MODE_COLUMNLIST = "ColumnList";
    public static final String MODE_GROUPLIST = "GroupList";
    public static final String MODE_TAGLIST = "TagList";

    public static final String AS_EXPRESSION = " AS ";
    public static final String DOT = ".";

    //////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////////////
    public SQLQuery(final String templateName, final Map<String, String> templateProperties) {
        super(templateName, templateProperties);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //  Public Methods
    //////////////////////////////////////////////////////////////////////////////////////
    public String getQueryType() {
        return TEMPLATE_TYPE_NAME;
    }

    /**
     * Query and QueryParams matter for time detection only in the fixed and command modes.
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
     * JoinExpr, FilterExpr and DateColumn are the builder parts that isTimeBasedQuery reads in
     * Query mode. SortExpr, GroupingExpr, Tables and Columns never affect that result.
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
     * A null mode matches no branch, because equalsIgnoreCase(null) is false, and so returns
     * false.
     */
    public boolean isTimeBasedQuery() {
        String mode = getMode();
        if (MODE_FIXEDQUERY.equalsIgnoreCase(mode) || MODE_FIXEDQUERYWITHOUTPUT.equalsIgnoreCase(mode) ||
                MODE_COMMAND.equalsIgnoreCase(mode)) {
            // The query text is checked before its parameters, and containsTimeIndicators
            // accepting either one returns true at once.
            if (containsTimeIndicators(getQuery()))
                return true;
            if (containsTimeIndicators(getQueryParams()))
                return true;
        } else if (MODE_QUERY.equalsIgnoreCase(mode)) {
            // A date column that StringUtil.isNullOrEmpty does not reject is enough by itself.
            // Otherwise the join and then the filter expression are tested, so a builder query
            // with no date column but a time indicator in its filter still returns true.
            if (!StringUtil.isNullOrEmpty(getDateColumn()))
                return true;
            if (containsTimeIndicators(getJoinExpr()))
                return true;
            if (containsTimeIndicators(getFilterExpr()))
                return true;
        }
        return false;
    }
}
