/*
 * Swing dialog that edits an action step's value-source XPath. createLayoutObjects builds the
 * field and button, and layoutMainPanel places them. setAction copies the action's value source
 * into the field, and performOK writes the field back through ActionUtilities by getter and setter
 * name. The "..." button opens an XPathSelectionDialog seeded with the current text and may append
 * a row selector to the chosen path.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class XPathDialog extends AbstractActionDialog implements ActionListener {

	private JTextField xpathField;
	private JButton xmlObjectButton;

	public XPathDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
		super(parentFrame, actionObject, transaction, selectedAction);
	}

	public XPathDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
		super(parentFrame, actionObject, transaction, selectedAction);
	}

	protected void prepareDialog() {

		setSize(600, 125);
		setTitle(Workbench.getLocalizer().getLabel("XTIT_VALUE_SOURCE_SELECT"));
	}

	public void createLayoutObjects() {
		xpathField = new WorkbenchTextField(20);
		xmlObjectButton = new JButton("...");
		xmlObjectButton.addActionListener(this);
	}

	/**
	 * Three grid rows: the label; then the field and button, which split extra width 0.95 to 0.05,
	 * with the button following the field because gridx stays RELATIVE; then okPanel at the line
	 * end.
	 */
	public void layoutMainPanel() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;

		getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_XPATH_EXP", xpathField, KeyEvent.VK_E), c);
		c.gridy++;
		c.weightx = 0.95;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(xpathField, c);
		c.weightx = 0.05;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(xmlObjectButton, c);
		c.gridy++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, c);

	}

	/**
	 * Stores the text as the value source, including an empty string, and always returns true.
	 */
	public boolean performOK() {

		String sXPath = xpathField.getText();
		ActionUtilities.setObject(getAction(), "setValueSource", sXPath);
		return true;
	}

	public void setAction(Object obj) {
		super.setAction(obj);
		// Needs xpathField from createLayoutObjects, and the getter's result is cast to String.
		xpathField.setText((String) ActionUtilities.getObject(obj, "getValueSource"));
	}

	public void actionPerformed(ActionEvent e) {
		// super.actionPerformed runs first for every event, and only the "..." button is handled
		// below.
		super.actionPerformed(e);
		if (e.getSource() == xmlObjectButton) {
			XPathSelectionDialog dialog = new XPathSelectionDialog(this, getAction(), getTransaction(), getStep(), xpathField
					.getText());
			dialog.show();
			// The result is read right after show(), and without OK the field is left unchanged.
			if (dialog.wasOKPressed()) {
				String sXPath = dialog.getSelectedProperty();
				// Only a path with no '{' triggers the prompt. Choosing Yes turns /Rowsets/Rowset
				// into /Rowsets/Rowset{/Rowsets/Rowset/Row}.
				if (sXPath.indexOf('{') < 0) {
					int iSelectedValue = WorkbenchOptionPane.showConfirmDialog(this, Workbench.getLocalizer().getMessage(
							"AUTOMATICALLY_SELECT_ROWS"), Workbench.getLocalizer().getLabel("XGRP_XPATH_CONFIG"));
					if (iSelectedValue == JOptionPane.YES_OPTION) {
						sXPath = sXPath + "{/Rowsets/Rowset/Row}";
					}
				}
				xpathField.setText(sXPath);
			}
		}
	}
}
