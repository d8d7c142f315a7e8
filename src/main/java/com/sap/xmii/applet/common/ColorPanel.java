/*
 * Lays out a color text field beside a ColorButton that writes picked colors into it. The field
 * takes 60% and the button 40% of extra width, with a 2-pixel gap between them. A name goes to the
 * panel and button; a tooltip goes to the panel and the field, which gets " Color Field" appended.
 */
package com.sap.xmii.applet.common;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class ColorPanel extends JPanel {
    private static final Insets leftColorPanelInsets = new Insets(0, 0, 0, 2);
    private static final Insets rightColorPanelInsets = new Insets(0, 2, 0, 0);
    private JTextComponent field = null;
    private ColorButton button = null;

    public ColorPanel(boolean accessible) {
        this(new JTextField(6), accessible);
    }

    /**
     * The button is built with listenToDocField false, so picking a color fills the field, but
     * typing in the field leaves the button's color unchanged.
     */
    public ColorPanel(JTextField field, boolean accessible) {
        this(new ColorButton(field, false, accessible), field, accessible);
    }

    public ColorPanel(ColorButton b, JTextComponent t, boolean accessible) {
        field = t;
        button = b;
        button.setAccessible(accessible);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = leftColorPanelInsets;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.6;
        add(field, c);
        c.insets = rightColorPanelInsets;
        c.weightx = 0.4;
        add(button, c);
    }

    public JTextComponent getField() {
        return field;
    }

    public ColorButton getButton() {
        return button;
    }

    public void setColor(java.awt.Color color) {
        button.setColor(color);
    }

    public void setName(String name) {
        super.setName(name);
        button.setName(name);
    }

    public void setToolTipText(String text) {
        super.setToolTipText(text);
        if (field != null) {
            field.setToolTipText(text + " Color Field");
        }
    }
}
