/*
 * Catalog object kinds with short codes 0 to 2 and display names. getEnumValue decodes a code, and
 * any unknown code falls back to ALL rather than failing.
 */
package com.sap.xmii.tagcatalog.util;

public enum ETCObjectType
{
    TAG((short) 0, "Tag"), TAGGROUP((short) 1, "TagGroup"), ALL((short) 2, "All");

    private final short value;
    private final String name;

    private ETCObjectType(short value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public short getNumericalValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }

    public static ETCObjectType getEnumValue(short value)
    {
        switch (value){
            case 0: return TAG;
            case 1: return TAGGROUP;
            case 2: return ALL;
            default: return ALL;
        }
    }
}
