/*
 * Handles an MDO update request: it loads the MDO definition named by the request's MDO parameter
 * for the session user and splits the query time range into intervals. For each interval it builds
 * an update statement from the connector's MDOParameters and runs it through a DBQuery. Each named
 * attribute must exist in the definition and be custom, and its mapped field and a typed value
 * parameter are bound along with the dates, execution time and user. The connection comes either
 * from the request, with autocommit switched off, or from MDODataSource, which this class then
 * closes.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.common.LogLevel;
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

public final class UpdateProcessor extends Processor {

    private static final String MDO_PARAM = "MDO";

    /**
     * Replaced from the connector on each request and given the loaded definition before any
     * statement is built, so it holds the latest request's state.
     */
    private MDOParameters parameters;

    public UpdateProcessor(MDOConnector parent) {
        super(parent);
    }

    @Override
    public void processRequest(QueryData data) throws Exception {
        String mdoPath = data.getParameters().getParameter(MDO_PARAM);
        if (StringUtil.isNullOrEmpty(mdoPath)) {
            throw new LHException("NO_MDO_PARAM");
        }

        User user = SessionHandler.getUser(data.getRequest());
        RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
        final MDOLogger logger = new MDOLogger(mdoDef);

        Connection connection = null;
        if (data.getConnection() == null) { // it means we can commit/rollback on our own
            connection = MDODataSource.getConnection();
        } else { // we received connection that needs some transaction logic
            connection = data.getConnection();
            // turn autocommit off for the received connection
            connection.setAutoCommit(false);
        }

        try {
            DBQuery dbQuery = new DBQuery(data.getParameters(), true);
            // The connector's parameters must receive the definition before typed parameters or
            // the update statement are derived from them.
            parameters = (MDOParameters) getConnector().getParameters();
            parameters.setMDODef(mdoDef);

            // One row per configured interval, read as timeArray[i][0] for the interval start and
            // timeArray[i][1] for its end.
            long[][] timeArray = null;
            try {
                long lbegin = data.getQueryTimes().getStartTime();
                long lend = data.getQueryTimes().getEndTime();
                timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters.getIntervals());
            } catch (Exception e) {
                ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
            }

            String sQuery;
            boolean useTypedParameters = parameters.isUseTypedParameters();
            // When typed parameters are not requested, they are filled in from the definition
            // using the attribute name/value pairs.
            if (!useTypedParameters) {
                updateTypedParametersFromDefinition(mdoDef, parameters.getAttributeNameValues(), parameters, data);
            }

            for (int i = 0; i < parameters.getIntervals(); i++) {
                // The interval bounds become the start and end dates that buildUpdate and the
                // SD/ED bindings below read.
                parameters.setDateStrings(timeArray[i][0], timeArray[i][1], parameters.getDateFormat());

                sQuery = parameters.buildUpdate();
                if (sQuery == null) {
                    ErrorHandler.handleError(this, "INVALID_QUERY", parameters.getErrorMessage());
                }

                dbQuery.add("Param", 32, true);
                // SD and ED read the connector's start and end dates, which setDateStrings just
                // set for this interval.
                dbQuery.add("SD", getConnector().getParameters().getStartDate(), DBQueryParameterTypes.TIMESTAMP);
                dbQuery.add("ED", getConnector().getParameters().getEndDate(), DBQueryParameterTypes.TIMESTAMP);
                int count = 0;
                try {
                    List<String> attributes = parameters.getAttributeNameParams();
                    int idx = 1;
                    for (String attr : attributes) {
                        if (StringUtil.isNullOrEmpty(attr)) {
                            throw new LHException("INVALID_ATTRIBUTE_IN_MDO");
                        }
                        // Only custom attributes may be updated; an unknown or empty name and a
                        // standard attribute fail with different codes, the latter naming the
                        // attribute.
                        MDOAttribute atrib = mdoDef.getAttribute(attr);
                        if (atrib == null) {
                            throw new LHException("INVALID_ATTRIBUTE_IN_MDO");
                        } else if (!atrib.isCustom()) {
                            throw new LHException("NON_CUSTOM_MDO_ATTRIBUTE", attr);
                        }

                        // The attribute's name parameter is bound to its mapped database field
                        // name.
                        dbQuery.add(attr, atrib.getMappedFieldName());
                        // Value parameters take the number of their name's slot, as the
                        // placeholders made by buildUpdate do, so empty name slots are skipped.
                        while (StringUtil.isNullOrEmpty(data.getParameters().getParameter("AttributeName." + idx)))
                            idx++;
                        // For example, with AttributeName.1 and AttributeName.3 set and
                        // AttributeName.2 empty, the first attribute binds AttributeValue.1 and
                        // idx becomes 2; the loop then skips to 3, so the second binds
                        // AttributeValue.3. The value's parameter type is looked up from the
                        // attribute's type name.
                        dbQuery.add("AttributeValue." + idx, DBQueryParameterTypes.lookup(atrib.getType().getName()));
                        idx++;
                    }
                    // The execution time is formatted with the request's raw DateFormat pattern
                    // and bound as a timestamp, next to the user's name.
                    DateFormat f = new SimpleDateFormat(data.getParameters().getRawParameter("DateFormat"));
                    Date d = new Date(System.currentTimeMillis());
                    dbQuery.add("LASTQUERYEXECUTION", f.format(d), DBQueryParameterTypes.TIMESTAMP);
                    dbQuery.add("LASTQUERYEXECUTIONBY", user.getName(), DBQueryParameterTypes.STRING);

                    if (logger.isLevelActive(LogLevel.DEBUG)) {
                        logger.log(LogLevel.DEBUG, "Attempting update query: " + sQuery);
                    }

                    count = dbQuery.executeUpdate(connection, sQuery);

                    if (logger.isLevelActive(LogLevel.DEBUG)) {
                        logger.log(LogLevel.DEBUG, "Successful update query: " + sQuery + ", " + count + " rows updated");
                    }

                } catch (SQLException ex) {
                    // SQL errors are logged with the template name when present and with the
                    // statement, then rethrown so the request fails.
                    String templateName = data.getParameters().getParameter("QueryTemplate");
                    if ((templateName != null)) {
                        LOG.error("Error processing command for template " + templateName);
                    }
                    LOG.error("Error in command: " + sQuery);
                    logger.log(LogLevel.ERROR, null, ex);
                    throw ex;
                } finally {
                    // Runs for every interval, whether or not the update succeeded.
                    dbQuery.close();
                }

                // Any non-negative row count, including zero, counts as success; the builder gets
                // a begin/complete pair with no rows added in between.
                if (count >= 0) {
                    data.getMessageStore().addMessage("Command Query Successful");

                    data.getBuilder().QueryBegin();
                    data.getBuilder().QueryComplete();
                } else {
                    ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
                }
            }
        } finally {
            // Only a connection this method opened is closed here, and only then are the MDO logs
            // written; a request-supplied connection is left to the caller.
            if (data.getConnection() == null) {
                MDODataSource.close(connection);
                MDOManager.writeLogs(logger);
            }
        }
    }
}
