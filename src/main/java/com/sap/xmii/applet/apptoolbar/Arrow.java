/*
 * Paints a small filled triangle icon in a given color. It points down when built with DOWN (true)
 * and up when built with UP (false), and reports size as both its width and height.
 */
package com.sap.xmii.applet.apptoolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

class Arrow implements Icon {
    public static final boolean UP = false;
    public static final boolean DOWN = true;

    private int    size;
    private boolean  descending;
    private Color    color;

    public Arrow(boolean direction, int size, Color color) {
      descending = direction;
      this.size = size;
      this.color = color;
    }
    public void paintIcon(Component c, Graphics g, int x, int y) {
      Graphics2D g2d = (Graphics2D)g;

      // Example for size 12 pointing down: dx = dy = 6, y moves down by 10 - 6 = 4, and the
      // triangle has its base from (0,0) to (6,0) and its tip at (3,6). Pointing up, dy = -6, y
      // moves down by 10, and the tip is at (3,-6).
      int dx = size/2;

      int dy = descending ? dx : -dx;
      // Align icon (roughly) with font baseline.
      y = y + 5*size/6 + (descending ? -dy : 0);
      g2d.translate(x,y);
      // A null color keeps the color already set on the graphics context.
      if (color != null) { g2d.setColor(color); }
      
      Polygon p = new Polygon();
      p.addPoint(dx/2, dy);
      p.addPoint(0,0);
      p.addPoint(dx/2, dy);
      p.addPoint(dx, 0);
      p.addPoint(dx, 0);
      p.addPoint(0,0);
      g2d.translate(-x,-y);
     
      
      Rectangle r = p.getBounds();
      int cx = (int)r.getCenterX();
      int cy = (int)r.getCenterY();
      AffineTransform at = AffineTransform.getTranslateInstance( x, y);
    
      g2d.fill(at.createTransformedShape(p));
    
    }
  
    public int getIconWidth() { return size; }
    public int getIconHeight() { return size; }
  }
