package com.sap.xmii.xacute.core;

import java.awt.Window;

/**
 * The IConfigurable interface can be used to make a step configurable
 */
public interface IConfigurable {

    /**
     * Indicates whether this step is configurable. If it returns false, then
     * the call to the configuration dialog is not enabled.
     *
     * @return boolean indicating whether the step is configurable
     */
    boolean isConfigurable();

    /**
     * Shows the configuration dialog.
     *
     * @param parent The parent GUI window in which the dialog should be shown
     * @param t The Transaction that is being configured
     * @param step Step in which action needs to be configured
     * @return An integer indicating the button that was pushed. Typically this will
     *         be JOptionPane.YES_OPTION when the user presses 'OK'.
     */
    int ShowConfigurationDialog(Window parent, Transaction t, Step step);
}
