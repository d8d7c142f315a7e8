package com.sap.xmii.Illuminator.services.configuration;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**Generates a list of all user defined modes.*/
public class ModeList implements IRequestProcessor
{
	/**
	 * Returns a XML document consisting of list of all modes.
	 * @param data Wrapper for HTTP request and response interfaces.
	 */
	public void processRequest(QueryData data)
	{
		IDataConsumer builder = (IDataConsumer)data.getBuilder();
		// QueryBegin is called before processData and QueryComplete after it, so the rows are
		// written inside one query response.
		ListProcessor LP = new ListProcessor(builder);
		builder.QueryBegin();
		// Each mode becomes a row whose column is named ModeName.
		LP.processData(ConfigServiceFactory.getModes(),"ModeName");
		builder.QueryComplete();
	}
}
