/*
 * Deletes MDO log entries: only those of one MDO when ObjectName is given, or every log when it is
 * null or empty. The DAO's boolean result decides the outcome, since false becomes an exception.
 * Success adds a "Successful" message and an empty query, and any failure adds a fatal message
 * instead.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.mdo.dao.MDOLogsDAO;
import com.sap.xmii.system.FileManager;

/**
 * Clears all MDO logs, optionally with a filter
 */
public class ClearLogs implements IRequestProcessor
{

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		
		try
		{
			User user = com.sap.xmii.system.SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access"))) throw new Exception("Insufficient permission for operation");
			String objectName = data.getParameters().getParameter("ObjectName");
			
			boolean success = false;
			long fileId = -1;
			if(!StringUtil.isNullOrEmpty(objectName))
			{
				fileId = FileManager.getFileID(objectName, user.getName());
				// An unresolved name aborts here, so a mistyped ObjectName never falls through to
				// clearing all logs.
				if(fileId == -1) throw new Exception("Invalid File");
				success = MDOLogsDAO.clearLogsForFile(fileId);
			}
			else
			{
				success = MDOLogsDAO.clearLogs();
			}
			
			if(!success) throw new Exception("Could Not Clear Logs");
			data.getMessageStore().addMessage("Successful");
			
			builder.QueryBegin();
			builder.QueryComplete();
		} catch(java.lang.Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to Clear Logs, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
