package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.gui.TransactionLogData;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.system.SessionHandler;

/**
 * Delete service. Deletes a transaction
 *
 */
public class Delete implements IRequestProcessor {
  public Delete() {}

    public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
	
		try
		{
			User user = SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("TransactionManager", "delete"))) 
			{
				throw new Exception("Insufficient permission for operation");
			}
			
			//Get the ID of the transaction to be deleted
			String id = data.getParameters().getParameter( "ID" );
			if (StringUtil.isNullOrEmpty(id)) throw new Exception("Transaction id invalid or not specified.");
			
			//Check if the Force parameter was specified
			String force = data.getParameters().getParameter( "Force" );
			boolean forceDelete = Boolean.parseBoolean(force);
	
			//Check that the transaction log status is either failed, succeeded, or terminated, pending before deleting
			long transactionId = Long.parseLong(id);
			TransactionLogData log = TransactionManager.getTransactionLogDetails(transactionId);
			if (log != null)
			{
				//if not force to delete the transaction, and transaction is not in final state, do not delete the transaction
				TransactionStates status = log.getStatus();
				if (status == TransactionStates.SUCCEEDED 
						|| status == TransactionStates.FAILED 
						|| status == TransactionStates.TERMINATED
						|| status == TransactionStates.PENDING
						|| forceDelete)
				{
					TransactionManager.deleteInstance(Long.parseLong(id));
					data.getMessageStore().addMessage("Successful");
				}
				else
				{
					data.getMessageStore().addFatalMessage("Could not delete transaction.");
				}
			}
			else
				data.getMessageStore().addFatalMessage("Transaction id invalid or not specified.");
			builder.QueryBegin();
			builder.QueryComplete();	
		} 
		catch(Exception x) 
		{
			data.getMessageStore().addFatalMessage("Unable to delete transaction, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}	
	}
}
