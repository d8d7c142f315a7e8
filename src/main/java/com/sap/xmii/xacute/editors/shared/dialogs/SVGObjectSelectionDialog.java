package com.sap.xmii.xacute.editors.shared.dialogs;

import java.awt.Frame;

/**
 * SVG file browse for the XMEN store
 * 
 */
public class SVGObjectSelectionDialog extends ObjectSelectionDialog
{
	/**
	 * Constructor for SVGObjectSelection
	 * 
	 * @param sInitialValue The initial value, if any.
	 */
	public SVGObjectSelectionDialog(Frame parentFrame, String sInitialValue, boolean allowEdit)
	{
		// No file-type filter is given; the final argument is always false.
		super(parentFrame, "XTIT_LOAD_SVG", "SVGObject", sInitialValue, (String)null, allowEdit, false);
		// no help topic defined
		setHelpFileName(null);
	}
}
