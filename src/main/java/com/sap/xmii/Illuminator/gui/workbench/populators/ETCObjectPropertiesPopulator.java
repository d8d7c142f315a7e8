package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.templates.ETCPropertyObject;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Back end populator for populating the list box representing the all the available ETC properties when a Tag or Group is selected
 *
 */
public class ETCObjectPropertiesPopulator {
	/**
	 * Returns all the ETC Properties of the selected ETC object i.e Tag, Group etc..
	 * returns the properties from all Property Sets of the object
	 * 
	 * @param vholder TemplateInfo
	 * @param objectNamespace
	 * @return List<ETCPropertyObject>
	 * @throws Exception
	 */
	public List<ETCPropertyObject> get(ValueHolder vholder, String objectNamespace) throws Exception {

		// A null holder gives an empty list, not null.
		List<ETCPropertyObject> returnList = new ArrayList<ETCPropertyObject>();

		if (vholder == null) {
			return returnList;
		}

		TemplateInfo template = (TemplateInfo) vholder;

		String etcObjectType = null;
		// strip out the tag/if group
		if (objectNamespace.startsWith("Tag:")) {
			etcObjectType = "Tag";
			objectNamespace = objectNamespace.substring(4);
		} else if (objectNamespace.startsWith("Group:")) {
			etcObjectType = "Group";
			objectNamespace = objectNamespace.substring(6);
		}

		String delimeter = template.getValue("NamespaceDelimeter");
		// The server name is the text before the first delimiter, for example "SRV" from "SRV/a/b"
		// with delimiter "/". With no delimiter, substring throws.
		String etcServerName = objectNamespace.substring(0, objectNamespace.indexOf(delimeter));
		/*
		 * Create the post url for the ETC Objects of this ETC Server
		 */
		StringBuffer newURL = new StringBuffer("Content-Type=text/xml&Mode=RetrievePropertiesName");
		newURL.append("&Server=");
		newURL.append(WebUtil.encode(etcServerName));
		newURL.append("&NamespaceDelimeter=");
		newURL.append(WebUtil.encode(delimeter));
		newURL.append("&SelectedETCObject=");
		newURL.append(WebUtil.encode(objectNamespace));
		// only prefixed Tag or Group namespaces carry an ObjectType
		if (!StringUtil.isNullOrEmpty(etcObjectType)) {
			newURL.append("&ObjectType=");
			newURL.append(WebUtil.encode(etcObjectType));
		}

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
		// Each row is expected to hold the property name and then the property set name as its
		// first two child nodes.
		for (int i = 0; i < n; i++) {
			Node row = rows.item(i);
			NodeList property = row.getChildNodes();
			// the first prop is the property name second is the property set name
			String propertyName = XMLHandler.getNodeValue(property.item(0));
			String propertySetName = XMLHandler.getNodeValue(property.item(1));
			ETCPropertyObject object = new ETCPropertyObject(propertyName, propertySetName);			
			returnList.add(object);
		}
		return returnList;
	}
}
