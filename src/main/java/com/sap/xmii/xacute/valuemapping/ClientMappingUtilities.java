package com.sap.xmii.xacute.valuemapping;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.util.UrlBuilder;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Utilities class to load document mapping files and interact with the server
 */
public class ClientMappingUtilities {
	 
	/**
	 * Loads the project's value map document from the catalog; an empty or null project name is
	 * rejected before any server call.
	 */
	public static Document loadMap(ServiceConnection conn,String sProjectName) throws LHException
	 {
		 if(StringUtil.isEmpty(sProjectName))
			{
			 	throw new LHException("NO_PROJECT_SPECIFIED");				
			}			
		 return ClientCatalogUtilities.GenericLoad(conn,
				 "ValueMap",
				 sProjectName,false);

	 }

	/**
	 * Same as loadMap, but for the extension document of the project.
	 */
	public static Document loadExtension(ServiceConnection conn,String sProjectName) throws LHException
	 {
		 if(StringUtil.isEmpty(sProjectName))
			{
			 	throw new LHException("NO_PROJECT_SPECIFIED");				
			}			
		 return ClientCatalogUtilities.GenericLoad(conn,
				 "SSCEEXTN",
				 sProjectName,false);

	 }
	
	/**
	 * Get list of rule names from the server for the selected Project
	 * @param conn -ServiceConnection
	 * @param projectName -Project Name
	 * @return Rule names as an array of Strings
	 */
	public static String[] ruleNames(ServiceConnection conn,String projectName) throws Exception
	{
		// Names from every returned table are gathered into one list, in the order the server
		// sends them.
		List<String> list = new ArrayList<String>();
		UrlBuilder ub = new UrlBuilder(conn);
		ub.addParameter("Service", "ValueMapConfiguration");
		ub.addParameter("Mode", "RuleList");
		ub.addParameter("Project", projectName);
		ResultModel rm = ub.getResults();
		Table table = null;
		while(rm.nextTable()){
			table = rm.getTable();
			while (table.nextRow()) {
				List<VariantData> row = table.getRowData();
				// Only the first column of each row is read; an empty result gives an empty array,
				// never null.
				list.add(row.get(0).stringValue());
			}
		}
		return list.toArray(new String[0]);
		
	}
	
	/**
	 * Get list of Source names from the server for the selected Rule Name and Project
	 * @param conn -ServiceConnection
	 * @param projectName -Project Name
	 * @param ruleName -Rule Name
	 * @return Map of source values keyed by the second result column
	 */
	public static HashMap<String, String> getSources(ServiceConnection conn,String projectName,String ruleName) throws Exception
	{
		// Keys come from the second column and values from the first, so rows with the same second
		// column overwrite each other and the last one wins.
		HashMap<String, String> sourceMap = new HashMap<String, String>();
		UrlBuilder ub = new UrlBuilder(conn);
		ub.addParameter("Service", "ValueMapConfiguration");
		ub.addParameter("Mode", "SourceList");
		ub.addParameter("Project", projectName);
		ub.addParameter("RuleName", ruleName);
		ResultModel rm = ub.getResults();
		Table table = null;
		while(rm.nextTable()){
			table = rm.getTable();
			while (table.nextRow()) {
				List<VariantData> row = table.getRowData();
				sourceMap.put(row.get(1).stringValue(),
								row.get(0).stringValue());
				
			}
		}
		return sourceMap;
		
	}
	
	/**
	 * Get list of Mappings from the server for the selected Project, Rule Name, and Source Path
	 * @param conn -ServiceConnection
	 * @param projectName -Project Name
	 * @param ruleName -Rule Name
	 * @param sourcePath -Source Path
	 * @return The list of mappings
	 */
	public static List<MappingInfo> getMappings(ServiceConnection conn,String projectName,String ruleName,String sourcePath) throws Exception
	{
		// Only the first two columns are used; the match type of every mapping built here is
		// always 0.
		List<MappingInfo> mappings = new ArrayList<MappingInfo>();
		UrlBuilder ub = new UrlBuilder(conn);
		ub.addParameter("Service", "ValueMapConfiguration");
		ub.addParameter("Mode", "MappingList");
		ub.addParameter("Project", projectName);
		ub.addParameter("RuleName", ruleName);
		ub.addParameter("SourcePath", sourcePath);
		ResultModel rm = ub.getResults();
		Table table = null;
		while(rm.nextTable()){
			table = rm.getTable();
			while (table.nextRow()) {
				List<VariantData> row = table.getRowData();
				// The match type is passed as 0 because the server rows are not read for it.
				MappingInfo  info = new MappingInfo(row.get(0).stringValue(),row.get(1).stringValue(),0);
				mappings.add(info);
			}
		}
		return mappings;
		
	}
}
