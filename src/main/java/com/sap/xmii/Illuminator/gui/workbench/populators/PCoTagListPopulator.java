/*
 * Fetches a PCo tag list from the server and turns it into PCoItemInfo entries. get builds a query
 * string from a fixed TagList prefix, the template's Server value and every populator argument,
 * posts it to the Illuminator service over the workbench's service connection, and parses the XML
 * reply. A fatal error element in the reply becomes an exception; otherwise each row that has
 * child nodes yields one non-group item.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.PCoItemInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PCoTagListPopulator
{
	private static final String mainURL = "Content-Type=text/xml&Mode=TagList";

	public List<PCoItemInfo> get(ValueHolder holder, Map<String, String> populatorArgs) throws Exception
	{

		if (holder == null)
			return null;

		// The holder must be a TemplateInfo; any other ValueHolder fails this cast with a
		// ClassCastException.
		TemplateInfo template = (TemplateInfo) holder;

		StringBuffer newURL = new StringBuffer(mainURL);

		// Always add server parameter...
		newURL.append("&Server=");
		newURL.append(WebUtil.encode(template.getValue("Server")));

		// Arguments are appended in the map's key order, each value passed through WebUtil.encode,
		// so an entry Group=G adds "&Group=" plus the encoded G; a null map fails here.
		Iterator<String> iter = populatorArgs.keySet().iterator();
		while (iter.hasNext())
		{
			String key = iter.next();

			newURL.append("&");
			newURL.append(key);
			newURL.append("=");
			newURL.append(WebUtil.encode(populatorArgs.get(key)));
		}

		List<PCoItemInfo> itemList = new ArrayList<>();

		try
		{
			String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator", newURL.toString());

			if (content == null || content.length() == 0)
				throw new Exception("No Response From Server");

			Document doc = XMLHandler.createDocument(content);

			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

			if (eError != null)
			{
				String errorText = XMLHandler.getNodeValue(eError);
				// A message such as "java.net.ConnectException: Connection refused" is cut to
				// "Connection refused" before being thrown.
				if (errorText.startsWith("java.net.ConnectException: "))
					errorText = errorText.substring("java.net.ConnectException: ".length(), errorText.length());
				throw new Exception(errorText);
			}

			NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);

			int n = rows.getLength();

			for (int i = 0; i < n; i++)
			{
				PCoItemInfo info = null;

				Node row = rows.item(i);

				NodeList childNodes = row.getChildNodes();

				if (childNodes.getLength() > 0)
				{
					info = new PCoItemInfo();
				}
				
				int nChild = childNodes.getLength();
				
				for(int j = 0; j < nChild; j++)
				{
					// Children are read by position: child 0 fills both name and display name,
					// child 1 the description, child 2 the source, and any later children are
					// ignored.
					switch (j)
					{
						case 0:
						{
							info.setItemName(XMLHandler.getNodeValue(childNodes.item(j)));
							info.setItemDisplayName(XMLHandler.getNodeValue(childNodes.item(j)));
							break;
						}
						case 1:
						{
							info.setItemDescription(XMLHandler.getNodeValue(childNodes.item(j)));
							break;
						}
						case 2:
						{
							info.setItemSource(XMLHandler.getNodeValue(childNodes.item(j)));
							break;
						}
						default:
						  break;
					}
				}

				if (info != null)
				{
					info.setGroup(false);
					itemList.add(info);
				}
			}

		}
		catch (Exception e)
		{
			throw e;
		}

		return itemList;

	}
}
