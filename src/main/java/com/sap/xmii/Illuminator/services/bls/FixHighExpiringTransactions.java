/*
 * Lets a user holding the TransactionManager delete permission run
 * TransactionManager.checkAndFixAllTransactionExpiration across all transactions, answering with
 * an empty query and a Successful message. A missing permission or any exception from the check
 * records a fatal message instead.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.system.SessionHandler;

/**
 * Service to check and fix the expiration of all transactions.
 *
 */
public class FixHighExpiringTransactions implements IRequestProcessor {
	
	/**
	 * Checks and fixes the transaction expiration.
	 */
    public void processRequest(QueryData data)
	{
		User user = SessionHandler.getUser(data.getRequest());
		IDataConsumer builder = data.getBuilder();		
		try {
			// perform authorization
			if (!user.hasPermission(new UMEPermissionActionManager("TransactionManager", "delete")))
			{
				throw new Exception("Insufficient permission for operation");
			}
			
			// Runs only after the permission check passes; if it throws, Successful is never
			// added.
			TransactionManager.checkAndFixAllTransactionExpiration(true);
			data.getMessageStore().addMessage("Successful");
			builder.QueryBegin();
			builder.QueryComplete();	
			
		} 
		catch(Exception x) 
		{
			data.getMessageStore().addFatalMessage("Unable to clear cache, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}	
	}
}
