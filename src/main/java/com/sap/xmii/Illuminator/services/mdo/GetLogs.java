/*
 * Returns MDO log entries as a six-column dataset (ID, FileID, TaskID, Timestamp, LogLevel,
 * LogEntry), one row per MDOLogInfo from MDOLogsDAO.getAllLogs. The file filter comes from FileID
 * if given, otherwise from ObjectName resolved for the user, and otherwise stays -1. TaskId,
 * LogLevel and comma-separated SortFields are passed along as further arguments.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.mdo.dao.MDOLogsDAO;
import com.sap.xmii.mdo.utils.MDOLogInfo;
import com.sap.xmii.system.FileManager;

import java.sql.Types;
import java.util.List;

/**
 * Gets all LogEntries for a specific job
 */
public class GetLogs implements IRequestProcessor
{

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		
		try
		{
			User user = com.sap.xmii.system.SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access"))) throw new Exception("Insufficient permission for operation");
			String sObjectName = data.getParameters().getParameter("ObjectName");
			String sTaskId = data.getParameters().getParameter("TaskId");
			String sSortFields = data.getParameters().getParameter("SortFields");
			String sFileId = data.getParameters().getParameter("FileID");
			
			LogLevel targetLevel = null;
			// Any exception while converting LogLevel or mapping it to an enum value falls back to
			// DEBUG instead of failing the request.
			try
			{
				String sLogLevel = data.getParameters().getParameter("LogLevel");
				int iLogLevel = ConversionUtil.stringToInteger(sLogLevel);
				targetLevel = LogLevel.getEnumValue(iLogLevel);
			}
			catch (java.lang.Exception ex)
			{
				targetLevel = LogLevel.DEBUG;
			}
			
			
			// When neither FileID nor ObjectName is given, -1 is passed on to the DAO, and an
			// unresolved ObjectName is not rejected here.
			long fileId = -1;
			if(!StringUtil.isNullOrEmpty(sFileId))
			{
				// FileID takes precedence over ObjectName when both are sent.
				fileId = ConversionUtil.stringToLong(sFileId);
			} else if(!StringUtil.isNullOrEmpty(sObjectName))
			{
				fileId = FileManager.getFileID(sObjectName, user.getName());
			}
			
			String[] sortFields = null;
			// The split does not trim, so "Timestamp, LogLevel" yields "Timestamp" and "
			// LogLevel"; with no SortFields the array stays null.
			if(!StringUtil.isNullOrEmpty(sSortFields)) sortFields = sSortFields.split(",");
			
			List<MDOLogInfo> logEntries = MDOLogsDAO.getAllLogs(fileId, sTaskId, targetLevel, sortFields);
			builder.QueryBegin();
			builder.DatasetStart();
			MetaData[] metaData = MetaDataGenerator.generate(new String[] {"ID", "FileID", "TaskID", "Timestamp", "LogLevel", "LogEntry"},
									new int[] {Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.LONGVARCHAR});
			builder.ProcessMetaData(metaData);
			
			for(MDOLogInfo info : logEntries)
			{
				// Values must be printed in the same order as the metadata columns above, one
				// DataBegin/DataEnd pair per entry.
				builder.DataBegin();
				builder.PrintLong(info.getId());
				builder.PrintLong(info.getFileId());
				builder.PrintString(info.getTaskId());
				// The timestamp is passed as epoch milliseconds via getTime().
				builder.PrintTimestamp(info.getTimestamp().getTime());
				builder.PrintString(info.getLogLevel().getText());
				builder.PrintString(info.getLogEntry());
				builder.DataEnd();
			}
			builder.DatasetEnd();
			builder.QueryComplete();
		} catch(java.lang.Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to Retrieve Logs, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
