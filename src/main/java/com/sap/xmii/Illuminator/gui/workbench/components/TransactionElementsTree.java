/*
 * Builds a tree for a transaction editor: under the supplied root it appends a Tasks branch with
 * three fixed task nodes, shows the root and expands every row. A double click then dispatches by
 * node. Task nodes go to TransactionActions with the current file. Nodes labelled Configure or
 * Properties go to the model of the current file, taken as a TransactionInfo.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.components.actions.TransactionActions;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class TransactionElementsTree extends WorkbenchTree {

    /**
     * The three task nodes are kept as fields so mouseClicked can recognise them by reference,
     * whatever their label text.
     */
    private DefaultMutableTreeNode trxAttrNode = new DefaultMutableTreeNode("Transaction Attributes");
    private DefaultMutableTreeNode trxSecurityNode = new DefaultMutableTreeNode("Transaction Security");
    private DefaultMutableTreeNode assignRefDocNode = new DefaultMutableTreeNode("Assign Reference Document");

    public TransactionElementsTree(DefaultMutableTreeNode node) {
        super(node);
    }

    protected void init() {
        super.init();
        this.setCellRenderer(new TransactionTreeCellRenderer());

        // The root is the node passed to the constructor. The Tasks branch is added only when the
        // root is a DefaultMutableTreeNode; otherwise the tree shows just its own content.
        Object root = this.getModel().getRoot();
        this.setRootVisible(true);

        if (root instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode taskNode = new DefaultMutableTreeNode("Tasks");
            taskNode.add(trxAttrNode);
            taskNode.add(trxSecurityNode);
            taskNode.add(assignRefDocNode);
            ((DefaultMutableTreeNode) root).add(taskNode);
        }

        // getRowCount is read again on each pass, so rows revealed by expanding a node are reached
        // later in the same loop. This opens the whole tree, including the nested task nodes.
        for (int row = 0; row < this.getRowCount(); row++) {
            this.expandRow(row);
        }
    }

    /**
     * Compares node identity for the three task nodes. Every other node is matched on its user
     * object equal to "Configure" or "Properties". A double click with no selection is ignored.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            DefaultMutableTreeNode selectedNode = BrowserUtilities.getSelectedTreeNode((JTree) e.getSource());
            if (selectedNode == null) {
                return;
            }
            Object userObj = selectedNode.getUserObject();

            if (selectedNode == trxAttrNode) {
                TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.TRANSACTION_ATTRIBUTES);
            } else if (selectedNode == trxSecurityNode) {
                TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.TRANSACTION_SECURITY);
            } else if (selectedNode == assignRefDocNode) {
                TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.ASSIGN_REFERENCE_DOCS);
            } else {
                // Both branches cast the current file to TransactionInfo, so they need a
                // transaction to be the open file when such a node is double clicked.
                if (userObj.equals("Configure")) {
                    TransactionInfo tr = (TransactionInfo) FileHolder.getInstance().getCurrentFile();
                    tr.getModel().ConfigureSelectedAction();
                } else if (userObj.equals("Properties")) {
                    TransactionInfo tr = (TransactionInfo) FileHolder.getInstance().getCurrentFile();
                    tr.getModel().EditSelectedObject();
                }
            }
        }
    }
}
