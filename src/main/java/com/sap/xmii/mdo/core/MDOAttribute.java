/*
 * Holds the definition of one attribute: its id, naming, source column mapping, data type, default
 * value, numeric range, key flags and free-form string properties. Instances make a round trip
 * through toXML and fromXml. Each field becomes one child element of an MDOAttribute element.
 * fromXml starts from the constructor's defaults and overwrites only the fields whose element has
 * text. toJSON writes the same fields as a JSON object built by string concatenation. Equality,
 * hashing and ordering use different sets of fields: hashCode uses id and source position,
 * compareTo uses only id, and equals compares those and most other fields plus the properties map.
 */
package com.sap.xmii.mdo.core;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.mdo.utils.MDOUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Comparable is used as a raw type, so compareTo takes Object and casts it. Passing anything other
 * than an MDOAttribute throws ClassCastException.
 */
public class MDOAttribute implements Comparable {
	/**
	 * Numeric identifier. compareTo orders by it, hashCode mixes it in, and both serializers write
	 * it.
	 */
	private int id;
	private String name;
	private String alias;
	private String description;
	private VariantDataTypes type;
	private VariantData defaultValue;
	private double min;
	private double max;
	private boolean key;
	/**
	 * An empty or null source name together with sourcePosition -1 marks a custom attribute, as
	 * isCustom checks.
	 */
	private String sourceName;
	private int sourcePosition;
	/**
	 * Defaults to 500. It is written to and read from the Length element.
	 */
	private int length;
	/**
	 * Serialized as the AllowNulls element in both XML and JSON.
	 */
	private boolean allowNullsForKeys = false;

	/**
	 * Free-form name/value pairs, serialized as CustomProperty entries. clone copies this map
	 * rather than sharing it.
	 */
	private Map<String, String> properties;
	/**
	 * Stored upper case whenever it is set through setMappedFieldName. The constructor assigns the
	 * empty string directly.
	 */
	private String mappedFieldName;
	private boolean isForPicAnalysis;

	/**
	 * The defaults make a new attribute custom (empty source name, position -1) and typed STRING,
	 * with range 0 to 100 and length 500. fromXml keeps these values for every element that is
	 * absent or empty.
	 */
	public MDOAttribute() {
		this.id = 0;
		this.sourceName = "";
		this.sourcePosition = -1;
		this.name = "";
		this.alias = "";
		this.type = VariantDataTypes.STRING;
		this.description = "";
		this.min = 0.0;
		this.max = 100.0;
		this.key = false;
        this.isForPicAnalysis = false;
		this.length = 500;
		// The default value is built for the STRING type from null. If that conversion is
		// rejected, an empty-string VariantData is used instead, so defaultValue is not left null.
		try {
			this.defaultValue = VariantData.createVariantDataByType(this.type, null);
		} catch (DataConversionException dtE) {
			this.defaultValue = new VariantData("");
		}
		this.properties = new HashMap<String, String>();
		this.mappedFieldName = "";
	}

	/**
	 * Copies every field through the setters. The properties map is copied into a new HashMap, so
	 * edits to one map don't reach the other, but the default value object is shared by both
	 * attributes. The mapped name passes through setMappedFieldName again, which keeps it upper
	 * case.
	 */
	@Override
	public MDOAttribute clone() {
		MDOAttribute newAttr = new MDOAttribute();
		newAttr.setId(this.getId());
		newAttr.setSourceName(this.getSourceName());
		newAttr.setSourcePosition(this.getSourcePosition());
		newAttr.setName(this.getName());
		newAttr.setAlias(this.getAlias());
		newAttr.setType(this.getType());
		newAttr.setDescription(this.getDescription());
		newAttr.setMin(this.getMin());
		newAttr.setMax(this.getMax());
		newAttr.setKey(this.isKey());
		newAttr.setLength(this.getLength());
		newAttr.setDefaultValue(this.getDefaultValue());
		newAttr.setProperties(this.getProperties() == null ? null : new HashMap<String, String>(this.getProperties()));
		newAttr.setMappedFieldName(this.getMappedFieldName());
		newAttr.setAllowNullsForKeys(this.isAllowNullsForKeys());
        newAttr.setIsForPicAnalysis(this.isForPicAnalysis());
		return newAttr;
	}

	/**
	 * Uses only id and source position, and equals compares both of them, so attributes that are
	 * equal always hash alike. Example: id 3 and position -1 give 31 * 3 + (-1) = 92.
	 */
	@Override
    public int hashCode() {
		return 31 * this.id + this.sourcePosition;
	}

	/**
	 * Two attributes are equal when id, source name and position, name, alias, type, description,
	 * min, max, key flag, analysis flag, default value and mapped name all match, and their
	 * property maps hold the same entries.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof MDOAttribute) {
			MDOAttribute newAttr = (MDOAttribute) obj;
			// Default values match when both report isNull, even if they are different objects, or
			// when VariantData.equals says they are equal.
			if (newAttr.getId() == this.getId()
					&& newAttr.getSourceName().equals(this.getSourceName())
					&& newAttr.getSourcePosition() == this.getSourcePosition()
					&& newAttr.getName().equals(this.getName())
					&& newAttr.getAlias().equals(this.getAlias())
					&& newAttr.getType().equals(this.getType())
					&& newAttr.getDescription().equals(this.getDescription())
					&& newAttr.getMin() == this.getMin()
					&& newAttr.getMax() == this.getMax()
					&& newAttr.isKey() == this.isKey()
                    && newAttr.isForPicAnalysis() == this.isForPicAnalysis()
					&& ((newAttr.getDefaultValue().isNull() && this
							.getDefaultValue().isNull()) || newAttr
							.getDefaultValue().equals(this.getDefaultValue()))
					&& newAttr.getMappedFieldName().equals(
							this.getMappedFieldName())) {
				// Equal sizes, plus every key of this map being found with an equal value in the
				// other map, means both maps hold the same entries. A key whose value is null on
				// either side makes the result false, even when both values are null.
				if(this.properties.size() != newAttr.getProperties().size()) {
					return false;
				}
				Set<String> keySet = this.properties.keySet();
				for(String key : keySet) {
					String value = this.properties.get(key);
					String newValue = newAttr.getProperties().get(key);
					if(value == null || newValue == null || !value.equals(newValue)) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		// For any object that isn't an MDOAttribute, Object.equals compares identity, which was
		// already tested above, so this returns false.
		return super.equals(obj);
	}

	/**
	 * For implementation of the Comparable interface. Sorts the attributes in
	 * ascending order by id.
	 */
	public int compareTo(Object o) {
		// Only the id takes part, so attributes with the same id compare as 0 whatever their other
		// fields hold. Example: an attribute with id 2 compared to one with id 5 returns -1, and
		// the reverse returns 1.
		if (this.id == ((MDOAttribute) o).getId()) {
			return 0;
		} else if (this.id > ((MDOAttribute) o).getId()) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * @return the sourceName
	 */
	public String getSourceName() {
		return this.sourceName;
	}

	/**
	 * @param sourceName
	 *            the sourceName to set
	 */
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * @return the sourcePosition
	 */
	public int getSourcePosition() {
		return this.sourcePosition;
	}

	/**
	 * @param sourcePosition
	 *            the sourcePosition to set
	 */
	public void setSourcePosition(int sourcePosition) {
		this.sourcePosition = sourcePosition;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public VariantDataTypes getType() {
		return this.type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(VariantDataTypes type) {
		this.type = type;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the min
	 */
	public double getMin() {
		return this.min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(double min) {
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public double getMax() {
		return this.max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(double max) {
		this.max = max;
	}

	/**
	 * @return the key
	 */
	public boolean isKey() {
		return this.key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(boolean key) {
		this.key = key;
	}

	/**
	 * @return the defaultValue
	 */
	public VariantData getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * @param defaultValue
	 *            the defaultValue to set
	 */
	public void setDefaultValue(VariantData defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the properties
	 */
	public Map<String, String> getProperties() {
		return this.properties;
	}

	/**
	 * @param properties
	 *            the properties to set
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 *
	 * @return true if this is a custom attribute, false otherwise
	 */
	public boolean isCustom() {
		// Both conditions are required: an attribute with an empty source name but position 0 is
		// not custom.
		return StringUtil.isNullOrEmpty(this.sourceName)
				&& this.sourcePosition == -1;
	}

	/**
	 * Every child element is appended even when its text stays unset, so the output always has the
	 * same children in a fixed order. An empty field gives an empty element, which fromXml skips,
	 * leaving the default in place. Id, SourcePosition, Length, Min, Max and the three flags
	 * always get text.
	 */
	public Node toXML(Document parentDocument) throws Exception {
		Element rootElement = parentDocument.createElement("MDOAttribute");

		Element eId = parentDocument.createElement("Id");
		XMLHandler.setNodeValue(eId, ConversionUtil.intToString(this.id));
		rootElement.appendChild(eId);

		Element eName = parentDocument.createElement("Name");
		if (!StringUtil.isNullOrEmpty(this.name)) {
			XMLHandler.setNodeValue(eName, this.name);
		}
		rootElement.appendChild(eName);

		Element eAlias = parentDocument.createElement("Alias");
		if (!StringUtil.isNullOrEmpty(this.alias)) {
			XMLHandler.setNodeValue(eAlias, this.alias);
		}
		rootElement.appendChild(eAlias);

		Element eMappedName = parentDocument.createElement("MappedFieldName");
		if (!StringUtil.isNullOrEmpty(this.mappedFieldName)) {
			XMLHandler.setNodeValue(eMappedName, this.mappedFieldName);
		}
		rootElement.appendChild(eMappedName);

		Element eDesc = parentDocument.createElement("Description");
		if (!StringUtil.isNullOrEmpty(this.description)) {
			XMLHandler.setNodeValue(eDesc, this.description);
		}
		rootElement.appendChild(eDesc);

		Element eSrcName = parentDocument.createElement("SourceName");
		if (!StringUtil.isNullOrEmpty(this.sourceName)) {
			XMLHandler.setNodeValue(eSrcName, this.sourceName);
		}
		rootElement.appendChild(eSrcName);

		Element eSrcPosName = parentDocument.createElement("SourcePosition");
		// Written even when it is -1, so a custom attribute's position survives the round trip.
		XMLHandler.setNodeValue(eSrcPosName,
				String.valueOf(this.sourcePosition));
		rootElement.appendChild(eSrcPosName);

		Element eType = parentDocument.createElement("Type");
		if (this.type != null) {
			// The type is stored by its schema name, which is the form fromXml hands to
			// VariantDataTypes.getTypeFromSchema.
			String val = this.type.getSchemaName();
			if (!StringUtil.isNullOrEmpty(val)) {
				XMLHandler.setNodeValue(eType, val);
			}
		}
		rootElement.appendChild(eType);

		Element eLength = parentDocument.createElement("Length");
		XMLHandler.setNodeValue(eLength, ConversionUtil.intToString(this.length));
		rootElement.appendChild(eLength);

		Element eMin = parentDocument.createElement("Min");
		XMLHandler.setNodeValue(eMin, ConversionUtil.doubleToString(this.min));
		rootElement.appendChild(eMin);

		Element eMax = parentDocument.createElement("Max");
		XMLHandler.setNodeValue(eMax, ConversionUtil.doubleToString(this.max));
		rootElement.appendChild(eMax);

		Element eIsKey = parentDocument.createElement("IsKey");
		XMLHandler.setNodeValue(eIsKey,
				ConversionUtil.booleanToString(this.key));
		rootElement.appendChild(eIsKey);

		Element eAllowNull = parentDocument.createElement("AllowNulls");
		XMLHandler.setNodeValue(eAllowNull,
				ConversionUtil.booleanToString(this.allowNullsForKeys));
		rootElement.appendChild(eAllowNull);

        // The element name here and the one looked up in fromXml must match exactly, or the flag
        // won't be read back.
        Element eForPicAnalysis = parentDocument.createElement("ForPicAnalsysi");
        XMLHandler.setNodeValue(eForPicAnalysis, ConversionUtil.booleanToString(this.isForPicAnalysis));
        rootElement.appendChild(eForPicAnalysis);

		Element eDefaultValue = parentDocument.createElement("DefaultValue");
		VariantData data = this.getDefaultValue();
		if (data != null) {
			// The default value is turned into text by WorkbenchUtils.getSaveableString. fromXml
			// parses that text back using the attribute's type.
			String val = WorkbenchUtils.getSaveableString(data);
			if (!StringUtil.isNullOrEmpty(val)) {
				XMLHandler.setNodeValue(eDefaultValue, val);
			}
		}
		rootElement.appendChild(eDefaultValue);

		Element eProperties = parentDocument.createElement("Properties");
		// Each map entry becomes a CustomProperty element with Name and Value children, in the
		// map's iteration order. A null or empty map yields an empty Properties element.
		if (this.properties != null) {
			Iterator<Map.Entry<String, String>> iter = this.properties
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				Element eProperty = parentDocument
						.createElement("CustomProperty");
				Element ePropName = parentDocument.createElement("Name");
				Element ePropValue = parentDocument.createElement("Value");
				XMLHandler.setNodeValue(ePropName, entry.getKey());
				XMLHandler.setNodeValue(ePropValue, entry.getValue());
				eProperty.appendChild(ePropName);
				eProperty.appendChild(ePropValue);

				eProperties.appendChild(eProperty);
			}
		}
		rootElement.appendChild(eProperties);

		return rootElement;
	}

	/**
	 * Starts from a default-constructed attribute and overwrites a field only when its child
	 * element exists and has non-empty text, so missing or blank elements keep the constructor's
	 * defaults. The only exception caught here is DataConversionException for the default value.
	 * Anything else thrown by the conversions leaves through the throws clause.
	 */
	public static MDOAttribute fromXml(Document doc, Element eAttr)
			throws Exception {
		MDOAttribute attr = new MDOAttribute();

		String tmp = null;
		Element eId = XMLHandler.getChildElementByTagName(eAttr,
				"Id");
		if (eId != null) {
			tmp = XMLHandler.getNodeValue(eId);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setId(ConversionUtil.stringToInteger(tmp));
			}
		}

		Element eName = XMLHandler.getChildElementByTagName(eAttr,
				"Name");
		if (eName != null) {
			tmp = XMLHandler.getNodeValue(eName);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setName(tmp);
			}
		}

		Element eAlias = XMLHandler.getChildElementByTagName(eAttr,
				"Alias");
		if (eAlias != null) {
			tmp = XMLHandler.getNodeValue(eAlias);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setAlias(tmp);
			}
		}

		Element eMappedName = XMLHandler.getChildElementByTagName(
				eAttr, "MappedFieldName");
		if (eMappedName != null) {
			tmp = XMLHandler.getNodeValue(eMappedName);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				// setMappedFieldName upper-cases the value, so a stored "flow" reads back as
				// "FLOW".
				attr.setMappedFieldName(tmp);
			}
		}

		Element eDesc = XMLHandler.getChildElementByTagName(eAttr,
				"Description");
		if (eDesc != null) {
			tmp = XMLHandler.getNodeValue(eDesc);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setDescription(tmp);
			}
		}

		Element eSourceName = XMLHandler.getChildElementByTagName(
				eAttr, "SourceName");
		if (eSourceName != null) {
			tmp = XMLHandler.getNodeValue(eSourceName);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setSourceName(tmp);
			}
		}

		Element eSourcePos = XMLHandler.getChildElementByTagName(
				eAttr, "SourcePosition");
		if (eSourcePos != null) {
			tmp = XMLHandler.getNodeValue(eSourcePos);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setSourcePosition(ConversionUtil.stringToInteger(tmp));
			}
		}

		// Type must be read before DefaultValue below, because the default value text is parsed
		// with attr.getType(). Reading them in the other order would parse the default as STRING.
		Element eType = XMLHandler.getChildElementByTagName(eAttr,
				"Type");
		if (eType != null) {
			tmp = XMLHandler.getNodeValue(eType);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				VariantDataTypes type = VariantDataTypes.getTypeFromSchema(tmp);
				attr.setType(type);
			}
		}

		Element eLength = XMLHandler.getChildElementByTagName(eAttr,
				"Length");
		if (eLength != null) {
			tmp = XMLHandler.getNodeValue(eLength);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setLength(ConversionUtil.stringToInteger(tmp));
			}
		}

		Element eMin = XMLHandler.getChildElementByTagName(eAttr,
				"Min");
		// Unlike the other fields, Min and Max are converted without an emptiness check, so the
		// element's text goes straight to stringToDouble.
		if (eMin != null) {
			tmp = XMLHandler.getNodeValue(eMin);
			attr.setMin(ConversionUtil.stringToDouble(tmp));
		}

		Element eMax = XMLHandler.getChildElementByTagName(eAttr,
				"Max");
		if (eMax != null) {
			tmp = XMLHandler.getNodeValue(eMax);
			attr.setMax(ConversionUtil.stringToDouble(tmp));
		}

		Element eKey = XMLHandler.getChildElementByTagName(eAttr,
				"IsKey");
		if (eKey != null) {
			tmp = XMLHandler.getNodeValue(eKey);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setKey(ConversionUtil.stringToBoolean(tmp));
			}
		}

		Element eAllowNull = XMLHandler.getChildElementByTagName(
				eAttr, "AllowNulls");
		if (eAllowNull != null) {
			tmp = XMLHandler.getNodeValue(eAllowNull);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				attr.setAllowNullsForKeys(ConversionUtil.stringToBoolean(tmp));
			}
		}

        Element eForPicAnalysis = XMLHandler.getChildElementByTagName(eAttr, "ForPicAnalsysi");
        if (eForPicAnalysis != null) {
            tmp = XMLHandler.getNodeValue(eForPicAnalysis);
            if (!StringUtil.isNullOrEmpty(tmp)) {
                attr.setIsForPicAnalysis(ConversionUtil.stringToBoolean(tmp));
            }
        }

		Element eDefaultValue = XMLHandler.getChildElementByTagName(
				eAttr, "DefaultValue");
		if (eDefaultValue != null) {
			tmp = XMLHandler.getNodeValue(eDefaultValue);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				// If the text can't be converted to the attribute's type, the default becomes the
				// initial variant that WorkbenchUtils creates for that type, and loading
				// continues.
				try {
					VariantData defVal = VariantData
							.createVariantDataByType(attr.getType(), tmp);
					attr.setDefaultValue(defVal);
				} catch (DataConversionException ex) {
					attr.setDefaultValue(WorkbenchUtils
							.createNewInitialVariant(attr.getType()));
				}
			}
		}

		Element eProperties = XMLHandler.getChildElementByTagName(
				eAttr, "Properties");
		// The properties map is replaced only when a Properties element exists. Otherwise the
		// constructor's empty map stays.
		if (eProperties != null) {
			Map<String, String> props = new HashMap<String, String>();
			NodeList list = eProperties.getChildNodes();
			int n = list.getLength();
			Element eProperty = null;
			for (int i = 0; i < n; i++) {
				// Child nodes other than elements, such as whitespace text, are skipped.
				if (!(list.item(i) instanceof Element)) {
					continue;
				}
				eProperty = (Element) list.item(i);
				String inputName = XMLHandler.getChildElementValueByTagName(
						eProperty, "Name");
				String inputValue = XMLHandler.getChildElementValueByTagName(
						eProperty, "Value");
				// A later CustomProperty with the same Name overwrites an earlier one, since the
				// map keeps one value per key.
				props.put(inputName, inputValue);
			}
			attr.setProperties(props);
		}
		return attr;
	}

	/**
	 * Builds the JSON text by hand, producing each field with MDOUtilities.createNameValuePair, in
	 * the same order as toXML up to the default value. The Properties key is always present: a
	 * null map gives an empty object, and otherwise it holds a CustomProperty array of Name/Value
	 * objects.
	 */
	public String toJSON() throws DataConversionException {
		StringBuffer jsonOutput = new StringBuffer();
		jsonOutput.append("{ ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Id", ConversionUtil
				.intToString(this.getId())));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Name",
				this.getName()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Alias",
				this.getAlias()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("MappedFieldName",
				this.getMappedFieldName()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Description",
				this.getDescription()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("SourceName",
				this.getSourceName()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("SourcePosition",
				String.valueOf(this.getSourcePosition())));
		jsonOutput.append(", ");
		// A null type or a null schema name is written as an empty string instead of leaving the
		// key out.
		jsonOutput.append(MDOUtilities.createNameValuePair("Type", this
				.getType() != null
				&& this.getType().getSchemaName() != null ? this.getType()
				.getSchemaName() : ""));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Length",
				ConversionUtil.intToString(this.getLength())));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Min",
				ConversionUtil.doubleToString(this.getMin())));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Max",
				ConversionUtil.doubleToString(this.getMax())));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("IsKey",
				ConversionUtil.booleanToString(this.isKey())));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("AllowNulls",
				ConversionUtil.booleanToString(this.isAllowNullsForKeys())));
		jsonOutput.append(", ");
		if (this.getDefaultValue() != null) {
			// An empty or null saveable string is written as an empty DefaultValue, the same as a
			// null default value.
			String val = WorkbenchUtils.getSaveableString(this
					.getDefaultValue());
			if (StringUtil.isNullOrEmpty(val)) {
				jsonOutput.append(MDOUtilities.createNameValuePair(
						"DefaultValue", ""));
			} else {
				jsonOutput.append(MDOUtilities.createNameValuePair(
						"DefaultValue", WorkbenchUtils
								.getSaveableString(this.getDefaultValue())));
			}
		} else {
			jsonOutput.append(MDOUtilities
					.createNameValuePair("DefaultValue", ""));
		}
		jsonOutput.append(", ");
		jsonOutput.append("\"Properties\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		if (this.getProperties() != null) {
			// propertyIndex counts the entries written so far, so a comma goes only between
			// entries. With three entries, commas follow the first and second but not the third.
			int propertyIndex = 0;
			jsonOutput.append("\"CustomProperty\"");
			jsonOutput.append(" : ");
			jsonOutput.append("[ ");
			Iterator<Map.Entry<String, String>> propertyIterator = this
					.getProperties().entrySet().iterator();
			while (propertyIterator.hasNext()) {
				propertyIndex++;
				Map.Entry<String, String> entry = propertyIterator.next();
				jsonOutput.append("{ ");
				jsonOutput.append(MDOUtilities.createNameValuePair("Name",
						entry.getKey()));
				jsonOutput.append(", ");
				jsonOutput.append(MDOUtilities.createNameValuePair("Value",
						entry.getValue()));
				jsonOutput.append(" }");
				if (propertyIndex != this.getProperties().size()) {
					jsonOutput.append(", ");
				}
			}
			jsonOutput.append(" ]");
		}
		jsonOutput.append(" }");
		jsonOutput.append(" }");
		return jsonOutput.toString();
	}

	/**
	 * Returns the SQL type code that the attribute's VariantDataTypes value reports.
	 */
	public int getSQLType() {
		return this.getType().getSqlType();
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * @param length
	 *            the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return the mappedFieldName
	 */
	public String getMappedFieldName() {
		return this.mappedFieldName;
	}

	/**
	 * @param mappedFieldName
	 *            the mappedFieldName to set
	 */
	public void setMappedFieldName(String mappedFieldName) {
		// Upper-cases with Locale.ENGLISH so the result doesn't depend on the default locale,
		// where letters such as i can map differently. Null is kept as null.
		if (mappedFieldName != null) {
			this.mappedFieldName = mappedFieldName
					.toUpperCase(Locale.ENGLISH);
		} else {
			this.mappedFieldName = null;
		}
	}

	/**
	 * @return the allowNullsForKeys
	 */
	public boolean isAllowNullsForKeys() {
		return this.allowNullsForKeys;
	}

	/**
	 * @param allowNullsForKeys
	 *            the allowNullsForKeys to set
	 */
	public void setAllowNullsForKeys(boolean allowNullsForKeys) {
		this.allowNullsForKeys = allowNullsForKeys;
	}

	@Override
	public String toString() {
		// Lists most fields for debugging. The properties map appears in Map's own toString form.
		StringBuffer buf = new StringBuffer();
		buf.append("MDOAttribute ");
		buf.append("[id=").append(this.id);
		buf.append(",name=").append(this.name);
		buf.append(",alias=").append(this.alias);
		buf.append(",description=").append(this.description);
		buf.append(",type=").append(this.type);
		buf.append(",defaultValue=").append(this.defaultValue);
		buf.append(",min=").append(this.min);
		buf.append(",max=").append(this.max);
		buf.append(",key=").append(this.key);
		buf.append(",sourceName=").append(this.sourceName);
		buf.append(",sourcePosition=").append(this.sourcePosition);
		buf.append(",length=").append(this.length);
		buf.append(",mappedFieldName=").append(this.mappedFieldName);

		buf.append(",properties=").append(this.properties);

		buf.append(" ]");
		return buf.toString();
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return this.alias;
	}

	/**
	 * @param alias
	 *            the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @return the isForPicAnalysis
	 */
	public boolean isForPicAnalysis() {
		// Written to XML under the ForPicAnalsysi element, compared by equals and carried over by
		// clone.
		return this.isForPicAnalysis;
	}

    /**
     * @param isForPicAnalysis the property to set
     */
    public void setIsForPicAnalysis(boolean isForPicAnalysis) {
        this.isForPicAnalysis = isForPicAnalysis;
    }


}
