/*
 * Hands the whole request to a new SystemList processor, so the output is exactly what SystemList
 * produces for this QueryData.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.services.admin.SystemList;
import com.sap.xmii.Illuminator.system.QueryData;

public class Configuration implements IRequestProcessor {

	public void processRequest(QueryData wrapper) {
		IRequestProcessor processor = new SystemList();
		processor.processRequest(wrapper);
	}

}
