/*
 * Empties the table name collection held by MDOStoreDAO for a user with the MDO access permission,
 * and reports "Successful" with an empty query.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.mdo.dao.MDOStoreDAO;

/**
 * Clears the Table Names Cache
 */
public class ClearTableNamesCache implements IRequestProcessor
{

	
	/**
	 *  @see com.sap.xmii.Illuminator.common.IRequestProcessor
	 *  {@inheritDoc}
	 */

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		
		try
		{
			User user = com.sap.xmii.system.SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access"))) throw new Exception("Insufficient permission for operation");

			boolean success = false;
			// Any exception thrown by this call goes straight to the catch block. That block adds
			// a fatal message and still emits an empty query.
			MDOStoreDAO.clearTableNameCollection();
			success = true;
			if(!success) throw new Exception("Could Not Clear Table Name Caches");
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
