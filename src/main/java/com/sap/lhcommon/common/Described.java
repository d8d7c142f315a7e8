package com.sap.lhcommon.common;

/**
 * A named object that also carries a description.
 */
public interface Described extends Named
{
    String getDescription();
}
