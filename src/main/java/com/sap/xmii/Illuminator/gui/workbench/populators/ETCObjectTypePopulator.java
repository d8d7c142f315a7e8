package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Populator that returns the objectType of the selected ETC objects
 * by calling the ETC service.
 *   
 *
 */
public class ETCObjectTypePopulator {
	/**
	 * Returns the objectType of the selected ETC objects i.e Group, Tag or EtcServer
	 * 
	 * @param vholder reference to TemplateInfo object 
	 * @param namespaces comma separated string of namespaces for which objectType has to determined.     
	 * @return Map<String, String> Map of namespace and objectType as key-value pair
	 * @throws Exception
	 */
	public Map<String, String> get(ValueHolder vholder, String namespaces) throws Exception {

		Map<String, String> objectTypeMap = new HashMap<String, String>();
		// A null holder or empty namespaces return an empty map without calling the server.
		if (vholder == null || StringUtil.isNullOrEmpty(namespaces)) {
			return objectTypeMap;
		}

		TemplateInfo template = (TemplateInfo) vholder;
		// Get the delimeter by which the namespace is separated
		String delimeter = template.getValue("NamespaceDelimeter");
		String[] selectedObjectsArray = namespaces.split(",");
		// get the ETC SErver name
		String etcServer =
			selectedObjectsArray[0].substring(0, selectedObjectsArray[0].indexOf(delimeter));

		/*
		 * Create the post URL for the object types of the selected
		 * ETC objects
		 */
		StringBuffer newURL = new StringBuffer("Content-Type=text/xml&Mode=RetrieveObjectType");
		newURL.append("&Server=");
		newURL.append(WebUtil.encode(etcServer));
		newURL.append("&NamespaceDelimeter=");
		newURL.append(WebUtil.encode(delimeter));
		newURL.append("&SelectedObjects=");
		newURL.append(WebUtil.encode(namespaces));

		String content =
			ClientCatalogUtilities
				.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator", newURL.toString());
		// Both a null body and an empty body count as a failure.
		if (content == null || content.length() == 0) {
			throw new Exception("No Response From Server");
		}
		Document doc = XMLHandler.createDocument(content);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
		if (eError != null) {
			String errorText = XMLHandler.getNodeValue(eError);
			// Cutoff the java exception from the front of the error message
			if (errorText.startsWith("java.net.ConnectException: ")) {
				// Removes the ConnectException prefix so only the cause text is thrown.
				errorText = errorText.substring("java.net.ConnectException: ".length(), errorText.length());
			}
			throw new Exception(errorText);
		}

		NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
		int n = rows.getLength();
		for (int i = 0; i < n; i++) {
			Node row = rows.item(i);
			NodeList etcObjects = row.getChildNodes();
			String namespace = XMLHandler.getNodeValue(etcObjects.item(0));
			String objectType = XMLHandler.getNodeValue(etcObjects.item(1));
			// A namespace returned more than once keeps the type from its last row.
			objectTypeMap.put(namespace, objectType);
		}
		return objectTypeMap;
	}
}
