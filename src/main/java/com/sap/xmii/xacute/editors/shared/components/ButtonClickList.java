/*
 * A list that clicks a given button when a row is double-clicked and scrolls the selected row into
 * view on every key event. The constructor stores the button before init registers the mouse
 * adapter and the list itself as key listener, since the adapter reads the button field.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.event.MouseInputAdapter;

/**
 *  List which does something when the user double-clicks an element.
 */
public class ButtonClickList extends WorkbenchList implements KeyListener
{
    private AbstractButton okButton;
    /**
     * The button must not be null, as a double-click calls doClick on it directly.
     */
    public ButtonClickList(AbstractButton button)
    {
        super();
        okButton = button;
        init();
    }

    /**
     * Public, so calling it again registers a second adapter and key listener; a double-click
     * would then click the button twice.
     */
    public void init()
    {
        ListMouseAdapter lma = new ListMouseAdapter();
        addMouseListener(lma);
        addMouseMotionListener(lma);
        addKeyListener(this);
    }

    private final class ListMouseAdapter extends MouseInputAdapter
    {
        @Override
        public void mouseClicked(MouseEvent ex)
        {
            // Only an exact count of 2 fires: a third rapid click reports 3 and does not click
            // again.
            if(ex.getClickCount() == 2) {
                okButton.doClick();
            }
        }
    }

    public void keyPressed(KeyEvent e)
    {
        actOnKey(e);
    }

    public void keyReleased(KeyEvent e)
    {
        actOnKey(e);
    }

    public void keyTyped(KeyEvent e)
    {
        actOnKey(e);
    }

    /**
     * Pressed, released and typed events all end here; getSelectedIndex is -1 with no selection,
     * which the check skips.
     */
    public void actOnKey(KeyEvent e)
    {
        int index = getSelectedIndex();
        if(index >= 0) {
            ensureIndexIsVisible(index);
        }
    }
}
