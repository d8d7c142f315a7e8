/*
 * A drop target that turns dropped workbench objects or text into a path string. It passes that
 * string, with the template type given at construction, to the wizard panel's refresh. An object
 * array is joined by WorkbenchUtils.arrayToString, and plain text goes through convertPath, both
 * with the RUNTIME setting.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;

public class DropTargetForTemplates extends DropTarget{

	private AbstractWizardPanel panel;
	private int templateType;
	 
	 public DropTargetForTemplates(AbstractWizardPanel panel, int templateType) {
	 	this.panel = panel;
	 	this.templateType = templateType;
   	 }
	 
	 public void drop(final DropTargetDropEvent dtde) {
		 
		Transferable t = dtde.getTransferable();
        
		// A null transferable returns at once, and the drop is neither accepted nor completed.
		if (t == null) {
			return;
		}
			
        String result = null;		
		try {
			dtde.acceptDrop(dtde.getDropAction());
			if (t.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
				Object[] results = (Object[])t.getTransferData(ObjectTransferable.ArrayFlavor);
				result = WorkbenchUtils.arrayToString(results, "RUNTIME");					
			}
			else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				result = String.valueOf(t.getTransferData(DataFlavor.stringFlavor));
				result = WorkbenchUtils.convertPath("RUNTIME", result);
			}						
		} catch (Exception e) {
			ConsoleLogger.error(e);
		}
		
		// The drop counts as successful only when a non-empty string was produced. A failed read
		// is logged and reported as unsuccessful, and the panel is not refreshed.
		dtde.dropComplete(!StringUtil.isNullOrEmpty(result));
		if (!StringUtil.isNullOrEmpty(result)) {
			panel.refresh(templateType, result);								
		}
	 }
	 
	
}
