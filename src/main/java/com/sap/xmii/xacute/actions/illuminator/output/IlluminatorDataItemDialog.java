/*
 * Swing dialog that edits an IlluminatorDataItem's document reference, name and value.
 * createLayoutObjects builds the fields, layoutMainPanel places them, setAction fills them from
 * the action, and performOK validates the name and writes all three back. Both data methods act
 * only when getAction() is an IlluminatorDataItem. The "..." button opens an XmlObjectDialog whose
 * selected property replaces the document reference text.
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
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IlluminatorDataItemDialog extends AbstractActionDialog
{
	private JTextField documentObjectField;
	private JButton xmlObjectChooserButton;
    
    private JTextField nameField;
    private JTextField valueField;

	public IlluminatorDataItemDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}

	public IlluminatorDataItemDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}

	@Override
	public void prepareDialog()
	{
		setSize(400, 250);	
		setTitle(Workbench.getLocalizer().getLabel("XTIT_DATA_ITEM_SELECT")); //$NON-NLS-1$
	}

	@Override
	public void createLayoutObjects()
	{
		documentObjectField = new WorkbenchTextField(20);		
		xmlObjectChooserButton = new JButton("..."); //$NON-NLS-1$
		// Registering this dialog as the listener routes chooser clicks to actionPerformed below.
		xmlObjectChooserButton.addActionListener(this);		
		
		nameField= new WorkbenchTextField();
		valueField= new WorkbenchTextField();		
	}

	@Override
	public void layoutMainPanel()
	{
		JPanel mainPanel = new JPanel(new GridBagLayout());
		java.awt.GridBagConstraints c = new GridBagConstraints();
		
		// Document Object editor panel
		c.insets = ActionUtilities.standardSquareInsets;
		// Row 0 holds the label alone. The text field and the chooser button share row 1 side by
		// side, and the 0.9 and 0.1 weights give the field most of the extra width.
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_OBJ", documentObjectField, KeyEvent.VK_D), c); //$NON-NLS-1$

		c.anchor = GridBagConstraints.CENTER;
		++c.gridy;
		c.weightx = .9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(documentObjectField, c);
		
		c.weightx = .1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(xmlObjectChooserButton, c);
		
		// Configuration panel
		JPanel dataItemPanel = new GroupPanel(new GridBagLayout());
		dataItemPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_DATA_ITEM_PROPS"))); //$NON-NLS-1$

		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.standardSquareInsets;

		// Name - label
		// Name - textfield
		e.fill = GridBagConstraints.NONE;
		// Each label gets weight 0 and no fill, and each text field after it stretches
		// horizontally with weight 1.
		e.weightx = 0.0;

		e.gridy = 0;
		e.anchor = GridBagConstraints.LINE_START;

		dataItemPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", nameField, KeyEvent.VK_N), e); //$NON-NLS-1$

		e.fill = GridBagConstraints.HORIZONTAL;
		e.weightx = 1.0;
		dataItemPanel.add(nameField, e);
		
		// Value - label
		// Value - textfield
		e.fill = GridBagConstraints.NONE;
		e.weightx = 0.0;

		e.gridy++;
		dataItemPanel.add(Workbench.getLocalizer().getJLabel("XCOL_VALUE", valueField, KeyEvent.VK_V), e);  //$NON-NLS-1$

		e.fill = GridBagConstraints.HORIZONTAL;
		e.weightx = 1.0;
		dataItemPanel.add(valueField, e);
				
		// This is the main panel - Add the main layout configuration
		getContentPane().setLayout(new GridBagLayout());
		java.awt.GridBagConstraints d = new GridBagConstraints();
		
		// Weight 1.0 stays on all three rows, so extra height is shared equally among the document
		// panel, the properties panel and the button row. The button panel keeps its own size at
		// the right edge because fill is NONE.
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.BOTH;
		d.gridy = 0;
		getContentPane().add(mainPanel, d);
				
		++d.gridy;
		getContentPane().add(dataItemPanel, d);
				
		d.gridy++;
		d.weightx = 1.0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, d);				
	}

	@Override
	public boolean performOK()
	{
		// When the action is not an IlluminatorDataItem, nothing is stored and true is still
		// returned.
		if (getAction() instanceof IlluminatorDataItem)		
		{
			// The name is trimmed only for validation. For example, validation sees " Temp " as
			// "Temp", while setName receives the text with its spaces.
			String name = nameField.getText().trim();
                        String validationMsg = ActionUtilities.isValidColumnName(name);
                        // Unlike the column dialog, any validation message blocks saving,
                        // including the one for an empty name.
                        if(validationMsg != null)
                        {
                            WorkbenchOptionPane.showWarningDialog(IlluminatorDataItemDialog.this, validationMsg);
                            return false;
                        }
			((IlluminatorDataItem)getAction()).setName(nameField.getText());
			((IlluminatorDataItem)getAction()).setIlluminatorDocument(documentObjectField.getText());			
			((IlluminatorDataItem)getAction()).setValue(valueField.getText());						
		}
		return true;
	}

	@Override
	public void setAction(Object obj)
	{
		// obj is not read; the fields are filled from getAction() and stay as they are for any
		// other action type.
		if (getAction() instanceof IlluminatorDataItem)		
		{			
			IlluminatorDataItem idi = (IlluminatorDataItem) getAction();
			documentObjectField.setText(idi.getIlluminatorDocument());
			nameField.setText(idi.getName());
			valueField.setText(idi.getValue());
		}
	}

	public void actionPerformed(ActionEvent e)
	{		
		super.actionPerformed(e);

		// The base class handles every event first; this method then handles only chooser clicks.
		if (e.getSource() == xmlObjectChooserButton)
		{
			XmlObjectDialog xmlDialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), documentObjectField.getText());
			xmlDialog.show();
			if(xmlDialog.wasOKPressed())
			{
				// The chooser's selected property is stored as returned, with no reformatting.
				documentObjectField.setText(xmlDialog.getSelectedProperty());
			}
		}
	}
}
