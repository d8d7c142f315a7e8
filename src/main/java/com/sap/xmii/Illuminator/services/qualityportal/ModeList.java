package com.sap.xmii.Illuminator.services.qualityportal;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Request hander to process ModeList. Class to list all available quality portal request modes.
 * 
 */
public class ModeList implements IRequestProcessor {
	@Override
	public void processRequest(final QueryData wrapper) {
		IDataConsumer builder = wrapper.getBuilder();
		ListProcessor LP = new ListProcessor(builder);
		builder.QueryBegin();
		LP.processData(QualityPortalServiceFactory.getModes(), "ModeName");
		builder.QueryComplete();
	}
}
