/*
 * Builds a sample XML instance from a stored schema for the link editor. getInstance hands out one
 * shared manager. getXMLDocument turns the path into a DB path ending in ".xsd", loads the schema
 * text and takes the first top-level element with a non-empty name as the message node. It then
 * passes the schema, a resolver and that name to SchemaToXmlConverter and returns the result.
 */
package com.sap.xmii.applet.newlinkeditor;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.schema.SchemaToXmlConverter;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.core.DBSchemaResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class acts as a Controller for the Link Editor.
 * 
 *
 */
public class LinkEditorManager {

	private static LinkEditorManager instance = null;

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized LinkEditorManager getInstance() {
		if (instance == null)
			instance = new LinkEditorManager();

		return instance;
	}

	/**
	 * Builds a sample XML instance from the schema stored at the given path.
	 *
	 * @param sSchema path of the schema, without the ".xsd" extension
	 */
	public synchronized String getXMLDocument(String sSchema) {

		String sXMLDoc = null;

		try {
			String fullPath = null;
			String sSampleXML = null;
			String sMessageNode = null;
			String sOutput = null;
			fullPath = WorkbenchUtils.convertPath("DB", sSchema);
			fullPath = fullPath + ".xsd";
		
			sSampleXML = DBFileActionHandler.loadString(WebUtil.decode(fullPath));
			Document doc2 = XMLHandler.createDocument(sSampleXML);
			NodeList nl = doc2.getDocumentElement().getChildNodes();
			// If no child element has a non-empty name, the loop finishes with the last element's
			// value, or null if there are no child elements.
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getNodeType() == Document.ELEMENT_NODE) {
					sMessageNode = ((Element) nl.item(i)).getAttribute("name");
					if ((sMessageNode != null) && (!StringUtil.isEmpty(sMessageNode)))
						break;
				}
			}

			sXMLDoc = SchemaToXmlConverter.CreateInstanceContentFromSchema(new DBSchemaResolver(FileConstants.getPath(fullPath)), sSampleXML, sMessageNode);
			// Every double quote becomes a single quote, so version="1.0" comes out as
			// version='1.0'.
			sXMLDoc = sXMLDoc.replaceAll("\"", "'");
			sOutput = sXMLDoc;
			return sOutput;
		}
		catch(Exception exe){
			// Failures are only logged; the caller then receives null.
			ConsoleLogger.error(exe);
		}
		
		return sXMLDoc;
	}
}
