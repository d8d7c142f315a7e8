/*
 * Imports tags and tag groups from XML into the tag group named by the "Namespace" parameter. The
 * XML comes from the "ImportXml" parameter or, when that parameter is absent, from the request
 * body. It needs the "MaintainETC" permission with the "transport" action. Missing XML and a
 * missing or unknown namespace are each recorded as fatal messages before processing stops, so one
 * request can report both. The outcome is left in the message store, and the builder always ends
 * with an empty QueryBegin/QueryComplete pair.
 */
package com.sap.xmii.Illuminator.services.pim;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.util.ETCImportUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.w3c.dom.Document;

public class Import implements IRequestProcessor
{

	public Import()
	{
			
	}
	public void processRequest(QueryData data)
	{
		User user = SessionHandler.getUser(data.getRequest());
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
			// String concatenation turns a null query string into "null", which adds four
			// characters. For example, a 2000-character URL plus "?" plus a 50-character query
			// gives 2051, which is over 2047, so the request is rejected.
			int queryLength = (data.getRequest().getRequestURL() + "?" + data.getRequest().getQueryString()).length();

			if (queryLength > 2047) {
				throw new Exception("The URL length exceeds the allowed limit");
			}
			String changelistId = data.getParameters().getParameter("ChangelistId");
			// Stays -1 when no ChangelistId is sent, and is passed to fromXML as given.
			long clId=-1L;
			if(changelistId != null)
			{
				try
				{
				 clId = Long.parseLong(changelistId);
				}
				catch(NumberFormatException nfe)
				{
					// A non-numeric value such as "abc" is reported through this message rather
					// than the parse error's own message.
					throw new Exception ("ChangelistId should be a number");
				}
			}
			boolean continueProcessing = true;
			// The body is read only when the parameter is null; an empty-string parameter does not
			// fall back and is then rejected by the emptiness check below.
			String PICXml = data.getParameters().getParameter("ImportXml");
			if(PICXml == null)
			{
				// Fall back to the request body when no parameter is given
				PICXml = getPayload(data.getRequest().getInputStream());
			}
			long objId = -1;
			Localizer localizer = SessionHandler.getLocalizer(data.getRequest());
			String objnamespace = data.getParameters().getParameter("Namespace");
			
			if(StringUtil.isNullOrEmpty(PICXml))
			{
				String msg = LocalizationManager.getErrorMessage("IMPORT_XML_NOT_FOUND");
				data.getMessageStore().addFatalMessage(msg);
				continueProcessing = false;
			}
			// This check runs even if the XML check has already failed, so both messages can be
			// recorded.
			if(StringUtil.isNullOrEmpty(objnamespace))
			{
				String msg = LocalizationManager.getErrorMessage("NAMESPACE_NOT_FOUND");
				data.getMessageStore().addFatalMessage(msg);
				continueProcessing = false;
			}
			else
			{
				// The namespace is looked up only when it is present; -1 means that no tag group
				// matches.
				objId = ETCDAO.getTagGroupId(null,objnamespace);
				if(objId == -1)
				{
					String msg = LocalizationManager.getErrorMessage("NAMESPACE_INVALID");
					data.getMessageStore().addFatalMessage(msg);
					continueProcessing = false;
				}
			}
			if(continueProcessing)
			{
				// The XML is parsed only after all checks pass, so malformed XML surfaces as an
				// exception in the catch block.
				Document picdoc = XMLHandler.createDocument(PICXml);
				List<String> errorlist = ETCImportUtil.fromXML(objId, clId, objnamespace, picdoc,user);
				// Import errors are added as ordinary messages rather than fatal ones, after the
				// failure label.
				if(errorlist.size() != 0)
				{
					data.getMessageStore().addMessage(localizer.getLabel("XMSG_FAILED"));
					for(String err:errorlist)
					{
						data.getMessageStore().addMessage(err);
					}
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
				}
				else
				{
					data.getMessageStore().addMessage(localizer.getLabel("IMP_XMSG_SUCCEEDED"));
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
				}
			}
			else
			{
				data.getBuilder().QueryBegin();
				data.getBuilder().QueryComplete();
			}
		}
		catch (Exception e)
		{
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
		}
		

	}

	/**
	 * Decodes the entire stream as UTF-8 in 16384-character chunks and returns it as one string;
	 * closing the reader also closes the underlying stream.
	 */
	private String getPayload(InputStream in) throws IOException
	{
		String sRawContent = null;
		InputStreamReader sr;

		sr = new InputStreamReader(in, "UTF-8");
		char[] cBuf = new char[16384];
		int nChars;
		StringBuffer sbContent = new StringBuffer();
		do {
			nChars = sr.read(cBuf);
			// read returns -1 at end of stream, which ends the loop; only positive counts are
			// appended.
			if (nChars > 0) sbContent.append(cBuf, 0, nChars);
		} while (nChars > 0);
		sRawContent = sbContent.toString();
		sr.close();

		return sRawContent;
	}


}
