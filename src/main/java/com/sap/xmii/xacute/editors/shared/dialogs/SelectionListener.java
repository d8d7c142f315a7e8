package com.sap.xmii.xacute.editors.shared.dialogs;

/**
 * Selection listener for the ObjectSelectionDialog objects
 * 
 */
public interface SelectionListener
{
	/**
	 * Called when the user successful changes the selection in the dialog.
	 * 
	 * @param newSelection The newly selected value.
	 */
	void selectionChanged(String newSelection);

}
