package com.sap.lhcommon.common;

/**
 * Static helpers for VariantData.
 */
public final class VariantDataUtil
{
    private VariantDataUtil()
    {
    }

    /**
     * True when there is no value: a null reference or a NULL variant.
     */
    public static boolean isNull(VariantData data)
    {
        return data == null || data.isNull();
    }
}
