/*
 * Lists every MDO service mode name from MDOServiceFactory.getModes as a dataset with a ModeName
 * column, written by ListProcessor between QueryBegin and QueryComplete.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeList implements IRequestProcessor
{
	public void processRequest(QueryData wrapper)
    {
		IDataConsumer builder = wrapper.getBuilder();
		final ListProcessor LP = new ListProcessor(builder);
		builder.QueryBegin();
		LP.processData(MDOServiceFactory.getModes(), "ModeName");
		builder.QueryComplete();
	}
}
