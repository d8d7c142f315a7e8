package com.sap.xmii.Illuminator.util;

/**
 * InvalidVariantTypeException is thrown if an accessor is incompatible with the
 * stored data type.
 */
public class InvalidVariantTypeException extends Exception
{
    /**
     * The message is fixed; the exception carries no detail.
     */
    public String toString()
    {
        return "The accessor is invalid for the stored data.";
    }
}
