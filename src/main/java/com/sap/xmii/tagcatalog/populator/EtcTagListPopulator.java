/*
 * Runs a tag query against a named historian server through the query engine and turns the XML it
 * returns into Tag objects. get builds the request parameters from URLParameters, runs the query
 * into an in-memory stream, parses that output, checks it for a fatal error, then hands the
 * document to populateTags. populateTags walks every rowset and makes tags in one of two ways: in
 * TagList mode from the data rows, in other modes from the column definitions. Every failure,
 * including an empty result, reaches the caller as an ETCValidationException.
 */
package com.sap.xmii.tagcatalog.populator;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.search.URLParameters;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Populator for Tags.
 */
public class EtcTagListPopulator {

	/**
	 * Returns the tags as an Object array. Any exception raised while querying or parsing is
	 * wrapped in an ETCValidationException.
	 */
	public Object[] get(URLParameters url, User user) throws ETCValidationException {
		final String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";
		final String MAX_ROWCOUNT = "2000";

		Object[] results = null;
		boolean returnNull = false;

		String mode = url.getMode();
		String namespace = url.getNamespace();
		String serverName = url.getServerName();
		String mask = url.getMask();
		boolean isGroupMasked = url.isGroupMasked();
		boolean maskEnabled = url.isMaskEnabled();
		
		Collection col = new ArrayList();
		try {
			Map<String, String> map = new HashMap<String, String>();

			map.put("Server", serverName);
			map.put("Content-Type", "text/xml");
			map.put("Mode", mode);
			// The server is asked for at most 2000 rows.
			map.put("RowCount", MAX_ROWCOUNT);
			// Mask is sent only when masking is enabled, and Group only when a namespace is given.
			if (maskEnabled) {
				map.put("Mask", mask);
			}

			if (namespace != null) {
				map.put("Group", namespace);
			}

			// Extra tag parameters are copied after the fixed keys, so an entry such as "Mode"
			// replaces the value set above. The key "returnnull" is never forwarded.
			if (url.getTagParameterMap() != null && url.getTagParameterMap().size() > 0) {
				Map<String, String> tagParamMap = url.getTagParameterMap();
				Iterator i = tagParamMap.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry) i.next();
					String key = (String) entry.getKey();
					if (key != null && !key.equals("returnnull")) {
						String value = (String) entry.getValue();
						if (value == null || value.length() == 0) {
							value = tagParamMap.get(key);
						}
						map.put(key, value);
					}
				}
			}

			InputParams params = new InputParams(map);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			QueryData data = new QueryData(params, outputStream);

			QueryEngine.getServer(serverName, user);

			// execute the query on the server
			QueryEngine.run(serverName, data, user);

			// Convert the query results to XML.
			String content = outputStream.toString();

			Document doc = XMLHandler.createDocument(content);

			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

			// The connect-exception prefix is stripped, so "java.net.ConnectException: Connection
			// refused" becomes "Connection refused" as the message that is wrapped below.
			if (eError != null) {
				String errorText = XMLHandler.getNodeValue(eError);
				if (errorText.startsWith(CONNECT_ERR_PREFIX)) {
					errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
				}
				throw new Exception(errorText);
			}

			IllumXmlUtilities.getRowsetsFromDocument(doc);
			col = populateTags(doc, namespace, serverName, isGroupMasked, mask, mode);
			// An empty tag list counts as a failure, and the message asks for a correct mask.
			if(col == null || col.size() <=0)
			{
				throw new ETCValidationException ("Cannnot retrieve tags for the present Historian/Group. Please enter a correct Mask.");
			}
			results = col.toArray(new Object[col.size()]);

			return results;
		} catch (Exception e) {
			if (returnNull) {
				results = null;
			} else {
				results = new Object[] { e.getMessage() };
			}
			throw new ETCValidationException(e);
		}
	}

	private List<Tag> populateTags(Document doc, String tagNameSpace, String serverName, boolean isGroupMasked,
			String mask, String mode) {
		NodeList rows = null;
		NodeList row = null;
		NamedNodeMap columnAttribs = null;
		Tag tag = null;
		Object[] results = null;
		List<Tag> col = new ArrayList<Tag>();

		NodeList rowSetsList = IllumXmlUtilities.getRowsetsFromDocument(doc);
		int n = rowSetsList.getLength();
		for (int i = 0; i < n; i++) {
			Node rowSet = rowSetsList.item(i);
			NodeList rowset = rowSet.getChildNodes();
			// The first child of each rowset holds the column definitions, and the later children
			// are data rows.
			NodeList columns = rowset.item(0).getChildNodes();

			// In TagList mode every data row from index 1 becomes a tag. The text of its first
			// cell is the name, and its second cell's text, or "" if that cell is empty, is the
			// description. A null namespace falls back to the server name.
			if (mode.equalsIgnoreCase("TagList")) {
				if (tagNameSpace == null) {
					tagNameSpace = serverName;
				}
				int n1 = rowset.getLength();
				for (int j = 1; j < n1; j++) {
					rows = rowset.item(j).getChildNodes();
					if (rows != null) {
						tag = new Tag();
						tag.setName(rows.item(0).getChildNodes().item(0).getNodeValue());
						tag.setDescription(rows.item(1).getFirstChild() == null ? "" : rows.item(1).getFirstChild().getNodeValue());
						tag.setNamespace(tagNameSpace);
						tag.setServername(serverName);
						col.add(tag);
					}

				}
			} else if (columns != null) {
				int n1 = columns.getLength();
				for (int j = 1; j < n1; j++) {
					rows = rowset.item(1).getChildNodes();
					columnAttribs = columns.item(j).getAttributes();
					tag = new Tag();
					tag.setName((columnAttribs.getNamedItem("Name")).getNodeValue());
					tag.setDescription((columnAttribs.getNamedItem("Description")).getNodeValue());
					if (StringUtil.isNullOrEmpty(tagNameSpace)) {
						tagNameSpace = serverName;
					}
					tag.setNamespace(tagNameSpace);
					tag.setServername(serverName);
					col.add(tag);
				}

			}
		}
		// The list may be empty but is never null.
		return col;
	}
}
