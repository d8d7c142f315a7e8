/*
 * Inserts KPI data rows for a named KPI by splitting the request's time range into intervals and
 * adding one INSERT per interval to a JDBC batch. For each interval, every attribute value comes
 * from the request (trimmed and required) or from the attribute's default, and is cut to its
 * column length. The value is then bound by position. Hour, day, week, month and year columns
 * (plus quarter and minute for some granularities) are appended from a calendar built from the
 * TimeStamp attribute or from a time token resolved by the private helper. The helper reads the
 * `parameters` field, so it only works after `processRequest` has assigned it. Equidistant KPIs
 * skip intervals whose minute is not a multiple of the storage interval.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.dao.MDODBUtils;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.system.SessionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AddBatchInsertProcessor extends Processor {
    /**
     * Assigned from the connector in processRequest and read by the helper method, so it holds the
     * parameters of the most recent request.
     */
    private KPIParameters parameters;

    public AddBatchInsertProcessor(KPIConnector parent) {
        super(parent);
    }

    @Override
    public void processRequest(QueryData data) throws Exception {
        // Set once any value is shortened to fit its column and never reset, so it also changes
        // the status message of every later interval in the same request.
        boolean isTruncated = false;
        String kpiPath = data.getParameters().getParameter("KPI");

        if (StringUtil.isNullOrEmpty(kpiPath)) {
            throw new KPIValidationException("NO_KPI_PARAM");
        }
        User user = SessionHandler.getUser(data.getRequest());
        RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(kpiPath, user);
        Connection connection = null;
        // A connection opened here is closed in the outer finally; a connection supplied with the
        // request stays open but has auto-commit turned off, so the batched inserts are not
        // committed statement by statement here.
        if (data.getConnection() == null) {
            connection = MDODataSource.getConnection();
        } else {
            connection = data.getConnection();
            connection.setAutoCommit(false);
        }

        // A statement left on the request by an earlier call is reused; clearing its parameters
        // keeps earlier bindings out of this batch entry.
        PreparedStatement stmt = data.getStatement();
        if (stmt != null) {
            stmt.clearParameters();
        }

        // Becomes true only after a statement has been added to the batch; it is declared outside
        // the loop and is not reset per interval.
        boolean success = false;

        try {
            DBQuery dbQuery = new DBQuery(data.getParameters(), true);
            // Attaching the loaded definition lets buildInsert and the dimension positions used
            // below refer to this KPI.
            parameters = (KPIParameters) getConnector().getParameters();
            parameters.setKPIDef(kpiDef);

            // Each row holds the start and end of one interval, and the loop below reads one row
            // per interval up to parameters.getIntervals().
            long[][] timeArray = null;
            try {
                long lbegin = data.getQueryTimes().getStartTime();
                long lend = data.getQueryTimes().getEndTime();
                // This function will get the dates for the intervals.
                timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters.getIntervals());
            } catch (Exception exp) {
                if (LOG.isDebug()) {
                    LOG.debug("Invalid date", exp);
                }
                ErrorHandler.handleError(this, "INVALID_DATE", exp.getMessage());
            }

            /*
             * Update all values if useTypedParameters is false
             */
            boolean useTypedParameters = parameters.isUseTypedParameters();
            // Maps attribute names to the raw values sent with the request; an attribute missing
            // here falls back to its default value below.
            Map<String, String> paramValues = parameters.getAttributeNameValues();
            if (!useTypedParameters) {
                updateTypedParametersFromDefinition(kpiDef, paramValues, parameters, data);
            }
            
            // if equidistant KPI
            boolean isEquidistantData = false;

            // Determine KPI time zone
            TimeZone kpiTimezone = KPIUtilities.resolveKPITimezone(kpiDef, user);

            // One INSERT is built per interval, and dimensionValues starts empty each time so
            // alerts see only this interval's values.
            for (int i = 0; i < parameters.getIntervals(); i++) {
                HashMap<String, String> dimensionValues = new HashMap<String, String>();
                // start - , end +
                parameters.setDateStrings(timeArray[i][0], timeArray[i][1], parameters.getDateFormat());
                String sStartDate = this.getConnector().getParameters().getStartDate();
                String sEndDate = this.getConnector().getParameters().getEndDate();

                if (kpiTimezone != null) {
                    String dateFormat = data.getParameters().getRawParameter("DateFormat");
                    // Example :- yyyy-MM-dd HH:mm:ss -05:00
                    // Example:- yyyy-MM-dd HH:mm:ss -5:00
                    // If time zone specific date format is used, construct SimpleDateFormat with given time zone.
                    if (parameters.isTimezoneSpecificDateFormat(dateFormat)) {
                        SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat);
                        Date startDate = dFormat.parse(sStartDate);
                        Date endDate = dFormat.parse(sEndDate);

                        dFormat.setTimeZone(kpiTimezone);

                        sStartDate = dFormat.format(startDate);
                        sEndDate = dFormat.format(endDate);
                    } else {
                        dbQuery.setTimezoneSpecifier(kpiTimezone);
                    }
                }

                // buildInsert yields the statement text up to the time-part columns; those values
                // and the closing parenthesis are appended further down.
                StringBuffer sQuery = parameters.buildInsert();

                if (sQuery == null) {
                    ErrorHandler.handleError(this, "INVALID_QUERY", parameters.getErrorMessage());
                }

                dbQuery.add("Param", 32, parameters.isUseTypedParameters());
                // The interval bounds are bound as timestamp parameters named SD and ED, which a
                // bracketed time token such as [SD] can later refer to.
                dbQuery.add("SD", sStartDate, DBQueryParameterTypes.TIMESTAMP);
                dbQuery.add("ED", sEndDate, DBQueryParameterTypes.TIMESTAMP);


                try {
                    // Starts at the current server time and keeps it unless the TimeStamp value
                    // parses or a time token resolves, so the time-part columns then reflect now.
                    Calendar calendar = Calendar.getInstance();
                    
                    List<MDOAttribute> attributes = kpiDef.getAttributes();
                    Date date = null;
                    String timeToken = "";
                    // A null entry in the definition's attribute list aborts the whole request
                    // with a validation error.
                    for (MDOAttribute attr : attributes) {
                        if (attr == null) {
                            throw new KPIValidationException("INVALID_ATTRIBUTE_IN_KPI");
                        }
                        dbQuery.add(attr.getName(), attr.getMappedFieldName());
                        String value;

                        // A request value is trimmed and must not be blank, whereas an attribute
                        // not sent at all silently uses its default.
                        if (paramValues.containsKey(attr.getName())) {
                            // Trim the values

                            value = paramValues.get(attr.getName());
                            if (!StringUtil.isNullOrEmpty(value)) {
                                value = value.trim();
                            }
                            if ((StringUtil.isNullOrEmpty(value))) {
                                throw new KPIValidationException("NO_VALUE_SPECIFIED", attr.getName());
                            }
                            
                            // For the TimeStamp attribute, parse the value into the calendar; a value that
                            // cannot be parsed is kept as a time token
                            if (attr.getType().equals(VariantDataTypes.CALENDAR) 
                                    && attr.getName().equals("TimeStamp")) {
                                if(kpiTimezone != null){
                                    //If the data format contains the timezone specifier, use the calendar with the kpi
                                    //timezone time for consructing the query, else, the calendar should have the application
                                    //server time
                                    String dateFormat = data.getParameters().getRawParameter("DateFormat");
                                    
                                    SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat);
                                    
                                    // A value the format cannot parse, such as a token like [SD],
                                    // is kept in timeToken and the date falls back to now until
                                    // the token is resolved after the loop.
                                    try{
                                        date = dFormat.parse(value);
                                    }catch(Exception e){
                                        // for calculated time token 
                                        date = new Date();
                                        timeToken = value;
                                    }
                                    
                                    // With an offset in the format, the calendar runs in the KPI
                                    // zone so its hour and day fields are KPI-local; otherwise it
                                    // keeps the server zone and the query gets the zone specifier.
                                    if(parameters.isTimezoneSpecificDateFormat(dateFormat)) {
                                        calendar = Calendar.getInstance(kpiTimezone);
                                        calendar.setTimeInMillis(date.getTime());
                                    } else {
                                        calendar.setTimeInMillis(date.getTime());
                                        dbQuery.setTimezoneSpecifier(kpiTimezone);
                                    }
                                }else{
                                    // Without a KPI zone, the value is parsed leniently with the
                                    // connector's date format, and on failure the calendar keeps
                                    // the current time.
                                    SimpleDateFormat df = new SimpleDateFormat(parameters.getDateFormat());
                                    df.setLenient(true);
                                    try {
                                        // check is needed for the CALC token
                                        date = df.parse(value);
                                        calendar.setTimeInMillis(date.getTime());
                                    } catch (Exception e) {
                                        timeToken = value; 
                                    }
                                }
                            }
                        } else {
                            VariantData defaultValue = attr.getDefaultValue();
                            value = defaultValue.stringValue();
                        }

                        // A negative column length disables the check; otherwise, with a length of
                        // 10, a 12-character value keeps its first 10 characters and marks the
                        // request as truncated.
                        if (!StringUtil.isNullOrEmpty(value)) {
                            int actualLength = value.length();
                            int columnLength = attr.getLength();

                            if (columnLength > -1) {
                                if (actualLength > columnLength) {

                                    if (LOG.isDebugEnabled()) {
                                        LOG.debug("The actual length for attribute " + attr.getName()
                                                + " is greater than the column, the value will be truncated.");
                                    }

                                    value = value.substring(0, columnLength);
                                    isTruncated = true;
                                }
                            }
                        }

                       
                        // The value is bound under AttributeValue.<position>, using the
                        // attribute's position from the parameters and an SQL type looked up from
                        // the attribute type's name.
                        int index = parameters.getSpecifiedDimensionsPositions().get(attr.getName());
                        // Alerts receive an empty string in place of a null or empty value.
                        dimensionValues.put(attr.getName(), StringUtil.isNullOrEmpty(value) ? "" : value);
                        dbQuery.add("AttributeValue." + index, value, DBQueryParameterTypes.lookup(attr.getType().getName()));

                    }
                    
                    //Generating the calculated time value and update the calendar with the calculated time
                    calendar = resolveTimetokenAndCalculatedCalendarValue(data, dbQuery, kpiTimezone, calendar, timeToken);
                    
                    
                    // With a storage interval of 15, minute 30 gives 30 % 15 = 0 and the row is
                    // inserted, while minute 20 leaves a remainder of 5 and the interval is
                    // skipped.
                    if (kpiDef.isEquidistant()) {
                        int minutes = calendar.get(Calendar.MINUTE);
                        int storageInterval = Integer.valueOf(kpiDef.getEquidistantDataCollectionInterval());
                        if (minutes % storageInterval == 0) {
                            isEquidistantData = true;
                        } else {
                            isEquidistantData = false;
                        }
                    }
                    
                    //Do not insert the value in the KPI data table
                    if (kpiDef.isEquidistant() && !isEquidistantData) {
                        if (isTruncated) {
                            data.getMessageStore().addMessage("Value for the column will be truncated");
                        } else {
                            data.getMessageStore().addMessage("Command Query Successful");
                        }

                        data.getBuilder().QueryBegin();
                        data.getBuilder().QueryComplete();
                        continue;
                    }
                    
                    // Calendar.MONTH counts from 0, so March (2) is written as 3; the values
                    // follow the order hour, day of month, week of year, month, year.
                    sQuery.append(calendar.get(Calendar.HOUR_OF_DAY) + ", ");
                    sQuery.append(calendar.get(Calendar.DATE) + ", ");
                    sQuery.append(calendar.get(Calendar.WEEK_OF_YEAR) + ", ");
                    sQuery.append((calendar.get(Calendar.MONTH) + 1) + ", ");
                    sQuery.append(calendar.get(Calendar.YEAR));
                    // The quarter is written as a quoted string derived from the 1-based month.
                    if (kpiDef.isQuarterAndMinutesGranularity() || kpiDef.isQuarterGranularity()) {
                        //Generate and insert Qx value
                        sQuery.append(", ").append("'").append(MDODBUtils.calculateQuarter(calendar.get(Calendar.MONTH) + 1)).append("'");
                    }
                    if (kpiDef.isQuarterAndMinutesGranularity()) {
                        //In case the kpi has minute granularity, insert minutes value required for Qx, Minute
                        sQuery.append(", ").append(calendar.get(Calendar.MINUTE));
                    }
                    sQuery.append(")");

                    // addBatch may return a new statement, which is stored on the request so a
                    // later call reuses it.
                    stmt = dbQuery.addBatch(connection, stmt, sQuery.toString());
                    success = true;
                    
                    data.setStatement(stmt);
                    KPIUtils.raiseAlerts(this.getConnector(), dimensionValues, kpiDef, data);
                } catch (SQLException ex) {
                    String templateName = data.getParameters().getParameter("QueryTemplate");
                    if (templateName != null) {
                        LOG.error("Error processing command for template " + templateName);
                    }

                    LOG.error("Error in command: " + sQuery, ex);
                    try {
                        parameters.getTable(true);
                    } catch (Exception ex1) {
                        LOG.error("KPI table does not exists", ex1);
                    }

                    throw(ex);
                } finally {
                    // Closed after every interval, on both the success and the failure path.
                    dbQuery.closeResultSet();
                }

                if (success) {

                    if (isTruncated) {
                        data.getMessageStore().addMessage("Value for the column will be truncated");
                    } else {
                        data.getMessageStore().addMessage("Command Query Successful");
                    }

                    data.getBuilder().QueryBegin();
                    data.getBuilder().QueryComplete();
                } else {
                    ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
                }

            } // end for
        } finally {
            // Only a connection taken from the data source here is closed; a caller's connection
            // is left open.
            if (data.getConnection() == null) {
                MDODataSource.close(connection);
            }
        }
    }
    
    /**
     * Resolves a time token by stripping enclosing brackets and reading the value of the query
     * parameter with that name, so [SD] yields the interval start string. That text is parsed into
     * the calendar, with the current time used when lookup or parsing fails. With an empty token,
     * the passed calendar is returned unchanged.
     */
    private Calendar resolveTimetokenAndCalculatedCalendarValue( QueryData data, DBQuery dbQuery, TimeZone kpiTimezone, Calendar calendar, String timeToken) {
        //Construct calendar for Qx,Week,Month,Year values
        if(!StringUtil.isNullOrEmpty(timeToken)){
            if(kpiTimezone != null){
                //If the data format contains the timezone specifier, use the calendar with the kpi
                //timezone time for consructing the query, else, the calendar should have the application
                //server time
                String dateFormat = data.getParameters().getRawParameter("DateFormat");

                SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat);
                Date date; 
                try{
                    if(timeToken.startsWith("[") && timeToken.endsWith("]")){
                        //Remove the [] for time token
                        timeToken = timeToken.substring(1, timeToken.length() - 1);
                    }
                    
                    String timeValue = dbQuery.getValue(timeToken);                    
                    date = dFormat.parse(timeValue);
                }catch(Exception e){
                    // for case we are unable to parse the time value
                    date = new Date();
                }
                // The same zone rule as for the TimeStamp attribute: an offset format switches the
                // calendar to the KPI zone, otherwise the query receives the zone specifier.
                if(parameters.isTimezoneSpecificDateFormat(dateFormat)) {
                    calendar = Calendar.getInstance(kpiTimezone);
                    calendar.setTimeInMillis(date.getTime());
                } else {
                    calendar.setTimeInMillis(date.getTime());
                    dbQuery.setTimezoneSpecifier(kpiTimezone);
                }
            }else{
                // Without a KPI zone, a failed lookup or parse replaces the calendar with a fresh
                // one at the current server time.
                SimpleDateFormat df = new SimpleDateFormat(parameters.getDateFormat());
                df.setLenient(true);
                try {
                    if(timeToken.startsWith("[") && timeToken.endsWith("]")){
                        //Remove the [] for time token
                        timeToken = timeToken.substring(1, timeToken.length() - 1);
                    }
                    String timeValue = dbQuery.getValue(timeToken);
                    
                    // On success the calendar takes the parsed time; a failure resets it to now.
                    calendar.setTimeInMillis(df.parse(timeValue).getTime());
                } catch (Exception e) {                   
                    // for case where we are unable to parse time, use the current time stamp
                    calendar = Calendar.getInstance();
                }
            }

        }
        
        return calendar;
    }   

}
