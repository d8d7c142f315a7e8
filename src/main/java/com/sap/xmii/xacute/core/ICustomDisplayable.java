package com.sap.xmii.xacute.core;

/**
 * The ICustomDisplayable interface can be used to control the Input and Output lists
 * that are displayed for a given transaction step.
 */
public interface ICustomDisplayable {

    /**
     * Returns the strings representing names that are displayed in the "Input" list
     * for this step.
     * @param t The Transaction that is being configured
     * @return An array of string objects representing the Input names for this step
     *         or null if no input names should be displayed for this step
     */
    String[] DisplayedInputs(Transaction t);

    /**
     * Returns the strings representing names that are displayed in the "Output" list
     * for this step.
     * @param t The Transaction that is being configured
     * @return An array of string objects representing the Output names for this step
     *         or null if no output names should be displayed for this step
     */
    String[] DisplayedOutputs(Transaction t);
}
