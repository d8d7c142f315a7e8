/*
 * Fetches the group list from the server named by the template's Server value and returns it as
 * PCoItemInfo entries marked as groups. The query is the fixed GroupList request plus Server and
 * every caller-supplied argument. The reply is checked for emptiness and for a fatal error before
 * its rows are read. A null holder yields null; otherwise the result is a list that is empty when
 * there are no rows.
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
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PCoGroupListPopulator {

	private static final String mainURL = "Content-Type=text/xml&Mode=GroupList";

	public List<PCoItemInfo> get(ValueHolder holder, Map<String, String> populatorArgs) throws Exception {

		if (holder == null) {
			return null;
		}
		TemplateInfo template = (TemplateInfo) holder;

		StringBuffer newURL = new StringBuffer(mainURL);
		newURL.append("&Server=");
		newURL.append(WebUtil.encode(template.getValue("Server")));

		// populatorArgs must not be null, since every key is appended; keys go in as given and
		// only values are URL-encoded, so a Server key adds a second Server pair after the
		// template's one.
		for (String key : populatorArgs.keySet()) {
			newURL.append("&");
			newURL.append(key);
			newURL.append("=");
			newURL.append(WebUtil.encode(populatorArgs.get(key)));
		}

		List<PCoItemInfo> itemList = new ArrayList<PCoItemInfo>();
		try {
			String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator",
					newURL.toString());

			if (content == null || content.length() == 0)
				throw new Exception("No Response From Server");

			Document doc = XMLHandler.createDocument(content);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null) {
				String errorText = XMLHandler.getNodeValue(eError);
				if (errorText.startsWith("java.net.ConnectException: "))
					errorText = errorText.substring("java.net.ConnectException: ".length(), errorText.length());
				throw new Exception(errorText);
			}
			NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);

			int rowCount = rows.getLength();

			// columns: Grp Name, GrpSrc
			for (int i = 0; i < rowCount; i++) {
				PCoItemInfo info = null;
				Node row = rows.item(i);
				NodeList childNodes = row.getChildNodes();
				// A row with no child nodes yields no item and is skipped; otherwise the first
				// child's text becomes the item name, the second the source, and any further
				// children are ignored.
				if (childNodes.getLength() > 0) {
					info = new PCoItemInfo();
				}

				int nChild = childNodes.getLength();
				for (int j = 0; j < nChild; j++) {

					switch (j) {
					case 0:
						info.setItemName(XMLHandler.getNodeValue(childNodes.item(j)));
						break;
					case 1:
						info.setItemSource(XMLHandler.getNodeValue(childNodes.item(j)));
						break;

					}
				}

				if (info != null) {
					// Every returned item is flagged as a group before it is added.
					info.setGroup(true);
					itemList.add(info);
				}
			}// end row loop
		} catch (Exception e) {
			throw e;
		}

		return itemList;
	}
}
