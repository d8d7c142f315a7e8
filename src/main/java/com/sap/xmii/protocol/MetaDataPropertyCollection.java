package com.sap.xmii.protocol;

import java.util.HashMap;

/**
 * Meta data properties keyed by name.
 */
public class MetaDataPropertyCollection extends HashMap<String, Property>
{
    /**
     * Adds no behaviour beyond HashMap.
     */
    private static final long serialVersionUID = 1L;
}
