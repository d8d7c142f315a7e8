package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This panel is composed of a text field, which contains the full path
 * of the file being used, a JButton, which is used to load a file, and a
 * JButton that pastes the selection of the file browser. Use
 * getSelectedFile() to retrieve the path stored in the text field.
 */
public class FileLoaderPanel extends JPanel implements ActionListener {
	
	/**
	 * Defaults to "File" path form; setURLType changes how selected paths are converted.
	 */
	private String urlType = "File";
	private String strClass = null;
	private WorkbenchTextField filePathField = null;
	private JButton loadButton, pasteFromBrowserButton;
	private JButton[] additionalButtons;
	
	/**
	 * Layout codes for the constructor; any other value adds no components at all.
	 */
	public static final int TWO_ROW_LAYOUT = 0;
	public static final int ONE_ROW_LAYOUT = 1;
	
	private boolean includeFileExtensionOnSelection = false;
	
	/**
	 * Constructs the panel with the two row layout.
	 * @param columns the number of columns for the line edit.
	 */
	public FileLoaderPanel(final int columns) {
		this(columns, TWO_ROW_LAYOUT);
	}
	
	/**
	 * Constructs a line edit and a Load button.
	 * @param columns the number of columns for the line edit.
	 * @param layout 0 or 1. 0 forces two row layout, 1 means one row, with buttons to the right of the line edit.
	*/
	public FileLoaderPanel(final int columns, final int layout) {
		super();
		this.createLayoutObjects(columns);
		this.layoutObjects(layout);
	}
	
	private void createLayoutObjects(final int columns) {
		this.filePathField = new WorkbenchTextField(columns);
        this.loadButton = new TinyButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
        this.loadButton.addActionListener(this);
        this.pasteFromBrowserButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER"));
        this.pasteFromBrowserButton.setToolTipText( Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER") );
        this.pasteFromBrowserButton.addActionListener(this);
        
        // Subclasses add buttons by overriding getAdditionalButtons; it runs during construction,
        // before subclass fields are set.
        this.additionalButtons = this.getAdditionalButtons();
	}

	private void layoutObjects(final int layout) {
		if(layout == TWO_ROW_LAYOUT) {
			this.layoutTwoRow();
		}
		else if(layout == ONE_ROW_LAYOUT) {
			this.layoutOneRow();
		}
	}

	/**
	 * Compact form: text field and a fixed-size Load button on one line; the paste button is
	 * created but hidden.
	 */
	private void layoutOneRow() {
		this.loadButton.setPreferredSize(new Dimension(50, 22));
		this.pasteFromBrowserButton.setVisible(false);
		
		this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0,0,0,2);
        c.gridy = 0;
		c.gridx = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(this.filePathField, c);
		
		c.insets = new Insets(2,0,0,0);
        c.gridx = 1;
		c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
		this.add(this.loadButton, c);
	}

	/**
	 * Text field on the first row; Load, Paste from browser and any extra buttons share the second
	 * row.
	 */
	private void layoutTwoRow() {
		this.loadButton.setPreferredSize(new Dimension(100, 22));
		this.pasteFromBrowserButton.setPreferredSize(new Dimension(200, 22));
		
		this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        c.insets = ActionUtilities.smallRectangleInsets;
        
		c.gridy=0;
		c.gridx=0;
        c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth=2;
		
		this.add(this.filePathField, c);
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.smallSquareInsets;
		d.weightx=1;
		d.fill = GridBagConstraints.HORIZONTAL;
		panel.add(this.loadButton, d);
				
		panel.add(this.pasteFromBrowserButton, d);
		
		if(this.additionalButtons != null){
			int n = this.additionalButtons.length;
			for(int i=0; i<n; i++){
				panel.add(this.additionalButtons[i], d);
			}
		}
				
		c.gridy=1;
		c.weightx=1;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridx=0;
		
		this.add(panel, c);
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
	public void setClassType(final String className) {
		this.strClass = className;
	}
	
	/**
	 * Gets the text field being used.
	 * 
	 * @return WorkbenchTextField
	 */
	public WorkbenchTextField getFilePathField() {
		return this.filePathField;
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
	
	public void setURLType(final String urlType) {
		this.urlType = urlType;
	}

	public void actionPerformed(final ActionEvent e) {
		if(e.getSource() == this.loadButton) {
            ObjectSelectionDialog dialog = new ObjectSelectionDialog(
				WorkbenchFrame.getInstance(),
				Workbench.getLocalizer().getLabel("XMIT_LOAD"),
				this.strClass, this.filePathField.getText(), "", true, false
				);
            // Limits the dialog to the base project when one is set; null means no limit.
            dialog.setRootFolder(this.projectName);
				
			dialog.show();
			if(dialog.wasOKPressed()) {
				try {
					String filePath = null;
					// When enabled, a selected path with no extension gets the extension of its
					// file class. For example, a path "a/b" whose class has extension "x" becomes
					// "a/b.x".
					if(includeFileExtensionOnSelection) {
						filePath = dialog.getSelectedFullPath();
						if(StringUtil.isNullOrEmpty(FileConstants.getExtension(filePath))) {
							String sClass = WorkbenchUtils.checkOrLoadFileClass(filePath);
							filePath = filePath + "." + FileConstants.getClassExtension(sClass);
						}
					}
					else {
						filePath = dialog.getSelectedFullPath();
					}
					filePath = WorkbenchUtils.convertPath(this.urlType, filePath);
					this.filePathField.setText(filePath);
					// The old value is passed as null, so listeners are notified even when the
					// path is the same.
					this.firePropertyChange("filePath", null, filePath );
				}
				catch(Exception ex) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
				}
			}
		}
		else if(e.getSource() == this.pasteFromBrowserButton){
			AbstractFileInfo[] selectedFiles = FileBrowser.getInstance().getSelectedFiles();
			String errorMessage = null; 
			
			// An empty class type accepts any selected file. Each known class picks its own
			// browser selection and warning message key; both KPI definition types share one.
			if(StringUtil.isNullOrEmpty(this.strClass)){
				selectedFiles = FileBrowser.getInstance().getSelectedFiles();
				errorMessage = "NO_OBJECT_SELECTED";
			}
			else if(this.strClass.equals("Transaction")){
				selectedFiles = FileBrowser.getInstance().getSelectedTransactions();
				errorMessage = "NO_TRANSACTION_SELECTED";
			}
			else if(this.strClass.equals("Query")){
				selectedFiles = FileBrowser.getInstance().getSelectedQueryTemplates();
				errorMessage = "NO_QUERY_SELECTED";
			}
			else if(this.strClass.equals("Display")){
				selectedFiles = FileBrowser.getInstance().getSelectedDisplayTemplates();
				errorMessage = "NO_DISPLAY_SELECTED";
			}
			else if(this.strClass.equals("MDODefinition")){
				selectedFiles = FileBrowser.getInstance().getSelectedMDODefinitionFiles();
				errorMessage = "NO_MDO_DEFINITION_SELECTED";
			}
			else if("AlertDefinition".equals(this.strClass)){
				selectedFiles = FileBrowser.getInstance().getSelectedAlertDefinitionFiles();
				errorMessage = "NO_ALERT_DEFINITION_SELECTED";
			}
			else if("BaseKPIDefinition".equals(this.strClass) || "CompositeKPIDefinition".equals(this.strClass)){
				selectedFiles = FileBrowser.getInstance().getSelectedKPIDefinitionFiles();
				errorMessage = "NO_KPI_DEFINITION_SELECTED";
			}
			else if("KPIQuery".equals(this.strClass)){
				selectedFiles = FileBrowser.getInstance().getSelectedKPIQueryFiles();
				errorMessage = "NO_KPI_QUERY_SELECTED";
			}
			else{
				selectedFiles = FileBrowser.getInstance().getSelectedFiles();
				errorMessage = "NO_OBJECT_SELECTED";
			}
			
			if(selectedFiles == null || selectedFiles.length == 0){
				WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage(errorMessage));
			}
			else{
				// Only the first selected entry is used when several are selected.
				String queryTemplate = selectedFiles[0].getFullName();
				
				// Only Content paths in RUNTIME form are converted; other classes keep the
				// browser's full name. On a conversion error the original name is still set.
				if("Content".equals(this.strClass) && urlType.equals("RUNTIME")){
					try{
						queryTemplate = WorkbenchUtils.convertPath(this.urlType, queryTemplate);
					}
					catch(Exception ex){
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
					}
				}
				
				this.filePathField.setText(queryTemplate);
				this.firePropertyChange("filePath", null, queryTemplate );
			}
		}
	}
	
	public void setPasteButtonVisible(boolean val){
		this.pasteFromBrowserButton.setVisible(val);
	}
	
	/**
	 * Overrides the setEnabled(boolean) of the superclass by including
	 * the text field and all buttons.
	 **/
	public void setEnabled(boolean state){
		super.setEnabled(state);
		this.filePathField.setEnabled(state);
		this.loadButton.setEnabled(state);
		this.pasteFromBrowserButton.setEnabled( state );
		
		if(this.additionalButtons != null){
			int n = this.additionalButtons.length;
			for(int i=0; i<n; i++){
				this.additionalButtons[i].setEnabled(state);
			}
		}
	}
	
	/**
	 * Extra buttons placed after the paste button in the two-row layout and enabled with the
	 * panel; null means none.
	 */
	protected JButton[] getAdditionalButtons(){
		return null;
	}
	
	private String projectName = null;
	public void setBaseProject(final String projectName) {
		// Empty names are stored as null, so the dialog gets no root folder.
		if(StringUtil.isNullOrEmpty(projectName)) {
			this.projectName = null;
		}
		else {
			this.projectName = projectName;
		}
	}
	
	/**
	 * Hides the browser paste and makes the field read-only; the Load button stays active.
	 */
	public void lockdownComponent(){
		this.pasteFromBrowserButton.setVisible(false);
		this.filePathField.setEditable(false);
	}
	
	/**
	 * When true, a path selected in the load dialog without an extension
	 * gets the extension of its file class appended.
	 * @param b
	 */
	public void setIncludeFileExtOnSelection(boolean b){
		this.includeFileExtensionOnSelection = b;
	}
}
