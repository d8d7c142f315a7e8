/*
 * Inserts one row per time interval into a KPI's storage table, taking each attribute value from
 * the request parameters or from the attribute's default. processRequest loads the KPI definition
 * and splits the query's start and end times into the configured number of intervals. For each
 * interval it builds the insert text through KPIParameters, binds the interval dates and the
 * attribute values, and appends hour, day, week, month and year, plus quarter and minute when the
 * definition asks for them. Those date columns come from a calendar derived from the TimeStamp
 * attribute, with resolveTimetokenAndCalculatedCalendarValue setting it when that text could not
 * be parsed directly. The parameters field is shared between the two methods and is reassigned on
 * every request.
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
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class InsertProcessor extends Processor {
    /**
     * Connector parameters cast to KPIParameters; set at the start of each request, it holds the
     * KPI definition and the current interval's date strings and is read again by the helper
     * method.
     */
    private KPIParameters parameters;

    public InsertProcessor(KPIConnector parent) {
        super(parent);
    }

    /**
     * Requires the KPI request parameter and throws KPIValidationException with NO_KPI_PARAM when
     * it is null or empty. For each interval it either inserts a row or skips it for equidistant
     * KPIs, and in both cases it adds a message and an empty query result to the builder.
     */
    public void processRequest(QueryData data) throws Exception {
        boolean isTruncated = false;
        String kpiPath = data.getParameters().getParameter("KPI");
        if (StringUtil.isNullOrEmpty(kpiPath))
            throw new KPIValidationException("NO_KPI_PARAM");
        User user = SessionHandler.getUser(data.getRequest());
        RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(kpiPath, user);
        Connection connection = null;
        // A connection supplied with the request is used with auto-commit switched off and is not
        // closed here, while one taken from MDODataSource is closed in the outer finally.
        if (data.getConnection() == null) {
            connection = MDODataSource.getConnection();
        } else {
            connection = data.getConnection();
            connection.setAutoCommit(false);
        }
        try {
            DBQuery dbQuery = new DBQuery(data.getParameters(), true);
            this.parameters = (KPIParameters)getConnector().getParameters();
            this.parameters.setKPIDef(kpiDef);
            long[][] timeArray = null;
            try {
                long lbegin = data.getQueryTimes().getStartTime();
                long lend = data.getQueryTimes().getEndTime();
                // The range is split into getIntervals() start/end pairs; timeArray[i][0] and
                // timeArray[i][1] feed the loop below.
                timeArray = TimeUtil.getTimeIntervals(lbegin, lend, this.parameters.getIntervals());
            } catch (Exception e) {
                if (LOG.isDebug())
                    LOG.debug("Invalid date", e);
                ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
            }
            boolean useTypedParameters = this.parameters.isUseTypedParameters();
            Map<String, String> paramValues = this.parameters.getAttributeNameValues();
            if (!useTypedParameters)
                updateTypedParametersFromDefinition(kpiDef, paramValues, this.parameters, data);
            boolean isEquidistantData = false;
            // May be null, and every timezone branch below then keeps the default-zone handling.
            TimeZone kpiTimezone = KPIUtilities.resolveKPITimezone(kpiDef, user);
            for (int i = 0; i < this.parameters.getIntervals(); i++) {
                HashMap<String, String>dimensionValues = new HashMap<String, String>();
                this.parameters.setDateStrings(timeArray[i][0], timeArray[i][1], this.parameters
                        .getDateFormat());
                String sStartDate = getConnector().getParameters().getStartDate();
                String sEndDate = getConnector().getParameters().getEndDate();
                if(kpiTimezone != null ) {
                    String dateFormat = data.getParameters().getRawParameter("DateFormat");
                    // For a timezone-specific format the interval strings are parsed in the
                    // default zone and re-formatted in the KPI zone, so 10:00 with a UTC default
                    // and a UTC+2 KPI zone is bound as 12:00; otherwise the strings stay as they
                    // are and the query is given the zone.
                    if(this.parameters.isTimezoneSpecificDateFormat(dateFormat))	{
                        SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat);
                        Date startDate = dFormat.parse(sStartDate);
                        Date endDate = dFormat.parse(sEndDate);
                        dFormat.setTimeZone(kpiTimezone);
                        sStartDate = dFormat.format(startDate);
                        sEndDate = dFormat.format(endDate);
                    }
                    else {
                        dbQuery.setTimezoneSpecifier(kpiTimezone);
                    }
                }
                // The insert text is left open so that the calendar columns and the closing
                // parenthesis can be appended after the attribute loop.
                StringBuffer sQuery = this.parameters.buildInsert();
                if (sQuery == null)
                    ErrorHandler.handleError(this, "INVALID_QUERY", this.parameters.getErrorMessage());
                dbQuery.add("Param", 32, this.parameters.isUseTypedParameters());
                dbQuery.add("SD", sStartDate, DBQueryParameterTypes.TIMESTAMP);
                dbQuery.add("ED", sEndDate, DBQueryParameterTypes.TIMESTAMP);
                int count = 0;
                try {
                    Calendar calendar = Calendar.getInstance();
                    List<MDOAttribute> attributes = kpiDef.getAttributes();
                    Date date = null;
                    String timeToken = "";
                    // For each attribute, the mapped field name is registered, a value is chosen
                    // and truncated if needed, the value is stored for alerts, and it is bound as
                    // AttributeValue.<position> with the attribute's type.
                    for (MDOAttribute attr : attributes) {
                        String value;
                        if (attr == null)
                            throw new KPIValidationException("INVALID_ATTRIBUTE_IN_KPI");
                        dbQuery.add(attr.getName(), attr.getMappedFieldName());
                        // Request values are trimmed and must not be empty; otherwise
                        // NO_VALUE_SPECIFIED is thrown with the attribute name.
                        if (paramValues.containsKey(attr.getName())) {
                            value = paramValues.get(attr.getName());
                            if (!StringUtil.isNullOrEmpty(value))
                                value = value.trim();
                            if (StringUtil.isNullOrEmpty(value))
                                throw new KPIValidationException("NO_VALUE_SPECIFIED", attr
                                        .getName());
                            // Only a CALENDAR attribute named exactly TimeStamp drives the date
                            // columns; other attribute values leave the calendar alone.
                            if (attr.getType().equals(VariantDataTypes.CALENDAR) && attr.getName().equals("TimeStamp")){
                                if(kpiTimezone != null ) {
                                    String dateFormat = data.getParameters().getRawParameter("DateFormat");
                                    SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat);
                                    try {
                                        // If parsing fails, the text is kept as timeToken and
                                        // resolved after the loop, and date falls back to the
                                        // current time so that the calendar is still set.
                                        date = dFormat.parse(value);
                                    } catch (Exception e) {
                                        date = new Date();
                                        timeToken = value;
                                    }

                                    // For a timezone-specific format the calendar is created in
                                    // the KPI zone, so its fields read as KPI local time;
                                    // otherwise the calendar stays in the default zone and the
                                    // query carries the zone.
                                    if(this.parameters.isTimezoneSpecificDateFormat(dateFormat))	{
                                        calendar = Calendar.getInstance(kpiTimezone);
                                        calendar.setTimeInMillis(date.getTime());
                                    }
                                    else {
                                        calendar.setTimeInMillis(date.getTime());
                                        dbQuery.setTimezoneSpecifier(kpiTimezone);
                                    }
                                }
                                else {
                                    // With no KPI zone the value is parsed leniently with the
                                    // parameters' date format, and on failure the calendar keeps
                                    // the current time while the text becomes timeToken.
                                    SimpleDateFormat df = new SimpleDateFormat(this.parameters.getDateFormat());
                                    df.setLenient(true);
                                    try {
                                        date = df.parse(value);
                                        calendar.setTimeInMillis(date.getTime());
                                    }  catch (Exception e) {
                                        timeToken = value;
                                    }
                                }
                            }
                        } else {
                            // An attribute missing from the request takes the string form of its
                            // default value.
                            VariantData defaultValue = attr.getDefaultValue();
                            value = defaultValue.stringValue();
                        }
                        //check length of data to be inserted
                        if (!StringUtil.isNullOrEmpty(value)) {
                            int actualLength = value.length();
                            int columnLength = attr.getLength();
                            // A column length below zero means there is no limit; with a length of
                            // 10, the 12-character value ABCDEFGHIJKL is cut to ABCDEFGHIJ and the
                            // truncation message is reported.
                            if((columnLength > -1) && (actualLength > columnLength)) {
                                if (LOG.isDebugEnabled())
                                    LOG.debug("The actual length for attribute " + attr.getName() + " is greater than the column, the value will be truncated.");
                                value = value.substring(0, columnLength);
                                isTruncated = true;
                            }
                        }
                        // The attribute must have an entry in the positions map, because unboxing
                        // a missing entry throws NullPointerException.
                        int index = this.parameters.getSpecifiedDimensionsPositions().get(attr.getName());
                        // Null or empty values are stored as an empty string so the alert map
                        // never holds null.
                        dimensionValues.put(attr.getName(), (StringUtil.isNullOrEmpty(value) ? "" : value));
                        dbQuery.add("AttributeValue." + index, value, DBQueryParameterTypes.lookup(attr.getType().getName()));
                    }
                    // Runs after every attribute is bound, so timeToken can name any value that
                    // was added above.
                    calendar = resolveTimetokenAndCalculatedCalendarValue(data, dbQuery, kpiTimezone, calendar, timeToken);
                    // A row is kept only when the calendar minute is a multiple of the collection
                    // interval; with an interval of 15, minute 30 gives 30 % 15 = 0 and is kept,
                    // while minute 20 gives 5 and is skipped.
                    if(kpiDef.isEquidistant()) {
                        int minutes = calendar.get(Calendar.MINUTE);
                        int storageInterval = Integer.valueOf(kpiDef.getEquidistantDataCollectionInterval());
                        if(minutes % storageInterval == 0) {
                            isEquidistantData = true;
                        } else {
                            isEquidistantData = false;
                        }
                    }

                    // A skipped row still reports success and an empty result, but nothing is
                    // inserted and no alerts are raised.
                    if(kpiDef.isEquidistant() && !isEquidistantData) {
                        if (isTruncated) {
                            data.getMessageStore().addMessage("Value for the column will be truncated");
                        }
                        else {
                            data.getMessageStore().addMessage("Command Query Successful");
                        }
                        data.getBuilder().QueryBegin();
                        data.getBuilder().QueryComplete();
                        continue;
                    }
                    // Columns are appended in the order hour, day of month, week of year, month
                    // and year, and MONTH is zero-based, hence the +1; 14:05 on 3 March gives "14,
                    // 3, <week>, 3, <year>".
                    sQuery.append(calendar.get(Calendar.HOUR_OF_DAY) + ", ");
                    sQuery.append(calendar.get(Calendar.DAY_OF_MONTH) + ", ");
                    sQuery.append(calendar.get(Calendar.WEEK_OF_YEAR) + ", ");
                    sQuery.append(calendar.get(Calendar.MONTH) + 1 + ", ");
                    sQuery.append(calendar.get(Calendar.YEAR));
                    // The quarter is computed from the 1-based month and quoted as a string, and
                    // the minute is added only for quarter-and-minutes granularity.
                    if (kpiDef.isQuarterAndMinutesGranularity() || kpiDef.isQuarterGranularity()) {
                        sQuery.append(", ").append("'").append(MDODBUtils.calculateQuarter(calendar.get(Calendar.MONTH)+1)).append("'");
                    }
                    if (kpiDef.isQuarterAndMinutesGranularity()) {
                        sQuery.append(", ").append(calendar.get(Calendar.MINUTE));
                    }
                    sQuery.append(")");
                    count = dbQuery.executeUpdate(connection, sQuery.toString());
                    // Alerts are raised only after executeUpdate has returned.
                    KPIUtils.raiseAlerts(getConnector(), dimensionValues, kpiDef, data);
                } catch (SQLException ex) {
                    LOG.info(dimensionValues.toString());
                    String templateName = data.getParameters().getParameter("QueryTemplate");
                    if (templateName != null)
                        LOG.error("Error processing command for template " + templateName);
                    LOG.error("Error in command: " + sQuery, ex);
                    try {
                        this.parameters.getTable(true);
                    } catch (Exception ex1) {
                        LOG.error("KPI table does not exists", ex1);
                    }
                    throw ex;
                } finally {
                    dbQuery.close();
                }
                // A non-negative update count counts as success, and a negative one falls through
                // to SQL_ERROR handling.
                if (count >= 0) {
                    if(isTruncated) {
                        data.getMessageStore().addMessage("Value for the column will be truncated");
                    }
                    else {
                        data.getMessageStore().addMessage("Command Query Successful");
                    }
                    data.getBuilder().QueryBegin();
                    data.getBuilder().QueryComplete();
                    continue;
                }
                ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
            }
        } finally {
            if (data.getConnection() == null)
                MDODataSource.close(connection);
        }
    }

    /**
     * Treats timeToken as the name of another bound query value, with any surrounding brackets
     * removed, so "[ShiftStart]" looks up ShiftStart through dbQuery.getValue and parses that
     * text. An empty timeToken returns the calendar unchanged. When the lookup or parse fails, the
     * calendar is set to the current time in either branch.
     */
    private Calendar resolveTimetokenAndCalculatedCalendarValue(QueryData data,
                                                                DBQuery dbQuery, TimeZone kpiTimezone, Calendar calendar,
                                                                String timeToken) {
        if (!StringUtil.isNullOrEmpty(timeToken)) {
            if (kpiTimezone != null) {
                String dateFormat = data.getParameters().getRawParameter("DateFormat");
                SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat);
                if (timeToken.startsWith("[") && timeToken.endsWith("]")) {
                    timeToken = timeToken.substring(1, timeToken.length()-1);
                }
                Date date = null;
                try {
                    String timeValue = dbQuery.getValue(timeToken);
                    date = dFormat.parse(timeValue);
                } catch (Exception e) {
                    date = new Date();
                }
                // Same zone rule as in the attribute loop: a timezone-specific format gets a
                // KPI-zone calendar, and any other format leaves the zone to the query.
                if(this.parameters.isTimezoneSpecificDateFormat(dateFormat))	{
                    calendar = Calendar.getInstance(kpiTimezone);
                    calendar.setTimeInMillis(date.getTime());
                } else {
                    calendar.setTimeInMillis(date.getTime());
                    dbQuery.setTimezoneSpecifier(kpiTimezone);
                }
            } else {
                SimpleDateFormat df = new SimpleDateFormat(this.parameters.getDateFormat());
                df.setLenient(true);
                try {
                    if (timeToken.startsWith("[") && timeToken.endsWith("]")) {
                        timeToken = timeToken.substring(1, timeToken.length()-1);
                    }
                    String timeValue = dbQuery.getValue(timeToken);
                    Date date = df.parse(timeValue);
                    calendar.setTimeInMillis(date.getTime());
                } catch (Exception e) {
                    calendar = Calendar.getInstance();
                }
            }
        }
        return calendar;
    }
}
