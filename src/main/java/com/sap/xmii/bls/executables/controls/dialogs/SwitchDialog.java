/*
 * Configuration dialog for a switch action with one setting, MatchCount. load shows the stored
 * value as text, or "1" when conversion fails. saveData clamps the entry to at least 1, stores it
 * and passes the count to Switch.setDynamicInputs. loadLinks makes the same setDynamicInputs call
 * directly from a stored configuration, without the dialog's widgets.
 */
package com.sap.xmii.bls.executables.controls.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.executables.controls.Switch;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Encapsulates the configuration dialog.
 */

public class SwitchDialog extends BaseConfigurationDialog {
    private static final long serialVersionUID = 1L; // Satisfy the compiler ...
    private JNumericTextField numOfInputsField;

    public SwitchDialog() {
        super(200, 150, "XTIT_SWITCH_ACTION_CONFIG");
    }

    protected void load() {
        //Create the components
        numOfInputsField = new JNumericTextField(10);

        //Create the middle panel.
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        // The label and the field share row 0. Only the field, added after weightx and fill are
        // set, stretches horizontally.
        c.gridy = 0;
        c.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NUM_OF_INPUTS", numOfInputsField,
                KeyEvent.VK_N), c);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(numOfInputsField, c);

        //Add all to the content pane.
        getContentPane().setLayout(new GridBagLayout());
        final GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, e);

        //Create the ok/cancel buttons.
        ++e.gridy;
        e.weightx = 1.0;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        createOKCancelPanel(this, e);

        //Now grab from configuration.
        String matchCount = "1";
        try {
            // The stored string is shown unchanged, so a stored value below 1 appears as is until
            // the dialog saves.
            matchCount = getConfiguration().getStaticInput("MatchCount").stringValue();
        } catch (DataConversionException ex) {
        }
        numOfInputsField.setText(matchCount);
    }

    protected void saveData() {
        int numOfInputs = numOfInputsField.getInt();
        // Entries below 1 are clamped. For example, "0" or "-3" is stored as MatchCount "1", while
        // "5" stays "5".
        if (numOfInputs < 1) {
            numOfInputs = 1;
        }
        final VariantData count = new VariantData(String.valueOf(numOfInputs), 1);
        getConfiguration().setStaticInput("MatchCount", count);
        // cnt is read back from the stored VariantData. If that conversion throws, 0 is passed to
        // setDynamicInputs.
        int cnt = 0;
        try {
            cnt = count.intValue();
        } catch (DataConversionException e) {
            // default
        }
        Switch.setDynamicInputs(getConfiguration(), cnt);
    }

    public void loadLinks(IActionConfiguration configuration, CommonLocalizer localizer) {
        // No lower bound is applied here, unlike saveData. A MatchCount that fails conversion
        // gives 0, and any stored value is passed on exactly as read.
        int count = 0;
        try {
            count = configuration.getStaticInput("MatchCount").intValue();
        } catch (DataConversionException e) {
        }
        Switch.setDynamicInputs(configuration, count);
    }
}
