/*
 * Client-side helpers that ask the Illuminator service to act on MDO data: check data-source
 * status, drop an object's cache, or test key uniqueness for a definition. Each builds a
 * form-style parameter string starting Content-Type=text/xml&Service=MDO&Mode=..., posts it
 * through ClientCatalogUtilities, and parses the reply as XML. A fatal error element in the reply
 * is thrown as an LHException carrying its text. All three methods are static synchronized, so
 * calls to any of them are serialized on the class.
 */
package com.sap.xmii.mdo.utils;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClientMDOUtilities {

	public static synchronized boolean CheckMDODSStatus(ServiceConnection conn) throws Exception
	{
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Content-Type=text/xml&Service=MDO&");
		sbURL.append("Mode");
		sbURL.append('=');
		sbURL.append("Status");

		String result = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
		Document doc = XMLHandler.createDocument(result);

        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
        if (eError != null)
        {
        	throw new LHException(XMLHandler.getNodeValue(eError));
        }

        // Any fatal error has already thrown, so a value that is returned is always true.
        return eError == null;
	}

	public static synchronized boolean DropCache(ServiceConnection conn, String objectName) throws Exception
	{
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Content-Type=text/xml&Service=MDO&");
		sbURL.append("Mode");
		sbURL.append('=');
		sbURL.append("DropCache");
		sbURL.append('&');
		sbURL.append("ObjectName");
		sbURL.append('=');
		// objectName is URL-encoded so characters such as & or = cannot split the parameter
		// string.
		sbURL.append(WebUtil.encode(objectName));

		String result = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
		Document doc = XMLHandler.createDocument(result);

        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
        if (eError != null)
        {
        	throw new LHException(XMLHandler.getNodeValue(eError));
        }

        // As in CheckMDODSStatus, reaching this line means the result is true.
        return eError == null;
	}

	public static synchronized boolean CheckKeyUniqueness(ServiceConnection conn, String objectName, MDODefinition definition) throws Exception
	{
		StringBuffer sbURL = new StringBuffer();

		// The null check runs before definitionToXML, which needs a definition to serialize.
		if (definition == null)
			throw new Exception("Invalid MDO Definition");

		Document doc = MDOUtilities.definitionToXML(definition);
		String payload = XMLHandler.outputXMLDoc(doc);

		sbURL.append("Content-Type=text/xml&Service=MDO&");
		sbURL.append("Mode");
		sbURL.append('=');
		sbURL.append("CheckUnique");
		sbURL.append('&');
		sbURL.append("ObjectName");
		sbURL.append('=');
		sbURL.append(WebUtil.encode(objectName));
		sbURL.append('&');
		sbURL.append("Payload");
		sbURL.append('=');
		// The whole definition is sent as XML in the Payload parameter, encoded the same way as
		// the object name.
		sbURL.append(WebUtil.encode(payload));

		String result = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
		doc = XMLHandler.createDocument(result);

        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
        if (eError != null)
        {
        	throw new LHException(XMLHandler.getNodeValue(eError));
        }

        // Only the first row carries the result
        NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
        // The loop returns on its first pass, so later rows are ignored. With zero rows, control
        // falls through to the No Result Found exception.
        for (int i = 0, n = rows.getLength(); i < n; ++i)
        {
        	final Element row = (Element)rows.item(i);
			String sVal = XMLHandler.getChildElementValueByTagName(row, "IsUnique");
			return ConversionUtil.stringToBoolean(sVal);
        }

        throw new Exception("No Result Found");
	}

}
