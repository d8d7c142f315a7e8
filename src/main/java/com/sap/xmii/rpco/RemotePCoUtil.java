/*
 * Loads PCo data-server groups and tags by running PCo queries through the query engine and
 * turning their JSON output into PCoNode lists. Each public method fills a parameter map, wraps it
 * in InputParams and a QueryData that writes into an in-memory byte stream, runs QueryEngine.run,
 * then decodes the stream as UTF-8 and parses it with Gson using the MIIRow and MIIColumn
 * deserializers. getTagsForDataServer runs two queries in order, groups then tags, reusing one
 * map. searchTagsForDataServer runs a single tag query and reports failure through a status flag
 * and message.
 */
package com.sap.xmii.rpco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sap.hana.mii.client.MIIColumn;
import com.sap.hana.mii.client.MIIColumnDeserializer;
import com.sap.hana.mii.client.MIIResult;
import com.sap.hana.mii.client.MIIResultJSon;
import com.sap.hana.mii.client.MIIRow;
import com.sap.hana.mii.client.MIIRowDeserializer;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.services.handlers.PCoNotificationService;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Util class for remotePCo functionality
 */
public class RemotePCoUtil {

	/**
	 * Registered with PCoNotificationService as its class, so log entries from this utility appear
	 * under that class.
	 */
	private static final Logger LOG = new Logger(PCoNotificationService.class, LogCategory.SERVICE);
	
	/**
	 * Get all the groups and tags for specified PCo Data Server. If the selectedNode is specified apply filtering
	 * @param serverName The name of the server
	 * @param selectedNode The selected node
	 * @param miiuser Current MII User
	 * @return List of PCoNodes containing the Data server groups and tags for specified PCo Data server
	 * @throws UnsupportedEncodingException 
	 */
	
	public static List<PCoNode> getTagsForDataServer(String serverName, PCoNode selectedNode, User miiuser) throws UnsupportedEncodingException {	
		InputParams parameters;		
		QueryData data;
		
		ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
		String MAX_ROWCOUNT = "2000";
		// get groups
		Map<String, String> map = new HashMap<>();
		map.put("Server", serverName);
		map.put("Mode", "GroupList");
		map.put("ListGroupsRecursively", "false");
		map.put("RowCount", MAX_ROWCOUNT);
		
		// A null node, or one whose namespace is null or empty, leaves SelectedGroup out of the
		// query.
		if (selectedNode != null){
			String selectedGroup = selectedNode.getNamespace();
			if (!StringUtil.isNullOrEmpty(selectedGroup)){
				map.put("SelectedGroup", selectedGroup);
			} 
		}
		
		// add the Content-Type
		map.put("Content-Type", "text/json");
		parameters = new InputParams(map);
		data = new QueryData(parameters, clientSend);
		
		// The transform is configured only when the builder is an XMLBuilder; other builders are
		// used as created.
		if (data.getBuilder() instanceof XMLBuilder){
			((XMLBuilder) data.getBuilder()).configureTransformForQueryEngine();
		}
		
		// A failing query is only logged; parsing then runs on whatever the stream holds, possibly
		// nothing.
		try {
			QueryEngine.run(serverName, data, miiuser);	
		} catch (Exception e) {
			LOG.error("Error running PCoQuery GroupList [getTagsForDataServer]:" + e);
			// this is not good. will cause empty response
		}
		
		String cJSONStr = clientSend.toString("UTF-8");
		
		GsonBuilder gsonB = new GsonBuilder();
		gsonB.registerTypeAdapter (MIIRow.class, new MIIRowDeserializer());
		gsonB.registerTypeAdapter (MIIColumn.class, new MIIColumnDeserializer());
		Gson gson = gsonB.create();
		
		LOG.warn("[getTagsForDataServer] cJSONStr (1):"+ cJSONStr);
		// Gson parses empty text to JSON null, which gives a null miir and an empty group list
		// through the check below.
		JsonElement json = new JsonParser().parse(cJSONStr);
		MIIResult miir = gson.fromJson(json, MIIResultJSon.class);

		List<PCoNode> pcoGroupsAndTags = new ArrayList<>();
		
		if (miir != null && miir.getRows() != null && miir.getRows().size() > 0){
			for (MIIRow row : miir.getRows()) {
				// Group rows carry the name in column 0 and the namespace in column 1; groups get
				// no description.
				String name = row.results[0].value;
				String namespace = row.results[1].value;
				String description = null;
				PCoNode group = new PCoNode(name, namespace, description, "Group");
				pcoGroupsAndTags.add(group);	
			}				
		}
		
		// get tags
		map.put("Mode", "TagList");
		// The map still holds Server, RowCount, Content-Type and any SelectedGroup from the group
		// query; only Mode was switched to TagList above.
		if (selectedNode != null){
			String selectedItem = selectedNode.getNamespace();
			if (!StringUtil.isNullOrEmpty(selectedItem)){
				map.put("SelectedItemType", "true");
				map.put("SelectedItem", selectedItem);
			} 
		}
		map.put("ListTagsRecursively", "false");
		// Drops the group-only flag so the tag query does not carry it.
		map.remove("ListGroupsRecursively");
		parameters = new InputParams(map);
		
		// A fresh stream keeps the tag output from being appended to the group JSON already read.
		ByteArrayOutputStream clientTags = new ByteArrayOutputStream();
		data = new QueryData(parameters, clientTags);
		if (data.getBuilder() instanceof XMLBuilder){
			((XMLBuilder) data.getBuilder()).configureTransformForQueryEngine();
		}
		
		try {
			QueryEngine.run(serverName, data, miiuser);						
		} catch (Exception e) {
			LOG.error("Error running PCoQuery TagList [getTagsForDataServer]:" + e);
			// this is not good. will cause empty response
		}
		cJSONStr = clientTags.toString("UTF-8");
		
		LOG.warn("[getTagsForDataServer] cJSONStr (2):"+ cJSONStr);
		json = new JsonParser().parse(cJSONStr);
		miir = gson.fromJson(json, MIIResultJSon.class);
		
		if (miir != null && miir.getRows() != null && miir.getRows().size() > 0){		
			for (MIIRow row : miir.getRows()) {
				String name = row.results[0].value;
				// Tag rows order their columns differently from group rows: name 0, description 1,
				// namespace 2.
				String namespace = row.results[2].value;
				String description = row.results[1].value;
				PCoNode tag = new PCoNode(name, namespace, description, "Tag");
				pcoGroupsAndTags.add(tag);	
			}	
		}
			
		// Groups come first, then tags; if both queries fail the list is empty rather than an
		// error.
		return pcoGroupsAndTags;
	}
		
	/**
	 * Search all the tags for specified PCo Data Server. If the mask is specified apply filtering
	 * @param serverName     The name of the server
	 * @param mask           A regex expression
	 * @param miiuser        Current MII User
	 * @return An object containing the Data server tags for specified PCo Data server or error message
	 * @throws UnsupportedEncodingException 
	 */
	
	public static PCoNodesSearchResult searchTagsForDataServer(String serverName, String mask, User miiuser) throws UnsupportedEncodingException {	
		InputParams parameters;		
		QueryData data;
		
		ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
		String MAX_ROWCOUNT = "2000";
		// get tags
		Map<String, String> map = new HashMap<>();
		map.put("Server", serverName);
		map.put("Mode", "TagList");
		// A mask turns on regex matching and recursive listing together; with no mask neither
		// parameter is sent.
		if (!StringUtil.isNullOrEmpty(mask)){
			map.put("Mask", mask);
			map.put("MaskType", "REGEX");		
			map.put("ListTagsRecursively", "true");
		}
		map.put("RowCount", MAX_ROWCOUNT);
				
		// add the Content-Type
		map.put("Content-Type", "text/json");
		parameters = new InputParams(map);
		
		data = new QueryData(parameters, clientSend);
		
		if (data.getBuilder() instanceof XMLBuilder){
			((XMLBuilder) data.getBuilder()).configureTransformForQueryEngine();
		}
		
		// Unlike getTagsForDataServer, a failing query returns at once with status false and the
		// escaped exception text.
		try {
			QueryEngine.run(serverName, data, miiuser);	
		} catch (Exception e) {
			LOG.error("Error running PCoQuery TagList [searchTagsForDataServer] :" + e);
			PCoNodesSearchResult failed = new PCoNodesSearchResult();
			failed.setStatus(false);
			failed.setMessage(normalizeJSONString(e.toString()));
			return failed;
		}
		
		String cJSONStr = clientSend.toString("UTF-8");
		
		GsonBuilder gsonB = new GsonBuilder();
		gsonB.registerTypeAdapter (MIIRow.class, new MIIRowDeserializer());
		gsonB.registerTypeAdapter (MIIColumn.class, new MIIColumnDeserializer());
		Gson gson = gsonB.create();
		
		LOG.warn("[searchTagsForDataServer] cJSONStr:"+ cJSONStr);
		JsonElement json = new JsonParser().parse(cJSONStr);
		MIIResult miir = gson.fromJson(json, MIIResultJSon.class);
		
		// result holder
		PCoNodesSearchResult result = new PCoNodesSearchResult();
		// An error message in the parsed result wins over any rows: status is false and no node
		// list is set.
		String fatalError = miir != null ? miir.getErrorMessage() : null;
		if (!StringUtil.isNullOrEmpty(fatalError)){
			result.setStatus(false);
			fatalError = normalizeJSONString(fatalError);
			result.setMessage(fatalError);
		} else {
			List<PCoNode> pcoTags = new ArrayList<>();
			if (miir != null && miir.getRows() != null && miir.getRows().size() > 0){
				for (MIIRow row : miir.getRows()) {	
					String name = row.results[0].value;
					String description = row.results[1].value;
					String namespace = row.results[2].value;
					PCoNode tag = new PCoNode(name, namespace, description, "Tag");
					pcoTags.add(tag);	
				}							
			}
			// A query that returns no rows still yields status true with an empty list.
			result.setPcoNodes(pcoTags);
			result.setStatus(true);
		}
		return result;
	}	
	
	private static String normalizeJSONString(String json){
		// Each double quote gets a backslash in front, so bad "x" becomes bad \"x\"; existing
		// backslashes are left as they are.
		return json.replaceAll("\"", "\\\\\"");
	}
}
