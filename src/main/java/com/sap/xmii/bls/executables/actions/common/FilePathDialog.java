/*
 * Edits one static input, "Path", of the action configuration as free text. load builds a label
 * and text field above an OK/Cancel row, then fills the field from the stored configuration;
 * saveData writes the field's text back under the same key, so the key must stay identical in both
 * methods.
 */
package com.sap.xmii.bls.executables.actions.common;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilePathDialog extends BaseConfigurationDialog {
	private static final long serialVersionUID= 1;
	
	/**
	 * The width of 10 columns only sets the preferred size, because the horizontal fill in load
	 * stretches the field across the row.
	 */
	private JTextField filePathField= new WorkbenchTextField(10);
	
	public FilePathDialog() {
		super(350, 150, "XTIT_FILE_PATH_SELECT");
	}
	
	@Override
	protected void load() {
		JPanel mainPanel= new JPanel(new GridBagLayout());
		GridBagConstraints c= new GridBagConstraints();

        c.gridy= 0;
        c.insets= ActionUtilities.standardSquareInsets;
        c.weightx= 1.0;
		c.anchor= GridBagConstraints.LINE_START;
		mainPanel.add(
				Workbench.getLocalizer().getJLabel("XFLD_FILE_PATH", filePathField, KeyEvent.VK_P), c);
		
		c.gridy++;
		c.weightx= 1.0;
		c.anchor= GridBagConstraints.CENTER;
		c.fill= GridBagConstraints.HORIZONTAL;
		mainPanel.add(filePathField, c);
		
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints e= new GridBagConstraints();
		e.insets= ActionUtilities.standardSquareInsets;
		e.gridy= 0;
		e.weightx= 1.0;
		// The main panel takes all extra height, while the button row below it, with weighty 0,
		// keeps its natural height and sits at the right end.
		e.weighty= 1.0;
		e.fill= GridBagConstraints.BOTH;
		getContentPane().add(mainPanel, e);
		
		e.gridy++;
		e.weightx= 1.0;
		e.weighty= 0.0;
		e.fill= GridBagConstraints.NONE;
		e.anchor= GridBagConstraints.LINE_END;
		// The helper receives the constraints with gridy already advanced to 1, which places the
		// buttons under the main panel.
		BaseConfigurationDialog.createOKCancelPanel(this, e);
		
		// The empty default means a stored value that cannot be converted leaves the field blank
		// instead of aborting load.
		String path= "";
		
		try {
			path= getConfiguration().getStaticInput("Path").stringValue();
		} catch(DataConversionException e1) {
			//ignore
		}
		
		filePathField.setText(path);
	}
	
	@Override
	protected void saveData() {
		// The text is stored as it stands, so an empty field saves an empty string.
		getConfiguration().setStaticInput("Path", new VariantData(filePathField.getText()));
	}
}
