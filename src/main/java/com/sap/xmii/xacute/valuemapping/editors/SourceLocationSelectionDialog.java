package com.sap.xmii.xacute.valuemapping.editors;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.SingleComboBoxEntryPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.SelectionListener;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Dialog for selecting a source location (reference document or reference schema).
 * User selection is indicated through two public methods:
 * 1) getSelectedFullPath : will return the selected path
 * 2) getSelectedElementName : will return the selected element in the selected schema
 */
public class
SourceLocationSelectionDialog extends ObjectSelectionDialog implements SelectionListener {

    /**
     * Holds the selected class
     */
    private String sClass;
    /**
     * Combo box of element names from the selected schema; it is enabled only when the class is
     * "ReferenceSchema".
     */
    protected SingleComboBoxEntryPanel elementPanelEntry;


    /**
     * Creates the dialog for the given initial value and class.
     */
    public SourceLocationSelectionDialog(String sInitialValue, String sClass, boolean readOnly) {
        // Only the classes "ReferenceDocument" and "ReferenceSchema" can be offered; the class
        // passed in is the one preselected.
        super(WorkbenchFrame.getInstance(), "XMEN_REFERENCE", sClass, sInitialValue, (String) null, false, new String[]{"ReferenceDocument", "ReferenceSchema"});
        // copy the initial class
        this.sClass = sClass;
        // register this as a selection listener
        addSelectionListener(this);
        // update the panel
        updatePanel(sClass);
        // set the cancel button (is set true even in readonly mode)
        getPanelOKCancel().getCancelButton().setEnabled(true);
        // help button is always set to false
        getPanelOKCancel().getHelpButton().setEnabled(false);
    }


    /**
     * Updates the layout by adding the element panel between the panel of
     * the entry field and the class field
     */
    protected void layoutMainPanel() {
        // initialize the element panel
        elementPanelEntry = new
                SingleComboBoxEntryPanel(Workbench.getLocalizer().getLabel("XFLD_ELEMENT_NAME"), "", 80, true,
                new Object[]{});

        // create the constraints
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;

        // add the split pane to the dialog
        c.gridx = 0;
        c.gridy = 0;
        // The splitter spans the three button rows, so the buttons stack beside it in column 1.
        c.gridheight = 3;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(
                getSplitter(), c);

        // add the expand all button
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(getExpandAllButton(), c);

        // add the collapse all button
        c.gridy = 1;
        getContentPane().add(getCollapseAllButton(), c);

        // add the new folder button
        c.gridy = 2;
        getContentPane().add(getNewFolderButton(), c);

        // add the entry panel
        c.gridx = 0;
        // gridy is 2 at this point, so this moves it to row 3, the first row below the splitter
        // and buttons; the rows that follow are also relative to it.
        c.gridy++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(getEntryPanel(), c);

        // add the element panel
        c.gridy++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(elementPanelEntry, c);
        // update the element panel
        if (sClass == null || !sClass.equalsIgnoreCase("ReferenceSchema")) {
            // The initial class is checked here as well as in updatePanel, because the layout may
            // be built before that call sets things up again.
            elementPanelEntry.getComboBox().setEnabled(false);
        }

        // add the class panel
        c.gridy++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(getClassPanel(), c);

        // add the panel ok cancel
        c.gridy++;
        // gridwidth is still 2 from the entry panel, and is set again here so this row does not
        // depend on that carry-over.
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(getPanelOKCancel(), c);
    }


    /**
     * Implements the selection Listener to update the element panel
     */
    public void selectionChanged(String newSelection) {
        // if the selected class is schema
        if (sClass.equalsIgnoreCase("ReferenceSchema")) {
            updateElementPanel();
        }
    }


    /**
     * Updates the element panel for the "ReferenceSchema" class.
     * If the selection has an existing folder and existing file, then updates the
     * element panel
     * Otherwise empty list is added to the element panel
     */
    private void updateElementPanel() {
        // does the selected file exist in the selected folder
        boolean flag = doesSelectedFileExistForFolder();
        // get the selected path from the parent
        String selectedFullPath = getSelectedFullPath();
        // declare the array of objects
        Object[] outputs = null;
        // is there a selected folder and file along with the fact that the selected file exists
        if (selectedFullPath != null && selectedFullPath.length() > 0 && flag) {
            // A schema lookup is made only for a non-empty path whose file exists; any other
            // selection empties the element list.
            try {
                // convert the path to the DB scheme
                selectedFullPath = WorkbenchUtils.convertPath("DB", selectedFullPath);
                // Load the array of outputs, using the ClientCatalogUtilities class, with the schema path
                // as an argument
                outputs = ClientCatalogUtilities.GetSchemaElementTypeList(HostConnection.getServiceConnection(), selectedFullPath).toArray();
            } catch (Throwable t) {
                // A Throwable without a message is shown by its own text; if the lookup fails, the
                // list is left empty.
                StringBuffer msg = new StringBuffer(t.getMessage() != null ? t.getMessage() : t.toString());
                msg.append("  ").append(localizer.getMessage("IMPORT_MAY_HAVE_FAILED"));
                ConsoleLogger.error(msg);
                WorkbenchOptionPane.showErrorDialog(this, msg.toString());
            }
        }
        // if there are no elements to be added
        if (outputs == null) {
            // A null result becomes an empty array, so setOptions always gets an array.
            outputs = new Object[]{};
        }
        // Set the outputs in the elementPanelEntry
        elementPanelEntry.setOptions(outputs);
        // by default, we select the first output
        elementPanelEntry.getComboBox().setSelectedIndex(0);
    }

    /**
     * Returns the selected element
     */
    public String getSelectedElementName() {
        // Returns the combo box value; the combo box may be empty when the class is not a schema
        // or no schema was found.
        return elementPanelEntry.getValue();
    }


    /**
     * Updates the panel for the given class
     */
    public void updatePanel(String sClass) {
        // enabled the entry panel
        getEntryPanel().setEnabled(true);
        // also enable the embedded entry field explicitly
        getEntryPanel().getEntryField().setEnabled(true);
        // make the current global class as the selected class
        this.sClass = sClass;
        // if class is the Schema
        if (sClass.equalsIgnoreCase("ReferenceSchema")) {
            // enable the element panel
            elementPanelEntry.setEnabled(true);
            // Both the panel and its combo box are toggled, because disabling the panel alone may
            // leave the combo box active.
            elementPanelEntry.getComboBox().setEnabled(true);
        } else {
            // clear and disable the element panel
            elementPanelEntry.getComboBox().removeAllItems();
            // Items are removed so that a stale element name from a schema chosen earlier cannot
            // be returned.
            elementPanelEntry.setEnabled(false);
            elementPanelEntry.getComboBox().setEnabled(false);
        }
    }

}
