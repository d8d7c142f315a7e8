/*
 * Processor that combines a PCo MetadataList result with a SecondaryList result. Selected tags are
 * converted to slash names and mapped to PCo namespaces. Two QueryEngine runs then share the same
 * QueryData, each replacing its parameters: first the metadata query for those namespaces, then
 * the secondaries query. The first document is kept, the builder is reset between runs, the second
 * result is merged into the first with `mergeRowsets`, and the merged document becomes the output.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class MetaDataAndSecondaryProcessor extends Processor
{
	

	public MetaDataAndSecondaryProcessor(CatalogConnector connector)
	{
		super(connector);
	}

	public String getMode()
	{
		return "MetadataAndSecondaries";
	}
	
	public void processRequest(QueryData pData) throws ETCQueryException {
		String selectedTagNames = pData.getParameters().getParameter("SelectedTags");
		String delimiter = pData.getParameters().getParameter("NamespaceDelimeter");
		String pcoServerName = pData.getParameters().getParameter("PCoServerName");
		// The user comes from the request through SessionHandler and is passed to both QueryEngine
		// runs.
		User user = SessionHandler.getUser(pData.getRequest());
		List<String> listOfTags = new ArrayList<String>();
		try {
			if(selectedTagNames!= null && selectedTagNames.length()>0) {
				String[] arrayOfTags = selectedTagNames.split(",");
				if(arrayOfTags!=null && arrayOfTags.length>0) {
					for(String tag : arrayOfTags) {
					  String tempName = tag.substring(tag.indexOf(delimiter)+delimiter.length()).replace(delimiter, "/");
					  listOfTags.add(tempName);
					}
					List<String> pcoNamespaces=ETCLiveManager.getPCoNamespacesForTags(listOfTags);
					// When no PCo namespaces are found, nothing is written to the builder and the
					// method returns normally.
					if(pcoNamespaces!=null && pcoNamespaces.size()>0){
						Document finalDocument = null;
						// Both runs and the final write cast the builder to ETCXMLBuilder, so any
						// other builder is replaced with one over the request's output stream.
						if (!(pData.getBuilder() instanceof ETCXMLBuilder)) {
							pData.setBuilder(new ETCXMLBuilder(pData,pData.getOutputStream()));
						}
						
						Map<String, String> mapForMetadataQuery = new HashMap<String, String>();
						// Starts from the current template properties, then overrides Server,
						// Content-Type, Mode and SelectedTags. SelectedTags now holds the PCo
						// namespaces rather than the caller's tags.
						mapForMetadataQuery.putAll(pData.getParameters().getTemplateProperties());
						mapForMetadataQuery.put("Server", pcoServerName);
						mapForMetadataQuery.put("Content-Type", "text/xml");
						mapForMetadataQuery.put("Mode", "MetadataList");
						mapForMetadataQuery.put("SelectedTags", WorkbenchUtils.arrayToString(pcoNamespaces.toArray(new String[]{})));
						InputParams paramsForMetadataQuery = new InputParams(mapForMetadataQuery);
						pData.setParameters(paramsForMetadataQuery);
						
						QueryEngine.run(pcoServerName, pData, user);
						if (!(StringUtil.isNullOrEmpty(pData.getMessageStore().getFatalMessage()))) {
							throw new CommunicationException(pData.getMessageStore().getFatalMessage());
						}
						// The first result is kept. The reader then gets a fresh empty document
						// and the builder is reset before the second run.
						finalDocument = ((ETCXMLBuilder) pData.getBuilder()).getFinalDocument();
						((ETCXMLBuilder) pData.getBuilder()).getReader().setDocument(XMLHandler.createDocument());
						((ETCXMLBuilder) pData.getBuilder()).reset();
						
						Map<String, String> mapForSecondariesQuery = new HashMap<String, String>();
						// The template properties are read from the parameters installed for the
						// metadata query, which copied them, so the same template values carry
						// over.
						mapForSecondariesQuery.putAll(pData.getParameters().getTemplateProperties());
						mapForSecondariesQuery.put("Server", pcoServerName);
						mapForSecondariesQuery.put("Content-Type", "text/xml");
						mapForSecondariesQuery.put("Mode", "SecondaryList");
						InputParams paramsForSecondariesQuery = new InputParams(mapForSecondariesQuery);
						pData.setParameters(paramsForSecondariesQuery);
						
						Document newDoc = null;
						QueryEngine.run(pcoServerName, pData, user);
						if (!(StringUtil.isNullOrEmpty(pData.getMessageStore().getFatalMessage()))) {
							throw new CommunicationException(pData.getMessageStore().getFatalMessage());
						}
						newDoc = ((ETCXMLBuilder) pData.getBuilder()).getFinalDocument();
						// The secondaries document is merged into the kept metadata document,
						// which becomes the answer.
						ETCXMLUtil.mergeRowsets(finalDocument, newDoc);
						
						// The merged document is installed as the reader's document between
						// QueryBegin and QueryComplete.
						if (pData.getBuilder() instanceof ETCXMLBuilder) {
							((ETCXMLBuilder) pData.getBuilder()).QueryBegin();
							((ETCXMLBuilder) pData.getBuilder()).getReader().setDocument(finalDocument);
							((ETCXMLBuilder) pData.getBuilder()).QueryComplete();
						} else {
							ETCXMLUtil.writeToBuilder(pData.getBuilder(), finalDocument);
						}					
					}
				}
			} else {
				throw new ETCQueryException("NO_TAG_ERROR");
			}
		} catch (Exception e) {
			throw new ETCQueryException(e.getLocalizedMessage(), e);
		}
	}
}
