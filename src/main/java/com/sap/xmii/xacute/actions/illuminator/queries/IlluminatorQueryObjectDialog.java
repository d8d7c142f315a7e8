/*
 * Edits a query action's template path, its list of name/value query parameters and its response
 * timeout in a modal-style Swing dialog. createLayoutObjects builds the table model and widgets
 * that layoutMainPanel places and setAction fills, so it must run before both. Edits stay in the
 * table model and text fields until performOK copies them back to the action and asks it to
 * generate a sample document. Selecting a table row copies that pair into the name and value
 * fields, and the Add button writes those fields back as a row.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NoHTMLTableCellRenderer;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.illuminator.shared.NameValuePairTableModel;
import com.sap.xmii.xacute.actions.illuminator.shared.ParameterSelectionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens both to its own buttons and to the parameter table's row selection; every action access
 * casts getAction() to IlluminatorQueryObject, so the action given to the constructor must be one.
 */
public class IlluminatorQueryObjectDialog extends AbstractActionDialog implements ActionListener, ListSelectionListener {
    private JButton addParamButton,
            deleteParamButton,
            clearParamsButton;

    private JTable parameterTable;
    /**
     * Working copy of the parameters shown in the table; setAction and the Add button both look
     * names up before adding, so rows normally have distinct names.
     */
    private NameValuePairTableModel parameterTableModel;

    private JButton resetButton;

    private JTextField queryTemplateField;

    private JTextField parameterNameField;
    private JTextField parameterValueField;

    private JNoFormatNumericTextField responseTimeoutField;

    private JButton queryTemplateChooserButton;
    private JButton parameterNameChooserButton;

    public IlluminatorQueryObjectDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public IlluminatorQueryObjectDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public void prepareDialog() {
        setTitle(localizer.getLabel("XTIT_QUERY_CONFIG"));
        setSize(650, 425);
    }

    public void createLayoutObjects() {
        parameterTableModel = new NameValuePairTableModel();
        parameterTable = new WorkbenchTable(parameterTableModel);
        parameterTable.getColumnModel().getColumn(0).setCellRenderer(new NoHTMLTableCellRenderer(0));
        parameterTable.getColumnModel().getColumn(1).setCellRenderer(new NoHTMLTableCellRenderer(1));
        parameterTable.setRowSelectionAllowed(true);
        parameterTable.setColumnSelectionAllowed(false);
        // valueChanged below reacts to this, copying the selected pair into the name and value
        // edit fields.
        parameterTable.getSelectionModel().addListSelectionListener(this);

// **** start of SAP Accessifiblity ****
        parameterTable.setFocusable(true);
        parameterTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // The accessible name is rebuilt on every focus gain so it carries the table
                // label, both column names and the current column and row counts;
                // updateAccessibleName refreshes it after edits, but without the column names.
                parameterTable.getAccessibleContext().setAccessibleName(localizer.getLabel("XGRP_QUERY_PARAMS")
                  + Workbench.getLocalizer().getMessage("TABLE_COLUMNS_META_DATA")
                  + parameterTableModel.getColumnName(0)
                  /** Labels used for table columns */
                  + parameterTableModel.getColumnName(1)
                  + Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[]{new Integer(parameterTable.getModel().getColumnCount()), new Integer(parameterTable.getModel().getRowCount())}));
            };

            public void focusLost(FocusEvent e) {

            };
        } );
// **** end of SAP Accessifiblity ****


        queryTemplateField    = new WorkbenchTextField(20);

        parameterNameField  = new WorkbenchTextField(20);
        parameterValueField = new WorkbenchTextField(20);

        // performOK reads this with getInt and rejects negative values before anything is written
        // to the action.
        responseTimeoutField = new JNoFormatNumericTextField(0.0, 10, 20, false);

        //- Template Chooser Button
        queryTemplateChooserButton = new JButton(localizer.getLabel("XMIT_LOAD"));
        queryTemplateChooserButton.addActionListener(this);

        //- Parameter Chooser Button
        parameterNameChooserButton = new JButton(localizer.getLabel("XFLD_PARAMETERS"));
        parameterNameChooserButton.addActionListener(this);

        resetButton = new JButton(localizer.getLabel("XBUT_RESET"));
        resetButton.addActionListener(this);

        addParamButton = new JButton(localizer.getLabel("XBUT_ADD_PARAM"));
        addParamButton.addActionListener(this);

        deleteParamButton = new JButton(localizer.getLabel("XBUT_DELETE_PARAM"));
        deleteParamButton.addActionListener(this);

        clearParamsButton = new JButton(localizer.getLabel("XBUT_CLEAR_PARAMS") );
        clearParamsButton.addActionListener(this);
    }


    public void layoutMainPanel() {
        JPanel mainPanel = new GroupPanel();
        mainPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_QUERY_PARAMS")));
        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        // A width of three lets the label and table span the label, field and button columns used
        // by the rows below.
        c.gridwidth = 3;
        c.insets    = ActionUtilities.standardRectangleInsets;

        //- Parameter Display Table
        c.fill      = GridBagConstraints.BOTH;
        c.anchor    = GridBagConstraints.LINE_START;
        c.weightx   = 1.0;
        c.weighty   = 0.0;

        // gridy starts at GridBagConstraints.RELATIVE, which is -1, so this first increment puts
        // the label on row 0 and each later increment moves down one row.
        c.gridy ++;
        mainPanel.add(localizer.getJLabel("XFLD_PARAMETERS", parameterTable), c);

        c.fill      = GridBagConstraints.BOTH;
        c.anchor    = GridBagConstraints.CENTER;
        c.weightx   = 1.0;
        // Only this row has a nonzero vertical weight, so the table's scroll pane takes all extra
        // height when the dialog grows.
        c.weighty   = 0.6;
        c.gridy ++;
        mainPanel.add(new FastScrollPane(parameterTable), c);

        c.gridwidth = 1;
        c.fill      = GridBagConstraints.NONE;
        c.weightx   = 0.0;
        c.weighty   = 0.0;
        c.anchor    = GridBagConstraints.LINE_START;

        //- The Query Template, field and button
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy ++;
        JLabel queryTemplateLabel = new JLabel(localizer.getLabel("XFLD_QUERY_TEMPLATE"));
        queryTemplateLabel.setLabelFor(queryTemplateField);
        mainPanel.add(queryTemplateLabel , c);

        c.fill      = GridBagConstraints.HORIZONTAL;
        c.weightx   = 1.0;
        mainPanel.add(queryTemplateField, c);

        // The Load and Reset buttons share one panel so they fit in the single third cell of the
        // template row.
        JPanel resetPanel = new JPanel();
        resetPanel.add(this.queryTemplateChooserButton);
        resetPanel.add(this.resetButton);
        c.fill      = GridBagConstraints.NONE;
        c.weightx   = 0.0;
        c.anchor    = GridBagConstraints.LINE_START;
        mainPanel.add(resetPanel, c);


        //- Parameter name
        c.fill       = GridBagConstraints.NONE;
        c.weightx    = 0.0;
        c.weighty    = 0.0;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy ++;
        mainPanel.add(localizer.getJLabel("XFLD_PARAM_NAME", parameterNameField), c);

        c.fill       = GridBagConstraints.HORIZONTAL;
        c.weightx    = 1.0;
        mainPanel.add(parameterNameField, c);
        
        //- The parameterNameChooserButton for selecting parameters of the query template
        JPanel paramNameButtonPanel = new JPanel();
        paramNameButtonPanel.add(this.parameterNameChooserButton);

        c.anchor   = GridBagConstraints.LINE_START;
        c.fill      = GridBagConstraints.NONE;
        c.weightx   = 0.0;
        mainPanel.add(paramNameButtonPanel, c);

        //- Parameter value
        c.gridwidth  = 1;
        c.fill       = GridBagConstraints.NONE;
        c.weightx    = 0.0;
        c.weighty    = 0.0;
        c.gridx      = GridBagConstraints.RELATIVE;
        c.gridy ++;
        mainPanel.add(localizer.getJLabel("XFLD_PARAM_VALUE", parameterValueField), c);

        c.fill       = GridBagConstraints.HORIZONTAL;
        c.weightx    = 1.0;
        mainPanel.add(parameterValueField, c);

        //- The Buttons
        JPanel buttonPanel = layoutButtonPanel();
        c.insets        = ActionUtilities.sectionBreakInsets;
        c.fill          = GridBagConstraints.NONE;
        c.weightx       = 0.0;
        c.gridy ++;
        // The button row spans four columns and is centred, so it sits under the whole form
        // instead of one cell.
        c.gridwidth     = 4;
        c.anchor        = GridBagConstraints.CENTER;
        mainPanel.add(buttonPanel, c);


        //- Timeout Value Field
        c.insets    = ActionUtilities.verticalBreakInsets;
        c.gridwidth = 1;
        c.anchor    = GridBagConstraints.LINE_START;
        c.gridy ++;
        mainPanel.add(localizer.getJLabel("XFLD_RESPONSE_TIMEOUT_SECONDS", responseTimeoutField), c);
        c.weightx    = 0.1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        mainPanel.add(responseTimeoutField, c);



        // The content pane has two rows: the main panel across two columns on top, then an empty
        // label and okPanel from the base dialog.
        getContentPane().setLayout(new GridBagLayout());

        c = new GridBagConstraints();
        c.gridwidth  = 2;
        c.weightx    = 1.0;
        c.weighty    = 1.0;
        c.fill       = GridBagConstraints.BOTH;
        c.gridy      = 0;
        getContentPane().add(mainPanel, c);


        c.gridwidth  = 1;
        c.weightx    = 0.9;
        c.weighty    = 0.0;
        c.fill       = GridBagConstraints.BOTH;
        c.gridy      = 1;
        // This empty label soaks up horizontal space so okPanel stays pushed to the right edge.
        getContentPane().add(new JLabel(""), c);

        c.weightx    = 1.0;
        c.weighty    = 0.0;
        c.fill       = GridBagConstraints.NONE;
        c.anchor     = GridBagConstraints.LINE_END;
        getContentPane().add(okPanel, c);
    }


    public JPanel layoutButtonPanel() {
        JPanel buttonPanel = new JPanel(new GridBagLayout());

        GridBagConstraints d = new GridBagConstraints();
        // The insets leave 10 pixels on each inner side, so neighbouring buttons end up 20 pixels
        // apart with no extra space at the outer edges.
        d.insets = new Insets(0, 0, 0, 10);
        buttonPanel.add(addParamButton, d);

        d.insets = new Insets(0, 10, 0, 10);
        buttonPanel.add(deleteParamButton, d);

        d.insets = new Insets(0,10,0,0);
        buttonPanel.add(clearParamsButton, d);

        return buttonPanel;
    }


    public void setAction(Object object) {

        // Clearing the table and fields first means calling setAction again replaces the shown
        // state instead of adding rows to it.
        parameterTableModel.removeAll();
        parameterNameField.setText(null);
        parameterValueField.setText(null);

        queryTemplateField.setText(((IlluminatorQueryObject)getAction()).getQueryTemplate());
        responseTimeoutField.setText(((IlluminatorQueryObject)getAction()).getTimeout());

        int qpSize = ((IlluminatorQueryObject)getAction()).getQueryParameters().size();
        for( int i=0; i<qpSize; i++ ) {
            NameValuePair pair = (NameValuePair)((IlluminatorQueryObject)getAction()).getQueryParameters().get(i);
            // Duplicate names in the stored list keep only their first occurrence; for A=1 then
            // A=2, only A=1 appears in the table.
            if( parameterTableModel.getPairByName(pair.getName()) == null ) {
                addParameter(pair);
            }
        }
    }


    /**
     * Appends directly to the model without the name lookup or overwrite prompt that the Add
     * button performs.
     */
    public void addParameter(NameValuePair pair) {
        parameterTableModel.addElement(pair);
    }


    /**
     * Only fills the edit fields; the pair does not reach the table until the user presses Add.
     */
    public void setParameter(NameValuePair pair) {
        parameterNameField.setText(pair.getName());
        parameterValueField.setText(pair.getValue());
    }


    public void actionPerformed(ActionEvent e) {
        // The base dialog sees the event first; afterwards the source is compared against this
        // dialog's own buttons, and any other source falls through with no effect here.
        super.actionPerformed(e);

        if ( e.getSource() == parameterNameChooserButton ) {
            //- Get the query template from the list in order to inspect the parameters
            String targetQuery = queryTemplateField.getText();
            // An empty template field falls back to the action's default template, so parameters
            // can be listed before any template is chosen.
            if( targetQuery.length() == 0) {
                targetQuery = ((IlluminatorQueryObject)getAction()).getDefaultTemplate();
            }

            //- Get the default parameters for the selected query
            NameValuePairList templateParameters = ((IlluminatorQueryObject)getAction()).LoadDefaultParameters(getTransaction(), targetQuery);

            //- Display the Query Parameter Generation Dialog
            ParameterSelectionDialog psg = new ParameterSelectionDialog(this, templateParameters);
            psg.setAction(templateParameters);
            psg.show();
        }
        else if( e.getSource() == queryTemplateChooserButton ) {
            TemplateSelectionDialog dialog = new TemplateSelectionDialog(this, queryTemplateField.getText(), ((IlluminatorQueryObject)getAction()).GetDocType(), false);

            dialog.show();

            // The field changes only when the user confirms; cancelling leaves the typed template
            // untouched.
            if( dialog.wasOKPressed() ) {
                queryTemplateField.setText(dialog.getSelectedFullPath());
            }
        }
        else if( e.getSource() == addParamButton ) {
            String parameterName = parameterNameField.getText().trim();
            // Names that are empty or only whitespace are refused with a warning and nothing is
            // added.
            if( parameterName.equals("") ) {
                WorkbenchOptionPane.showWarningDialog(this, localizer.getError("CANNOT_ADD_EMPTY_PARAMETER"));
                return;
            }

            NameValuePair currentPair = parameterTableModel.getPairByName(parameterName);
            if( currentPair == null ) {
                parameterTableModel.addElement(parameterNameField.getText(), parameterValueField.getText());
            }
            else {
                // For an existing name the row changes only on YES; it is removed and re-added, so
                // the replaced pair moves to the end of the table.
                int response = WorkbenchOptionPane.showConfirmDialog(this, localizer.getMessage("OVERWRITE_THE_EXISTING_PARAMETER"));
                if( response == JOptionPane.YES_OPTION ) {
                    parameterTableModel.removeRowByName(currentPair.getName());
                    parameterTableModel.addElement(parameterNameField.getText(), parameterValueField.getText());
                }
            }

// **** start of SAP Accessifiblity ****
            updateAccessibleName();
        }
        else if( e.getSource() == deleteParamButton ) {
            // getSelectedRow returns -1 when no row is selected, in which case nothing is removed;
            // after a removal the edit fields are cleared because they showed the deleted row.
            if( parameterTable.getSelectedRow() >= 0 ) {
                parameterTableModel.removeRowAt(parameterTable.getSelectedRow());
                resetParamFields();
            }

// **** start of SAP Accessifiblity ****
            updateAccessibleName();
        }
        else if( e.getSource() == clearParamsButton ) {
            parameterTableModel.removeAll();
            resetParamFields();

// **** start of SAP Accessifiblity ****
            updateAccessibleName();
        }
        else if( e.getSource() == resetButton ) {
            // Reset clears only the template path; the parameters and the timeout stay as they
            // are.
            queryTemplateField.setText("");
        }

    }

    private void updateAccessibleName() {
        parameterTable.getAccessibleContext().setAccessibleName(localizer.getLabel("XGRP_QUERY_PARAMS")
          + Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[]{new Integer(parameterTable.getModel().getColumnCount()), new Integer(parameterTable.getModel().getRowCount())}));
    }

//- End of SAP Accessifiblity


    private void resetParamFields() {
        parameterNameField.setText("");
        parameterValueField.setText("");
    }




    public boolean performOK() {
        // A negative timeout throws before any setter runs, so the action keeps all of its
        // previous values; otherwise the method always returns true.
        int responseTimeout = responseTimeoutField.getInt();
        if(responseTimeout < 0){
            throw new RuntimeException(localizer.getError("INVALID_TIMEOUT"));
        }
        ((IlluminatorQueryObject)getAction()).setQueryTemplate(queryTemplateField.getText());
        ((IlluminatorQueryObject)getAction()).setQueryParameters((NameValuePairList)parameterTableModel.getPairList().clone());
        ((IlluminatorQueryObject)getAction()).setTimeout(responseTimeout);
        ((IlluminatorQueryObject)getAction()).ShowGenerateSampleDocument(this, getTransaction());
        return true;
    }


    public void valueChanged(ListSelectionEvent e) {
        // The maximum index is -1 once the selection is empty, for example after Clear; when
        // several rows are selected, the lowest row in the table fills the fields.
        int selectedRow = ((ListSelectionModel)e.getSource()).getMaxSelectionIndex();

        //- Table No longer has a selection
        if( selectedRow < 0 ) {
            return;
        }

        NameValuePair selectedPair = parameterTableModel.getPairAt(selectedRow);
        if( selectedPair != null ) {
            parameterNameField.setText(selectedPair.getName());
            parameterValueField.setText(selectedPair.getValue());
        }
    }
}
