/*
 * Fetches an agent instance's log entries for a time range and event type straight from the PCo
 * management service through PCoManager, without using PCoQuery. It writes them to the request's
 * data builder as one four-column dataset. Every input comes from the connector's Parameters
 * except EventType, which is a request parameter. A missing or unparseable input raises
 * INVALID_PARAMETERS_ERROR before the service is contacted. processResponse does nothing, because
 * no PCoQuery reply is started here.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.ResultModel;

import java.util.Date;
import java.util.List;

/**
 * Processor which calls the agent management service to get the logs of a particular agent instance
 * for a specific date-time range, filtered by event type. If the parameters are not correctly
 * supplied an error is raised.
 */

public class LogsProcessor extends Processor 
{
	public LogsProcessor(PCoConnector parent) 
	{
		super(parent);
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.connectors.PCo.Processor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
	 */
	@Override
	public void processRequest(QueryData data) 
	{
		// The start date is first parsed with the internal date format. When a time zone is
		// configured, it is replaced by the string timeToFormattedString gives for that zone,
		// parsed with the Date(String) constructor.
		Date startDate = TimeUtil.stringToDate(
           getConnector().getParameters().getStartDate(), 
           getConnector().getParameters().getInternalDateFormat());
         if (getConnector().getParameters().getTimeZone() != null)
         {
             String strDate = TimeUtil.timeToFormattedString(
            getConnector().getParameters().getStartDate(), 
            getConnector().getParameters().getInternalDateFormat(),
            getConnector().getParameters().getTimeZone());   
             startDate = new Date(strDate);
         }
		// The end date goes through the same two steps, so both bounds get the same time zone
		// handling.
		Date endDate = TimeUtil.stringToDate(
           getConnector().getParameters().getEndDate(),
           getConnector().getParameters().getInternalDateFormat());
         if (getConnector().getParameters().getTimeZone() != null)
         {
                String strDate = TimeUtil.timeToFormattedString(
                     getConnector().getParameters().getEndDate(),
                     getConnector().getParameters().getInternalDateFormat(),
                     getConnector().getParameters().getTimeZone());               
                endDate = new Date(strDate);
         }
		// -1 marks a missing or non-numeric EventType. Integer.parseInt throws
		// NumberFormatException for null as well as for text such as abc, so both cases reach the
		// parameter check below.
		int eventType = -1;
		try
		{
			eventType = Integer.parseInt(data.getParameters().getParameter("EventType"));
		}
		catch(NumberFormatException e)
		{
		}
		String agentName = getConnector().getParameters().getAgentName();
		String wsdlURL = getConnector().getParameters().getPCoMgmtServiceURL();
	
		// If any of these checks matches, the request stops with INVALID_PARAMETERS_ERROR before
		// credentials are read. An EventType actually sent as -1 is rejected the same way.
		if (StringUtil.isNullOrEmpty(agentName) || StringUtil.isNullOrEmpty(wsdlURL) ||
			startDate == null || endDate == null || eventType== -1) 
		{
			throw new LHException("INVALID_PARAMETERS_ERROR");
		} 
	
		try {
				String username = getConnector().getParameters().getPCoManagementUserName();
				String password = getConnector().getParameters().getPCoManagementPassword();
				// The service call, builder setup and row output share one try block. A failure
				// from the service or from the builder is logged with the agent name and rethrown
				// wrapped in LHException.
				List<PCoAgentLogInfo> logList = PCoManager.getInstance().getPCoAgentLog(agentName, eventType, startDate, endDate, wsdlURL, username, password, 0, 0).getLogs();
				IDataConsumer builder = data.getBuilder();
	              builder.QueryBegin();
	              builder.DatasetStart();
				
				// These four columns must match, in order, the four Print calls made per row: one
				// timestamp followed by three strings.
				MetaData[] metaData = new MetaData[4];
	              metaData[0] = new MetaData("StartDate");
	              metaData[0].setSQLDataType(java.sql.Types.TIMESTAMP);
	              metaData[1] = new MetaData("EventType");
	              metaData[1].setSQLDataType(java.sql.Types.VARCHAR);
				metaData[2] = new MetaData("Message");
	              metaData[2].setSQLDataType(java.sql.Types.VARCHAR);
	              metaData[3] = new MetaData("StackTrace");
	              metaData[3].setSQLDataType(java.sql.Types.VARCHAR);
	              builder.ProcessMetaData(metaData);
				
				// An empty log list still yields a complete dataset with metadata and no rows.
				for (PCoAgentLogInfo log: logList) {
	                  
	                  builder.DataBegin(); 
	                  builder.PrintTimestamp(log.getDateTime().getTime());
				    builder.PrintString(log.getEventType());
				    builder.PrintString(log.getLogMessage());
				    builder.PrintString(log.getStackTrace());
				    builder.DataEnd();
	              }
	        			
				builder.DatasetEnd();
	        		builder.QueryComplete();
			} catch (Exception ex) {
				LOG.error("Error while fetching logs for Agent Instance: "+agentName,ex);
				throw new LHException(ex);
			}
	
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.connectors.PCo.Processor#processResponse(com.sap.xmii.Illuminator.system.QueryData, com.sap.xmii.protocol.ResultModel)
	 */
	@Override
	public void processResponse(QueryData data, ResultModel results) 
	{
	}
}
