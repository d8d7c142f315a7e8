package com.sap.lhcommon.common;

/**
 * A named object whose name can be changed in place.
 */
public interface Nameable
{
    void setName(String name);
}
