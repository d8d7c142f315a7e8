package com.sap.xmii.xacute.editors.shared.dialogs;

import java.awt.Frame;

/**
 * 
 See ObjectSelectionDialog for details on how to use this class.
 */
public class ContentSelectionDialog extends ObjectSelectionDialog
{
	/**
	 * ContentSelectionDialog constructor.
	 * @param parentFrame Frame
	 * @param InitialValue String
	 * @param AllowEdit boolean
	 */
	public ContentSelectionDialog(Frame parentFrame, String InitialValue, boolean AllowEdit)
		{
		// Lists objects of class "Content" with no filter, and the class entry field is hidden.
		super(parentFrame,"XTIT_LOAD_CONTENT", "Content", InitialValue, null, AllowEdit, false);
		}
}
