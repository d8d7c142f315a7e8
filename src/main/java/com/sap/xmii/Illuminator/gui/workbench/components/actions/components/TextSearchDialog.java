/*
 * Builds an OK/Cancel dialog that collects a root folder and a search text, both pre-filled from
 * the constructor arguments. layoutComponents puts each label and its field on their own grid row
 * and places the inherited okPanel in the last row. Callers read the entered values back through
 * getFolder and getSearchString.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JTextField;

public class TextSearchDialog extends WorkbenchOKCancelDialog {

	private JTextField folderField = new JTextField(50);
	private JTextField searchField = new JTextField(50);

	/**
	 * This constructor creates a new instance of <class>TextSearchDialog</class>
	 *
	 *@param frame to parent this dialog
	 */
	public TextSearchDialog(Frame frame, String folder, String text) {
		super(frame, Workbench.getLocalizer().getLabel("XTIT_TEXT_SEARCH"));
		folderField.setText(folder);
		searchField.setText(text);
		// The components have to be added before pack, because pack sizes the dialog to fit them.
		// Focus then goes to the search field.
		layoutComponents();
		pack();
		searchField.grabFocus();
	}

	private void layoutComponents() {
		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		// The increment makes the first row gridy 1. GridBagLayout only uses the relative order of
		// rows, so the empty row 0 has no effect.
		c.gridy = 0;
		c.gridy++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		this.getContentPane().add(
			Workbench.getLocalizer().getJLabel("XFLD_ROOT_FOLDER", folderField),
			c);
		// The field column gets all the extra width (weightx 1) and stretches horizontally, while
		// the label keeps its natural size.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.getContentPane().add(folderField, c);
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		this.getContentPane().add(
			Workbench.getLocalizer().getJLabel("XFLD_SEARCH_TEXT", searchField),
			c);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.getContentPane().add(searchField, c);
		c.gridy++;
		// The OK panel spans both columns and sits at the bottom-right of the last row.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		this.getContentPane().add(okPanel, c);
	}

	/**
	 * Method getFolder
	 *
	 *@return String absolute path to root-folder to search
	 */
	public String getFolder() {
		return folderField.getText();
	}

	/**
	 * Method getSearchString
	 *
	 *@return String search-string
	 */
	public String getSearchString() {
		return searchField.getText();
	}
}
