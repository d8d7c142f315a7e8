package com.sap.lhcommon.properties;

/**
 * The type of a configuration property and the limits of its values: a name of the kind of value
 * ("integer", "boolean", "String", "list" ...), with a numeric range (for text, the range of its
 * length) or a list of allowed values.
 */
public class PropertyType
{
    private final String type;
    private final double min;
    private final double max;
    private final boolean required;
    private final String[] values;

    /**
     * A type with values from 0 up to max (for text: at most max characters).
     */
    public PropertyType(String type, double max)
    {
        this(type, 0, max, false, null);
    }

    /**
     * A type with values from 0 up to max that must be given when required is set.
     */
    public PropertyType(String type, double max, boolean required)
    {
        this(type, 0, max, required, null);
    }

    /**
     * A type with values from min up to max.
     */
    public PropertyType(String type, double min, double max)
    {
        this(type, min, max, false, null);
    }

    /**
     * A type whose value is one of the given values.
     */
    public PropertyType(String type, String[] values)
    {
        this(type, 0, Double.MAX_VALUE, false, values);
    }

    private PropertyType(String type, double min, double max, boolean required, String[] values)
    {
        this.type = type;
        this.min = min;
        this.max = max;
        this.required = required;
        this.values = values == null ? null : values.clone();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(String.valueOf(type));
        if (values != null)
        {
            sb.append(" of ").append(java.util.Arrays.toString(values));
        }
        else
        {
            sb.append(" [").append(min).append(", ").append(max).append(']');
        }
        if (required)
        {
            sb.append(", required");
        }
        return sb.toString();
    }
}
