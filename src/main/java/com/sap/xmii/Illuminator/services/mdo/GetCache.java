/*
 * Streams the stored attribute data of one MDO into the response. It resolves ObjectName to a file
 * ID, loads the runtime definition, and hands the definition's database table name and the builder
 * to MDOStoreDAO.loadAttributeDataset. This method then closes the dataset and the query.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.system.FileManager;

/**
 * Gets the cached data of an MDO
 */
public class GetCache implements IRequestProcessor
{

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		
		try
		{
			User user = com.sap.xmii.system.SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access"))) throw new Exception("Insufficient permission for operation");
			String sObjectName = data.getParameters().getParameter("ObjectName");

			
			long fileId = -1;
			if(StringUtil.isNullOrEmpty(sObjectName)) throw new Exception("No MDO definition specified");
			// The returned ID is passed straight to loadDefinition, with no -1 comparison here.
			fileId = FileManager.getFileID(sObjectName, user.getName());
			
			RuntimeMDODefinition definition = MDOManager.loadDefinition(fileId, user);
			// On success this method makes no QueryBegin or DatasetStart call of its own; only the
			// closing calls follow this DAO call.
			MDOStoreDAO.loadAttributeDataset(definition.getDatabaseTableName(), definition, user.getName(), true, builder);
		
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
