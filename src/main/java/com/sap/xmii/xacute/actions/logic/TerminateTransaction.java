/*
 * Holds the settings of a step that ends a transaction: a message, which defaults to a fixed text,
 * and a flag, which defaults to true, for ending with an error. Both are plain bean properties
 * with no checks, and GetIconPath supplies no icon path.
 */
package com.sap.xmii.xacute.actions.logic;

import com.sap.xmii.xacute.actions.ActionReflectionBase;

public class TerminateTransaction extends ActionReflectionBase {

    private static final String DEFAULT_TERMINATION_MESSAGE = "Transaction Execution Terminated Upon Request";
    private String _terminationmessage = DEFAULT_TERMINATION_MESSAGE;
    private boolean _terminatewitherror = true;

    public String getTerminationMessage() {
        return _terminationmessage;
    }

    public void setTerminationMessage(String value) {
        _terminationmessage = value;
    }

    public boolean isTerminateWithError() {
        return _terminatewitherror;
    }

    public void setTerminateWithError(boolean value) {
        _terminatewitherror = value;
    }

    public String GetIconPath() {
        return null;
    }

}
