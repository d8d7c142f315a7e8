/*
 * Requests the server list for the template's document type by sending a fixed
 * SystemInfo/ServerList argument set to IlluminatorPopulator.get, with Method chosen from the doc
 * type.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.HashMap;
import java.util.Map;

public class ServerPopulator extends IlluminatorPopulator
{
	private static Map args = null;
	static
	{
		args = WorkbenchUtils.stringArrayToMap( new String[] {"returnnull=true", "Service=SystemInfo", "Mode=ServerList", "RowCount=250", "Method="});
	}
	
	public ServerPopulator()
	{
		super();
	}
	
	public Object[] get( ValueHolder holder, Map populatorArgs, boolean hasDescription)
	throws Exception
	{
		if (holder == null)
			return null;
		
		TemplateInfo template = (TemplateInfo) holder;
		
		String docType = template.getDocType();
		// Doc types not listed below leave Method empty; for example SQLQuery sends Method=SQL.
		String method = "";
		
		// Pick the server list method matching the document type
		if (docType.equals("TagQuery"))
			method = "TAG"; 
		else if (docType.equals("AlarmQuery"))
			method = "ALARM";
		else if (docType.equals("SQLQuery"))
			method = "SQL";
		else if (docType.equals("XMLQuery"))
			method = "XML";
		else if (docType.equals("XacuteQuery"))
			method = "XCT"; 
		else if (docType.equals("AggregateQuery"))
			method = "AGG"; 
		else if (docType.equals("OLAPQuery"))
			method = "OLP"; 
		else if (docType.equals("MDOQuery"))
			method = "MDO";
		else if (docType.equals("PCoQuery"))
			method = "PCo"; 
		else if (docType.equals("CatalogQuery"))
			method = "PIC"; 
		else if (docType.equals("KPIQuery"))
			method = "KPI"; 

		// A fresh map is filled from the shared static args, so setting Method here never changes
		// them; the caller's populatorArgs and hasDescription are ignored.
		Map popMap = new HashMap();
		popMap.putAll( args);
		popMap.put("Method", method);

		return super.get( holder, popMap, true); 
	}
}
