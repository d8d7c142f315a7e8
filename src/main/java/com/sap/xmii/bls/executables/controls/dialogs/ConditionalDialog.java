/*
 * Builds and backs the configuration dialog for a conditional action, which has an input-count
 * field and an And/Or choice. load creates the widgets, lays them out and fills them from the
 * action configuration. InputCount is read through loadCount, and a missing or unconvertible
 * LogicalAnd leaves Or selected. saveData writes InputCount (at least 1) and LogicalAnd back, then
 * passes the count to Conditional.setDynamicInputs. loadLinks makes the same setDynamicInputs call
 * from an existing configuration without building any UI, and it shares loadCount for the count.
 */
package com.sap.xmii.bls.executables.controls.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.executables.controls.Conditional;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Encapsulates the configuration dialog.
 */

public class ConditionalDialog extends BaseConfigurationDialog {
    private static final long serialVersionUID = 1L; // Satisfy the compiler ..
    private JNumericTextField numOfInputsField;
    /**
     * The group makes the two radio buttons mutually exclusive, so once load has selected one of
     * them, And and Or cannot both be on.
     */
    private ButtonGroup buttonGroup;
    private JRadioButton andButton;
    private JRadioButton orButton;

    public ConditionalDialog() {
        super(275, 250, "XTIT_CONDIT_ACTION_CONFIG");
    }

    protected void load() {
        //Create the components
        numOfInputsField = new JNumericTextField(10);
        buttonGroup = new ButtonGroup();
        andButton = new JRadioButton("And");
        andButton.addActionListener(this);
        buttonGroup.add(andButton);
        orButton = new JRadioButton("Or");
        orButton.addActionListener(this);
        buttonGroup.add(orButton);

        //Create the middle panel.
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(5, 5, 5, 5);
        // Row 0 holds the label and the field side by side. Horizontal weight and fill are set
        // only after the label is added, so only the field takes extra width.
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NUM_OF_INPUTS", numOfInputsField,
                KeyEvent.VK_N), c);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(numOfInputsField, c);

        // Add and, or button group
        ++c.gridy;
        // Row 1 reuses c, so every value that matters is set again here. The top inset of 50
        // separates the logic group from the count row. weighty 1.0 and gridwidth 2 let the group
        // take the remaining space under both columns.
        c.insets = new Insets(50, 5, 5, 5);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        JPanel logicPanel = new GroupPanel();
        logicPanel.setBorder(
                BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_CONDITIONAL_LOGIC")));
        logicPanel.setLayout(new GridBagLayout());
        // Separate constraints place And above Or inside the group panel, so the values in c do
        // not leak into it.
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        logicPanel.add(andButton, d);
        d.gridy = 1;
        logicPanel.add(orButton, d);
        mainPanel.add(logicPanel, c);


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
        e.fill = GridBagConstraints.HORIZONTAL;
        // The OK/Cancel panel goes in a second content row below mainPanel and keeps the
        // horizontal fill set just above.
        createOKCancelPanel(this, e);

        numOfInputsField.setText(loadCount(getConfiguration()));
        VariantData value = getConfiguration().getStaticInput("LogicalAnd");
        boolean andLogical = false;
        // A missing, null or unconvertible LogicalAnd counts as false, which selects Or below.
        // Only a stored true selects And.
        if (null != value && !value.isNull()) {
            try {
                andLogical = value.booleanValue();
            } catch (DataConversionException e2) {
                andLogical = false;
            }
        }
        if (andLogical) {
            andButton.setSelected(true);
            orButton.setSelected(false);
        } else {
            andButton.setSelected(false);
            orButton.setSelected(true);
        }
    }

    protected void saveData() {
        int numOfInputs = numOfInputsField.getInt();
        // Entries below 1 are clamped. For example, 0 or -5 is stored as InputCount "1", while 3
        // is stored as "3".
        if (numOfInputs < 1) {
            numOfInputs = 1;
        }
        VariantData value = new VariantData(String.valueOf(numOfInputs), 1);
        getConfiguration().setStaticInput("InputCount", value);
        getConfiguration().setStaticInput("LogicalAnd", new VariantData(andButton.isSelected()));
        int count = 1;
        try {
            // The stored VariantData is read back as an int for setDynamicInputs. If that
            // conversion throws, count keeps its starting value of 1.
            count = value.intValue();
        } catch (DataConversionException e) {
            // default
        }
        Conditional.setDynamicInputs(getConfiguration(), count);
    }

    /**
     * Rebuilds the dynamic inputs from an existing configuration using the same clamped count that
     * load shows. The localizer argument is not used.
     */
    public void loadLinks(IActionConfiguration configuration, CommonLocalizer localizer) {
        int count = loadCount(configuration);
        Conditional.setDynamicInputs(configuration, count);
    }

    /**
     * Returns 1 when InputCount is absent, null, unconvertible or below 1. For example, a stored 0
     * gives 1 and a stored 4 gives 4.
     */
    private static int loadCount(IActionConfiguration configuration) {
        VariantData value = configuration.getStaticInput("InputCount");
        int count = 1;
        if (null != value && !value.isNull()) {
            try {
                count = value.intValue();
            } catch (DataConversionException e1) {
                // default
            }
        }
        if (count < 1) {
            count = 1;
        }
        return count;
    }
}
