/*
 * Returns every admin mode name known to AdminFactory as a single-column list under the header
 * ModeName, wrapped in QueryBegin and QueryComplete.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeList implements IRequestProcessor {

	public ModeList() {
	}

	public void processRequest(QueryData wrapper) {
		IDataConsumer builder=wrapper.getBuilder();
		ListProcessor LP=new ListProcessor(builder);
        builder.QueryBegin();
		// Rows follow the order of AdminFactory's table.
		LP.processData(AdminFactory.getModes(), "ModeName");
        builder.QueryComplete();

	}

}
