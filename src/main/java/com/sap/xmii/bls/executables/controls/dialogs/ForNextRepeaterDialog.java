/*
 * Configuration dialog for a for/next loop action, editing three static inputs named From, To and
 * Step. load builds a three-row grid of labels and fields with OK/Cancel below it, then copies the
 * stored values into the fields as strings. Any value whose read throws DataConversionException
 * falls back to "0", "0" and "1" respectively. saveData writes the field text back unchanged, so
 * this class does no numeric check.
 */
package com.sap.xmii.bls.executables.controls.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * for/next loop repeater configuration GUI.
 */
public class ForNextRepeaterDialog extends BaseConfigurationDialog {
    //Create the fields on which the info will be configured.
    private JTextField fromField;
    private JTextField toField;
    private JTextField stepField;

    private static final long serialVersionUID = 1L; // Satisfy the compiler ....

    public ForNextRepeaterDialog() {
        super(300, 250, "XTIT_FOR/NEXT_LOOP_CONFIG");
    }

    protected void load() {
        //Create the components
        fromField = new WorkbenchTextField(10);
        toField = new WorkbenchTextField(10);
        stepField = new WorkbenchTextField(10);

        //Create the middle panel with the main fields.

        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        // Each row pairs a label with weightx 0.1 and no fill against a field with weightx 0.9 and
        // horizontal fill, so most spare width goes to the fields.
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FROM", fromField, KeyEvent.VK_F), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(fromField, c);
        // c is shared by all six components, so each row advances gridy and then sets weightx and
        // fill again for the label and for the field.
        ++c.gridy;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TO", toField, KeyEvent.VK_T), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(toField, c);
        ++c.gridy;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_STEP", stepField, KeyEvent.VK_S), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(stepField, c);


        //Add all to the content pane.
        getContentPane().setLayout(new GridBagLayout());
        final GridBagConstraints e = new GridBagConstraints();
        e.gridy = 0;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, e);

        //Create the ok/cancel buttons.
        ++e.gridy;
        e.weightx = 1.0;
        // The OK/Cancel panel keeps its preferred size and sits at the trailing edge of the second
        // row instead of stretching.
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        createOKCancelPanel(this, e);

        //Load the configuration parameters and display them in their corresponding component.
        String from = "0";
        String to = "0";
        String step = "1";
        try {
            from = getConfiguration().getStaticInput("From").stringValue();
        } catch (DataConversionException ex) {
        }
        try {
            to = getConfiguration().getStaticInput("To").stringValue();
        } catch (DataConversionException ex) {
        }
        try {
            step = getConfiguration().getStaticInput("Step").stringValue();
        } catch (DataConversionException ex) {
        }
        fromField.setText(from);
        toField.setText(to);
        stepField.setText(step);
    }

    /**
     * A chance for the UI to commit data into the configuration.
     */
    protected void saveData() {
        //Set the fields to inputs.
        getConfiguration().setStaticInput("From", new VariantData(fromField.getText(), 0));
        getConfiguration().setStaticInput("To", new VariantData(toField.getText(), 0));
        getConfiguration().setStaticInput("Step", new VariantData(stepField.getText(), 0));
    }
}
