/*
 * Unchecked exception whose message is the given text.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

public class ErrorActionException extends RuntimeException {
    public ErrorActionException(String db_result) {
        super(db_result);
    }
}
