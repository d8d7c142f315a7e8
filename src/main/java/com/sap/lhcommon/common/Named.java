package com.sap.lhcommon.common;

/**
 * An object that is known by a name, such as the members of a NamedSet.
 */
public interface Named
{
    String getName();

    /**
     * Returns a copy of this object under the same name.
     */
    Named cloneNamed();
}
