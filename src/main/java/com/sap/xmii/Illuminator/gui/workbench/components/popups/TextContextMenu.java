/*
 * Context menu for a text component offering undo, redo, cut, copy, paste, delete and select all.
 * The constructor registers a listener on the given component's document. That listener records
 * each undoable edit in this menu's UndoManager and refreshes the undo and redo actions, whose
 * labels and enabled state follow the manager. Cut, copy and paste go through the shared
 * TransferActionListener. Delete and select all act only on the component passed to
 * setTextComponent. Until that is set, choosing them logs an error and does nothing.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.TransferActionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Additional poor man's undo support for JTextComponents.
 */
public class TextContextMenu extends JPopupMenu implements ActionListener {


    private CutCopyPasteMenuCreator menuCreator;
    private JMenuItem deleteItem;
    private JMenuItem selectAllItem;
    private RedoAction redoAction;

    private UndoManager undoManager = null;
    private JTextComponent parentTextComponent = null;
    /**
     * Created at field initialization, before the constructor body creates redoAction. The
     * document listener is built only after both actions exist, because it updates both.
     */
    private UndoAction undoAction = new UndoAction();


    public TextContextMenu(JTextComponent comp) {

        menuCreator = new CutCopyPasteMenuCreator(TransferActionListener.getInstance());

        // Adding an Action creates an item bound to it, so later name and enabled changes show in
        // the menu.
        add(undoAction);

        redoAction = new RedoAction();
        add(redoAction);

        add(menuCreator.getCutItem());
        add(menuCreator.getCopyItem());
        add(menuCreator.getPasteItem());

        addSeparator();

        deleteItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        deleteItem.addActionListener(this);
        add(deleteItem);
        selectAllItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_SELECT_ALL"));
        selectAllItem.addActionListener(this);
        add(selectAllItem);

        // Each menu gets its own manager, so the undo history covers only edits to the document of
        // the constructing component.
        if (undoManager == null)
            undoManager = new UndoManager();

        Document doc = comp.getDocument();
        UndoableEditListener listener = new WorkbenchUndoableEditListener(undoManager, getUndoAction(), getRedoAction());
        doc.removeUndoableEditListener(listener);
        doc.addUndoableEditListener(listener);

    }


    public void actionPerformed(ActionEvent e) {
        // get source of action and execute the special command
        if (parentTextComponent == null) {
            ConsoleLogger.error("No Target Text Area");
            return;
        }
        if (e.getSource() == deleteItem) {
            // Replacing the selection with an empty string deletes the selected text; with no
            // selection nothing changes.
            parentTextComponent.replaceSelection("");
        } else if (e.getSource() == selectAllItem) {
            parentTextComponent.selectAll();
        }
    }

    private final class WorkbenchUndoableEditListener implements UndoableEditListener {

        UndoManager undoManager = null;
        UndoAction undoAction = null;
        RedoAction redoAction = null;

        public WorkbenchUndoableEditListener(UndoManager undoManager, UndoAction undoAction, RedoAction redoAction) {
            this.undoManager = undoManager;
            this.undoAction = undoAction;
            this.redoAction = redoAction;
        }

        public void undoableEditHappened(UndoableEditEvent e) {
            //Remember the edit and update the menus
            undoManager.addEdit(e.getEdit());
            undoAction.updateUndoState();
            redoAction.updateRedoState();
        }
    }


    public void setTextComponent(Object object) {
        // Any other object, including null, clears the target and leaves the delete item's enabled
        // state as it was.
        if (object instanceof JTextComponent)
            parentTextComponent = (JTextComponent) object;
        else {
            parentTextComponent = null;
            return;
        }

        boolean editable = parentTextComponent.isEditable();

        // Delete is enabled only for editable targets; select all stays enabled because it does
        // not modify text.
        deleteItem.setEnabled(editable);
    }

    public JTextComponent getTextComponent() {
        return parentTextComponent;
    }

    private final class UndoAction extends AbstractAction {

        public UndoAction() {
            super("Undo");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // A failed undo is only logged; both actions are still refreshed afterwards.
                undoManager.undo();
            } catch (CannotUndoException ex) {
                ConsoleLogger.error(ex);
            }
            updateUndoState();
            // A successful undo makes redo possible, so the redo action must be refreshed as well.
            redoAction.updateRedoState();
        }

        protected void updateUndoState() {
            if (undoManager.canUndo()) {
                setEnabled(true);
                // The menu label follows the presentation name of the edit that would be undone.
                putValue(Action.NAME, undoManager.getUndoPresentationName());
            } else {
                setEnabled(false);
                putValue(Action.NAME, "Undo");
            }
        }
    }


    private final class RedoAction extends AbstractAction {

        public RedoAction() {
            super("Redo");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                undoManager.redo();
            } catch (CannotRedoException ex) {
                ConsoleLogger.error(ex);
            }
            updateRedoState();
            // A redo makes undo possible again, so the undo action is refreshed too.
            undoAction.updateUndoState();
        }

        protected void updateRedoState() {
            if (undoManager.canRedo()) {
                setEnabled(true);
                // The menu label follows the presentation name of the edit that would be redone.
                putValue(Action.NAME, undoManager.getRedoPresentationName());
            } else {
                setEnabled(false);
                putValue(Action.NAME, "Redo");
            }
        }
    }

    public RedoAction getRedoAction() {
        return redoAction;
    }

    public UndoAction getUndoAction() {
        return undoAction;
    }
}
