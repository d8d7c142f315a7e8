/*
 * Sends a globals_reload message on the TRANSACTION channel through the shared
 * ServiceUpdateMessageSender for users holding the TransactionManager access permission, then
 * answers with an empty query and either Successful or a fatal message.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

public class GlobalsReload implements IRequestProcessor{
	
	@Override
	public void processRequest(QueryData data) {
		User user = SessionHandler.getUser(data.getRequest());
		IDataConsumer builder = data.getBuilder();		
		try {
			// perform authorization
			if (!user.hasPermission(new UMEPermissionActionManager("TransactionManager", "access")))
			{
				throw new Exception("Insufficient permission for operation");
			}			
			
			// This method only sends the message, with a null third argument; Successful means the
			// send returned without throwing.
			ServiceUpdateMessageSender sender = ServiceUpdateMessageSender.getInstance();
			sender.sendMessage("TRANSACTION", "globals_reload", null);
			
			data.getMessageStore().addMessage("Successful");
			builder.QueryBegin();
			builder.QueryComplete();		
		} catch(Exception x) {
			data.getMessageStore().addFatalMessage("Unable to reload globals, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}

}
