/*
 * Shows a BatchFilesPanel of workbench handles inside an OK/Cancel dialog centred on the workbench
 * frame, and returns the handles the user left checked. The constructor stores the title and
 * builds the panel from the message, handles and behavior code. It then lays out the panel above
 * the inherited OK panel.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

public class BatchFilesDialog extends WorkbenchOKCancelDialog
{
	private BatchFilesPanel panel=null;
	private String title = "";

	public BatchFilesDialog(String title, String message, WorkbenchHandle[] fileList, int behavior)
	{
		super(WorkbenchFrame.getInstance());
		
		// Stored before init runs, because init reads it to set the window title.
		this.title = title;
		this.panel=new BatchFilesPanel(message, fileList, behavior);
		init(this.panel);
	}

	
	
	/**************************
	 * Initialization functions
	 **************************/	
	protected void init(BatchFilesPanel panel)
	{
		super.init();
		// The dialog copies the panel's size, which the panel sets to 600 by 400 only when it is
		// given a non-null list.
		this.setSize(panel.getSize());
		this.setTitle(title);
		
		getContentPane().setLayout (new GridBagLayout());
		java.awt.GridBagConstraints layoutConstraints=new GridBagConstraints();
		layoutConstraints.insets = ActionUtilities.smallRectangleInsets;
		layoutConstraints.gridwidth=2;
		layoutConstraints.anchor=java.awt.GridBagConstraints.PAGE_START;
		layoutConstraints.gridy = 0;		
		layoutConstraints.fill = GridBagConstraints.BOTH;		
		layoutConstraints.weightx = 1;		
		layoutConstraints.weighty = 1;	

		getContentPane().add(panel, layoutConstraints);
		
		layoutConstraints.gridwidth=2;	
		layoutConstraints.anchor=java.awt.GridBagConstraints.PAGE_END;
		layoutConstraints.gridy++;	
		layoutConstraints.fill = GridBagConstraints.NONE;				
		layoutConstraints.weightx = 0.1;		
		layoutConstraints.weighty = 0.0;			
		getContentPane().add(okPanel,layoutConstraints);
		
		setLocationRelativeTo(WorkbenchFrame.getInstance());
	}
	
	/**
	 * Always returns true, so no selection is rejected, including an empty one.
	 */
	protected boolean validateOK()
	{
		boolean status=true;
	
		return status;
	}


	public Collection getSelectedHandles()
	{
		return this.panel.getSelectedHandles();
	}
	
}
