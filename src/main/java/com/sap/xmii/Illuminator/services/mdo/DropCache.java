/*
 * Drops the cached data of one MDO and maps it again through MDOManager.dropAndRemapCache, for a
 * user with the MDO access permission. ObjectName is required, and null, empty or unresolved names
 * (-1) are rejected before the cache is touched. Completion adds "Successful", any exception adds
 * a fatal message, and both paths emit an empty QueryBegin/QueryComplete pair.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.system.FileManager;

/**
 * Drops a cached MDO and then caches it again
 */
public class DropCache implements IRequestProcessor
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
			if(StringUtil.isNullOrEmpty(objectName)) throw new Exception("No MDO definition specified");
			fileId = FileManager.getFileID(objectName, user.getName());
			if(fileId == -1) throw new Exception("Invalid MDO definition specified");

			// Errors from the drop or remap reach this method only as exceptions, which the catch
			// block turns into a fatal message.
			MDOManager.dropAndRemapCache(fileId, user);
			
			success = true;
			
			if(!success) throw new Exception("Could Not Drop Cache");
			data.getMessageStore().addMessage("Successful");
			
			builder.QueryBegin();
			builder.QueryComplete();
			
		}
		catch(java.lang.Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to drop cache, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
