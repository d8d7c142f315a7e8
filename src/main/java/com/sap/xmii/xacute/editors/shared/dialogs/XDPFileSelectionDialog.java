/*
 * File selection dialog titled by XTIT_LOAD_XDP_FILE, built on ObjectSelectionDialog with fixed
 * arguments.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import java.awt.Dialog;
import java.awt.Frame;

public class XDPFileSelectionDialog extends ObjectSelectionDialog {
	private static final long serialVersionUID = 1L;

	public XDPFileSelectionDialog(Dialog parentDialog, boolean AllowEdit) {
		// Both constructors pass the same fixed values and a null initial value.
		super(parentDialog, "XTIT_LOAD_XDP_FILE", "Content", null, ",xdp", AllowEdit,
			  false);
	}

	public XDPFileSelectionDialog(Frame parentFrame, boolean AllowEdit) {
		super(parentFrame, "XTIT_LOAD_XDP_FILE", "Content", null, ",xdp", AllowEdit,
			  false);
	}
}
