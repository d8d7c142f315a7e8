package com.sap.xmii.Illuminator.util;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.TimeUtil;

import java.text.Collator;
import java.util.Date;

/**
 * The Variant class is a wrapper for several base-types such as
 * <ul>
 * <li>byte</li>
 * <li>double</li>
 * <li>int</li>
 * <li>long</li>
 * <li>boolean</li>
 * <li>Date</li>
 * <li>String</li>
 * </ul>
 * The value is held as a String and converted on request.
 */
public class Variant {
    private String sValue;

    public Variant(int val) {
        super();
        sValue = Integer.toString(val);
    }

    /**
     * Compares this variant to another. Since variants can hold multiple data
     * types, a variant can only be compared to another variant.
     * 
     * @param elem
     *            A variant
     * @return The compare result according to the rules in
     *         <code>Comparable</code>.
     */
    public int compareTo(Object elem) {
        if (elem instanceof Variant) {
            return (Collator.getInstance()).compare(this.toString(), elem.toString());
        }
        throw new UnsupportedOperationException("Variants can only be compared to other Variants.");
    }

    /**
     * Creates a new instance of the constructors data type.
     * 
     * @param val
     *            - byte value to be stored in this object
     */
    public Variant(byte val) {
        super();
        sValue = Byte.toString(val);
    }

    /**
     * Creates a new instance of the constructors data type.
     * 
     * @param val
     *            - double value to be stored in this object
     */
    public Variant(double val) {
        super();
        sValue = Double.toString(val);
    }

    /**
     * Creates a new instance of the constructors data type.
     * 
     * @param val
     *            - long value to be stored in this object
     */
    public Variant(long val) {
        super();
        sValue = Long.toString(val);
    }

    /**
     * Creates a new instance of the constructors data type.
     * 
     * @param val
     *            - Boolean value to be stored in this object
     */
    public Variant(boolean val) {
        super();
        sValue = Boolean.toString(val);
    }

    /**
     * Creates a new instance of the constructors data type.
     * 
     * @param val
     *            - the Date object to be stored in this object
     */
    public Variant(java.util.Date val) {
        super();
        sValue = TimeUtil.timeToFormattedString(val.getTime(), "yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * Creates a new instance of the constructors data type.
     * 
     * @param val
     *            - String value to be stored in this object
     */
    public Variant(String val) {
        super();
        sValue = val;
    }

    /**
     * Returns the enclosed value object as a byte
     * 
     * @return The byte value found in this object
     * @throws InvalidVariantTypeException
     *             If the contained value cannot be represented as a byte
     */
    public byte getByte() throws InvalidVariantTypeException {
        try {
            return Byte.parseByte(sValue);
        } catch (Exception e) {
            throw new InvalidVariantTypeException();
        }
    }

    /**
     * Returns the enclosed value object as a double.
     * 
     * @return The double value found in this object
     * @throws InvalidVariantTypeException
     *             If the contained value cannot be represented as a double
     */
    public double getDouble() throws InvalidVariantTypeException {
        try {
            return Double.parseDouble(sValue);
        } catch (Exception e) {
            throw new InvalidVariantTypeException();
        }
    }

    /**
     * Returns the enclosed value object as an int.
     * 
     * @return The int value found in this object
     * @throws InvalidVariantTypeException
     *             If the contained value cannot be represented as an int
     */
    public int getInt() throws InvalidVariantTypeException {
        try {
            return Integer.parseInt(sValue);
        } catch (Exception e) {
            throw new InvalidVariantTypeException();
        }
    }

    /**
     * Returns the enclosed value object as a long.
     * 
     * @return The long value found in this object
     * @throws InvalidVariantTypeException
     *             If the contained value cannot be represented as a long
     */
    public long getLong() throws InvalidVariantTypeException {
        try {
            return Long.parseLong(sValue);
        } catch (Exception e) {
            throw new InvalidVariantTypeException();
        }
    }

    /**
     * Returns the enclosed value object as a date.
     * 
     * @return The Date value found in this object
     * @throws InvalidVariantTypeException
     *             If the contained value cannot be represented as a Date
     */
    public Date getDate() throws InvalidVariantTypeException {
        try {
            // we cannot assume that the String returned by toString() is
            // parseable into the same Date again!!

            // yyyy-MM-dd'T'HH:mm:ss
            long l = TimeUtil.stringToTime(sValue,"yyyy-MM-dd'T'HH:mm:ss");
            Date d = new Date(l);
            return d;
        } catch (Exception e) {
            throw new InvalidVariantTypeException();
        }
    }

    /**
     * Returns the enclosed value object as a String
     * 
     * @throws InvalidVariantTypeException
     *             If the contained value cannot be represented as a String
     * @return The String value found in this
     */
    public String getString() throws InvalidVariantTypeException {
        try {
            return sValue;
        } catch (Exception e) {
            throw new InvalidVariantTypeException();
        }
    }

    /**
     * Returns the enclosed value object as a boolean
     * 
     * @throws InvalidVariantTypeException
     *             If the contained value cannot be represented as a Boolean
     * @return The boolean value found in this
     */
    public boolean getBoolean() throws InvalidVariantTypeException {
        try {
            return ConversionUtil.safeStringToBoolean(sValue, false);
        }catch (Exception e) {
            throw new InvalidVariantTypeException();
        }
    }

    /**
     * Returns a String representation of the enclosed value object. This method
     * will never throw an exception.
     * 
     * @return The String representation of the enclosed value object.
     */
    public String toString() {
        try {
            return getString();
        } catch (Exception e) {
            // suppress this error
        }
        return "---";
    }
}
