package com.sap.xmii.xacute.editors.common;

import com.sap.xmii.xacute.editors.shared.components.LookAndFeelInitializer;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Class simply must set the object minimum size.
 * This way, we can have smaller buttons than normal.
 */
public class KeypadButton extends JButton
    {
    /**
     * Minimum width to make keypad button.
     */
    final static int MIN_WIDTH = 40;

    /**
     * Minimum height to make keypad button.
     */
    final static int MIN_HEIGHT = 17;

    /**
     * Default constructor.
     */
    public KeypadButton()
        {
        super();
        customize();
        }

    /**
     * Constructor.
     */
    public KeypadButton(String name)
        {
        super(name);
        customize();
        }

    /**
     * Custom code inside here.
     */
    public void customize()
        {
        // The minimum, preferred and maximum sizes are all 40x17, so GridBag layouts without fill
        // never stretch the button.
        this.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
        this.setPreferredSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
        this.setMaximumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
        // Being non-focusable, a click does not take focus away from the text field the keypad is
        // typing into.
        this.setFocusable(false);

        if (LookAndFeelInitializer.isFrogLookAndFeel())
            this.setBorder(BorderFactory.createEmptyBorder());
        else
            this.setBorder(BorderFactory.createLineBorder(Color.black));
        }
    }
