/*
 * Runs a standard query once per time interval over the request's start-to-end range. It takes the
 * shared Parameters and Connection from the owning IDBC object and splits the range into
 * IntervalCount slices. For each slice it rewrites the date strings in Parameters and then builds
 * the statement, so each query carries that slice's dates. Each statement runs through the
 * DBQuery, which also receives the quoted start and end dates as SD and ED.
 */
package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

/**
 * The <code>QueryProcessor</code> class processes standard query requests
 * sent within query data.
 */
public final class QueryProcessor extends Processor
{
    /**
     * Constructor.
     *
     * @param parent the owning instance of <code>IDBC</code>
     */
    public QueryProcessor( IDBC parent )
    {
        super( parent );
    }

    /**
     * Process the query request.
     *
     * @param data a <code>QueryData</code> object
     * @throws SQLException 
     */
    @Override
    public void processRequest( QueryData data ) throws SQLException
    {
        DBQuery dbQuery = new DBQuery( data.getParameters() );
        Parameters parameters = getConnector().getParameters();
        Connection connection = getConnector().getConnection();

        String serverURL = parameters.getServerURL();
        // The match needs ORACLE after the first character, e.g. "jdbc:oracle:thin:..."
        // upper-cases to a string with ORACLE at index 5.
        if (serverURL != null && serverURL.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") > 0)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Query running against ORACLE, disabling AutoCommit");
            }
            connection.setAutoCommit(false);
        }

        long[][] timeArray = (long [][])null;

        try
        {
            long lbegin = data.getQueryTimes().getStartTime();
            long lend = data.getQueryTimes().getEndTime();

            timeArray = TimeUtil.getTimeIntervals( lbegin, lend, parameters.getIntervals() );
        }
        catch( Exception e )
        {
            ErrorHandler.handleError( this, "INVALID_DATE", e.getMessage() );
        }

        // This repeats the parse used to build timeArray, so both agree; a missing or non-numeric
        // IntervalCount gives 1, so one query covers the whole range.
        int n = parameters.getIntervals();

        for( int i = 0; i < n; ++i )
        {
            // This must precede buildQuery, which reads the start and end strings for its
            // DateColumn range clause.
            parameters.setDateStrings(timeArray[i][0], timeArray[i][1]);
            String sQuery = parameters.buildQuery();

            if( sQuery == null )
            {
                ErrorHandler.handleError( this, "INVALID_PARAMETERS_ERROR", parameters.getErrorMessage() );
            }

            StringBuffer start = new StringBuffer();
            StringBuffer end = new StringBuffer();
            
            // The dates are wrapped in the configured DatePrefix and DatePostfix, so with both set
            // to a quote SD becomes '<start>'.
            start.append(parameters.DatePrefix);
            start.append(parameters.getStartDate()); 
            start.append(parameters.DatePostfix);  
            
            end.append(parameters.DatePrefix);
            end.append(parameters.getEndDate()); 
            end.append(parameters.DatePostfix);  

            dbQuery.add( "Param", 32, parameters.isUseTypedParameters());
            dbQuery.add( "SD",    start.toString() );
            dbQuery.add( "ED",    end.toString() );

            try
            {
                // When no $top or $skip parameter is given, getTop and getOffset pass -1. A false
                // result means no result set was produced, which is only logged.
                boolean success =  dbQuery.executeQuery( connection, sQuery, parameters.getRowCount() , false, data, getConnector().getParameters().getRowCount(), getConnector().getParameters().getTop(), getConnector().getParameters().getOffset(), parameters.shouldSetMaxRows());
                if( success == false)
                {
                    // The statement executed without producing a result set
                    LOG.warn("query execution had no result sets: " + sQuery);
                }
            }
            catch ( SQLException ex)
            {
                // Logs the template name, if any, and the failing statement, then rethrows; the
                // finally block still closes dbQuery for this interval.
                String templateName = data.getParameters().getParameter("QueryTemplate");
                if (templateName != null)
                {
                    LOG.error("Error processing query for template " + templateName);
                }
                LOG.error("Error in query: " + sQuery);
                throw ex;
            }
            finally
            {
                dbQuery.close();
            }
        }
    }
}
