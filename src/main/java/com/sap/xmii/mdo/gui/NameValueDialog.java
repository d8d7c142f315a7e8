package com.sap.xmii.mdo.gui;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * <p/>
 * This is the dialog to get name/value pairs from the user, including the value
 * field to be a multiline text area.
 * 
 */
public class NameValueDialog extends WorkbenchOKCancelDialog {
	private JTextField nameField;
	private JTextArea valueField;

	/**
	 * Both constructors build the fields before laying them out and call pack() last, so the
	 * preferred size is computed from the finished content pane. The dialog is modal, so
	 * setVisible(true) blocks until OK or Cancel.
	 */
	public NameValueDialog(Frame frame) {
		super(frame, Workbench.getLocalizer().getLabel("XTIT_EDIT_OBJECT"), //$NON-NLS-1$
				true);
		createLayoutObjects();
		layoutObjects();
		pack();
	}

	public NameValueDialog(Dialog frame) {
		super(frame, Workbench.getLocalizer().getLabel("XTIT_EDIT_OBJECT"), //$NON-NLS-1$
				true);
		createLayoutObjects();
		layoutObjects();
		pack();
	}

	/**
	 * Fields must exist before layoutObjects() runs, because the labels are bound to them and they
	 * are added to the grid there.
	 */
	private void createLayoutObjects() {
		nameField = new WorkbenchTextField(20);
		valueField = new CustomTextArea(8, 20);
	}

	/**
	 * Single column: name label, name field, value label, scrolling value area, OK/Cancel panel,
	 * one row each. Only the value area has weighty 1, so it alone takes extra height when the
	 * dialog is resized.
	 */
	private void layoutObjects() {
		// set up the dialog's layout in a GridBagLayout
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// add the name label
		c.gridy = 0;
		c.insets = new Insets(1, 2, 1, 2);
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		add(Workbench.getLocalizer().getJLabel("XFLD_NAME", nameField), c); //$NON-NLS-1$

		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(nameField, c);

		// A larger top inset separates the value label from the name field above it.
		c.insets = new Insets(4, 2, 1, 2);
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		add(Workbench.getLocalizer().getJLabel("XFLD_VALUE", valueField), c); //$NON-NLS-1$

		c.gridy++;
		c.insets = new Insets(1, 2, 1, 2);
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(valueField), c);

		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		add(okPanel, c);
	}

	/**
	 * Set the name of the name/ value pair
	 * 
	 * @param txt
	 *            name
	 */
	@Override
	public void setName(String txt) {
		nameField.setText(txt);
	}

	/**
	 * Set the value of the name/ value pair
	 * 
	 * @param txt
	 *            value
	 */
	public void setValue(String txt) {
		valueField.setText(txt);
	}

	/**
	 * Get the name of the name/ value pair
	 * 
	 * @return The String in the name field
	 */
	@Override
	public String getName() {
		return nameField.getText();
	}

	/**
	 * Get the value of the name/ value pair
	 * 
	 * @return The String in the value field
	 */
	public String getValue() {
		return valueField.getText();
	}

	/**
	 * Allows you to enable/ disable the name input field
	 * 
	 * @param val
	 *            enable?
	 */
	public void setNameEnabled(boolean val) {
		nameField.setEnabled(val);
	}

	/**
	 * Allows you to enable/ disable the value input field
	 * 
	 * @param val
	 *            enable?
	 */
	public void setValueEnabled(boolean val) {
		valueField.setEnabled(val);
	}
}
