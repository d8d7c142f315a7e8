package com.sap.lhcommon.util;

import java.util.UUID;

/**
 * Makes globally unique identifiers.
 */
public class UniqueIdentifier
{
    private UniqueIdentifier()
    {
    }

    /**
     * A new random GUID in its usual text form, e.g. 3f2b8c1e-9d4a-4b7e-8f21-0c6a5d9e7b13.
     */
    public static String makeUniqueIdentifier()
    {
        return UUID.randomUUID().toString();
    }
}
