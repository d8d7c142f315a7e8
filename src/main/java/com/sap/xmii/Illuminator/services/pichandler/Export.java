/*
 * Exports one tag group and its tags, picked by the "Namespace" request parameter, as XML written
 * straight to the response stream. The caller needs the "MaintainETC" permission with the
 * "transport" action. Every failure path (missing permission, empty or unknown namespace, or an
 * exception) adds a fatal message and then emits an empty result by calling QueryBegin and
 * QueryComplete, in place of any XML.
 */
package com.sap.xmii.Illuminator.services.pichandler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.dao.ETCLiveDAO;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.util.ETCExportUtil;

import org.w3c.dom.Document;

public class Export implements IRequestProcessor 
{

	public Export()
	{
			
	}
	public void processRequest(QueryData data)
	{
		User user = SessionHandler.getUser(data.getRequest());
		// The permission check runs before any parameter is read, so an unauthorised caller gets
		// only the fatal message and an empty result.
		if(!user.hasPermission(new UMEPermissionActionManager("MaintainETC", "transport")))
		{
			String msg = LocalizationManager.getErrorMessage("INSUFFICIENT_PERMISSION");
			data.getMessageStore().addFatalMessage(msg);
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
			return;
		}
		try 
		{
			SessionHandler.getLocalizer(data.getRequest());
			String objnamespace = data.getParameters().getParameter("Namespace");
			if(!StringUtil.isNullOrEmpty(objnamespace))
			{
				// A result of -1 means no tag group of the live catalog, which is exported, matches
				// the namespace.
				long objId = ETCLiveDAO.getTagGroupId(null,objnamespace);
				if(objId != -1)
				{	
					// On success the XML goes directly to the output stream and the builder is
					// never started.
					Document doc = ETCExportUtil.convertToDOM(ETCLiveManager.getTagsAndTagGroupsForExport(objId));
					// The content type is set before the document is written to the stream.
					data.getResponse().setContentType("text/xml");
					XMLHandler.outputXMLDoc(doc, data.getOutputStream());
				}
				else
				{
					String msg = LocalizationManager.getErrorMessage("NAMESPACE_INVALID");
					data.getMessageStore().addFatalMessage(msg);
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
				}
				
			}
			else
			{
				// This branch covers a namespace that is null or empty.
				String msg = LocalizationManager.getErrorMessage("NAMESPACE_NOT_FOUND");
				data.getMessageStore().addFatalMessage(msg);
				data.getBuilder().QueryBegin();
				data.getBuilder().QueryComplete();
			}
		}
		catch (Exception e)
		{
			// An exception from the lookup, the conversion or the output is reported through its
			// localized message.
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
		}
		
		
	}


}
