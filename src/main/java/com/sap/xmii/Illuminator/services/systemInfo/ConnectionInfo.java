/*
 * Returns the stored properties of one named remote connection as a two-column name/value dataset.
 * processRequest reads the Type and Name request parameters and resolves the type through
 * RemoteConnectionType.lookup. It then fetches the property map from ConnectionStoreManager and
 * writes one row per entry between the builder's QueryBegin/DatasetStart and
 * DatasetEnd/QueryComplete calls. Any failure becomes a fatal message plus an empty query.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.RemoteConnectionType;

import java.sql.Types;
import java.util.Map;

public class ConnectionInfo implements IRequestProcessor {

	public ConnectionInfo() {
	}

	public void processRequest(QueryData data) {
		IDataConsumer builder = data.getBuilder();

		try {
			String strType = data.getParameters().getParameter("Type");
			String name = data.getParameters().getParameter("Name");

			// Type is checked before Name, so a request missing both reports only the type error.
			RemoteConnectionType type = RemoteConnectionType.lookup(strType);
			if (type == null)
				throw new Exception("Invalid parameters, type is required");

			if (name == null)
				throw new Exception("Invalid parameters, name is required");

			Map<String,String> props = ConnectionStoreManager.getProperties(name, type);			
			
			// A null map means no connection of that name exists for this type; throwing sends
			// control to the catch block instead of emitting an empty dataset.
			if (props == null)
				throw new Exception("Connection '"+name+"' of type " + type + " does not exist");

			
			MetaData myMetaData[] = MetaDataGenerator.generate(
					new String[] { "PropertyName", "PropertyValue" },
					new int[] { Types.CHAR, Types.CHAR });

			builder.QueryBegin();
			builder.DatasetStart();
			builder.ProcessMetaData(myMetaData);

			for (Map.Entry<String,String> entry : props.entrySet()) {
				builder.DataBegin();
				builder.PrintString(entry.getKey());
				// Null property values are written as an empty string so every row has two cells.
				builder.PrintString( entry.getValue() == null ? "" : entry.getValue()) ;
				builder.DataEnd();
			}

			builder.DatasetEnd();
			builder.QueryComplete();
		} catch (Exception e) {
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			builder.QueryBegin();
			builder.QueryComplete();
		}

	}

}
