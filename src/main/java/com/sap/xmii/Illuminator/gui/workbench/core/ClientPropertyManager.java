package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.Illuminator.templates.ETCQueryInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.scheduler.TaskInfo;
import com.sap.xmii.xacute.scheduler.TemplateTaskInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The properties of a query, display or object template as the Workbench edits them. A
 * template document has the template type as root element and the properties as attributes;
 * its Joins and Tasks children hold the MDO joins and the query caching tasks, and the
 * ETCQueryInfo and ETCQueryPropertiesInfo attributes the XML text of a catalog query's
 * selections. The manager keeps the "raw" values read from the server and the current values set
 * while editing; a current value hides the raw one of the same name. Only current values that
 * are strings are saved; other objects (lists cached for the editor panels) stay local.
 */
public class ClientPropertyManager {

	private static final String ETC_QUERY_INFO = "ETCQueryInfo";
	private static final String ETC_QUERY_PROPERTIES_INFO = "ETCQueryPropertiesInfo";

	private ServiceConnection serviceConnection;

	private String docType = null;

	/** Values read from the server, by name, in document order. */
	private Map<String, String> rawValues = new LinkedHashMap<String, String>();

	/** Values set while editing, by name. */
	private Map<String, Object> currentValues = new LinkedHashMap<String, Object>();

	/** Properties whose change makes the cached lookup values stale (see addPropertyChangeListener). */
	private Set<String> watchedProperties = new HashSet<String>();

	private List<Join> joinList = null;
	private List<TaskInfo> taskList = null;
	private ETCQueryInfo etcQueryInfo = null;
	private ETCQueryPropertiesInfo etcQueryPropertiesInfo = null;

	public ClientPropertyManager(ServiceConnection serviceConnection) {
		this.serviceConnection = serviceConnection;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	/**
	 * Marks a property (such as "MDO") on which the editor panels' cached lookups depend: when
	 * its value changes, the values cached for the panels (the Cached* and Temp* values) are
	 * dropped, so the panels fetch them again.
	 */
	public void addPropertyChangeListener(String propertyName) {
		watchedProperties.add(propertyName);
	}

	/**
	 * Loads a stored (or, with isTemporary, a temporary) template; the current values are
	 * dropped.
	 */
	public void load(String templateName, boolean isTemporary) {
		Document doc = ClientCatalogUtilities.GenericLoad(serviceConnection, "Template", templateName, isTemporary);
		read(doc);
	}

	/**
	 * Loads the default template of the type, as a new template starts with it.
	 */
	public void loadDefault(String templateType) throws Exception {
		String result = ClientCatalogUtilities.postServiceConnection(serviceConnection, "Catalog",
				"Mode=New&Content-Type=text/xml&Class=" + WebUtil.encode(templateType));
		read(ClientCatalogUtilities.convert(result));
		if (docType == null || docType.length() == 0) {
			docType = templateType;
		}
	}

	private void read(Document doc) {
		rawValues.clear();
		currentValues.clear();
		joinList = null;
		taskList = null;
		etcQueryInfo = null;
		etcQueryPropertiesInfo = null;

		Element root = doc.getDocumentElement();
		docType = root.getNodeName();
		NamedNodeMap attributes = root.getAttributes();
		for (int i = 0, n = attributes.getLength(); i < n; i++) {
			Node attribute = attributes.item(i);
			String name = attribute.getNodeName();
			if (ETC_QUERY_INFO.equals(name)) {
				etcQueryInfo = ETCXMLUtil.createETCQueryInfoFromXML(etcDocument(attribute.getNodeValue()));
			} else if (ETC_QUERY_PROPERTIES_INFO.equals(name)) {
				etcQueryPropertiesInfo = ETCXMLUtil.createETCQueryPropertiesInfoFromXML(etcDocument(attribute.getNodeValue()));
			} else {
				rawValues.put(name, attribute.getNodeValue());
			}
		}

		Element eJoins = XMLHandler.getChildElementByTagName(root, "Joins");
		if (eJoins != null) {
			joinList = new ArrayList<Join>();
			NodeList joins = eJoins.getElementsByTagName("Join");
			for (int i = 0, n = joins.getLength(); i < n; i++) {
				Join join = new Join();
				join.fromXml((Element) joins.item(i));
				joinList.add(join);
			}
		}

		Element eTasks = XMLHandler.getChildElementByTagName(root, "Tasks");
		if (eTasks != null) {
			taskList = new ArrayList<TaskInfo>();
			for (Node node = eTasks.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					try {
						TaskInfo task = new TemplateTaskInfo();
						task.fromXml((Element) node, false);
						taskList.add(task);
					} catch (Exception e) {
						ConsoleLogger.error("Unable to read a query caching task of the template", e);
					}
				}
			}
		}
	}

	/**
	 * The ETC selections are stored as XML text, URL encoded by older editors.
	 */
	private static Document etcDocument(String text) {
		try {
			if (!text.trim().startsWith("<")) {
				text = URLDecoder.decode(text, "UTF-8");
			}
			return XMLHandler.createDocument(text);
		} catch (Exception e) {
			ConsoleLogger.error("Unable to read the catalog query selections", e);
			return XMLHandler.createDocument();
		}
	}

	/**
	 * Saves the template under the name; a name starting with "TMP" is saved as the temporary
	 * copy that a test of unsaved changes runs.
	 *
	 * @return 0 when saved
	 */
	public int save(String templateName) {
		boolean isTemporary = templateName.startsWith("TMP");
		ClientCatalogUtilities.GenericSave(serviceConnection, docType, templateName,
				XMLHandler.outputXMLDoc(getTemplateDoc()), isTemporary, false);
		return 0;
	}

	/**
	 * After a save, the saved values become the raw values.
	 */
	public void updateRawMap() {
		for (Iterator<Map.Entry<String, Object>> i = currentValues.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Object> entry = i.next();
			if (entry.getValue() instanceof String) {
				rawValues.put(entry.getKey(), (String) entry.getValue());
			}
		}
	}

	private Document getTemplateDoc() {
		Document doc = XMLHandler.createDocument();
		Element root = doc.createElement(docType);
		doc.appendChild(root);
		for (Iterator<String> i = getNames().iterator(); i.hasNext();) {
			String name = i.next();
			root.setAttribute(name, (String) getCurrentValue(name));
		}
		if (etcQueryInfo != null && etcQueryInfo.getAllETCServers() != null && etcQueryInfo.getAllETCServers().size() > 0) {
			Document etcDoc = XMLHandler.createDocument();
			etcDoc.appendChild(ETCXMLUtil.createXMLForETCQueryInfo(etcQueryInfo, etcDoc));
			root.setAttribute(ETC_QUERY_INFO, XMLHandler.outputXMLDoc(etcDoc));
		}
		if (etcQueryPropertiesInfo != null
				&& ((etcQueryPropertiesInfo.getListOfPropSelectedForAll() != null && etcQueryPropertiesInfo.getListOfPropSelectedForAll().size() > 0)
				|| (etcQueryPropertiesInfo.getListOfETCObjects() != null && etcQueryPropertiesInfo.getListOfETCObjects().size() > 0))) {
			Document etcDoc = XMLHandler.createDocument();
			etcDoc.appendChild(ETCXMLUtil.createXMLForETCQueryPropertiesInfo(etcQueryPropertiesInfo, etcDoc));
			root.setAttribute(ETC_QUERY_PROPERTIES_INFO, XMLHandler.outputXMLDoc(etcDoc));
		}
		if (joinList != null && !joinList.isEmpty()) {
			Element eJoins = doc.createElement("Joins");
			for (Join join : joinList) {
				eJoins.appendChild(join.toXml(doc));
			}
			root.appendChild(eJoins);
		}
		if (taskList != null && !taskList.isEmpty()) {
			Element eTasks = doc.createElement("Tasks");
			for (TaskInfo task : taskList) {
				try {
					eTasks.appendChild(task.toXml(doc));
				} catch (Exception e) {
					ConsoleLogger.error("Unable to write a query caching task of the template", e);
				}
			}
			root.appendChild(eTasks);
		}
		return doc;
	}

	/**
	 * The names of the template's properties: those read from the server, then those added while
	 * editing that hold text.
	 */
	public Collection getNames() {
		List<String> names = new ArrayList<String>(rawValues.keySet());
		for (Iterator<Map.Entry<String, Object>> i = currentValues.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Object> entry = i.next();
			if (entry.getValue() instanceof String && !rawValues.containsKey(entry.getKey())) {
				names.add(entry.getKey());
			}
		}
		return names;
	}

	/**
	 * The value read from the server, or null.
	 */
	public String getRawValue(String name) {
		return rawValues.get(name);
	}

	/**
	 * The value set while editing, or null.
	 */
	public Object getValue(String name) {
		return currentValues.get(name);
	}

	/**
	 * The value in effect: the one set while editing, else the one read from the server.
	 */
	public Object getCurrentValue(String name) {
		Object value = currentValues.get(name);
		return (value != null) ? value : rawValues.get(name);
	}

	public void addValue(String name, Object value) {
		if (watchedProperties.contains(name)) {
			Object old = getCurrentValue(name);
			if (old == null ? value != null : !old.equals(value)) {
				dropCachedValues();
			}
		}
		currentValues.put(name, value);
	}

	private void dropCachedValues() {
		for (Iterator<String> i = currentValues.keySet().iterator(); i.hasNext();) {
			String name = i.next();
			if (name.startsWith("Cached") || name.startsWith("Temp")) {
				i.remove();
			}
		}
	}

	/**
	 * The request parameters that run the query template: a saved template by name, a new one
	 * with all its properties.
	 */
	public String getTestString(String templateName, boolean isUntitled) {
		if (isUntitled) {
			return getPropertyString();
		}
		return "QueryTemplate=" + WebUtil.encode(templateName);
	}

	/**
	 * The request parameters that show the display template with the values being edited: all its
	 * properties, as the name of a changed template would give the stored ones.
	 */
	public String getDisplayTestString(String templateName, boolean isUntitled) {
		return getPropertyString();
	}

	/**
	 * All text properties as name=value pairs joined with "&". Names that are request parameters
	 * of their own (Content-Type, Mode, Service, InlineTransform, IsCachable) get the "Temp"
	 * prefix, as the server expects for template properties of these names.
	 */
	private String getPropertyString() {
		StringBuffer buf = new StringBuffer();
		for (Iterator<String> i = getNames().iterator(); i.hasNext();) {
			String name = i.next();
			String value = (String) getCurrentValue(name);
			if (StringUtil.isNullOrEmpty(value)) {
				continue;
			}
			if (name.equals("Content-Type") || name.equals("Mode") || name.equals("Service")
					|| name.equals("InlineTransform") || name.equalsIgnoreCase("IsCachable")) {
				name = "Temp" + name;
			}
			if (buf.length() > 0) {
				buf.append('&');
			}
			buf.append(WebUtil.encode(name)).append('=').append(WebUtil.encode(value));
		}
		return buf.toString();
	}

	public List<Join> getJoinList() {
		return joinList;
	}

	public void setJoinList(List<Join> joinList) {
		this.joinList = joinList;
	}

	public List<TaskInfo> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<TaskInfo> taskList) {
		this.taskList = taskList;
	}

	public ETCQueryInfo getEtcQueryInfo() {
		return etcQueryInfo;
	}

	public void setEtcQueryInfo(ETCQueryInfo etcQueryInfo) {
		this.etcQueryInfo = etcQueryInfo;
	}

	public ETCQueryPropertiesInfo getEtcQueryPropertiesInfo() {
		return etcQueryPropertiesInfo;
	}

	public void setEtcQueryPropertiesInfo(ETCQueryPropertiesInfo etcQueryPropertiesInfo) {
		this.etcQueryPropertiesInfo = etcQueryPropertiesInfo;
	}

	/**
	 * The property names of a stored template, in alphabetical order, such as the parameters a
	 * query may set on another template.
	 */
	public static List<String> getSortedParameterList(ServiceConnection conn, String templateName) {
		ClientPropertyManager manager = new ClientPropertyManager(conn);
		manager.load(templateName, false);
		List<String> names = new ArrayList<String>();
		for (Iterator i = manager.getNames().iterator(); i.hasNext();) {
			names.add((String) i.next());
		}
		Collections.sort(names);
		return names;
	}
}
