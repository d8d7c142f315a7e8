/*
 * Data moves in two directions here: toXML and toJSON write the same fields in the same order,
 * while fromXml reads back what toXML wrote. Both writers format the two timestamps through
 * format, and fromXml parses them back through parse. Empty text and null are treated as one case
 * on both sides: addChild writes no text for either, and getChild returns null for an empty
 * element, so an unset value stays unset after a round trip. The custom property map is shared by
 * reference, since getCustomProperties hands out the live map that fromXml fills in place.
 */
package com.sap.xmii.mdo.core;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.mdo.utils.MDOUtilities;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The descriptive data of an MDO or KPI definition: its name and description, who created and
 * last changed it and when, and the user's own name/value properties. It is stored in the
 * definition's MetaData element; the dates in the XML date form yyyy-MM-dd'T'HH:mm:ss.
 */
public class ObjectMeta {

	private String name;
	private String description;
	private Timestamp created;
	private String createdBy;
	private Timestamp modified;
	private String modifiedBy;
	/**
	 * A LinkedHashMap keeps properties in insertion order, so the XML and JSON list them in the
	 * order they were added or read back.
	 */
	private Map<String, String> customProperties = new LinkedHashMap<String, String>();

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

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getModified() {
		return modified;
	}

	public void setModified(Timestamp modified) {
		this.modified = modified;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Map<String, String> getCustomProperties() {
		return customProperties;
	}

	/**
	 * Stores the caller's map itself, which may be null; toXML and toJSON then write an empty
	 * CustomProperties list.
	 */
	public void setCustomProperties(Map<String, String> customProperties) {
		this.customProperties = customProperties;
	}

	/**
	 * The MetaData element. Every child is written, empty when its value is not set; each custom
	 * property becomes a CustomProperty element with Name and Value children.
	 */
	public Node toXML(Document doc) {
		Element eMeta = doc.createElement("MetaData");
		addChild(doc, eMeta, "Name", name);
		addChild(doc, eMeta, "Description", description);
		// A null timestamp formats to null, so the Created element is still written but without
		// text.
		addChild(doc, eMeta, "Created", format(created));
		addChild(doc, eMeta, "CreatedBy", createdBy);
		addChild(doc, eMeta, "Modified", format(modified));
		addChild(doc, eMeta, "ModifiedBy", modifiedBy);
		Element eProperties = doc.createElement("CustomProperties");
		if (customProperties != null) {
			Iterator<Map.Entry<String, String>> iter = customProperties.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				Element eProperty = doc.createElement("CustomProperty");
				addChild(doc, eProperty, "Name", entry.getKey());
				addChild(doc, eProperty, "Value", entry.getValue());
				eProperties.appendChild(eProperty);
			}
		}
		eMeta.appendChild(eProperties);
		return eMeta;
	}

	/**
	 * Reads a MetaData element written by toXML; a missing or empty child leaves its value unset,
	 * and a date that cannot be read is left unset too.
	 */
	public static ObjectMeta fromXml(Document doc, Element eMeta) {
		ObjectMeta meta = new ObjectMeta();
		meta.setName(getChild(eMeta, "Name"));
		meta.setDescription(getChild(eMeta, "Description"));
		meta.setCreated(parse(getChild(eMeta, "Created")));
		meta.setCreatedBy(getChild(eMeta, "CreatedBy"));
		meta.setModified(parse(getChild(eMeta, "Modified")));
		meta.setModifiedBy(getChild(eMeta, "ModifiedBy"));
		Element eProperties = XMLHandler.getChildElementByTagName(eMeta, "CustomProperties");
		if (eProperties != null) {
			NodeList children = eProperties.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// Only element children are read, so whitespace text nodes between CustomProperty
				// elements are skipped.
				if (children.item(i) instanceof Element) {
					Element eProperty = (Element) children.item(i);
					String propName = getChild(eProperty, "Name");
					// A property without a name is dropped; if a name repeats, the value read last
					// replaces the earlier one.
					if (!StringUtil.isNullOrEmpty(propName)) {
						String value = getChild(eProperty, "Value");
						// This fills meta's own map through the getter, and a missing Value is
						// stored as "" rather than null.
						meta.getCustomProperties().put(propName, value == null ? "" : value);
					}
				}
			}
		}
		return meta;
	}

	/**
	 * The "MetaData" member of a definition's JSON, with the same values as the XML.
	 */
	public String toJSON() {
		StringBuffer jsonOutput = new StringBuffer();
		jsonOutput.append("\"MetaData\" : { ");
		// The six fixed members always appear, each followed by a comma, so the CustomProperties
		// array can come last without a separator problem.
		jsonOutput.append(MDOUtilities.createNameValuePair("Name", name)).append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Description", description)).append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Created", format(created))).append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("CreatedBy", createdBy)).append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Modified", format(modified))).append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("ModifiedBy", modifiedBy)).append(", ");
		jsonOutput.append("\"CustomProperties\" : [ ");
		if (customProperties != null) {
			Iterator<Map.Entry<String, String>> iter = customProperties.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// Each property becomes an object with Name and Value members; two properties give
				// "[ { Name, Value }, { Name, Value } ]".
				jsonOutput.append("{ ").append(MDOUtilities.createNameValuePair("Name", entry.getKey())).append(", ");
				jsonOutput.append(MDOUtilities.createNameValuePair("Value", entry.getValue())).append(" }");
				// A comma is added only when another entry follows, so the array never ends with a
				// trailing comma.
				if (iter.hasNext()) {
					jsonOutput.append(", ");
				}
			}
		}
		// Closes the array and the MetaData object; the result has no outer braces, so the caller
		// must place it inside a larger JSON object.
		jsonOutput.append(" ] }");
		return jsonOutput.toString();
	}

	@Override
	public String toString() {
		return "ObjectMeta [name=" + name + ",description=" + description + ",created=" + created + ",createdBy=" + createdBy
				+ ",modified=" + modified + ",modifiedBy=" + modifiedBy + ",customProperties=" + customProperties + " ]";
	}

	private static void addChild(Document doc, Element parent, String tag, String value) {
		Element child = doc.createElement(tag);
		// A null or empty value leaves the element empty, which getChild later reads back as null.
		if (!StringUtil.isNullOrEmpty(value)) {
			XMLHandler.setNodeValue(child, value);
		}
		parent.appendChild(child);
	}

	private static String getChild(Element parent, String tag) {
		Element child = XMLHandler.getChildElementByTagName(parent, tag);
		if (child == null) {
			return null;
		}
		String value = XMLHandler.getNodeValue(child);
		// Returning null for empty text mirrors addChild, so the setters receive null rather than
		// "".
		return StringUtil.isNullOrEmpty(value) ? null : value;
	}

	private static String format(Timestamp time) {
		return time == null ? null : TimeUtil.timeToFormattedString(time.getTime(), TimeUtil.XML_DATE_FORMAT);
	}

	private static Timestamp parse(String text) {
		// Null or empty text returns null before any parsing is attempted.
		if (StringUtil.isNullOrEmpty(text)) {
			return null;
		}
		try {
			return new Timestamp(TimeUtil.stringToTime(text, TimeUtil.XML_DATE_FORMAT));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
