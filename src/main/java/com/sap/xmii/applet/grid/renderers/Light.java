/*
 * Draws a small circular indicator lamp: a light grey ring, a black ring, then an inner disc or
 * outline in the lamp colour, with optional text centered over the panel. The panel is
 * transparent, and its preferred, minimum and maximum sizes all derive from the diameter, so
 * layouts size it to the lamp. Setters that change colour, fill, font colour or diameter trigger a
 * repaint. setValue only stores the text for the next paint.
 */
package com.sap.xmii.applet.grid.renderers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class Light extends JPanel {
	private static final long serialVersionUID = 1L;
	private static int DEFAULT_SIZE = 15;
	private static Color DEFAULT_COLOR = Color.GREEN;
	private static Color DEFAULT_FONT_COLOR = Color.BLACK;
	private Color color;
	private Color fontColor;
	private String value;
	private int diameter;
	private boolean fill;
	/**
	 * Antialiasing and quality rendering hints, built once in the constructor and applied on every
	 * paint.
	 */
	RenderingHints renderHints;
	
	/**
	 * Defaults are a green, unfilled lamp 15 pixels across with black text.
	 */
	public Light() {
		this(DEFAULT_COLOR, DEFAULT_SIZE);
	}

	public Light(Color color) {
		this(color, DEFAULT_SIZE, false);
	}
	
	public Light(Color color, int diameter) {
		this(color, diameter, false);
	}
	
	public Light(Color color, int diameter, boolean fill) {
		this(color, DEFAULT_FONT_COLOR, diameter, fill);
	}

	public Light(Color color, Color fontColor, int diameter, boolean fill) {
		this.color = color;
		this.diameter = diameter;
		this.fill = fill;
		this.fontColor = fontColor;
		setOpaque(false);
		
		renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		renderHints.put(RenderingHints.KEY_RENDERING,
			RenderingHints.VALUE_RENDER_QUALITY);
	}
	
	public void setFilled(boolean fill) {
		this.fill = fill;
		repaint();
	}
	
	public boolean isFilled() {
		return fill;
	}
	
	public void setColor(Color color) {
		this.color = color;
		repaint();
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setFontColor(Color color) {
		fontColor = color;
		repaint();
	}
	
	public Color getFontColor() {
		return fontColor;
	}
	
	public int getDiameter() {
		return diameter;
	}

	public void setDiameter(int diameter) {
		this.diameter = diameter;
		repaint();
	}
	
	private String getValue() {
		return value;
	}
	
	/**
	 * Restores colour, size and fill but keeps the current font colour and text.
	 */
	public void resetToDefaults() {
		color = DEFAULT_COLOR;
		diameter = DEFAULT_SIZE;
		fill = false;
		repaint();
	}

	public void resetColor() {
		color = DEFAULT_COLOR;
		fill = false;
		repaint();
	}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(renderHints);
		// Offsets that center the lamp; a 40x20 panel with diameter 15 gives x 12 and y 2.
		int xLoc = (int)(getSize().getWidth() - diameter) / 2;
		int yLoc = (int)(getSize().getHeight() - diameter) / 2;		
		paintLight(g2, xLoc, yLoc, diameter, color, fontColor, fill, getValue());
	}
	
	private void paintLight(Graphics g, int x, int y, int size, Color color, Color fontColor, boolean bFill, String strLight) {
		// Integer halving drops an odd pixel: diameter 15 gives radius 7, so the three ovals are
		// 12, 10 and 8 pixels wide at offsets 1, 2 and 3 from the corner.
		int radius = size / 2;
		int dy = getSize().height;
	    int dx = getSize().width;
	    int mid_y = dy / 2;
	    int mid_x = dx / 2;
	    
		g.setColor(java.awt.Color.lightGray);
		g.fillOval(x + 1, y + 1, radius * 2 - 2,
			radius * 2 - 2);

		g.setColor(java.awt.Color.black);
		g.fillOval(x + 2, y + 2, radius * 2 - 4,
			radius * 2 - 4);

		g.setColor(color);
		if (bFill) {
			g.fillOval(x + 3, y + 3, radius * 2 - 6,
				radius * 2 - 6);
		} else {
			g.drawOval(x + 3, y + 3, radius * 2 - 6,
					radius * 2 - 6);
		}
		
		// The text is centered on the panel center rather than the lamp, and only the ascent is
		// used for the vertical offset.
		if (strLight != null) {
			FontMetrics s = g.getFontMetrics();
			int w = s.stringWidth(strLight);
			int h = s.getAscent();
			g.setColor(fontColor);
			g.drawString(strLight, mid_x - w/2, mid_y + h/2);
		}
	}


	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * One pixel wider and one taller than the diameter; diameter 15 gives 17x16.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(diameter + 2,diameter + 1);
	}

	public Dimension getMaximumSize() {
		return new Dimension(diameter + 2,diameter + 1);
	}

	public Dimension getMinimumSize() {
		return new Dimension(diameter + 2,diameter + 1);
	}

}
