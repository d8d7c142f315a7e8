/*
 * Changes the value of one variable of a transaction that the session manager reports as stopped
 * at a break. The caller needs either the terminate or the debug permission, and the transaction
 * id is parsed the same way as in DebugStatus, reusing its TransactionId parameter name. The
 * Variable and Value inputs go to DebugSessionManager.modifyVariable together with the user. No
 * dataset is written; success and failure both produce an empty query, with failures recorded as
 * fatal messages.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.engine.debugging.DebugSessionManager;
import com.sap.xmii.bls.exceptions.TransactionDebugException;
import com.sap.xmii.system.SessionHandler;

/**
 * Service to modify a value of a variable.
 *
 */
public class DebugVariableModification implements IRequestProcessor {
	
	/**
	 * Input parameter
	 */
	public static final String VAR_PARAM = "Variable";
	
	/**
	 * Input parameter
	 */
	public static final String VAL_PARAM = "Value";

	@Override
	public void processRequest(QueryData data) {		
		IDataConsumer builder = data.getBuilder();
		
		try {
			
			// perform authorization
			User user = SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("TransactionManager", "terminate"))
					&& !user.hasPermission(new UMEPermissionActionManager("TransactionManager", "debug"))) {
				throw new TransactionDebugException("Insufficient permission for operation");
			}
			
			// read input params
			InputParams inputs = data.getParameters();
			
			String id = inputs.getParameter( DebugStatus.TRANSACTION_ID );
			long trxId = -1;
			if(StringUtil.isNullOrEmpty(id)) {
				throw new TransactionDebugException("Transaction id invalid or not specified.");
			}
			else {		
				try {
					trxId = ConversionUtil.stringToLong(id);
				} catch (DataConversionException x) {
					throw new TransactionDebugException("Convertion Error", x);
				}				
			}
			
			// Checked before Variable and Value are read, so a request for a transaction that is
			// not at a break changes nothing and records "Transaction is not ready" followed by
			// the id.
			if(DebugSessionManager.isTransactionAtBreak(trxId)) {
				String name = inputs.getParameter( VAR_PARAM );
				if(StringUtil.isNullOrEmpty(id)) {
					throw new TransactionDebugException("Transaction id invalid or not specified.");			
				}

				String value = inputs.getParameter( VAL_PARAM );
				
				// Any TransactionDebugException raised by the modification is turned into a fatal
				// message by the catch below.
				DebugSessionManager.modifyVariable(trxId, name, value, user);
			}	
			else {
				data.getMessageStore().addFatalMessage("Transaction is not ready: " + trxId);
			}
			
		} catch (TransactionDebugException x) {
			data.getMessageStore().addFatalMessage("Unable to modify variable, " + x);			
		}
		finally {
			// Both calls sit in finally because no branch of the try writes to the builder, so
			// every outcome returns the same empty query.
			builder.QueryBegin();
			builder.QueryComplete();
		}
		
	}

}
