/*
 * Checked LHException subclass whose only constructor passes a message straight through.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.logging.LHException;

public class EndActionException extends LHException {
    public EndActionException(String msg) {
        super(msg);

    }
}
