package com.sap.xmii.common.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A JPanel that can be painted without being displayed: it lays out its
 * children while painting and always reports itself as showing.
 */
@SuppressWarnings("serial")
public class HeadlessPanel extends JPanel {
    /**
     * Paint override that manually enforces layout of child components and addNotify.
     */
    @Override
    public void paint(final Graphics g) {
        // Forcing addNotify and layout lets the children get bounds and paint even when the panel
        // was never shown.
        addNotify();
        doLayout();
        final Graphics gr = g.create();
        paintComponent(gr);
        paintBorder(gr);
        // Each child paints into a graphics translated and clipped to its own bounds.
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            final Component comp = getComponent(i);
            final Rectangle cr = comp.getBounds();
            final Graphics cg = gr.create(cr.x, cr.y, cr.width, cr.height);
            comp.paintAll(cg);
        }
    }

    /*
     * Always report the panel as showing, so it can be painted off screen.
     */
    @Override
    public boolean isShowing() {
        return true;
    }
}
