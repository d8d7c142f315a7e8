/*
 * Answers whether the rows already stored for an MDO would stay unique under a set of key
 * attributes, returning one row with a single boolean IsUnique column. The caller needs the MDO
 * access permission and must name an MDO that resolves to a file ID for that user. Keys come from
 * the saved definition when no Payload is sent, or from a proposed definition parsed from the
 * Payload XML otherwise. Both the key list and the full attribute list go to the store check, and
 * any failure becomes a fatal message and an empty query.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.system.FileManager;

import java.sql.Types;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Checks a payload MDO definition for unique keys against existing data
 */
public class CheckUnique implements IRequestProcessor
{

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		
		try
		{
			User user = com.sap.xmii.system.SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access"))) throw new Exception("Insufficient permission for operation");
			String objectName = data.getParameters().getParameter("ObjectName");
			String payload = data.getParameters().getParameter("Payload");

			// -1 is the value getFileID returns for a name it cannot resolve, and it is checked
			// just below.
			long fileId = -1;
			if(StringUtil.isNullOrEmpty(objectName)) throw new Exception("No MDO definition specified");
			fileId = FileManager.getFileID(objectName, user.getName());
			if(fileId == -1) throw new Exception("Invalid MDO definition specified");
			List<MDOAttribute> keys = null;
			List<MDOAttribute> allAttrs = null;

			if(StringUtil.isNullOrEmpty(payload))
			{
				//use actual keys of existing def
				RuntimeMDODefinition existingDefinition = MDOManager.loadDefinition(fileId, user);
				keys = existingDefinition.getKeyAttributes();
				allAttrs = existingDefinition.getAttributes();
			}
			else
			{
				//use provided prospective keys
				Document doc = null;
				try
				{
					// A parse failure is swallowed here, so doc reaches xmlToDefinition as null.
					doc = XMLHandler.createDocument(payload);
				} catch(Exception ex)
				{
					doc = null;
				}
				
				MDODefinition proposedDefinition = MDOUtilities.xmlToDefinition(doc);
				keys = proposedDefinition.getKeyAttributes();
				allAttrs = proposedDefinition.getAttributes();
			}


			// The full attribute list travels with the keys, so the check sees the whole
			// definition and not just its key columns.
			boolean hasUniqueRows = MDOStoreDAO.checkForUniqueRows(fileId, keys, user, allAttrs);
			
			// The builder calls run in a fixed order: query, dataset, metadata, one data row, then
			// close dataset and query.
			builder.QueryBegin(); 
			builder.DatasetStart();
			MetaData[] metaData = MetaDataGenerator.generate(new String[] {"IsUnique"}, new int [] {Types.BOOLEAN});
			builder.ProcessMetaData(metaData);
			builder.DataBegin();
			// The boolean is written as a string through ConversionUtil to fill the BOOLEAN column
			// declared above.
			builder.PrintString(ConversionUtil.booleanToString(hasUniqueRows));
			builder.DataEnd();
			builder.DatasetEnd();

			builder.QueryComplete();
		} catch(java.lang.Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to check for key uniqueness, " + x);
			// Even on failure an empty QueryBegin/QueryComplete pair is emitted, so the caller
			// still gets a complete response next to the fatal message.
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
