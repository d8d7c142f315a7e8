/*
 * Dialog that lets the user pick a reference schema file from the object tree and then an element
 * name from that schema. Each change of the chosen file reaches selectionChanged, which loads the
 * schema's details over the service connection and fills the element combo box. The element name
 * given at construction is offered again only while the selected path matches the starting path,
 * or when there was no starting path. finishListLoad puts that name into the combo once the base
 * class has loaded its list, and validateOK requires only a non-empty file entry.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.schema.SchemaInfo;
import com.sap.lhcommon.util.StringUtil;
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

public class ReferenceSchemaSelectionDialog extends ObjectSelectionDialog implements SelectionListener
{

    /**
     * Starting schema path; updateElementPanel compares each new selection against it to decide
     * whether to restore selectedElementName.
     */
    private String initialFilePath = "";
    /**
     * Element name passed to the constructor; it is written into the combo box after the list
     * loads and whenever the starting schema is selected again.
     */
    private String selectedElementName;
    /**
     * Combo box of element names; it is created in layoutMainPanel and refilled by
     * updateElementPanel.
     */
    protected SingleComboBoxEntryPanel elementPanelEntry;

	/**
	 * Constructor for ReferenceSchemaSelectionDialog.
	 * 
	 * @param sInitialSelection The initial selection, if any.
	 */
	public ReferenceSchemaSelectionDialog (String sInitialSelection, String sInitialElementName, boolean readOnly)
	{
		super(WorkbenchFrame.getInstance(), localizer.getLabel("XTIT_LOADER_CONFIG"),
				"ReferenceSchema", sInitialSelection, (String) null, false, false);
		// Recorded so that later selections can be compared with the starting file.
		initialFilePath = sInitialSelection;
        selectedElementName = sInitialElementName;
        // The help file comes from the catalog's RefSchemaLoader component; if that component is
        // not found, null is passed to setHelpFileName.
        ComponentCatalogManager catalog = ComponentCatalogManager.getRemoteInstance();
        ActionComponent comp = catalog.getComponent("RefSchemaLoader");
        String helpFileName = null;
        if (comp != null)
        {
            helpFileName = comp.getHelpFileName();
        } 
        setHelpFileName(helpFileName);
        
        // The dialog listens to its own selection events, so each change of the chosen file
        // reloads the element list.
        addSelectionListener (this);
		// In read-only mode the whole dialog is disabled; the next two lines re-enable Cancel and
		// Help so the dialog can still be closed and its help opened.
		GUIUtils.setContainerEnabled(this, !readOnly);
		getPanelOKCancel().getCancelButton().setEnabled(true);
		getPanelOKCancel().getHelpButton().setEnabled(true);

	
	}

    /**
     * Column 0 holds the tree splitter across rows 0–2, with the expand, collapse and new-folder
     * buttons stacked in column 1. Rows 3 and 4 hold the file entry and the element combo across
     * both columns, and row 5 holds OK/Cancel.
     */
    protected void layoutMainPanel()
    {
        // The combo starts with no options; they are filled in by updateElementPanel once a schema
        // file is selected.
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
        // gridy was 2 after the new-folder button, so the file entry lands on row 3, below the
        // three rows the splitter spans, and stretches across both columns.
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
        // The OK/Cancel panel keeps its natural size and sits at the trailing edge of the two
        // merged columns.
        c.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(getPanelOKCancel(), c);
    }

	public void selectionChanged (String newSelection)
	{
        updateElementPanel();
	}
    
    /**
     * Loads the element names of the selected schema into the combo. If no existing file is
     * selected, or the load fails, the combo is left unchanged and an error is logged; a failed
     * load also shows an error dialog.
     */
    private void updateElementPanel()
    {
        boolean flag;
        SchemaInfo          schemaInfo;
        Object              elementNames [];
        String              fullPath;
        StringBuffer        message;

        flag = doesSelectedFileExistForFolder();
        schemaInfo = null;
        fullPath = getSelectedFullPath();
		// The schema is fetched only for a non-empty path whose file exists in the selected
		// folder.
		if ((fullPath != null) && (fullPath.length() > 0) && flag)
        {
            try
            {
                // The tree path is converted to its "DB" form before it is passed to
                // loadSchemaInfo.
                fullPath = WorkbenchUtils.convertPath("DB", fullPath);
                schemaInfo = ClientCatalogUtilities.loadSchemaInfo (HostConnection.getServiceConnection(), fullPath);
            }
            catch (Throwable e)
            {
                message = new StringBuffer (e.getMessage());
                message.append ("  ").append (localizer.getMessage ("IMPORT_MAY_HAVE_FAILED"));
                ConsoleLogger.error(message);
				WorkbenchOptionPane.showErrorDialog(this, message.toString ());
            }
        }

        if (schemaInfo == null)
        {
            ConsoleLogger.error("no schema info found");
        }
        else
        {
            // Get a list of each of the elements available.
            elementNames = null;
            // A null element list is treated as empty, which leads to the missing-namespace
            // message below.
            if (schemaInfo.getElementNames () == null)  // never return a null, on error
            {
                elementNames = new Object[0];
            }
            else
            {
                elementNames = (Object [])schemaInfo.getElementNames ().toArray (new String [0]);
            }

            // There are not any elements definded in the schema.
            if (elementNames != null && elementNames.length == 0)
            {
                // A schema with no elements is rejected: the file entry is blanked and the tree
                // selection is cleared.
                getEntryPanel().setValue ("");
                getObjectList().clearSelection();

                // Put up an error message.
                message = new StringBuffer ();
                message.append ("  ").append (localizer.getMessage ("NAMESPACE_MISSING"));
                ConsoleLogger.error(message);
				WorkbenchOptionPane.showErrorDialog(this, message.toString ());
            }
            else
            {
                // We have a valid set of elements.
                // Consolidate all of the element names.
                elementPanelEntry.setOptions (elementNames);
                // If initialFilePath is empty, the saved name is restored for every schema.
                // Otherwise only a converted path equal to initialFilePath restores it, and any
                // other path blanks the value.
                if (StringUtil.isNullOrEmpty (initialFilePath) || (initialFilePath.equals(fullPath)))
                {
                    elementPanelEntry.setValue (selectedElementName);
                }
                else
                {
                    // the user has selected another schema, reset default
                    elementPanelEntry.setValue("");
                }
            }
        }
    }
    
    /**
     * Returns the combo box's current value rather than the name passed to the constructor.
     */
    public String getSelectedElementName()
    {
        return elementPanelEntry.getValue();
    }

    /**
     * Only the file entry is checked, and a whitespace-only entry counts as empty; an empty
     * element name still returns true.
     */
    public boolean validateOK()
    {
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
