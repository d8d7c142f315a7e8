package com.sap.xmii.xacute.editors.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * This panel shows a keypad for digit entry, typically
 * in a JTextField. The buttons are shown as a standard telephone keypad layout.
 * Example: 1 2 3      4 5 6      7 8 9      0 .
 */
public class KeypadPanel extends JPanel
    {
    /**
     * Minimum size of the KeypadPanel.
     */
    final static Dimension MIN_SIZE = new Dimension(200, 200);

    /**
     * One keypad button.
     */
    private KeypadButton keypadOne = new KeypadButton("1");

    /**
     * Two keypad button.
     */
    private KeypadButton keypadTwo = new KeypadButton("2");

    /**
     * Three keypad button.
     */
    private KeypadButton keypadThree = new KeypadButton("3");

    /**
     * Four keypad button.
     */
    private KeypadButton keypadFour = new KeypadButton("4");

    /**
     * Five keypad button.
     */
    private KeypadButton keypadFive = new KeypadButton("5");

    /**
     * Six keypad button.
     */
    private KeypadButton keypadSix = new KeypadButton("6");

    /**
     * Seven keypad button.
     */
    private KeypadButton keypadSeven = new KeypadButton("7");

    /**
     * Eight keypad button.
     */
    private KeypadButton keypadEight = new KeypadButton("8");

    /**
     * Nine keypad button.
     */
    private KeypadButton keypadNine = new KeypadButton("9");

    /**
     * Zero button.
     */
    private KeypadButton keypadZero = new KeypadButton("0");

    /**
     * Period button.
     */
    private KeypadButton keypadPeriod = new KeypadButton(".");

    /**
     * Create a KeypadPanel.
     */
    public KeypadPanel()
        {
        super();
        setMinimumSize(MIN_SIZE);

        // Layout constraints for this panel.
        this.setLayout(new GridBagLayout());
        // The vertical weight is 0 and fill is NONE, so buttons keep the fixed KeypadButton size
        // unless a row sets otherwise.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;

        // ROW 2
        // All separate grids with no filling should have the
        // same minimum, preferred, and maximum sizes set for
        // buttons. Then, we really will be able to lay the stuff
        // out evenly over the width of the panel.
        c.gridy = 1;

        c.gridx = 1;
        c.gridwidth = 1;
        this.add(keypadOne, c);

        c.gridx = 2;
        this.add(keypadTwo, c);

        c.gridx = 3;
        this.add(keypadThree, c);

        // ROW 3.
        c.gridy = 2;

        c.gridx = 1;
        this.add(keypadFour, c);

        c.gridx = 2;
        this.add(keypadFive, c);

        c.gridx = 3;
        this.add(keypadSix, c);

        // ROW 4.
        c.gridy = 3;

        c.gridx = 1;
        this.add(keypadSeven, c);

        c.gridx = 2;
        this.add(keypadEight, c);

        c.gridx = 3;
        this.add(keypadNine, c);

        // ROW 5.
        c.gridy = 4;

        // Zero spans columns 1 and 2 and fills them horizontally, so it grows to the width of two
        // buttons when space allows; the KeypadButton maximum size does not limit this.
        c.gridx = 1;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.add(keypadZero, c);

        // The constraints are reset so that the period button keeps its fixed single-cell size.
        c.gridx = 3;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;

        this.add(keypadPeriod, c);
        }

    /**
     * Enables/disables the entire panel.
     */
    public void setEnabled(boolean flag)
        {
        keypadOne.setEnabled(flag);
        keypadTwo.setEnabled(flag);
        keypadThree.setEnabled(flag);
        keypadFour.setEnabled(flag);
        keypadFive.setEnabled(flag);
        keypadSix.setEnabled(flag);
        keypadSeven.setEnabled(flag);
        keypadEight.setEnabled(flag);
        keypadNine.setEnabled(flag);
        keypadZero.setEnabled(flag);
        keypadPeriod.setEnabled(flag);
        }
    }
