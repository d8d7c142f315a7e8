/*
 * Wraps one request's input parameters and the connector's server properties, giving the InSQL
 * connector and its queries typed values with defaults. The data-query flag is fixed from Mode at
 * construction. The other getters read the input on every call, so they see the parameters as they
 * are at that moment.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.util.Map;

public final class Parameters {

	/**
	 * Used when the server properties have no InternalDateFormat.
	 */
	private String DEFAULT_DATE_CONVERSION_FORMAT = "MM/dd/yyyy HH:mm:ss";
	
	public static final String PUBLIC_GROUP_INDICATOR = "Public";
	public static final String PRIVATE_GROUP_INDICATOR = "Private";
	public static final String OLE_DB_PARAM = "UseOLEDB";
	
	private boolean isDataQuery;
	
	private InputParams input = null;
	private QueryData data = null;
	private Map serverProps = null;
	
	/**
	 * Reads the mode only here, so isDataQuery does not follow later changes to Mode.
	 */
	protected Parameters(Map serverProps, QueryData data) {
		this.data = data;
		this.input = data.getParameters();
		this.serverProps = serverProps;
		
		setDataQuery( getExecMode() );
	}
		
	/**
	 * Returns -1 when Resolution is missing or not an integer, e.g. "10s" gives -1.
	 */
	protected int getResolution() {
		String Resolution = input.getParameter("Resolution");
		int iResolution= -1;
		
		if (Resolution != null) {
			try {
				
				iResolution = Integer.parseInt(Resolution);
			}
			catch (NumberFormatException ex) {	}
		}
		return iResolution;
		
	}

	/**
	 * An empty Group counts as absent and returns null, which lets the caller skip the group
	 * lookup; getMask treats an empty Mask the same way.
	 */
	protected String getGroup() {
		String m_sGroup = input.getParameter("Group");
		if (m_sGroup != null && m_sGroup.length() == 0)
			m_sGroup = null;
		
		return m_sGroup;
	}
	
	protected String getMask() {
		String m_sMask = input.getParameter("Mask");
		if (m_sMask != null && m_sMask.length() == 0)
			 m_sMask = null;
		
		 return m_sMask;
	}
	
	protected String getExecMode(){
		String EModeType = input.getParameter("Mode");
		return EModeType;
	}
	
	protected String getMethodType(){
		String sMethod = input.getParameter("Method");
		return sMethod;
	}
	
	/**
	 * Formats the request's start time, held as a long, with getDateFormat; getEndDate does the
	 * same for the end time.
	 */
	protected String getStartDate(){
		long lbegin = data.getQueryTimes().getStartTime();
		//Create Date from the long and convert to a human readable string
		String sStartDate = TimeUtil.timeToFormattedString(lbegin, getDateFormat());
		return sStartDate;
	}
	
	protected String getEndDate(){
		long lend = data.getQueryTimes().getEndTime();
		//Create Date from the long and convert to a human readable string
		String sEndDate = TimeUtil.timeToFormattedString(lend, getDateFormat());
		return sEndDate;
	}
	
	/**
	 * Defaults to 1 when IntervalCount is missing or not an integer; getRowCount applies the same
	 * rule to RowCount.
	 */
	protected int getIntervals(){
		String Intervals = input.getParameter("IntervalCount");
		int iIntervals = 1;
		try {
			if (Intervals!=null){
				iIntervals = Integer.parseInt(Intervals);
			}
		}
		catch (NumberFormatException ex) { }
		return iIntervals;
	}
	
	protected int getRowCount() {
		String Rows = input.getParameter("RowCount");
		int iRowcount = 1;
		if (Rows != null) {
			try {
				iRowcount = Integer.parseInt(Rows);
			}
			catch (NumberFormatException ex){	}
		}
		return iRowcount; 
	}
	
	protected String getDateFormat() {

		String internalFormat = PropertiesUtil.getPropertyValue(serverProps, "InternalDateFormat");
		return (internalFormat != null )? internalFormat : DEFAULT_DATE_CONVERSION_FORMAT ;
	}

	protected boolean isDataQuery() {
		return isDataQuery;
	}

	/**
	 * Checks only the first character, ignoring case: "true", "Yes" and "1" turn it on, while
	 * "false", "0" or a missing property leave it off.
	 */
	protected boolean getOLEDBParam() {
		boolean use = false;
		
		String strOLEDB = PropertiesUtil.getPropertyValue(serverProps, OLE_DB_PARAM);
		if (strOLEDB != null) {
			strOLEDB = strOLEDB.substring(0, 1);
			
			if (strOLEDB.equalsIgnoreCase("T") || strOLEDB.equalsIgnoreCase("Y") || strOLEDB.equalsIgnoreCase("1")) {
				use = true;
			}
		}
		
		return use;
	}
	
	/**
	 * History, HistoryEvent, Current, Statistics and TagRetrieveQuery, in any case, count as data
	 * queries and any other mode as a name query; a null mode leaves the field at its default,
	 * false.
	 */
	private void setDataQuery(String Emode) {
		if (Emode != null) {
			if (Emode.equalsIgnoreCase("History")) {
				isDataQuery = true;
			}
			else if (Emode.equalsIgnoreCase("HistoryEvent")) {
				isDataQuery = true;
			}
			else if (Emode.equalsIgnoreCase("Current")) {
				isDataQuery = true;
			}
			else if (Emode.equalsIgnoreCase("Statistics")) {
				isDataQuery = true;
			}
			else if (Emode.equalsIgnoreCase("TagRetrieveQuery")) {
				isDataQuery = true;
			}
			else {
				isDataQuery = false;
			}
		}
	}

}
