package com.sap.lhcommon.gui.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose rows are the visible nodes of a tree: the column of class TreeTableModel shows the tree
 * (with its handles, which expand and collapse the nodes), the other columns show the values of the
 * nodes. The tree is the renderer of that column ({@link #getTree()}); the table and the tree share
 * one row selection.
 */
public class JTreeTable extends JTable
{
    private static final long serialVersionUID = 1L;

    private final TreeTableCellRenderer tree;
    private boolean syncing;

    public JTreeTable(final TreeTableModel treeTableModel)
    {
        tree = new TreeTableCellRenderer(treeTableModel);
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        // The selections of the table and the tree follow each other.
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (syncing)
                {
                    return;
                }
                syncing = true;
                tree.setSelectionRows(getSelectedRows());
                syncing = false;
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                if (syncing)
                {
                    return;
                }
                syncing = true;
                clearSelection();
                int[] rows = tree.getSelectionRows();
                for (int i = 0; rows != null && i < rows.length; i++)
                {
                    if (rows[i] < getRowCount())
                    {
                        addRowSelectionInterval(rows[i], rows[i]);
                    }
                }
                syncing = false;
            }
        });

        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        if (tree.getRowHeight() < 1)
        {
            setRowHeight(18);
        }
        tree.setRowHeight(getRowHeight());
    }

    /**
     * @return the tree shown in the tree column
     */
    public JTree getTree()
    {
        return tree;
    }

    /**
     * Expands the node of a row when it is collapsed, collapses it when it is expanded.
     */
    public void flipRow(int row)
    {
        if (row < 0)
        {
            return;
        }
        if (tree.isExpanded(row))
        {
            tree.collapseRow(row);
        }
        else
        {
            tree.expandRow(row);
        }
    }

    /**
     * Keeps the selection of the tree when the rows change (a node was expanded or collapsed).
     */
    public void tableChanged(TableModelEvent e)
    {
        boolean wasSyncing = syncing;
        syncing = true;
        super.tableChanged(e);
        int[] rows = tree == null ? null : tree.getSelectionRows();
        for (int i = 0; rows != null && i < rows.length; i++)
        {
            if (rows[i] < getRowCount())
            {
                addRowSelectionInterval(rows[i], rows[i]);
            }
        }
        syncing = wasSyncing;
    }

    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight)
        {
            tree.setRowHeight(rowHeight);
        }
    }

    public void updateUI()
    {
        super.updateUI();
        if (tree != null)
        {
            tree.updateUI();
        }
    }

    /**
     * Keeps the editor of the tree column from taking the focus, so that keys go to the table.
     */
    public int getEditingRow()
    {
        return getColumnClass(editingColumn) == TreeTableModel.class ? -1 : editingRow;
    }

    /**
     * The tree, drawn as the renderer of one cell: it paints itself shifted so that the row asked for is
     * the one that shows.
     */
    private class TreeTableCellRenderer extends JTree implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private int visibleRow;

        TreeTableCellRenderer(TreeTableModel model)
        {
            super(model);
        }

        public void setBounds(int x, int y, int w, int h)
        {
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g)
        {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /**
     * The editor of the tree column: it passes the mouse clicks on to the tree, so that its handles
     * expand and collapse nodes, and never stays in editing.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        private static final long serialVersionUID = 1L;

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c)
        {
            return tree;
        }

        public Object getCellEditorValue()
        {
            return null;
        }

        public boolean isCellEditable(EventObject e)
        {
            if (e instanceof MouseEvent)
            {
                MouseEvent me = (MouseEvent) e;
                for (int counter = getColumnCount() - 1; counter >= 0; counter--)
                {
                    if (getColumnClass(counter) == TreeTableModel.class)
                    {
                        Rectangle cell = getCellRect(0, counter, true);
                        MouseEvent forTree = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiers(),
                            me.getX() - cell.x, me.getY(), me.getClickCount(), me.isPopupTrigger());
                        tree.dispatchEvent(forTree);
                        break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Shows the visible nodes of the tree as the rows of a table model.
     */
    private static class TreeTableModelAdapter extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        private final JTree tree;
        private final TreeTableModel model;

        TreeTableModelAdapter(TreeTableModel model, JTree tree)
        {
            this.tree = tree;
            this.model = model;
            tree.addTreeExpansionListener(new TreeExpansionListener()
            {
                public void treeExpanded(TreeExpansionEvent event)
                {
                    changed();
                }

                public void treeCollapsed(TreeExpansionEvent event)
                {
                    changed();
                }
            });
        }

        /**
         * Tells the table later, since the tree is still changing while it tells its listeners.
         */
        private void changed()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fireTableDataChanged();
                }
            });
        }

        public int getColumnCount()
        {
            return model.getColumnCount();
        }

        public String getColumnName(int column)
        {
            return model.getColumnName(column);
        }

        public Class getColumnClass(int column)
        {
            return model.getColumnClass(column);
        }

        public int getRowCount()
        {
            return tree.getRowCount();
        }

        private Object nodeForRow(int row)
        {
            TreePath path = tree.getPathForRow(row);
            return path == null ? null : path.getLastPathComponent();
        }

        public Object getValueAt(int row, int column)
        {
            Object node = nodeForRow(row);
            return node == null ? null : model.getValueAt(node, column);
        }

        public boolean isCellEditable(int row, int column)
        {
            Object node = nodeForRow(row);
            return node != null && model.isCellEditable(node, column);
        }

        public void setValueAt(Object value, int row, int column)
        {
            Object node = nodeForRow(row);
            if (node != null)
            {
                model.setValueAt(value, node, column);
            }
        }
    }
}
