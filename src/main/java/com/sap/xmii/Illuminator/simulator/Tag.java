/*
 * Simulated tag: a named value with a min/max range, a type code, a writable flag and a stored
 * string value. Writable tags report their stored value; other tags compute values from their
 * TagFunction, clamped to the range when read as a double.
 */
package com.sap.xmii.Illuminator.simulator;

import com.sap.lhcommon.util.StringUtil;

public class Tag {

    private String name = null;
    private double min;
    private double max;
    private String configName;
    private boolean writable = false;
    private TagFunction f = null;

    /**
     * Type codes must stay contiguous from DISCRETE_TYPE to STRING_TYPE because setType
     * range-checks against the two ends.
     */
    public static final int DISCRETE_TYPE = 0;
    public static final int ANALOG_TYPE = 1;
    public static final int STRING_TYPE = 2;
    private int Type = ANALOG_TYPE;
    private String _storedValue = "";

    public Tag(String name) {
        this.name = name;
    }

    public void setStoredValue(double d) {
        _storedValue = String.valueOf(d);
    }
    public void setStoredValue(String d) {
        _storedValue = d;
    }
    /**
     * An empty or null stored value yields Double.MIN_VALUE, the smallest positive double rather
     * than the most negative; a non-numeric string throws NumberFormatException.
     */
    public double getStoredDouble() {
        if (!StringUtil.isNullOrEmpty(_storedValue)) {
          return Double.parseDouble(_storedValue);
        }else {
          return Double.MIN_VALUE;
        }
    }
    public String getStoredString() {
      return _storedValue;
    }

    public void setInstanceName(String name) {
        this.configName = name;
    }

    public String getInstanceName() {
        return configName;
    }

    public void setWritable(boolean b) {
        writable = b;
    }

    /**
     * Any code outside 0 to 2 falls back to Analog, e.g. setType(7) stores ANALOG_TYPE.
     */
    public void setType(int i) {
        if(i >= DISCRETE_TYPE && i <= STRING_TYPE){
          Type = i;
        }else{
          Type = ANALOG_TYPE;
        }
    }
    public int getType() {
       return Type;
    }

    public String getName() {
        return name;
    }

    public TagFunction getFunction() {
        return f;
    }

    public void setFunction(TagFunction tf) {
        f = tf;
    }

    public void setMax(double d) {
        max = d;
    }

    public void setMin(double d) {
        min = d;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    /**
     * Writable tags return the stored value unclamped; otherwise the function result is clamped,
     * so with min 0 and max 100 a result of 120 becomes 100. A non-writable tag needs a function
     * set first.
     */
    public double getDoubleValue(int nTotalRows, int nRow, long lTime) {
        if (writable) {
            return getStoredDouble();
        }
        double y = f.getDoubleValue(nTotalRows, nRow, lTime);
        if (y < min) {
            y = min;
        } else if (y > max) {
            y = max;
        }
        return y;
    }

    public String getStringValue(int nTotalRows, int nRow, long lTime) {
        if (writable) {
            return getStoredString();
        }
        return (f.getStringValue(nTotalRows, nRow, lTime));
    }

    public boolean getWritable() {
        return writable;
    }

}
