/*
 * Configuration dialog for a while loop action that edits the MaxIterations static input. load
 * shows the stored value as a long, or a fixed default when conversion fails. performOK parses the
 * field as an int and rejects non-integer or negative text by throwing a localized
 * RuntimeException. Only text that passes is saved through saveData, and failures during the save
 * are shown in an error dialog rather than thrown. getMaxIterationsFieldValue is the single
 * parsing point, used by both performOK and saveData.
 */
package com.sap.xmii.bls.executables.controls.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * while loop repeater configuration GUI.
 */
public class WhileLoopDialog extends BaseConfigurationDialog {
    private static final long serialVersionUID = 1L; // Satisfy the compiler ...
    private JTextField maxIterationsField;

    public WhileLoopDialog() {
        super(350, 150, "XTIT_WHILE_LOOP_CONFIG");
    }

    protected void load() {
        //Create the fields on which the info will be configured.
        maxIterationsField = new JTextField(10);

        //Create the middle panel with the main fields.
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        // The label and the field share row 0 with equal weight and no fill, both anchored at the
        // line start.
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.LINE_START;

        JLabel maxIterationLabel = Workbench.getLocalizer()
                .getJLabel("XFLD_MAX_ITERATIONS", maxIterationsField, KeyEvent.VK_M);
        mainPanel.add(maxIterationLabel, c);
        mainPanel.add(maxIterationsField, c);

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

        // This default is shown only when reading MaxIterations throws DataConversionException.
        long maxIters = 0x100;
        try {
            maxIters = getConfiguration().getStaticInput("MaxIterations").longValue();
        } catch (DataConversionException ex) {
        }
        maxIterationsField.setText(Long.toString(maxIters));
    }

    /**
     * A chance for the UI to commit data into the configuration.
     */
    protected void saveData() {
        // Parses the field text again and stores the result as an int value.
        getConfiguration().setStaticInput("MaxIterations", new VariantData(getMaxIterationsFieldValue()));
    }

    protected void performOK() {
        // Examples: "abc" raises NumberFormatException and becomes the RuntimeException, "-1"
        // fails the sign check, and "0" or "100" pass. parseInt also rejects anything above
        // 2147483647, so a larger long shown by load cannot pass OK.
        int maxIterations = -1;
        try {
            maxIterations = getMaxIterationsFieldValue();
        } catch (NumberFormatException x) {
            throw new RuntimeException(Workbench.getLocalizer().getError("INVALID_MAX_ITERATION_VALUE"));
        }
        if (maxIterations < 0) {
            throw new RuntimeException(Workbench.getLocalizer().getError("INVALID_MAX_ITERATION_VALUE"));
        }
        // Validation runs before saving, so saveData runs only on text that parsed as a
        // non-negative int. Any exception from the save is shown to the user instead of
        // propagating.
        try {
            saveData();
        } catch (Exception ex) {
            WorkbenchOptionPane.showErrorDialog(this, ex);
        }
    }

    private int getMaxIterationsFieldValue() {
        // Integer.parseInt does not trim, so " 5" or an empty field throws NumberFormatException.
        return Integer.parseInt(maxIterationsField.getText());
    }
}
