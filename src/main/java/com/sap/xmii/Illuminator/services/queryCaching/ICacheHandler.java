/*
 * Contract for serving one query request through the query cache.
 */
package com.sap.xmii.Illuminator.services.queryCaching;

import com.sap.xmii.Illuminator.system.QueryData;

public interface ICacheHandler {
	void processRequest(QueryData data);
}
