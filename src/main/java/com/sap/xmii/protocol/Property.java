package com.sap.xmii.protocol;

import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.VariantData;

/**
 * A simple class to hold name and value pairs that are also
 * <code>VariantData</code> types.
 * 
 * @see VariantData
 */
public class Property extends VariantData
    implements Named
{
    private static final long serialVersionUID = 1L;

    /**
     * The default name for a new <code>Property</code>
     */
    protected static final String DEFAULTNAME = "Default";

    /**
     * The name of the property.
     */
    protected String name;

    /** The value of this property */
    protected VariantData value;

    /**
     * Default constructor for the <code>Property</code>.
     * 
     * Creates a new instance of a <code>Propery</code> by initializing the name
     * property to "Default" and value to null.
     */
    public Property()
    {
        // The value starts as null, so callers of getValue must handle null.
        this(DEFAULTNAME, null);
    }

    /**
     * Constructor for setting the <code>name</code> and <code>value</code> when
     * overriding the default.
     * 
     * @param name
     *            The name for the property.
     * @param value
     *            The value for the property.
     */
    public Property(String name, VariantData value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Gets the name for this <code>Property</code>
     * 
     * @return the name for the property.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name for this <code>Property</code>
     * 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the value for this <code>Property</code>
     * 
     * @return the value for the property.
     */
    public VariantData getValue()
    {
        return value;
    }

    /**
     * Sets the value for this <code>Property</code>
     * 
     * @param value
     */
    public void setValue(VariantData value)
    {
        this.value = value;
    }

    /* (non-Javadoc)
     * @see com.sap.lhcommon.common.Named#cloneNamed()
     */
    @Override
    public Named cloneNamed()
    {
        // The copy shares the same VariantData value. The clone is shallow.
        return new Property(name, value);
    }

}
