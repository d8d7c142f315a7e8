/*
 * Shows a modal workbench dialog for editing free text, with a scrollable text area filling the
 * top row and the OK panel inherited from WorkbenchOKCancelDialog below it. Callers load text with
 * setText before showing the dialog and read it back with getText afterwards.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextEditorDialog extends WorkbenchOKCancelDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Five rows by twenty columns is only the initial size hint; the layout stretches the area
	 * with the dialog.
	 */
	private JTextArea textArea = new CustomTextArea(5, 20);
	
	public TextEditorDialog() {
		super(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLabel("XTIT_TEXT_EDITOR"), true);
		
		getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = ActionUtilities.smallSquareInsets;
		c.weightx = 1.0;
		c.weighty = 1.0;		
		c.fill = GridBagConstraints.BOTH;
		
		getContentPane().add(new JScrollPane(textArea), c);
		
		c.gridy = 1;
		c.weightx = 1.0;
		// Zero vertical weight and no fill keep the button panel at its preferred size, so all
		// extra height goes to the text area.
		c.weighty = 0;		
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(okPanel, c);
	}

	public String getText() {
		return textArea.getText();
	}
	
	public void setText(String txt) {
		textArea.setText(txt);
	}
	
	
}
