package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.exceptions.BlsException;

import java.util.Map;

/**
 * getFatalError returns null when there is no fatal error, so a non-null result means the query
 * failed.
 */
public interface IQueryInstance {

	/**
	 * Executes a statement given by the qualified query URI in statement of the BLS node value=
	 * "statement". Alternatively, using the query path parameter, you can use a Query Template,
	 * which is placed in the IlluminatorConfig root in LabelTemplates/Queries. Once placed here, the
	 * URI to reference this query is URI=>(Base Folder Path)[\//](*[sql|xml]) When running queries,
	 * you only need to specify (*[sql|xml]).
	 * 
	 * @param statement The statement to execute
	 * @param params The parameters
	 * @param maxRows The maximum number of rows
	 * @return The XML response
	 */
	public abstract XMLDataType execute(String statement, Map<String, String> params, int maxRows) throws BlsException;

	/**
	 * Scans an XML query response for a fatal error. If a fatal error is found, a message will be
	 * returned. Null is returned otherwise.
	 * 
	 * @param response The response
	 * @return The error
	 */
	public abstract String getFatalError(XMLDataType response);
}
