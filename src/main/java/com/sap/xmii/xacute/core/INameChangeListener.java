package com.sap.xmii.xacute.core;

/**
 * The INameChangeListener interface is used in communicating variable name change
 * in the context to arrows/steps which are interested in the change
 */
public interface INameChangeListener {

    /**
     * This method is the callback method that is used to propagate a name change
     * that might have happened in the context
     * @param oldName Old name of the variable
     * @param newName New name of the variable
     */
    void PropagateNameChange(String oldName, String newName);
}
