package com.sap.xmii.applet.grid.base;

import com.sap.lhcommon.gui.table.AutofitTableColumns;
import com.sap.lhcommon.gui.table.BaseTable;
import com.sap.lhcommon.gui.table.RowResizeEvent;
import com.sap.lhcommon.gui.table.RowSizeEventListener;
import com.sap.lhcommon.gui.table.TableRowResizer;
import com.sap.lhcommon.gui.table.WrapperPropertyProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class is a custom JTable that builds the row header used by the
 * RowHeaderScrollPane.
 */
public class RowHeaderTable extends BaseTable
{
    /** Table that has the main data on it. */
    private JTable mainTable;

    /**
     * The values shown in the row header column.
     */
    private List<String> headerValues = new ArrayList<String>();
    /**
     * Copy of the last non-empty list given to setRowHeaderValues, used by resetHeaderValues.
     */
    private List<String> origValues = new ArrayList<String>();

    /**
     * The row header column or null if no column.
     */
    private TableColumn headingsColumn;

    /**
     * The resize column.
     */
    private TableColumn selectionColumn;

    /**
     * The row height grab handle.
     */
    private TableRowResizer resizer;

    /**
     * If the resize handle is currently showing or not. By default, it is
     * shown.
     */
    private boolean showRowResizeBar;

    private boolean addedColumn;
    private boolean allowSelects;
    private boolean allowDeselects;
    private boolean showingHeadingsColumn;
    private int headwidth;

    /**
     * Instantiates a new row header table.
     * 
     * @param parentTable
     *            the parent table
     */
    public RowHeaderTable(JTable parentTable)
    {
        this(parentTable, null);
    }

    /**
     * Instantiates a new row header table.
     * 
     * @param parentTable
     *            the parent table
     * @param showResizeBar
     *            the show resize bar
     */
    public RowHeaderTable(JTable parentTable, boolean showResizeBar)
    {
        this(parentTable, null, showResizeBar);
    }

    /**
     * Instantiates a new row header table.
     * 
     * @param parentTable
     *            the parent table
     * @param headerValues
     *            the header values
     */
    public RowHeaderTable(JTable parentTable, List<String> headerValues)
    {
        this(parentTable, headerValues, true);
    }

    /**
     * Instantiates a new row header table.
     * 
     * @param parentTable
     *            the parent table
     * @param headerValues
     *            the header values
     * @param showResizeHandle
     *            the show resize handle
     */
    public RowHeaderTable(JTable parentTable, List<String> headerValues, boolean showResizeHandle)
    {
        mainTable = parentTable;
        // May be null; setRowHeaderValues below then leaves the headings column out.
        this.headerValues = headerValues;
        this.showRowResizeBar = showResizeHandle;
        
        setFocusable(true);
        setAutoscrolls(true);
        // Columns are built by hand (resize handle as model column 0, headings as model column 1),
        // so automatic creation would add the main table's columns.
        setAutoCreateColumnsFromModel(false);
        // Sharing the main table's model and selection model keeps the row count and selected rows
        // the same in both tables.
        setModel(mainTable.getModel());
        setSelectionModel(mainTable.getSelectionModel());
        setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        
        JTableHeader parentHeader = parentTable.getTableHeader();
        // Copies style changes from the main table's header onto this table's header so the two
        // stay alike.
        PropertyChangeListener headerProps = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                String prop = evt.getPropertyName();
                Object value = evt.getNewValue();
                if ("background".equals(prop))
                {
                    getTableHeader().setBackground((Color) value);
                } else if ("foreground".equals(prop))
                {
                    getTableHeader().setForeground((Color) value);
                } else if ("border".equals(prop))
                {
                    getTableHeader().setBorder((Border) value);
                } else if ("font".equals(prop))
                {
                    getTableHeader().setFont((Font) value);
                } else if ("componentOrientation".equals(prop))
                {
                    getTableHeader().setComponentOrientation((ComponentOrientation) value);
                } else if ("resizingAllowed".equals(prop))
                {
                    getTableHeader().setResizingAllowed((Boolean) value);
                }
            }
        };
        // Copies changes to the main table onto this table; a new model or row height must follow
        // so the rows stay lined up.
        PropertyChangeListener mainProps = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                String prop = evt.getPropertyName();
                Object value = evt.getNewValue();
                if ("background".equals(prop))
                {
                    setBackground((Color) value);
                } else if ("foreground".equals(prop))
                {
                    setForeground((Color) value);
                } else if ("border".equals(prop))
                {
                    setBorder((Border) value);
                } else if ("font".equals(prop))
                {
                    setFont((Font) value);
                } else if ("componentOrientation".equals(prop))
                {
                    setComponentOrientation((ComponentOrientation) value);
                } else if ("model".equals(prop))
                {
                    setModel((TableModel) value);
                } else if ("rowHeight".equals(prop))
                {
                    // Only the default row height is copied here; heights for single rows come
                    // through the resizer listener below.
                    setRowHeight(((Integer) value).intValue());
                } else if ("showHorizontalLines".equals(prop))
                {
                    setShowHorizontalLines((Boolean) value);
                } else if ("showVerticalLines".equals(prop))
                {
                    setShowVerticalLines((Boolean) value);
                } else if ("gridColor".equals(prop))
                {
                    setGridColor((Color) value);
                } else if ("selectionForeground".equals(prop))
                {
                    setSelectionForeground((Color) value);
                } else if ("selectionBackground".equals(prop))
                {
                    setSelectionBackground((Color) value);
                } else if ("cellSelectionEnabled".equals(prop))
                {
                    setCellSelectionEnabled((Boolean) value);
                } else if ("rowSelectionAllowed".equals(prop))
                {
                    setRowSelectionAllowed((Boolean) value);
                } else if ("columnSelectionAllowed".equals(prop))
                {
                    setColumnSelectionAllowed((Boolean) value);
                } else if ("selectionModel".equals(prop))
                {
                    setSelectionModel((ListSelectionModel) value);
                }
            }
        };
        // Mirror property changes of the parent header and table onto the row
        // header
        parentHeader.addPropertyChangeListener("background", headerProps);
        parentHeader.addPropertyChangeListener("foreground", headerProps);
        parentHeader.addPropertyChangeListener("border", headerProps);
        parentHeader.addPropertyChangeListener("font", headerProps);
        parentHeader.addPropertyChangeListener("componentOrientation", headerProps);
        parentHeader.addPropertyChangeListener("resizingAllowed", headerProps);
        parentTable.addPropertyChangeListener("background", mainProps);
        parentTable.addPropertyChangeListener("foreground", mainProps);
        parentTable.addPropertyChangeListener("border", mainProps);
        parentTable.addPropertyChangeListener("font", mainProps);
        parentTable.addPropertyChangeListener("componentOrientation", mainProps);
        parentTable.addPropertyChangeListener("model", mainProps);
        parentTable.addPropertyChangeListener("rowHeight", mainProps);
        parentTable.addPropertyChangeListener("gridColor", mainProps);
        parentTable.addPropertyChangeListener("showVerticalLines", mainProps);
        parentTable.addPropertyChangeListener("showHorizontalLines", mainProps);
        parentTable.addPropertyChangeListener("selectionForeground", mainProps);
        parentTable.addPropertyChangeListener("selectionBackground", mainProps);
        parentTable.addPropertyChangeListener("cellSelectionEnabled", mainProps);
        parentTable.addPropertyChangeListener("rowSelectionAllowed", mainProps);
        parentTable.addPropertyChangeListener("columnSelectionAllowed", mainProps);
        
        // Column order matters: getValueAt and the double-click handler find the handle and
        // headings columns by index.
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().addMouseListener(new RowHeaderListener(this));
        
        // The handle works on view column 0 of this table, and any row height it changes is copied
        // onto the main table.
        resizer = new TableRowResizer(this, 0);
        resizer.addRowSizeListener(new RowSizeEventListener()
        {
            public void rowSizeChanged(RowResizeEvent evt)
            {
                int newRow = evt.getRow();
                int newHeight = evt.getNewHeight();
                mainTable.setRowHeight(newRow, newHeight);
            }
        });
        resizer.setEnabled(showResizeHandle);
        
        // Done after the listeners are in place so later row height changes from the main table
        // are also copied.
        setRowHeight(parentTable.getRowHeight());
        // The handle column is added before the headings column so it takes view index 0.
        setShowRowResizeHandle(showResizeHandle);
        setRowHeaderValues(headerValues);
        setPreferredScrollableViewportSize(getPreferredSize());
    }
    
    /**
     * Reset the header values with the originals
     */
    private void resetHeaderValues()
    {
        headerValues = new ArrayList<String>(origValues);
    }

    /**
     * Asks to have row header value at {@code pos} removed.
     */
    public void deleteHeaderValue(int pos)
    {
        // An index out of range or an empty list is ignored; origValues keeps the entry, so a
        // reset brings it back.
        if (headerValues == null || headerValues.isEmpty()|| pos < 0 || pos >= headerValues.size()){
            return;
        }
        
        headerValues.remove(pos);
        repaint();
    }

    /**
     * Indicates whether or not the row resize grab handle is being shown.
     * 
     * @return true, if is showing row resize handle
     */
    public boolean isShowingRowResizeHandle()
    {
        return showRowResizeBar;
    }

    /**
     * Indicates whether or not the row heading column is being shown.
     * 
     * @return true, if is showing column headings
     */
    public boolean isShowingColumnHeadings()
    {
        return showingHeadingsColumn;
    }
    
    public void setRowHeaderWidth(int width)
    {
        headwidth = width;
        // Zero or less hides the headings column but keeps the values.
        if (width <= 0)
        {
            if (headingsColumn != null)
            {
                removeColumn(headingsColumn);
                setPreferredScrollableViewportSize(getPreferredSize());
                showingHeadingsColumn = false;
            }
            return;
        }
        // With no header values there is no headings column to resize.
        if (headerValues == null)
        {
            return;
        }
        if (headingsColumn != null)
        {
            if (!showingHeadingsColumn && !headerValues.isEmpty())
            {
                addColumn(headingsColumn);
                showingHeadingsColumn = true;
            }
            headingsColumn.setWidth(width);
            headingsColumn.setPreferredWidth(width);
            setPreferredScrollableViewportSize(getPreferredSize());
        }
    }

    /**
     * Get the model value of the cell at <code>index</code>.
     * 
     * @param index
     *            the index of the cell
     * 
     * @return the value Object at the specified cell
     */
    public String getRowHeaderValue(int index)
    {
        // Throws IndexOutOfBoundsException for an index past the list when values are present.
        return headerValues == null ? "" : headerValues.get(index);
    }

    /**
     * Indicate what is shown in the row header columns for each row.
     * 
     * @param values
     *            the values to display in each row.
     */
    public void setRowHeaderValues(List<String> values)
    {
        headerValues = values;
        // Null or empty hides the headings column and clears the saved originals.
        if (values == null || values.isEmpty())
        {
            origValues.clear();
            if (headingsColumn != null)
            {
                removeColumn(headingsColumn);
                setPreferredScrollableViewportSize(getPreferredSize());
            }
            showingHeadingsColumn = false;
            return;
        }

        // A copy is saved so deleteHeaderValue does not change the originals.
        origValues = new ArrayList<String>(headerValues);
        
        if (headingsColumn == null){
            // Create the row header rowColumn.
            headingsColumn = new TableColumn(1);
            headingsColumn.setHeaderValue(" ");
            addColumn(headingsColumn);    
        }
        else if (!showingHeadingsColumn)
        {
            addColumn(headingsColumn);
        }

        showingHeadingsColumn = true;
        setPreferredScrollableViewportSize(getPreferredSize());
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.swing.JTable#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    /**
     * Get the model value of the cell specified by <code>row</code> and
     * <code>column</code>.
     * 
     * @param row
     *            the row of the cell
     * @param column
     *            the column of the cell
     * 
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int row, int column)
    {
        // Rows with no header value show an empty cell; the handle column, at column 0, is always
        // blank.
        if (headerValues == null || headerValues.isEmpty() || row >= headerValues.size() || (showRowResizeBar && column == 0))
        {
            return "";
        }
        
        return headerValues.get(row);
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.swing.JTable#setValueAt(java.lang.Object, int,
     * int)
     */
    public void setValueAt(Object value, int row, int column)
    {
        // Do nothing
    }

    /**
     * Listen for the mouse to get clicked on the header.
     */
    class RowHeaderListener extends MouseAdapter
    {
        private RowHeaderTable rowTableParent;

        RowHeaderListener(RowHeaderTable parent)
        {
            rowTableParent = parent;
        }

        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased(MouseEvent e)
        {
            // Only a double click resizes, and only the headings column, whose index depends on
            // whether the handle column is shown.
            if (e.getClickCount() == 2)
            {
                // Resize the column width of what was clicked on
                JTable source = ((JTableHeader) e.getSource()).getTable();
                int pick = getTableHeader().columnAtPoint(e.getPoint());
                // Ignore the resize handle column
                if ((rowTableParent.showRowResizeBar && pick == 1)
                        || (!rowTableParent.showRowResizeBar && pick == 0))
                {
                    AutofitTableColumns.autoSizeTableColumn(source, pick);
                    setPreferredScrollableViewportSize(getPreferredSize());
                }
            }
        }
    }

    /**
     * The renderer for showing the row header column.
     */
    class RowHeaderRenderer extends JLabel implements TableCellRenderer
    {
        /**
         * Instantiates a new row header renderer.
         * 
         * @param table
         *            the table
         */
        RowHeaderRenderer(JTable table)
        {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
        }

        /*
         * (non-Javadoc)
         * @see
         * javax.swing.table.TableCellRenderer#getTableCellRendererComponent
         * (javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            JTableHeader header = table.getTableHeader();
            setBackground(header.getBackground());
            setForeground(header.getForeground());
            setFont(header.getFont());
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setText((value == null) ? "" : value.toString());
            // The label is wrapped before it is returned; every call reuses one label, as Swing
            // renderers usually do.
            return new WrapperPropertyProvider(this);
        }
    }

    /**
     * Get the row header index for the {@code object}.
     * 
     * @param object
     *            the object the value to find in the list
     * 
     * @return the row number, or -1 if not found
     */
    public int getRowHeaderIndex(Object object)
    {
        return headerValues == null ? -1 : headerValues.indexOf(object);
    }

    /**
     * Sets the status to show the row resize grab handle.
     * 
     * @param show
     *            set to true to show the row resize grab handle.
     */
    public void setShowRowResizeHandle(boolean show)
    {
        showRowResizeBar = show;
        if (show)
        {
            if (selectionColumn != null)
            {
                // addedColumn prevents adding the same column twice when show is called again.
                if (!addedColumn)
                {
                    addColumn(selectionColumn);
                    addedColumn = true;
                }
            }
            else
            {
                selectionColumn = new TableColumn(0);
                selectionColumn.setHeaderValue(" ");
                selectionColumn.setWidth(16);
                selectionColumn.setPreferredWidth(16);
                selectionColumn.setResizable(false);
                selectionColumn.setCellRenderer(new RowHeaderRenderer(this));
                addColumn(selectionColumn);
                addedColumn = true;
            }
            // When headings are shown, they were added before the handle column; moving puts the
            // handle first.
            if (showingHeadingsColumn && getColumnModel().getColumn(0) != selectionColumn)
            {
                moveColumn(1, 0);
            }
        }
        else
        {
            if (selectionColumn != null)
            {
                removeColumn(selectionColumn);
                addedColumn = false;
            }
        }
        resizer.setEnabled(show);
        setPreferredScrollableViewportSize(getPreferredSize());
    }

    public void setAllowSelections(boolean allowSelections){
        allowSelects = allowSelections;
    }
    
    public void setAllowDeselections(boolean allowDeselects){
        this.allowDeselects = allowDeselects;
    }
    
    @Override
    public void changeSelection(int row, int col, boolean toggle, boolean extend)
    {
        // By default nothing can be selected until setAllowSelections(true) is called.
        if (!allowSelects){
            return;
        }
        
        // A toggle on a cell that is already selected would deselect it, so it is turned into a
        // plain select when deselection is not allowed.
        if (isCellSelected(row, col) && toggle && !allowDeselects){
            toggle = false;
        }
        
        super.changeSelection(row, col, toggle, extend);
    }
}
