/*
 * Builds a one-row panel of four KeypadButtons for parentheses and square brackets, each with a
 * localized tooltip. They are placed left to right in columns 0 through 3 of a GridBagLayout.
 * setEnabled passes one flag to all four buttons.
 */
package com.sap.xmii.xacute.editors.common;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * This panel contains parenthesis and bracket buttons used to "group"
 * clauses in expressions.
 */
public class ExpressionOperatorsPanel extends JPanel
    {
    /**
     * Minimum size of the ExpressionOperatorsPanel.
     */
    final static Dimension MIN_SIZE = new Dimension(200, 200);

    /**
     * Left parenthesis keypad button.
     */
    private KeypadButton keypadLeftParen = new KeypadButton("(");

    private KeypadButton keypadRightParen = new KeypadButton(")");
    private KeypadButton keypadLeftBracket = new KeypadButton("[");
    private KeypadButton keypadRightBracket = new KeypadButton("]");

    /**
     * Create an ExpressionOperatorsPanel.
     */
    public ExpressionOperatorsPanel()
        {
        super();

        keypadLeftParen.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_LEFTPAREN_TOOLTIP"));
        keypadRightParen.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_RIGHTPAREN_TOOLTIP"));
        keypadLeftBracket.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_LEFTBRACKET_TOOLTIP"));
        keypadRightBracket.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_RIGHTBRACKET_TOOLTIP"));

        setMinimumSize(MIN_SIZE);

        // Layout constraints for this panel.
        this.setLayout(new GridBagLayout());
        // One constraints object is reused for all four adds. GridBagLayout copies it on each add,
        // so changing gridx afterwards does not move buttons already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;
        // NONE fill and zero weights keep every button at KeypadButton's fixed 40x17. The row of
        // four, 160 pixels wide before borders, stays centred in the panel.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;

        c.gridx = 0;
        c.gridy = 0;
        this.add(keypadLeftParen, c);

        c.gridx = 1;
        c.gridy = 0;
        this.add(keypadRightParen, c);

        c.gridx = 2;
        c.gridy = 0;
        this.add(keypadLeftBracket, c);

        c.gridx = 3;
        c.gridy = 0;
        this.add(keypadRightBracket, c);
        }

    /**
     * Enables/disables the entire panel.
     */
    public void setEnabled(boolean flag)
        {
        // This override does not call super, so only the four buttons change state. The panel's
        // own enabled flag stays as it was.
        keypadLeftParen.setEnabled(flag);
        keypadRightParen.setEnabled(flag);
        keypadLeftBracket.setEnabled(flag);
        keypadRightBracket.setEnabled(flag);
        }
    }
