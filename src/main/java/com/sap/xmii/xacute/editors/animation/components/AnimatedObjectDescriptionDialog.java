package com.sap.xmii.xacute.editors.animation.components;

import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.animation.AnimatedObject;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog showing an animated object's name (read only) and editable description, laid out in
 * a two-column GridBag grid.
 */
public class AnimatedObjectDescriptionDialog extends WorkbenchOKCancelDialog {
	/** The name field */
	private JTextField nameField;
	/** The description field */
	private JTextArea descriptionField;

	/** Initializes the dialog */
	public AnimatedObjectDescriptionDialog(JFrame parentFrame, AnimatedObject animatedObject) {
		super(parentFrame);

		// modal dialog
		setModal(true);

		// title
		setTitle(localizer.getLabel("XTIT_PROPERTIES"));

		//height & width
		setSize(400, 400);

		// construct name field
		nameField = new WorkbenchTextField(15);
		// set initial value
		nameField.setText(animatedObject.getSVGObjectName());
		// text can not be changed
		nameField.setEnabled(false);

		// construct description field
		descriptionField = new CustomTextArea(4, 15);
		// set initial value
		descriptionField.setText(animatedObject.getDescription());

		// set layout of this dialog
		getContentPane().setLayout(new GridBagLayout());

		// constraints
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every cell, so each fill, weight and position must
		// be reset before the next add.
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;

		// add Label
		c.gridx = 0;
		// The label is bound to the name field and gets Alt+N as its mnemonic.
		getContentPane().add(localizer.getJLabel("XFLD_NAME", nameField, KeyEvent.VK_N), c);
		// add Field
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		getContentPane().add(nameField, c);

		c.gridy = 1;
		// add Label
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		getContentPane().add(localizer.getJLabel("XFLD_DESCRIPTION", descriptionField, KeyEvent.VK_D), c);
		// add Field
		c.fill = GridBagConstraints.BOTH;
		// Only the description row gets vertical weight, so extra height goes to the text area.
		c.weighty = 0.1;
		c.gridx = 1;
		getContentPane().add(new WorkbenchScrollPane(descriptionField), c);

		// OK Cancel panel
		c.gridx = 1;
		c.gridy = 2;
		// The OK/Cancel panel starts in column 1 and sits at the end of the row.
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;

		getContentPane().add(okPanel, c);
	}

	/** Getter for the name value */
	@Override
	public String getName() {
		// Returns the field text, not the component name that Component.getName would give.
		return nameField.getText();
	}

	/** Getter for the description value */
	public String getDescription() {
		return descriptionField.getText();
	}

	/**
	 * Enable or disables the name and description field and OK button in sync.
	 */
	@Override
	public void setEnabled(boolean flag) {
		nameField.setEnabled(flag);
		descriptionField.setEnabled(flag);
		// Keeps the OK button disabled whenever the fields are disabled.
		okPanel.getOKButton().setEnabled(flag);
	}
}
