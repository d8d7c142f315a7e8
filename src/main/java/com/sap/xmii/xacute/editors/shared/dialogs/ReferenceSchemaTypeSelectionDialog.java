/*
 * Dialog for picking a reference schema file and then one of that schema's element types from a
 * combo box. Selection changes reach selectionChanged, which asks the service connection for the
 * selected file's element-type list and passes it to the combo as its options. When no existing
 * file is selected or the request fails, an empty array is passed instead. The element name given
 * at construction is written into the combo only in finishListLoad, and validateOK requires only a
 * non-empty file entry.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.editors.shared.components.SingleComboBoxEntryPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JOptionPane;

public class ReferenceSchemaTypeSelectionDialog extends ObjectSelectionDialog implements SelectionListener
{
    /**
     * Element name given to the constructor; it is set into the combo box after the object list
     * loads.
     */
    private String selectedElementName;
    /**
     * Combo box of element types; it is created in layoutMainPanel and its options are replaced on
     * every selection change.
     */
    protected SingleComboBoxEntryPanel elementPanelEntry;

	/**
	 * Constructor for ReferenceSchemaTypeSelectionDialog.
	 * 
	 * @param sInitialSelection The initial selection, if any.
	 */
	public ReferenceSchemaTypeSelectionDialog (String sInitialSelection, String sInitialElementName, boolean readOnly)
	{
		super(WorkbenchFrame.getInstance(), localizer.getLabel("XTIT_LOADER_CONFIG"),
				"ReferenceSchema", sInitialSelection, (String) null, false, false);
        selectedElementName = sInitialElementName;
        ComponentCatalogManager catalog = ComponentCatalogManager.getRemoteInstance();
        // The help file comes from the catalog's RefSchemaLoader component; if that component is
        // not found, null is passed to setHelpFileName.
        ActionComponent comp = catalog.getComponent("RefSchemaLoader");
        String helpFileName = null;
        if (comp != null)
        {
            helpFileName = comp.getHelpFileName();
        } 
        setHelpFileName(helpFileName);
        
        // The dialog listens to its own selection events, so each change of the chosen file
        // reloads the type list.
        addSelectionListener (this);
		// In read-only mode the whole dialog is disabled; Cancel and Help are re-enabled just
		// below so the dialog can still be closed and its help opened.
		GUIUtils.setContainerEnabled(this, !readOnly);
		getPanelOKCancel().getCancelButton().setEnabled(true);
		getPanelOKCancel().getHelpButton().setEnabled(true);
	}

    /**
     * The tree splitter spans rows 0–2 of column 0, with three buttons beside it. The file entry,
     * element combo and right-aligned OK/Cancel follow on rows 3 to 5 across both columns.
     */
    protected void layoutMainPanel()
    {
        elementPanelEntry = new SingleComboBoxEntryPanel(Workbench.getLocalizer().getLabel("XFLD_ELEMENT_NAME"),
                "", 80, true, new Object[0]);
                
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = ActionUtilities.standardSquareInsets;
        c.gridx = 0;
        c.gridy = 0; // The first 'row' of components.
        c.gridheight = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(getSplitter(), c);
   
        c.gridx = 1;
        c.gridy = 0; // The first 'row' of components.
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(getExpandAllButton(), c);
        
        c.gridy = 1; // The second 'row' of components.
        getContentPane().add(getCollapseAllButton(), c);
  
        c.gridy = 2;
        getContentPane().add(getNewFolderButton(), c);
        
        c.gridx = 0;
        // gridy was 2 after the new-folder button, so this row is 3, directly below the splitter.
        c.gridy += 1;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(getEntryPanel(), c);
        
        c.gridy += 1; // Move it down a line.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(elementPanelEntry, c);
        
        c.gridy += 1; // Move it down a line.
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(getPanelOKCancel(), c);
    }

	public void selectionChanged (String newSelection)
	{
        updateElementPanel();
	}
    
    /**
     * Only the option list is set here; unlike the element-name dialog, no value is written into
     * the combo.
     */
    private void updateElementPanel()
    {
        boolean flag;
        Object              elementNames [];
        String              fullPath;
        StringBuffer        message;

        flag = doesSelectedFileExistForFolder();
        fullPath = getSelectedFullPath();
        elementNames = null;
        // The type list is fetched only for a non-empty path whose file exists in the selected
        // folder.
        if ((fullPath != null) && (fullPath.length() > 0) && flag)
        {
            try
            {
                fullPath = WorkbenchUtils.convertPath("DB", fullPath);
                // The path is converted to its "DB" form, and the returned list is turned into an
                // Object array for the combo.
                elementNames = ClientCatalogUtilities.GetSchemaElementTypeList(HostConnection.getServiceConnection(), fullPath).toArray();
            }
            catch (Throwable e)
            {
                message = new StringBuffer (e.getMessage());
                message.append ("  ").append (localizer.getMessage ("IMPORT_MAY_HAVE_FAILED"));
                ConsoleLogger.error(message);
				WorkbenchOptionPane.showErrorDialog(this, message.toString ());
            }
        }

        // Null here means no existing file was selected or the lookup failed, so setOptions
        // receives an empty array in those cases.
        if (elementNames == null)  // never return a null, on error
        {
            elementNames = new Object[0];
        }

        // Consolidate all of the element names.
        elementPanelEntry.setOptions (elementNames);
    }
    
    public String getSelectedElementName()
    {
        return elementPanelEntry.getValue();
    }

    public boolean validateOK()
    {
        // Only the file entry is checked, and a whitespace-only entry counts as empty; the element
        // combo may be empty.
        if (getEntryPanel().getValue().trim().length() != 0)
        {
            return true;
        }
		else 
		{
			WorkbenchOptionPane.showMessageDialog(this,
				Workbench.getLocalizer().getMessage("PLEASE_SELECT_AN_ITEM"),
				Workbench.getLocalizer().getLabel("XTIT_SELECTION_DIALOG"),
				JOptionPane.WARNING_MESSAGE);
			return false;
		}
    }
    
	/**
	 * Runs the base list load first, then sets the combo to the constructor's element name.
	 */
	protected void finishListLoad (String SelectedValue)
	{
		super.finishListLoad (SelectedValue);
        elementPanelEntry.setValue(selectedElementName);
	}
    
}
