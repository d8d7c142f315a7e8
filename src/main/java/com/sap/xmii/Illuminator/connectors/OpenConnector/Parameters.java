/*
 * Gathers one request's inputs and the connector's configuration into a single object. The
 * constructor stores the request parameters, the server property map and the request's start and
 * end times. It then loads the raw SQL templates and column names from the property map and
 * decides from the Mode parameter whether the request is a data query. Each query getter expands a
 * stored template for a tag through QueryParameters and QueryParameterParser, wrapping the start
 * and end dates in the configured prefix and suffix. Every expansion of a non-null template
 * replaces the array that getQueryValues returns, so a caller must read those values after the
 * getter whose text it runs and before calling another.
 */
package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.util.Map;

public class Parameters
{
	/**
	 * These single-quote defaults do not last past construction: setDatabaseParameters overwrites
	 * both with whatever PropertiesUtil returns for the DatePrefix and DateSuffix properties, with
	 * no empty-value check like the one the column settings get.
	 */
	protected String DatePrefix = "'";
    protected String DateSuffix = "'";
    //Set up initial date format:
    public static String DATE_CONVERSION_FORMAT = "MM/dd/yyyy HH:mm:ss";
    
	/**
	 * Property keys under which createQueryString looks up each raw SQL template in the server
	 * property map.
	 */
	public static final String INDICATOR_TAGINFOQUERY = "TagInfoQuery";
	public static final String INDICATOR_TAGLISTQUERY = "TagListQuery";
	public static final String INDICATOR_GROUPLISTQUERY = "GroupListQuery";	
	public static final String INDICATOR_HISTORYQUERY = "HistoryQuery";	
	public static final String INDICATOR_HISTORYEVENTQUERY = "HistoryEventQuery";	
	public static final String INDICATOR_CURRENTQUERY = "CurrentQuery";	

	protected static final String[] QueryIndicator =
	{
		INDICATOR_TAGINFOQUERY,
		INDICATOR_TAGLISTQUERY,
		INDICATOR_GROUPLISTQUERY,
		INDICATOR_HISTORYQUERY,
		INDICATOR_HISTORYEVENTQUERY,
		INDICATOR_CURRENTQUERY
	};

	/**
	 * Property keys naming result-set columns; setDatabaseParameters copies each value into its
	 * matching str field only when the value is non-empty.
	 */
	public static final String INDICATOR_TAGINFONAMECOLUMN = "TagInfoNameColumn";
	public static final String INDICATOR_TAGINFOTYPECOLUMN = "TagInfoTypeColumn";
	public static final String INDICATOR_TAGINFODESCRIPTIONCOLUMN = "TagInfoDescriptionColumn";
	public static final String INDICATOR_TAGINFOMINRANGECOLUMN = "TagInfoMinRangeColumn";
	public static final String INDICATOR_TAGINFOMAXRANGECOLUMN = "TagInfoMaxRangeColumn";
	public static final String INDICATOR_TAGLISTGROUPCOLUMN = "TagListGroupColumn";
	public static final String INDICATOR_TAGLISTNAMECOLUMN = "TagListNameColumn";
	public static final String INDICATOR_TAGLISTDESCRIPTIONCOLUMN = "TagListDescriptionColumn";
	public static final String INDICATOR_GROUPLISTNAMECOLUMN = "GroupListNameColumn";
	public static final String INDICATOR_GROUPLISTPARENTCOLUMN = "GroupListParentColumn";
	public static final String INDICATOR_CURRENTNAMECOLUMN = "CurrentNameColumn";
	public static final String INDICATOR_CURRENTTIMECOLUMN = "CurrentTimeColumn";
	public static final String INDICATOR_CURRENTVALUECOLUMN = "CurrentValueColumn";
	public static final String INDICATOR_CURRENTTAGNAME = "CurrentTagName";
	public static final String INDICATOR_MASK = "Mask";
	public static final String INDICATOR_GROUP = "Group";
	public static final String INDICATOR_INTERNALDATEFORMAT = "InternalDateFormat";

	public static final String INDICATOR_HISTORYNAMECOLUMN = "HistoryNameColumn";
	public static final String INDICATOR_HISTORYTIMECOLUMN = "HistoryTimeColumn";
	public static final String INDICATOR_HISTORYVALUECOLUMN = "HistoryValueColumn";

	public static final String INDICATOR_HISTORYEVENTNAMECOLUMN = "HistoryEventNameColumn";
	public static final String INDICATOR_HISTORYEVENTTIMECOLUMN = "HistoryEventTimeColumn";
	public static final String INDICATOR_HISTORYEVENTVALUECOLUMN = "HistoryEventValueColumn";

	/**
	 * Property keys for the type indicator strings kept in strFloatType, strIntegerType and
	 * strStringType.
	 */
	public static final String INDICATOR_FLOATTYPE = "FloatTypeIndicator";
	public static final String INDICATOR_INTEGERTYPE = "IntegerTypeIndicator";
	public static final String INDICATOR_STRINGTYPE = "StringTypeIndicator";

	/**
	 * These stay null unless the matching indicator property is set to a non-empty value.
	 */
	protected String strFloatType;
	protected String strIntegerType;
	protected String strStringType;
	
	/**
	 * OpenConnector reads strTagListNameColumn directly and calls ResultSet.getString with it to
	 * collect each tag name from the tag list query.
	 */
	protected String strTagListNameColumn;
	protected String strTagListDescriptionColumn;
	protected String strTagListGroupColumn;
	protected String strGroupListNameColumn;
	protected String strGroupListParentColumn;

	/**
	 * OpenConnector treats a null description, type, min or max column as absent, using an empty
	 * string, an empty type, 0.0 and 1.0 instead; only the name column is always read.
	 */
	protected String strTagInfoNameColumn;
	protected String strTagInfoDescriptionColumn;
	protected String strTagInfoTypeColumn;
	protected String strTagInfoMinRangeColumn;
	protected String strTagInfoMaxRangeColumn;

	protected String strCurrentTimeColumn;
	protected String strCurrentNameColumn;
	protected String strCurrentValueColumn;
	protected String strCurrentTagName;
	protected String strMask;
	protected String strGroup;

	/**
	 * Starts as the static default pattern; the field initializer runs before the constructor
	 * body, so a non-empty InternalDateFormat property set in setDatabaseParameters wins. The
	 * static field is not final, so changing it alters the default for instances built afterwards.
	 */
	protected String strInternalDateFormat = DATE_CONVERSION_FORMAT;

	protected String strHistoryEventTimeColumn;
	protected String strHistoryEventNameColumn;
	protected String strHistoryEventValueColumn;

	protected String strHistoryTimeColumn;
	protected String strHistoryNameColumn;
	protected String strHistoryValueColumn;
	protected String strHistoryPeriodColumn;

	//the queries
	protected String strTagInfoQuery;
	/**
	 * Raw templates exactly as configured; they are only expanded later, when a query getter runs,
	 * so the expansion sees the final date format and prefix.
	 */
	protected String strTagListQuery;
	protected String strGroupListQuery;
	protected String strHistoryQuery;
	protected String strHistoryEventQuery;
	protected String strStatsQuery;
	protected String strCurrentQuery;

	/**
	 * Request start and end times copied once at construction; getStartDate and getEndDate format
	 * them on every call.
	 */
	private long lbegin;
	private long lend;
	/**
	 * Stays false when Mode is null, because setDataQuery then assigns nothing.
	 */
	private boolean isDataQuery;
	private InputParams input;
	private Map serverProps;
	/**
	 * Starts empty, so before any template has been expanded getQueryValues returns an empty array
	 * rather than null.
	 */
	private String[] queryValues = new String[0];

	/**
	 * The fields must be set first: setDatabaseParameters reads serverProps, and setDataQuery
	 * needs getExecMode, which reads input.
	 */
	protected Parameters(Map serverProps, QueryData data)
	{
		this.input = data.getParameters();
		this.serverProps = serverProps;
		this.lbegin = data.getQueryTimes().getStartTime();
		this.lend = data.getQueryTimes().getEndTime();
		

        //set the parameter structure from Init parms
        setDatabaseParameters();

        //set if it's History, HistoryEvent, Current or Statistics based upon Mode parm.
        setDataQuery(getExecMode());
	}

	/**
	 * Returns -1 when Resolution is absent or not an integer; for example "10" gives 10 and "ten"
	 * gives -1.
	 */
	protected int getResolution()
	{
		String Resolution = input.getParameter("Resolution");
		int iResolution = -1;

    	try
		{
	      if (Resolution != null)
	        iResolution=Integer.parseInt(Resolution);
	    } 
		catch (NumberFormatException e) {}
    	
    	return iResolution;
	}
	
	/**
	 * An empty Group becomes null, so OpenConnector's null checks on group and mask treat a blank
	 * value as not given and skip the tag list lookup.
	 */
	protected String getGroup()
	{
		String m_sGroup = input.getParameter("Group");
		
		//if it's an empty string, set it to null
		if (m_sGroup != null && m_sGroup.length() == 0)
			m_sGroup = null;

		return m_sGroup;
	}
	/**
	 * Same rule as getGroup: an empty Mask is returned as null.
	 */
	protected String getMask()
	{
		String m_sMask = input.getParameter("Mask");
		
		//if it's an empty string, set it to null
		if (m_sMask != null && m_sMask.length() == 0)
			m_sMask = null;

		return m_sMask;
	}
	
	/**
	 * Returns the raw Mode value, which may be null; no trimming or case change is done, though
	 * setDataQuery and the query factory receive it as is.
	 */
	protected String getExecMode()
	{
		String EModeType = input.getParameter("Mode");
		return EModeType;
	}
	protected String getMethod()
	{
		//DataMethod
		String sMethod = input.getParameter("Method");
		return sMethod;
	}
	
	protected String getInternalDateFormat(){ return strInternalDateFormat; }
	protected String getDatePrefix(){ return DatePrefix; }
	protected String getDateSuffix(){ return DateSuffix; }
	/**
	 * Formats the start time with strInternalDateFormat on each call, so a format set from the
	 * properties applies to every later query.
	 */
	protected String getStartDate()
	{
        String sStartDate = TimeUtil.timeToFormattedString(lbegin, strInternalDateFormat);
		return sStartDate;
	}
	protected String getEndDate()
	{
        String sEndDate = TimeUtil.timeToFormattedString(lend, strInternalDateFormat);
		return sEndDate;
	}

	/**
	 * Defaults to 1; an absent or non-numeric IntervalCount leaves 1.
	 */
	protected int getIntervals()
	{
		String Intervals = input.getParameter("IntervalCount");
		int iIntervals = 1;

		try
		{
			if (Intervals != null)
				iIntervals=Integer.parseInt(Intervals);
	    } 
		catch (NumberFormatException e) {}

		return iIntervals;
	}

	/**
	 * There is no null check, but Integer.parseInt(null) throws NumberFormatException, so an
	 * absent RowCount yields 0 just as a non-numeric one does.
	 */
	protected int getRowCount()
	{
		String Rows = input.getParameter("RowCount");
		int iRowcount = 0;
		
		try{ iRowcount=Integer.parseInt(Rows); } 
		catch (NumberFormatException e) {}

		return iRowcount;
	}
	protected String getServer()
	{
		String sServer = input.getParameter("Server");
		return sServer;
	}
	protected boolean isDataQuery(){ return isDataQuery; }
	/** Values to bind to the "?" of the query last returned. */
	protected String[] getQueryValues(){ return queryValues; }

	/**
	 * Matches case-insensitively: "history", "HistoryEvent", "CURRENT" and "Statistics" give true,
	 * while any other mode, for example a tag list mode, gives false.
	 */
	private void setDataQuery(String Emode)
	{
		//see if requires a real query
		if (Emode != null)
		{
			if (Emode.equalsIgnoreCase("History"))
				isDataQuery = true;
			else if (Emode.equalsIgnoreCase("HistoryEvent"))
				isDataQuery = true;
			else if (Emode.equalsIgnoreCase("Current"))
				isDataQuery = true;
			else if (Emode.equalsIgnoreCase("Statistics"))
				isDataQuery = true;
			else
				isDataQuery = false;
		}
	}
	/**
	 * Sets up the query for the tag info call
	 * @param currentTagName tag name
	 * @return the query string.
	 */
    protected String getTagInfoQuery(String currentTagName)
	{
		return parseQueryString(strTagInfoQuery, currentTagName, null, null);
	}

	/**
	 * Passes no tag name and no dates; OpenConnector runs this text and then binds getQueryValues,
	 * which this call has just replaced.
	 */
	protected String getTagListQuery()
	{
		return parseQueryString(strTagListQuery, null, null, null);
	}
	protected String getGroupListQuery()
	{
		return parseQueryString(strGroupListQuery, null, null, null);
	}
	protected String getHistoryQuery(String currentTagName)
	{
		return parseQueryString(strHistoryQuery, currentTagName, null, null);
	}
	protected String getHistoryEventQuery(String currentTagName)
	{
		return parseQueryString(strHistoryEventQuery, currentTagName, null, null); 
	}
	/*
	 * Get Statistics query
	 */
	protected String getStatsQuery(String currentTagName, String sSD, String sED) 
	{
		// The only getter that can supply its own dates; if either sSD or sED is null,
		// parseQueryString replaces both with the request's start and end.
		return parseQueryString(strStatsQuery, currentTagName, sSD, sED);
	}
	
	/**
	 * Sets up the query for the current call
	 * @param currentTagName tag name
	 * @return the query string.
	 */
	protected String getCurrentQuery(String currentTagName)
	{
		return parseQueryString(strCurrentQuery, currentTagName, null, null);
	}

	/**
	 * Loads each template once per Parameters object; expansion is left to the getters.
	 */
	private void setQueryStrings()
	{
		this.strTagInfoQuery = createQueryString(INDICATOR_TAGINFOQUERY);
		this.strTagListQuery = createQueryString(INDICATOR_TAGLISTQUERY);
		this.strGroupListQuery = createQueryString(INDICATOR_GROUPLISTQUERY);
		this.strHistoryQuery = createQueryString(INDICATOR_HISTORYQUERY);
		this.strHistoryEventQuery = createQueryString(INDICATOR_HISTORYEVENTQUERY);
		this.strStatsQuery = createQueryString(INDICATOR_HISTORYEVENTQUERY);
		this.strCurrentQuery = createQueryString(INDICATOR_CURRENTQUERY);
	}
	
	/**
	 * A single supplied date is not enough: when either is null, both are replaced by the
	 * request's formatted range.
	 */
	private String parseQueryString(String rawString, String currentTagName, String startDate, String endDate)
	{
		if (startDate == null || endDate == null)
		{
			startDate = getStartDate();
			endDate = getEndDate();
		}
		// Each date is wrapped in the prefix and suffix; with both set to a single quote, a
		// formatted start date D becomes 'D'.
		StringBuffer start = new StringBuffer();
		StringBuffer end = new StringBuffer();
		start.append(DatePrefix);
		start.append(startDate);
		start.append( DateSuffix );
		end.append(DatePrefix);		
		end.append(endDate);
		end.append( DateSuffix );
		
		String sQuery = null;
		// A null template returns null and leaves queryValues as it was, so the values from an
		// earlier query remain visible.
		if (rawString != null)
		{
			// The same QueryParameters object supplies the text to the parser and the constant
			// values afterwards, so queryValues matches the positions of the query returned here.
			QueryParameters queryParameters = new QueryParameters(input, rawString, currentTagName);
			sQuery = QueryParameterParser.parse(queryParameters.getQuery(), queryParameters, start.toString(), end.toString());
			queryValues = queryParameters.getConstantValues();
		}
		return sQuery;		    
	}
	
	/**
	 * Get a query string
	 * @param type type of query string
	 * @return the query string
	 */
	private String createQueryString(String type){ return PropertiesUtil.getPropertyValue(serverProps, type); }

	/**
	 * Loads the templates first, then copies each column setting only when its property is
	 * non-empty, so a missing or empty property leaves the field null, or at its default for the
	 * date format.
	 */
	private void setDatabaseParameters()
	{
        //get the query strings
    	setQueryStrings();

        String sValue;
        
        // prefix and suffix for date values
	    DatePrefix = PropertiesUtil.getPropertyValue(serverProps, "DatePrefix");
    	// Unlike the settings below, no empty check is made here, so whatever the lookup returns
    	// becomes the prefix and suffix.
    	DateSuffix = PropertiesUtil.getPropertyValue(serverProps, "DateSuffix");

        // get the TagInfoNameColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFONAMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagInfoNameColumn = sValue;
        }        

        // get the TagInfoDescriptionColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFODESCRIPTIONCOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagInfoDescriptionColumn = sValue;
        }        

	    // get the TagInfoTypeColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFOTYPECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagInfoTypeColumn = sValue;
        }        
        
        // get the TagInfoMinRangeColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFOMINRANGECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagInfoMinRangeColumn = sValue;
        }        

	    // get the TagInfoMaxRangeColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFOMAXRANGECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagInfoMaxRangeColumn = sValue;
        }        


	    // get the TagListNameColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGLISTNAMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagListNameColumn = sValue;
        }        

	    // get the TagListDescriptionColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGLISTDESCRIPTIONCOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagListDescriptionColumn = sValue;
        }        

	    // get the TagListNameColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGLISTNAMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagListNameColumn = sValue;
        }        

	    // get the TagListDescriptionColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGLISTDESCRIPTIONCOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagListDescriptionColumn = sValue;
        }        

	    // get the CurrentNameColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_CURRENTNAMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strCurrentNameColumn = sValue;
        }        

	    // get the CurrentTimeColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_CURRENTTIMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strCurrentTimeColumn = sValue;
        }        

	    // get the CurrentValueColumn
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_CURRENTVALUECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strCurrentValueColumn = sValue;
        }        

	    
	    //history event tag columns
	    // get the HISTORYEVENTNAMECOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYEVENTNAMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strHistoryEventNameColumn = sValue;
        }        

	    // get the HISTORYEVENTTIMECOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYEVENTTIMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strHistoryEventTimeColumn = sValue;
        }        

	    // get the HISTORYEVENTVALUECOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYEVENTVALUECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strHistoryEventValueColumn = sValue;
        }        

	    
	    //history tag columns
	    // get the HISTORYNAMECOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYNAMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strHistoryNameColumn = sValue;
        }        

	    // get the HISTORYTIMECOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYTIMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strHistoryTimeColumn = sValue;
        }        

	    // get the HISTORYVALUECOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYVALUECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strHistoryValueColumn = sValue;
        }        

	    

	    //group list columns
	    // get the GROUPLISTNAMECOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_GROUPLISTNAMECOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strGroupListNameColumn = sValue;
        }        

	    // get the GROUPLISTPARENTCOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_GROUPLISTPARENTCOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strGroupListParentColumn = sValue;
        }        

	    // get the TAGLISTGROUPCOLUMN
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGLISTGROUPCOLUMN);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strTagListGroupColumn = sValue;
        }        

	    
	    //data type indicators
	    // get the float type
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_FLOATTYPE);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strFloatType = sValue;
        }        
	    
	    // get the integer type
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_INTEGERTYPE);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strIntegerType = sValue;
        }        
	    
	    // get the string type
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_STRINGTYPE);
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strStringType = sValue;
        }        
	    
	    // get the internal date format
	    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_INTERNALDATEFORMAT);
        // Only a non-empty value replaces the default pattern set by the field initializer.
        if( !StringUtil.isNullOrEmpty(sValue) )
        {
            strInternalDateFormat = sValue;
        }        
	}
}
