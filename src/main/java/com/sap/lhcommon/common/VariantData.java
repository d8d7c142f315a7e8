package com.sap.lhcommon.common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;

/**
 * The value of a BLS variable, a query parameter or a protocol cell: a primitive value (see
 * PrimitiveVariantData) or a list or map of primitive values, binary data or a password.
 * Besides the conversions of PrimitiveVariantData: a list is written as its items joined by
 * commas and read from such text, a map as name=value pairs joined by commas; both convert to XML
 * as a List (Item elements) or Map (Item elements with a Name attribute) document; binary data is
 * written as Base64 text; a password converts to and from its clear text. Any other value converts
 * to a list of one item.
 */
public class VariantData extends PrimitiveVariantData
{
    private static final long serialVersionUID = 1L;

    protected List<PrimitiveVariantData> listVal;
    protected Map<String, PrimitiveVariantData> mapVal;
    protected BinaryData binVal;
    protected PasswordData pwdVal;

    /** Set when the value is the cached object of a transaction variable. */
    private boolean variable = false;

    /**
     * A null value.
     */
    public VariantData()
    {
    }

    public VariantData(String value)
    {
        assign(value);
    }

    public VariantData(boolean value)
    {
        assign(Boolean.valueOf(value));
    }

    public VariantData(byte value)
    {
        assign(Byte.valueOf(value));
    }

    public VariantData(short value)
    {
        assign(Short.valueOf(value));
    }

    public VariantData(int value)
    {
        assign(Integer.valueOf(value));
    }

    public VariantData(long value)
    {
        assign(Long.valueOf(value));
    }

    public VariantData(float value)
    {
        assign(Float.valueOf(value));
    }

    public VariantData(double value)
    {
        assign(Double.valueOf(value));
    }

    public VariantData(Calendar value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Holds the date (a java.sql.Timestamp, Date or Time too) as a Calendar.
     */
    public VariantData(Date value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Holds the document itself as XML.
     */
    public VariantData(Document value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Holds the XML object itself.
     */
    public VariantData(XMLDataType value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Holds the XML; with copy set a copy of it, so that later changes of the given object do not
     * reach this value.
     */
    public VariantData(XMLDataType value, boolean copy)
    {
        if (copy && value != null)
        {
            XMLDataType xml = new XMLDataType(value.getNode(), true, true);
            xml.setReferenceDocumentSource(value.getReferenceDocumentSource());
            assign(xml);
        }
        else
            assign(value);
    }

    public VariantData(BinaryData value)
    {
        assign(value);
    }

    public VariantData(PasswordData value)
    {
        assign(value);
    }

    /**
     * A list; the items that are not variants are held as PrimitiveVariantData of themselves.
     */
    public VariantData(List<?> value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * A map; the keys are held as text, the values as in {@link #VariantData(List)}.
     */
    public VariantData(Map<?, ?> value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * The default value of the type (see VariantDataTypes.getDefaultValue).
     */
    public VariantData(VariantDataTypes type)
    {
        assign(type.getDefaultValue());
    }

    /**
     * Takes the value's type from its class, see {@link #set(Object)}.
     */
    public VariantData(Object value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Copies the value.
     */
    public VariantData(PrimitiveVariantData value) throws DataConversionException
    {
        copyFrom(value);
    }

    /**
     * Copies the value.
     */
    public VariantData(VariantData value) throws DataConversionException
    {
        copyFrom(value);
    }

    /**
     * The text, or the default text when it is null or empty.
     */
    public VariantData(String value, String defaultValue)
    {
        assign(isEmpty(value) ? defaultValue : value);
    }

    /**
     * The text read as a boolean, or the default when it is null, empty or not a boolean.
     */
    public VariantData(String value, boolean defaultValue)
    {
        parseOrDefault(value, Boolean.valueOf(defaultValue));
    }

    /**
     * The text read as an integer, or the default when it is null, empty or not an integer.
     */
    public VariantData(String value, int defaultValue)
    {
        parseOrDefault(value, Integer.valueOf(defaultValue));
    }

    /**
     * The text read as a double, or the default when it is null, empty or not a number.
     */
    public VariantData(String value, double defaultValue)
    {
        parseOrDefault(value, Double.valueOf(defaultValue));
    }

    /**
     * The text read as a value of the default's type, or the default when the text is null,
     * empty or cannot be read so.
     */
    public VariantData(String value, Object defaultValue) throws DataConversionException
    {
        assignOrFail(defaultValue);
        parseOrDefault(value, defaultValue);
    }

    /**
     * Holds the text read as the type of the default, or the default when the text is null,
     * empty or cannot be read so.
     */
    private void parseOrDefault(String value, Object defaultValue)
    {
        assign(defaultValue);
        if (!isEmpty(value))
        {
            VariantDataTypes type = getType();
            VariantData parsed = new VariantData(value);
            try
            {
                if (type == VariantDataTypes.NULL || parsed.changePrimaryType(type, false))
                    copyFrom(parsed);
            }
            catch (DataConversionException e)
            {
                // keeps the default
            }
        }
    }

    /**
     * The text parsed as XML; text that is not XML leaves the given (empty) XML object.
     */
    public VariantData(String value, XMLDataType xml)
    {
        if (xml == null)
            xml = new XMLDataType();
        try
        {
            if (!isEmpty(value))
                xml.assignXmlWithBOM(value);
        }
        catch (IllegalArgumentException e)
        {
            // keeps the XML as it was
        }
        assign(xml);
    }

    /**
     * Returns the current time.
     */
    public static VariantData now()
    {
        VariantData now = new VariantData();
        now.set(Calendar.getInstance());
        return now;
    }

    /**
     * Reads the text as a value of the type; null text gives the type's default value.
     */
    public static VariantData createVariantDataByType(VariantDataTypes type, String text) throws DataConversionException
    {
        if (text == null)
            return new VariantData(type);
        VariantData value = new VariantData(text);
        if (type != VariantDataTypes.STRING && type != VariantDataTypes.UNKNOWN)
            value.changePrimaryType(type, true);
        return value;
    }

    /**
     * Reads the text as a value of the type of the given schema name.
     */
    public static VariantData createVariantDataByType(String typeName, String text) throws DataConversionException
    {
        return createVariantDataByType(VariantDataTypes.getTypeFromSchema(typeName), text);
    }

    /**
     * Rebuilds a value from its text (its toString), as a string value; the receiver converts it
     * to the type it needs.
     */
    public static VariantData createVariantByStringRepresentation(String text)
    {
        return new VariantData(text);
    }

    public boolean isVariable()
    {
        return this.variable;
    }

    public void setVariable(boolean variable)
    {
        this.variable = variable;
    }

    /**
     * Returns a copy of the value.
     */
    public VariantData cloneData() throws DataConversionException
    {
        return new VariantData(this);
    }

    public List<PrimitiveVariantData> listValue() throws DataConversionException
    {
        if (isNull())
            return null;
        convertTo(VariantDataTypes.LIST, true);
        return this.listVal;
    }

    public Map<String, PrimitiveVariantData> mapValue() throws DataConversionException
    {
        if (isNull())
            return null;
        convertTo(VariantDataTypes.MAP, true);
        return this.mapVal;
    }

    public BinaryData binaryValue() throws DataConversionException
    {
        if (isNull())
            return null;
        convertTo(VariantDataTypes.BINARY, true);
        return this.binVal;
    }

    public PasswordData passwordValue() throws DataConversionException
    {
        if (isNull())
            return null;
        convertTo(VariantDataTypes.PASSWORD, true);
        return this.pwdVal;
    }

    /**
     * Returns the value as an object of its own type, see getObjectByType.
     */
    public Object getObject() throws DataConversionException
    {
        return getObjectByType(getType());
    }

    /**
     * Returns the value as it is held in its primary type.
     */
    public Object getRawObject() throws DataConversionException
    {
        return getPrimaryValue();
    }

    /**
     * Returns the value converted to the type, as an object of the type's first class (String,
     * Integer, ..., Calendar, XMLDataType, BinaryData, PasswordData, List, Map); null for NULL.
     */
    public Object getObjectByType(VariantDataTypes type) throws DataConversionException
    {
        switch (type)
        {
            case STRING:
                return stringValue();
            case INTEGER:
                return intValue();
            case LONG:
                return longValue();
            case DOUBLE:
                return doubleValue();
            case FLOAT:
                return floatValue();
            case SHORT:
                return shortValue();
            case BYTE:
                return byteValue();
            case BOOLEAN:
                return Boolean.valueOf(booleanValue());
            case CALENDAR:
                return calendarValue();
            case XML:
                return xmlValue();
            case BINARY:
                return binaryValue();
            case PASSWORD:
                return passwordValue();
            case LIST:
                return listValue();
            case MAP:
                return mapValue();
            case NULL:
                return null;
            default:
                throw new DataConversionException(failure(type));
        }
    }

    @Override
    protected boolean convertFromXml(VariantDataTypes toType, boolean force) throws DataConversionException
    {
        switch (toType)
        {
            case BINARY:
                setValue(new BinaryData(ConversionUtil.xmlToString(this.xmlVal).getBytes(StandardCharsets.UTF_8), "text/xml", "UTF-8"));
                return true;
            case LIST:
                setValue(singleItemList());
                return true;
            default:
                return super.convertFromXml(toType, force);
        }
    }

    @Override
    protected boolean convertFromValue(VariantDataTypes toType) throws DataConversionException
    {
        switch (this.initialType)
        {
            case LIST:
                return convertFromList(toType);
            case MAP:
                return convertFromMap(toType);
            case BINARY:
                if (toType == VariantDataTypes.STRING)
                {
                    setValue(Base64.getEncoder().encodeToString(dataOf(this.binVal)));
                    return true;
                }
                if (toType == VariantDataTypes.XML)
                    return fromText(toType, new String(dataOf(this.binVal), StandardCharsets.UTF_8));
                return false;
            case PASSWORD:
                return fromText(toType, this.pwdVal.getValue());
            case STRING:
                return super.convertFromValue(toType);
            default:
                break;
        }
        switch (toType)
        {
            case LIST:
                setValue(singleItemList());
                return true;
            case BINARY:
            case PASSWORD:
            case MAP:
                convertTo(VariantDataTypes.STRING, true);
                return fromText(toType, this.strVal);
            default:
                return super.convertFromValue(toType);
        }
    }

    private boolean convertFromList(VariantDataTypes toType) throws DataConversionException
    {
        if (toType == VariantDataTypes.STRING)
        {
            setValue(ConversionUtil.listToString(this.listVal));
            return true;
        }
        if (toType == VariantDataTypes.XML)
        {
            Document doc = XMLHandler.createDocument();
            Element root = doc.createElement("List");
            doc.appendChild(root);
            for (PrimitiveVariantData item : this.listVal)
            {
                root.appendChild(itemElement(doc, item));
            }
            setValue(new XMLDataType(doc));
            return true;
        }
        return false;
    }

    private boolean convertFromMap(VariantDataTypes toType) throws DataConversionException
    {
        switch (toType)
        {
            case STRING:
                setValue(ConversionUtil.mapToString(this.mapVal));
                return true;
            case LIST:
                setValue(new ArrayList<PrimitiveVariantData>(this.mapVal.values()));
                return true;
            case XML:
                Document doc = XMLHandler.createDocument();
                Element root = doc.createElement("Map");
                doc.appendChild(root);
                for (Map.Entry<String, PrimitiveVariantData> entry : this.mapVal.entrySet())
                {
                    Element item = itemElement(doc, entry.getValue());
                    item.setAttribute("Name", entry.getKey());
                    root.appendChild(item);
                }
                setValue(new XMLDataType(doc));
                return true;
            default:
                return false;
        }
    }

    /**
     * Makes an Item element holding the item's XML or text.
     */
    private static Element itemElement(Document doc, PrimitiveVariantData item) throws DataConversionException
    {
        Element element = doc.createElement("Item");
        if (item == null || item.isNull())
            return element;
        if (item.getType() == VariantDataTypes.XML)
        {
            Node node = item.xmlValue().getNode();
            if (node instanceof Document)
                node = ((Document) node).getDocumentElement();
            if (node != null)
                element.appendChild(doc.importNode(node, true));
        }
        else
            element.setTextContent(item.stringValue());
        return element;
    }

    @Override
    protected boolean fromText(VariantDataTypes toType, String text) throws DataConversionException
    {
        switch (toType)
        {
            case BINARY:
                try
                {
                    setValue(new BinaryData(Base64.getDecoder().decode(text.trim())));
                }
                catch (IllegalArgumentException e)
                {
                    throw new DataConversionException("The text is not Base64 binary data", e);
                }
                return true;
            case PASSWORD:
                setValue(new PasswordData(text));
                return true;
            case LIST:
                List<PrimitiveVariantData> list = new ArrayList<PrimitiveVariantData>();
                if (text.length() > 0)
                {
                    for (String item : text.split(",", -1))
                    {
                        list.add(new PrimitiveVariantData(item));
                    }
                }
                setValue(list);
                return true;
            case MAP:
                Map<String, PrimitiveVariantData> map = new LinkedHashMap<String, PrimitiveVariantData>();
                if (text.trim().length() > 0)
                {
                    for (String pair : text.split(","))
                    {
                        int eq = pair.indexOf('=');
                        if (eq < 0)
                            throw new DataConversionException("'" + pair + "' is not a name=value pair");
                        map.put(pair.substring(0, eq).trim(), new PrimitiveVariantData(pair.substring(eq + 1)));
                    }
                }
                setValue(map);
                return true;
            default:
                return super.fromText(toType, text);
        }
    }

    private List<PrimitiveVariantData> singleItemList()
    {
        List<PrimitiveVariantData> list = new ArrayList<PrimitiveVariantData>();
        PrimitiveVariantData item = new PrimitiveVariantData();
        item.set(this);
        list.add(item);
        return list;
    }

    private static byte[] dataOf(BinaryData data)
    {
        return (data == null || data.getData() == null) ? new byte[0] : data.getData();
    }

    @Override
    protected Object getPrimaryValue()
    {
        switch (this.initialType)
        {
            case LIST:
                return this.listVal;
            case MAP:
                return this.mapVal;
            case BINARY:
                return this.binVal;
            case PASSWORD:
                return this.pwdVal;
            default:
                return super.getPrimaryValue();
        }
    }

    @Override
    protected boolean assignOther(Object value)
    {
        if (value instanceof List)
        {
            List<PrimitiveVariantData> list = new ArrayList<PrimitiveVariantData>();
            for (Object item : (List<?>) value)
            {
                list.add(toItem(item));
            }
            setValue(list);
        }
        else if (value instanceof Map)
        {
            Map<String, PrimitiveVariantData> map = new LinkedHashMap<String, PrimitiveVariantData>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                map.put(String.valueOf(entry.getKey()), toItem(entry.getValue()));
            }
            setValue(map);
        }
        else if (value instanceof BinaryData)
            setValue((BinaryData) value);
        else if (value instanceof byte[])
            setValue(new BinaryData((byte[]) value));
        else if (value instanceof PasswordData)
            setValue((PasswordData) value);
        else
            return false;
        return true;
    }

    private static PrimitiveVariantData toItem(Object item)
    {
        if (item instanceof PrimitiveVariantData)
            return (PrimitiveVariantData) item;
        PrimitiveVariantData value = new PrimitiveVariantData();
        value.set(item);
        return value;
    }

    @Override
    protected void copyFrom(PrimitiveVariantData other)
    {
        super.copyFrom(other);
        if (other instanceof VariantData)
        {
            VariantData v = (VariantData) other;
            this.listVal = (v.listVal == null) ? null : new ArrayList<PrimitiveVariantData>(v.listVal);
            this.mapVal = (v.mapVal == null) ? null : new LinkedHashMap<String, PrimitiveVariantData>(v.mapVal);
            this.binVal = v.binVal;
            this.pwdVal = v.pwdVal;
        }
    }

    @Override
    protected void clearAllBut(VariantDataTypes type)
    {
        if (type != VariantDataTypes.LIST)
            this.listVal = null;
        if (type != VariantDataTypes.MAP)
            this.mapVal = null;
        if (type != VariantDataTypes.BINARY)
            this.binVal = null;
        if (type != VariantDataTypes.PASSWORD)
            this.pwdVal = null;
        super.clearAllBut(type);
    }

    /**
     * Replaces the value by a copy of the given one.
     */
    protected void setValue(VariantData value)
    {
        assign(value);
    }

    protected void setValue(List<PrimitiveVariantData> value)
    {
        this.listVal = value;
        this.types |= VariantDataTypes.LIST.getBitValue();
    }

    protected void setValue(Map<String, PrimitiveVariantData> value)
    {
        this.mapVal = value;
        this.types |= VariantDataTypes.MAP.getBitValue();
    }

    protected void setValue(BinaryData value)
    {
        this.binVal = value;
        this.types |= VariantDataTypes.BINARY.getBitValue();
    }

    protected void setValue(PasswordData value)
    {
        this.pwdVal = value;
        this.types |= VariantDataTypes.PASSWORD.getBitValue();
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }
}
