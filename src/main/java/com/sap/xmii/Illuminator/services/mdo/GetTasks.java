/*
 * Lists the distinct tasks found in the MDO logs as a four-column dataset (FileID, TaskID,
 * LogLevel, Timestamp), one row per MDOLogInfo returned by MDOLogsDAO.getUniqueTasks. Its inputs
 * are worked out as in GetLogs. The file ID comes from FileID, then from ObjectName, else stays
 * -1, and an unreadable LogLevel falls back to DEBUG. Failures add a fatal message and an empty
 * query.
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
 * Gets the unique tasks found in the MDO logs
 */
public class GetTasks implements IRequestProcessor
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
			// Any exception while converting or mapping LogLevel, for example on non-numeric text,
			// leaves the filter at DEBUG.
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
			
			
			long fileId = -1;
			// FileID wins when both FileID and ObjectName are present, and the resolved name is
			// not checked against -1.
			if(!StringUtil.isNullOrEmpty(sFileId))
			{
				fileId = ConversionUtil.stringToLong(sFileId);
			} else if(!StringUtil.isNullOrEmpty(sObjectName))
			{
				fileId = FileManager.getFileID(sObjectName, user.getName());
			}
			
			String[] sortFields = null;
			// Sort fields are split on commas without trimming, and the array stays null when the
			// parameter is absent.
			if(!StringUtil.isNullOrEmpty(sSortFields)) sortFields = sSortFields.split(",");
			
			// TaskId may be null here and is passed to the DAO unchanged.
			List<MDOLogInfo> logEntries = MDOLogsDAO.getUniqueTasks(fileId, sTaskId, targetLevel, sortFields);
			builder.QueryBegin();
			builder.DatasetStart();
			MetaData[] metaData = MetaDataGenerator.generate(new String[] {"FileID", "TaskID", "LogLevel", "Timestamp"},
									new int[] {Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP});
			builder.ProcessMetaData(metaData);
			
			for(MDOLogInfo info : logEntries)
			{
				// The print order must match the FileID, TaskID, LogLevel, Timestamp metadata
				// order declared above.
				builder.DataBegin();
				builder.PrintLong(info.getFileId());
				builder.PrintString(info.getTaskId());
				builder.PrintString(info.getLogLevel().getText());
				// The timestamp is written as epoch milliseconds through getTime().
				builder.PrintTimestamp(info.getTimestamp().getTime());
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
