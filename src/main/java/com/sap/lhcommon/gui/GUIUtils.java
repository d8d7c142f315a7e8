package com.sap.lhcommon.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Helpers for Swing windows: the busy (hourglass) cursor, enabling whole component trees, and finding
 * the frame or dialog that holds a component.
 */
public class GUIUtils
{
    private GUIUtils()
    {
    }

    public static void turnOnHourglassForFrame(Frame frame)
    {
        setCursor(frame, Cursor.WAIT_CURSOR);
    }

    public static void turnOffHourglassForFrame(Frame frame)
    {
        setCursor(frame, Cursor.DEFAULT_CURSOR);
    }

    public static void turnOnHourglassForDialog(Dialog dialog)
    {
        setCursor(dialog, Cursor.WAIT_CURSOR);
    }

    public static void turnOffHourglassForDialog(Dialog dialog)
    {
        setCursor(dialog, Cursor.DEFAULT_CURSOR);
    }

    /**
     * Shows the busy cursor on the window that holds the component.
     */
    public static void turnOnHourglass(Component component)
    {
        setCursor(getWindow(component), Cursor.WAIT_CURSOR);
    }

    public static void turnOffHourglass(Component component)
    {
        setCursor(getWindow(component), Cursor.DEFAULT_CURSOR);
    }

    private static void setCursor(Component component, int cursor)
    {
        if (component != null)
        {
            component.setCursor(Cursor.getPredefinedCursor(cursor));
        }
    }

    private static Window getWindow(Component component)
    {
        if (component == null || component instanceof Window)
        {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * Enables or disables a component and everything in it.
     */
    public static void setComponentEnabled(Component component, boolean enabled)
    {
        component.setEnabled(enabled);
        if (component instanceof Container)
        {
            setContainerEnabled((Container) component, enabled);
        }
    }

    /**
     * Enables or disables everything in a container, but not the container itself (so that a window
     * stays usable).
     */
    public static void setContainerEnabled(Container container, boolean enabled)
    {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            setComponentEnabled(children[i], enabled);
        }
    }

    /**
     * @return the Swing frame that holds the component (the component itself when it is one), or null
     */
    public static JFrame getFrame(Component component)
    {
        if (component == null || component instanceof JFrame)
        {
            return (JFrame) component;
        }
        return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, component);
    }

    /**
     * @return the dialog that holds the component (the component itself when it is one), or null
     */
    public static Dialog getDialog(Component component)
    {
        if (component == null || component instanceof Dialog)
        {
            return (Dialog) component;
        }
        return (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, component);
    }
}
