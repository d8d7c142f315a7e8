package com.sap.xmii.xacute.editors.animation.components;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * reusable button with preferences for Animation Editor
 */
public class AnimationEditorButton extends JButton {
	/**
	 * Width and height are all pinned to the same fixed size so layouts cannot stretch or shrink
	 * the buttons.
	 */
	static final int MIN_WIDTH = 120;
	static final int MIN_HEIGHT = 65;
	static final Dimension minSize = new Dimension(MIN_WIDTH, MIN_HEIGHT);

	/**
	 * Initializes instance of button with no name. Uses MIN_WIDTH, MIN_HEIGHT,
	 * minSize for prefered width and height
	 */
	public AnimationEditorButton() {
		resize();
	}

	/**
	 * Initializes instance of button with name. Uses MIN_WIDTH, MIN_HEIGHT,
	 * minSize for prefered width and height
	 * @param name
	 */
	public AnimationEditorButton(String name) {
		super(name);
		setToolTipText(name);
		resize();
	}

	/**
	 * Initializes instance of button with name and icon. Uses MIN_WIDTH,
	 * MIN_HEIGHT, minSize for prefered width and height
	 * @param name
	 * @param icon
	 */
	public AnimationEditorButton(String name, Icon icon) {
		super(name, icon);
		setToolTipText(name);
		resize();
	}

	/**
	 * sets standard preferences
	 */
	private void resize() {
		// Places text under the icon, centred horizontally.
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setIconTextGap(2);
		setMargin(new Insets(2, 2, 2, 2));
		setMinimumSize(minSize);
		setPreferredSize(minSize);
		setMaximumSize(minSize);
		setSize(minSize);
	}
}
