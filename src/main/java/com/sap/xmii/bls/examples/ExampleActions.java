package com.sap.xmii.bls.examples;

import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;

/**
 * Example action contribution.
 */
public class ExampleActions
{
    /**
     * Writes the message to the action log at INFO level.
     * 
     * @param action
     *            the <tt>Action</tt>
     * @param message
     *            the message to write
     */
    @Action(name = "ExampleLogger")
    @ConfigurationDialog(dialogClass = ExampleLoggerDialog.class,
            localizationType = ConfigurationDialogLabelLocalizationType.NON_LOCALIZABLE)
    public static void trace(IActionInstance action, @Input(name = "Message") String message)
    {
        // The message is written as given, with no null check or formatting; the log level is
        // fixed at INFO.
        action.log(LogLevel.INFO, message);
    }
}
