package com.sap.xmii.Illuminator.server;

import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;

import java.util.Map;

/**
 * A connector that handles data service requests.
 */


public interface Connector
{
	/**
	 * This method is used to initialize the mechanism using the specified arguments.
	 *
	 * @param args   Configuration information for this connection.
	 * @param holder The Database Connection Holder.
	 */
	void initialize(Map args, ConnectionHolder holder);

	/**
	 * This method processes a dataservice request packet.
	 *
	 * @param request The QueryData package from the incoming dataservice request.
	 */
	void processRequest(QueryData request);

	/**
	 * This method will return an array of supported modes for this connection.
	 *
	 * @return Array of strings describing the supported modes.
	 */
	String[] getQueryModes();

	/**
	 * This method is used for observing the status of the connector.
	 *
	 * @return The status of the connector.
	 */
	ConnectorStatus getStatus();
}
