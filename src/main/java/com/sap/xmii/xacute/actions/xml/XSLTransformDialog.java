/*
 * Swing configuration dialog for an XSLTransform action, with a text field for the transform URL
 * and a combo box of transformer library names. createLayoutObjects must run before setAction and
 * layoutMainPanel, because both use the two widgets it creates. setAction copies the action's
 * transform and library into the widgets, and performOK copies the edited values back into the
 * action.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.util.TransformerLibrary;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * The dialog for XSLT transformation.
 *
 */
public class XSLTransformDialog extends AbstractActionDialog {

	// fields
	private JTextField transformUrlField;
	private JComboBox libraryBox;

	// ctors
	public XSLTransformDialog(JFrame parent, Object action, Transaction trans, Step step) {
		super(parent, action, trans, step);
	}

	public XSLTransformDialog(JDialog parent, Object action, Transaction trans, Step step) {
		super(parent, action, trans, step);
	}


	
	// functions
	protected void prepareDialog() {
		setSize(600, 200);
		setTitle(Workbench.getLocalizer().getLabel("XTIT_XSL_TRANS_CONFIG"));
	}
	
	public void createLayoutObjects() {
		transformUrlField = new WorkbenchTextField(50);
		libraryBox = new WorkbenchComboBox();
		
		// A blank first entry lets the user choose no library; performOK then stores "" as the
		// library name.
		libraryBox.addItem("");
		// The remaining entries are the names from TransformerLibrary.getLibraries(), added in the
		// order they are returned.
		for (TransformerLibrary library : TransformerLibrary.getLibraries()){
			libraryBox.addItem(library.getLibraryName());
		}
	}

	public void layoutMainPanel() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		// The URL label and the URL field each span both columns on their own rows. Only the
		// library row is split, with the label weighted 0.1 and the box 0.9.
		c.gridwidth = 2;
		c.weightx = 1.0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.LINE_START;
		getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_TRANSFORMURL", transformUrlField), c);
		
		c.gridy++;
		c.weightx = 1.0; 
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		getContentPane().add(transformUrlField, c);
		
		c.gridy++;
		c.weightx = 0.1; c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		getContentPane().add(Workbench.getLocalizer().getJLabel("XLBL_TRANSFORM_LIBRARY", libraryBox), c);
		
		c.weightx = 0.9;
		getContentPane().add(libraryBox, c);
		
		// okPanel is inherited from the base dialog. Spanning both columns with LINE_END puts the
		// buttons at the right edge of the last row.
		c.gridy++; c.gridwidth = 2; c.weightx = 1; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, c);
		
		// pack() sizes the window to its components' preferred sizes, which overrides any size set
		// earlier with setSize.
		pack();
	}
	
	
	/**
	 * Always returns true, so no input is rejected. Both casts assume that the dialog's action is
	 * an XSLTransform.
	 */
	public boolean performOK() {
		((XSLTransform) getAction()).setTransform(transformUrlField.getText());
		((XSLTransform) getAction()).setTransformerLibrary((String)libraryBox.getSelectedItem());
		return true;
	}

	
	/**
	 * The obj parameter is ignored and the values come from getAction(). If the stored library
	 * name is not one of the combo items, the non-editable combo keeps its current selection.
	 */
	public void setAction(Object obj) {
		
		libraryBox.setSelectedItem(((XSLTransform) getAction()).getTransformerLibrary());
		transformUrlField.setText(((XSLTransform) getAction()).getTransform());
	}
	
}
