package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

import java.util.HashMap;

public class ModeProcessor extends Processor
{

	public ModeProcessor(OLEDB connector)
	{
		super(connector);
	}

	public void processRequest(QueryData data) 
	{
		String showHidden = data.getParameters().getParameter("DisplayHiddenModes");
		//if show hidden is true, return the list from the UDC
		if(showHidden != null && Boolean.valueOf(showHidden).booleanValue())
		{
			//build execution context
			HashMap params = new HashMap();
			params.put("MODE", "MODELIST");
			params.put("DisplayHiddenModes", "true");

			//do query
			UDCQuery query = new UDCQuery(connector.getUDCParameters());
			query.doQuery(data, params);
		}
		//if show hidden is false, return the list from the connector
		else
		{
			ListProcessor LP = new ListProcessor(data.getBuilder());
			data.getBuilder().QueryBegin();
			String[] modes = ProcessorFactory.getModes();
			LP.processData(modes, "ModeName");
			data.getBuilder().QueryComplete();			
		}
	}
}
