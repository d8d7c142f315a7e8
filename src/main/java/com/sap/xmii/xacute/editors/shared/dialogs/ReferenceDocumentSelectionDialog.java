/*
 * Opens the object-selection dialog for reference documents under the workbench frame. It takes
 * its help topic from the catalog's RefDocLoader component, or has none when that component is
 * absent.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.ComponentCatalogManager;

public class ReferenceDocumentSelectionDialog extends ObjectSelectionDialog
{
	/**
	 * Constructor for ReferenceDocumentSelectionDialog.
	 * 
	 * @param sInitialValue The initial value, if any.
	 */
	public ReferenceDocumentSelectionDialog(String sInitialValue, boolean readOnly)
	{
		super(WorkbenchFrame.getInstance(), "XMEN_REFERENCE", "ReferenceDocument", sInitialValue, (String)null, false, false);
        ComponentCatalogManager catalog = ComponentCatalogManager.getRemoteInstance();
        ActionComponent comp = catalog.getComponent("RefDocLoader");
        String helpFileName = null;
        if (comp != null)
        {
            helpFileName = comp.getHelpFileName();
        }
        setHelpFileName(helpFileName);
		// Read-only disables every control, and then Cancel and Help are turned back on so the
		// dialog can still be closed and its help opened. Reversing these steps would leave them
		// disabled.
		GUIUtils.setContainerEnabled(this, !readOnly);
		getPanelOKCancel().getCancelButton().setEnabled(true);
		getPanelOKCancel().getHelpButton().setEnabled(true);
	}
}
