package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable used by the workbench for cut, copy, paste and drag of its own objects. It carries
 * the objects as an array, whether a copy or a cut is meant, and the name of the component they
 * came from. Outside the workbench the objects read as text, one per line.
 */
public class ObjectTransferable implements Transferable {
	/** Transfer type of a copy. */
	public static final Integer COPY = Integer.valueOf(0);

	/** Transfer type of a cut or move; the paste removes the original. */
	public static final Integer CUT = Integer.valueOf(1);

	/** Flavor of the transferred objects, as an Object[]. */
	public static DataFlavor ArrayFlavor;

	/**
	 * Flavor of the objects as text. Unlike DataFlavor.stringFlavor it is only offered by this
	 * class, so a target can tell workbench objects from plain text.
	 */
	public static DataFlavor StringFlavor;

	/** Flavor of the transfer type, COPY or CUT. */
	public static DataFlavor TypeFlavor;

	static {
		try {
			ArrayFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + Object[].class.getName() + "\"", "Workbench Objects");
			StringFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.String", "Workbench Text");
			TypeFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Integer", "Workbench Transfer Type");
		} catch (IllegalArgumentException e) {
			ConsoleLogger.error(e);
		}
	}

	private String sourceName;
	private Integer type;
	private Object[] values;

	/**
	 * @param sourceName name of the component the objects come from, may be null
	 * @param type COPY or CUT
	 * @param data an Object[], or a single object that is carried as a one-element array
	 */
	public ObjectTransferable(String sourceName, Integer type, Object data) {
		this.sourceName = sourceName;
		this.type = type;
		if (data instanceof Object[]) {
			this.values = (Object[]) data;
		} else {
			this.values = new Object[] { data };
		}
	}

	public String getSourceName() {
		return sourceName;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { ArrayFlavor, StringFlavor, TypeFlavor, DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (ArrayFlavor.equals(flavor)) {
			return values;
		}
		if (TypeFlavor.equals(flavor)) {
			return type;
		}
		if (StringFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor)) {
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					text.append('\n');
				}
				text.append(String.valueOf(values[i]));
			}
			return text.toString();
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
