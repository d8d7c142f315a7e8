/*
 * Writes the modes from SystemInfoFactory.getModes as a single-column ModeName list through
 * ListProcessor, between QueryBegin and QueryComplete, without handling errors itself.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeList implements IRequestProcessor
{

	public void processRequest(QueryData wrapper)
	{
		IDataConsumer builder = wrapper.getBuilder();
		
		ListProcessor LP = new ListProcessor(builder);

		builder.QueryBegin();
		LP.processData(SystemInfoFactory.getModes(), "ModeName");
		builder.QueryComplete();
	}

}
