/*
 * Transaction picker built on ObjectSelectionDialog. The server name given at construction is
 * stored and passed to the folder tree in show, just before the dialog opens. loadFileList then
 * lists the transactions of the tree's selected folder on that server, while top-level folders
 * yield an empty list without a server call.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Dialog;
import java.awt.Frame;

public class LoadTransactionDialog extends ObjectSelectionDialog
{
//-----------------------------------------------------------------------------
// private members
//-----------------------------------------------------------------------------
	private String serverName = null;

//-----------------------------------------------------------------------------
// public methods
//-----------------------------------------------------------------------------
	/**
	 * LoadTransactionDialog constructor.
	 * @param parentDialog Dialog
	 * @param sInitialValue String
	 * @param sServerName String
 */
	public LoadTransactionDialog(Dialog parentDialog, String sInitialValue, String sServerName)
	{
		// Opened from a parent dialog, editing is always allowed and no filter is set.
		super(parentDialog, "XTIT_LOAD_TRANSACTION", "Transaction", sInitialValue, null, true, false);
		serverName = sServerName;
	}
	
	public LoadTransactionDialog(Frame parentFrame, String sInitialValue, String sServerName, boolean bAllowEdit)
	{
		super(parentFrame, "XTIT_LOAD_TRANSACTION", "Transaction", sInitialValue, null, bAllowEdit, false);
		serverName = sServerName;
	}

	protected void setFromArgs(String sClass, String sInitialSelection, String sFilter, boolean bAllowEdit,
							   boolean showClassEntry)
	{
		super.setFromArgs(sClass,sInitialSelection,sFilter,bAllowEdit,showClassEntry);
		// The folder type is set after the superclass has applied the arguments, so it takes
		// effect after whatever that call sets.
		setFolderType(14);
	}

	protected AbstractFileInfo[] loadFileList(String Class, String Folder)
	{
		// A folder name without "/" counts as top level when the class is Content or the folder
		// type is 10; for example "Default" returns an empty array while "Default/Orders" is
		// queried.
		if ((Folder != null && Class != null && Folder.indexOf("/") == -1 && Class.equals("Content")) || 
			(Folder != null && Folder.indexOf("/") == -1 && getFolderType() == 10))
			return new AbstractFileInfo[0]; // no file list must be loaded for a top-level folder

		// The listing uses the tree's selected folder and server rather than the Folder and Class
		// arguments; with no selection, or when the load fails and is logged, the result is null.
		WorkbenchFolder folder = getFolderTree().getSelectedFolder();
		if (folder != null)
		{
			try
			{
				return ClientCatalogUtilities.GenericLoadTransactionList(HostConnection.getServiceConnection(),
							getFolderTree().getServerName(),
							folder.FolderPath);
			}
			catch (Exception ex)
			{
				ConsoleLogger.error(ex);
				return null;
			}
		}
		return null;
	}
	
	public void show()
	{
		// Runs before super.show so the tree already has the server when the dialog opens.
		getFolderTree().setServerName(serverName);
		super.show();
	}
}
