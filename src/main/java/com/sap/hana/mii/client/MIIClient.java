package com.sap.hana.mii.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.mii.protocol.handler.MIIContext;
import com.sap.lhcommon.mock.servlet.MockHttpServletResponse;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.time.TimeEngine;
import com.sap.xmii.Illuminator.time.TimeParams;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.bls.executables.actions.illuminator.QueryType;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.common.CatalogUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.ws.http.HTTPException;

import org.w3c.dom.Document;

/**
 * MIIClient is the client layer to communicate with MII
 *
 */
public class MIIClient {
	
	private static final Logger LOG = new CategoryLogger(
			ServerAdaptor.class, LogCategory.HANA_SDA_PROTOCOLHANDLER);
	
	public static final String APPLICATION_JSON = "text/json";
	public static final String APPLICATION_XML = "text/xml";
	public static final String APPLICATION_ATOM_XML = "application/atom+xml";
	public static final String METADATA = "$metadata";
	public static final String SIMPLE_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

    private String username, password;
    private User miiuser;
    private boolean bParallel;

	public boolean isbParallel() {
		return bParallel;
	}

	public void setbParallel(boolean bParallel) {
		this.bParallel = bParallel;
	}

	//cache all tag names
	private static HashMap<String, String> serverTagCache = new HashMap<String, String>();
	
	/**
	 * 
	 * @param username
	 * @param password
	 * @throws IOException
	 * @throws HTTPException
	 */
	public MIIClient(String username, String password) throws IOException, HTTPException
	{
		this.username = username;
		this.password = password;
		createMIIUser();
	}
	
	/**
	 * Create MII user with the roles below
	 */
	private void createMIIUser(){
        
    	// Get user factory
        IUserFactory userFactory = UMFactory.getUserFactory();
        
        String[] roles = {"SAP_XMII_Administrator", "SAP_XMII_Developer", "SAP_XMII_User"};
        try {
        	// Get user (of type IUser) by logon id
			IUser user = userFactory.getUserByLogonID(this.username);
	        miiuser = new User(user); //wrap UM user in MII User
	        miiuser.setRoleNames(Arrays.asList(roles));
		} catch (UMException e) {
			e.printStackTrace();
		}
        
    }
	
	public User getMIIUser(){
		return miiuser;
	}
	
	private static String getStringFromInputStream(InputStream is) {
		 
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
 
		String line;
		try {
 
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
 
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
 
		return sb.toString();
	}
	
	private MIIResult sendRequest(String reqId, MIIContext context, String cJsonStr) throws HTTPException, IOException, ProtocolHandlerException
	{
		if(LOG.isInfoEnabled()){
			LOG.info("query result: {0}", new Object[]{cJsonStr});
		}
		// Deserialize JSON into a MIIResult
		long startTime = System.currentTimeMillis();

		GsonBuilder gsonB = new GsonBuilder();
		if (bParallel) {
			gsonB.registerTypeAdapter(MIIRow.class, new MIIRowDeserializer());
		} else {
			gsonB.registerTypeAdapter(MIIRow.class, new MIIDataDeserializer(
					context));
		}
		gsonB.registerTypeAdapter(MIIColumn.class, new MIIMetaDeserializer(
				context.getNameMappings()));

		Gson gson = gsonB.create();

		MIIResult miir = (MIIResult) gson.fromJson(cJsonStr,
				MIIResultJSon.class);
		if (null != miir) {
			miir.tableName = context.getTableName();
			miir.tagName = context.getCurrentTagName();
		}

		long endTime = System.currentTimeMillis();
		if (LOG.isInfoEnabled()){
			if (bParallel) {
				LOG.info("perf: (" + reqId + ") (" + context.getTagNames()
						+ ") response parse time (ms) = "
						+ (endTime - startTime));
			} else {
				LOG.info("perf: (" + reqId + ") ("
						+ context.getCurrentTagName()
						+ ") response parse time (ms) = "
						+ (endTime - startTime));
			}
		}
		
		return miir;
	}
	/*
	 * 1. get the query template
	 * 2. obtain and set the required params ie. StartDate, EndDate, SelectedTags etc
	 * 3. build query engine parameters and invoke it.
	 */
	//return a MIIResult
	public MIIResult readMIIFeedIntoResult(String reqId, MIIContext context) throws Exception{
		ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
		Template tmplt = null;
		
		String configuredQueryTemplateName = context.getTableName();
		LOG.info("ConfiguredQueryTemplateName :"+configuredQueryTemplateName);
  
		//If the configured query template name is available, load the template
		if(!StringUtil.isEmpty(configuredQueryTemplateName)){
			tmplt = TemplateManager.get(configuredQueryTemplateName, miiuser);
		}
		
		
		if(tmplt != null ){
			String queryType = tmplt.getTypeName();
			
				if (queryType.equals(QueryType.PCO.getDefaultTemplateType())) {
				if (bParallel) {
					List<String> tags = context.getTagNames();
					String tagNames = tags.toString().replaceAll(",", ",")
							.replaceAll("[\\s\\[\\]]", "");
					tmplt.setProperty("SelectedTags", tagNames);
					tmplt.setProperty("SelectedTagsDisplayName", tagNames);
				} else {
					tmplt.setProperty("SelectedTags",
							context.getCurrentTagName());
					tmplt.setProperty("SelectedTagsDisplayName",
							context.getCurrentTagName());
				}
			}

			// Format the start date from ISO8601 (UTC - YYYY-MM-DDThh:mm:sszzz)
			// to a string format accepted by MII (*.mth file -
			// TimeEngine.checkTimeDisclosure())
			tmplt.setProperty("DateFormat", SIMPLE_DATEFORMAT);
			String originalSD = tmplt.getProperty("StartDate");
			if (originalSD != null) {
				String formattedSD = TimeUtil.stringToFormattedTimeString(
						originalSD, "yyyy-MM-dd'T'HH:mm:ss", SIMPLE_DATEFORMAT);
				tmplt.setProperty("StartDate", formattedSD);
			}

			// Format the end date from ISO8601 (UTC - YYYY-MM-DDThh:mm:sszzz)
			// to a string format accepted by MII (*.mth file -
			// TimeEngine.checkTimeDisclosure())
			String originalED = tmplt.getProperty("EndDate");
			if (originalED != null) { // EndDate may not be set
				String formattedED = TimeUtil.stringToFormattedTimeString(
						originalED, "yyyy-MM-dd'T'HH:mm:ss", SIMPLE_DATEFORMAT);
				tmplt.setProperty("EndDate", formattedED);
			}
			
			Iterator<String> iter = context.getUriParameter().keySet().iterator();
			
		   //replace the template properties from the parameters in the URI.
			while(iter.hasNext()){
				String key = iter.next(); 
				String value = context.getUriParameter().get(key);
				tmplt.setProperty(key, value);
			}
		
			Map<String,String> params = tmplt.getProperties();
			
			//build up the query engine parameters	
			InputParams parameters = new InputParams(params);
			parameters.addSystemParameter("Content-Type", APPLICATION_JSON);//sent to query engine to indicate json output
			parameters.addSystemParameter("SDAQuery", "true");
			
		    //Set up query data, benefit of this is that we do not have to change much on the Illuminator side of things.
		    QueryData data = new QueryData(parameters, clientSend);
		    
		    //Make sure that the query engine is aware that we need XML
		    if(data.getBuilder() instanceof XMLBuilder){
		    	((XMLBuilder)data.getBuilder()).configureTransformForQueryEngine();
		    }
			//Give these query types a mock response so the builder can set its headers.
			if (queryType != null && (queryType.equals(QueryType.AGGREGATE.getDefaultTemplateType()) || queryType.equals(QueryType.ETC.getDefaultTemplateType()) || queryType.equals(QueryType.TAG.getDefaultTemplateType()))){
		    	MockHttpServletResponse response = new MockHttpServletResponse();
		    	data.setResponse(response);
		    }
		    
		    //setup query times
		    try {
				QueryTimes queryTimes = TimeEngine.run(new TimeParams(data));
				data.setQueryTimes(queryTimes);
			} catch (SQLException e1) {
				LOG.error(e1);
				throw new Exception("Exception thrown in MII TimeEngine");
			}
	        
		    data.setUser(miiuser);
		    try{
		    	LOG.info("Going to execute the query");
		    	ServiceManager.run(data, data.getBuilder(), true);
		    	LOG.info("Query execution completed successfully");
		    }catch(Exception e){
		    	LOG.error(e);
				throw new Exception("Exception thrown in MII QueryEngine");
		    }

			String cJSONStr = clientSend.toString("UTF-8");
			return sendRequest(reqId, context, cJSONStr);
		}
		return null;
	}
	
	/**
	 * Parse the hierarchy in MII query templates 
	 * @param hier MIIFolderHierarchy object that need to be populated
	 * @param rootPath folder to list, or null for the folder hierarchy
	 */
	public void jreadHierachy(MIIFolderHierarchy hier, String rootPath){
		
		try {
			if(rootPath == null){
				//read the folder hierarchy starting from the root.
				rootPath = "";
				//getting a list of all folders
				Document doc = CatalogUtilities.GetDBFolderList(rootPath, null, 12, miiuser, false);
				String xml = XMLUtilities.documentToString(doc);
				hier.parseFolderXML( xml );
			}else{
				//list the files. Get all the tqpc and tqxc query templates
				List<DBFileInfo> templateNames = FileManager.getFileListInFolder(rootPath + "/" , "tqpc");
				templateNames.addAll(FileManager.getFileListInFolder(rootPath + "/" , "tqxc"));
				Document doc = CatalogUtilities.GenerateFileListDocument(templateNames, miiuser);
				String xml = XMLUtilities.documentToString(doc);
				hier.parseObjectXML( xml , rootPath);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public String getSelectedSecondaries(String tableName) throws Exception{
		Template tmplt = null;
		
		String configuredQueryTemplateName = tableName;
		LOG.info("ConfiguredQueryTemplateName :"+configuredQueryTemplateName);
  
		//If the configured query template name is available, load the template
		if(!StringUtil.isEmpty(configuredQueryTemplateName)){
			tmplt = TemplateManager.get(configuredQueryTemplateName, miiuser);
		}
		
		
		if(tmplt != null ){
			Map<String, String> params = tmplt.getProperties();
			
			String secondaries = params.get("SelectedSecondaries");
			
			return secondaries;
			
		}
		return null;
		
	}
	 
	public List<PCoSecondary> runPCoQueryByMode(String tableName, String mode) throws Exception{
		ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
		Template tmplt = null;
		
		String configuredQueryTemplateName = tableName;
		LOG.info("ConfiguredQueryTemplateName :"+configuredQueryTemplateName);
  
		//If the configured query template name is available, load the template
		if(!StringUtil.isEmpty(configuredQueryTemplateName)){
			tmplt = TemplateManager.get(configuredQueryTemplateName, miiuser);
		}
		
		
		if(tmplt != null ){
			tmplt.setProperty("Mode", mode);
		
			Map<String, String> params = tmplt.getProperties();
			String serverName = params.get("Server");
	
			InputParams parameters = new InputParams(params);
			
			parameters.addSystemParameter("Content-Type", APPLICATION_JSON);//sent to query engine to indicate json output
			
		    //Set up query data, benefit of this is that we do not have to change much on the Illuminator side of things.
		    QueryData data = new QueryData(parameters, clientSend);
		    
		    try{
		    	QueryEngine.run(serverName, data, miiuser);
		    }catch(Exception e){
		    	e.printStackTrace();
		    	throw new Exception("Exception thrown in MII QueryEngine", e);
		    }
		    
			String cJSONStr = clientSend.toString("UTF-8");
			// Deserialize JSON into a MIIResult

			GsonBuilder gsonB = new GsonBuilder();
			gsonB.registerTypeAdapter(MIIRow.class, new MIIRowDeserializer());
			gsonB.registerTypeAdapter(MIIColumn.class, new MIIColumnDeserializer());
			Gson gson = gsonB.create();

			MIIResult miir = gson.fromJson(cJSONStr, MIIResultJSon.class);
			if(miir != null && miir.getRows() != null && miir.getRows().size() > 0){
				ArrayList<MIIRow> rows = miir.getRows();
				ArrayList<PCoSecondary> secondaries = new ArrayList<PCoSecondary>();
				
				for(MIIRow row : rows) {
					MIIProperty[] properties = row.results;
					if(properties.length > 1){
						PCoSecondary secondary = new PCoSecondary(properties[0].value, properties[1].value);
						secondaries.add(secondary);
					}
	
				}			
				return secondaries;
			}
			
		}
		
		return Collections.emptyList();
	}
	
	public String getPCoQueryMode(String tableName) throws Exception{
		Template tmplt = null;
		
		String configuredQueryTemplateName = tableName;
		LOG.info("ConfiguredQueryTemplateName :"+configuredQueryTemplateName);
  
		//If the configured query template name is available, load the template
		if(!StringUtil.isEmpty(configuredQueryTemplateName)){
			tmplt = TemplateManager.get(configuredQueryTemplateName, miiuser);
		}
		
		if(tmplt != null ){
			return tmplt.getProperty("Mode");
		}
		
		return null;
	}
	
	
	public String getSelectedAggregates(String tableName) throws Exception{
		Template tmplt = null;
		
		String configuredQueryTemplateName = tableName;
		LOG.info("ConfiguredQueryTemplateName :"+configuredQueryTemplateName);
  
		//If the configured query template name is available, load the template
		if(!StringUtil.isEmpty(configuredQueryTemplateName)){
			tmplt = TemplateManager.get(configuredQueryTemplateName, miiuser);
		}
		
		
		if(tmplt != null ){
			Map<String, String> params = tmplt.getProperties();
			
			String aggregates = params.get("SelectedAggregates");
			
			return aggregates;
			
		}
		
		return null;
	}

}
