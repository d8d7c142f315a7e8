/*
 * Swing dialog that edits one IlluminatorColumn. createLayoutObjects builds the controls,
 * layoutMainPanel arranges them, setAction copies the column's values in, and performOK checks the
 * name and writes the values back. The data type is shown as one of four labels and converted to
 * and from java.sql.Types codes in both directions, so the label strings must match in all three
 * places. The "..." button opens an XmlObjectDialog to pick the document reference. Every later
 * method uses the fields that createLayoutObjects creates, so it has to run before them.
 */
package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.xml.XmlObjectDialog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IlluminatorColumnConfigurationDialog extends AbstractActionDialog implements ActionListener
{
    private JTextField documentObjectField;
    private JButton xmlObjectChooserButton;
    
    private JTextField columnNameField;
    private JTextField columnDescriptionField;
    private JNumericTextField columnMinRangeField;
    private JNumericTextField columnMaxRangeField;
    /**
     * Holds plain text labels. setAction and performOK translate them to and from Types codes.
     */
    private JComboBox columnDataTypeBox;
    
	public IlluminatorColumnConfigurationDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}

	public IlluminatorColumnConfigurationDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}

	@Override
	public void prepareDialog()
	{
		setSize(600, 400);	
		setTitle(Workbench.getLocalizer().getLabel("XTIT_COLUMN_CONFIG")); //$NON-NLS-1$

	}

	@Override
	public void createLayoutObjects()
	{
		documentObjectField = new WorkbenchTextField(20);		
		xmlObjectChooserButton = new JButton("..."); //$NON-NLS-1$
		// Registering this dialog as the listener routes chooser clicks to actionPerformed.
		xmlObjectChooserButton.addActionListener(this);
		
        columnNameField = new WorkbenchTextField(20);
        columnDescriptionField = new WorkbenchTextField(20);
        columnMinRangeField = new JNumericTextField(20);
        columnMaxRangeField = new JNumericTextField(20);
        // setAction and performOK match these label strings literally, so renaming one here
        // without changing them breaks the type mapping.
        columnDataTypeBox = new JComboBox(new String[]{ "Integer", "Double", "String", "DateTime" });
	}

	@Override
	public void layoutMainPanel()
	{
		JPanel mainPanel = new JPanel(new GridBagLayout());
		java.awt.GridBagConstraints c = new GridBagConstraints();
		
		// Document Object editor panel
		c.insets = ActionUtilities.standardSquareInsets;
		// Row 0 holds the label alone. The text field and the chooser button share row 1 and fall
		// left to right, because gridx stays at its relative default.
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_OBJ", documentObjectField, KeyEvent.VK_D), c); //$NON-NLS-1$

		c.anchor = GridBagConstraints.CENTER;
		++c.gridy;
		// With weights 0.9 and 0.1 the text field takes nine tenths of any extra width, and the
		// button keeps its preferred size once fill is reset to NONE.
		c.weightx = .9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(documentObjectField, c);
		
		c.weightx = .1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(xmlObjectChooserButton, c);
		
		// Configuration panel
		JPanel columnPanel = new GroupPanel(new GridBagLayout());
		columnPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_COLUMN_PROPERTIES")));
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.standardSquareInsets;

		// Each of the five rows puts a label with weight 0 and no fill before a field that
		// stretches horizontally with weight 1.
		d.gridy = 0;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;

		columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", columnNameField, KeyEvent.VK_N), d); //$NON-NLS-1$
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(columnNameField, d);

		d.gridy++;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;
		columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", columnDescriptionField, KeyEvent.VK_D), d); //$NON-NLS-1$
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(columnDescriptionField, d);

		d.gridy++;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;
                columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MIN_RANGE", columnMinRangeField, KeyEvent.VK_I), d); //$NON-NLS-1$
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(columnMinRangeField, d);

		d.gridy++;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;
                columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MAX_RANGE", columnMaxRangeField, KeyEvent.VK_A), d); //$NON-NLS-1$
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(columnMaxRangeField, d);

		d.gridy++;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;
                columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DATA_TYPE", columnDataTypeBox, KeyEvent.VK_T), d); //$NON-NLS-1$
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(columnDataTypeBox, d);

		getContentPane().setLayout(new GridBagLayout());
		java.awt.GridBagConstraints e = new GridBagConstraints();
		e.weightx = 1.0;
		// Extra height is split 0.6 to the document panel and 0.4 to the properties panel.
		e.weighty = 0.6;
		e.fill = GridBagConstraints.BOTH;
		e.gridy = 0;
		getContentPane().add(mainPanel, e);
				
		e.gridy = 1;
		e.weightx = 1.0;
		e.weighty = 0.4;
		e.fill = GridBagConstraints.BOTH;
		e.anchor = GridBagConstraints.LINE_START;
		getContentPane().add(columnPanel, e);

		// OK, Cancel buttons
		e.gridy = 2;
		e.weightx = 1.0;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, e);		
	}

	@Override
	public void setAction(Object obj)
	{
            // obj is not read; every value comes from getAction(). The range fields receive the
            // doubles directly, so a new column shows 0 and 100.
            documentObjectField.setText(((IlluminatorColumn)getAction()).getIlluminatorDocument());
            columnNameField.setText(((IlluminatorColumn)getAction()).getName());
            columnDescriptionField.setText(((IlluminatorColumn)getAction()).getDescription());
            columnMinRangeField.setText(((IlluminatorColumn)getAction()).getMinRange());
            columnMaxRangeField.setText(((IlluminatorColumn)getAction()).getMaxRange());

            int sqlDataType = ((IlluminatorColumn)getAction()).getSQLDataType();
            String sel = "";
            
            // Example: Types.DOUBLE selects "Double". Any other code leaves sel empty, and the box
            // is not editable, so setSelectedItem keeps the current selection, which on a fresh
            // dialog is the first item, Integer.
            if(sqlDataType == Types.INTEGER) { sel = "Integer"; }
            else if(sqlDataType == Types.DOUBLE) { sel = "Double"; }
            else if(sqlDataType == Types.TIMESTAMP) { sel = "DateTime"; }
            else if(sqlDataType == Types.CHAR) { sel = "String"; }
            columnDataTypeBox.setSelectedItem(sel);
	}

	@Override
	public boolean performOK()
	{
            boolean save = true;
            
            // A null message means the name passed validation.
            String validationMsg = ActionUtilities.isValidColumnName(columnNameField.getText());
            
            if (validationMsg == null)
            {
                save = true;
            }
            else if (validationMsg.equals(Workbench.getLocalizer().getMessage("CANNOT_ADD_EMPTY_COLUMN"))) //$NON-NLS-1$
            {
                // A message equal to the localized CANNOT_ADD_EMPTY_COLUMN text is still accepted,
                // so an empty name is saved. Any other message shows a warning and blocks saving.
                save = true;
            }
            else
            {
                WorkbenchOptionPane.showWarningDialog(IlluminatorColumnConfigurationDialog.this, validationMsg);
                save = false;
            }
            
            // Values are written only when save is true, so a rejected name leaves the column
            // untouched.
            if (save)
            {
                ((IlluminatorColumn)getAction()).setIlluminatorDocument(documentObjectField.getText());
                ((IlluminatorColumn)getAction()).setName(columnNameField.getText());
                ((IlluminatorColumn)getAction()).setDescription(columnDescriptionField.getText());
                ((IlluminatorColumn)getAction()).setMinRange(columnMinRangeField.getDouble());
                ((IlluminatorColumn)getAction()).setMaxRange(columnMaxRangeField.getDouble());

                // Starts from CHAR and lets the matching equals test overwrite it. For example,
                // "DateTime" gives Types.TIMESTAMP, and a label that matches none of the tests
                // keeps CHAR.
                String sType = (String)columnDataTypeBox.getSelectedItem();
                int sqlDataType = Types.CHAR;
                if(sType.equals("String")) { sqlDataType = Types.CHAR; }
                if(sType.equals("Integer")) { sqlDataType = Types.INTEGER; }
                if(sType.equals("Double")) { sqlDataType = Types.DOUBLE; }
                if(sType.equals("DateTime")) { sqlDataType = Types.TIMESTAMP; }
                ((IlluminatorColumn)getAction()).setSQLDataType(sqlDataType);
            }
            return save;
	}

	public void actionPerformed(ActionEvent e)
	{		
		super.actionPerformed(e);

		// The base class handles every event first; this method then handles only the chooser
		// button.
		if (e.getSource() == xmlObjectChooserButton)
		{
			XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), documentObjectField.getText());
			dialog.show();
			if (dialog.wasOKPressed())
			{
				// The chosen property is split by TokenizedReference and rejoined as
				// Object.ObjectProperty before it is shown. The data item dialog, by contrast,
				// stores the chooser's text as returned.
				TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
				documentObjectField.setText(token.Object + "." + token.ObjectProperty);
			}
		}
	}
}
