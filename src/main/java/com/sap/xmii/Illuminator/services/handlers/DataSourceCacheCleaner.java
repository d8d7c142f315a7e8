package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.system.QueryData;

/**
 * The DataSourceCacheCleaner service: clears the data source cache on every node of the cluster
 * (see the admin processor of the same name).
 */
public class DataSourceCacheCleaner implements IService {

	public String getServiceName() {
		return "DataSourceCacheCleaner";
	}

	public boolean isListable() {
		return true;
	}

	public void processRequest(QueryData data) {
		new com.sap.xmii.Illuminator.services.admin.DataSourceCacheCleaner().processRequest(data);
	}
}
