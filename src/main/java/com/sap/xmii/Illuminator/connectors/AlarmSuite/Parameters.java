package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Provides storage class for connector parameters.<BR>
 * These parameters are determined at request time from the current query.
 */
public final class Parameters {

    /**
     * Format for date conversion in SQL queries.
     */
    static public final String DATE_CONVERSION_FORMAT = "MM/dd/yyyy HH:mm:ss";

    /**
     * Input parameters for this connector.
     */
    private InputParams input;
    /**
     * Beginning timestamp for query operations.
     */
    private long lbegin;
    /**
     * Ending timestamp for query operations.
     */
    private long lend;

    /**
     * Constructor.
     * @param data current query
     */
    protected Parameters(QueryData data) {
        this.input = data.getParameters();
        this.lbegin = data.getQueryTimes().getStartTime();
        this.lend = data.getQueryTimes().getEndTime();
    }

    /**
     * Returns Filter WHERE clause
     * @return filter statement
     */
    protected String getFilter() {
        return input.getParameter("FilterExpr");
    }

    /**
     * Returns the sort string for the data set.
     * @return sort order
     */
    protected String getSort() {
        return input.getParameter("SortExpr");
    }

    /**
     * Returns execution mode.
     * @return name of mode to be executed
     */
    protected String getExecMode() {
        return input.getParameter("Mode");
    }

    /**
     * Returns starting date used for SQL queries.
     * @return startdate for queries
     */
    protected String getStartDate() {
        return TimeUtil.timeToFormattedString(lbegin, DATE_CONVERSION_FORMAT);
    }

    /**
     * Returns ending date used for SQL queries.
     * @return enddate for queries
     */
    protected String getEndDate() {
        return TimeUtil.timeToFormattedString(lend, DATE_CONVERSION_FORMAT);
    }

    /**
     * Returns the date selection method.
     * @return date selection method or empty String if none specified
     */
    protected String getMethod() {
        String sMethod = input.getParameter("Method");
        if (sMethod == null) {
            sMethod = "";
        }
        return sMethod;
    }

    /**
     * Returns the number of rows to be returned.
     * @return row count
     */
    protected int getRowCount() {
        int iRowcount = 0;

        /* Get the number of rows to return - Input parameter first, Default second */
        try {
            iRowcount = Integer.parseInt(input.getParameter("RowCount"));
        } catch (NumberFormatException e) {
            //ignore, keep the default
        }
        return iRowcount;
    }

    /**
     * Returns the number of intervals to be returned.
     * @return intervall count
     */
    protected int getIntervals() {
        int IntervalCount = 1;

        /* Get the number of intervals to return - Input parameter first, Default second */
        try {
            IntervalCount = Integer.parseInt(input.getParameter("IntervalCount"));
        } catch (NumberFormatException e) {
            //ignore, keep the default
        }
        return IntervalCount;
    }

    /**
     * Sets start/end dates.
     * @param startdate starting date
     * @param enddate ending date
     */
    protected void setDateStrings(long startdate, long enddate) {
        this.lbegin = startdate;
        this.lend = enddate;
    }

    /**
     * clone() override
     * @return nothing
     * @throws CloneNotSupportedException always
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
