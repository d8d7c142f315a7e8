/*
 * Provides the Swing dialog that configures an action calling an SAP function through a JCo
 * session, and generates sample Request and Response documents for that function. The constructor
 * only builds the widgets. load() lays them out, fills them from the action configuration's static
 * inputs and then attaches listeners. actionPerformed reacts to the RFC type choice and the Get
 * List button, and saveData writes the widgets back under the same keys. The static input names
 * ("SourceSession", "SAPRFC", "TYPERFC", "QueueName", "ExecuteFunction", "AllowMultipleRows",
 * "Request", "Response") are the state shared between the dialog methods and generate/clear.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.executables.actions.sap.JCoActions;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.RFCTypes;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * JCO action dialog
 */
public class SAPJCOFunctionDialog extends DataBufferingDialog implements IReferenceDocumentGenerator {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the session names filled in by load; the selected item's string form is saved as
     * SourceSession and used to look up the session configuration for Get List.
     */
    private JComboBox sessionField;
    private JCheckBox executeFunctionBox;
    private JTextField sapRFCField;
    private JTextField queueNameField;
    /**
     * Entries are in the order standard, transactional, queue; the stored TYPERFC is used directly
     * as an index into them, and index 2 is the queue entry that enables queueNameField.
     */
    private JComboBox rfcTypeComboBox;
    private JTextField searchPatternField;
    private JButton getListButton;
    /**
     * Loads RFC names for a session and search pattern; its list is placed in the function panel
     * by buildLayout and it is given sapRFCField and this dialog.
     */
    private RFCListLoader rfcListLoader;
    private JCheckBox allowMultipleRowsBox;

    public SAPJCOFunctionDialog() {
        super(600, 600, "XTIT_SAP_JCO_FUNCTION_CONFIG");
        this.rfcListLoader = null;
        Localizer localizer = Workbench.getLocalizer();
        this.sessionField = new JComboBox<>();
        this.executeFunctionBox = new JCheckBox(localizer.getLabel("XCKL_EXECUTE_FUNCTION"));
        this.sapRFCField = new WorkbenchTextField(40);
        // The order of this array fixes what each combo index means in load, saveData and
        // actionPerformed, so reordering it changes the meaning of every saved TYPERFC.
        String[] rfcTypes = new String[]{localizer.getLabel(RFCTypes.STANDARD.getName()), localizer.getLabel(RFCTypes.TRANSACTIONAL.getName()), localizer.getLabel(RFCTypes.QUEUE.getName())};
        this.rfcTypeComboBox = new JComboBox<>(rfcTypes);
        this.queueNameField = new WorkbenchTextField(40);
        this.searchPatternField = new WorkbenchTextField(20);
        this.getListButton = new JButton(localizer.getLabel("XBUT_GET_LIST"));
        this.getListButton.setMnemonic(KeyEvent.VK_G);
        this.rfcListLoader = new RFCListLoader(this, this.sapRFCField, true);
        // Starts checked, but load overwrites it with the saved AllowMultipleRows value.
        this.allowMultipleRowsBox = new JCheckBox(localizer.getLabel("XCKL_ALLOW_MULTIPLE_ROWS"), true);
    }

    /**
     * Calls super.load and builds the layout before filling fields. A DataConversionException from
     * any static input skips the remaining fields and also the listener registration at the end,
     * leaving those widgets at their constructor defaults.
     */
    protected void load() {
        super.load();
        this.buildLayout();

        try {
            IActionConfiguration config = this.getConfiguration();
            // Fills the session combo from the configuration using this fixed identifier, so the
            // saved session name can be selected from it next.
            DialogUtil.populateAccompanimentDataList(config, "3da3f18c-9d54-43d7-a665-538953879b75", this.sessionField);
            this.sessionField.setSelectedItem(config.getStaticInput("SourceSession").stringValue());
            this.executeFunctionBox.setSelected(config.getStaticInput("ExecuteFunction").booleanValue());
            this.sapRFCField.setText(config.getStaticInput("SAPRFC").stringValue());
            if (this.rfcTypeComboBox != null) {
                VariantData typeRfc = config.getStaticInput("TYPERFC");
                if (typeRfc != null) {
                    // The value falls back to RFCTypes.STANDARD.value() when TYPERFC cannot
                    // convert to an int, and is still range-checked afterwards.
                    int value = RFCTypes.STANDARD.value();

                    try {
                        value = typeRfc.intValue();
                    } catch (DataConversionException ex) {
                        ConsoleLogger.warn("Unable to determine rfctype, default to standard");
                    }

                    // Only indexes 0 to RFCTypes.values().length - 1 are applied; for example a
                    // stored 2 selects the queue entry, while -1 or 5 logs a warning and keeps the
                    // combo's current selection, which is the first entry for a newly built combo.
                    if (value > -1 && value < RFCTypes.values().length) {
                        this.rfcTypeComboBox.setSelectedIndex(value);
                    } else {
                        ConsoleLogger.warn("Invalid rfc type defined, defaulting to standard");
                    }
                }

                // Only the queue type loads and enables the saved QueueName; other types blank and
                // disable the field, so saveData later stores an empty queue name for them.
                if (this.rfcTypeComboBox.getSelectedIndex() == 2) {
                    this.queueNameField.setText(config.getStaticInput("QueueName").stringValue());
                    this.queueNameField.setEnabled(true);
                } else {
                    this.queueNameField.setText("");
                    this.queueNameField.setEnabled(false);
                }

                this.allowMultipleRowsBox.setSelected(config.getStaticInput("AllowMultipleRows").booleanValue());
            }

            // The search pattern is never saved, so each opening starts with an empty pattern.
            this.searchPatternField.setText("");
            // Registering listeners only after the saved values are set keeps the setSelectedIndex
            // call above from running actionPerformed during loading.
            this.rfcTypeComboBox.addActionListener(this);
            this.getListButton.addActionListener(this);
        } catch (DataConversionException e) {
            ConsoleLogger.error("Error intializing dialog", e);
        }

    }

    /**
     * Writes every widget back as a static input. String.valueOf turns a null session selection
     * into the text "null", and TYPERFC receives -1 when no type is selected.
     */
    protected void saveData() {
        super.saveData();
        int rfcType = -1;
        rfcType = this.rfcTypeComboBox.getSelectedIndex();
        IActionConfiguration config = this.getConfiguration();
        config.setStaticInput("SourceSession", new VariantData(String.valueOf(this.sessionField.getSelectedItem())));
        config.setStaticInput("SAPRFC", new VariantData(this.sapRFCField.getText()));
        config.setStaticInput("TYPERFC", new VariantData(rfcType));
        config.setStaticInput("QueueName", new VariantData(this.queueNameField.getText()));
        config.setStaticInput("ExecuteFunction", new VariantData(this.executeFunctionBox.isSelected()));
        config.setStaticInput("AllowMultipleRows", new VariantData(this.allowMultipleRowsBox.isSelected()));
    }

    /**
     * Stacks three titled sections and the OK/Cancel row in the content pane, sharing spare height
     * by weighty 0.1, 0.69, 0.2 and 0.01 so the function panel grows most. Inside the function
     * panel, labels sit in column 0 and fields span two columns, except the search row, which uses
     * three cells: label, pattern and button.
     */
    protected void buildLayout() {
        Localizer localizer = Workbench.getLocalizer();
        JPanel sessionPanel = new GroupPanel(new GridBagLayout());
        sessionPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XTIT_SESSION_DETAILS")));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        // Labels stay at their natural width and fields stretch across.
        c.anchor = GridBagConstraints.LINE_START;
        sessionPanel.add(localizer.getJLabel("XFLD_JCO_SESSION_ACTION", this.sessionField), c);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        sessionPanel.add(this.sessionField, c);
        ++c.gridy;
        // The execute checkbox spans both columns of the session panel on its second row.
        c.gridwidth = 2;
        sessionPanel.add(this.executeFunctionBox, c);
        JPanel functionPanel = new JPanel(new GridBagLayout());
        functionPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XTIT_FUNCTION_DETAILS")));
        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 0.1;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;
        functionPanel.add(localizer.getJLabel("XFLD_SAP_RFC_TYPE", this.rfcTypeComboBox), e);
        e.fill = GridBagConstraints.HORIZONTAL;
        e.weightx = 0.9;
        e.gridwidth = 2;
        functionPanel.add(this.rfcTypeComboBox, e);
        e.gridwidth = 1;
        ++e.gridy;
        e.weightx = 0.1;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;
        functionPanel.add(localizer.getJLabel("XFLD_QUEUE_NAME", this.queueNameField), e);
        e.fill = GridBagConstraints.HORIZONTAL;
        e.weightx = 0.9;
        e.gridwidth = 2;
        functionPanel.add(this.queueNameField, e);
        e.gridwidth = 1;
        ++e.gridy;
        e.weightx = 0.1;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;
        functionPanel.add(localizer.getJLabel("XFLD_SAP_RFC_NAME", this.sapRFCField), e);
        e.fill = GridBagConstraints.HORIZONTAL;
        e.weightx = 0.1;
        e.gridwidth = 2;
        functionPanel.add(this.sapRFCField, e);
        e.gridwidth = 1;
        ++e.gridy;
        e.weightx = 0.1;
        e.fill = GridBagConstraints.NONE;
        functionPanel.add(localizer.getJLabel("XFLD_SEARCH_PATTERN", this.searchPatternField), e);
        e.fill = GridBagConstraints.HORIZONTAL;
        e.weightx = 0.9;
        functionPanel.add(this.searchPatternField, e);
        e.fill = GridBagConstraints.NONE;
        e.weightx = 0.1;
        functionPanel.add(this.getListButton, e);
        e.gridwidth = 3;
        ++e.gridy;
        e.weightx = 1.0;
        e.weighty = 0.9;
        e.fill = GridBagConstraints.BOTH;
        // The RFC list spans all three columns and takes the spare height.
        e.anchor = GridBagConstraints.CENTER;
        functionPanel.add(new JScrollPane(this.rfcListLoader.getList()), e);
        e.gridwidth = 1;
        ++e.gridy;
        e.weightx = 0.1;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;
        functionPanel.add(this.allowMultipleRowsBox, e);
        // The content pane is given its own GridBagLayout so the rows below can be placed with
        // constraints d.
        this.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.weightx = 1.0;
        d.weighty = 0.1;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(sessionPanel, d);
        ++d.gridy;
        d.weighty = 0.69;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(functionPanel, d);
        ++d.gridy;
        d.weighty = 0.2;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(this.getDataBufferingPanel(), d);
        ++d.gridy;
        d.weighty = 0.01;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;
        // The OK/Cancel panel receives constraints on the fourth row, anchored to the line end and
        // without fill.
        createOKCancelPanel(this, d);
    }

    /**
     * Lets the base dialog handle its events first, then reacts only to the Get List button and
     * the RFC type combo.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if (e.getSource() == this.getListButton) {
            // The selected session name is resolved to its configuration, which the loader then
            // searches with the current pattern.
            IActionConfiguration sessionconfig = this.getConfiguration().lookupConfiguration(String.valueOf(this.sessionField.getSelectedItem()));
            this.rfcListLoader.retreiveList(sessionconfig, this.searchPatternField.getText());
        } else if (e.getSource() == this.rfcTypeComboBox) {
            if (this.rfcTypeComboBox.getSelectedIndex() == 2) {
                this.queueNameField.setEnabled(true);
            } else {
                // Leaving the queue type disables and empties the queue name, so no stale value is
                // saved with a standard or transactional type.
                this.queueNameField.setEnabled(false);
                this.queueNameField.setText("");
            }
        }

    }

    /**
     * Replaces Request and Response with empty XML documents; any exception is swallowed, so
     * clearing never fails its caller.
     */
    public void clear(IActionConfiguration configuration) {
        try {
            configuration.setStaticInput("Request", new VariantData(new XMLDataType()));
            configuration.setStaticInput("Response", new VariantData(new XMLDataType()));
        } catch (Exception e) {
        }

    }

    /**
     * Returns true only when sample documents were generated and stored. An empty session name, or
     * any Throwable along the way, shows an error dialog, clears Request and Response, and returns
     * false.
     */
    public boolean generate(IActionConfiguration configuration) {
        boolean result = false;

        try {
            // The RFC name is trimmed before lookup, so surrounding spaces in the saved SAPRFC do
            // not reach generateSampleDocument.
            String SAPRFC = configuration.getStaticInput("SAPRFC").stringValue().trim();
            String sourceSession = configuration.getStaticInput("SourceSession").stringValue();
            if (!StringUtil.isNullOrEmpty(sourceSession)) {
                IActionConfiguration sessionconfig = configuration.lookupConfiguration(sourceSession);
                // The returned array is read as the request document at index 0 and the response
                // document at index 1.
                XMLDataType[] docs = JCoActions.generateSampleDocument(sessionconfig, SAPRFC);
                configuration.setStaticInput("Request", new VariantData(docs[0]));
                configuration.setStaticInput("Response", new VariantData(docs[1]));
                result = true;
            } else {
                WorkbenchOptionPane.showErrorDialog(this, "No Session Object Assigned", Workbench.getLocalizer().getLabel("XTIT_XML_LOADER_DIALOG"));
                this.clear(configuration);
            }
        } catch (Throwable t) {
            WorkbenchOptionPane.showErrorDialog(this, t.getMessage(), Workbench.getLocalizer().getLabel("XTIT_XML_LOADER_DIALOG"));
            this.clear(configuration);
        }

        return result;
    }

    public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
        // Generation runs only on an explicit yes; no, cancel or closing the dialog does nothing.
        if (JOptionPane.showConfirmDialog(parentWindow, Workbench.getLocalizer().getMessage("GENERATE_SAP_DOCS")) == JOptionPane.YES_OPTION) {
            // The boolean result is not used here because generate already reports its own errors.
            this.generate(configuration);
        }

    }

    /**
     * Always reports success without reading or changing the configuration.
     */
    public boolean initialize(IActionConfiguration configuration) {
        return true;
    }


}
