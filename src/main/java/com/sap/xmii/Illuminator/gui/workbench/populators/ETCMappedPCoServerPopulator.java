package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryInfo;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Populator that is used to populate the combo box that represents the servers
 * to which tags are mapped
 * 
 * 
 */
public class ETCMappedPCoServerPopulator {
	/**
	 * Populates the server combo box depending on the previously selected
	 * servers and updates the template's ETCQueryInfo object.
	 * 
	 * @param vholder
	 *            The ValueHolder that contains the template information
	 * @param selectedServer
	 *            the name of the selected ETC Server
	 */
	public void get(ValueHolder vholder, String selectedServer) throws Exception {
		// Nothing is merged when there is no template.
		if (vholder == null) {
			return;
		}

		TemplateInfo template = (TemplateInfo) vholder;
		/*
		 * Create the post URL for the PCo Servers which are mapped to selected
		 * tags from this ETC Server
		 */
		StringBuffer newURL = new StringBuffer("Content-Type=text/xml&Mode=MappedServerNames");
		newURL.append("&Server=");
		// The selected server is always sent. Tags and the delimiter are added only when tags
		// exist.
		newURL.append(WebUtil.encode(selectedServer));

		// Returns an empty string when no selected object belongs to this server. The request is
		// then skipped and an empty ETCQueryInfo is merged.
		String selectedTags = getSelectedTagsForServer(vholder, selectedServer);

		// the new ETCQueryInfo object that will be generated based on selected
		// NOT defaulted values
		ETCQueryInfo newETCQueryInfo = new ETCQueryInfo();

		// if there are no tags selected for this ETC server then we dont need
		// to go to the server to retrieve this info
		if (selectedTags != null && selectedTags.length() > 0) {
			newURL.append("&SelectedTags=");
			newURL.append(WebUtil.encode(selectedTags));
			// Get the delimeter by which the namespace is separated
			newURL.append("&NamespaceDelimeter=");
			newURL.append(WebUtil.encode(template.getValue("NamespaceDelimeter")));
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
					// Strips the ConnectException prefix so the message shows only the cause text.
					// For example, "java.net.ConnectException: Connection refused" becomes
					// "Connection refused".
					errorText = errorText.substring("java.net.ConnectException: ".length(), errorText.length());
				}
				throw new Exception(errorText);
			}

			/**
			 * Add the servers returned from the ETC module to the respective
			 * ETCQueryInfo
			 */
			NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
			int n = rows.getLength();
			for (int i = 0; i < n; i++) {
				Node row = rows.item(i);
				NodeList tags = row.getChildNodes();
				// the first tag is the Tag name the second is the PCoServerName
				String tagName = XMLHandler.getNodeValue(tags.item(0));
				String pcoServerName = XMLHandler.getNodeValue(tags.item(1));
				// Rows with no PCo server name, or with the "---" placeholder, create no server
				// entry.
				if (!StringUtil.isNullOrEmpty(pcoServerName) && !pcoServerName.equalsIgnoreCase("---")) {
					newETCQueryInfo.createServer(selectedServer, pcoServerName, tagName);
				}
			}
		}
		// merge the newly built ETCQueryInfo into the template's ETCQueryInfo
		template.getEtcQueryInfo().mergeObjects(newETCQueryInfo);
	}

	/**
	 * Returns all the selected Tags of the specified ETCServer
	 * 
	 * @param vholder
	 * @param serverName
	 * @return comma separated String of selected tags
	 */
	private String getSelectedTagsForServer(ValueHolder vholder, String serverName) {
		StringBuffer selectedTags = new StringBuffer();
		TemplateInfo template = (TemplateInfo) vholder;
		String delimterChar = template.getValue("NamespaceDelimeter");
		String selectedTagsString = template.getValue("SelectedObjects");
		// Entries are separated by commas, so a namespace that contains a comma would be split
		// apart.
		String[] selectedTagNames = selectedTagsString.split(",");
		for (String tag : selectedTagNames) {
			if (tag.startsWith("Tag:")) {// === Tags
				String tempTag = tag.substring(4);
				// Each entry must contain the delimiter. indexOf then returns -1 for an entry
				// without it, and substring throws.
				String subStr = tempTag.substring(0, tempTag.indexOf(delimterChar));
				if (subStr.equals(serverName)) {
					// append each tag followed by a comma
					selectedTags.append(tag.substring(4) + ",");
				}
			} else if (tag.startsWith("Group:")) {// === Groups: Ignore the
				// groups because no use
				// in mapping
			} else {// === ETC Server
				String subStr = tag.substring(0, tag.indexOf(delimterChar));
				if (subStr.equals(serverName)) {
					// append each tag followed by a comma
					selectedTags.append(tag + ",");
				}
			}
		}
		// remove the extra comma from the end of the list
		if (selectedTags.length() > 0) {
			// Drops the trailing comma. For example, "a,b," becomes "a,b".
			selectedTags.deleteCharAt(selectedTags.length() - 1);
		}
		return selectedTags.toString();
	}
}
