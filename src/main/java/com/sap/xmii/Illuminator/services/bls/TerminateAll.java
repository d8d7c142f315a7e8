/*
 * Terminates every transaction through TransactionManager for the session user, gated by the same
 * TransactionManager terminate permission as single termination. Reason defaults to an empty
 * string and the encoding to UTF-8 when absent; results are reported only through the message
 * store plus an empty query.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.system.SessionHandler;

public class TerminateAll implements IRequestProcessor
{
	@Override
	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();

		try
		{
			User user = SessionHandler.getUser(data.getRequest());
			if(!user.hasPermission(new UMEPermissionActionManager("TransactionManager", "terminate")))
			{
				throw new Exception("Insufficient permission for operation");
			}
			String reason = data.getParameters().getParameter("Reason");
			if(StringUtil.isNullOrEmpty(reason))
			{
				reason = "";
			}

			String encoding = data.getRequest().getCharacterEncoding();
			if(StringUtil.isNullOrEmpty(encoding))
			{
				encoding = "UTF-8";
			}
			// No ID parameter is read; only the user name, reason and encoding are passed.
			TransactionManager.terminateAllTransactions(user.getName(), reason, encoding);

			data.getMessageStore().addMessage("Successful");

			builder.QueryBegin();
			builder.QueryComplete();
		}
		catch(Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to terminate all transactions, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
