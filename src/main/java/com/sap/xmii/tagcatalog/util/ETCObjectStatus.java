/*
 * Lifecycle statuses for catalog objects, each pairing a stored integer code with a display name
 * that can differ from the constant's name. getEnumValue decodes a code and returns INVALID for -1
 * and for any unknown value.
 */
package com.sap.xmii.tagcatalog.util;

public enum ETCObjectStatus
{
    INVALID(-1, "Invalid"), OPEN(0, "Open"), LOCKED_FOR_EDITING(1, "Locked"), LOCKED_FOR_APPROVAL(2, "ApprovalPending"),MARKED_FOR_DELETE(3,"MarkedForDelete"), MARKED_FOR_CREATE(4,"MarkedForCreate"), MARKED_FOR_EDIT(5,"MarkedForEdit");

    private final int value;
    /**
     * Display name, for example ApprovalPending for LOCKED_FOR_APPROVAL; it is separate from the
     * constant name.
     */
    private final String name;
    

    private ETCObjectStatus(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public int getNumericalValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }
    
    public static ETCObjectStatus getEnumValue(int value){
        switch(value){
        case -1:    return INVALID;
        case 0:     return OPEN;
        case 1:     return LOCKED_FOR_EDITING;
        case 2:     return LOCKED_FOR_APPROVAL;
        case 3:     return MARKED_FOR_DELETE;
        case 4:     return MARKED_FOR_CREATE;
        case 5:     return MARKED_FOR_EDIT;
        default:    return INVALID;
        
        }
    }
    
}
