/*
 * Asks for a target path in a single text field above an OK/Cancel bar and returns the typed text.
 * The last entered value is kept in a static field shared by all instances. dispose saves the
 * value, and the next init fills the field with it.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class BrowseToPathDialog extends WorkbenchOKCancelDialog
{

	/*
	 * stores the last selected value
	 */
	private static String lastVal="";
	
	/*
	 * This field holds the UI element to retrieve the value
	 */
	private JTextField targetPathField;
	
	@SuppressWarnings("unused")
	private BrowseToPathDialog ()
	{
		super (WorkbenchFrame.getInstance ());
	}
	
	public BrowseToPathDialog (Frame srcComponent)
	{
		super (srcComponent);
	}
	
	public BrowseToPathDialog (java.awt.Dialog srcComponent)
	{
		super (srcComponent);
	}

		
	/**************************
	 * Initialization functions
	 **************************/	
	protected void init ()
	{
		super.init ();
		
		// The 60 columns set the field's preferred width, which the pack call below uses.
		this.targetPathField=new JTextField(60);
		this.targetPathField.setText(BrowseToPathDialog.lastVal);
		
		this.setTitle (UIManager.getString ("OptionPane.inputDialogTitle"));
		
		JLabel msgLabel=new JLabel(this.localizer.getMessage ("ENTER_TARGET_PATH"));
		msgLabel.setLabelFor (this.targetPathField);
		
		getContentPane ().setLayout (new GridBagLayout ());
		java.awt.GridBagConstraints layoutConstraints=new GridBagConstraints (); 
		layoutConstraints.insets = ActionUtilities.mediumRectangleInsets;

		
		layoutConstraints.anchor=java.awt.GridBagConstraints.LINE_START;
		layoutConstraints.gridy = 0;
		layoutConstraints.fill = GridBagConstraints.NONE;
		layoutConstraints.weightx = 1;
		layoutConstraints.weighty = 0;
		getContentPane ().add (msgLabel,layoutConstraints);
		
		layoutConstraints.gridy ++;
		layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
						
		getContentPane ().add (this.targetPathField,layoutConstraints);
		
		layoutConstraints.anchor=java.awt.GridBagConstraints.LINE_END;
		layoutConstraints.gridy ++;
		layoutConstraints.fill = GridBagConstraints.NONE;
		layoutConstraints.weightx = 0.1;
		layoutConstraints.weighty = 0;
		getContentPane ().add (this.okPanel,layoutConstraints);

		// pack then resizes the window to the preferred sizes of its contents.
		this.setSize (300,85);
				
		this.pack ();
		
		// Requests focus for the path field so the user can type straight away.
		this.targetPathField.requestFocusInWindow ();
		
	}
	
	protected boolean validateOK ()
	{
		return true;
	}
	
	
	public String getSelectedPath ()
	{
		return this.targetPathField.getText ();
	}
	
	/**
	 * Saves the field's text before releasing the window, so the next dialog opens with that text.
	 */
	public void dispose ()
	{
		BrowseToPathDialog.lastVal=this.getSelectedPath ();
		
		super.dispose ();
	}
}
