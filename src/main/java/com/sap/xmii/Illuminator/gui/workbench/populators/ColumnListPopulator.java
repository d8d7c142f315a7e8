/*
 * Asks the server for the columns of the table named in TempTable and wraps each as a DBColumn
 * tagged with that table name. The Server value always goes into the request; the table goes in as
 * Group only when it is known.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.DBColumn;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColumnListPopulator extends IlluminatorPopulator
{	
	private final static String mainURL = "Content-Type=text/xml&Mode=ColumnList";

	/*
	 * This method returns an array of DBColumn objects for the columns in the table.
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception
	{
		if (holder == null)
			return null;

		// The cast requires the holder to be a TemplateInfo.
		TemplateInfo template = (TemplateInfo) holder;

		String table = template.getValue("TempTable");
		// Square brackets around the name are removed, e.g. "[Orders]" becomes "Orders", and both
		// the request and every DBColumn use the stripped name.
		if (table != null && table.startsWith("[") && table.endsWith("]"))
		{
			table = table.substring(1, table.length() - 1);
		}

		StringBuffer newURL = new StringBuffer(mainURL);

		newURL.append("&Server=");
		newURL.append(WebUtil.encode(template.getValue("Server")));

		// While the table field still shows the loading placeholder, or is null, no Group
		// parameter is sent.
		if (table != null && !table.equals(WorkbenchUtils.LOADING_CONSTANT))
		{
			newURL.append("&Group=");
			newURL.append(WebUtil.encode(table));
		}

		Collection col = new ArrayList();

		try
		{
			String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator", newURL.toString());

			// An empty reply is raised as an error; a reply with no rows instead gives an empty
			// DBColumn array.
			if (content == null || content.length() == 0)
				throw new Exception("No Response From Server");

			Document doc = XMLHandler.createDocument(content);

			NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);

			int n = rows.getLength();
			for (int i = 0; i < n; ++i)
			{
				Node row = rows.item(i);
				// The column name is the text of each row's first child node.
				DBColumn item = new DBColumn(table, XMLHandler.getNodeValue(row.getFirstChild()));
				col.add(item);
			}

		} catch (Exception e)
		{
			throw e;
		}

		return col.toArray(new DBColumn[col.size()]);
	}

}
