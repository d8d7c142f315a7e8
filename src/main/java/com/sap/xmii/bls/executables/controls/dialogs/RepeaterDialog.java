/*
 * Configuration dialog for an iterating repeater action whose one static input, Source, holds an
 * XPath expression. load builds a label that spans a row, with the text field and a load button
 * beneath it, then fills the field from Source, or with empty text if conversion fails. Pressing
 * the button opens an XPathSelectionDialog, but only when the configuration is a NewActionWrapper,
 * which supplies the current transaction and step. The chosen path is written into the field, and
 * saveData stores the field text as Source.
 */
package com.sap.xmii.bls.executables.controls.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.xml.XPathSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Iterator repeater configuration GUI.
 */
public class RepeaterDialog extends BaseConfigurationDialog {

    //Create the fields on which the info will be configured.
    private JTextField xpathField;
    private JButton xpathDialogButton;

    private static final long serialVersionUID = 1L; // Satisfy the compiler ....

    public RepeaterDialog() {
        super(600, 150, "XTIT_VALUE_SOURCE_SELECT");
    }

    public void actionPerformed(ActionEvent e) {
        // The event goes to the base class first. The branch below reacts only when the source is
        // the load button.
        super.actionPerformed(e);
        XPathSelectionDialog dialog;
        String sXPath;
        NewActionWrapper wrapper;
        if (e.getSource() == xpathDialogButton) {
            IActionConfiguration config = getConfiguration();
            // With any other configuration type the button does nothing.
            if (config instanceof NewActionWrapper) {
                wrapper = (NewActionWrapper)config;
                //Create the XPath selection dialog.
                dialog =
                        new XPathSelectionDialog(this,
                                wrapper,
                                wrapper.getCurrentTransaction(),
                                wrapper.getCurrentStep(),
                                xpathField.getText());
                dialog.show();

                //If OK was pressed then an xpath has been selected.
                if (dialog.wasOKPressed()) {
                    sXPath = dialog.getSelectedProperty();
                    // A path that already contains '{' is used as is, and because &&
                    // short-circuits, no question is asked. Otherwise the user is asked, and the
                    // row selector is appended only when the confirm dialog returns 0. For
                    // example, path P becomes P{/Rowsets/Rowset/Row}.
                    if (sXPath.indexOf('{') < 0 &&
                            WorkbenchOptionPane.showConfirmDialog(this,
                                    Workbench.getLocalizer().getMessage("AUTOMATICALLY_SELECT_ROWS"),
                                    Workbench.getLocalizer().getLabel("XGRP_XPATH_CONFIG")) == 0) {
                        sXPath += "{/Rowsets/Rowset/Row}";
                    }
                    xpathField.setText(sXPath);
                }
            }
        }
    }

    protected void load() {
        //Create the components
        xpathField = new WorkbenchTextField(10);
        xpathDialogButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_LOAD"));
        xpathDialogButton.addActionListener(this);

        //Create the middle panel with the main fields.
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The label spans both columns of row 0. Row 1 then places the field (weight 0.9,
        // horizontal fill) next to the button (weight 0.1, no fill).
        c.gridwidth = 2;
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_XPATH_EXP", xpathField), c);
        c.gridwidth = 1;
        ++c.gridy;
        c.weightx = 0.9;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(xpathField, c);
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(xpathDialogButton, c);

        //Add all to the content pane.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, e);

        //Create the ok/cancel buttons.
        ++e.gridy;
        e.weightx = 1.0;
        // weighty 0 keeps the button row at its preferred height, so extra vertical space goes to
        // mainPanel.
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        createOKCancelPanel(this, e);

        // The field stays empty only when reading Source throws DataConversionException.
        String source = "";
        try {
            source = getConfiguration().getStaticInput("Source").stringValue();
        } catch (DataConversionException ex) {
        }

        xpathField.setText(source);
    }

    /**
     * A chance for the UI to commit data into the configuration.
     */
    protected void saveData() {
        // The text is stored as entered, including any appended row selector. An empty field
        // stores an empty Source.
        getConfiguration().setStaticInput("Source", new VariantData(xpathField.getText()));
    }
}
