/*
 * Serializes a shared property as one XML document for Java externalization. Scalar settings,
 * flags, timestamps and audit names go on a single root element as attributes, and the default and
 * runtime values become child elements. List and map values are written as one child per entry,
 * each carrying its type bit value and, for maps, its key. readExternal parses the same shape
 * back, reading the property type before the values because the type decides how value text is
 * decoded. getObjToSerialize wraps a plain property in this class when its default or runtime
 * value holds XML data, either directly or in a list or map entry.
 */
package com.sap.xmii.xacute.properties;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.system.Logger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SharedPropertyInfoExt extends SharedPropertyInfo implements Externalizable
{
	private static final long serialVersionUID = 1L;
	private static Logger LOG = new Logger(SharedPropertyInfoExt.class);

	public SharedPropertyInfoExt()
	{
	}

	/**
	 * Copies an existing property's fields through the base class so getObjToSerialize can return
	 * a wrapped copy.
	 */
	public SharedPropertyInfoExt(SharedPropertyInfo source)
	{
		super(source);
	}

	/**
	 * The ObjectOutput is cast to OutputStream, so the stream passed in must be one. A value child
	 * is left out when buildValueElement returns null, which happens for null values and for
	 * values that fail to build.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Write the property info as an XML document.
		Document doc = XMLHandler.createDocument();
		Element propEl = doc.createElement(LHUtilFunctions.xmlEncodeName("Property"));
		propEl.setAttribute("Name", getName());
		propEl.setAttribute("Project", getProject());
		propEl.setAttribute("Namespace", getNamespace());
		propEl.setAttribute("Description", getDescription());
		// Timeout and Type are written as decimal text because readExternal and getType parse them
		// back with Integer.valueOf.
		propEl.setAttribute("Timeout", String.valueOf(getTimeout()));
		// Booleans are stored as Y or N. On reading, any text other than "Y" becomes false.
		propEl.setAttribute("ReadOnly", isReadOnly() ? "Y" : "N");
		propEl.setAttribute("Type", String.valueOf(getType()));
		Element defaultValueElement = buildValueElement(doc, "DefaultValue", getDefaultValue());
		if(defaultValueElement != null)
			propEl.appendChild(defaultValueElement);
		Element runtimeValueElement = buildValueElement(doc, "RuntimeValue", getRuntimeValue());
		if(runtimeValueElement != null)
			propEl.appendChild(runtimeValueElement);
		propEl.setAttribute("StorageType", String.valueOf(getStorageType()));
		propEl.setAttribute("Protected", isProtected() ? "Y" : "N");
		propEl.setAttribute("Cache", isCache() ? "Y" : "N");
		// Timestamps use the same pattern that toCalendar parses, with milliseconds after a colon,
		// so the write and read sides must keep that pattern in step.
		propEl.setAttribute("Created", toString(getCreated()));
		propEl.setAttribute("Modified", toString(getModified()));
		propEl.setAttribute("RuntimeModified", toString(getRuntimeModified()));
		propEl.setAttribute("CreatedBy", getCreatedBy());
		propEl.setAttribute("ModifiedBy", getModifiedBy());
		doc.appendChild(propEl);
		try
		{
			// Any failure while writing is logged with its cause and rethrown as an IOException
			// that carries only the message.
			XMLHandler.outputXMLDoc(doc, (OutputStream)out);
		}
		catch(Exception e)
		{
			LOG.error("failed to write xml", e);
			throw new IOException(e.getMessage());
		}
	}

	private static String toString(Calendar c)
	{
		return TimeUtil.calendarToStringFormatted(c, "yyyy-MM-dd'T'HH:mm:ss:SSS");
	}


	/**
	 * Returns null instead of throwing when the parser gives no date. Callers use that null to
	 * mean there is no timestamp.
	 */
	private static Calendar toCalendar(String str)
	{
		Date date = TimeUtil.stringToDate(str, "yyyy-MM-dd'T'HH:mm:ss:SSS");
		if(date == null)
			return null;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Returns null for a null or isNull value, or after logging a DOM or conversion failure, and
	 * the caller skips the element in either case. A list or map gets one child per entry. Any
	 * other type is stored as its saveable string text.
	 */
	private Element buildValueElement(Document parentDocument, String elementName, VariantData value)
	{
		try
		{
			if(value == null || value.isNull())
				return null;
			Element eValue = parentDocument.createElement(LHUtilFunctions.xmlEncodeName(elementName));
			String sValue = null;

			switch(value.getType())
			{
				case LIST:
				{
					List<PrimitiveVariantData> list = value.listValue();
					// An empty or null collection still produces an element, with empty text, so
					// it is not confused with a missing value on reading.
					if(list == null || list.isEmpty())
						sValue = "";
					else
						for(int i = 0; i < list.size(); i++)
							addListOrMapElement(eValue, null, list.get(i));
					break;
				}
				case MAP:
				{
					Map<String, PrimitiveVariantData> map = value.mapValue();
					if(map == null || map.isEmpty())
						sValue = "";
					else
					{
						Iterator<String> it = map.keySet().iterator();
						while(it.hasNext())
						{
							String key = it.next();
							PrimitiveVariantData pdata = map.get(key);
							addListOrMapElement(eValue, key, pdata);
						}
					}
					break;
				}
				default:
				{
					sValue = WorkbenchUtils.getSaveableString(value);
					break;
				}
			}
			// Non-empty lists and maps leave sValue null, so they also get empty text next to
			// their entry children.
			if(sValue == null)
				sValue = "";
			XMLHandler.setNodeValue(eValue, sValue);
			return eValue;
		}
		catch(DOMException e)
		{
			LOG.error("Failed to build element " + elementName, e);
		}
		catch(DataConversionException e)
		{
			LOG.error("Failed to build element " + elementName, e);
		}
		return null;
	}

	/**
	 * Each entry becomes an "Element" child with a Type attribute and, for maps only, a Key
	 * attribute. Null entries are skipped, so a list containing nulls reads back shorter. If an
	 * entry fails to convert, it is logged and dropped.
	 */
	private void addListOrMapElement(Element parentEl, String key, PrimitiveVariantData pdata)
	{
		try
		{
			if(pdata == null)
				return;
			Element el = parentEl.getOwnerDocument().createElement(LHUtilFunctions.xmlEncodeName("Element"));
			el.setAttribute("Type", String.valueOf(pdata.getType().getBitValue()));
			if(key != null)
				el.setAttribute("Key", key);
			VariantData data;
			// getSaveableString takes a VariantData, so a primitive entry is wrapped first.
			if(pdata instanceof VariantData)
				data = (VariantData)pdata;
			else
				data = new VariantData(pdata);
			String sValue = WorkbenchUtils.getSaveableString(data);
			if(sValue == null)
				sValue = "";
			XMLHandler.setNodeValue(el, sValue);
			parentEl.appendChild(el);
		}
		catch(DOMException e)
		{
			LOG.error("Failed to build xml", e);
		}
		catch(DataConversionException e)
		{
			LOG.error("Failed to build xml", e);
		}
	}

	/**
	 * The ObjectInput is cast to InputStream. If parsing fails, the failure is logged and the
	 * method returns, leaving every field unchanged.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		Document doc = null;
		try
		{
			doc = XMLHandler.getDocument((InputStream)in);
		}
		catch(Exception e)
		{
			LOG.error("Failed to read xml", e);
		}
		if(doc == null)
			return;
		Element propNode = doc.getDocumentElement();
		setName(WorkbenchUtils.getAttributeValue(propNode, "Name"));
		setProject(WorkbenchUtils.getAttributeValue(propNode, "Project"));
		setNamespace(WorkbenchUtils.getAttributeValue(propNode, "Namespace"));
		setDescription(WorkbenchUtils.getAttributeValue(propNode, "Description"));
		setTimeout(Integer.valueOf(WorkbenchUtils.getAttributeValue(propNode, "Timeout")).intValue());
		setReadOnly(WorkbenchUtils.getAttributeValue(propNode, "ReadOnly").equals("Y"));
		// The type must be set before the values, because both getValue calls decode their text
		// with getType().
		setType(getType(propNode));
		try
		{
			// If conversion fails, the default value falls back to a fresh initial variant of the
			// property's type. If that also fails, it becomes null. The runtime value below
			// follows the same steps.
			setDefaultValue(getValue(propNode, "DefaultValue", getType()));
		}
		catch(DataConversionException ex)
		{
			try
			{
				setDefaultValue(WorkbenchUtils.createNewInitialVariant(VariantDataTypes.getTypeFromSqlType(getType())));
			}
			catch(DataConversionException e)
			{
				setDefaultValue(null);
			}
		}
		try
		{
			setRuntimeValue(getValue(propNode, "RuntimeValue", getType()));
		}
		catch(DataConversionException ex)
		{
			try
			{
				setRuntimeValue(WorkbenchUtils.createNewInitialVariant(VariantDataTypes.getTypeFromSqlType(getType())));
			}
			catch(DataConversionException e)
			{
				setRuntimeValue(null);
			}
		}
		setStorageType(Integer.valueOf(WorkbenchUtils.getAttributeValue(propNode, "StorageType")));
		setCreatedBy(WorkbenchUtils.getAttributeValue(propNode, "CreatedBy"));
		setModifiedBy(WorkbenchUtils.getAttributeValue(propNode, "ModifiedBy"));
		String created = WorkbenchUtils.getAttributeValue(propNode, "Created");
		setCreated(toCalendar(created));
		String modified = WorkbenchUtils.getAttributeValue(propNode, "Modified");
		setModified(toCalendar(modified));
		String runtimeModified = WorkbenchUtils.getAttributeValue(propNode, "RuntimeModified");
		// setRuntimeModified takes milliseconds. A missing or unparsable value leaves the
		// runtime-modified time as it was, whereas Created and Modified are set to null in that
		// case.
		Calendar cal = toCalendar(runtimeModified);
		if(cal != null)
			setRuntimeModified(cal.getTimeInMillis());
		setProtected(WorkbenchUtils.getAttributeValue(propNode, "Protected").equals("Y"));
		setCache(WorkbenchUtils.getAttributeValue(propNode, "Cache").equals("Y"));
	}

	// If XML properties will be serialized, return a SharedPropertyInfoExt object.
	public static SharedPropertyInfo getObjToSerialize(SharedPropertyInfo val)
	{
		// If we're not already a SharedPropertyInfoExt and either (or both)
		// value is XML, return a SharedPropertyInfoExt object.
		if(val == null || val instanceof SharedPropertyInfoExt)
			return val;
		// Only XML content triggers wrapping. Any other property is returned as the same object.
		if(hasXMLData(val.getDefaultValue()) || hasXMLData(val.getRuntimeValue()))
			return new SharedPropertyInfoExt(val);
		return val;
	}

	// Test to determine if a VariantData is, or has a list/map that contains,
	// XML data.
	private static boolean hasXMLData(VariantData data)
	{
		if(data == null)
			return false;
		try
		{
			switch(data.getType())
			{
				case LIST:
				{
					List<PrimitiveVariantData> list = data.listValue();
					if(list == null)
						return false;
					for(int i = 0; i < list.size(); i++)
					{
						PrimitiveVariantData pv = list.get(i);
						// Only entries one level deep are checked. Any exception during the check,
						// such as one from a null entry, is logged at debug level and counted as
						// no XML.
						if(VariantDataTypes.XML.equals(pv.getType()))
							return true;
					}
					return false;
				}
				case MAP:
				{
					Map<String, PrimitiveVariantData> map = data.mapValue();
					if(map == null)
						return false;
					Iterator<Map.Entry<String, PrimitiveVariantData>> it = map.entrySet().iterator();
					while(it.hasNext())
					{
						Map.Entry<String, PrimitiveVariantData> entry = it.next();
						if(VariantDataTypes.XML.equals(entry.getValue().getType()))
							return true;
					}
					return false;
				}
				case XML:
				{
					return true;
				}
				default:
					return false;
			}
		}
		catch(Exception e)
		{
			LOG.debug("XML type check has failed", e);
		}
		return false;
	}

	/**
	 * Used for both the root element and each list or map entry. A missing or empty Type, or "-1",
	 * maps to STRING. Non-numeric text such as "abc" is logged and maps to UNKNOWN.
	 */
	private static int getType(Node propNode)
	{
		String type = WorkbenchUtils.getAttributeValue(propNode, "Type");
		if(StringUtil.isNullOrEmpty(type) || type.equals("-1"))
			return VariantDataTypes.STRING.getBitValue();
		try
		{
			return Integer.valueOf(type).intValue();
		}
		catch(Exception ex)
		{
			LOG.debug("Could not get type", ex);
		}
		return VariantDataTypes.UNKNOWN.getBitValue();
	}

	/**
	 * Returns null when the named element is absent. For LIST and MAP, each child node is decoded
	 * with its own Type attribute. For a map, a repeated Key keeps the last entry read, because
	 * HashMap.put replaces the earlier one.
	 */
	private static VariantData getValue(Element property, String elementName, int type) throws DataConversionException
	{
		Element eValue = XMLHandler.getElementByTagName(property, elementName);
		if(eValue == null)
			return null;
		if(type == VariantDataTypes.LIST.getBitValue())
		{
			NodeList child = eValue.getChildNodes();
			ArrayList<PrimitiveVariantData> list = new ArrayList<PrimitiveVariantData>();
			if(child != null)
				for(int i = 0; i < child.getLength(); i++)
				{
					Node childEl = child.item(i);
					int childType = getType(childEl);
					VariantData childData = getVariantData(childEl, childType);
					list.add(childData);
				}
			return new VariantData(list);
		}
		if(type == VariantDataTypes.MAP.getBitValue())
		{
			NodeList child = eValue.getChildNodes();
			HashMap<String, PrimitiveVariantData> map = new HashMap<String, PrimitiveVariantData>();
			if(child != null)
				for(int i = 0; i < child.getLength(); i++)
				{
					Node childEl = child.item(i);
					int childType = getType(childEl);
					String key = WorkbenchUtils.getAttributeValue(childEl, "Key");
					VariantData childData = getVariantData(childEl, childType);
					map.put(key, childData);
				}
			return new VariantData(map);
		}
		return getVariantData(eValue, type);
	}

	/**
	 * Returns null for a null node, null text or text that fails to convert. A bad entry therefore
	 * appears as a null item in the list or map rather than stopping the read.
	 */
	private static VariantData getVariantData(Node node, int type)
	{
		if(node == null)
			return null;
		String sValue = XMLHandler.getNodeValue(node);
		if(sValue == null)
			return null;
		try
		{
			return VariantData.createVariantDataByType(VariantDataTypes.getTypeFromBitValue(type), sValue);
		}
		catch(DataConversionException e)
		{
			LOG.debug("Failed to create VariantData", e);
		}
		return null;
	}
}
