package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.core.AppendAfterXml;
import com.sap.xmii.xacute.core.AppendXml;
import com.sap.xmii.xacute.core.Assign;
import com.sap.xmii.xacute.core.AssignList;
import com.sap.xmii.xacute.core.AssignXml;
import com.sap.xmii.xacute.core.RemoveXml;
import com.sap.xmii.xacute.core.ReplaceXml;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over the incoming or outgoing links (an AssignList) of one action. The columns are
 * the link type, the target object and property, the target XPath and the expression. Edits go
 * straight into the list; when the model belongs to the table of a link editor, the editor is
 * told that the transaction changed.
 * <p>
 * Link type numbers, as used by the link editor: 0 assign value, 1 assign XML, 2 append XML,
 * 3 replace XML, 4 remove XML, 5 append after XML.
 */
public class LinkTableModel extends AbstractTableModel {

    /** Column of the expression (the From of the link). */
    public static final int EXPRESSION_COLUMN = 3;

    private static final String[] COLUMN_KEYS = { "XCOL_TYPE", "XCOL_TO", "XFLD_TARGET_XPATH", "XCOL_EXPRESSION" };

    private AssignList list = new AssignList();
    private LinkTable table = null;

    /**
     * A model for display only.
     */
    public LinkTableModel() {
    }

    /**
     * A model whose edits are reported to the link editor of the table.
     */
    public LinkTableModel(LinkTable table) {
        this.table = table;
    }

    public void setList(AssignList list) {
        this.list = (list == null) ? new AssignList() : list;
        fireTableDataChanged();
    }

    public AssignList getList() {
        return list;
    }

    public int getRowCount() {
        return list.size();
    }

    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    public String getColumnName(int column) {
        return Workbench.getLocalizer().getLabel(COLUMN_KEYS[column]);
    }

    public Object getValueAt(int row, int column) {
        Assign assign = list.getAssign(row);
        if (assign == null) {
            return "";
        }
        TokenizedReference target = new TokenizedReference(assign.getTo() == null ? "" : assign.getTo());
        switch (column) {
        case 0:
            return getLinkTypeLabel(getLinkType(assign));
        case 1:
            return target.Object.length() == 0 ? assign.getTo() : target.getProperty();
        case 2:
            return target.ObjectXPath;
        default:
            return assign.getFrom();
        }
    }

    public Assign getAssign(int row) {
        return list.getAssign(row);
    }

    /**
     * The expression of the row, or "" for a row that does not exist.
     */
    public String getExpression(int row) {
        Assign assign = list.getAssign(row);
        if (assign == null || assign.getFrom() == null) {
            return "";
        }
        return assign.getFrom();
    }

    /**
     * The first row whose target is the given reference, or -1.
     */
    public int indexOf(TokenizedReference target) {
        if (target == null) {
            return -1;
        }
        String reference = target.getReference();
        for (int i = 0, n = list.size(); i < n; i++) {
            if (reference.equals(list.getAssign(i).getTo())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether a link has the reference as its target or uses it in its expression.
     */
    public boolean contains(String reference) {
        if (reference == null || reference.length() == 0) {
            return false;
        }
        for (int i = 0, n = list.size(); i < n; i++) {
            Assign assign = list.getAssign(i);
            if (reference.equals(assign.getTo())
                    || (assign.getFrom() != null && assign.getFrom().indexOf(reference) > -1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a link to the target and selects its row.
     */
    public void addRow(TokenizedReference target, String expression, int linkType) {
        Assign assign = createAssign(linkType);
        assign.setTo(target == null ? "" : target.getReference());
        assign.setFrom(expression);
        list.add(assign);
        int row = list.size() - 1;
        fireTableRowsInserted(row, row);
        selectRows(new int[] { row });
        markChanged();
    }

    /**
     * Replaces the link in the row by one of the given type, target and expression.
     */
    public void updateRow(int row, TokenizedReference target, String expression, int linkType) {
        Assign old = list.getAssign(row);
        if (old == null) {
            return;
        }
        Assign assign = createAssign(linkType);
        assign.setName(old.getName());
        assign.setDescription(old.getDescription());
        assign.setParent(old.getParent());
        assign.setTo(target == null ? old.getTo() : target.getReference());
        assign.setFrom(expression);
        list.set(row, assign);
        fireTableRowsUpdated(row, row);
        selectRows(new int[] { row });
        markChanged();
    }

    public void deleteRows(int[] rows) {
        if (rows == null || rows.length == 0) {
            return;
        }
        list.remove(rows);
        fireTableDataChanged();
        markChanged();
    }

    /**
     * Moves the rows one up and keeps them selected.
     */
    public void moveUp(int[] rows) {
        if (rows == null || rows.length == 0) {
            return;
        }
        int[] moved = list.moveUp(rows);
        fireTableDataChanged();
        selectRows(moved);
        markChanged();
    }

    /**
     * Moves the rows one down and keeps them selected.
     */
    public void moveDown(int[] rows) {
        if (rows == null || rows.length == 0) {
            return;
        }
        int[] moved = list.moveDown(rows);
        fireTableDataChanged();
        selectRows(moved);
        markChanged();
    }

    public static Assign createAssign(int linkType) {
        switch (linkType) {
        case 1:
            return new AssignXml();
        case 2:
            return new AppendXml();
        case 3:
            return new ReplaceXml();
        case 4:
            return new RemoveXml();
        case 5:
            return new AppendAfterXml();
        default:
            return new Assign();
        }
    }

    public static int getLinkType(Assign assign) {
        if (assign instanceof AssignXml)
            return 1;
        if (assign instanceof AppendXml)
            return 2;
        if (assign instanceof ReplaceXml)
            return 3;
        if (assign instanceof RemoveXml)
            return 4;
        if (assign instanceof AppendAfterXml)
            return 5;
        return 0;
    }

    private static String getLinkTypeLabel(int linkType) {
        switch (linkType) {
        case 1:
            return GUIResources.getAssignXMLLabel();
        case 2:
            return GUIResources.getAppendXMLLabel();
        case 3:
            return GUIResources.getReplaceXMLLabel();
        case 4:
            return GUIResources.getRemoveXMLLabel();
        case 5:
            return GUIResources.getAppendAfterXMLLabel();
        default:
            return GUIResources.getAssignValueLabel();
        }
    }

    private void selectRows(int[] rows) {
        if (table == null || table.getModel() != this) {
            return;
        }
        table.clearSelection();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] > -1 && rows[i] < getRowCount()) {
                table.addRowSelectionInterval(rows[i], rows[i]);
            }
        }
    }

    private void markChanged() {
        if (table != null) {
            LinkEditorPanel panel = table.getLinkEditorPanel();
            if (panel != null) {
                panel.setHasChanges(true);
            }
        }
    }
}
