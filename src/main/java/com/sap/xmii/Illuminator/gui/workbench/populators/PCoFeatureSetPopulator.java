/*
 * Asks the server named by the template's Server value for its mode list and feature sets in one
 * request. The reply's rowsets are told apart by the Description attribute of their first column.
 * ModeName rows provide the returned mode names, while Database, Tag and Text Features rows are
 * stored on the template as key/value settings. The template is thus updated as a side effect of
 * populating, and the caller's populatorArgs and hasDescription are not used.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PCoFeatureSetPopulator extends IlluminatorPopulator {

	private static final String mainURL = "Content-Type=text/xml&Mode=ModeList";

	@Override
	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {

		if (holder == null) {
			return null;
		}
		TemplateInfo template = (TemplateInfo) holder;

		// Only Server is added to the fixed query, and its value is URL-encoded.
		StringBuffer newURL = new StringBuffer(mainURL);
		newURL.append("&Server=");
		newURL.append(WebUtil.encode(template.getValue("Server")));

		Collection<String> col = new ArrayList<String>();
		try {
			String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator",
					newURL.toString());

			// An empty reply, or a fatal error element in the document, is raised as an exception;
			// a leading "java.net.ConnectException: " prefix is stripped from the message first.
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

			NodeList rowsetList = IllumXmlUtilities.getRowsetsFromDocument(doc);
			int nRowset = rowsetList.getLength();

			for (int i = 0; i < nRowset; i++) {
				NodeList columnList = IllumXmlUtilities.getColumnListFromRowset((Element) rowsetList.item(i));
				if (columnList != null) {
					// Only the first column's Description decides the rowset's kind; rowsets with
					// other descriptions are skipped, and a rowset without a column list is
					// ignored.
					String colDesc = XMLHandler.getNodeValue(columnList.item(0).getAttributes().getNamedItem("Description"));
					if (colDesc.equals("ModeName")) {
						NodeList rows = IllumXmlUtilities.getRowsFromRowset((Element) rowsetList.item(i));
						int rowCount = rows.getLength();
						for (int j = 0; j < rowCount; j++) {
							Node row = rows.item(j);
							// Each mode name comes from the text of the row's first child.
							Node name = row.getFirstChild();
							col.add(XMLHandler.getNodeValue(name));
						}
					} else if (colDesc.equals("Database Features") || colDesc.equals("Tag Features") || colDesc.equals("Text Features")) {
						// Storing the feature values must not change the template's modified state
						boolean fileHasChanges = template.hasChanges();
						NodeList rows = IllumXmlUtilities.getRowsFromRowset((Element) rowsetList.item(i));
						int rowCount = rows.getLength();
						for (int j = 0; j < rowCount; j++) {
							Node row = rows.item(j);
							// For a feature row, the first child's text is the setting name and
							// the last child's text is its value, so a row with a single child
							// uses the same node for both.
							Node feature = row.getFirstChild();
							Node supported = row.getLastChild();
							template.setValue(XMLHandler.getNodeValue(feature), XMLHandler.getNodeValue(supported));
						}
						template.setHasChanges(fileHasChanges);
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return col.toArray(new String[col.size()]);
	}
}
