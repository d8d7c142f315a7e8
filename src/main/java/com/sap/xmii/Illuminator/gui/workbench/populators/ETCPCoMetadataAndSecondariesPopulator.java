package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Back end populator that populates Metadata and Secondaries
 * based on tags selected that belong to particular ETC + PCo servers 
 *
 */
public class ETCPCoMetadataAndSecondariesPopulator {

	/**
	 * Return both Metadata and secondary columns for pco properties based on selected tags.
	 * 
	 * @param vholder reference to TemplateInfo object
	 * @param etcServer selected etc server name
	 * @param pcoServer selected pco server name
	 * @return Map<String,List<String>> - Map with key as MetadataList for metadata and SecondaryList for secondaries column
	 * @throws Exception
	 */
	public Map<String, List<String>> get(ValueHolder vholder, String etcServer, String pcoServer) throws Exception {
		// Unlike the other ETC populators, a null holder returns null rather than an empty result.
		if (vholder == null) {
			return null;
		}

		TemplateInfo template = (TemplateInfo) vholder;
		/*
		 * Create the post URL for getting both metadata and secondaries for all
		 * selected tags which contain this pco server
		 */
		StringBuffer newURL = new StringBuffer("Content-Type=text/xml&Mode=MetadataAndSecondaries");
		newURL.append("&Server=");
		newURL.append(WebUtil.encode(etcServer));
		newURL.append("&NamespaceDelimeter=");
		newURL.append(WebUtil.encode(template.getValue("NamespaceDelimeter")));
		// The PCoServer name being sent will determine which tags are used to
		// perform the expansion of all the PCo properties
		newURL.append("&PCoServerName=");
		newURL.append(WebUtil.encode(pcoServer));
		// include the selected tags as well so that we only execute once and
		// get BOTH metadata and secondaries
		newURL.append("&SelectedTags=");
		// Tags come from the template's ETCQueryInfo, so the mapped servers must already be merged
		// in, for example by ETCMappedPCoServerPopulator.
		Set<String> selectedTags = template.getEtcQueryInfo().getSelectedTags(etcServer, pcoServer);
		// The tag set is flattened into the single string format that arrayToString produces.
		newURL.append(WebUtil.encode(WorkbenchUtils.arrayToString(selectedTags.toArray(new String[0]))));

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
		// declare the list that will be returned from this service
		List<String> metadataList = new ArrayList<String>();
		List<String> secondaryList = new ArrayList<String>();
		// declare the Metadata and Secondaries rowsets
		NodeList rowsets = IllumXmlUtilities.getRowsetsFromDocument(doc);
		// The indexes should correspond with the order the rowsets are returned
		// in
		Node metadataRowset = rowsets.item(0);
		// item returns null when the service sends fewer rowsets. The null checks below then leave
		// that list empty.
		Node secondariesRowset = rowsets.item(1);
		// first get the metadata rows from the service, if they are returned
		if (metadataRowset != null) {
			NodeList metadataRows = IllumXmlUtilities.getRowsFromRowset((Element) metadataRowset);
			int n = metadataRows.getLength();
			for (int i = 0; i < n; i++) {
				Node row = metadataRows.item(i);
				NodeList tags = row.getChildNodes();
				// the first column is the metadata name
				String metadataName = XMLHandler.getNodeValue(tags.item(0));
				metadataList.add(metadataName);
			}
		}
		// now get the secondary rows from the service, if they are returned
		if (secondariesRowset != null) {
			NodeList secondariesRows = IllumXmlUtilities.getRowsFromRowset((Element) secondariesRowset);
			int n = secondariesRows.getLength();
			for (int i = 0; i < n; i++) {
				Node row = secondariesRows.item(i);
				NodeList tags = row.getChildNodes();
				// the first column is the secondary name
				String secondaryName = XMLHandler.getNodeValue(tags.item(0));
				secondaryList.add(secondaryName);
			}
		}
		// now add the two lists to a map so that we can return them from one service call
		Map<String, List<String>> returnmap =  new HashMap<String, List<String>>();
		// Both keys are always present, each holding a possibly empty list.
		returnmap.put("MetadataList", metadataList);
		returnmap.put("SecondaryList", secondaryList);
	    return returnmap;		
	}
}
