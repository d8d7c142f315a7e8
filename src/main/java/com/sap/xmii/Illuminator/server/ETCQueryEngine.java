/*
 * Runs one query against each server in a comma-separated list on its own pool thread and merges
 * the returned XML documents into one result. run checks SelectedObjects and SelectedAggregates,
 * serializes template query info into request properties, and groups the selected objects by
 * server prefix through parseTagNames. Each server gets its own QueryData from
 * createTemporaryQueryDataObject, which flattens the caller's properties through
 * getClonedInuptParams and computes query times. Results are merged in submission order,
 * optionally combined into one rowset, and written as XML or JSON, with the builder's transformers
 * switched off during the run and set back before writing.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.connectors.ETCConnector.CatalogQueryServerWorker;
import com.sap.xmii.Illuminator.connectors.Proxy.VirtualCatalog;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.services.handlers.CombineQueryRowsets;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.templates.ETCQueryInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.Illuminator.time.TimeEngine;
import com.sap.xmii.Illuminator.time.TimeParams;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.Illuminator.tools.builder.JSONBuilder;
import com.sap.xmii.Illuminator.tools.builder.Transformer;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.ResultModelUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ETCQueryEngine extends QueryEngine 
{
	/**
	 * The namespace delimiter of a request that supplies no NamespaceDelimeter.
	 */
	private static final String DELIMETER = ".";
	public static void run(String serverNameString, QueryData data, User user) throws LHException 
	{	
		// StringTokenizer drops empty tokens, so "A,,B" yields two servers; this count sizes the
		// work queue and the pool below.
		String[] servers = getServerArray(serverNameString);
		String queryMode = data.getParameters().getParameter("Mode");
		String delimeter = DELIMETER;
		if (data.getParameters().getParameter("NamespaceDelimeter") != null)
			delimeter = data.getParameters().getParameter("NamespaceDelimeter");
		
		boolean useJSONBuilder = false;
		if(data.getBuilder() instanceof JSONBuilder)
		{
			useJSONBuilder = true;
		}
		
		// The cached flag is off while the servers run and is set back, with a new cached time,
		// only after the merged document exists.
		boolean isCached = data.isCached();
		if(isCached)
			data.setCached(false);
		
		// The builder is made an ETCXMLBuilder so every cast below holds; its three transformers
		// are saved and nulled here, so per-server merging runs without them, and they are put
		// back once the pool is done.
		if(!(data.getBuilder() instanceof ETCXMLBuilder))
			data.setBuilder(new ETCXMLBuilder(data, data.getOutputStream()));
		Transformer inlineTransformer = ((ETCXMLBuilder)data.getBuilder()).getInlineTransformer();
		Transformer calculationTransformer = ((ETCXMLBuilder)data.getBuilder()).getCalculationTransformer();
		Transformer finalTransformer = ((ETCXMLBuilder)data.getBuilder()).getFinalTransformer();
		
		if(inlineTransformer != null) 	((ETCXMLBuilder)data.getBuilder()).setInlineTransformer(null);
		if(calculationTransformer != null) 	((ETCXMLBuilder)data.getBuilder()).setCalculationTransformer(null);
		if(finalTransformer != null) 	((ETCXMLBuilder)data.getBuilder()).setFinalTransformer(null);
		// tagMap stays null for modes outside the five listed, so no server's SelectedObjects is
		// rewritten and no server is skipped for lacking objects.
		Map <String,List<String> >tagMap = null;
		if(queryMode.equals("RetrieveProperties") ||
			queryMode.equals(ExecutionModes.CURRENT_MODE) ||
			queryMode.equals(ExecutionModes.HISTORY_MODE) ||
			queryMode.equals(ExecutionModes.HISTORY_EVENT_MODE) ||
			queryMode.equals(ExecutionModes.STATISTICS_MODE))
		{
			String selectedObjects = data.getParameters().getParameter("SelectedObjects");
			// With no selected objects, only a begin/complete wrapper around a fatal message is
			// written, and no server is contacted.
			if(StringUtil.isNullOrEmpty(selectedObjects))
			{
				data.getBuilder().QueryBegin();
				data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("NO_OBJECT_ERROR"));
				data.getBuilder().QueryComplete();
				createXmlOrJsonDoc(useJSONBuilder, data);
				return ;
			}
			// For example "Tag:S1.a,S1.b,S2.c" with delimiter "." gives {S1=[Tag:S1.a, S1.b],
			// S2=[S2.c]}; entries keep their prefixes.
			String[] selectedObjectsArray = selectedObjects.split(",");
			 tagMap = parseTagNames(selectedObjectsArray, delimeter);
		}
		
		if(queryMode.equals(ExecutionModes.STATISTICS_MODE))
		{
			String aggregates = data.getParameters().getParameter("SelectedAggregates");
			if(StringUtil.isNullOrEmpty(aggregates))
			{
				data.getBuilder().QueryBegin();
				data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("NO_METHOD_ERROR"));
				data.getBuilder().QueryComplete();
				createXmlOrJsonDoc(useJSONBuilder, data);
				return ;
			}
		}

		if(queryMode.equals(ExecutionModes.CURRENT_MODE) || queryMode.equals(ExecutionModes.HISTORY_MODE) || 
				queryMode.equals(ExecutionModes.HISTORY_EVENT_MODE) || queryMode.equals(ExecutionModes.STATISTICS_MODE))
		{
			// A request value for ETCQueryInfo wins; otherwise the template's info is serialized
			// and stored as a request property, so each per-server copy cloned below carries it. A
			// server element with no children is not stored.
			String etcQueryInfoString = data.getParameters().getParameter("ETCQueryInfo");
			
			if(etcQueryInfoString == null && data.getParameters().getTemplate() != null)
			{
				ETCQueryInfo etcQueryInfo = data.getParameters().getTemplate().getEtcQueryInfo();
				if(etcQueryInfo != null)
				{
					Document document = XMLHandler.createDocument();
					Element etcServers = ETCXMLUtil.createXMLForETCQueryInfo(etcQueryInfo, document);
					if(etcServers.getChildNodes().getLength() > 0){
						document.appendChild(etcServers);
						etcQueryInfoString = XMLHandler.outputXMLDoc(document);
						data.getParameters().getRequestProperties().put("ETCQueryInfo",etcQueryInfoString);
					}
				}
			}
		}
		
		if(queryMode.equals(ExecutionModes.CURRENT_MODE) || queryMode.equals(ExecutionModes.HISTORY_MODE) || 
				queryMode.equals(ExecutionModes.HISTORY_EVENT_MODE) || queryMode.equals(ExecutionModes.STATISTICS_MODE) ||
				queryMode.equals("RetrieveProperties"))
		{
			// Same fallback for ETCQueryPropertiesInfo, which RetrieveProperties mode also needs.
			String etcQueryPropertiesInfoString = data.getParameters().getParameter("ETCQueryPropertiesInfo");
			
			if(etcQueryPropertiesInfoString == null && data.getParameters().getTemplate() != null)
			{
				ETCQueryPropertiesInfo etcQueryPropertiesInfo = data.getParameters().getTemplate().getEtcQueryPropertiesInfo();
				if(etcQueryPropertiesInfo != null)
				{
					Document document = XMLHandler.createDocument();
					Element etcObjects = ETCXMLUtil.createXMLForETCQueryPropertiesInfo(etcQueryPropertiesInfo, document);
					if(etcObjects.getChildNodes().getLength() > 0){
						document.appendChild(etcObjects);
						etcQueryPropertiesInfoString = XMLHandler.outputXMLDoc(document);
						data.getParameters().getRequestProperties().put("ETCQueryPropertiesInfo",etcQueryPropertiesInfoString);
					}
				}
			}
		}

		
		
		
		Document finalDocument = null;
		 // Queue capacity and pool size both equal the server count, so each submitted worker gets
		 // a thread and none is rejected; at least one server name is needed, because these
		 // constructors reject zero capacity and zero maximum size.
		 BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(servers.length);
		 List<Future<Document>> listOfResults = new ArrayList<Future<Document>>();
		 ThreadPoolExecutor threadExecuter = new ThreadPoolExecutor(servers.length, servers.length, 120L, TimeUnit.SECONDS, workQueue);
		 try
		 {
			for (int i = 0; i < servers.length; i++)
			{
				// A fresh QueryData per server keeps SelectedObjects, CurrentETCServer and
				// VirtualConnectorName set for one worker out of the others and out of data.
				QueryData tempData = createTemporaryQueryDataObject(data);
				List<String> tags = null;
				String virtualConnectorName = tempData.getParameters().getParameter("VirtualConnectorName");
				// When the request names a virtual connector, objects are looked up under that
				// name rather than the server name.
				if(tagMap != null)
				{
					if(!StringUtil.isNullOrEmpty(virtualConnectorName))
						tags = tagMap.get(virtualConnectorName);//Virtual connector name to be provided always
					else 
						tags = tagMap.get(servers[i]);
				}
				// In Current, History, HistoryEvent and RetrieveProperties modes a server with no
				// selected objects is skipped; other modes, Statistics included, query every
				// server.
				if(tags != null || !(queryMode.equals(ExecutionModes.CURRENT_MODE)  || 
						queryMode.equals(ExecutionModes.HISTORY_MODE) || 
						queryMode.equals(ExecutionModes.HISTORY_EVENT_MODE) ||
						queryMode.equals("RetrieveProperties")))
				{
					Server server = getServer(servers[i], user);
					Connector connector = server.getConnector();
					// A missing connector aborts the whole run; the finally block still shuts the
					// pool down.
					if (connector == null)
						throw new LHException("NO_CONNECTION_ERROR");
					InputParams params = tempData.getParameters();
					params.getTemplateProperties().put("CurrentETCServer", servers[i]);
					if(tagMap != null)
					{
						// Joins this server's entries, e.g. [Tag:S1.a, S1.b] becomes
						// "Tag:S1.a,S1.b"; with no entries the cloned SelectedObjects is left as
						// copied.
						StringBuffer tagNamesForServer = new StringBuffer();
						if (tags != null && !tags.isEmpty())
						{
							Iterator<String> itr = tags.iterator();
							while (itr.hasNext())
							{
								tagNamesForServer.append(itr.next());
								tagNamesForServer.append(",");
							}
							if(tagNamesForServer.length() > 0) 
								tagNamesForServer.deleteCharAt(tagNamesForServer.length()-1);
							params.getRequestProperties().put("SelectedObjects", tagNamesForServer.toString());
						}
					}
					// Any VirtualConnectorName copied from the caller is overwritten: the server
					// name for a VirtualCatalog, an empty string otherwise.
					if(connector instanceof VirtualCatalog)
					{
						params.getRequestProperties().put("VirtualConnectorName", server.getName());
					}else{
						params.getRequestProperties().put("VirtualConnectorName", "");
					}
					tempData.setUser(user);
					Future<Document> doc = threadExecuter.submit(new CatalogQueryServerWorker(server, tempData, user.getName(), true));
					listOfResults.add(doc);
				}
			}
			// Futures are read in submission order and get() blocks, so one slow server delays
			// merging of all later results.
			Iterator<Future<Document>> itrFuture = listOfResults.iterator();
			while(itrFuture.hasNext())
			{
				Future<Document> future = itrFuture.next();
				try
				{
					Document newDoc = future.get();
					
					
					if(data.getBuilder() instanceof ETCXMLBuilder)
					{
						if(queryMode.equals("PICAnalysis"))
						{
							// PICAnalysis accepts a single server only; with more, a fatal message
							// is added for each result but the document is still merged below.
							if (servers.length > 1)
							{
								data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("INVALID_EXECMODE_PICANALYSIS_ERROR"));
							}
							else{
								ResultModel resultModel = ResultModelUtils.parse(newDoc);
								// A single server's several rowsets are combined into one table
								// and rebuilt with the RowCount parameter.
								if(newDoc.getElementsByTagName("Rowset").getLength() > 1) 
								{
									resultModel = ResultModelUtils.combineTablesLogicallyForPicAnalysis(resultModel); // PICAnalysis combines the tables in its own way
									String rowCountString = data.getParameters().getParameter("RowCount");
									newDoc = CombineQueryRowsets.parseTableForPicAnalysis(resultModel.getTables()[0], newDoc, rowCountString);
								}
						
							}
						
						}
						
						// The first document that arrives becomes the base; later ones are merged
						// into it as tag lists, group lists or rowsets, chosen by mode.
						if(finalDocument == null)
						{
							finalDocument = newDoc;
						}
						else if(queryMode.equalsIgnoreCase(ExecutionModes.TAGLIST_MODE)){
							ETCXMLUtil.mergeTagList(finalDocument, newDoc);
						}
						else if(queryMode.equalsIgnoreCase(ExecutionModes.GROUPLIST_MODE)){
							ETCXMLUtil.mergeGroupList(finalDocument, newDoc);
						}
						else{
							ETCXMLUtil.mergeRowsets(finalDocument, newDoc);
						}
					}
				}catch (Exception e) 
				{
					// With AllowBuffering set to any value but "false", one failed server aborts
					// the run with the stored fatal message; otherwise its error text is kept and
					// the remaining servers still merge.
					if(data.getParameters().getParameter("AllowBuffering") != null &&
						!data.getParameters().getParameter("AllowBuffering").equalsIgnoreCase("false"))
					{
						throw new CommunicationException(data.getMessageStore().getFatalMessage());
					}
					else{
						data.getMessageStore().addMessage(e.getMessage());// warning message for catch block
						// Before any server has answered there is no document to hold the message,
						// so it stays stored until the final document is made.
						if(finalDocument != null)
							((ETCXMLBuilder)data.getBuilder()).createErrorElements(finalDocument);
					}
				}
			}
		}finally
		{
			// shutdown accepts no new work and lets submitted workers finish; on the normal path
			// every future has already been read.
			threadExecuter.shutdown();
		}
		// Transformers are set back before output, so the final write applies them.
		if(inlineTransformer != null) 	((ETCXMLBuilder)data.getBuilder()).setInlineTransformer(inlineTransformer);
		if(calculationTransformer != null) 		((ETCXMLBuilder)data.getBuilder()).setCalculationTransformer(calculationTransformer);
		if(finalTransformer != null) 	((ETCXMLBuilder)data.getBuilder()).setFinalTransformer(finalTransformer);	
		// If every server failed or was skipped, an empty result carries the stored messages.
		if(finalDocument == null)
		{
			finalDocument = ((ETCXMLBuilder)data.getBuilder()).createFinalDocument();
			((ETCXMLBuilder)data.getBuilder()).createErrorElements(finalDocument);
		}
		if(isCached)
		{
			data.setCached(isCached);
			data.setCachedTime(System.currentTimeMillis());
			ETCXMLUtil.addCacheTime(finalDocument);
		}	
		// A non-SUCCESS status becomes an LHException carrying the first user message; several
		// rowsets are combined logically and table 0 is rebuilt into the document. Any failure
		// here is wrapped as LHException.
		if(data.getParameters().getParameter("combineQueryRowset") != null && data.getParameters().getParameter("combineQueryRowset").equals("true")){//if combineQueryRowset is true for ETC
			try
			{
				ResultModel resultModel = ResultModelUtils.parse(finalDocument);
				if (resultModel.getStatus() != FinalStatus.SUCCESS)
				{
					String e = resultModel.getUserMessages().get(0).getText();
					throw new LHException(e);
				}
				if (finalDocument.getElementsByTagName("Rowset").getLength() > 1) 
					resultModel = ResultModelUtils.combineTablesLogically(resultModel);
				finalDocument = CombineQueryRowsets.parseTable(resultModel.getTables()[0], finalDocument);
			}
			catch(Exception e)
			{
				throw new LHException(e);
			}
		}
		if(!useJSONBuilder)
		{
			if(data.getBuilder() instanceof ETCXMLBuilder)
			{
				// For XML the builder's reader is pointed at the merged document before stored
				// messages are added and it is written.
				data.getBuilder().QueryBegin();
				((ETCXMLBuilder)data.getBuilder()).getReader().setDocument(finalDocument);
				((ETCXMLBuilder)data.getBuilder()).createErrorElements();
				((ETCXMLBuilder)data.getBuilder()).writeFinalDocument();
			}
		}
		else{
			try
			{
				String jsonOutput;
				// PICAnalysis output uses the converter that also adds the stored messages.
				if(queryMode.equals("PICAnalysis"))
				{
					jsonOutput = ETCXMLUtil.convertDocumentToJSONAddMessage(finalDocument);
				}
				else{
					jsonOutput = ETCXMLUtil.convertDocumentToJSON(finalDocument);
				}
				((ETCXMLBuilder)data.getBuilder()).writeJSONToStream(jsonOutput);
			} catch (ProtocolException e) {
				throw new LHException(e);
			}
			
		}
		
	}
	/**
	 * Tokens are not trimmed: "A, B" gives "A" and " B", so a server name keeps any space around
	 * it.
	 */
	private static String[] getServerArray(String server){
		
		StringTokenizer tokenz = new StringTokenizer(server,",");
		int count = tokenz.countTokens();
		String[] serverNames = new String [count];
		int i = 0;
		while(tokenz.hasMoreElements()){
			String serverName = (String) tokenz.nextElement();
			serverNames[i] = serverName;
			i++;
		}
		return serverNames;
	}
	/**
	 * The "Tag:" or "Group:" prefix is stripped only to find the server name, the text before the
	 * first delimiter; the original entry is what gets stored. The delimiter is matched literally,
	 * blank entries are skipped, duplicates are kept, and an entry without the delimiter makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	private static Map<String, List<String> > parseTagNames(String[] tagNames, String delimeter){
		
		Map<String, List<String> > tagMap = new HashMap<String, List<String>>();
		for(int i=0; i<tagNames.length;i++)
		{
			String  tagName = tagNames[i];
			if(!StringUtil.isNullOrEmpty(tagName))
			{
				String tempTagName  = tagName;
				if(tempTagName.startsWith("Tag:")) tempTagName = tempTagName.substring(4);
				else if(tempTagName.startsWith("Group:")) tempTagName = tempTagName.substring(6);
				String serverName = tempTagName.substring(0, tempTagName.indexOf(delimeter));
				if(tagMap.containsKey(serverName))
				{
					List<String> tagList = tagMap.get(serverName);
					tagList.add(tagName);
				}
				else{
					List<String> tagList = new ArrayList<String>();
					tagList.add(tagName);
					tagMap.put(serverName, tagList);
				}
			}
		}
		return tagMap;
	}
	
	/**
	 * Only the first server name is checked; the result is true when its connector type is "PIC"
	 * in any case. An empty or all-comma string gives false.
	 */
	public static boolean isETCQuery(String serverName)
	{
		boolean isETCQuery = false;
		StringTokenizer tokenz = new StringTokenizer(serverName,",");
		int count = tokenz.countTokens();
		if(count > 0)
		{
			String firstServerName = tokenz.nextToken();
			Server server = getServer(firstServerName);
			if(server != null && server.getConnectorType().equalsIgnoreCase("PIC"))	
			{
				isETCQuery = true;
			}
		}
		return isETCQuery;
	}
	/**
	 * The key is matched case-insensitively and keeps its stored casing; request properties are
	 * searched first, then template properties, and if neither has a mode key, "Mode" is added to
	 * the request properties.
	 */
	public static void replaceMode(InputParams params, String newMode)
	{
		Map<String,String> requestProperties = params.getRequestProperties();
		Set <String> keys = requestProperties.keySet();
		Iterator<String> itr = keys.iterator();
		while(itr.hasNext())
		{
			String key = itr.next();
			if(key.equalsIgnoreCase("Mode"))
			{
				requestProperties.put(key, newMode);
				return;
			}
		}
		Map<String,String> templatetProperties = params.getTemplateProperties();
		Set <String> keysForTem = templatetProperties.keySet();
		Iterator<String> itr2 = keysForTem.iterator();
		while(itr2.hasNext())
		{
			String key = itr2.next();
			if(key.equalsIgnoreCase("Mode"))
			{
				templatetProperties.put(key, newMode);
				return;
			}
		}
		requestProperties.put("Mode", newMode);
		
	}
	
	/**
	 * The three maps are copied in layers (template, then system, then request), so on a shared
	 * key request beats system beats template: template Mode=History with request Mode=Current
	 * gives Current. The result is a new map, so changing it leaves params' maps alone.
	 */
	public static Map<String, String> getClonedInuptParams(InputParams params)
	{
		Map [] requestPropertyMaps = params.getAllProperties();
		Map<String, String> systemProps = requestPropertyMaps[0];
		Map<String, String> requestProps = requestPropertyMaps[1];
		Map<String, String> templateProps = requestPropertyMaps[2];
		Map<String, String> returnMap = new HashMap<String, String>();
		
		Set<String> keysOfTemplateProps = templateProps.keySet();
		Iterator<String> itr = keysOfTemplateProps.iterator();
		while(itr.hasNext())
		{
			String key = itr.next();
			returnMap.put(key, templateProps.get(key));
		}
		
		Set<String> keysOfSystemProps = systemProps.keySet();
		Iterator<String> itr2 = keysOfSystemProps.iterator();
		while(itr2.hasNext())
		{
			String key = itr2.next();
			returnMap.put(key, systemProps.get(key));
		}
		
		Set<String> keysOfRequestProps = requestProps.keySet();
		Iterator<String> itr3 = keysOfRequestProps.iterator();
		while(itr3.hasNext())
		{
			String key = itr3.next();
			returnMap.put(key, requestProps.get(key));
		}
		return returnMap;
	}
	/**
	 * The copy shares the caller's request, response and connection, takes all flattened
	 * properties as request properties, and gets an ETCXMLBuilder with no transformers. Query
	 * times are computed from the caller's data; on SQLException the trace is printed and the copy
	 * is returned without them.
	 */
	public static QueryData createTemporaryQueryDataObject(QueryData data)
	{
		QueryData tempData = ServiceManager.createData(data.getRequest(), data.getResponse(), data.getServiceConnection());
		tempData.getParameters().getRequestProperties().putAll(ETCQueryEngine.getClonedInuptParams(data.getParameters()));
		if(!(tempData.getBuilder() instanceof ETCXMLBuilder))
			tempData.setBuilder(new ETCXMLBuilder(tempData, tempData.getOutputStream()));
		if(((ETCXMLBuilder)tempData.getBuilder()).getInlineTransformer() != null) 	((ETCXMLBuilder)tempData.getBuilder()).setInlineTransformer(null);
		if(((ETCXMLBuilder)tempData.getBuilder()).getCalculationTransformer() != null) 	((ETCXMLBuilder)tempData.getBuilder()).setCalculationTransformer(null);
		if(((ETCXMLBuilder)tempData.getBuilder()).getFinalTransformer() != null) 	((ETCXMLBuilder)tempData.getBuilder()).setFinalTransformer(null);	
		try {
			QueryTimes queryTimes = TimeEngine.run(new TimeParams(data)); // force to populate query times
			tempData.setQueryTimes(queryTimes);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tempData;
	}
	
	/**
	 * Used for early errors: JSON output builds an empty final document, adds the stored messages
	 * and converts it; XML output has the builder write its current document with the messages.
	 * ProtocolException is wrapped as LHException.
	 */
	public static void createXmlOrJsonDoc(boolean useJSONBuilder, QueryData data)
	{
		if(useJSONBuilder)
		{
			try
			{
				// take document and then put the error elements there and then convert
				Document doc = ((ETCXMLBuilder)data.getBuilder()).createFinalDocument();
				((ETCXMLBuilder)data.getBuilder()).createErrorElements(doc);
				String jsonOutput = ETCXMLUtil.convertDocumentToJSONAddMessage(doc);
				((ETCXMLBuilder)data.getBuilder()).writeJSONToStream(jsonOutput);
			} catch (ProtocolException e) {
				throw new LHException(e);
			}
		}
		else
		{
			((ETCXMLBuilder)data.getBuilder()).createErrorElements();
			((ETCXMLBuilder)data.getBuilder()).writeFinalDocument();
		}
	}
}
