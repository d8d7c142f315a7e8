package com.sap.xmii.xacute.actions.shared;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Button wrapper that gives every configuration button the same fixed size.
 */
public class ConfigButton extends JButton {

	/**
	 * One size shared by minimum, preferred and maximum, so layout managers cannot stretch or
	 * shrink the button.
	 */
	private final Dimension prefSize = new Dimension(100, 28);

	public ConfigButton(String label) {
		super(label);
		customize();
	}

	public void customize() {
		setMinimumSize(prefSize);
		setPreferredSize(prefSize);
		setMaximumSize(prefSize);
	}
}
