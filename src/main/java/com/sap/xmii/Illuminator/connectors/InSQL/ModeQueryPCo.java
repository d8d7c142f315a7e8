/*
 * Lists QueryFactoryPCo's mode names as rows of one ModeName column, so the PCo connector reports
 * only the modes it can build.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public final class ModeQueryPCo extends Query implements IRequestProcessor {
	
	public ModeQueryPCo(InSQL insql) {
		super(insql);
	}
	
	public void processRequest(QueryData data) {
		ListProcessor LP = new ListProcessor(data.getBuilder());
		LP.processData(QueryFactoryPCo.getModes(), "ModeName");
	}

}
