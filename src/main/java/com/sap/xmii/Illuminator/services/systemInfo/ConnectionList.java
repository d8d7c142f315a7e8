/*
 * Lists the alias names of the stored remote connections of the requested Type as a single-column
 * Name list built by ListProcessor. A missing or unknown Type throws before QueryBegin. The catch
 * then reports it as a fatal message with an empty query.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.RemoteConnectionType;

public class ConnectionList implements IRequestProcessor
{

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		
		try {
			String strType = data.getParameters().getParameter("Type");
			
			RemoteConnectionType type = RemoteConnectionType.lookup(strType);
			if (type == null)
				throw new Exception("Invalid parameters, type is required");
			
			builder.QueryBegin();
			
			String names[] = ConnectionStoreManager.getAliasNames(type);
	      
			// ListProcessor writes each name as a row under a column called Name into the same
			// builder.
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
