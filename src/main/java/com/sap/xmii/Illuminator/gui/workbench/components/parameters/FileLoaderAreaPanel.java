package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This panel is composed of a scrollable text area, which contains the
 * full path of the file being used, a JButton, which is used to load a
 * file, and a JButton to clear the text. Use getSelectedFile() to retrieve
 * the path stored in the text area.
 *
 * this is a replacement class for FileLoaderPanel, it uses a TextArea instead of a TextField
 */
public class FileLoaderAreaPanel extends JPanel{
       
	/**
	 * URL type used to convert the selected path, and class type of the
	 * file loaded in this Panel.
	 */
	private String urlType = null;
	/**
	 * Class type passed to the selection dialog to filter what can be loaded.
	 */
	private String strClass = null;	
	private ScrollableTextArea  filePathField =  null;
	
	private JButton loadButton, clearButton;
		
	/**
	 * Default constructor.
	 */
	public FileLoaderAreaPanel(){
		
		
		// The path is shown in a scrollable multi-line area rather than a single-line field.
		this.filePathField = new ScrollableTextArea(10, 4);
        this.loadButton = new TinyButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));                
        this.loadButton.addActionListener(new AbstractAction(){
        	public void actionPerformed(ActionEvent e){
        		// The dialog opens on the path currently shown in the area.
        		ObjectSelectionDialog dialog = new ObjectSelectionDialog(
				WorkbenchFrame.getInstance(),
				Workbench.getLocalizer().getLabel("XTIT_LOAD_CONTENT"),
				strClass, filePathField.getText(), "", true, false
				);
        	
				dialog.show();
				if(dialog.wasOKPressed()) {
					String filePath = dialog.getSelectedFullPath();
					try {
						// urlType starts as null here and is only set by setURLType, so the
						// conversion gets null until a caller sets it. A conversion error leaves
						// the old text.
						filePath = WorkbenchUtils.convertPath(urlType, filePath);
						filePathField.setText(filePath);
					}
					catch(Exception ex) {
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
					}
					
				}
        	}
        });
        
        this.clearButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));                
        this.clearButton.addActionListener(new AbstractAction(){
        	public void actionPerformed(ActionEvent e){
        		filePathField.getTextArea().setText("");
        	}
        });
        
        
        // Text area spans both columns of the first row and takes most vertical space; Load and
        // Clear share the second row equally.
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        c.insets = ActionUtilities.smallSquareInsets;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth=2;
		c.gridx=0;
		c.gridy=0;
		c.weightx=1.0;
		c.weighty = 0.95;
		c.fill= GridBagConstraints.BOTH;			
		this.add(this.filePathField, c);
		
		c.gridwidth=1;
		c.gridx=0;
		c.gridy=1;
		c.weightx=0.5;
		c.fill= GridBagConstraints.HORIZONTAL;
		this.add(this.loadButton, c);
		c.gridx=1;
		c.weightx=0.5;
		c.fill= GridBagConstraints.HORIZONTAL;
		this.add(this.clearButton, c);
	}
	
	/**
	 * Gets the xi type of the file being loaded.
	 * @return Returns the xi class type.
	 */
	public String getClassType() {
		return this.strClass;
	}

	/**
	 * Sets the xi type of the file being loaded, before
	 * the dialog is show.
	 * @param className xi class type of file.
	 */
	public void setClassType(String className) {
		this.strClass = className;
	}
	
	/**
	 * Gets the JTextArea being used.
	 * 
	 * @return JTextArea
	 */
	public JTextArea getFilePathField() {
		return this.filePathField.getTextArea();
	}
	
	/**
	 * Returns the full path of the file loaded.
	 */
	public String getSelectedFile(){
		return this.filePathField.getText();
	}
	
	public String toString() {
		return this.filePathField.getText();
	}
	
	public void setURLType(String urlType) {
		this.urlType = urlType;
	}
	
	public void setLoadButtonEnabled(boolean val){
		this.loadButton.setEnabled(val);
	}
	
	
}
