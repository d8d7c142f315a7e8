package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Frame;

/**
 * This is a special version of the LoadContent dialog for loading style sheets. 
 *
 The behavior is identical but the list of available handles is loaded from the 
 XSL folders.
 *
 See ObjectSelectionDialog which this dialog extends for details about using this
 dialog.
 */
public class LoadStylesheetsDialog extends ObjectSelectionDialog
{
	/**
	 * LoadStylesheetsDialog constructor.
	 * @param parentFrame Frame
	 * @param InitialValue String
	 */
	public LoadStylesheetsDialog(Frame parentFrame, String InitialValue)
	{
		// Loads only "xsl" entries of class "Content" without editing, so the new-folder button is
		// hidden.
		super(parentFrame, "XTIT_LOAD_XSL", "Content", InitialValue, "xsl", false, false);
		getNewFolderButton().setVisible(false);
	}

	public LoadStylesheetsDialog(Frame parentFrame, String title, String sClass, String sInitialSelection,
						 String sFilter, boolean bAllowEdit, boolean showClassEntry)
	{
		super(parentFrame, title, sClass, sInitialSelection, sFilter, bAllowEdit, showClassEntry);
	}

	protected void setFromArgs(String sClass, String sInitialSelection, String sFilter, boolean bAllowEdit,
							   boolean showClassEntry)
	{
		super.setFromArgs(sClass,sInitialSelection,sFilter,bAllowEdit,showClassEntry);
		// setFromArgs runs from the superclass setup, so the folder type is set after the base
		// defaults have been applied.
		setFolderType(13);
	}

	protected AbstractFileInfo[] loadFileList(String Class, String Folder)
	{
		// The list is filtered with the dialog's current list filter.
		return ClientCatalogUtilities.LoadFileList(HostConnection.getServiceConnection(), Class, Folder, getListFilter(), false,"ListFiles");
	}
}
