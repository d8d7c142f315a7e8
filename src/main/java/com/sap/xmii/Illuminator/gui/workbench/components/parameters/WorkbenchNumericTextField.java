package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.Dimension;

/**
 * A {@link JNumericTextField} for the Illuminator Workbench application.
 *
 * @see JNumericTextField
 */

public class WorkbenchNumericTextField extends JNumericTextField {

	public WorkbenchNumericTextField() {
		// Default width of 6 columns.
		super(6);
		init();

	}

	/**
	 * Constructs a numeric text field with the specified width.
	 */
	public WorkbenchNumericTextField(int length) {
		super(length);
		init();
	}


	public WorkbenchNumericTextField(int length, boolean allowDecimals) {
		super(length);
		this.setAllowDecimals(allowDecimals);
		init();
	}

	private void init() {
		// Fixed 23-pixel height; the preferred width of 150 overrides the column count for layout.
		this.setMinimumSize(new Dimension(40, 23));
		this.setPreferredSize(new Dimension(150, 23));
	}


}
