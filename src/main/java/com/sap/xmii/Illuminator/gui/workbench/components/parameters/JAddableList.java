/*
 * A multi-selection list that takes dropped text, splits it into entries with
 * WorkbenchUtils.stringToArray and appends each one, in order, to its WorkbenchListModel.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

import javax.swing.ListSelectionModel;

public class JAddableList extends WorkbenchList {

	public JAddableList(String name) {
		super(new WorkbenchListModel(name));
	}

	public JAddableList() {
		init();
	}

	public JAddableList(WorkbenchListModel listModel) {
		super(listModel);
		init();
	}

	public void init() {
		// The parent's init runs first, and its selection mode is then replaced by
		// multiple-interval selection. The String constructor does not call this method.
		super.init();
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
	
	/**
	 * DropTargetDropEvent receipt
	 * - override for customisation to handle dropped data.
	 */
	public void drop(DropTargetDropEvent dtde) {
		Transferable tr = dtde.getTransferable();
		// The drop is accepted before its data is read, so dropComplete in the finally block
		// reports the outcome even when reading fails.
		dtde.acceptDrop(dtde.getDropAction());
		boolean success = false;
		
		try {
			Object dropped = tr.getTransferData(DataFlavor.stringFlavor);

			if(dropped != null) {
				// The model must be a WorkbenchListModel or this cast throws; the stringFlavor
				// data is cast to String.
				WorkbenchListModel listModel = (WorkbenchListModel)getModel();
				String[] attributes = WorkbenchUtils.stringToArray((String)dropped);
				int count = attributes.length;
				for(int i = 0; i < count; i++) {
					listModel.add(attributes[i]);
				}
			}
			success = true;
		} catch (UnsupportedFlavorException ufe) {
			ConsoleLogger.error(ufe);
		} catch (IOException ioe) {
			ConsoleLogger.error(ioe);
		} finally {
			dtde.dropComplete(success);
		}
	}
}
