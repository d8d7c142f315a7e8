package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.SimpleTokenReplacer;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.tools.builder.xMIIProtocolBuilder;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class is used to access query data from the QueryData object
 * Also used to format the PCo-specific request and response data
 * 
 */
public class Parameters
{
	private static int DEFAULT_TIMEOUT = 15;
	private Map serverProps;
	private InputParams input;
	private QueryData data;
	private String sStartDate;
	private String sEndDate;
	private TimeZone timeZone;
	public String DatePrefix = "'";
	public String DatePostfix = "'";
	private String InternalDateFormat = "MM/dd/yyyy HH:mm:ss";
	private String ErrorMessage;
	private List<String> simpleTokens = new ArrayList<String>();
	private Map<String, String> values = new HashMap<String, String>();

	/**
	 * Constructor
	 * @param   serverProps The server properties defined for this PCo Connection Server
	 * @param   data The QueryData Object
	 */ 
	public Parameters(Map serverProps, QueryData data)
	{
		this.data = data;
		this.serverProps = serverProps;
		this.input = data.getParameters();
		// set DatePrefix/DateSuffix
		setMembers(data);	
	}

	/**
	 * Setup the class members
	 * @param   data The QueryData Object
	 */ 
	private void setMembers(QueryData data)
	{
		DatePrefix = PropertiesUtil.getPropertyValue(serverProps,"DatePrefix");
		DatePostfix = PropertiesUtil.getPropertyValue(serverProps,"DateSuffix");
		InternalDateFormat = PropertiesUtil.getPropertyValue(serverProps,"InternalDateFormat");
		if (InternalDateFormat == null) 
			InternalDateFormat = "MM/dd/yyyy HH:mm:ss";

		long lbegin = data.getQueryTimes().getStartTime();
		long lend = data.getQueryTimes().getEndTime();
		
		if (Boolean.valueOf(data.getParameters().getParameter("UserTimeZone")).booleanValue())
		{
			if (Boolean.valueOf(data.getParameters().getParameter("SourceSystemTimeZone")).booleanValue())
				setTimeZone(TimeZone.getTimeZone(data.getParameters().getParameter("TimeZone")));
			else
				setTimeZone(data.getUserTimeZone());
		}
		else if (Boolean.valueOf(data.getParameters().getParameter("SourceSystemTimeZone")).booleanValue())
			setTimeZone(TimeZone.getTimeZone(data.getParameters().getParameter("TimeZone")));

		setDateStrings(lbegin, lend);
	}

	/**
	 * Sets the start date and end date members
	 * @param   lbegin The start time
	 * @param   lend The end time
	*/ 
	public void setDateStrings(long lbegin, long lend) {

		sStartDate = TimeUtil.timeToFormattedString(lbegin,InternalDateFormat);
		sEndDate = TimeUtil.timeToFormattedString(lend,InternalDateFormat);
	}

	// Server Properties 
	/**
	 * Gets the Agent Port
	 * @return the agent port or the default value 8085
	 */ 
	public int getAgentPort() {
		String sPort = PropertiesUtil.getPropertyValue(serverProps,"AgentPort");
		int port = 8085;
		
		if (sPort != null) { 
			try {
				port = Integer.parseInt(sPort);
			} catch (Exception e) {
				String msg = LocalizationManager.getErrorMessage("INVALID_PCO_PORT",sPort);
				data.getMessageStore().addMessage(msg);
			}
		}
		return port;
	}

	/**
	 * Gets the Agent IP Address
	 * @return the agent IP Address
	 */ 
	public String getAgentIP() {
		return PropertiesUtil.getPropertyValue(serverProps,"AgentIP");
	}
	/**
	 * Gets the Agent Name
	 * @return the agent Name
	 */ 
	public String getAgentName() {
		return PropertiesUtil.getPropertyValue(serverProps,"AgentName");
	}
	/**
	 * Gets the PCo Management Service URL
	 * @return the PCo Management Service URL
	 */ 
	public String getPCoMgmtServiceURL() {
		return PropertiesUtil.getPropertyValue(serverProps,"PCoMgmtServiceURL");
	}	
	/**
	 * Gets whether the PCo connection is writable
	 * @return a boolean indicating if the PCo connection is writable
	 */ 
	public boolean isWritable() {
		return ConversionUtil.safeStringToBoolean((PropertiesUtil.getPropertyValue(serverProps,"Writable")),false);
	}	
	/**
	 * Gets whether to use SSL for communication with PCo Management Service
	 * @return a boolean indicating if SSL should be used
	 */ 
	public boolean useSSL() {
		return ConversionUtil.safeStringToBoolean((PropertiesUtil.getPropertyValue(serverProps,"UseSSL")),false);
	}	
	/**
	 * Gets the path to the Certificate KeyStore
	 * @return the KeyStore path
	 */ 
	public String getCertificateKeyStore() {
		return PropertiesUtil.getPropertyValue(serverProps,"CertificateKeyStore");
	}	
	/**
	 * Gets the Certificate Name
	 * @return the Certificate Name
	 */ 
	public String getCertificateName() {
		return PropertiesUtil.getPropertyValue(serverProps,"CertificateName");
	}	
	/**
	 * Gets the Exec Mode
	 * @return the Execution Mode
	 */ 
	public String getExecMode() {
		String sMode = input.getParameter("Mode");
		return (sMode == null) ? "" : sMode;
	}

	/**
	 * Gets the PCo Management Service User Name
	 * @return the management service user name
	 */ 
	 public String getPCoManagementUserName() {
		return PropertiesUtil.getPropertyValue(serverProps,"PCoMgmtServiceUser");
	 }

	 /**
	  * Gets the PCo Management Service Password
	  * @return the management service password
	  */ 
	 public String getPCoManagementPassword() {
		return PropertiesUtil.getPropertyValue(serverProps,"PCoMgmtServicePassword");
	 }

	 /**
	  * Gets the PCo Server Query Timeout
	  * @return the query timeout from the server properties or the default value if not configured
	  */ 
	 public int getTimeOut() {
	 	int QueryTimeOut = DEFAULT_TIMEOUT; 
		
		String strTimeOut = PropertiesUtil.getPropertyValue(serverProps,"QueryTimeOut");
		if (strTimeOut != null && !strTimeOut.equals(""))
		{
			try
			{
				QueryTimeOut = Integer.parseInt(strTimeOut);
			}
			catch (NumberFormatException nfe)
			{
				QueryTimeOut = DEFAULT_TIMEOUT;
			}
		}
		return QueryTimeOut;
	 }

	// Request Parameters 
	/**
	 * Gets the Start Date
	 * @return the start date
	 */ 
	public String getStartDate() { return sStartDate; }

	/**
	 * Gets the End Date
	 * @return the end date
	 */ 
	public String getEndDate() { return sEndDate; }

	/**
	 * Gets the Internal Date Format
	 * @return the internal date format
	 */ 
	public String getInternalDateFormat() { return InternalDateFormat; }

	/**
	 * Gets the Duration in Seconds
	 * @return the duration in seconds
	 */ 
	public int getDurationSeconds()
	{
		return data.getQueryTimes().getDurationSeconds();
	}
	
	/**
	 * Gets the request parameter DateFormat
	 * @return the request date format or the default format
	 */ 
	public String getDateFormat() {
		String format = input.getParameter("DateFormat");
		if (format == null)
		{
			format = "MM/dd/yyyy HH:mm:ss";
		}
		return format;
	}
	/**
	 * Gets the request parameter IntervalCount
	 * @return the request parameter IntervalCount
	 */ 
	public int getIntervalCount() {
		int IntervalCount = 1;
		try {
			IntervalCount = Integer.parseInt(input.getParameter("IntervalCount"));
		}catch (NumberFormatException nfe) {
			// just use default
		}
		return IntervalCount;
	}

	/**
	 * Gets the request parameter RowCount
	 * @return the request parameter RowCount
	 */ 
	public int getRowCount() {
		int iRowCount = 1;
		try {
			iRowCount = Integer.parseInt(input.getParameter("RowCount"));
		} catch (NumberFormatException e) {
			// just use default
		}
		return iRowCount;
	}

	/**
	 * Gets the request parameter FixedQuery
	 * @return the request parameter FixedQuery
	 */ 
	public String getQuery() { return input.getParameter("FixedQuery"); }
	
	/**
	 * Gets the request parameter QueryParams
	 * @return the request parameter QueryParams
	 */ 
	public String getQueryParam() {return input.getParameter("QueryParams"); }
	
	/**
	 * Gets the request parameter Columns
	 * @return the request parameter Columns
	 */ 
	public String getSelect() {return input.getParameter("Columns"); }
	
	/**
	 * Gets the request parameter Tables
	 * @return the request parameter Tables
	 */ 
	public String getTable() {return input.getParameter("Tables"); }
	
	/**
	 * Gets the request parameter FilterExpr
	 * @return the request parameter FilterExpr
	 */ 
	public String getFilter() {return input.getParameter("FilterExpr"); }
	
	/**
	 * Gets the request parameter SortExpr
	 * @return the request parameter SortExpr
	 */ 
	public String getOrderBy() {return input.getParameter("SortExpr"); }
	
	/**
	 * Gets the request parameter DateColumn
	 * @return the request parameter DateColumn
	 */ 
	public String getDateColumn() {return input.getParameter("DateColumn"); }
	
	/**
	 * Gets the request parameter JoinExpr
	 * @return the request parameter JoinExpr
	 */ 
	public String getJoin() {return input.getParameter("JoinExpr"); }
	
	/**
	 * Gets the request parameter GroupingExpr
	 * @return the request parameter GroupingExpr
	 */ 
	public String getGroup() {return input.getParameter("GroupingExpr"); }
	
	/**
	 * Gets the request parameter Group
	 * @return the request parameter Group
	 */ 
	public String getColGroup() {return input.getParameter("Group"); }
	
	/**
	 * Gets the request parameter Mask
	 * @return the request parameter Mask
	 */ 
	public String getMask() {return input.getParameter("Mask"); }

	/**
	 * Sets the error message
	 * @param msg The error message
	 */
	public void setErrorMessage(String msg) { ErrorMessage = msg; }
	
	/**
	 * Gets the error message
	 * @return the error message
	 */
	public String getErrorMessage() { return ErrorMessage; }

	/**
	 * Builds the Fixed Query
	 * @return the Fixed Query
	 */
	public String buildFixedOrCommandQuery() {
		String sbQuery = getQuery();
		if (sbQuery != null) {
			String queryParam = getQueryParam();
			if (queryParam != null)
				sbQuery = sbQuery.concat(" " + queryParam);		
		}
		return sbQuery;
	}

	/**
	 * Builds the Query
	 * @return the Query
	 */
	public String buildQuery()
	{
		StringBuffer query = new StringBuffer("");
		boolean isContinue = false;
		boolean hasWhere = false;
		
		if (getSelect() != null)
		{
			query.append("SELECT ");
			query.append(LHUtilFunctions.decodeStringListItem(getSelect()));
			query.append(' ');
			isContinue = true;
		}
		else
		{
			setErrorMessage("The Select expression was not set with the Columns parameter");
			isContinue = false;
		} 
		
		if (isContinue) 
		{
			if (getTable() != null)
			{
				query.append("FROM ");
				query.append(getTable());
				query.append(' ');
				isContinue = true;
			}
			else
			{
				setErrorMessage("The Table expression was not set with the Table parameter");
				isContinue = false;
			}
		}
		
		if (getFilter() != null && isContinue)
		{
			query.append("WHERE (");
			query.append(getFilter());
			query.append(") ");
			hasWhere = true;
		}
		if (getJoin() != null && isContinue)
		{
			if (hasWhere)
			{
				query.append("AND (");
				query.append(getJoin());
				query.append(") ");
				
			}
			else
			{
				query.append("WHERE (");
				query.append(getJoin());
				query.append(") ");
				hasWhere = true;
			}
		}
		
		if (getDateColumn() != null && isContinue)
		{
			if (hasWhere)
			{
				query.append(" AND (");
				query.append(getDateColumn());
				query.append(">=");
			}
			else
			{
				query.append(" WHERE (");
				query.append(getDateColumn());
				query.append(">=");
				hasWhere = true;				
			}
			query.append(DatePrefix);
			query.append(getStartDate());
			query.append(DatePostfix);
			query.append(" AND ");
			query.append(getDateColumn());
			query.append("<=");
			query.append(DatePrefix);
			query.append(getEndDate());
			query.append(DatePostfix);
			query.append(") ");
		}
		
		if (getGroup() != null && isContinue)
		{
			query.append(" GROUP BY ");
			query.append(getGroup());
		}
		if (getOrderBy() != null && isContinue)
		{
			query.append(" ORDER BY ");
			query.append(getOrderBy());
		}	
		
		String sQuery = null;
		
		if (isContinue)
		{
			sQuery = query.toString();
		}
		return sQuery;
	}

	/**
	 * Adds list of parameters/values to be substituted into the query
	 * This will look for parameters [prefix].1, [prefix].2, etc.  
	 * @param prefix - the name of the parameter to add
	 * @param size - how many to look for
	 */

    public void add(String prefix, int size)
    {
    	for(int i=1; i <= size; i++)
    	{
    		String name = prefix + "." + i;
    		add(name);
    	}		
    }
    
    /**
     * Adds the parameter using the passed value rather than looking for 
     * the value in the input parameters
     * @param name - The parameter name
     * @param value - The value
     */
    
    public void add(String name, String value)
    {
    	values.put(name, value);
    	simpleTokens.add(name);
    }
    
    private boolean add(String name)
    {
    	if(simpleTokens.contains(name))
    		return false;
    	
    	simpleTokens.add(name);
        String value = input.getParameter(name);
        values.put(name, (StringUtil.isNullOrEmpty(value))?"":value);
    	return true;
    }

	
	public String replaceParams(String sql)
	{
		Map<String, String> valueMap = getSimpleTokenValueMap();
		if(valueMap.size() > 0)
		{
			SimpleTokenReplacer replacer = new SimpleTokenReplacer(valueMap, false);
			sql = replacer.parse(sql);
		}
        
        return sql;
	}

	    /**
	     * Uses the list of simpleTokens to build the map of values
	     * 
	     * @return Map of values looked up from input parameters according to
	     *         tokens
	     */
	    private Map<String, String> getSimpleTokenValueMap()
	    {
	        Map<String, String> map = new HashMap<String, String>(simpleTokens.size());
	        for (String token : simpleTokens)
	        {
	            map.put(token, values.get(token));
	        }
	        return map;
	    }


	    /**
	     * Writes the JDBC data to the data stream based on the VariantData type using the correct method on the IDataConsumer
	     * @param sqlType The jdbc.types
	     * @param builder  IDataConsumer to write the data to.
	     * @param data  holder for the sql data to determine what method to call on the IDataConsumer
	     */
	    public void writeValue(int sqlType, IDataConsumer builder, VariantData data) 
	    {
	    	try
	    	{
		        switch(sqlType)
		        {
		            case Types.BIT:
		            case Types.TINYINT:
		            case Types.INTEGER:
		            case Types.SMALLINT:
		            case Types.BOOLEAN:
		            	if (data.isNull())
		            	{
		        			if (builder instanceof xMIIProtocolBuilder) 
		        			{
		            			((xMIIProtocolBuilder)builder).PrintNull();
		        			}
		        			else
		        			{
		                        builder.PrintString("NA");
		        			}
		            	}
		            	else
		            	{
		            		Integer val = data.intValue();
		                    builder.PrintInteger(val);
		            	}
		                break;
		               
		            case Types.BIGINT:
		            	if (data.isNull())
		            	{
		        			if (builder instanceof xMIIProtocolBuilder) 
		        			{
		            			((xMIIProtocolBuilder)builder).PrintNull();
		        			}
		        			else
		        			{
		                        builder.PrintString("NA");
		        			}
		            	}
		            	else
		            	{
		            		Long lng = data.longValue();
		                    builder.PrintLong(lng);
		            	}
		                break;

		    		case Types.LONGVARCHAR:
		    		case Types.CHAR:
		    		case Types.VARCHAR:
		    			if (data.isNull())
		    			{
		        			if (builder instanceof xMIIProtocolBuilder) 
		        			{
		            			((xMIIProtocolBuilder)builder).PrintNull();
		        			}
		        			else
		        			{
		            			builder.PrintString("---");
		        			}
		            	}
		            	else
		            	{
		            		String sValue = data.stringValue();
		            		builder.PrintString(sValue);
		            	}
		                break;
		                
		            case Types.DOUBLE:
		    		case Types.DECIMAL:
		    		case Types.NUMERIC:
		    			if (data.isNull())
		    			{
		        			if (builder instanceof xMIIProtocolBuilder) 
		        			{
		            			((xMIIProtocolBuilder)builder).PrintNull();
		        			}
		        			else
		        			{
		    					builder.PrintString("NA");
		        			}
		            	}
		            	else
		            	{
		            		Double dbl = data.doubleValue();
		            		builder.PrintDouble(dbl);
		            	}
		                break;
		                
		            case Types.FLOAT:
		    		case Types.REAL:
		    			if (data.isNull())
		    			{
		        			if (builder instanceof xMIIProtocolBuilder) 
		        			{
		            			((xMIIProtocolBuilder)builder).PrintNull();
		        			}
		        			else
		        			{
		            			builder.PrintString("NA");
		        			}
		            	}
		            	else
		            	{
		            		Float value = data.floatValue();
		            		builder.PrintFloat(value);
		            	}
		                break;
		                
		            case Types.DATE:		
		    		case Types.TIME:
		    		case Types.TIMESTAMP:
				        if (data.isNull())
				        {
				    		if (builder instanceof xMIIProtocolBuilder)
				    		{
				    			((xMIIProtocolBuilder)builder).PrintNull();
				    		}
				    		else
				    		{
				    			builder.PrintString("TimeUnavailable");
				    		}
				        } 
				        else
				        {
							if (getTimeZone() != null)
							{
								if (builder instanceof IBuilder)
								{
									((IBuilder)builder).PrintTimestamp(data.calendarValue().getTimeInMillis(), getTimeZone());
								}
								else {
									builder.PrintTimestamp(data.calendarValue().getTimeInMillis());
								}
							}
							else
								builder.PrintTimestamp(data.calendarValue().getTimeInMillis());
				        }
				        break;
		                
		            case Types.CLOB:
		    		default:
		    			if (data.isNull())
		    			{
		        			if (builder instanceof xMIIProtocolBuilder) 
		        			{
		            			((xMIIProtocolBuilder)builder).PrintNull();
		        			}
		        			else
		        			{
		            			builder.PrintString("---");
		        			}
		            	}
		            	else
		            	{
		            		builder.PrintString(data.stringValue());
		            	}
		                break;
		        }
	    	} catch (DataConversionException ex)
	    	{
	    		String value = "";
                builder.PrintString(value);

	    	}
	    }

		public TimeZone getTimeZone()
		{
			return timeZone;
		}

		public void setTimeZone(TimeZone timeZone)
		{
			this.timeZone = timeZone;
		}
	    
}
