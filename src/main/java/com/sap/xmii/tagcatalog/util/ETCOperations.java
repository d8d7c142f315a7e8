package com.sap.xmii.tagcatalog.util;

/**
 * Operations pending on a catalog object inside a change list. The text is what the TAGOPERATION
 * and TAGGROUPOPERATION columns hold.
 */
public enum ETCOperations
{
    NEW("New"), EDIT("Edit"), DELETE("Delete");

    private final String value;

    private ETCOperations(String value)
    {
        this.value = value;
    }

    /**
     * The stored text of the operation.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Same text as getValue; both are used where the operation is written or compared.
     */
    public String getName()
    {
        return value;
    }
}
