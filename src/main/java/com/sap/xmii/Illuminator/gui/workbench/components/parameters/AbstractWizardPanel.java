package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.AbstractBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * <p>
 * The superclass for 'Wizard' style configuration panels, having a single
 * parameter, a WorkbenchSyntaxPanel, which is used to recieve the output.
 * </p>
 * 
 *@see WorkbenchSyntaxPanel
 */
public abstract class AbstractWizardPanel extends AbstractBottomPanel
		implements DropTargetListener, DragGestureListener {

	protected WorkbenchSyntaxPanel panel;

	/**
	 * <p>
	 * Create the AbstractWizardPanel, setting it to be permanent.
	 * </p>
	 * 
	 *@param panel				the WorkbenchSyntaxPanel to associate,
	 *				 			if applicable, may be null
	 */
	public AbstractWizardPanel(WorkbenchSyntaxPanel panel) {
		// May be null here; drop dereferences it without a check, so a drop before a syntax panel
		// is set ends in the logged exception.
		this.panel = panel;
		setDisplay(false);
		setRemovable(false);
		setMinimumSize(new Dimension(200,300));
		setPreferredSize(new Dimension(200,300));
	}
	
	/**
	 * <p>
	 * Set the target component, thus configuring this Panel. If a
	 * WorkbenchSyntaxPanel is not passed in, it is treated as null.
	 * </p>
	 */
	public void setTargetComponent(JComponent comp) {
		// Anything other than a WorkbenchSyntaxPanel, including null, clears the target.
		if (comp instanceof WorkbenchSyntaxPanel){
			setSyntaxPanel((WorkbenchSyntaxPanel)comp);
		} else { setSyntaxPanel(null); }
	}
	
	
	/**
	 * <p>
	 * Set the WorkbenchSyntaxPanel to manipulate.
	 * </p>
	 */
	public void setSyntaxPanel(WorkbenchSyntaxPanel panel) {
		this.panel = panel;
		// Mnemonics are set up again on every reassignment of the target panel.
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);
	}
	
	public void dragEnter(DropTargetDragEvent dtde) {}

	public void dragExit(DropTargetEvent dte) {}

	public void dragOver(DropTargetDragEvent dtde) {}

	
	/**
	 * <p>
	 * Drop operation, insert parameters or values into the WorkbenchSyntaxPanel
	 * </p>
	 * 
	 * @param dtde
	 */
	public void drop(DropTargetDropEvent dtde) {
		try {
			Transferable t = dtde.getTransferable();
			if (t == null) return;

			// PARAM TAGS
			String parameter = WorkbenchUtils.getSelectedParameter();
			// Stays false unless the tag branch actually inserted text, so exactly one insertion
			// happens per drop.
			boolean dropMade = false;
			
			try {
		    // box oriented params
				if (!StringUtil.isNullOrEmpty(parameter)) {
					String begin = "<PARAM NAME=\"";
					// Assumes the selected parameter starts with the PARAM opening text; the name
					// is cut at the next double quote, so for <PARAM NAME="Mode" VALUE="1"> the
					// name is Mode.
					String subparameter = parameter.substring(begin.length(),parameter.length());
					String param = subparameter.substring(0,subparameter.indexOf("\""));
					String dropValue = (String) t.getTransferData(DataFlavor.stringFlavor);
					// The whole parameter tag is inserted only when the dropped text starts with
					// that name; otherwise the drop falls through to the plain value insertion
					// below.
					if (dropValue != null && dropValue.startsWith(param)) {
						panel.getEditor().replaceSelection(parameter);
						dropMade = true;
					}
				}
			} catch (Throwable th) {
				dropMade = false;
			}
			

			if (!dropMade) {
				String result = null;
				// Object arrays take priority over strings; a transferable offering neither leaves
				// result null, and that null is still passed to replaceSelection.
				if(t.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
					Object[] results = (Object[]) t.getTransferData(ObjectTransferable.ArrayFlavor);
					result = WorkbenchUtils.arrayToString(results,"RUNTIME");
						
				} else if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) { 
					result = String.valueOf(t.getTransferData(DataFlavor.stringFlavor));
					result = WorkbenchUtils.convertPath("RUNTIME", result);
				}
				panel.getEditor().replaceSelection(result);
			}
		} catch(Exception e) {
		  ConsoleLogger.error(e);
	    }
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {}

	/**
	 * <p>
	 * Grab what we need for drag and drop
	 * </p>
	 * 
	 * 
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		// The remembered parameter is reset to empty on every gesture; only drags starting in a
		// JTable record the rendered tag from the known subclasses.
		Component source = dge.getSourceAsDragGestureRecognizer().getComponent();
		String strRow = "";
		// The checks are independent, so a subclass matching more than one type keeps the last tag
		// rendered.
		if (source instanceof JTable){
			if (this instanceof AppletScriptPanel) strRow = ((AppletScriptPanel)this).renderTag();
			if (this instanceof HyperLinkPanel) strRow = ((HyperLinkPanel)this).renderTag();
			if (this instanceof ReportPanel) strRow = ((ReportPanel)this).renderTag();
			if (this instanceof GraphicsPanel) strRow = ((GraphicsPanel)this).renderTag();
		}
		WorkbenchUtils.setSelectedParameter(strRow);
	}
	
	/**
	 * <p>
	 * Refreshes the information represented visually by the panel.
	 * </p>
	 * 
	 *@param row				the selected row
	 *@param value		the selected value
	 *				 			
	 */
	public abstract void refresh(int row, String value);
}
