/*
 * ObjectSelectionDialog variant, owned by the workbench frame, that lists objects of one class
 * from the selected folder and lets the user select them in a given selection mode. The
 * constructor hides the entry panel and stores the class name and mode. show passes the server
 * name to the folder tree before opening, and loadFileList queries GenericLoadTargetFileList with
 * that class. finishListLoad reapplies the mode after every list load, and getSelectedFiles turns
 * the chosen entries into full names.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import javax.swing.ListModel;

public class MultipleObjectSelectionDialog extends ObjectSelectionDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Class of the objects to list; it is set from the constructor's sClass and sent with the
	 * server query in loadFileList.
	 */
	private String className;
	
	/**
	 * Selection mode for the object list, kept so it can be applied again after each reload.
	 */
	private int selectionMode;
	
//-----------------------------------------------------------------------------
// private members
//-----------------------------------------------------------------------------
	private String serverName = null;
	
	public MultipleObjectSelectionDialog(String sClass, String sServerName, String sInitialSelection, String sFilter,int selectionMode)
	{
		// The title is localized here; editing is allowed and no class entry is shown.
		super(WorkbenchFrame.getInstance(),Workbench.getLocalizer().getLabel("XMIT_LOAD"),sClass,sInitialSelection, sFilter, true, false);
		serverName = sServerName;
		getEntryPanel().setVisible(false);
		setDefinition(sClass);
		setSelectionMode(selectionMode);
	}
	
	protected void setFromArgs(String sClass, String sInitialSelection, String sFilter, boolean bAllowEdit,
							   boolean showClassEntry)
	{
		super.setFromArgs(sClass,sInitialSelection,sFilter,bAllowEdit,showClassEntry);
		setFolderType(17);
	}

	protected AbstractFileInfo[] loadFileList(String Class, String Folder)
	{
		// Only the tree's selected folder and server are used, not the Class and Folder arguments;
		// with no selection, or when the load fails and is logged, the result is null.
		WorkbenchFolder folder = getFolderTree().getSelectedFolder();
		if (folder != null)
		{
			try
			{
				return ClientCatalogUtilities.GenericLoadTargetFileList(HostConnection.getServiceConnection(),
																	className,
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
		
	/**
	 * Apply the selection mode to the object list once it has been loaded.
	 */
	protected void finishListLoad(final String SelectedValue)
	{
		// Setting the mode after the superclass has filled the list means every reload keeps it.
		super.finishListLoad(SelectedValue);
		getObjectList().setSelectionMode(selectionMode);	
	}
	
	
	
	
	
//-----------------------------------------------------------------------------
// Accessor methods
//-----------------------------------------------------------------------------
	/**
	* Get the class name of the objects listed by this dialog.
	* @return The class name.
	*/
	public String getDefinition()
	{
		return className;
	}

	private void setDefinition(String definition)
	{
		className = definition;
	}
	
	private String[] getClassDefinitions()
	{
		if (StringUtil.isNullOrEmpty(className))
			return null;

		if (className.equals("KPIDefinition"))
		{
			return new String[]{"BaseKPIDefinition","CompositeKPIDefinition"};
		}
		else if (className.equals("MDODefinition"))
		{
			return new String[]{"MDOPersistentDefinition","MDOOnDemandDefinition","MDOJoinedDefinition"};
		}
		else if (className.equals("MDOPersistentDefinition"))
		{
			return new String[]{"MDOPersistentDefinition"};
		}
		
		return null;
	}
	
	public String[] getSelectedFiles()
	{
		// Each selected index is mapped through the list model to its full name, in the order the
		// indices are returned; with nothing selected the array is empty, and each entry must be
		// an IFileInfo for the cast.
		int [] selectedIndices = getObjectList().getSelectedIndices() ;
		
		String [] selectedFileNames = new String[selectedIndices.length];
		
		ListModel listModel = getObjectList().getModel();

		for (int j = 0 ; j < selectedIndices.length ; j++)
		{
			selectedFileNames[j]= ((IFileInfo)listModel.getElementAt(selectedIndices[j])).getFullName();				
		}
		
		return selectedFileNames;
	}
	
	public int getSelectionMode()
	{
		return selectionMode;
	}

	private void setSelectionMode(int selectionMode)
	{
		this.selectionMode = selectionMode;
	}
	
	public void show()
	{
		// Runs before super.show so the tree targets the given server when the dialog opens.
		getFolderTree().setServerName(serverName);
		super.show();
	}
}
