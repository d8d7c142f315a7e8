/*
 * Modal OK/Cancel dialog for picking one folder. A FileTree without files, built from the given
 * path, fills the centre and the inherited OK panel sits below it; after the dialog closes,
 * getSelectedFullPath reports the chosen folder.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileTree;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.common.FileConstants;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class FolderSelectionDialog extends WorkbenchOKCancelDialog implements TemplateTypeListener
{
	private FileTree folderTree;

	/**
	 * FolderSelectionDialog constructor.
	 * @param fullPath String
	 */
	public FolderSelectionDialog(String fullPath)
	{
		setSize(350, 500);
		setModal(true);
		setTitle(Workbench.getLocalizer().getLabel("XTIT_FOLDER_BROWSER"));

		folderTree = new FileTree(FileTree.HIDE_FILES, FileTree.NO_THREADS, FileConstants.SHOW_ONLY_CONTENT_FOLDERS, fullPath);
		folderTree.setShowsRootHandles(true);
		folderTree.setCellRenderer(new ObjectTreeRenderer(this));
		// Single selection keeps the result to one folder, so getSelectedFullPath only reads the
		// first handle.
		folderTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);

		setLayout(new BorderLayout());

		add(new JScrollPane(folderTree), BorderLayout.CENTER);
		add(this.okPanel, BorderLayout.PAGE_END);
	}

	public void setTemplateType(String val)
	{  
	}

	public String getSelectedFullPath()
	{
		WorkbenchHandle [] handles = folderTree.getSelectedHandles();
		
		// With no selection the result is null, so callers have to check it before use.
		if(handles!=null && handles.length>0)
			return handles[0].getFullPath();
		
		return null;
	}
	
}
