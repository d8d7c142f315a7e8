/*
 * Lists the mode names from PICFactory.getModes as rows of a single "ModeName" column, between
 * QueryBegin and QueryComplete on the request's builder.
 */
package com.sap.xmii.Illuminator.services.pichandler;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeList implements IRequestProcessor 
{
	public ModeList()
	{
	}
	public void processRequest(QueryData data)
	{
		IDataConsumer builder=data.getBuilder();
		ListProcessor LP=new ListProcessor(builder);
		builder.QueryBegin();
		LP.processData(PICFactory.getModes(),"ModeName");    
		builder.QueryComplete();	
	}
}
