/*
 * Inserts one row per time interval into the table behind a custom MDO. Each attribute takes its
 * value from the supplied name/value parameters or, when none is given, from the attribute's
 * default value. processRequest loads the MDO definition for the requesting user and refuses any
 * definition that names a data provider. For each interval it builds the insert through the shared
 * MDOParameters, binds the date range, every attribute value and two audit columns onto a DBQuery,
 * and executes it. A connection supplied with the QueryData is reused with auto-commit off and
 * left open; otherwise one is taken from MDODataSource and closed in the outer finally, where the
 * MDO logs are also written.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class InsertProcessor extends Processor {
    /** The MDO parameter used for this operation. */
    private static final String MDO_PARAM = "MDO";

    /** The connector parameters. */
    private MDOParameters parameters;

    /**
     * Constructor InsertProcessor
     *
     * @param parent The parent MDOConnector.
     */
    public InsertProcessor(final MDOConnector parent) {
        super(parent);
    }

    /**
     * Throws LHException when the MDO parameter is missing or empty, or when the definition has a
     * data provider; SQL failures are logged and rethrown unchanged after the DBQuery is closed.
     * Success reaches the caller as a message-store entry plus a QueryBegin/QueryComplete pair on
     * the builder, with no dataset between them.
     */
    public void processRequest(final QueryData data) throws Exception {
        // Set as soon as any supplied value is cut to its column length; it is never reset, so it
        // also selects the truncation message for every later interval.
        boolean isTruncated = false;
        String mdoPath = data.getParameters().getParameter(MDO_PARAM);
        if (StringUtil.isNullOrEmpty(mdoPath)) {
            throw new LHException("NO_MDO_PARAM");
        }
        User user = SessionHandler.getUser(data.getRequest());
        RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
        // Only MDOs whose data provider is null or empty are accepted by this processor.
        if (!StringUtil.isNullOrEmpty(mdoDef.getDataProvider())) {
            throw new LHException("NON_CUSTOM_MDO");
        }
        MDOLogger logger = new MDOLogger(mdoDef);
        List<MDOAttribute> attributes = mdoDef.getAttributes();
        Connection connection = null;
        // Only a connection obtained here is closed in the finally; a caller-supplied one is only
        // switched to manual commit, and committing and closing it remain the caller's job.
        if(data.getConnection() == null){
            connection = MDODataSource.getConnection();
        }else{
            connection = data.getConnection();
            connection.setAutoCommit(false);
        }
        try {
            DBQuery dbQuery = new DBQuery(data.getParameters(), true);
            // This object is the same one getConnector().getParameters() returns below, so the
            // definition, date strings and built query all live on shared state; setMDODef has to
            // come before buildInsert.
            parameters = (MDOParameters) getConnector().getParameters();
            parameters.setMDODef(mdoDef);
            long[][] timeArray = null;
            try {
                long lbegin = data.getQueryTimes().getStartTime();
                long lend = data.getQueryTimes().getEndTime();
                // Splits the requested start and end times into getIntervals() ranges; each row of
                // timeArray holds the begin and end time used by one pass of the loop below.
                timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters
                    .getIntervals());
            } catch (Exception e) {
                ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
            }
            boolean useTypedParameters = parameters.isUseTypedParameters();
            // The DateFormat raw parameter formats the LASTQUERYEXECUTION stamp, while
            // xmlDateFormat reads CALENDAR default values stored in yyyy-MM-dd'T'HH:mm:ss form.
            DateFormat queryFormat = new SimpleDateFormat(data.getParameters().getRawParameter(
                            "DateFormat"));
            DateFormat xmlDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss");
            Map<String,String> paramValues = parameters.getAttributeNameValues();
            if (!useTypedParameters) {
                updateTypedParametersFromDefinition(mdoDef, paramValues, parameters, data);
            }
            int n = parameters.getIntervals();
            for(int i = 0; i < n; i++){
                // Dates must be set before buildInsert runs and before SD and ED are bound,
                // because both read from this same shared parameters object.
                parameters.setDateStrings(timeArray[i][0], timeArray[i][1],
                        parameters.getDateFormat());
                String sQuery = parameters.buildInsert();
                if (sQuery == null) {
                    ErrorHandler.handleError(this, "INVALID_QUERY", parameters
                            .getErrorMessage());
                }
                // The same DBQuery is reused for every interval, so each pass re-adds all of its
                // bindings.
                dbQuery.add("Param", 32, true);
                dbQuery.add("SD", getConnector().getParameters().getStartDate(),
                        DBQueryParameterTypes.TIMESTAMP); // date
                dbQuery.add("ED", getConnector().getParameters().getEndDate(),
                        DBQueryParameterTypes.TIMESTAMP); // date
                int count = 0;
                try {
                    // populate the dbQuery with attributes
                    int idx = 1;
                    // Attribute values are bound in getAttributes() order as AttributeValue.1,
                    // AttributeValue.2 and so on, with idx counting from 1.
                    for (MDOAttribute attr : attributes) {
                        if(attr == null){
                            throw new LHException("INVALID_ATTRIBUTE_IN_MDO");
                        }
                        // Sanity check - check again in case something happens
                        // to the MDO underneath us
                        if (!attr.isCustom()) {
                            throw new LHException("NON_CUSTOM_MDO_ATTRIBUTE", attr);
                        }
                        // Registers each attribute name against its mapped table column before its
                        // value is bound.
                        dbQuery.add(attr.getName(), attr.getMappedFieldName());
                        String value = null;
                        // A key present but mapped to null counts as not supplied and falls
                        // through to the null-or-default branch.
                        if (paramValues.containsKey(attr.getName()) && paramValues.get(attr.getName()) != null) {
                            // use the supplied value
                            value = paramValues.get(attr.getName());
                            int actualLength = value.length();
                            int columnLength = attr.getLength();
                            // A column length of -1 skips the check. Example: a column length of
                            // 10 and a 14-character value keep only the first 10 characters and
                            // set isTruncated.
                            if (columnLength > -1 && actualLength > columnLength) {
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("The actual length for attribute "
                                    + attr.getName()
                                    + " is greater than the column, the value will be truncated.");
                                }
                                value = value.substring(0, columnLength);
                                isTruncated = true;
                            }
                        } else {
                            // there were no values specified for this
                            // attribute.
                            boolean allowNulls = attr.isAllowNullsForKeys();
                            // Attributes that allow nulls leave value null, so null is what gets
                            // bound for that column.
                            if (allowNulls) {
                                // this attribute is set to allow nulls, so
                                // don't set a default value
                                if(logger != null && logger.isLevelActive(com.sap.lhcommon.common.LogLevel.DEBUG))
                                logger.log(com.sap.lhcommon.common.LogLevel.DEBUG,
                                        "Attribute " + attr.getName()
                                                + " is set to allow nulls.  So do not set the default value");
                            } else {
                                // use the default value
                                VariantData defaultValue = attr.getDefaultValue();
                                value = defaultValue.stringValue();
                                if (value != null) {
                                    VariantDataTypes type = attr.getType();
                                    // CALENDAR defaults are re-rendered from the stored
                                    // yyyy-MM-dd'T'HH:mm:ss text into the parameters' date format;
                                    // text not matching that pattern makes parse throw
                                    // ParseException, which is not caught in this method.
                                    if(type == VariantDataTypes.CALENDAR){
                                        Date d = xmlDateFormat.parse(value);
                                    DateFormat paramDateFormat = new SimpleDateFormat(
                                            parameters.getDateFormat());
                                    value = paramDateFormat.format(d);
                                    }
                                }
                                if(logger != null && logger.isLevelActive(com.sap.lhcommon.common.LogLevel.DEBUG))
                                logger.log(com.sap.lhcommon.common.LogLevel.DEBUG,
                                    "Attribute "
                                            + attr.getName()
                                            + " is set to not allow nulls.  Using default value of "
                                            + value);
                            }
                        }
                        // The bind type comes from looking up the name of the attribute's type in
                        // DBQueryParameterTypes.
                        dbQuery.add("AttributeValue." + idx, value, DBQueryParameterTypes.lookup(attr.getType().getName()));
                        idx++;
                    }
                    // Audit columns record the current time in the DateFormat parameter's pattern
                    // and the name of the requesting user.
                    Date d = new Date(System.currentTimeMillis());
                    dbQuery.add("LASTQUERYEXECUTION", queryFormat.format(d), DBQueryParameterTypes.TIMESTAMP);
                    dbQuery.add("LASTQUERYEXECUTIONBY", user.getName(), DBQueryParameterTypes.STRING);
                    if(logger != null && logger.isLevelActive(com.sap.lhcommon.common.LogLevel.DEBUG))
                    logger.log(com.sap.lhcommon.common.LogLevel.DEBUG,
                        "Attempting insert query: " + sQuery);
                    // The returned row count decides below between a success message and an
                    // SQL_ERROR report.
                    count = dbQuery.executeUpdate(connection, sQuery);
                    if(logger != null && logger.isLevelActive(com.sap.lhcommon.common.LogLevel.DEBUG))
                    logger.log(com.sap.lhcommon.common.LogLevel.DEBUG,
                        "Successful insert query: " + sQuery + ", "
                                    + count + " rows inserted");
                } catch (SQLException ex) {
                    // Logs the template name when present, then the failing statement, to both the
                    // trace log and the MDO logger before rethrowing.
                    String templateName = data.getParameters()
                            .getParameter("QueryTemplate");
                    if (templateName != null) {
                        LOG.error("Error processing command for template "
                                + templateName);
                    }
                    String error = "Error in command: " + sQuery;
                    if (LOG.isErrorEnabled()) {
                        LOG.error(error, ex);
                    }
                    if(logger.isLevelActive(com.sap.lhcommon.common.LogLevel.ERROR))
                    logger.log(com.sap.lhcommon.common.LogLevel.ERROR, error, ex);
                    throw ex;
                } finally {
                    // Closes the DBQuery after each interval whether or not the insert succeeded.
                    dbQuery.close();
                }
                if (count >= 0) {
                    // The truncation notice replaces the success message rather than being added
                    // alongside it.
                    if(isTruncated){
                        data.getMessageStore().addMessage("Value for the column will be truncated");
                    }else{
                        data.getMessageStore().addMessage("Command Query Successful");
                    }
                    data.getBuilder().QueryBegin();
                    data.getBuilder().QueryComplete();
                } else {
                    ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
                }
            } 
        } finally {
            // Logs are written here only when this method obtained the connection itself.
            if(data.getConnection() == null){
            MDODataSource.close(connection);
            MDOManager.writeLogs(logger);
            }
        }
    }
}
