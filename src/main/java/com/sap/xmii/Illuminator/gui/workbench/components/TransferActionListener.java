/*
 * Routes clipboard-style menu commands to the component the user was working in. One instance is
 * created when the class loads and listens to the focus manager's permanent focus owner. It
 * remembers the last focused component, or the invoker when a popup menu takes focus.
 * actionPerformed falls back to the live focus owner or a TextContextMenu's text component when
 * nothing is remembered. It then looks up the event's action command in that component's ActionMap
 * and runs the matching action with the component as its source.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.TextContextMenu;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;

/**
 * <p>
 * Class related to handling of important actions associated with the clipboard,
 * like for example Cut,Copy,Paste,SelectAll events.
 */
public class TransferActionListener implements ActionListener, PropertyChangeListener {

    /**
     * Singleton instance
     */
    private static ActionListener instance = null;

    /**
     * Returns a singleton.
     *
     * @return TransferActionListener
     */
    public static ActionListener getInstance() {
        return TransferActionListener.instance;
    }

    /**
     * Registered Component
     */
    private JComponent focusOwner = null;

    /**
     * Initiate while Application boot
     */
    static {
        TransferActionListener.instance = new TransferActionListener();
    }

    private TransferActionListener() {
        // get the current keyboard focus manager
        final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        // Only permanent focus changes are tracked, so temporary focus moves do not replace the
        // remembered target.
        manager.addPropertyChangeListener("permanentFocusOwner", this);

    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        final Object oldValue = e.getOldValue();
        final Object newValue = e.getNewValue();

        if (newValue instanceof JComponent) {
            if (newValue instanceof JPopupMenu) {
                // A popup takes focus when it opens; storing its invoker keeps the component the
                // menu was opened on as the target.
                this.focusOwner = (JComponent) ((JPopupMenu) newValue).getInvoker();
            } else {
                this.focusOwner = (JComponent) newValue;
            }
        } else if (!(oldValue instanceof JPopupMenu)) {
            this.focusOwner = null;
        }

    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {

        if (this.focusOwner == null) {
            final Object obj = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (obj == null) {
                ConsoleLogger.warn("Focus Owner Is Null");
            } else if (obj instanceof JRootPane) {
                final Object srcObject = e.getSource();
                if (srcObject instanceof JMenuItem) {
                    final JMenuItem menu = (JMenuItem) srcObject;
                    final Container container = menu.getParent();
                    if (container instanceof TextContextMenu) {
                        final TextContextMenu context = (TextContextMenu) container;
                        this.focusOwner = context.getTextComponent();
                    }
                }
            } else if (obj instanceof JComponent) {
                this.focusOwner = (JComponent) obj;
            } else {
                ConsoleLogger.warn("FocusOwner Was Not JComponent, is " + obj.getClass());
                this.focusOwner = null;
            }
        }
        if (this.focusOwner == null) {
            return;
        }

        final String action = e.getActionCommand();
        if (action == null) {
            return;
        }

        // The command is tried as given, then lower-cased with the English locale so the result
        // does not depend on the default locale; for example, "Copy" is retried as "copy".
        Action handler = this.focusOwner.getActionMap().get(action);
        if (handler == null) {
            handler = this.focusOwner.getActionMap().get(action.toLowerCase(Locale.ENGLISH));
        }

        if (handler != null) {
            // The focus owner is passed as the event source because actions such as those from
            // TransferHandler act on the component given there.
            handler.actionPerformed(new ActionEvent(this.focusOwner, ActionEvent.ACTION_PERFORMED, null));
        }
    }
}
