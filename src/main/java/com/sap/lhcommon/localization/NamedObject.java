package com.sap.lhcommon.localization;

/**
 * An object that is listed to the user by name.
 */
public interface NamedObject
{
    String getName();
}
