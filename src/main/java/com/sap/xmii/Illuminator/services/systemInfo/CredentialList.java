/*
 * Lists the alias names of the stored credentials of the requested Type for the session's user, as
 * a single-column Name list built by ListProcessor. Unlike the connection listing, a missing or
 * unknown Type does not fail; it defaults to CredentialType.BLS.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.SessionHandler;

public class CredentialList implements IRequestProcessor
{

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		
		try {
			String strType = data.getParameters().getParameter("Type");
			
			CredentialType type = CredentialType.lookup(strType);
			if (type == null)
				type = CredentialType.BLS;
			
			builder.QueryBegin();
			
			// The user taken from the request's session is passed with the type to the alias
			// lookup.
			String names[] = CredentialStoreManager.getAliasNames(type, SessionHandler.getUser(data.getRequest()));			
	        
			ListProcessor LP = new ListProcessor(builder);
			LP.processData(names, "Name");
			
			builder.QueryComplete();
		} catch (Exception e) {
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			builder.QueryBegin();
			builder.QueryComplete();
		}		
		
	}

}
