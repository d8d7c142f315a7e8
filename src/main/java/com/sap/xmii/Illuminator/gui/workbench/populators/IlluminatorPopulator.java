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
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a common Illuminator populator required for Illuminator templates population fields data.
 * All the suggested values are implemented on the Illuminator (server) side only.
 */

public class IlluminatorPopulator implements IPopulator {
	public static final String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";
	private boolean hasDescription = true;
	protected final static String URL = "Content-Type=text/xml";

	/**
	 * return a list of described items determined by the servlet
	 *
	 * @param holder
	 * @param populatorArgs
	 * @param hasDescription
	 * @return
	 * @throws Exception
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs,
	                    boolean hasDescription) throws Exception {
		if(holder == null) {
			return null;
		}
		if(populatorArgs == null) {
			return null;
		}

		// Missing or non-"true" values give false.
		boolean returnNull = Boolean.valueOf((String) populatorArgs.get("returnnull"));

		String nameList = (String) populatorArgs.get("nameDescriptionList"); //comma separated list of element names to use for description and name elements in the described item. if null then default behaviour is used
		String[] rowElementList = nameList != null ? nameList.split(",") : null;

		TemplateInfo template = (TemplateInfo) holder;

		StringBuffer buf = new StringBuffer(URL);

		Iterator i = populatorArgs.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();

			String name = (String) entry.getKey();
			// Control keys are read above and must not be posted to the server.
			if(name == null || name.equals("returnnull") || name.equals("nameDescriptionList")) //We are not interested in this element
				continue;
			String value = (String) entry.getValue();

			// An empty argument value is filled from the template value of the same name.
			if(value == null || value.length() == 0) {
				value = template.getValue(name);
			}
			// hasdescription is never sent; it overrides the parameter for this call only.
			if (name.equalsIgnoreCase("hasdescription")) {
				hasDescription = Boolean.valueOf(value);
                continue;
            }
			// Empty values and the loading placeholder are left out of the request.
			if(value != null && value.length() > 0 && !value.equals(WorkbenchUtils.LOADING_CONSTANT)) {
				buf.append("&"). append(name).append("=").append(WebUtil.encode(value));
			}
		}

		Object[] results = null;
		Collection col = new ArrayList();

		try {
			String content = ClientCatalogUtilities.postServiceConnection(
			    WorkbenchFrame.getServiceConnection(), "Illuminator", buf.toString());
			if(content != null && content.length() != 0) {
				Document doc = XMLHandler.createDocument(content);
				Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
				if(eError != null) {
					String errorText = XMLHandler.getNodeValue(eError);
					// Removes the exception class prefix so only the message text is thrown.
					if(errorText.startsWith(CONNECT_ERR_PREFIX)) {
						errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
					}

					throw new Exception(errorText);
				}
				NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);

				DescribedItem item;

				for(int rowIndex = 0, n = rows.getLength(); rowIndex < n; rowIndex++) {
					Node row = rows.item(rowIndex);
					if (hasDescription) {
                        if (rowElementList != null && rowElementList.length > 0) {
                            item = WorkbenchUtils.getDescribedItem(row, rowElementList);
                            col.add(item);
                        } else {
						item = WorkbenchUtils.getDescribedItem(row);
                            col.add(item);
                        }
                    } else {
                        // Without descriptions each row yields only the text of its first child
                        // element.
                        Node name =row.getFirstChild();
                        col.add(XMLHandler.getNodeValue(name));
                    }
				}
				results = col.toArray(new Object[col.size()]);
			} else {
				throw new Exception("No Response From Server");
			}

		} catch(Exception e) {
			if(returnNull)
				results = null;
			else
				results = new Object[]{e.getMessage()};
			throw e;
		}

		return results;
	}

	/**
	 * return a list of described items determined by the servlet
	 *
	 * @param holder
	 * @return
	 * @throws Exception
	 */
	public Object[] get(ValueHolder holder) throws Exception {
		// With null arguments the call above returns null.
		return get(holder, null, this.hasDescription);
	}
}
