/*
 * Provides a Swing dialog for editing an IlluminatorSPCAnalysis action's query template, display
 * template, name/value query parameters and response timeout. setAction reads the action through
 * getAction() and fills the fields and the parameter table. The buttons are handled in
 * actionPerformed, and selecting a table row copies that pair into the name and value fields
 * through valueChanged. performOK writes everything back to the action, asks whether to load the
 * document or create a sample one, and then has the action load its parameters.
 * createLayoutObjects must run before layoutMainPanel and setAction, because both use the
 * components it builds.
 */
package com.sap.xmii.xacute.actions.illuminator.quality;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NoHTMLTableCellRenderer;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.illuminator.shared.NameValuePairTableModel;
import com.sap.xmii.xacute.actions.illuminator.shared.ParameterSelectionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself as the action listener of every button and as the table's selection listener,
 * so actionPerformed tells the buttons apart by comparing the event source.
 */
public class IlluminatorSPCAnalysisDialog extends AbstractActionDialog implements ActionListener, ListSelectionListener {
    private JTable parameterTable;
    /**
     * Backs parameterTable and is the shared state that the add, delete, clear, setAction and
     * performOK paths read and change.
     */
    private NameValuePairTableModel parameterTableModel;
    private JButton resetQueryButton;
    private JTextField queryTemplateField;
    private JTextField parameterNameField;
    private JTextField parameterValueField;
    /**
     * Read back with getInt in performOK, which rejects negative values.
     */
    private JNumericTextField responseTimeoutField;
    private JButton queryTemplateChooserButton;
    private JButton parameterNameChooserButton;
    private JTextField displayTemplateField;
    private JButton resetDisplayButton;
    private JButton displayTemplateChooserButton;
    private JButton addParamButton;
    private JButton deleteParamButton;
    private JButton clearParamsButton;

    /**
     * Both constructors pass their arguments straight to the superclass; the owner may be either a
     * frame or a dialog.
     */
    public IlluminatorSPCAnalysisDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public IlluminatorSPCAnalysisDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    /**
     * Fixes the window at 675 by 500 pixels and sets a localized title.
     */
    public void prepareDialog() {
        setSize(675, 500);
        setTitle(Workbench.getLocalizer().getLabel("XTIT_SPC_ANALYSIS_CONFIG"));
    }

    /**
     * Builds every component and registers the listeners; nothing is placed on screen until
     * layoutMainPanel runs.
     */
    public void createLayoutObjects() {
        parameterTableModel = new NameValuePairTableModel();
        parameterTable = new WorkbenchTable(parameterTableModel);
        // Each of the two columns gets its own NoHTMLTableCellRenderer, built with that column's
        // index.
        parameterTable.getColumnModel().getColumn(0).setCellRenderer(new NoHTMLTableCellRenderer(0));
        parameterTable.getColumnModel().getColumn(1).setCellRenderer(new NoHTMLTableCellRenderer(1));
        parameterTable.setRowSelectionAllowed(true);
        parameterTable.getSelectionModel().addListSelectionListener(this);
        parameterTable.setFocusable(true);
        // With focus traversal keys disabled, Tab reaches the key listener below as an ordinary
        // key event instead of moving focus on its own.
        parameterTable.setFocusTraversalKeysEnabled(false);

        // Tab selects the first row when nothing is selected, otherwise moves focus on
        parameterTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    // A row index of -1 means no row is selected; on an empty table Tab does
                    // nothing, so focus stays on the table.
                    if (parameterTable.getSelectedRow() == -1) {
                        if (parameterTableModel.getSize() > 0) {
                            parameterTable.setRowSelectionInterval(0, 0);
                        }
                    } else {
                        // Focus moves on explicitly here, because the built-in Tab traversal was
                        // turned off above.
                        parameterTable.transferFocus();
                    }
                }
            }
        });

        queryTemplateField = new WorkbenchTextField(20);
        displayTemplateField = new WorkbenchTextField(20);
        parameterNameField = new WorkbenchTextField(20);
        parameterValueField = new WorkbenchTextField(20);
        // The argument is a width of six columns, enough for a timeout in seconds.
        responseTimeoutField = new JNumericTextField(6);
        queryTemplateChooserButton = new JButton("...");
        queryTemplateChooserButton.addActionListener(this);
        displayTemplateChooserButton = new JButton("...");
        displayTemplateChooserButton.addActionListener(this);
        parameterNameChooserButton = new JButton(localizer.getLabel("XFLD_PARAMETERS"));
        parameterNameChooserButton.addActionListener(this);
        resetQueryButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_RESET"));
        resetQueryButton.addActionListener(this);
        resetDisplayButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_RESET"));
        resetDisplayButton.addActionListener(this);
        this.addParamButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_PARAM"));
        this.addParamButton.addActionListener(this);
        this.deleteParamButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_PARAM"));
        this.deleteParamButton.addActionListener(this);
        this.clearParamsButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_PARAMS"));
        this.clearParamsButton.addActionListener(this);
    }

    /**
     * One GridBagConstraints object is reused for every cell, so each row resets fill, weight and
     * anchor; values left over from the previous cell would otherwise carry into the next one.
     * Rows go from gridy 0 to 7: label, table, query template, display template, parameter name,
     * parameter value, button bar and timeout.
     */
    public void layoutMainPanel() {
        JPanel mainPanel = new GroupPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_QUERY_PARAMS")));
        GridBagConstraints c = new GridBagConstraints();
        // A width of three lets the label and the table span the label, field and button columns
        // of the rows below.
        c.gridwidth = 3;
        c.insets = ActionUtilities.standardRectangleInsets;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 1;
        c.weighty = 0;
        c.gridy = 0;

        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PARAMETERS", parameterTable), c);
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1;
        // Among the rows of this panel, only the table row has a vertical weight, so extra height
        // goes to the parameter table.
        c.weighty = 0.6;
        c.gridy++;
        mainPanel.add(new WorkbenchScrollPane(parameterTable), c);

        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.LINE_START;
        // With a RELATIVE gridx, each later add in the same row lands to the right of the previous
        // cell: label, field, then button panel.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XRBL_QUERY_TEMPLATE", queryTemplateField, 'Q'), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // Only the text field stretches horizontally, because it alone in this row has weightx 1.
        mainPanel.add(queryTemplateField, c);

        JPanel resetPanel = new JPanel();
        resetPanel.add(queryTemplateChooserButton);
        resetPanel.add(resetQueryButton);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(resetPanel, c);

        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DISPLAY_TEMPLATE", displayTemplateField, 'D'), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        mainPanel.add(displayTemplateField, c);

        JPanel displayResetPanel = new JPanel();
        displayResetPanel.add(displayTemplateChooserButton);
        displayResetPanel.add(resetDisplayButton);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(displayResetPanel, c);

        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PARAM_NAME", parameterNameField, 'N'), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        mainPanel.add(parameterNameField, c);

        JPanel paramNameButtonPanel = new JPanel();
        paramNameButtonPanel.add(parameterNameChooserButton);
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        mainPanel.add(paramNameButtonPanel, c);

        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PARAM_VALUE", parameterValueField, 'V'), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // The value row has no third cell, since there is no chooser for values.
        mainPanel.add(parameterValueField, c);

        JPanel buttonPanel = layoutButtonPanel();
        c.insets = ActionUtilities.sectionBreakInsets;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.gridy++;
        // The add, delete and clear buttons span four columns and are centred under the fields.
        c.gridwidth = 4;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(buttonPanel, c);

        c.insets = ActionUtilities.verticalBreakInsets;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_RESPONSE_TIMEOUT_SECONDS", responseTimeoutField, 'T'), c);

        // A weight of 0.1 lets the timeout field grow far less than the template fields, which
        // have weight 1.
        c.weightx = 0.1;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(responseTimeoutField, c);

        // Within the content pane, the main panel takes weighty 0.8 and the inherited okPanel
        // takes 0.1, right-aligned in the row below.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();
        e.weightx = 1.0D;
        e.weighty = 0.8D;
        e.fill = GridBagConstraints.BOTH;
        e.gridy = 0;
        getContentPane().add(mainPanel, e);

        e.weightx = 1.0D;
        e.weighty = 0.1D;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        e.gridy++;
        getContentPane().add(okPanel, e);
    }


    /**
     * The insets leave 10 pixels on each facing side, so adjacent buttons end up 20 pixels apart.
     */
    public JPanel layoutButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.insets = new Insets(0, 0, 0, 10);
        buttonPanel.add(this.addParamButton, d);
        d.insets = new Insets(0, 10, 0, 10);
        buttonPanel.add(this.deleteParamButton, d);
        d.insets = new Insets(0, 10, 0, 0);
        buttonPanel.add(this.clearParamsButton, d);
        return buttonPanel;
    }

    public void actionPerformed(ActionEvent e) {
        // The superclass sees every event first; the chain below then matches at most one of this
        // dialog's own buttons.
        super.actionPerformed(e);
        String parameterName;
        if (e.getSource() == this.parameterNameChooserButton) {
            // Default parameters come from the action for whatever template paths are typed now,
            // so the list follows unsaved edits in the two fields.
            NameValuePairList templateParameters = ((IlluminatorSPCAnalysis)getAction()).LoadDefaultParameters(this.getTransaction(), this.queryTemplateField.getText(), this.displayTemplateField.getText());
            ParameterSelectionDialog psg = new ParameterSelectionDialog(this, templateParameters);
            psg.setAction(templateParameters);
            psg.show();
        } else if (e.getSource() == this.queryTemplateChooserButton) {
            // The chooser opens at the current field text and is limited to the "Query" template
            // type.
            TemplateSelectionDialog dialog = new TemplateSelectionDialog(this, this.queryTemplateField.getText(), "Query", false);
            dialog.show();
            // The field and the action are both updated right away, before performOK, and only
            // when the chooser was confirmed.
            if (dialog.wasOKPressed()) {
                this.queryTemplateField.setText(dialog.getSelectedFullPath());
                ((IlluminatorSPCAnalysis)this.getAction()).setQueryTemplate(dialog.getSelectedFullPath());
            }
        } else if (e.getSource() == this.displayTemplateChooserButton) {
            // The template type passed to the chooser is "i" followed by the action's chart type.
            TemplateSelectionDialog dialog = new TemplateSelectionDialog(this, this.displayTemplateField.getText(), "i" + ((IlluminatorSPCAnalysis)this.getAction()).GetChartType(), false);
            dialog.show();
            if (dialog.wasOKPressed()) {
                this.displayTemplateField.setText(dialog.getSelectedFullPath());
                ((IlluminatorSPCAnalysis)this.getAction()).setDisplayTemplate(dialog.getSelectedFullPath());
            }
        } else if (e.getSource() == this.addParamButton) {
            // The trimmed name is used for the empty check and the duplicate lookup, while
            // addElement receives the untrimmed field text.
            parameterName = this.parameterNameField.getText().trim();
            if (parameterName.equals("")) {
                WorkbenchOptionPane.showWarningDialog(this, Workbench.getLocalizer().getError("CANNOT_ADD_EMPTY_PARAMETER"));
                return;
            }

            // If a pair with this name already exists, it is replaced only after the user
            // confirms; declining leaves the table unchanged.
            NameValuePair currentPair = this.parameterTableModel.getPairByName(parameterName);
            if (currentPair == null) {
                this.parameterTableModel.addElement(this.parameterNameField.getText(), this.parameterValueField.getText());
            } else if (WorkbenchOptionPane.showConfirmDialog(this, Workbench.getLocalizer().getMessage("OVERWRITE_THE_EXISTING_PARAMETER")) == JOptionPane.YES_OPTION) {
                // The old row is removed by name before the new pair is added, so the name does
                // not appear twice.
                this.parameterTableModel.removeRowByName(currentPair.getName());
                this.parameterTableModel.addElement(this.parameterNameField.getText(), this.parameterValueField.getText());
            }
        } else if (e.getSource() == this.deleteParamButton) {
            // getSelectedRow returns the first selected row, so only that one row is removed even
            // when several are selected.
            if (this.parameterTable.getSelectedRow() >= 0) {
                this.parameterTableModel.removeRowAt(this.parameterTable.getSelectedRow());
                // Clears the name and value fields, which valueChanged had filled from the
                // selected row.
                this.resetParamFields();
            }
        } else if (e.getSource() == this.clearParamsButton) {
            this.parameterTableModel.removeAll();
            this.resetParamFields();
        } else if (e.getSource() == this.resetQueryButton) {
            // Setting null empties the text field; the action keeps its old template until
            // performOK writes this field back.
            this.queryTemplateField.setText(null);
        } else if (e.getSource() == this.resetDisplayButton) {
            this.displayTemplateField.setText(null);
        }
    }

    private void resetParamFields() {
        this.parameterNameField.setText("");
        parameterValueField.setText("");
    }

    /**
     * The timeout is checked before any setter runs, so a negative value throws with a localized
     * message and leaves the action untouched.
     */
    public boolean performOK() {
        int responseTimeout = this.responseTimeoutField.getInt();
        if (responseTimeout < 0) {
            throw new RuntimeException(localizer.getError("INVALID_TIMEOUT"));
        }
        ((IlluminatorSPCAnalysis)getAction()).setQueryTemplate(this.queryTemplateField.getText());
        ((IlluminatorSPCAnalysis)this.getAction()).setDisplayTemplate(this.displayTemplateField.getText());
        ((IlluminatorSPCAnalysis)this.getAction()).setQueryParameters((NameValuePairList)this.parameterTableModel.getPairList().clone());
        ((IlluminatorSPCAnalysis)this.getAction()).setTimeout(responseTimeout);
        // A yes answer loads the document with the transaction; any other answer creates a sample
        // document instead. LoadParameters runs in both cases, and the method then returns true.
        if (WorkbenchOptionPane.showConfirmDialog(this, Workbench.getLocalizer().getMessage("GENERATE_SAMPLE_XML")) == JOptionPane.YES_OPTION) {
            ((IlluminatorSPCAnalysis)this.getAction()).LoadDocument(this.getTransaction());
        } else {
            ((IlluminatorSPCAnalysis)this.getAction()).CreateSampleDocument();
        }

        ((IlluminatorSPCAnalysis)this.getAction()).LoadParameters(this.getTransaction());
        return true;

    }

    /**
     * Clears the table first, so calling this again does not pile up rows from an earlier call.
     */
    public void setAction(Object parentObject) {
        this.parameterTableModel.removeAll();
        this.queryTemplateField.setText(((IlluminatorSPCAnalysis)this.getAction()).getQueryTemplate());
        this.displayTemplateField.setText(((IlluminatorSPCAnalysis)this.getAction()).getDisplayTemplate());
        // Setting null empties the name and value fields, so no stale pair from a previous edit
        // remains.
        this.parameterNameField.setText(null);
        this.parameterValueField.setText(null);
        this.responseTimeoutField.setText(((IlluminatorSPCAnalysis)this.getAction()).getTimeout());
        int qpSize = ((IlluminatorSPCAnalysis)this.getAction()).getQueryParameters().size();

        // Names already in the table are skipped, so the first occurrence of a name wins: the list
        // [A=1, B=2, A=3] fills the table with A=1 and B=2.
        for (int i = 0; i < qpSize; ++i) {
            NameValuePair pair = (NameValuePair)((IlluminatorSPCAnalysis)this.getAction()).getQueryParameters().get(i);
            if (this.parameterTableModel.getPairByName(pair.getName()) == null) {
                this.addParameter(pair);
            }
        }

    }

    /**
     * Appends without the duplicate check that the add button and setAction perform.
     */
    public void addParameter(NameValuePair pair) {
        this.parameterTableModel.addElement(pair);
    }

    /**
     * Only fills the name and value fields; the table changes only once the user presses the add
     * button.
     */
    public void setParameter(NameValuePair pair) {
        this.parameterNameField.setText(pair.getName());
        parameterValueField.setText(pair.getValue());
    }

    public void valueChanged(ListSelectionEvent e) {
        // Uses the highest selected index, so with several rows selected the last one fills the
        // fields.
        int selectedRow = ((ListSelectionModel)e.getSource()).getMaxSelectionIndex();
        // An empty selection reports -1; the fields then keep their current text, which also
        // covers the clearing done by delete and clear.
        if (selectedRow < 0) {
            return;
        }

        NameValuePair selectedPair = this.parameterTableModel.getPairAt(selectedRow);
        // The null check guards against a row index that no longer maps to a pair in the model.
        if (selectedPair != null) {
            this.parameterNameField.setText(selectedPair.getName());
            parameterValueField.setText(selectedPair.getValue());
        }
    }
}
