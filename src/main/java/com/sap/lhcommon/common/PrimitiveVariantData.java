package com.sap.lhcommon.common;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.xml.XMLDataType;

/**
 * A dynamically typed value: a string, a number, a boolean, a date (Calendar) or XML, or null.
 * The value keeps the type it was given (its primary type, see getType) and converts to any other
 * type on request; each form it has been converted to is kept (the bits of the held forms are in
 * {@code types}) until the value changes. A conversion that cannot be done raises
 * DataConversionException. Text is read strictly: numbers as Java writes them, booleans as
 * "true"/"false" (or "1"/"0"), dates in the XML format yyyy-MM-dd'T'HH:mm:ss. Numbers convert to
 * booleans (zero is false) and to dates (milliseconds since 1970); XML converts to the scalar
 * types through its text content and to a string as the serialized document. Converting a null
 * value gives null (or zero and false for the numbers and booleans).
 *
 * VariantData adds lists, maps, binary data and passwords.
 */
public class PrimitiveVariantData implements Serializable, Comparable<Object>
{
    private static final long serialVersionUID = 1L;

    /** The type the value was given. */
    protected VariantDataTypes initialType = VariantDataTypes.NULL;

    /** The bits of the types whose form is held in the fields below. */
    protected int types = 0;

    protected String strVal;
    protected Integer intVal;
    protected Long lngVal;
    protected Double dblVal;
    protected Float fltVal;
    protected Short shtVal;
    protected Byte bytVal;
    protected Boolean blnVal;
    protected Calendar calVal;
    protected XMLDataType xmlVal;

    /**
     * A null value.
     */
    public PrimitiveVariantData()
    {
    }

    public PrimitiveVariantData(String value)
    {
        assign(value);
    }

    public PrimitiveVariantData(boolean value)
    {
        assign(Boolean.valueOf(value));
    }

    public PrimitiveVariantData(long value)
    {
        assign(Long.valueOf(value));
    }

    public PrimitiveVariantData(double value)
    {
        assign(Double.valueOf(value));
    }

    public PrimitiveVariantData(Calendar value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Holds the date (a java.sql.Timestamp, Date or Time too) as a Calendar.
     */
    public PrimitiveVariantData(Date value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Takes the value's type from its class, see {@link #set(Object)}.
     */
    public PrimitiveVariantData(Object value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Copies the value.
     */
    public PrimitiveVariantData(PrimitiveVariantData value) throws DataConversionException
    {
        assignOrFail(value);
    }

    /**
     * Reads the text as a value of the given type; null text gives the type's default value.
     */
    public static PrimitiveVariantData createPrimitiveVariantDataByType(VariantDataTypes type, String text)
        throws DataConversionException
    {
        return VariantData.createVariantDataByType(type, text);
    }

    public VariantDataTypes getType()
    {
        return this.initialType;
    }

    public boolean isNull()
    {
        return this.initialType == VariantDataTypes.NULL;
    }

    /**
     * Replaces the value. The new type follows the value's class: String, the boxed numbers,
     * Boolean, Calendar and Date, XMLDataType, DOM documents and nodes (as XML), another variant
     * (copied), null (NULL); VariantData also takes lists, maps, byte arrays, BinaryData and
     * PasswordData. Any other object is held as its text.
     */
    public void set(Object value)
    {
        if (!assign(value))
        {
            setValue(value.toString());
            this.initialType = VariantDataTypes.STRING;
        }
    }

    public String stringValue() throws DataConversionException
    {
        if (isNull())
            return null;
        convertTo(VariantDataTypes.STRING, true);
        return this.strVal;
    }

    public Integer intValue() throws DataConversionException
    {
        if (isNull())
            return Integer.valueOf(0);
        convertTo(VariantDataTypes.INTEGER, true);
        return this.intVal;
    }

    public Long longValue() throws DataConversionException
    {
        if (isNull())
            return Long.valueOf(0L);
        convertTo(VariantDataTypes.LONG, true);
        return this.lngVal;
    }

    public Double doubleValue() throws DataConversionException
    {
        if (isNull())
            return Double.valueOf(0.0);
        convertTo(VariantDataTypes.DOUBLE, true);
        return this.dblVal;
    }

    public Float floatValue() throws DataConversionException
    {
        if (isNull())
            return Float.valueOf(0.0f);
        convertTo(VariantDataTypes.FLOAT, true);
        return this.fltVal;
    }

    public Short shortValue() throws DataConversionException
    {
        if (isNull())
            return Short.valueOf((short) 0);
        convertTo(VariantDataTypes.SHORT, true);
        return this.shtVal;
    }

    public Byte byteValue() throws DataConversionException
    {
        if (isNull())
            return Byte.valueOf((byte) 0);
        convertTo(VariantDataTypes.BYTE, true);
        return this.bytVal;
    }

    public Boolean booleanValue() throws DataConversionException
    {
        if (isNull())
            return Boolean.FALSE;
        convertTo(VariantDataTypes.BOOLEAN, true);
        return this.blnVal;
    }

    public Calendar calendarValue() throws DataConversionException
    {
        if (isNull())
            return null;
        convertTo(VariantDataTypes.CALENDAR, true);
        return this.calVal;
    }

    public XMLDataType xmlValue() throws DataConversionException
    {
        if (isNull())
            return null;
        convertTo(VariantDataTypes.XML, true);
        return this.xmlVal;
    }

    /**
     * Converts the value to the type, which becomes its primary type; the other forms are
     * dropped. A null value stays null, and NULL (the type of a variable that holds no value yet)
     * leaves the value as it is. When the conversion fails, force decides: true raises
     * DataConversionException, false leaves the value as it was and returns false.
     */
    public boolean changePrimaryType(VariantDataTypes type, boolean force) throws DataConversionException
    {
        if (isNull() || type == this.initialType || type == VariantDataTypes.NULL)
            return true;
        if (!convertTo(type, force))
            return false;
        this.initialType = type;
        clearAllBut(type);
        return true;
    }

    /**
     * Makes the form of the given type available. Returns true when it is held afterwards; when
     * it cannot be made, force decides between raising DataConversionException and returning
     * false. Subclasses override it to refresh the value before it is read.
     */
    protected boolean convertTo(VariantDataTypes type, boolean force) throws DataConversionException
    {
        if (isNull() || (this.types & type.getBitValue()) != 0)
            return true;
        try
        {
            if (this.initialType == VariantDataTypes.XML)
                convertFromXml(type, force);
            else
                convertFromValue(type);
        }
        catch (DataConversionException e)
        {
            if (force)
                throw e;
            return false;
        }
        catch (RuntimeException e)
        {
            if (force)
                throw new DataConversionException(failure(type) + ": " + e.getMessage(), e);
            return false;
        }
        if ((this.types & type.getBitValue()) != 0)
            return true;
        if (force)
            throw new DataConversionException(failure(type));
        return false;
    }

    /**
     * Converts an XML value to the type: the scalar types are read from the text content of
     * the XML, a string is the serialized XML. Returns true when a form was added.
     */
    protected boolean convertFromXml(VariantDataTypes toType, boolean force) throws DataConversionException
    {
        if ((this.types & toType.getBitValue()) != 0)
            return false;
        if (toType == VariantDataTypes.STRING)
        {
            setValue(ConversionUtil.xmlToString(this.xmlVal));
            return true;
        }
        return fromText(toType, xmlText());
    }

    /**
     * Converts a value that is not XML to the type. Returns true when a form was added.
     */
    protected boolean convertFromValue(VariantDataTypes toType) throws DataConversionException
    {
        Object raw = getPrimaryValue();
        if (raw instanceof String)
            return fromText(toType, (String) raw);
        if (raw instanceof Number)
        {
            Number n = (Number) raw;
            switch (toType)
            {
                case STRING:
                    setValue(String.valueOf(n));
                    return true;
                case BOOLEAN:
                    setValue(Boolean.valueOf(n.doubleValue() != 0.0));
                    return true;
                case CALENDAR:
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(n.longValue());
                    setValue(cal);
                    return true;
                default:
                    return fromNumber(toType, n);
            }
        }
        if (raw instanceof Boolean)
        {
            boolean b = ((Boolean) raw).booleanValue();
            if (toType == VariantDataTypes.STRING)
            {
                setValue(ConversionUtil.booleanToString(b));
                return true;
            }
            if (toType.isNumerical())
                return fromNumber(toType, Integer.valueOf(ConversionUtil.booleanToInteger(b)));
            return false;
        }
        if (raw instanceof Calendar)
        {
            Calendar cal = (Calendar) raw;
            if (toType == VariantDataTypes.STRING)
            {
                setValue(ConversionUtil.calendarToString(cal));
                return true;
            }
            if (toType == VariantDataTypes.LONG || toType == VariantDataTypes.DOUBLE)
                return fromNumber(toType, Long.valueOf(cal.getTimeInMillis()));
            return false;
        }
        return false;
    }

    /**
     * Reads the text as the type.
     */
    protected boolean fromText(VariantDataTypes toType, String text) throws DataConversionException
    {
        switch (toType)
        {
            case STRING:
                setValue(text);
                return true;
            case INTEGER:
                setValue(Integer.valueOf(ConversionUtil.stringToInteger(text)));
                return true;
            case LONG:
                setValue(Long.valueOf(ConversionUtil.stringToLong(text)));
                return true;
            case DOUBLE:
                setValue(Double.valueOf(ConversionUtil.stringToDouble(text)));
                return true;
            case FLOAT:
                setValue(Float.valueOf(ConversionUtil.stringToFloat(text)));
                return true;
            case SHORT:
                setValue(Short.valueOf(ConversionUtil.stringToShort(text)));
                return true;
            case BYTE:
                setValue(Byte.valueOf(ConversionUtil.stringToByte(text)));
                return true;
            case BOOLEAN:
                setValue(Boolean.valueOf(ConversionUtil.stringToBoolean(text)));
                return true;
            case CALENDAR:
                setValue(ConversionUtil.stringToCalendar(text));
                return true;
            case XML:
                XMLDataType xml = new XMLDataType();
                try
                {
                    xml.assignXmlWithBOM(text == null ? "" : text.trim());
                }
                catch (IllegalArgumentException e)
                {
                    throw new DataConversionException("Cannot convert the text to XML: " + e.getMessage(), e);
                }
                setValue(xml);
                return true;
            default:
                return false;
        }
    }

    /**
     * Narrows or widens the number to the numeric type; a number out of the type's range raises
     * DataConversionException.
     */
    private boolean fromNumber(VariantDataTypes toType, Number n) throws DataConversionException
    {
        double d = n.doubleValue();
        switch (toType)
        {
            case INTEGER:
                checkRange(d, Integer.MIN_VALUE, Integer.MAX_VALUE, toType);
                setValue(Integer.valueOf(n.intValue()));
                return true;
            case LONG:
                checkRange(d, Long.MIN_VALUE, Long.MAX_VALUE, toType);
                setValue(Long.valueOf(n.longValue()));
                return true;
            case SHORT:
                checkRange(d, Short.MIN_VALUE, Short.MAX_VALUE, toType);
                setValue(Short.valueOf(n.shortValue()));
                return true;
            case BYTE:
                checkRange(d, Byte.MIN_VALUE, Byte.MAX_VALUE, toType);
                setValue(Byte.valueOf(n.byteValue()));
                return true;
            case DOUBLE:
                setValue(Double.valueOf(d));
                return true;
            case FLOAT:
                setValue(Float.valueOf(n.floatValue()));
                return true;
            default:
                return false;
        }
    }

    private static void checkRange(double d, double min, double max, VariantDataTypes type) throws DataConversionException
    {
        if (Double.isNaN(d) || d < min || d > max)
            throw new DataConversionException("The number " + d + " is out of the range of " + type.getName());
    }

    /**
     * Returns the text content of the XML value.
     */
    private String xmlText()
    {
        if (this.xmlVal == null || this.xmlVal.isEmpty())
            return "";
        Node node = this.xmlVal.getNode();
        if (node instanceof Document)
            node = ((Document) node).getDocumentElement();
        return (node == null) ? "" : node.getTextContent();
    }

    protected String failure(VariantDataTypes type)
    {
        return "Cannot convert " + this.initialType.getName() + " value to " + type.getName();
    }

    /**
     * Returns the value in its primary type: a String, a boxed number, a Boolean, a Calendar or
     * an XMLDataType; null for a null value.
     */
    protected Object getPrimaryValue()
    {
        switch (this.initialType)
        {
            case STRING:
                return this.strVal;
            case INTEGER:
                return this.intVal;
            case LONG:
                return this.lngVal;
            case DOUBLE:
                return this.dblVal;
            case FLOAT:
                return this.fltVal;
            case SHORT:
                return this.shtVal;
            case BYTE:
                return this.bytVal;
            case BOOLEAN:
                return this.blnVal;
            case CALENDAR:
                return this.calVal;
            case XML:
                return this.xmlVal;
            default:
                return null;
        }
    }

    /**
     * Replaces the value by the given object, its type following the object's class. Returns
     * false, leaving the value null, when the object is of no class that a variant holds.
     */
    protected boolean assign(Object value)
    {
        if (value instanceof PrimitiveVariantData)
        {
            if (value != this)
            {
                copyFrom((PrimitiveVariantData) value);
                // a list, map, binary or password given to a primitive value is held as its text
                if (!isNull() && getPrimaryValue() == null)
                {
                    String text = value.toString();
                    clear();
                    setValue(text);
                    this.initialType = VariantDataTypes.STRING;
                }
            }
            return true;
        }
        clear();
        if (value == null)
            return true;
        if (value instanceof String)
            setValue((String) value);
        else if (value instanceof Integer)
            setValue((Integer) value);
        else if (value instanceof Long)
            setValue((Long) value);
        else if (value instanceof Double)
            setValue((Double) value);
        else if (value instanceof Float)
            setValue((Float) value);
        else if (value instanceof Short)
            setValue((Short) value);
        else if (value instanceof Byte)
            setValue((Byte) value);
        else if (value instanceof Number)
            setValue(Double.valueOf(((Number) value).doubleValue()));
        else if (value instanceof Boolean)
            setValue((Boolean) value);
        else if (value instanceof Calendar)
            setValue((Calendar) ((Calendar) value).clone());
        else if (value instanceof Date)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) value);
            setValue(cal);
        }
        else if (value instanceof XMLDataType)
            setValue((XMLDataType) value);
        else if (value instanceof Document)
            setValue(new XMLDataType((Document) value));
        else if (value instanceof Node)
            setValue(new XMLDataType((Node) value, true, true));
        else if (!assignOther(value))
            return false;
        this.initialType = typeOfHeldForm();
        return true;
    }

    /**
     * Like assign, but an object of no class that a variant holds raises
     * DataConversionException.
     */
    protected void assignOrFail(Object value) throws DataConversionException
    {
        if (!assign(value))
            throw new DataConversionException("A variant cannot hold a value of " + value.getClass().getName());
    }

    /**
     * Takes the objects that only VariantData holds; returns false when the object is none of
     * them.
     */
    protected boolean assignOther(Object value)
    {
        return false;
    }

    /**
     * Copies the value of the other variant, with a copy of its XML.
     */
    protected void copyFrom(PrimitiveVariantData other)
    {
        clear();
        if (other == null)
            return;
        this.initialType = other.initialType;
        this.types = other.types;
        this.strVal = other.strVal;
        this.intVal = other.intVal;
        this.lngVal = other.lngVal;
        this.dblVal = other.dblVal;
        this.fltVal = other.fltVal;
        this.shtVal = other.shtVal;
        this.bytVal = other.bytVal;
        this.blnVal = other.blnVal;
        this.calVal = (other.calVal == null) ? null : (Calendar) other.calVal.clone();
        if (other.xmlVal != null)
        {
            this.xmlVal = new XMLDataType(other.xmlVal.getNode(), true, true);
            this.xmlVal.setReferenceDocumentSource(other.xmlVal.getReferenceDocumentSource());
        }
    }

    /**
     * Returns the type of the single form that is held right after an assignment.
     */
    private VariantDataTypes typeOfHeldForm()
    {
        for (VariantDataTypes type : VariantDataTypes.values())
        {
            if (type.getBitValue() != 0 && (this.types & type.getBitValue()) != 0)
                return type;
        }
        return VariantDataTypes.NULL;
    }

    /**
     * Makes the value null.
     */
    protected void clear()
    {
        clearAllBut(VariantDataTypes.NULL);
        this.initialType = VariantDataTypes.NULL;
    }

    /**
     * Drops every held form but the one of the given type.
     */
    protected void clearAllBut(VariantDataTypes type)
    {
        if (type != VariantDataTypes.STRING)
            this.strVal = null;
        if (type != VariantDataTypes.INTEGER)
            this.intVal = null;
        if (type != VariantDataTypes.LONG)
            this.lngVal = null;
        if (type != VariantDataTypes.DOUBLE)
            this.dblVal = null;
        if (type != VariantDataTypes.FLOAT)
            this.fltVal = null;
        if (type != VariantDataTypes.SHORT)
            this.shtVal = null;
        if (type != VariantDataTypes.BYTE)
            this.bytVal = null;
        if (type != VariantDataTypes.BOOLEAN)
            this.blnVal = null;
        if (type != VariantDataTypes.CALENDAR)
            this.calVal = null;
        if (type != VariantDataTypes.XML)
            this.xmlVal = null;
        this.types &= type.getBitValue();
    }

    /**
     * Replaces the value by the XML, which becomes its only form.
     */
    protected void resetValue(XMLDataType value)
    {
        clear();
        if (value != null)
        {
            setValue(value);
            this.initialType = VariantDataTypes.XML;
        }
    }

    // The setValue methods add a form of the value without changing its primary type.

    protected void setValue(String value)
    {
        this.strVal = value;
        this.types |= VariantDataTypes.STRING.getBitValue();
    }

    protected void setValue(Integer value)
    {
        this.intVal = value;
        this.types |= VariantDataTypes.INTEGER.getBitValue();
    }

    protected void setValue(Long value)
    {
        this.lngVal = value;
        this.types |= VariantDataTypes.LONG.getBitValue();
    }

    protected void setValue(Double value)
    {
        this.dblVal = value;
        this.types |= VariantDataTypes.DOUBLE.getBitValue();
    }

    protected void setValue(Float value)
    {
        this.fltVal = value;
        this.types |= VariantDataTypes.FLOAT.getBitValue();
    }

    protected void setValue(Short value)
    {
        this.shtVal = value;
        this.types |= VariantDataTypes.SHORT.getBitValue();
    }

    protected void setValue(Byte value)
    {
        this.bytVal = value;
        this.types |= VariantDataTypes.BYTE.getBitValue();
    }

    protected void setValue(Boolean value)
    {
        this.blnVal = value;
        this.types |= VariantDataTypes.BOOLEAN.getBitValue();
    }

    protected void setValue(Calendar value)
    {
        this.calVal = value;
        this.types |= VariantDataTypes.CALENDAR.getBitValue();
    }

    protected void setValue(XMLDataType value)
    {
        this.xmlVal = value;
        this.types |= VariantDataTypes.XML.getBitValue();
    }

    /**
     * Orders values: null first, then numbers, booleans and dates by value when both sides are of
     * such a type, anything else by text. Another object is compared as a variant of it.
     */
    public int compareTo(Object o)
    {
        PrimitiveVariantData other;
        if (o instanceof PrimitiveVariantData)
            other = (PrimitiveVariantData) o;
        else
        {
            other = new PrimitiveVariantData();
            other.set(o);
        }
        if (isNull() || other.isNull())
            return (isNull() ? 0 : 1) - (other.isNull() ? 0 : 1);
        try
        {
            VariantDataTypes a = getType();
            VariantDataTypes b = other.getType();
            if (a.isNumerical() && b.isNumerical())
                return Double.compare(doubleValue().doubleValue(), other.doubleValue().doubleValue());
            if (a == VariantDataTypes.BOOLEAN && b == VariantDataTypes.BOOLEAN)
                return Boolean.valueOf(booleanValue()).compareTo(Boolean.valueOf(other.booleanValue()));
            if (a == VariantDataTypes.CALENDAR && b == VariantDataTypes.CALENDAR)
                return calendarValue().compareTo(other.calendarValue());
            return String.valueOf(stringValue()).compareTo(String.valueOf(other.stringValue()));
        }
        catch (DataConversionException e)
        {
            return getType().compareTo(other.getType());
        }
    }

    /**
     * Variants are equal when they are of the same type and compare as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof PrimitiveVariantData))
            return false;
        PrimitiveVariantData other = (PrimitiveVariantData) o;
        return getType() == other.getType() && compareTo(other) == 0;
    }

    @Override
    public int hashCode()
    {
        return getType().hashCode();
    }

    /**
     * Returns the value as text ("" for null, the clear text of a password).
     */
    @Override
    public String toString()
    {
        try
        {
            String s = stringValue();
            return (s == null) ? "" : s;
        }
        catch (DataConversionException e)
        {
            return "";
        }
    }
}
