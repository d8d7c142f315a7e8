package com.sap.lhcommon.properties;

/**
 * A named configuration value of a given property type.
 */
public class Property
{
    private final PropertyType type;
    private final String name;
    private String value;

    public Property(PropertyType type, String name)
    {
        this.type = type;
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Sets the value and returns this property, so that calls can be chained.
     */
    public Property setValue(String value)
    {
        this.value = value;
        return this;
    }

    @Override
    public String toString()
    {
        return name + "=" + value + " (" + type + ")";
    }
}
