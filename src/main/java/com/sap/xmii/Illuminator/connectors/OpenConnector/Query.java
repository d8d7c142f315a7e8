package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * Abstract class for all available queries.
 */
public abstract class Query {

	protected static final Logger LOG = new Logger(Query.class,
			LogCategory.CONNECTOR);
	/** The OpenConnector instance that this Query object belongs to. */
	private OpenConnector connector;

	/**
	 * Perform a data retrieval operation.
	 * @param mydata the MetaData describing the data to be retrieved
	 * @param data instance containing info needed for the query 
	 */
	public abstract void doQuery(MetaData[] mydata, QueryData data);

	/**
	 * Store reference to the OpenConnector that owns this object.
	 * The connector is used to store/retrieve the configuration.
	 * @param parent the connector
	 */
	public Query(OpenConnector parent) {
		connector = parent;
	}

	/**
	 * Return the connector associated with this object.
	 * The returned OpenConnector object is used to access the connector's configuration.
	 * @return the connector
	 */
	protected OpenConnector getConnector() {
		return connector;
	}
}
