package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Transfer handler of the expression text areas. A node dropped from a link tree is inserted as
 * its reference, plain text as it is, at the caret or over the selection; cut, copy and paste of
 * the text work as in any text component.
 */
public class LinkTextTransferHandler extends TransferHandler {

	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		if (!(c instanceof JTextComponent) || !((JTextComponent) c).isEditable()) {
			return false;
		}
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(TreeNodeTransferable.FLAVOUR) || flavors[i].equals(DataFlavor.stringFlavor)) {
				return true;
			}
		}
		return false;
	}

	public boolean importData(JComponent c, Transferable t) {
		if (!canImport(c, t.getTransferDataFlavors())) {
			return false;
		}
		try {
			String text;
			if (t.isDataFlavorSupported(TreeNodeTransferable.FLAVOUR)) {
				text = ((TreeNodeTransferable) t.getTransferData(TreeNodeTransferable.FLAVOUR)).getToken().getReference();
			} else {
				text = (String) t.getTransferData(DataFlavor.stringFlavor);
			}
			JTextComponent textComponent = (JTextComponent) c;
			textComponent.replaceSelection(text);
			textComponent.requestFocusInWindow();
			return true;
		} catch (Exception e) {
			ConsoleLogger.error(e);
			return false;
		}
	}

	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	protected Transferable createTransferable(JComponent c) {
		String selected = ((JTextComponent) c).getSelectedText();
		if (selected == null) {
			return null;
		}
		return new StringSelection(selected);
	}

	/**
	 * A cut or a move removes the exported text from the component.
	 */
	protected void exportDone(JComponent source, Transferable data, int action) {
		if (action == MOVE && source instanceof JTextComponent) {
			((JTextComponent) source).replaceSelection("");
		}
	}
}
