/*
 * A selection dialog titled by "XTIT_LOAD_XSL" for choosing "xsl" objects, with its new-folder
 * button hidden.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;

import java.awt.Frame;

public class XSLBrowserDialog extends ObjectSelectionDialog {

	public XSLBrowserDialog(Frame parentFrame, String initialValue) {
		super(parentFrame, "XTIT_LOAD_XSL", "Content", initialValue, "xsl", false, false);
		getNewFolderButton().setVisible(false);
	}
}
