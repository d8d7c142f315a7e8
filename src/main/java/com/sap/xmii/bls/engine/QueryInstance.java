/*
 * Runs a named query template through the query engine over the owning transaction instance's
 * local service connection, and pulls the text of a FatalError element out of a query result.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.sdk.IQueryInstance;
import com.sap.xmii.bls.sdk.ITransactionInstance;

import java.io.Serializable;
import java.util.Map;

import org.w3c.dom.Element;

public class QueryInstance implements IQueryInstance, Serializable {

	private static final long serialVersionUID = 1L;

	private ITransactionInstance instance;
	
	public QueryInstance(ITransactionInstance instance, ReflectiveAction reflectiveAction) {
		this.instance = instance;
	}
	
	@Override
	public XMLDataType execute(String templateName, Map<String, String> parameters, int timeoutSeconds) throws BlsException {
		// Parameters and timeout pass through unchanged, and the connection is fetched from the
		// transaction instance on every call rather than held here.
		return QueryEngine.execute(this.instance.getLocalServiceConnection(), templateName, parameters, timeoutSeconds);
	}

	@Override
	public String getFatalError(XMLDataType queryResult) {
		// The lookup starts at the result document's root element; when no FatalError element is
		// found, null is returned.
		Element fatalError = XMLHandler.getElementByTagName(queryResult.getDocument().getDocumentElement(), "FatalError");
		if (fatalError != null) {
			return XMLHandler.getNodeValue(fatalError);
		}
		return null;
	}
}
