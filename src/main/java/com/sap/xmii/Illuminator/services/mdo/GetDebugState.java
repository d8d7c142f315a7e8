/*
 * Reports whether debug mode is on, returning one row with a DebugState TINYINT column. With no
 * ObjectName it reads the global flag from MDOLogger. With a name, it resolves it to a file ID and
 * reads the flag stored on that MDO's definition. Permission failures, unresolved names and load
 * errors all end in a fatal message plus an empty query.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.FileManager;

import java.sql.Types;

/**
 * Gets the state of the global and local debug modes
 */
public class GetDebugState implements IRequestProcessor
{

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		
		try
		{
			User user = com.sap.xmii.system.SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access"))) throw new Exception("Insufficient permission for operation");
			String objectName = data.getParameters().getParameter("ObjectName");
			
			builder.QueryBegin();
			builder.DatasetStart();
			boolean returnState = false;
			// A null or empty name selects the global state, so callers query the global flag
			// simply by omitting ObjectName.
			if(StringUtil.isNullOrEmpty(objectName))
			{
				//get global debug state
				returnState = MDOLogger.isGlobalDebugState();
			
			} else
			{ 
				//get debug state stored on MDO
				long fileId = FileManager.getFileID(objectName, user.getName());
				// A name that does not resolve for this user gives -1 and is rejected before any
				// definition is loaded.
				if(fileId == -1) throw new Exception("Invalid File");
				
				MDODefinition definition = MDOManager.loadDefinition(fileId, user);
				returnState = definition.isDebugMode();
			}
			
			MetaData[] metaData = MetaDataGenerator.generate(new String[] {"DebugState"}, new int[] {Types.TINYINT});
			builder.ProcessMetaData(metaData);
			builder.DataBegin();
			// The boolean is written as an integer through ConversionUtil to fit the TINYINT
			// column declared just above.
			builder.PrintInteger(ConversionUtil.booleanToInteger(returnState));
			builder.DataEnd();
			builder.DatasetEnd();
			builder.QueryComplete();
		} catch(java.lang.Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to get debug state, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
