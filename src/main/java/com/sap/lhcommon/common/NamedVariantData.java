package com.sap.lhcommon.common;

import com.sap.lhcommon.exceptions.DataConversionException;

/**
 * A value with a name, such as a transaction variable or a setting of the expression evaluator
 * ("LegacyMode" = true).
 */
public class NamedVariantData extends VariantData implements Named
{
    private static final long serialVersionUID = 1L;

    protected String name;

    /**
     * Takes a copy of the value.
     */
    public NamedVariantData(String name, VariantData value) throws DataConversionException
    {
        super(value);
        this.name = name;
    }

    /**
     * Takes a copy of the value.
     */
    public NamedVariantData(String name, PrimitiveVariantData value) throws DataConversionException
    {
        super(value);
        this.name = name;
    }

    public NamedVariantData(String name, String value)
    {
        super(value);
        this.name = name;
    }

    public NamedVariantData(String name, boolean value)
    {
        super(value);
        this.name = name;
    }

    /**
     * Takes the default value of the type.
     */
    public NamedVariantData(String name, VariantDataTypes type)
    {
        super(type);
        this.name = name;
    }

    /**
     * Takes the value's type from its class, see VariantData.set.
     */
    public NamedVariantData(String name, Object value) throws DataConversionException
    {
        super(value);
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns a copy of the value under the same name.
     */
    public Named cloneNamed()
    {
        return cloneNamed(this.name);
    }

    /**
     * Returns a copy of the value under the new name.
     */
    public NamedVariantData cloneNamed(String newName)
    {
        NamedVariantData copy = new NamedVariantData(newName, (String) null);
        copy.copyFrom(this);
        return copy;
    }
}
