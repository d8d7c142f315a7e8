/*
 * Builds a panel of seven KeypadButtons labelled with operator symbols, each given a localized
 * tooltip. The buttons sit on a GridBagLayout in a two-column grid of four rows, and the last
 * button spans both columns. Only the buttons' look, layout and enabled state are set here; no
 * action listeners are attached in this class. setEnabled passes one flag to every button.
 */
package com.sap.xmii.xacute.editors.common;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * This panel shows a set of buttons that correspond to
 * basic arithmetic operators.
 */
public class ArithmeticOperatorsPanel extends JPanel
    {
    /**
     * Minimum size of the ArithmeticOperatorsPanel.
     */
    final static Dimension MIN_SIZE = new Dimension(200, 200);

    /**
     * Plus (addition operator) keypad button.
     */
    private KeypadButton keypadPlusOp = new KeypadButton("+");

    private KeypadButton keypadMinusOp = new KeypadButton("-");
    private KeypadButton keypadSlashOp = new KeypadButton("/");
    private KeypadButton keypadAsteriskOp = new KeypadButton("*");
    private KeypadButton keypadPercentOp = new KeypadButton("%");
    private KeypadButton keypadAmpersandOp = new KeypadButton("&");
    private KeypadButton keypadPipeOp = new KeypadButton("|");

    /**
     * Create an ArithmeticOperatorsPanel.
     */
    public ArithmeticOperatorsPanel()
        {
        super();

        keypadPlusOp.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_PLUS_TOOLTIP"));
        keypadMinusOp.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_MINUS_TOOLTIP"));
        keypadSlashOp.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_SLASH_TOOLTIP"));
        keypadAsteriskOp.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_ASTERISK_TOOLTIP"));
        keypadPercentOp.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_PERCENT_TOOLTIP"));
        keypadAmpersandOp.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_AMPERSAND_TOOLTIP"));
        keypadPipeOp.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OP_PIPE_TOOLTIP"));
        // A minimum of 200x200 applies only where the parent's layout honours minimum sizes. The
        // buttons themselves stay at their fixed 40x17.
        setMinimumSize(MIN_SIZE);

        // Layout constraints for this panel.
        this.setLayout(new GridBagLayout());
        // One constraints object is reused for every add. GridBagLayout copies the constraints
        // when a component is added, so later changes to gridx or gridy do not move buttons
        // already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;
        // NONE fill and zero weights keep each button at its fixed KeypadButton size. Extra space
        // goes around the grid, which stays centred, instead of stretching the cells.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;

        c.gridx = 0;
        c.gridy = 0;
        this.add(keypadPlusOp, c);

        c.gridx = 1;
        c.gridy = 0;
        this.add(keypadMinusOp, c);

        // ROW 2
        c.gridx = 0;
        c.gridy = 1;
        this.add(keypadAsteriskOp, c);

        c.gridx = 1;
        c.gridy = 1;
        this.add(keypadSlashOp, c);

        // ROW 3
        c.gridx = 0;
        c.gridy = 2;
        this.add(keypadPipeOp, c);

        c.gridx = 1;
        c.gridy = 2;
        this.add(keypadAmpersandOp, c);

        // ROW 4
        c.gridx = 0;
        c.gridy = 3;
        // With a gridwidth of 2, % spans columns 0 and 1, and the CENTER anchor places it under
        // the middle of the two columns. gridwidth is not reset, so any button added after this
        // would also span two columns.
        c.gridwidth = 2;
        this.add(keypadPercentOp, c);
        }

    /**
     * Enables/disables the entire panel.
     */
    public void setEnabled(boolean flag)
        {
        // This override does not call super, so the panel's own enabled flag is never changed.
        // Only the seven buttons change state.
        keypadPlusOp.setEnabled(flag);
        keypadMinusOp.setEnabled(flag);
        keypadSlashOp.setEnabled(flag);
        keypadAsteriskOp.setEnabled(flag);
        keypadPercentOp.setEnabled(flag);
        keypadAmpersandOp.setEnabled(flag);
        keypadPipeOp.setEnabled(flag);
        }
    }
