package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Transferable for a node dragged out of a link tree. It carries the reference of the node
 * (Object.Property{XPath}); text targets get the reference as a string.
 */
public class TreeNodeTransferable implements Transferable {

	/** Flavor of the tree node; the transfer data for it is this transferable itself. */
	public static DataFlavor FLAVOUR;

	static {
		try {
			FLAVOUR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\""
					+ TreeNodeTransferable.class.getName() + "\"", "Link Tree Node");
		} catch (IllegalArgumentException e) {
			ConsoleLogger.error(e);
		}
	}

	private JComponent source;
	private TokenizedReference token;

	public TreeNodeTransferable(JComponent source, TokenizedReference token) {
		this.source = source;
		this.token = token;
	}

	/**
	 * The tree the node was dragged from.
	 */
	public JComponent getSource() {
		return source;
	}

	public TokenizedReference getToken() {
		return token;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { FLAVOUR, DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVOUR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (FLAVOUR.equals(flavor)) {
			return this;
		}
		if (DataFlavor.stringFlavor.equals(flavor)) {
			return token.getReference();
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
