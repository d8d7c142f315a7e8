/*
 * Holds one template's metadata, its name-keyed properties, reader and writer role sets, scheduled
 * tasks, joins and two ETC query objects. The copy constructor, which clone also uses, copies the
 * scalar fields, properties, roles and task list into fresh collections, while joins, overrides,
 * ETC objects, edit comments and suppression points keep their defaults. getProperties returns a
 * sorted read-only snapshot and, for type id 30, adds the ETC objects serialized as XML under two
 * extra keys; getProperty reads the stored map and never sees those keys. addReader and addWriter
 * keep the role sets disjoint, but the set methods replace them unchecked.
 */
package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Models a template.
 */
public class Template implements Serializable {

	/**
	 * Stays -1 until setId or the copy constructor assigns it; getMap and toString output it as
	 * is.
	 */
	private long id = -1;
	private long pathId = -1; // the path ID of the folder where this doc resides
	private String name;
	private String description;
	private String path;
	private TemplateType type;
	private boolean isdefault = false;
	private Timestamp created = null;
	private String createdBy = null;
	private Timestamp modified = null;
	private String modifiedBy = null;
	/**
	 * A TreeMap gives key-sorted iteration, but setProperties can swap in any map; setProperty
	 * only updates keys already present.
	 */
	private Map<String, String> properties = new TreeMap<String, String>();
	/**
	 * The copy constructor does not copy this, so a copy starts with an empty map.
	 */
	private Map<String, Boolean> overrides = new HashMap<String, Boolean>();
	private HashSet<String> readers = new HashSet<String>();
	private HashSet<String> writers = new HashSet<String>();
	private String editComments =null;
	private String suppressionPoints = null;
	private List<TaskInfo> taskList = new ArrayList<TaskInfo>();
	private List<Join> joins = new ArrayList<Join>();
	private ETCQueryInfo etcQueryInfo = new ETCQueryInfo();
	private ETCQueryPropertiesInfo etcQueryPropertiesInfo = new ETCQueryPropertiesInfo();

	public Template() {
	}

	/**
	 * A null orig yields a template with only default field values; type, timestamps and the
	 * TaskInfo elements are shared with orig, not duplicated.
	 */
	public Template(Template orig) {
		properties = new TreeMap<String, String>();
		if (orig == null) {
			return;
		}
		setId(orig.getId());
		pathId = orig.pathId;
		name = orig.name;
		description = orig.description;
		path = orig.path;
		type = orig.type;
		isdefault = orig.isdefault;
		created = orig.created;
		createdBy = orig.createdBy;
		modified = orig.modified;
		modifiedBy = orig.modifiedBy;
		// Entries go into the new TreeMap, so setProperty on the copy leaves orig's map unchanged.
		Iterator i = orig.properties.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			properties.put(key, orig.properties.get(key));
		}
		readers.addAll(orig.readers);
		writers.addAll(orig.writers);
		taskList.addAll(orig.getTaskList());
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Plain concatenation: path "/a" and name "b" give "/a/b"; a null path gives "null/b".
	 */
	public String getFullname() {
		return path + "/" + name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDefault() {
		return isdefault;
	}

	public void setDefault(boolean value) {
		isdefault = value;
	}

	public String getPath() {
		return path;
	}

	public long getPathId() {
		return pathId;
	}

	public void setPath(long id, String path) {
		this.pathId = id;
		this.path = path;
	}

	/**
	 * Dereferences type, so this and getTypeName throw NullPointerException until setType has been
	 * called.
	 */
	public long getTypeId() {
		return type.getId();
	}

	public String getTypeName() {
		return type.getName();
	}

	public TemplateType getType() {
		return type;
	}

	public void setType(TemplateType type) {
		this.type = type;
	}

	/**
	 * Builds a new sorted map on each call; also needs a non-null type.
	 */
	public Map<String, String> getProperties() {
		Map<String, String> map = new TreeMap<String, String>();
		map.putAll(properties);
		// type 30 carries ETC query information serialized as XML
		if (type.getId() == 30L) {

			// Only written when at least one ETC server is present; otherwise any "ETCQueryInfo"
			// value already stored in properties stays in the result.
			if (this.getEtcQueryInfo() != null && this.getEtcQueryInfo().getAllETCServers() != null && this.getEtcQueryInfo().getAllETCServers().size() > 0) {
				Document docForQueryInfo = XMLHandler.createDocument();
				Element queryInfo = ETCXMLUtil.createXMLForETCQueryInfo(this.getEtcQueryInfo(), docForQueryInfo);
				docForQueryInfo.appendChild(queryInfo);
				String etcQueryInfoString = XMLHandler.outputXMLDoc(docForQueryInfo);
				map.put("ETCQueryInfo", etcQueryInfoString);
			}
			// Because && binds tighter than ||, either a non-empty list of properties selected for
			// all or a non-empty list of ETC objects triggers serialization.
			if (this.getEtcQueryPropertiesInfo() != null && (this.getEtcQueryPropertiesInfo().getListOfPropSelectedForAll() != null && this.getEtcQueryPropertiesInfo().getListOfPropSelectedForAll().size() > 0
					|| this.getEtcQueryPropertiesInfo().getListOfETCObjects() != null && this.getEtcQueryPropertiesInfo().getListOfETCObjects().size() > 0)) {
				Document docForPropInfo = XMLHandler.createDocument();
				Element propInfo = ETCXMLUtil.createXMLForETCQueryPropertiesInfo(this.getEtcQueryPropertiesInfo(), docForPropInfo);
				docForPropInfo.appendChild(propInfo);
				String etcQueryPropInfoString = XMLHandler.outputXMLDoc(docForPropInfo);
				map.put("ETCQueryPropertiesInfo", etcQueryPropInfoString);
			}

		}

		// Callers cannot write through this map; changes go through setProperty or setProperties.
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Keeps the caller's map itself, so later changes the caller makes to it show up here.
	 */
	public void setProperties(Map<String, String> map) {
		properties = map;
	}

	/**
	 * An unmodifiable view rather than a copy, so it reflects later changes to the underlying map.
	 */
	public Map<String, Boolean> getOverrides() {
		return Collections.unmodifiableMap(overrides);
	}

	public void setOverrides(Map<String, Boolean> map) {
		overrides = map;
	}

	/**
	 * Returns the live set; callers that modify it change this template's readers and can bypass
	 * the disjointness kept by addReader and addWriter.
	 */
	public HashSet<String> getReaders() {
		return readers;
	}

	public boolean hasReader(String roleName) {
		return readers.contains(roleName);
	}

	public void setReaders(HashSet<String> readers) {
		this.readers = readers;
	}

	/**
	 * Duplicate names collapse into one entry; a null array throws NullPointerException from
	 * Arrays.asList.
	 */
	public void setReaders(String[] readers) {
		this.readers = new HashSet<String>(Arrays.asList(readers));
	}

	public Timestamp getCreatedDate() {
		return created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreated(Timestamp created, String user) {
		this.created = created;
		this.createdBy = user;
	}

	public Timestamp getModifiedDate() {
		return modified;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModified(Timestamp modified, String user) {
		this.modified = modified;
		this.modifiedBy = user;
	}

	/**
	 * A role that is already a writer is not added, so it never ends up in both sets through this
	 * method.
	 */
	public void addReader(String roleName) {
		if (!writers.contains(roleName)) {
			readers.add(roleName);
		}
	}

	public HashSet<String> getWriters() {
		return writers;
	}

	public boolean hasWriter(String roleName) {
		return writers.contains(roleName);
	}

	public void setWriters(HashSet<String> writers) {
		this.writers = writers;
	}

	public void setWriters(String[] writers) {
		this.writers = new HashSet<String>(Arrays.asList(writers));
	}

	/**
	 * Moves a role from readers to writers, e.g. a reader "R" becomes a writer only.
	 */
	public void addWriter(String roleName) {
		writers.add(roleName);
		readers.remove(roleName);
	}

	/**
	 * Readers come first, then writers; a role placed in both sets through setReaders or
	 * setWriters appears twice.
	 */
	public String[] getRoles() {
		List<String> roles = new ArrayList<String>(readers);
		roles.addAll(writers);
		return roles.toArray(new String[0]);
	}

	/**
	 * Returns property value by name.
	 *
	 * @param name - property name.
	 * @return value of the property or null.
	 */
	public String getProperty(String name) {
		// Exact-key lookup, unlike setProperty's case-insensitive match.
		return properties.get(name);
	}

	/**
	 * Sets property value for given name.
	 *
	 * @param name  - property name.
	 * @param value - new value.
	 */
	public void setProperty(String name, String value) {
		// Matches existing keys ignoring case and keeps the stored spelling: with key "Title",
		// setProperty("title", "x") updates "Title". An unknown name is silently ignored, and if
		// several keys differ only in case, the first in iteration order is updated.
		for (String key : properties.keySet())
			if (key.equalsIgnoreCase(name)) {
				properties.put(key, value);
				return;
			}
	}
	
	/**
	 * Checks value of RestrictedPropertyOverride property 
	 * @return whether the value is set to TRUE or not
	 */
	public boolean isRestrictedPropertyOverride() {
	    String value = getProperty("RestrictedPropertyOverride");
	    return StringUtil.isMatchTrue(value);
	}

	/**
	 * Returns map representation of the document.
	 *
	 * @return template map.
	 */
	public Map<String, String> getMap() {
		// Fixed keys are put after the properties, so they overwrite any stored property of the
		// same name; Description may be mapped to null, and the ETC XML keys from getProperties
		// are not included.
		Map<String, String> map = new HashMap<String, String>(properties);
		map.put("DocType", type.getName());
		map.put("ID", String.valueOf(id));
		map.put("Description", description);
		map.put("PathID", String.valueOf(pathId));
		// Role order follows HashSet iteration, so the comma-joined string has no fixed order.
		map.put("ReaderRoles", StringUtil.expandList(readers.toArray(new String[0]), ","));
		map.put("WriterRoles", StringUtil.expandList(writers.toArray(new String[0]), ","));
		return map;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("TEMPLATE ");
		buf.append("[id=").append(id);
		buf.append(",name=").append(name);
		buf.append(",desc=").append(description);
		buf.append(",path(").append(pathId).append(")=").append(path);
		buf.append(",type=").append(type);
		buf.append(",default=").append(isdefault);
		buf.append(",readers=").append(readers);
		buf.append(",writers=").append(writers);
		buf.append(",props").append(properties);
		buf.append(",created=").append(created);
		buf.append(",createdBy=").append(createdBy);
		buf.append(",modified=").append(modified);
		buf.append(",modifiedBy=").append(modifiedBy);
		buf.append("]");
		return buf.toString();
	}

	public List<TaskInfo> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<TaskInfo> taskList) {
		this.taskList = taskList;
	}

	public List<Join> getJoins() {
		return joins;
	}

	public void setJoins(List<Join> joins) {
		this.joins = joins;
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

	@Override
	public Template clone() {
		Template newObj = new Template(this);
		return newObj;
	}

	public String getSuppressionPoints() {
		return suppressionPoints;
	}

	public void setSuppressionPoints(final String suppressionPoints) {
		this.suppressionPoints = suppressionPoints;
	}

	public String getEditComments() {
		return editComments;
	}

	public void setEditComments(final String editComments) {
		this.editComments = editComments;
	}

}
