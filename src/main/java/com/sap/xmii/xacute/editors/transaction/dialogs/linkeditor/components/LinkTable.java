package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.applet.newlinkeditor.NewLinkEditorPanel;
import com.sap.xmii.xacute.core.Assign;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The table of configured links in a link editor. Selecting a row shows its link in the editor:
 * the target is selected in the target tree and put in the XPath field, the expression goes to
 * the expression editor and the link type is selected. The listening can be suspended while the
 * editor itself changes the selection.
 */
public class LinkTable extends JTable {

    private LinkEditorPanel linkEditorPanel = null;
    private NewLinkEditorPanel newLinkEditorPanel = null;
    private boolean listening = false;

    private ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                showSelectedLink();
            }
        }
    };

    public LinkTable(LinkEditorPanel linkEditorPanel) {
        this.linkEditorPanel = linkEditorPanel;
        initialize();
    }

    public LinkTable(NewLinkEditorPanel newLinkEditorPanel) {
        this.newLinkEditorPanel = newLinkEditorPanel;
        initialize();
    }

    private void initialize() {
        setModel(new LinkTableModel(this));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        getAccessibleContext().setAccessibleName("Links");
        startListening();
    }

    public LinkTableModel getLinkTableModel() {
        return (LinkTableModel) getModel();
    }

    /**
     * The link editor of this table; null in the link editor applet.
     */
    public LinkEditorPanel getLinkEditorPanel() {
        return linkEditorPanel;
    }

    /**
     * Selects only the given row and scrolls it into view; -1 or a row out of range clears the
     * selection.
     */
    public void setSelectedRow(int row) {
        if (row < 0 || row >= getRowCount()) {
            clearSelection();
            return;
        }
        setRowSelectionInterval(row, row);
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    public void startListening() {
        getSelectionModel().removeListSelectionListener(selectionListener);
        getSelectionModel().addListSelectionListener(selectionListener);
        listening = true;
    }

    public void stopListening() {
        getSelectionModel().removeListSelectionListener(selectionListener);
        listening = false;
    }

    boolean isListening() {
        return listening;
    }

    /**
     * Shows the link of the single selected row in the editor.
     */
    private void showSelectedLink() {
        if (getSelectedRowCount() != 1) {
            return;
        }
        int row = getSelectedRow();
        LinkTableModel model = getLinkTableModel();
        Assign assign = model.getAssign(row);
        if (assign == null) {
            return;
        }
        if (newLinkEditorPanel != null) {
            newLinkEditorPanel.setExpression(model.getExpression(row));
            return;
        }
        if (linkEditorPanel == null) {
            return;
        }
        stopListening();
        try {
            TokenizedReference target = new TokenizedReference(assign.getTo() == null ? "" : assign.getTo());
            LinkTree targetTree = linkEditorPanel.getCurrentTargetTree();
            if (target.Object.length() > 0) {
                TreePath path = targetTree.findByName(targetTree, target.getTreePath());
                if (path != null) {
                    targetTree.setSelectionPath(path);
                }
            }
            linkEditorPanel.setTargetXPath(target, true);
            linkEditorPanel.setExpression(model.getExpression(row));
            linkEditorPanel.setLinkType(assign);
            setSelectedRow(row);
        } catch (Exception ex) {
            ConsoleLogger.debug("LinkTable: " + ex.toString());
        } finally {
            startListening();
        }
    }
}
