/*
 * Handles clipboard cut, copy and paste, plus drag transfers, for workbench text fields, file
 * trees, lists, tables and transaction editors. createTransferable packs the current selection
 * into an ObjectTransferable tagged CUT or COPY. importData sends a paste to one of several
 * targets by component type: text goes into text components or a table cell, file-tree pastes go
 * to a background worker that calls FileTree.handleDrop for each item, and transaction pastes go
 * to the current file's GUIObjectModel. One shared handler instance is installed by assignActions
 * or assignTextActions, which bind keystrokes to shared CSTransferAction objects. Those actions
 * read the system clipboard and call back into exportToClipboard or importData.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.FileTree;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.DeleteAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.LoadAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.RenameAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.GUIObjectModel;
import com.sap.xmii.xacute.editors.transaction.GenericLayoutControl;
import com.sap.xmii.xacute.editors.transaction.acctree.AccTransactionTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Has no instance fields, so the single shared instance can serve every component it is installed
 * on.
 */
public class WorkbenchTransferHandler extends TransferHandler
{
    /**
     * Created eagerly. The constructor is protected, so callers other than subclasses get the
     * handler through getInstance.
     */
    private static WorkbenchTransferHandler instance = new WorkbenchTransferHandler();

    protected WorkbenchTransferHandler()
    {
    }

    /**
     * Returns the shared handler and creates a new one only if the static field has been set to
     * null.
     */
    public static TransferHandler getInstance()
    {
        if(instance == null)
        {
            instance = new WorkbenchTransferHandler();
        }
        return instance;
    }

    /**
     * Pastes t into the component according to the component's type, and ignores components of
     * other types. It returns false only for a null component. Any exception during the paste is
     * logged, and the method still returns true.
     */
    public boolean importData(JComponent srcComponent, Transferable t)
    {
        ConsoleLogger.debug("importData");
        ConsoleLogger.debug(" srcComponent: " + srcComponent);
        ConsoleLogger.debug(" transferable: " + t);

        try
        {
            if(srcComponent == null)
            {
                return false;
            }

            if(srcComponent instanceof JTextComponent)
            {
                doTextComponentPaste((JTextComponent) srcComponent, t);
            }

            else if(srcComponent instanceof FileTree)
            {
                // The paste lands under the tree's selected node and runs on a worker thread, so
                // this call returns before any files are copied or moved.
                doTreePaste((FileTree) srcComponent, t, ((FileTree) srcComponent).getSelectedNode());
            }

            else if(srcComponent instanceof WorkbenchTable)
            {
                WorkbenchTable wTable = (WorkbenchTable) srcComponent;
                int srcRow = wTable.getSelectedRow();
                int srcCol = wTable.getSelectedColumn();
                // When a row header is shown, model columns are one higher than view columns, so
                // the value goes into the column the user sees selected. Example: view column 2
                // with a row header writes model column 3.
                if(wTable.hasRowHeader())
                {
                    srcCol++;
                }
                Object[] results;
                // Starts empty, so a transferable that offers neither flavor writes "" into the
                // cell.
                String result = "";
                // Array data, such as several rows copied from a list or table, is joined into one
                // string by WorkbenchUtils.arrayToString so it fits into a single cell.
                if(t.isDataFlavorSupported(ObjectTransferable.ArrayFlavor))
                {
                    results = (Object[]) t.getTransferData(ObjectTransferable.ArrayFlavor);
                    result = WorkbenchUtils.arrayToString(results);
                }
                else if(t.isDataFlavorSupported(DataFlavor.stringFlavor))
                {
                    result = String.valueOf(t.getTransferData(DataFlavor.stringFlavor));

                }
                wTable.getModel().setValueAt(result, srcRow, srcCol);
            }
            else  if(srcComponent instanceof GenericLayoutControl || srcComponent instanceof AccTransactionTree)
            {
                ConsoleLogger.debug("Found Transaction Component");
                // Transaction components are taken to edit the file currently held by FileHolder.
                // If that file is some other kind, the cast below throws and the exception is
                // logged by the catch.
                AbstractFileInfo f = FileHolder.getInstance().getCurrentFile();
                ConsoleLogger.debug("CurrentFile: " + f);
                TransactionInfo tInfo = (TransactionInfo)f;
                GUIObjectModel model = tInfo.getModel();
                // The model pastes at its own selection. Without a selection the user is asked to
                // select a sequence instead.
                if(model.isHasSelections())
                {
                   ConsoleLogger.debug("GUIModel Has Selections");

                    model.PasteObject(t);
                }
                else
                {
                   WorkbenchOptionPane.showMessageDialog(srcComponent,Workbench.getLocalizer().getMessage("SELECT_A_SEQUENCE"));
                }

            }
        }
        catch(Exception e)
        {
            ConsoleLogger.error(e);
        }
        return true;
    }

    /**
     * Accepts a transfer only when one of the offered flavors equals
     * ObjectTransferable.StringFlavor. A FileTree is always refused here.
     */
    public boolean canImport(JComponent c, DataFlavor[] transferFlavors)
    {
        ConsoleLogger.debug("canImport (workbenchth)");
        if(c == null || transferFlavors == null || c instanceof FileTree)
        {
            ConsoleLogger.debug("canImport returns false");
            return false;
        }

        int flavorCount = transferFlavors.length;

        for(int i = 0;i < flavorCount;i++)
        {
            if(transferFlavors[i].equals(ObjectTransferable.StringFlavor))
            {
                ConsoleLogger.debug("canImport returns true");

                return true;
            }
        }
        ConsoleLogger.debug("canImport returns false");

        return false;
    }

    /**
     * Any non-null component may be the source of a copy or a move.
     */
    public int getSourceActions(JComponent c)
    {
        if(c == null)
        {
            return NONE;
        }

        return COPY_OR_MOVE;
    }

    /**
     * After a successful MOVE from a text component, clears the selected text so a cut removes it.
     * Other components keep their data here, and the CUT tag is left for the paste side to act on,
     * as doTreePaste does.
     */
    protected void exportDone(JComponent comp, Transferable t, int action)
    {
        if(comp == null)
        {
            return;
        }

        if(comp instanceof JTextComponent)
        {
            JTextComponent textComp = (JTextComponent) comp;
            if(action == MOVE)
            {
                textComp.replaceSelection("");
            }
        }
    }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action)
    {
        boolean exportSuccess = false;
        Transferable t = null;
        // Masks the requested action with getSourceActions, which gives NONE for a null component.
        // Example: COPY requested gives COPY_OR_MOVE & COPY = COPY.
        int clipboardAction = (getSourceActions(comp) & action);

        if(clipboardAction != NONE)
        {
            t = createTransferable(comp, clipboardAction);
            if(t != null)
            {
                // With no clipboard passed in, the boolean result of
                // JavaWebStartUtilities.setClipboardContents decides whether the export succeeded.
                if(clip == null)
                {
                    exportSuccess = JavaWebStartUtilities.setClipboardContents(t);
                }
                else
                {
                    try
                    {
                        clip.setContents(t, null);
                        exportSuccess = true;
                    }
                    catch(Exception e)
                    {
                        exportSuccess = false;
                        ConsoleLogger.error(e);
                    }
                }
            }
        }

        // exportDone runs only when the content reached the clipboard, so a cut text selection is
        // not deleted if placing it failed.
        if(exportSuccess)
        {
            exportDone(comp, t, clipboardAction);
        }
    }

    /**
     * The single-argument form always passes MOVE, so its transferable is tagged CUT.
     */
    protected Transferable createTransferable(JComponent c)
    {
        return createTransferable(c, MOVE);
    }

    /**
     * Collects the selection as an Object[] in a way that depends on the component type. It then
     * wraps that array with the component's final class name and a CUT or COPY tag.
     */
    protected Transferable createTransferable(JComponent c, int action)
    {
        ConsoleLogger.debug("createTransferable");
        ConsoleLogger.debug("  component " + c);
        ConsoleLogger.debug("  action " + action);

        Object[] selectedElements = null;

        if(c instanceof JTextComponent)
        {
            ConsoleLogger.debug("JTextComponent Found");

            // Gives a single element, the selected text, which is null when no text is selected.
            selectedElements = new Object[] { ((JTextComponent) c).getSelectedText() };
        }

        else if(c instanceof JList)
        {
            ConsoleLogger.debug("JList Found");

            JList sourceList = (JList) c;

            selectedElements = WorkbenchUtils.selectedListElements(sourceList);
        }

        else if(c instanceof WorkbenchTree)
        {
            ConsoleLogger.debug("Tree Found");

            selectedElements = ((WorkbenchTree) c).getSelectedNodeObjects();
        }

        else if(c instanceof WorkbenchTable)
        {
            ConsoleLogger.debug("Table FOund");

            WorkbenchTable table = (WorkbenchTable) c;

            // Each selected row becomes one comma-joined string of the selected columns' values,
            // shifted by one for a row header as in importData. Example: rows {0,2} with columns
            // {1,3} give two strings, each holding two values.
            int[] selectedRows = table.getSelectedRows();
            int[] selectedColumns = table.getSelectedColumns();

            StringBuffer row;

            selectedElements = new Object[selectedRows.length];
            int rowCount =  selectedRows.length;
            for(int rows = 0;rows < rowCount;rows++)
            {
                row = new StringBuffer();
                int columnCount = selectedColumns.length;
                for(int cols= 0;cols < columnCount ;cols++)
                {
                    if(cols > 0)
                    {
                        row.append(",");
                    }
                    if(table.hasRowHeader())
                    {
                        row.append(table.getModel().getValueAt(selectedRows[rows], selectedColumns[cols] + 1));
                    }
                    else
                    {
                        row.append(table.getModel().getValueAt(selectedRows[rows], selectedColumns[cols]));
                    }
                }

                selectedElements[rows] = row.toString();
            }
        }
        else if(c instanceof GenericLayoutControl || c instanceof AccTransactionTree)
        {
            // Transaction editors cut or copy inside their own model. selectedElements stays null,
            // so null is returned and exportToClipboard places nothing on the clipboard.
            AbstractFileInfo f = FileHolder.getInstance().getCurrentFile();
            TransactionInfo tInfo = (TransactionInfo)f;
            GUIObjectModel model = tInfo.getModel();
            if(model.isHasSelections())
            {
                if(action == COPY)
                {
                    model.CopyObject();
                }
                else if (action == MOVE)
                {
                    model.CutObject();
                }
            }
       }
        // Any action other than MOVE, including COPY_OR_MOVE, is tagged COPY.
        Integer actionInt = null;

        if(action == MOVE)
        {
            actionInt = ObjectTransferable.CUT;
        }
        else
        {
            actionInt = ObjectTransferable.COPY;
        }

        // Components of types not handled above also reach this point with null.
        if(selectedElements == null)
        {
            return null;
        }

        return new ObjectTransferable(Utils.getFinalClassName(c), actionInt, selectedElements);

    }

    /**
     * Reads the CUT/COPY tag and the payload from tr, then calls FileTree.handleDrop for each
     * pasted item on a ThreadCreator worker while the workbench frame shows an hourglass. The
     * nodes that the drops collect are refreshed once the worker finishes. It takes an explicit
     * drop node so callers can choose the target.
     */
    public static void doTreePaste(final FileTree tree, Transferable tr, DefaultMutableTreeNode dropNode)
    {
        boolean bCut;
        boolean bCopy;

        bCut = false;
        bCopy = false;

        if(tr == null)
        {
            return;
        }
        try
        {
            // An unsupported type flavor leaves both flags false. Any other failure falls back to
            // treating the transfer as a copy.
            Object comp = tr.getTransferData(ObjectTransferable.TypeFlavor);
            bCut = comp.equals(ObjectTransferable.CUT);
            bCopy = comp.equals(ObjectTransferable.COPY);
        }
        catch(UnsupportedFlavorException e)
        {
            ConsoleLogger.error(e);
        }

        catch(Throwable e1)
        {
            ConsoleLogger.error(e1);
            // Fall back to a copy when the transfer type cannot be read
            bCut = false;
            bCopy = true;
        }

        Object obj = null;

        // The array payload is preferred. The string flavor is tried only if no array could be
        // read.
        if(tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor))
        {
            try
            {
                obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
            }
            catch(UnsupportedFlavorException e)
            {
                ConsoleLogger.error(e);
            }
            catch(Throwable e1)
            {
                ConsoleLogger.error(e1);
            }
        }

        if(obj == null)
        {
            try
            {
                obj = tr.getTransferData(ObjectTransferable.StringFlavor);
            }
            catch(Throwable e)
            {
                ConsoleLogger.error(e);
            }
        }

        if(obj == null)
        {
            ConsoleLogger.error("pasted obj is null");
            return;
        }

        // Final copies so the anonymous worker can read them.
        final boolean bIsCut = bCut;
        final boolean bIsCopy = bCopy;
        final Object srcObj = obj;

        ThreadCreator worker = new ThreadCreator()
        {
            // Runs off the event thread. An exception stops the remaining items, but the nodes
            // collected before it are still returned for refreshing.
            public Object construct()
            {
                // A set, so a node reported by several dropped items is refreshed only once.
                Collection refreshNodes = new HashSet();

                try
                {
                    if(srcObj instanceof Object[])
                    {
                        Object[] arr = (Object[]) srcObj;
                        int length = arr.length;
                        for(int counter = 0;counter< length;counter++)
                        {
                            FileTree.handleDrop(tree, arr[counter], dropNode, refreshNodes, bIsCut, bIsCopy);
                        }
                    }
                    else
                    {
                        FileTree.handleDrop(tree, srcObj, dropNode, refreshNodes, bIsCut, bIsCopy);
                    }
                }
                catch(Exception e)
                {
                    ConsoleLogger.error(e);
                }

                return refreshNodes;
            }

            // Gets construct's result through get(), refreshes the collected nodes, posts the
            // status text and turns off the hourglass that doTreePaste turned on.
            public void finished()
            {
                Collection refreshNodes = (Collection) get();

                if(refreshNodes != null && refreshNodes.size() > 0)
                {
                    tree.getFileTreeModel().refreshNode(refreshNodes);
                }

                String actionType = null;
                if(bIsCut)
                {
                    actionType = "Cut";
                }

                if(bIsCopy)
                {
                    actionType = "Copy";
                }
                WorkbenchFrame.getStatusBar().appendText(actionType + " Complete");

                GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
            }
        };

        String actionType = null;
        if(bCut)
        {
            actionType = "Cut";
        }
        if(bCopy)
        {
            actionType = "Copy";
        }
        // Turned on before start, so finished, which turns it off, cannot run first.
        GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());

        worker.start();
    }

    /**
     * Replaces the selection, or inserts at the caret when nothing is selected, but only with a
     * non-empty result. result stays null when neither flavor is offered.
     */
    private void doTextComponentPaste(JTextComponent component, Transferable t)
            throws UnsupportedFlavorException, IOException
    {
        Object[] results;
        String result = null;
        if(t.isDataFlavorSupported(ObjectTransferable.ArrayFlavor))
        {
            results = (Object[]) t.getTransferData(ObjectTransferable.ArrayFlavor);
            result = WorkbenchUtils.arrayToString(results);
        }
        else if(t.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
            result = String.valueOf(t.getTransferData(DataFlavor.stringFlavor));
        }

        if(!ActionUtilities.isEmpty(result))
        {
            component.replaceSelection(result);
        }
    }

    // ############################# Actions ############################################ //
     static BrowserFocusAction browserFocusAction= new BrowserFocusAction();


    /**
     * Created on first use by getDeleteAction and getLoadAction. The rename and transfer actions
     * are created together with the class.
     */
    static LoadAction loadAction = null;
    static DeleteAction deleteAction = null;
    static RenameAction renameAction = new RenameAction();


    /**
     * Each action is named after Swing's own cut, copy or paste action name. This lets
     * actionPerformed branch on "cut", "copy" and "paste", and lets the action-map entries replace
     * Swing's defaults under those keys.
     */
    static CSTransferAction  csCutAction =new CSTransferAction ((String)TransferHandler.getCutAction().getValue(Action.NAME));
    static CSTransferAction  csCopyAction =new CSTransferAction ((String)TransferHandler.getCopyAction().getValue(Action.NAME));
    static CSTransferAction  csPasteAction =new CSTransferAction ((String)TransferHandler.getPasteAction().getValue(Action.NAME));


    public static Action getDeleteAction() {
        if (deleteAction == null) {
            deleteAction = new DeleteAction();
        }
        return deleteAction;
    }

    public static Action getLoadAction() {
        if (loadAction == null) {
            loadAction = new LoadAction();
        }
        return loadAction;
    }

    /**
     * Installs the shared handler, binds ctrl F2 to the browser focus action and replaces the
     * action-map entries for the standard cut, copy and paste names. No ctrl X, C or V strokes are
     * added here.
     */
    public static void assignTextActions(JComponent comp)
    {
        comp.setTransferHandler(getInstance());

        InputMap imap = comp.getInputMap();
        imap.put(KeyStroke.getKeyStroke("ctrl F2"), browserFocusAction.getValue(Action.NAME));

        // Map the standard action names to the clipboard transfer actions.

        ActionMap map = comp.getActionMap();
        map.put(TransferHandler.getCutAction().getValue(Action.NAME), csCutAction);
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), csCopyAction);
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), csPasteAction);
        map.put(browserFocusAction.getValue(Action.NAME), browserFocusAction);

    }


    /**
     * Does the same as assignTextActions, and also binds ctrl X, C and V to the transfer names and
     * ctrl D, O and R to delete, load and rename.
     */
    public static void assignActions(JComponent comp)
    {
        comp.setTransferHandler(getInstance());

        InputMap imap = comp.getInputMap();
        imap.put(KeyStroke.getKeyStroke("ctrl X"), TransferHandler.getCutAction().getValue(Action.NAME));
        imap.put(KeyStroke.getKeyStroke("ctrl C"), TransferHandler.getCopyAction().getValue(Action.NAME));
        imap.put(KeyStroke.getKeyStroke("ctrl V"), TransferHandler.getPasteAction().getValue(
                Action.NAME));
        imap.put(KeyStroke.getKeyStroke("ctrl F2"), browserFocusAction.getValue(Action.NAME));

        // Map the standard action names to the clipboard transfer actions.

        ActionMap map = comp.getActionMap();
        map.put(TransferHandler.getCutAction().getValue(Action.NAME), csCutAction);
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), csCopyAction);
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), csPasteAction);
        map.put(browserFocusAction.getValue(Action.NAME), browserFocusAction);


        // Add the rest of the Actions.

        imap.put(KeyStroke.getKeyStroke("ctrl D"), getDeleteAction().getValue(Action.NAME));
        // getDeleteAction creates the action only on its first call, so every call here gets the
        // same object.
        map.put(getDeleteAction().getValue(Action.NAME), getDeleteAction());
        imap.put(KeyStroke.getKeyStroke("ctrl O"), getLoadAction().getValue(Action.NAME));
        map.put(getLoadAction().getValue(Action.NAME), getLoadAction());

        imap.put(KeyStroke.getKeyStroke("ctrl R"), renameAction.getValue(Action.NAME));
        map.put(renameAction.getValue(Action.NAME), renameAction);
    }




    /**
     * Uses the system clipboard together with the source component's own transfer handler, so it
     * works with whatever handler is installed on that component. An event whose source is not a
     * JComponent does nothing.
     */
    protected static class CSTransferAction extends AbstractAction
    {
        public CSTransferAction(String name)
        {
            super(name);
        }

        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            if(src instanceof JComponent)
            {
                JComponent c = (JComponent) src;
                TransferHandler th = c.getTransferHandler();
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                String name = (String) getValue(Action.NAME);

                if((clipboard != null) && (th != null) && (name != null))
                {
                    if("cut".equals(name))
                    {
                        th.exportToClipboard(c, clipboard, TransferHandler.MOVE);
                    }
                    else if("copy".equals(name))
                    {
                        th.exportToClipboard(c, clipboard, TransferHandler.COPY);
                    }
                    else if("paste".equals(name))
                    {
                        // An empty clipboard gives no paste.
                        Transferable trans = clipboard.getContents(null);
                        if(trans != null)
                        {
                            th.importData(c, trans);
                        }
                    }
                }
            }
        }
    }




    /**
     * Moves keyboard focus to the FileBrowser singleton. Both assign methods bind it to ctrl F2.
     */
    private static class BrowserFocusAction extends AbstractAction
    {
        public BrowserFocusAction()
        {
            this.putValue(Action.NAME, "BrowserFocus");
        }

        public void actionPerformed(ActionEvent e)
        {
            FileBrowser.getInstance().requestFocus();
            FileBrowser.getInstance().requestFocusInWindow();
        }
    }
   
}
