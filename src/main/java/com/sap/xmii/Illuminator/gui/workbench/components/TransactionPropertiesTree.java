/*
 * Shows a fixed two-branch menu for the open transaction. A Properties branch holds global,
 * transaction and local entries, and a Tasks branch holds attributes, security and
 * reference-document entries. The nodes are built once per class with localized labels and are
 * attached under a Transaction root in init. A double click, or Enter turned into a synthetic
 * double click, maps the selected node to a TransactionActions constant that is applied to the
 * current file.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.TransactionActions;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TransactionPropertiesTree extends WorkbenchTree {
    /**
     * These nodes are static, so all instances share one set. DefaultMutableTreeNode.add detaches
     * a node from its previous parent, so props and taskNode end up under the root of the most
     * recently initialised tree.
     */
    private static DefaultMutableTreeNode props = null;
    private static DefaultMutableTreeNode taskNode = null;
    private static DefaultMutableTreeNode globals = null;
    private static DefaultMutableTreeNode transaction = null;
    private static DefaultMutableTreeNode locals = null;
    private static DefaultMutableTreeNode attr = null;
    private static DefaultMutableTreeNode security = null;
    private static DefaultMutableTreeNode refdoc = null;

    static {
        // Labels are read from the Workbench localizer when the class is loaded, so the localizer
        // must be usable before this class is first referenced.
        props = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XMIT_PROPERTIES"));
        taskNode = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XMIT_TASKS"));
        globals = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XMIT_GLOBALS"));
        transaction = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XMIT_TRANSACTION"));
        locals = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XMEN_LOCAL"));
        attr = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XMIT_ATTRIBUTES"));
        security = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XTIT_TRANSACTION_SECURITY"));
        refdoc = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XMIT_ASSIGN_REFDOCS"));

        props.add(globals);
        props.add(transaction);
        props.add(locals);

        taskNode.add(attr);
        taskNode.add(security);
        taskNode.add(refdoc);
    }

    public TransactionPropertiesTree() {
        super(new DefaultMutableTreeNode("Transaction"));
    }


    protected void init() {
        super.init();
        this.setCellRenderer(new TransactionTreeCellRenderer());

        Object root = this.getModel().getRoot();
        this.setRootVisible(true);

        if (root instanceof DefaultMutableTreeNode) {
            ((DefaultMutableTreeNode) root).add(props);
        }

        if (root instanceof DefaultMutableTreeNode) {
            ((DefaultMutableTreeNode) root).add(taskNode);
        }

        // The row count is read again on each pass, so the Properties and Tasks branches opened
        // here expose their children to the same loop, and every entry ends up visible.
        for (int row = 0; row < this.getRowCount(); row++) {
            this.expandRow(row);
        }
    }


    public void mouseController(MouseEvent e) {

        if (e.getClickCount() == 2) {
            DefaultMutableTreeNode selectedNode = BrowserUtilities.getSelectedTreeNode((JTree) e.getSource());
            // The cast runs before the null check below, so even a double click with nothing
            // selected needs the current file to be a TransactionInfo.
            TransactionInfo currentTransaction = (TransactionInfo) FileHolder.getInstance().getCurrentFile();

            if (selectedNode != null) {
                // DefaultMutableTreeNode does not override equals, so these tests compare identity
                // with the shared static nodes. Any other node, such as the root or a branch
                // header, leads to no action.
                if (selectedNode.equals(globals)) {
                    TransactionActions.doAction(currentTransaction, TransactionActions.GLOBAL_PROPERTIES);
                } else if (selectedNode.equals(transaction)) {
                    TransactionActions.doAction(currentTransaction, TransactionActions.TRANSACTION_PROPERTIES);
                } else if (selectedNode.equals(locals)) {
                    TransactionActions.doAction(currentTransaction, TransactionActions.LOCAL_PROPERTIES);
                } else if (selectedNode.equals(attr)) {
                    TransactionActions.doAction(currentTransaction, TransactionActions.TRANSACTION_ATTRIBUTES);
                } else if (selectedNode.equals(security)) {
                    TransactionActions.doAction(currentTransaction, TransactionActions.TRANSACTION_SECURITY);
                } else if (selectedNode.equals(refdoc)) {
                    TransactionActions.doAction(currentTransaction, TransactionActions.ASSIGN_REFERENCE_DOCS);
                }
            }
        }
    }

    /**
     * Attaches an Enter-Key to the tree.
     */
    protected void setupKeystrokes() {
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterKey");
        getActionMap().put("enterKey", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter acts on the current selection. getPathBounds returns null for a null path
                // or for a row that is not shown, and that ends the action.
                TreePath selectionPath = getSelectionPath();
                // get selected Node bounds
                Rectangle rect = getPathBounds(selectionPath);
                if (rect == null) {
                    return;  // if null then nothing selected
                }
                // Create mouse event
                final MouseEvent evt = new MouseEvent(TransactionPropertiesTree.this, MouseEvent.MOUSE_FIRST, System.currentTimeMillis(), 0, rect.x, rect.y, 2, false, MouseEvent.BUTTON1);

                // The same event goes first to this class's dispatcher and then to the inherited
                // double-click handler, in that order.
                mouseController(evt);
                handleDoubleClickAction(evt);
            }
        });
    }
}
