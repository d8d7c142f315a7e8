package com.sap.xmii.applet.dialogs;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Small button of fixed size, used for moving items between lists.
 * The label constants give the texts for the usual move directions.
 */
public class ListManipulatorButton extends JButton
{
    /**
     * These are the labels for moving the selected item, or all items, to the left or right list.
     */
    public static final String addLeftLabel     = "<";
    public static final String addAllLeftLabel  = "<<";
    public static final String addRightLabel    = ">";
    public static final String addAllRightLabel = ">>";
    
    /**
     * Default constructor. 
     * @param label the button label.
     */
    public ListManipulatorButton(String label)
    {
        super(label);
    
        // The same size is set as preferred, minimum and maximum, so layout managers keep every
        // such button at 42 by 17 pixels.
        Dimension prefSize = new Dimension(42,17);
        super.setPreferredSize(prefSize);
        super.setMinimumSize(prefSize);
        super.setMaximumSize(prefSize);
    }
}
