/*
 * Lists QueryFactory's mode names as rows of a single ModeName column, written through a
 * ListProcessor on the request's builder.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public final class ModeQuery extends Query implements IRequestProcessor {
	
	public ModeQuery(InSQL insql) {
		super(insql);
	}
	
	public void processRequest(QueryData data) {
		ListProcessor LP = new ListProcessor(data.getBuilder());
		LP.processData(QueryFactory.getModes(), "ModeName");
	}

}
