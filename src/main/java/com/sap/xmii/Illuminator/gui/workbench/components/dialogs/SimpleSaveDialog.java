/*
 * Save dialog that shows a file type, a fixed target folder and an editable target name, then
 * gives back the trimmed name or the folder and name joined into a full path. Each constructor
 * first sets the type, icon, folder and name fields, then calls init, which creates the widgets,
 * and then layoutObjects, which fills and places them. This order matters because layoutObjects
 * reads both the fields and the widgets.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SimpleSaveDialog extends WorkbenchOKCancelDialog
{
	private String	targetName	= null;
	private String	targetFolder	= null;
	private String	fileType	= null;
	private Icon	fileIcon	= null;
	private JLabel	fileTypeLabel	= null;
	private JTextField	pathField	= null;
	private JTextField nameField = null;

	public SimpleSaveDialog(JFrame parentFrame, String fullpath, String filetype, Icon fileIcon)
	{
		super(parentFrame);

		// The full path is split into folder and name; the folder becomes the fixed path and only
		// FileConstants.getFileName of the name part is offered for editing.
		String temp[] = FileConstants.getPathAndName(fullpath);

		this.fileType = filetype;
		this.fileIcon = fileIcon;

		targetFolder = temp[0];
		targetName = FileConstants.getFileName(temp[1]);
		
		init();
		layoutObjects();
	}
	
	public SimpleSaveDialog(JFrame parentFrame, IFileInfo targetFile, String targetFolder, String targetName)
	{
		super(parentFrame);

		this.fileType = targetFile.getClassType();
		this.fileIcon = targetFile.getIcon();
		
		this.targetFolder = targetFolder;
		this.targetName = targetName;
		
		init();
		layoutObjects();
	}

	public SimpleSaveDialog(JFrame parentFrame, IFileInfo targetFile, String targetFolder)
	{
		super(parentFrame);

		this.fileType = targetFile.getClassType();
		this.fileIcon = targetFile.getIcon();
		
		this.targetFolder = targetFolder;
		this.targetName = targetFile.getFileName();
		
		init();
		layoutObjects();
	}
	
	/**
	 * With a dialog parent, every field starts empty and no icon is shown.
	 */
	public SimpleSaveDialog(JDialog parentFrame)
	{
		super(parentFrame);

		this.fileType = "";
		this.fileIcon = null;
		
		this.targetFolder = "";
		this.targetName = "";
		
		init();
		layoutObjects();
	}
	
	protected void init()
	{
		super.init();

		pathField = new JTextField();
		fileTypeLabel = new JLabel();
		nameField = new WorkbenchTextField(10);


		setSize(600, 200);
		setTitle(localizer.getLabel("XBUT_SAVE"));
	}

	protected void layoutObjects()
	{
		if (fileIcon != null)
			fileTypeLabel.setIcon(fileIcon);
		// The type text is set even when there is no icon.
		fileTypeLabel.setText(fileType);
		
		pathField.setText(targetFolder);
		// Only the name can be changed; the folder stays as passed in.
		pathField.setEditable(false);
		nameField.setText(targetName);

		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.insets = ActionUtilities.standardRectangleInsets;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		// Three label and field rows (type, path, name), each with a narrow label column and a
		// wide field column.
		panel.add(localizer.getJLabel("XFLD_FILE_TYPE", fileTypeLabel), c);

		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(fileTypeLabel, c);

		c.gridy++;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		panel.add(localizer.getJLabel("XFLD_TARGET_PATH", pathField), c);

		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(pathField, c);

		c.gridy++;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		panel.add(localizer.getJLabel("XFLD_TARGET_NAME", nameField), c);

		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(nameField, c);

		
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.smallRectangleInsets;
		d.gridwidth = 2;
		d.anchor = GridBagConstraints.LINE_START;
		d.gridy = 0;
		d.fill = GridBagConstraints.BOTH;
		d.weightx = 1;
		d.weighty = 1;
		getContentPane().add(panel, d);
		d.gridwidth = 2;
		d.anchor = GridBagConstraints.LINE_END;
		d.gridy++;
		d.fill = GridBagConstraints.NONE;
		d.weightx = 0.1;
		d.weighty = 0;
		// The OK panel sits below the field panel at the right edge and does not stretch.
		getContentPane().add(okPanel, d);
	}

	public void show()
	{

		// The name field is focused before the dialog opens so the user can type the name at once.
		nameField.grabFocus();
		nameField.requestFocusInWindow();
		nameField.requestFocus();
		super.show();
	}

	public String getTargetName()
	{
		// Leading and trailing spaces are removed, so a name of only spaces gives an empty string.
		return nameField.getText().trim();
	}
	
	public String getTargetFilePath()
	{
		String name = nameField.getText().trim();
		String path = pathField.getText();
		
		// Joins the fixed folder and the trimmed name with FileConstants.getFullPath.
		return FileConstants.getFullPath(path, name);
	}
}
