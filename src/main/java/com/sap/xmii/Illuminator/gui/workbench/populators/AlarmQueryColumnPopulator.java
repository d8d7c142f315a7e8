/*
 * Fetches alarm column names from the server: builds a form-encoded request from the template's
 * Connector, Server, Mode and Method, posts it to the Illuminator service, parses the XML reply
 * and returns one entry per row, either a described item or the row's first child value.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Populates one of the alarm columns list dialogs.
 */
public class AlarmQueryColumnPopulator implements IPopulator
{	
	private final static String mainURL = "Content-Type=text/xml&Mode=AlarmHistoryColumnList";

	/**
	 * The holder is cast to TemplateInfo without a check, so it must be one; a null holder returns
	 * null rather than an empty array.
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception
	{
		if (holder == null)
			return null;
		TemplateInfo template = (TemplateInfo) holder;
		
		String temp = template.getValue("TempTable");
		
		StringBuffer newURL = new StringBuffer(mainURL);
	
		newURL.append("&Connector=");
		newURL.append(WebUtil.encode(template.getValue("Connector")));
		
		newURL.append("&Server=");
		newURL.append(WebUtil.encode(template.getValue("Server")));
		
		String strMode = template.getValue("Mode");
		String strMethod = template.getValue("Method");
		
		newURL.append("&Mode=");
		// History columns serve AlarmHistory and any AlarmStatistics method beginning with
		// "Frequency"; every other mode asks for summary columns.
		if (strMode.equals("AlarmHistory") || (strMode.equals("AlarmStatistics") && strMethod.startsWith("Frequency")))
		{
			newURL.append("AlarmHistoryColumnList");
		}
		else
		{
			newURL.append("AlarmSummaryColumnList");
		}
		
		Collection col = new ArrayList();

		try
		{
			String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator", newURL.toString());
			
			// An empty or missing reply is turned into an exception, so callers see an error
			// rather than an empty list.
			if (content == null || content.length() == 0)
				throw new Exception("No Response From Server");
		
			Document doc = XMLHandler.createDocument(content);

			NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
			int n = rows.getLength();
			for (int i=0; i < n; ++i)
			{
				Node row = rows.item(i);
				if (hasDescription)
				{
					DescribedItem item = WorkbenchUtils.getDescribedItem(row);
					col.add(item);
				}
				else
				{
					// In the plain case only the first child of each row is read.
					Node name = row.getFirstChild();
					col.add(XMLHandler.getNodeValue(name));
				}
			}
		}
		catch (Exception e) {
			throw e;
		}

		return col.toArray(new Object[col.size()]);
	}
}
