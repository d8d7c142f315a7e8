/*
 * Paints a one-pixel dashed rectangle in the given colour around a component and reserves one
 * pixel on every side for it.
 */
package com.sap.xmii.common.ui.focus;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

/**
 * One pixel dashed line around a component, drawn to show which component has the focus.
 */
public class DashedBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	/**
	 * Dash pattern of one pixel drawn, one pixel skipped.
	 */
	private static final Stroke DASHED = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
			1.0f, new float[] { 1.0f, 1.0f }, 0.0f);

	private Color color;

	public DashedBorder(Color color) {
		this.color = color;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Drawing on a copy leaves the caller's colour and stroke unchanged.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(color);
			g2.setStroke(DASHED);
			// drawRect covers width plus one pixels, so width 10 at x 0 ends on pixel 9.
			g2.drawRect(x, y, width - 1, height - 1);
		} finally {
			g2.dispose();
		}
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(1, 1, 1, 1);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.left = insets.top = insets.right = insets.bottom = 1;
		return insets;
	}
}
