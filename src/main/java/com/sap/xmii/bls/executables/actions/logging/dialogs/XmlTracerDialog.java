/*
 * Configuration dialog for an XML tracing action with three inputs: file path, category and a
 * multi-line message. load creates the three components, lays them out in a three-row form above
 * an OK/Cancel row, and fills them from the static inputs FilePath, Category and Message, each
 * left empty when conversion fails. saveData writes the field texts back under the same keys.
 */
package com.sap.xmii.bls.executables.actions.logging.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class XmlTracerDialog extends BaseConfigurationDialog {
    private static final long serialVersionUID = 1L;

    /**
     * These instances are replaced each time load runs; saveData reads whichever instances load
     * last created.
     */
    private JTextField filePathField = new JTextField(10);
    private JTextField categoryField = new JTextField(10);
    private CustomTextArea messageField = new CustomTextArea(4, 10);

    public XmlTracerDialog() {
        super(475, 250, "XTIT_XML_TRACER_CONFIG");
    }

    @Override
    protected void load() {
        //init components
        filePathField = new JTextField(10);
        categoryField = new JTextField(10);
        messageField = new CustomTextArea(4, 10);

        //Build main panel
        JPanel mainPanel = new JPanel(new GridBagLayout());
        // One constraints object is reused; with gridx at its RELATIVE default each add goes to
        // the next column of the current gridy row.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        // Label and input columns share spare width 1:9 through weights 0.1 and 0.9.
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        // Unlike the other logging dialogs, labels here are built without a mnemonic key argument.
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILE_PATH", this.filePathField), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(this.filePathField, c);
        c.gridy++;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CATEGORY", this.categoryField), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(this.categoryField, c);
        c.gridy++;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        // Top anchor aligns the message label with the first line of the text area; it is reset to
        // LINE_START before the scroll pane is added.
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MESSAGE", this.messageField), c);
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.9D;
        // weighty 0.5 on this row alone lets the message area take all extra height.
        c.weighty = 0.5D;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(new WorkbenchScrollPane(this.messageField), c);

        // Add main panel to dialog
        this.getContentPane().setLayout(new GridBagLayout());
        // Row 0 of the content pane takes all extra space; row 1, right-aligned with no vertical
        // weight, is passed to createOKCancelPanel.
        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 1.0D;
        e.weighty = 1.0D;
        e.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(mainPanel, e);
        e.gridy++;
        e.weightx = 1.0D;
        e.weighty = 0.0D;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        this.createOKCancelPanel(this, e);

        // Fill up the dialog with loaded data
        String file = "";
        String category = "";
        String message = "";

        // Each key is read in its own try block, so a conversion failure on one does not stop the
        // others from loading.
        try {
            file = this.getConfiguration().getStaticInput("FilePath").stringValue();
        } catch (DataConversionException e1) {
        }
        try {
            category = this.getConfiguration().getStaticInput("Category").stringValue();
        } catch (DataConversionException e1) {
        }
        try {
            message = this.getConfiguration().getStaticInput("Message").stringValue();
        } catch (DataConversionException e1) {
        }

        this.filePathField.setText(file);
        this.categoryField.setText(category);
        this.messageField.setText(message);
    }

    @Override
    protected void saveData() {
        this.getConfiguration()
                .setStaticInput("FilePath", new VariantData(filePathField.getText()));
        this.getConfiguration()
                .setStaticInput("Category", new VariantData(categoryField.getText()));
        this.getConfiguration()
                .setStaticInput("Message", new VariantData(messageField.getText()));
    }
}
