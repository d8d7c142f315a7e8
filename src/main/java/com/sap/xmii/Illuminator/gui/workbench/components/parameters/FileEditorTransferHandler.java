/*
 * A transfer handler for text components that pastes dragged or copied workbench objects and text
 * as converted path strings. canImport accepts the ObjectTransferable string or array flavor
 * before deferring to WorkbenchTransferHandler. importData routes array or plain-string
 * transferables into doTextComponentPaste and leaves other data to the parent. The clipboard
 * export, source action and icon methods only delegate to the parent.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class FileEditorTransferHandler extends WorkbenchTransferHandler {

  	/**
  	 * Returns true as soon as any offered flavor matches, so one matching flavor among many is
  	 * enough.
  	 */
  	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors){
		int p=transferFlavors.length;
		for(int k=0;k<p;k++){
			if(	transferFlavors[k].equals(ObjectTransferable.StringFlavor)
				|| transferFlavors[k].equals(ObjectTransferable.ArrayFlavor)
				){
				ConsoleLogger.debug("canImport true");
				return true;
			}
		}
		ConsoleLogger.debug("canImport asking parent");
		return super.canImport(comp, transferFlavors);
	}

    public void exportToClipboard(JComponent comp, Clipboard clip, int action){
		super.exportToClipboard(comp, clip, action);
  	}
  
    public int getSourceActions(JComponent c) {
		return super.getSourceActions(c);
  	}

    public Icon getVisualRepresentation(Transferable t) {
        return super.getVisualRepresentation(t);
    }

    /**
     * The component must be a JTextComponent for the cast below. True is returned even when the
     * paste itself fails, because doTextComponentPaste logs its exceptions instead of throwing.
     */
    public boolean importData(JComponent comp, Transferable t) {   		
    		ConsoleLogger.debug("importData " + comp + " " + t);
			if (t.isDataFlavorSupported(ObjectTransferable.ArrayFlavor) || t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				doTextComponentPaste(((JTextComponent)comp), t);
				return true;
  			}		
		
  			return super.importData(comp, t);
    }
    
        
    private void doTextComponentPaste(JTextComponent component, Transferable t) {  
    	ConsoleLogger.debug("doTextComponentPaste");
    	ConsoleLogger.debug("transferable " + t);
        final JTextComponent comp = component;

		try {
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				// This reads the string flavor for logging, only when the transferable offers it.
				ConsoleLogger.debug("transferData: " + t.getTransferData(DataFlavor.stringFlavor));
			}

			Object results[] = null;
			String result = null;				
			// The array flavor is checked first, so a transferable offering both flavors goes
			// through arrayToString and never through convertPath.
			if(t.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
				results = (Object[])t.getTransferData(ObjectTransferable.ArrayFlavor);
				result = WorkbenchUtils.arrayToString(results, "RUNTIME");							
			}
			else if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				result = String.valueOf( t.getTransferData(DataFlavor.stringFlavor) );
				result = WorkbenchUtils.convertPath("RUNTIME", result);
			}	
			
            // A null or empty result leaves the text untouched. Otherwise it replaces any
            // selection, or is inserted at the caret when nothing is selected.
            if (!ActionUtilities.isEmpty(result)){
				comp.replaceSelection(result);
			}
        } 
		catch (Exception ex) {
			ConsoleLogger.error(ex);
		}
    }
    

   
}
