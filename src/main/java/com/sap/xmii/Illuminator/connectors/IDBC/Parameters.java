package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.util.Map;

/**
 * This class contains mainly configuration and parameter access for IDBC.
 * It also provides the buildQuery method that constructs a standard query statement
 * from the request parameters.
 */
public class Parameters
{
    private String DBMetaTableName = "TABLE_NAME";
    private String DBMetaColName = "COLUMN_NAME";
    private String DBMetaColtype = "DATA_TYPE";

    public static final int DBMetaTableNameIndex = 3;
    public static final int DBMetaColNameIndex = 4;
    public static final int DBMetaColTypeIndex = 5;

    private String sStartDate;
    private String sEndDate;
    private Map serverProps = null;

    /** Prefix put before date values */
    public String DatePrefix = "'";

    /** Suffix put after date values */
    public String DatePostfix = "'";

    /** Error message information, if buildQuery returns null */
    private String ErrorMessage;

    /** Input parameters */
    private InputParams input;

    /** Format used when storing start and end date strings */
    public String InternalDateFormat =  "MM/dd/yyyy HH:mm:ss" ;

    /**
     * Constructor.
     *
     * @param connectorProps connector configuration properties
     * @param data <code>QueryData</code> object
     */
    public Parameters( Map connectorProps,  QueryData data )
    {
        serverProps = connectorProps;
        input = data.getParameters();

        setMembers(data);
    }

    /**
     * Retrieve the number of records.
     *
     * @return an <code>int</code> value representing the row count
     */
    public int getRowCount()
    {
        int iRowCount = 1;

        try
        {
            iRowCount = Integer.parseInt( input.getParameter( "RowCount" ) );
        }
        catch( NumberFormatException e ){}

        return iRowCount;
    }

    /**
     * Get the execution mode.
     *
     * @return a <code>String</code> with the mode, or an empty string if none was given
     */
    public String getExecMode()
    {
        String Emode = input.getParameter("Mode");

        if ( Emode == null )
        {
            Emode = "";
        }

        return Emode;
    }

    /**
     * Check if typed parameters should be used.
     *
     * @return a <code>boolean</code> value for the given configuration
     */
    public boolean isUseTypedParameters()
    {
        boolean useTypedParams = false;
        /** UseTypedParams */
        String value = input.getParameter("UseTypedParams");
        if (!StringUtil.isNullOrEmpty(value))
        {
            try
            {
                VariantData utp = new VariantData(value);
                useTypedParams = utp.booleanValue();
            }
            catch (DataConversionException e)
            {
            }
        }
        return useTypedParams;
    }

    /**
     * Check if maxrows should be set on the statement.
     *
     * @return <code>true</code> if setMaxRows should be called for this query
     */
    public boolean shouldSetMaxRows()
    {
        boolean setMaxRows = true;
        /** SetMaxRows */
        String value = input.getParameter("SetMaxRows");
        if (!StringUtil.isNullOrEmpty(value))
        {
            try
            {
                VariantData utp = new VariantData(value);
                setMaxRows = utp.booleanValue();
            }
            catch (DataConversionException e)
            {
            }
        }
        return setMaxRows;
    }

    /**
     * Retrieve the column name of the Meta Table.
     *
     * @return a <code>String</code> with the table name
     */
    public String getDBMetaTableName()
    {
        return DBMetaTableName;
    }

    /**
     * Retrieve the column name of the Meta Column.
     *
     * @return a <code>String</code> with the column name
     */
    public String getDBMetaColName()
    {
        return DBMetaColName;
    }

    /**
     * Retrieve the type of the Meta Table.
     *
     * @return a <code>String</code> with the column type
     */
    public String getDBMetaTableType()
    {
        return DBMetaColtype;
    }

    /**
     * Retrieve the start date.
     *
     * @return a <code>String</code> representing the date
     */
    public String getStartDate()
    {
        return sStartDate;
    }

    /**
     * Retrieve the end date.
     *
     * @return a <code>String</code> representing the date
     */
    public String getEndDate()
    {
        return sEndDate;
    }

    /**
     * Retrieve the query.
     *
     * @return a <code>String</code> with the query
     */
    public String getQuery()
    {
        return input.getParameter("Query");
    }

    /**
     * Retrieve the query parameters.
     *
     * @return a <code>String</code> with the query parameters
     */
    public String getQueryParam()
    {
        return input.getParameter("QueryParams");
    }

    /**
     * Retrieve the select expression.
     *
     * @return a <code>String</code> with the select expression
     */
    public String getSelect()
    {
        return input.getParameter("Columns");
    }

    /**
     * Retrieve the table name.
     *
     * @return a <code>String</code> with the table name
     */
    public String getTable()
    {
        return input.getParameter("Tables");
    }

    /**
     * Retrieve the date format.
     *
     * @return a <code>String</code> with the date format
     */
    public String getDateFormat()
    {
        return input.getParameter("DateFormat");
    }

    /**
     * Retrieve the filter expression.
     *
     * @return a <code>String</code> with the filter expression
     */
    public String getFilter()
    {
        return input.getParameter("FilterExpr");
    }

    /**
     * Retrieve the order by expression.
     *
     * @return a <code>String</code> with the order by expression
     */
    public String getOrderBy()
    {
        return input.getParameter("SortExpr");
    }

    /**
     * Retrieve the date columns.
     *
     * @return a <code>String</code> with the date columns
     */
    public String getDateColumn()
    {
        return input.getParameter("DateColumn");
    }

    /**
     * Retrieve the join expression.
     *
     * @return a <code>String</code> with the join expression
     */
    public String getJoin()
    {
        return input.getParameter("JoinExpr");
    }

    /**
     * Retrieve the group by expression.
     *
     * @return a <code>String</code> with the group by expression
     */
    public String getGroup()
    {
        return input.getParameter("GroupingExpr");
    }

    /**
     * Retrieve the column group.
     *
     * @return a <code>String</code> with the column group
     */
    public String getColGroup()
    {
        return input.getParameter("Group");
    }

    /**
     * Retrieve the name mask.
     *
     * @return a <code>String</code> with the mask
     */
    public String getMask()
    {
        return input.getParameter("Mask");
    }

    /**
     * Retrieve the value for the ServerURL parameter.
     *
     * @return a <code>String</code> with the value associated with the ServerURL parameter.
     */
    public String getServerURL()
    {
        return PropertiesUtil.getPropertyValue(serverProps, "ServerURL");
    }

    /**
     * Retrieve interval count.
     *
     * @return a <code>int</code> representing the interval count
     */
    public int getIntervals()
    {
        int IntervalCount = 1;

        try
        {
            IntervalCount = Integer.parseInt( input.getParameter( "IntervalCount" ) );
        }
        catch( NumberFormatException e ){}

        return IntervalCount;
    }

    /**
     * Retrieve the error message.
     *
     * @return a <code>String</code> representing the error message
     */
    public String getErrorMessage()
    {
        return ErrorMessage;
    }

    /**
     * Set the error message.
     *
     * @param msg a <code>String</code> representing the error message
     */
    public void setErrorMessage( String msg )
    {
        ErrorMessage = msg;
    }

    /**
     * Sets the start and end date strings that will be returned from getStartDate()
     * and getEndDate() using the internal date format.
     *
     * @param lbegin start time to be used
     * @param lend end time to be used
     */
    public void setDateStrings(long lbegin, long lend)
    {
        setDateStrings(lbegin, lend, InternalDateFormat);
    }

    /**
     * Sets the start and end date strings that will be returned from getStartDate()
     * and getEndDate(), this is only needed when changing the format from the internal default
     * format that is used by default to setup those start and end date strings.
     *
     * @param lbegin start time to be used
     * @param lend end time to be used
     * @param format format to set those times with, if a null or empty value is used then the internal date format will be used
     */
    public void setDateStrings(long lbegin, long lend, String format) 
    {
        if (StringUtil.isNullOrEmpty(format))
        {
            format = InternalDateFormat;
        }
        sStartDate = TimeUtil.timeToFormattedString(lbegin, format);
        sEndDate = TimeUtil.timeToFormattedString(lend, format);
    }

    /**
     * Loads the members for the settings object from the properties map that contain
     * the connector configuration.
     *
     * @param data a <code>QueryData</code> object
     */
    private void setMembers( QueryData data )
    {
        DatePrefix      = PropertiesUtil.getPropertyValue(serverProps, "DatePrefix");
        DatePostfix     = PropertiesUtil.getPropertyValue(serverProps, "DateSuffix");
        InternalDateFormat = PropertiesUtil.getPropertyValue(serverProps, "InternalDateFormat");
        if (StringUtil.isNullOrEmpty(InternalDateFormat))
        {
            InternalDateFormat = "MM/dd/yyyy HH:mm:ss";
        }

        long lbegin = data.getQueryTimes().getStartTime();
        long lend = data.getQueryTimes().getEndTime();

        setDateStrings(lbegin, lend);
    }

    /**
     * Constructs a standard query that contains the requested columns and tables
     * together with filter, join, date range, grouping and ordering expressions.
     *
     * @return <code>null</code> if information is not sufficient else will contain a query statement
     */
    public String buildQuery()
    {
        StringBuffer query = new StringBuffer("");
        boolean isContinue = false;
        boolean hasWhere = false;

        if ((getSelect() != null) && !StringUtil.isNullOrEmpty(getSelect()))
        {
            query.append( "SELECT " );
            query.append(LHUtilFunctions.decodeStringListItem(getSelect()));
            query.append( ' ' );
            isContinue = true;
        }
        else
        {
            setErrorMessage( "The Select expression was not set with the Columns parameter" );
            isContinue = false;
        }

        if( isContinue == true )
        {
            if( getTable() != null )
            {
                query.append( "FROM " );
                query.append( getTable() );
                query.append( ' ' );
                isContinue = true;
            }
            else
            {
               setErrorMessage( "The Table expression was not set with the Table parameter" );
               isContinue = false;
            }
        }

        // Filter
        if( StringUtil.isNullOrEmpty( getFilter() ) == false && isContinue == true )
        {
            query.append( "WHERE (" );
            query.append( getFilter() );
            query.append( ") " );

            hasWhere = true;
        }

        // Join
        if( StringUtil.isNullOrEmpty( getJoin() ) == false && isContinue == true )
        {
            if( hasWhere == true )
            {
               query.append( "AND (" );
               query.append( getJoin() );
               query.append( ") " );
            }
            else
            {
               query.append( "WHERE (" );
               query.append( getJoin() );
               query.append( ") " );

               hasWhere = true;
            }
        }

        // Date
        if( StringUtil.isNullOrEmpty( getDateColumn() ) == false && isContinue == true )
        {
            if( hasWhere == true )
            {
               query.append( " AND (" );
               query.append( getDateColumn() );
               query.append( ">=" );
            }
            else
            {
                query.append( " WHERE (" );
                query.append( getDateColumn() );
                query.append( ">=" );
                hasWhere = true;
            }

            query.append( DatePrefix );
            query.append( getStartDate() );
            query.append( DatePostfix );

            query.append( " AND " );

            query.append( getDateColumn() );

            query.append( "<=" );
            query.append( DatePrefix );
            query.append( getEndDate() );
            query.append( DatePostfix );

            query.append( ") " );
        }

        // Group By
        if( StringUtil.isNullOrEmpty( getGroup() ) == false && isContinue == true )
        {
           query.append( " GROUP BY " );
           query.append( getGroup() );
        }

        // Order
        if( StringUtil.isNullOrEmpty( getOrderBy() ) == false && isContinue == true )
        {
           query.append( " ORDER BY " );
           query.append( getOrderBy() );
        }

        String sQuery = null;

        if( isContinue == true )
        {
          sQuery = query.toString();
        }

        return sQuery;
    }

    /**
     * This method can be used to retrieve the OData offset ($skip) in case the connector is running in ODATA mode.
     *
     * @return a <code>int</code> representing the offset written or -1 if no offset was given
     */
    public int getOffset()
    {
        int offset      = -1;
        try
            {
                offset = Integer.parseInt( input.getParameter( "$skip" ) );
            }
            catch( NumberFormatException e ){}

        return offset;
    }

    /**
     * This method can be used to retrieve the OData top ($top) in case the connector is running in ODATA mode.
     *
     * @return a <code>int</code> representing the top written or -1 if no top was given
     */
    public int getTop()
    {
        int top     = -1;
        try 
            {
                top = Integer.parseInt( input.getParameter( "$top" ) );          
            } 
            catch( NumberFormatException e ){} 
        
        return top;
    }

    /**
     * Tells whether a count operator ($count) was requested within an OData query.
     *
     * @return <code>true</code> if the $count parameter is set and not empty
     */
    public boolean getCountFunction()
    {
        boolean count   = false;
        try
            {
                count =  !StringUtil.isNullOrEmpty(input.getParameter( "$count" ));          
            } 
            catch( NumberFormatException e ){} 
        
        return count;
    }    
}
