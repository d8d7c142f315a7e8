package com.sap.xmii.tagcatalog.util;

/**
 * Kind of a catalog object property: standard properties come from a property set, custom ones
 * are defined on the object itself. The text is what the PROPERTYTYPE columns hold.
 */
public enum ETCTagPropertyType
{
    STANDARD("Standard"), CUSTOM(ETCConstants.CUSTOM);

    private final String value;

    private ETCTagPropertyType(String value)
    {
        this.value = value;
    }

    /**
     * The stored text of the property type.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Same text as getValue; both are used where the type is written or compared.
     */
    public String getName()
    {
        return value;
    }
}
