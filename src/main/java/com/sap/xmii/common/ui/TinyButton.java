package com.sap.xmii.common.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Compact button for the small actions beside fields and lists ("...", "Load", "=").
 * Its margins are narrow and it is never smaller than MIN_WIDTH by MIN_HEIGHT.
 */
public class TinyButton extends JButton {

	private static final long serialVersionUID = 1L;

	public static final int MIN_WIDTH = 20;
	public static final int MIN_HEIGHT = 18;

	public TinyButton() {
		super();
		setup();
	}

	public TinyButton(String label) {
		super(label);
		setup();
	}

	private void setup() {
		setMargin(new Insets(0, 2, 0, 2));
		setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
	}

	/**
	 * The text's own size, but at least MIN_WIDTH by MIN_HEIGHT.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(Math.max(size.width, MIN_WIDTH), Math.max(size.height, MIN_HEIGHT));
	}
}
