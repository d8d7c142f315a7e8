/*
 * Passes the modes from BLSServiceFactory.getModes, labelled ModeName, to a ListProcessor bound to
 * the response builder, between QueryBegin and QueryComplete; it reads no parameters and checks no
 * permission.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Mode list service. Builds a list of modes
 *
 */
public class ModeList implements IRequestProcessor {

    public void processRequest(QueryData wrapper)
	{
		IDataConsumer builder = wrapper.getBuilder();
		ListProcessor LP = new ListProcessor(builder);
		builder.QueryBegin();
		LP.processData(BLSServiceFactory.getModes(), "ModeName");
		builder.QueryComplete();
	}
}
