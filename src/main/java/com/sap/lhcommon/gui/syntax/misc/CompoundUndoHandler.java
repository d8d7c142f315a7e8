package com.sap.lhcommon.gui.syntax.misc;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Undo and redo for a text editor, and the Edit menu and popup menu of the editor. The edits made by one
 * user action (a paste over a selection removes and inserts) are undone together; changes of style only
 * (syntax colouring) are not undone. The handler follows the editor when its document is replaced.
 * <p>
 * The Cut, Copy, Paste and Select All items carry the names of the editor's actions as their action
 * commands ("cut-to-clipboard" and so on) and no action of their own: the caller attaches a listener that
 * runs that action on the component that has the focus.
 */
public class CompoundUndoHandler implements UndoableEditListener
{
    private final JTextComponent editor;
    private final Map localization;
    private final UndoManager undo = new UndoManager();
    private CompoundEdit current;
    private final Action undoAction;
    private final Action redoAction;
    private JPopupMenu popup;

    /**
     * @param editor the editor
     * @param localization the menu texts by key: XMIT_EDIT, XMIT_UNDO, XMIT_REDO, XBUT_CUT, XBUT_COPY,
     *        XBUT_PASTE, XBUT_SELECT_ALL (the key itself where one is missing)
     */
    public CompoundUndoHandler(JTextComponent editor, Map localization)
    {
        this.editor = editor;
        this.localization = localization;
        undoAction = new AbstractAction(text("XMIT_UNDO"))
        {
            public void actionPerformed(ActionEvent e)
            {
                if (undo.canUndo())
                {
                    undo.undo();
                }
                updateActions();
            }
        };
        undoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
        redoAction = new AbstractAction(text("XMIT_REDO"))
        {
            public void actionPerformed(ActionEvent e)
            {
                if (undo.canRedo())
                {
                    undo.redo();
                }
                updateActions();
            }
        };
        redoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
        editor.getInputMap().put((KeyStroke) undoAction.getValue(Action.ACCELERATOR_KEY), "lhc-undo");
        editor.getInputMap().put((KeyStroke) redoAction.getValue(Action.ACCELERATOR_KEY), "lhc-redo");
        editor.getActionMap().put("lhc-undo", undoAction);
        editor.getActionMap().put("lhc-redo", redoAction);

        editor.getDocument().addUndoableEditListener(this);
        editor.addPropertyChangeListener("document", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getOldValue() instanceof Document)
                {
                    ((Document) evt.getOldValue()).removeUndoableEditListener(CompoundUndoHandler.this);
                }
                if (evt.getNewValue() instanceof Document)
                {
                    ((Document) evt.getNewValue()).addUndoableEditListener(CompoundUndoHandler.this);
                }
                discardAllEdits();
            }
        });
        updateActions();
    }

    private String text(String key)
    {
        Object value = localization == null ? null : localization.get(key);
        return value == null ? key : value.toString();
    }

    /**
     * Collects an edit into the compound edit of the current user action; style changes are skipped.
     */
    public void undoableEditHappened(UndoableEditEvent e)
    {
        if (e.getEdit() instanceof DocumentEvent
            && ((DocumentEvent) e.getEdit()).getType() == DocumentEvent.EventType.CHANGE)
        {
            return;
        }
        if (current == null)
        {
            current = new CompoundEdit();
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    endCompound();
                }
            });
        }
        current.addEdit(e.getEdit());
    }

    private void endCompound()
    {
        if (current != null)
        {
            current.end();
            undo.addEdit(current);
            current = null;
            updateActions();
        }
    }

    private void updateActions()
    {
        undoAction.setEnabled(undo.canUndo());
        redoAction.setEnabled(undo.canRedo());
    }

    /**
     * Forgets all edits, so that nothing can be undone.
     */
    public void discardAllEdits()
    {
        if (current != null)
        {
            current.end();
            current = null;
        }
        undo.discardAllEdits();
        updateActions();
    }

    /**
     * @return a new Edit menu with undo, redo and the clipboard items
     */
    public JMenu getEditMenu()
    {
        JMenu menu = new JMenu(text("XMIT_EDIT"));
        menu.add(new JMenuItem(undoAction));
        menu.add(new JMenuItem(redoAction));
        menu.addSeparator();
        addClipboardItems(menu.getPopupMenu());
        return menu;
    }

    /**
     * @return the popup menu of the editor (one per handler), with undo, redo and the clipboard items
     */
    public JPopupMenu getPopupMenu()
    {
        if (popup == null)
        {
            popup = new JPopupMenu();
            popup.add(new JMenuItem(undoAction));
            popup.add(new JMenuItem(redoAction));
            popup.addSeparator();
            addClipboardItems(popup);
        }
        return popup;
    }

    private void addClipboardItems(JPopupMenu menu)
    {
        menu.add(item("XBUT_CUT", DefaultEditorKit.cutAction, KeyEvent.VK_X));
        menu.add(item("XBUT_COPY", DefaultEditorKit.copyAction, KeyEvent.VK_C));
        menu.add(item("XBUT_PASTE", DefaultEditorKit.pasteAction, KeyEvent.VK_V));
        menu.addSeparator();
        menu.add(item("XBUT_SELECT_ALL", DefaultEditorKit.selectAllAction, KeyEvent.VK_A));
    }

    private JMenuItem item(String key, String command, int accelerator)
    {
        JMenuItem item = new JMenuItem(text(key));
        item.setActionCommand(command);
        item.setAccelerator(KeyStroke.getKeyStroke(accelerator, ActionEvent.CTRL_MASK));
        return item;
    }
}
