package com.sap.xmii.xacute.editors.shared.dialogs;

/**
 * 
 *  Basically this identical to the ReferenceSchemaSelectionDialog except
 *  it does not show the elementPanelEntry. 
 */
public class SchemaValidationSelectionDialog extends ReferenceSchemaSelectionDialog
{
    /**
     * Constructor for SchemaValidationSelectionDialog 
     * 
     * @param sInitialSelection The initial selection, if any.
     */
    public SchemaValidationSelectionDialog(String sInitialSelection, String sInitialElementName, boolean readonly)               
    {
        // All loading and element-list handling is inherited; only the layout differs.
        super(sInitialSelection, sInitialElementName, readonly);
    }

    /**
     * The element panel is still built and filled on selection changes, it is just not shown.
     */
    protected void layoutMainPanel()
    {
        super.layoutMainPanel();
        // Removing it after the parent lays out keeps the remaining grid rows unchanged, leaving
        // the element row empty.
        getContentPane().remove(elementPanelEntry);   // get rid of the element panel
    }
}
