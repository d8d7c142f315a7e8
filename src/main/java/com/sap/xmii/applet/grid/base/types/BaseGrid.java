/*
 * Abstract Swing table that shows a result set as a grid, inside its own scroll pane with a
 * row-header table that scrolls with it. refreshUI builds a data model (an empty default one when
 * there are no results, otherwise from the subclass), builds a column model, wraps the data model
 * in a sort decorator if sorting is supported, installs both, runs context rules, lets the
 * subclass prepare its UI and then sizes the columns. Mouse, selection and scroll activity become
 * numbered GridEvents sent to registered GridEventListeners. Locked leading columns are repainted
 * so they stay pinned at the left while the grid scrolls sideways.
 */
package com.sap.xmii.applet.grid.base.types;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataUtil;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.table.AutofitTableColumns;
import com.sap.lhcommon.gui.table.BaseTable;
import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.NumberUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.common.FontUtils;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.grid.GridComponent;
import com.sap.xmii.applet.grid.LightStates;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.grid.base.RowHeaderTable;
import com.sap.xmii.applet.grid.decorators.DataModelSortDecorator;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
import com.sap.xmii.applet.grid.event.GridEvent;
import com.sap.xmii.applet.grid.event.GridEventListener;
import com.sap.xmii.applet.grid.models.DataModel;
import com.sap.xmii.applet.grid.models.DataModelImpl;
import com.sap.xmii.applet.grid.models.DefaultEmptyTableModel;
import com.sap.xmii.applet.grid.renderers.Alignable;
import com.sap.xmii.applet.grid.renderers.BooleanRenderer;
import com.sap.xmii.applet.grid.renderers.DefaultRenderer;
import com.sap.xmii.applet.grid.renderers.MultiLightRenderer2;
import com.sap.xmii.applet.grid.renderers.MultiLineRenderer;
import com.sap.xmii.applet.grid.util.ControllableEventScrollPane;
import com.sap.xmii.applet.grid.util.TableSearcher;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.context.ContextRuleMatcher;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.protocol.ResultModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Types;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class BaseGrid extends BaseTable {

    /**
     * Model installed by refreshUI; when sorting is supported it is replaced by a
     * DataModelSortDecorator wrapping the built model.
     */
    protected DataModel theModel;

    protected ResultModel resultModel;

    protected ContextRuleMatcher ruleMatcher;

    /**
     * getColumnIndex, getColumnNameAt and isColInRange read this list; buildDataModel replaces it
     * with the empty model's names when there are no results.
     */
    protected List<String> columnNames = new ArrayList<String>();

    /**
     * Stays null until assigned; getColumnMetaData iterates it directly, so it must be set before
     * that method runs.
     */
    protected MetaData[] metaData = null;

    /**
     * Written only by setSelectedRow.
     */
    protected int selectedRow;

    /**
     * Filled by HeaderListener on a plain single click on a column heading.
     */
    protected String selectedColumnHeaderName;

    /**
     * View index of the last clicked heading, or -1 until one is clicked; getSelectedColumn
     * returns this value.
     */
    protected int selectedColumnHeaderIndex = -1;

    /**
     * One instance listens to both the row selection model and the column model's selection model.
     */
    protected SelectionListener selectListener;

    private GridComponent parentComponent;

    private TableColumnModel columnModel;

    private TableSearcher searcher;

    /**
     * Index of the last locked column; a negative value, the default, means no columns are locked
     * and no overlay is painted.
     */
    private int lockedColumns = -1;

    /**
     * Stays null until init creates the pane, so setBackground checks for null when it runs during
     * superclass construction.
     */
    private JScrollPane scroll;

    /**
     * Row-header table shown in the scroll pane's row header; its header fills the upper-left
     * corner.
     */
    private RowHeaderTable rowTable;

    private boolean allowCellSelections;

    /**
     * Also read by the row table's column-margin handler, which adds 16 pixels of width when the
     * handle is shown.
     */
    private boolean showRowResizeHandle = false;

    private boolean keySearchEnabled = false;

    private boolean centerColumnHeadings = true;

    /**
     * Used by changeSelection: when true, clicking a cell that is already selected deselects it.
     */
    private boolean allowDeselects;

    /**
     * False by default, so changeSelection ignores every selection until setAllowSelections(true)
     * is called.
     */
    private boolean allowSelects;

    private boolean allowColumnResize;

    private boolean showScrollBar;

    private boolean showHorizScroll;

    private ILogger logger = null;

    /**
     * Set by refreshUI(boolean) and exposed through the getter; nothing else in this class reads
     * it.
     */
    private boolean isModelRefreshed = true;

    /**
     * Creates the grid for the given parent component.
     *
     * @param parent
     *            The parent grid component.
     */
    public BaseGrid(GridComponent parent) {
        // The DataModelImpl is only a placeholder model until refreshUI installs a built one.
        super(new DataModelImpl());
        // Assigned before init because init reads the parent's logger, formats and applet.
        parentComponent = parent;
        init();
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    /**
     * @return The parent grid component.
     */
    public GridComponent getGridParent() {
        return parentComponent;
    }

    /**
     * @param results
     *            The result model.
     */
    public void setResultModel(ResultModel results) {
        resultModel = results;
    }

    /**
     * @param matcher
     *            The rule set.
     */
    public void setContextRuleMatcher(ContextRuleMatcher matcher) {
        ruleMatcher = matcher;
    }

    /**
     * Builds the data model to be used to display the results.
     *
     * @return The data model.
     */
    private DataModel buildDataModel() {
        // In the empty case the default model's column names also replace columnNames as a side
        // effect, so lookups by name match the placeholder grid.
        if (resultModel == null) {
            // just get the default model and load the column
            // names into our list for later use
            DataModel dm = new DefaultEmptyTableModel();
            columnNames = dm.getColumnNames();
            return dm;
        } else {
            return doBuildDataModel();
        }
    }

    /**
     * @return The newly created table column model to be used to display this
     *         grid.
     */
    private TableColumnModel buildTableColumnModel() {
        // Reads theModel in the empty case, so callers must assign theModel from buildDataModel
        // first, as both refreshUI methods do.
        if (resultModel == null) {
            // No results, just build an empty column model
            TableColumnModel tcm = new DefaultTableColumnModel();
            for (int x = 0; x < theModel.getColumnCount(); x++) {
                // Each column gets the model column name as both identifier and heading.
                TableColumn col = new TableColumn(x);
                col.setIdentifier(theModel.getColumnName(x));
                col.setHeaderValue(theModel.getColumnName(x));
                tcm.addColumn(col);
                // The renderer for every column is chosen from the value at row 0, column 0, not
                // from that column's own data.
                TableCellRenderer rend = getRenderer(col, false, theModel
                        .getValueAt(0, 0));
                col.setCellRenderer(rend);
            }
            return tcm;
        } else {
            return doBuildTableColumnModel();
        }
    }

    /**
     * Run any registered context rules.
     */
    public void runContextRules() {
        // Nothing runs when there are no results, no matcher, or a matcher with no rules.
        if (resultModel == null || ruleMatcher == null || ruleMatcher.isEmpty())
            return;
        doRunContextRules();
    }

    /**
     * To be implemented by sub classes.
     *
     * @return The type of this grid.
     */
    public abstract String getType();

    /**
     * To be implemented by sub-classes and perform any grid-specific type
     * building here.
     *
     * @return The built data model.
     */
    protected abstract DataModel doBuildDataModel();

    /**
     * To be implemented by sub-classes and perform any grid-specific table
     * column model building here.
     *
     * @return The built table column model associated with this type of grid.
     */
    protected abstract TableColumnModel doBuildTableColumnModel();

    /**
     * To be implemented by sub-classes and perform any grid-specific context
     * rule stuff here.
     */
    protected abstract void doRunContextRules();

    /**
     * Receives from sizeColumnsToSpecs the average character width of the grid font and the
     * per-column padding in pixels.
     */
    protected abstract void doSizeColumnsToSpecs(int charWidth, int padding);

    /**
     * To be implemented by sub-classes and perform any grid-specific UI prep
     * here.
     */
    protected abstract void doRefreshUI();

    /**
     * When true, refreshUI wraps the data model in a DataModelSortDecorator and installs it into
     * this table.
     */
    public boolean supportsSorting() {
        return true;
    }

    public boolean supportsWriting() {
        return false;
    }

    /**
     * Reinstalls only a new column model and resizes columns; the current data model, sorting and
     * context rules are left as they are.
     */
    protected void rebuildColumnModel() {
        setCenterColumnHeadings(getGridParent().isAlwaysCenterColumnHeadings());
        columnModel = buildTableColumnModel();
        setColumnModel(columnModel);
        if (getGridParent().isAutoResizeColumns()) {
            autoSizeColumns();
        } else {
            sizeColumnsToSpecs();
        }
    }

    /**
     * This method builds the data model and table column model and prepares
     * everything to display the results.
     */
    public void refreshUI() {
        // refresh the column heading alignment setting
        setCenterColumnHeadings(getGridParent().isAlwaysCenterColumnHeadings());
        // The data model must exist before the column model, because the empty column model is
        // built by reading theModel.
        theModel = buildDataModel();
        columnModel = buildTableColumnModel();
        if (supportsSorting()) {
            // The sort decorator wraps the model after the column model is built, and setModel
            // below installs the wrapped one.
            theModel = new DataModelSortDecorator(theModel);
            ((SortDecorator) theModel).installIntoTable(this);
        }
        // The overridden setModel also clears per-cell properties, and setColumnModel re-registers
        // the selection listener.
        setModel(theModel);
        setColumnModel(columnModel);
        // Run any contextual rules
        runContextRules();
        doRefreshUI();
        // With no results the row header is hidden by turning off the resize handle and giving it
        // zero width.
        if (resultModel == null) {
            setShowRowResizeHandle(false);
            setRowHeaderWidth(0);
        }
        // Columns are sized last so the widths reflect the installed renderers and rules.
        if (getGridParent().isAutoResizeColumns()) {
            autoSizeColumns();
        } else {
            sizeColumnsToSpecs();
        }
    }

    /**
     * Sized the columns based on the definitions contained within the grid and
     * column component definitions.
     */
    protected void sizeColumnsToSpecs() {
        Font f = getFont();
        int charWidth = FontUtils.getAveFontWidth(f);
        // Padding is the intercell spacing plus the width of "..." plus 2 pixels; for example
        // spacing 1 and a 9-pixel ellipsis give 12.
        int padding = getIntercellSpacing().width
                + getFontMetrics(f).stringWidth("...") + 2;
        doSizeColumnsToSpecs(charWidth, padding);
    }

    public String getCellValue(int row, int col) {
        // Reads through getModel, so with sorting on the value comes from the sort decorator.
        Object value = getModel().getValueAt(row, col);
        // Light-state cells have no text and count as empty, just like null cells.
        if (value == null || value instanceof LightStates)
            return "";
        return (value instanceof CellValue) ? ((CellValue) value)
                .getStringValue() : value.toString();
    }

    /**
     * Given the data, figure out which renderer to use!
     *
     * @param column
     *            Column which to render.
     * @param showAsBoolean
     *            Whether or not to show the value as a boolean.
     * @param data
     *            The value to render
     * @return The cell renderer to be used to display the value.
     */
    protected TableCellRenderer getRenderer(TableColumn column,
            boolean showAsBoolean, Object data) {
        // If the value is a LightStates but the grid type matches none of the branches, or an
        // EmbeddedLights column is not in the match list, this stays null and JTable falls back to
        // its default renderer for the column's class.
        Object o = null;
        String gridType = getGridParent().getGridType();
        if (data instanceof LightStates) {
            if (gridType.equals("Lights")) {
                o = new MultiLightRenderer2(null, 1);
            } else if (gridType.equals("MultiLights")) {
                // For MultiLights the renderer draws one light per entry in the parent's match
                // colour list, so three match colours give three lights.
                o = new MultiLightRenderer2(null, getGridParent()
                        .getMatchColorsList().size());
            } else if (gridType.equals("ColumnLights")) {
                o = new MultiLightRenderer2(null, 1);
            } else if (gridType.equals("EmbeddedLights")) {
                if (getGridParent().getMatchColumnsList().contains(
                        column.getIdentifier()))
                    o = new MultiLightRenderer2(null, 1);
            }
        } else if (showAsBoolean) {
            o = new BooleanRenderer();
        } else if (getGridParent().isWordWrap()) {
            o = new MultiLineRenderer();
        } else {
            o = new DefaultRenderer();
        }
        return (TableCellRenderer) o;
    }

    /**
     * The row header entry at the same index is removed, and the context rules are run again after
     * the deletion.
     */
    public void deleteRow(int row) {
        theModel.deleteRow(row);
        removeRowHeaderAt(row);
        runContextRules();
    }

    public int getColumnIndex(String colName) {
        // The match ignores case and the first matching column wins; -1 means no column has that
        // name.
        for (int x = 0; x < this.columnNames.size(); x++) {
            if (this.columnNames.get(x).equalsIgnoreCase(colName))
                return x;
        }
        return -1;
    }

    public String getColumnNameAt(int pos) {
        return this.columnNames.get(pos);
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Only renderers that implement Alignable are reset, covering both cell and heading renderers,
     * and a repaint shows the result.
     */
    public void resetColumnAlignments() {
        TableColumnModel model = getColumnModel();
        int count = model.getColumnCount();
        for (int x = 0; x < count; x++) {
            TableColumn tc = model.getColumn(x);
            TableCellRenderer rend = tc.getCellRenderer();
            TableCellRenderer hRend = tc.getHeaderRenderer();
            if (rend instanceof Alignable) {
                ((Alignable) rend).resetAlignment();
            }
            if (hRend instanceof Alignable) {
                ((Alignable) hRend).resetAlignment();
            }
        }
        repaint();
    }

    /**
     *
     * @param center
     *            Whether to center the column headings or not.
     */
    public void setCenterColumnHeadings(boolean center) {
        centerColumnHeadings = center;
    }

    /**
     * @return Whether the column headings are centered or not.
     */
    public boolean isCenterColumnHeadings() {
        return centerColumnHeadings;
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        // The viewport and row header are tinted as well so no area of a different colour shows
        // around short or narrow data.
        if (scroll != null) {
            scroll.getViewport().setBackground(color);
            scroll.getRowHeader().setBackground(color);
        }
    }

    public void setAllowCellSelections(boolean allow) {
        allowCellSelections = allow;
        // Cell mode also forces single selection; setAllowMultipleSelections refuses multiple
        // intervals while cell selections are on.
        if (allow) {
            setCellSelectionEnabled(true);
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(true);
            setAllowMultipleSelections(false);
        } else {
            setCellSelectionEnabled(false);
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(false);
        }
    }

    public boolean isAllowCellSelections() {
        return allowCellSelections;
    }

    public int getSelectedColumnHeaderIndex() {
        return selectedColumnHeaderIndex;
    }

    public String getSelectedColumnHeaderName() {
        return selectedColumnHeaderName;
    }

    public void setShowRowResizeHandle(boolean showResizeHandle) {
        showRowResizeHandle = showResizeHandle;
        // Needs rowTable, so this can only be called after init.
        rowTable.setShowRowResizeHandle(showResizeHandle);
    }

    public boolean isShowRowResizeHandle() {
        return showRowResizeHandle;
    }

    public boolean isShowColumnHeadings() {
        return rowTable.isShowingColumnHeadings();
    }

    public void changeSelection(int rowIndex, int columnIndex, boolean toggle,
            boolean extend) {

        // When selections are not allowed, every click and keyboard move is dropped before it
        // reaches JTable.
        if (!allowSelects)
            return;

        // With deselects off, a toggle click on an already selected cell becomes a plain select,
        // so it stays selected; with deselects on, even a plain click on a selected cell becomes a
        // toggle and clears it.
        if (isCellSelected(rowIndex, columnIndex) && toggle && !allowDeselects)
            toggle = false;
        else if (isCellSelected(rowIndex, columnIndex) && allowDeselects)
            toggle = true;

        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    private void init() {
        setLogger(parentComponent.getLogger());
        // Columns are built explicitly by buildTableColumnModel, and widths come from the sizing
        // methods, so automatic column creation and resizing are off.
        setAutoCreateColumnsFromModel(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        searcher = new TableSearcher(this);
        // The parent's own parent must be a BaseApplet, which supplies the date formatter used by
        // key search.
        DateFormat d = ((BaseApplet) getGridParent().getParent())
                .getDateFormatter(parentComponent.getDateFormat());
        searcher.setDateFormatter(d);
        // The cast requires the locale's number instance to be a DecimalFormat before the parent's
        // pattern can be applied.
        NumberFormat nf = NumberFormat.getNumberInstance(getLocale());
        ((DecimalFormat) nf).applyPattern(parentComponent.getNumberFormat());
        searcher.setNumberFormat(nf);
        this.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent e) {
                super.keyTyped(e);
                if (isKeySearchEnabled()) {
                    // Only plain printable keys start a search: action keys, Alt or Ctrl
                    // combinations, DEL, backspace, line feed, tab and space are ignored.
                    if (!e.isActionKey() && !e.isAltDown()
                            && !e.isControlDown() && e.getKeyChar() != 127
                            && e.getKeyChar() != 8 && e.getKeyChar() != 10
                            && e.getKeyChar() != 9 && e.getKeyChar() != ' ')
                        searcher.searchTable(e.getKeyChar());
                }
            }
        });
        // The header must be replaced before HeaderListener is created, since that listener
        // attaches to whatever header is current.
        setTableHeader(new LockableTableHeader(getColumnModel()));
        rowTable = new RowHeaderTable(this, showRowResizeHandle) {
            public void columnMarginChanged(ChangeEvent e) {
                // Reacts only to margin changes of the row table's own column model.
                if (e.getSource() != getColumnModel())
                    return;
                super.columnMarginChanged(e);
                TableColumn resizingColumn = getTableHeader()
                        .getResizingColumn();
                // While the user drags the row-header column edge, the row header viewport is
                // given the column's width, plus 16 pixels for the resize handle; for example 80
                // becomes 96, and the parent is repainted to show it.
                if (resizingColumn != null) {
                    Dimension d = getPreferredSize();
                    d.width = resizingColumn.getWidth();
                    if (BaseGrid.this.showRowResizeHandle)
                        d.width += 16;
                    setPreferredScrollableViewportSize(d);
                    getParent().repaint();
                }
            }
        };
        // The constructor registers the listener on the table header, so the instance need not be
        // kept.
        new HeaderListener(this);
        selectListener = new SelectionListener(this);
        getSelectionModel().addListSelectionListener(selectListener);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click anywhere in the grid is reported as grid event 2.
                if (e.getClickCount() == 2)
                    fireGridEvent(new GridEvent(e.getSource(), 2, null));
            }
        });
        // The initial column model's selection model gets the same listener as the row selection
        // model.
        registerColumnSelectionListener();
        // The scroll pane needs rowTable, so it is created after the row table.
        createEnclosingScrollPane();
        addNotify();
    }

    /**
     * Turns heading clicks into grid event 3 and double clicks on a column edge into an auto-fit
     * of that column.
     */
    private class HeaderListener extends MouseAdapter {

        private final Cursor EAST = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

        private final Cursor WEST = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);

        private JTable table;

        HeaderListener(JTable table) {
            (this.table = table).getTableHeader().addMouseListener(this);
        }

        public void mouseReleased(MouseEvent evt) {
            // A plain single click, with no popup trigger, no Ctrl and no resize in progress,
            // selects the heading.
            if (evt.getClickCount() == 1 && !evt.isPopupTrigger()
                    && !evt.isControlDown() && !usingResizeCursor()) {

                int colIdx = table.getColumnModel().getColumnIndexAtX(
                        evt.getX());
                int modelIdx = table.convertColumnIndexToModel(colIdx);
                // A click to the right of the last column gives view index -1, which converts to
                // -1 and is ignored.
                if (modelIdx == -1)
                    return;
                // The view index is stored, not the model index, so after reordering it follows
                // the visible position.
                selectedColumnHeaderIndex = colIdx;
                selectedColumnHeaderName = table.getColumnName(colIdx);
                fireGridEvent(new GridEvent(evt.getSource(), 3, null));
            } else if (evt.getClickCount() > 1 && usingResizeCursor()) {
                resize(getLeftColumn(evt.getPoint()));
            }
        }

        // Column separator is 5 units wide. Look to
        // the column to left
        private int getLeftColumn(Point pt) {
            // Moves the event's own point 5 pixels left so it lands inside the left column; a
            // click at x 202 on a separator at 200 is tested at 197.
            pt.x -= 5;
            return table.getTableHeader().columnAtPoint(pt);
        }

        private void resize(int col) {
            AutofitTableColumns.autoSizeTableColumn(table, col);
        }

        // check cursor to see if a resize is in progress
        private boolean usingResizeCursor() {
            // The header shows the east or west resize cursor only while the pointer is over a
            // column separator.
            Cursor cursor = table.getTableHeader().getCursor();
            return cursor.equals(EAST) || cursor.equals(WEST);
        }
    }

    /**
     * Reports selection changes as grid events: event 4 for a new cell in cell mode, event 5 with
     * the row index in row mode.
     */
    private class SelectionListener implements ListSelectionListener {

        JTable table;

        /**
         * Each pair holds the selected row and the lowest selected column, with -1 for none.
         */
        int[] currentSelection = { -1, -1 };

        int[] oldSelection = { -1, -1 };

        int selRow, selCol;

        SelectionListener(JTable table) {
            this.table = table;
        }

        public void valueChanged(ListSelectionEvent e) {
            // Events sent while the selection is still being dragged are skipped, so each gesture
            // is reported once.
            if (!e.getValueIsAdjusting()) {
                selRow = getSelectedRow();
                selCol = getColumnModel().getSelectionModel()
                        .getMinSelectionIndex();
                currentSelection = new int[] { selRow, selCol };
                if (isAllowCellSelections()) {
                    // Both selection models fire for one cell click, but only a changed row or
                    // column pair is reported; moving from (2,1) to (2,3) fires once.
                    if ((oldSelection[0] != currentSelection[0])
                            || (oldSelection[1] != currentSelection[1])) {
                        oldSelection = currentSelection;
                        fireGridEvent(new GridEvent(table, 4, null));
                    }

                } else {
                    // Just make sure that we have a row selection and not a
                    // reportable column selection
                    if (e.getSource() == table.getSelectionModel()) {
                        fireGridEvent(new GridEvent(table, 5,
                                Integer.valueOf(selRow)));
                    }
                }
            }
        }
    }

    private void registerColumnSelectionListener() {
        // Each column model has its own selection model, so the listener has to be added to every
        // new one.
        getColumnModel().getSelectionModel().addListSelectionListener(
                selectListener);
    }

    public void setColumnModel(TableColumnModel model) {
        super.setColumnModel(model);
        // Re-registers after every column model swap so cell-mode changes keep being reported.
        registerColumnSelectionListener();
    }

    public JScrollPane getEnclosingScrollPane() {
        return scroll;
    }

    private void createEnclosingScrollPane() {
        scroll = new ControllableEventScrollPane(this);
        // Simple scroll mode repaints the whole view on each scroll, so the locked-column overlay
        // painted by paintComponent is redrawn at its new place.
        scroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        scroll.setBorder(BorderFactory.createLineBorder(getGridColor()));
        scroll.getViewport().setBackground(getBackground());
        // Keeps the pane border in step with the grid colour, and the viewport and row header in
        // step with the table background, whenever those properties change.
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                if (propName.equals("gridColor")) {
                    Color newColor = (Color) evt.getNewValue();
                    scroll.setBorder(BorderFactory.createLineBorder(newColor));
                } else if (propName.equals("background")) {
                    Color newColor = (Color) evt.getNewValue();
                    scroll.getViewport().setBackground(newColor);
                    scroll.getRowHeader().setBackground(newColor);
                }
            }
        });
        scroll.setRowHeaderView(rowTable);
        scroll.getRowHeader().setBackground(getBackground());
        // The row table's header fills the top-left corner above the row headings.
        scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTable
                .getTableHeader());
        // Need to link the sides together when the side is used to locate
        // table cells
        scroll.getRowHeader().addChangeListener(new ChangeListener() {
            JViewport main = scroll.getViewport();

            public void stateChanged(ChangeEvent ev) {
                // When the row header shows headings or a resize handle and is scrolled by itself,
                // the main viewport takes the same vertical position so rows stay aligned.
                if (rowTable.isShowingColumnHeadings()
                        || rowTable.isShowingRowResizeHandle()) {
                    Point header_pt = ((JViewport) ev.getSource())
                            .getViewPosition();
                    Point main_pt = main.getViewPosition();
                    if (header_pt.y != main_pt.y) {
                        main_pt.y = header_pt.y;
                        main.setViewPosition(main_pt);
                    }
                }
            }
        });
        scroll.getVerticalScrollBar().addAdjustmentListener(
                new AdjustmentListener() {

                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        // Hidden scroll bars report nothing, and event 0 fires only once the
                        // scroll bar adjustment has finished.
                        if (!scroll.getVerticalScrollBar().isVisible())
                            return;
                        if (!e.getValueIsAdjusting())
                            fireGridEvent(new GridEvent(e.getSource(), 0, null));
                    }

                });
    }

    public void setFirstVisibleRow(final int row) {
        // Rows outside 0 to row count - 1 are ignored.
        if (row > -1 && row < getRowCount()) {
            try {
                // Deferred so the viewport is positioned after any pending layout; the table's
                // parent must be its viewport.
                AppletUIUtilities.runLater(new Runnable() {
                    public void run() {
                        try {
                            JViewport scroll = (JViewport) getParent();
                            Point vp = scroll.getViewPosition();
                            Rectangle cellRect = getCellRect(row, 0, true);
                            // Moves the view so the top of the row's first cell becomes the top
                            // edge of the visible area.
                            vp.y = cellRect.y;
                            scroll.setViewPosition(vp);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                });
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * @return The number of currently visible rows.
     */
    public int getVisibleRows() {
        // Both ends are 1-based and inclusive, so first 3 and last 12 give 10 rows.
        return Math.abs(getLastVisibleRow() - getFirstVisibleRow()) + 1;
    }

    /**
     * @return The first visible row value.
     */
    public int getFirstVisibleRow() {
        Rectangle viewRect = getVisibleRect();
        // rowAtPoint is 0-based, so the result is 1-based; a point below the last row gives -1,
        // which becomes 0.
        return rowAtPoint(new Point(0, viewRect.y)) + 1;
    }

    /**
     * @return The last visible row value.
     */
    public int getLastVisibleRow() {
        Rectangle viewRect = getVisibleRect();
        // Tests the bottom pixel of the visible area; the - 1 keeps the point inside it.
        return rowAtPoint(new Point(0, viewRect.y + viewRect.height - 1)) + 1;
    }

    public int getLockedColumns() {
        return lockedColumns;
    }

    public void setLockedColumns(int cols) {
        // Repaints so the pinned overlay and its dashed edge appear or vanish at once.
        lockedColumns = cols;
        repaint();
    }

    /**
     * Paints the locked columns and the dashed line marking their edge.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The overlay is drawn only when lockedColumns names an existing column.
        if (lockedColumns >= 0
                && lockedColumns < getColumnModel().getColumnCount()) {
            int w = 0;
            if (lockedColumns == 0)
                w = getColumnModel().getColumn(0).getWidth();
            else {
                // The width covers columns 0 through lockedColumns inclusive; widths 50 and 70
                // with lockedColumns 1 give 120.
                for (int x = 0; x <= lockedColumns; x++) {
                    w += getColumnModel().getColumn(x).getWidth();
                }
            }
            Point pt = getLocation();
            // A one-element dash array gives 2 pixels drawn and 2 pixels skipped.
            float[] dash = { 2f };
            BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
            Graphics2D g2d = (Graphics2D) g;
            // A negative x means the table has scrolled left inside its viewport, so the locked
            // columns are repainted over the visible area.
            if (pt.x < 0) {
                // The locked strip is painted off screen first, then copied at |x| so it sits at
                // the viewport's left edge; with x -300 and width 120 it is drawn at 300 and the
                // line at 419.
                BufferedImage image = new BufferedImage(w, getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = image.createGraphics();
                if (getComponentOrientation().isLeftToRight()) {
                    g2.setClip(0, 0, w, getHeight());
                    super.paintComponent(g2);
                    int ox = Math.abs(pt.x);
                    g.drawImage(image, ox, 0, null);
                    g2.dispose();
                    int lx = ox + w - 1;
                    g2d.setStroke(dashed);
                    g2d.drawLine(lx, 0, lx, getHeight());
                } else {
                    int width = getWidth();
                    // Right-to-left tables keep locked columns at the right, so the painting is
                    // shifted and clipped to the rightmost w pixels; no dashed line is drawn in
                    // this branch.
                    g2.translate(w - width, 0);
                    g2.setClip(width - w, 0, w, getHeight());
                    super.paintComponent(g2);
                    int ox = Math.abs(pt.x);
                    g.drawImage(image, ox, 0, null);
                    g2.dispose();
                }
            } else {
                // Without horizontal scroll only the dashed boundary is drawn, at the last pixel
                // of the locked width.
                int ox = Math.abs(pt.x);
                int lx = ox + w - 1;
                g2d.setStroke(dashed);
                g2d.drawLine(lx, 0, lx, getHeight());
            }
        }
    }

    /**
     * Pins the headings of locked columns in the same way as the table body, using the header's
     * own location in the column header viewport.
     */
    private class LockableTableHeader extends JTableHeader {

        public LockableTableHeader(TableColumnModel md) {
            super(md);
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (lockedColumns >= 0
                    && lockedColumns < getColumnModel().getColumnCount()) {
                int w = 0;
                if (lockedColumns == 0)
                    w = getColumnModel().getColumn(0).getWidth();
                else {
                    for (int x = 0; x <= lockedColumns; x++) {
                        w += getColumnModel().getColumn(x).getWidth();
                    }
                }
                Point pt = getLocation();
                if (pt.x < 0) {
                    BufferedImage image = new BufferedImage(w, getHeight(),
                            BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = image.createGraphics();
                    if (this.getComponentOrientation().isLeftToRight()) {
                        g2d.setClip(0, 0, w, getHeight());
                        super.paintComponent(g2d);
                        int ox = Math.abs(pt.x);
                        g.drawImage(image, ox, 0, null);
                        g2d.dispose();
                        int lx = ox + w - 1;
                        // The header boundary uses the default stroke, so it is a solid line.
                        g.drawLine(lx, 0, lx, getHeight());
                    } else {
                        int width = getWidth();
                        g2d.translate(w - width, 0);
                        g2d.setClip(width - w, 0, w, getHeight());
                        super.paintComponent(g2d);
                        int ox = Math.abs(pt.x);
                        g.drawImage(image, ox, 0, null);
                        g2d.dispose();
                    }
                } else {
                    int ox = Math.abs(pt.x);
                    int lx = ox + w - 1;
                    g.drawLine(lx, 0, lx, getHeight());
                }
            }
        }
    }

    public void setRowHeaderValues(List<String> asList) {
        rowTable.setRowHeaderValues(asList);
    }

    public void setSelectedRow(int row) {
        selectedRow = row;
        // Adds the row to the current selection rather than replacing it.
        addRowSelectionInterval(row, row);
    }

    public void setHeaderVisible(boolean visible) {
        // The column header viewport exists only once the table sits in the scroll pane, hence the
        // null check.
        JViewport header = scroll.getColumnHeader();
        if (header != null)
            scroll.getColumnHeader().setVisible(visible);
    }

    public void setHeaderSize(int size) {
        // Non-positive sizes are ignored, and the column header viewport must already exist since
        // it is not null-checked here.
        if (size <= 0)
            return;
        JViewport header = scroll.getColumnHeader();
        FontMetrics metrics = getFontMetrics(getTableHeader().getFont());
        // The height is never below the header font's line height; a request of 10 with a 15-pixel
        // font gives 15.
        int newSize = Math.max(size, metrics.getHeight());
        Dimension dim = new Dimension(header.getPreferredSize().width, newSize);
        header.setPreferredSize(dim);
    }

    public int getHeaderFontSize() {
        return getTableHeader().getFont().getSize();
    }

    public int getHeaderFontStyle() {
        return getTableHeader().getFont().getStyle();
    }

    public String getHeaderFontFace() {
        return getTableHeader().getFont().getFontName();
    }

    public int getHeaderSize() {
        // Reads the header component's preferred height, not that of its viewport.
        return (int) getTableHeader().getPreferredSize().getHeight();
    }

    public String getRowHeaderValue(int index) {
        return rowTable.getRowHeaderValue(index);
    }

    public int getRowHeaderIndex(Object object) {
        return rowTable.getRowHeaderIndex(object);
    }

    public void setRowHeaderWidth(int rowHeadingWidth) {
        rowTable.setRowHeaderWidth(rowHeadingWidth);
    }

    // Event stuff
    /**
     * Add a grid listener.
     *
     * @param listener
     *            Listener to add.
     */
    public void addGridEventListener(GridEventListener listener) {
        // Uses JTable's shared listener list, keyed by the GridEventListener class.
        listenerList.add(GridEventListener.class, listener);
    }

    /**
     * Iterates backwards through the list of listeners and calls their process
     * grid event methods.
     *
     * @param event
     *            The event to send.
     */
    private void fireGridEvent(GridEvent event) {
        Object[] listeners = listenerList.getListenerList();
        // The list holds class and listener pairs, so it steps by two; walking backwards calls the
        // most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == GridEventListener.class) {
                ((GridEventListener) listeners[i + 1])
                        .processGridEvent(event);
            }
        }
    }

    public void setShowScrollBar(boolean showScrollBar) {
        this.showScrollBar = showScrollBar;
        // The vertical scroll bar is never shown when false; otherwise it shows only when needed.
        if (showScrollBar)
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        else
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }

    public boolean isShowScrollBar() {
        return showScrollBar;
    }

    public boolean isShowHorizontalScrollBar() {
        return showHorizScroll;
    }

    public void setShowHorizontalScrollBar(boolean showScrollBar) {
        this.showHorizScroll = showScrollBar;
        if (showScrollBar)
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        else
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public void setAllowColumnReordering(boolean allowColumnReordering) {
        getTableHeader().setReorderingAllowed(allowColumnReordering);
    }

    public boolean getAllowColumnReordering() {
        return getTableHeader().getReorderingAllowed();
    }

    public void autoSizeColumns() {
        // Fits both the data table and the row-header table to their contents.
        AutofitTableColumns.autoAdjustColumnSizes(this, false);
        AutofitTableColumns.autoAdjustColumnSizes(rowTable, false);

    }

    public void setHeaderBackground(Color bg) {
        getTableHeader().setBackground(bg);
    }

    public void setHeaderFont(Font ft) {
        getTableHeader().setFont(ft);
    }

    public void setHeaderForeground(Color fg) {
        getTableHeader().setForeground(fg);
    }

    public void setModel(TableModel model) {
        super.setModel(model);
        // Per-cell properties belong to the old model, so they are cleared whenever a model is
        // installed.
        clearCellProperties();
    }

    public void setAllowSelections(boolean allowSelection) {
        allowSelects = allowSelection;
        // The row table follows the same rule, so clicks on row headings are blocked too.
        rowTable.setAllowSelections(allowSelection);
    }

    public void setAllowDeselections(boolean allowDeselect) {
        allowDeselects = allowDeselect;
    }

    public void setAllowMultipleSelections(boolean allowMultipleSelection) {
        // Multiple intervals are allowed only in row mode; any other case falls back to single
        // selection.
        if (allowMultipleSelection && !allowCellSelections)
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        else
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void setAllowColumnResize(boolean allowColumnResize) {
        this.allowColumnResize = allowColumnResize;
        getTableHeader().setResizingAllowed(allowColumnResize);
    }

    public boolean isAllowColumnResize() {
        return allowColumnResize;
    }

    public void setKeySearch(boolean keySearch) {
        keySearchEnabled = keySearch;
    }

    public boolean isKeySearchEnabled() {
        return keySearchEnabled;
    }

    public void setRowHeaderBackground(Color c) {
        rowTable.setBackground(c);
    }

    public Color getRowHeaderBackground() {
        return rowTable.getBackground();
    }

    public void setRowHeaderForeground(Color c) {
        rowTable.setForeground(c);
    }

    public Color getRowHeaderForeground() {
        return rowTable.getForeground();
    }

    public void setRowHeaderFont(Font font) {
        rowTable.setFont(font);
    }

    public Font getRowHeaderFont() {
        return rowTable.getFont();
    }

    public void removeRowHeaderAt(int pos) {
        rowTable.deleteHeaderValue(pos);
    }

    public int getSelectedCellColumn() {
        int col = super.getSelectedColumn();
        // Uses JTable's real selected column, since getSelectedColumn is overridden, and converts
        // it to a model index; -1 means none.
        if (col == -1) {
            return -1;
        }
        return convertColumnIndexToModel(col);
    }

    public int getSelectedCellRow() {
        return getSelectedRow();
    }

    public String getSelectedColumnName() {
        return selectedColumnHeaderName;
    }

    /**
     * Returns the last clicked heading index, not the selected cell's column.
     */
    public int getSelectedColumn() {
        return selectedColumnHeaderIndex;
    }

    /**
     * The cast holds because createEnclosingScrollPane always builds a
     * ControllableEventScrollPane.
     */
    public void disableScrollBarEvents() {
        ((ControllableEventScrollPane) scroll).disableScrollEvents();
    }

    public void enableScrollBarEvents() {
        ((ControllableEventScrollPane) scroll).enableScrollEvents();
    }

    public void setContextMenu(JPopupMenu menu) {
        // Set on the scroll pane too, so right-clicking empty space below the rows also opens the
        // menu.
        setComponentPopupMenu(menu);
        scroll.setComponentPopupMenu(menu);
    }

    public boolean isColInRange(int col) {
        int colCount = getColumnNames().size();
        // Column numbers are 1-based: valid values run from 1 to the number of column names.
        return col < 1 || col > colCount ? false : true;
    }

    public boolean isRowInRange(int row) {
        // Row numbers are 1-based: valid values run from 1 to the row count.
        return row < 1 || row > getRowCount() ? false : true;

    }

    /**
     * Gets rendered <code>value</code> per <code>dataType</code> specified
     *
     * @param data
     *            <code>VariantData</code> of cell or parameter
     * @param colFormat
     *            <code>String</code>
     * @return <code>String</code>
     */
    protected String getRendereredValue(VariantData data, String colFormat) {
        // Types that none of the cases handles leave this null, which is returned.
        String result = null;
        Object realObject = null;

        // Each numeric case turns a null cell into a null value, returns "NA" when NumberUtils
        // rejects the value, and on a formatting error logs it and falls back to the raw value's
        // text, or "" for null.
        switch (data.getType()) {
        case INTEGER:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data
                        .intValue();
                if (NumberUtils.isValid(realObject)) {
                    // Integers use the column format only when one is given; otherwise plain
                    // toString, so no grouping is applied.
                    if (!StringUtil.isNullOrEmpty(colFormat)) {
                        result = NumberUtils.formatNumber(realObject,
                                getLocale(), colFormat);
                    } else {
                        result = realObject.toString();
                    }
                } else {
                    return "NA";
                }
            } catch (Exception e) {
                result = realObject == null ? "" : realObject.toString();
                ((BaseApplet) getGridParent().getParent()).getLogger().error(
                        "Couldn't format number", e);
            }
            break;
        case DOUBLE:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data
                        .doubleValue();
                if (NumberUtils.isValid(realObject)) {
                    // Doubles with no column format fall back to the grid's number format rather
                    // than toString.
                    if (StringUtil.isNullOrEmpty(colFormat)) {
                        colFormat = getGridParent().getNumberFormat();
                    }
                    result = NumberUtils.formatNumber(realObject, getLocale(),
                            colFormat);
                } else {
                    return "NA";
                }
            } catch (Exception e) {
                result = realObject == null ? "" : realObject.toString();
                ((BaseApplet) getGridParent().getParent()).getLogger().error(
                        "Couldn't format number", e);
            }
            break;
        case FLOAT:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data
                        .floatValue();
                if (NumberUtils.isValid(realObject)) {
                    // Floats use the same fallback to the grid's number format as doubles.
                    if (StringUtil.isNullOrEmpty(colFormat)) {
                        colFormat = getGridParent().getNumberFormat();
                    }
                    result = NumberUtils.formatNumber(realObject, getLocale(),
                            colFormat);
                } else {
                    return "NA";
                }
            } catch (Exception e) {
                result = realObject == null ? "" : realObject.toString();
                ((BaseApplet) getGridParent().getParent()).getLogger().error(
                        "Couldn't format number", e);
            }
            break;
        case CALENDAR:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data
                        .calendarValue();
                // Dates with no column format use the grid's date format, turned into a formatter
                // by the parent applet.
                if (StringUtil.isNullOrEmpty(colFormat)) {
                    colFormat = getGridParent().getDateFormat();
                }
                DateFormat df = ((BaseApplet) getGridParent().getParent())
                        .getDateFormatter(colFormat);
                result = DateUtils.formatDateObject(realObject, df);
            } catch (Exception e) {
                result = realObject == null ? "" : realObject.toString();
                ((BaseApplet) getGridParent().getParent()).getLogger().error(
                        "Couldn't format date", e);
            }
            break;
        case STRING:
            try {
                // A null string shows as "---"; if the conversion fails, result stays null.
                result = VariantDataUtil.isNull(data) ? "---" : data
                        .stringValue();
            } catch (DataConversionException e) {
                ((BaseApplet) getGridParent().getParent()).getLogger().error(
                        "Couldn't format string", e);
            }
            break;
        case LONG:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data
                        .longValue();
                if (NumberUtils.isValid(realObject)) {
                    // Longs follow the integer rule: column format if given, else toString.
                    if (!StringUtil.isNullOrEmpty(colFormat)) {
                        result = NumberUtils.formatNumber(realObject,
                                getLocale(), colFormat);
                    } else {
                        result = realObject.toString();
                    }
                } else {
                    return "NA";
                }
            } catch (Exception e) {
                result = realObject == null ? "" : realObject.toString();
                ((BaseApplet) getGridParent().getParent()).getLogger().error(
                        "Couldn't format number", e);
            }
            break;
        case BYTE:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data
                        .byteValue();
                if (NumberUtils.isValid(realObject)) {
                    // Bytes follow the integer rule: column format if given, else toString.
                    if (!StringUtil.isNullOrEmpty(colFormat)) {
                        result = NumberUtils.formatNumber(realObject,
                                getLocale(), colFormat);
                    } else {
                        result = realObject.toString();
                    }
                } else {
                    return "NA";
                }
            } catch (Exception e) {
                result = realObject == null ? "" : realObject.toString();
                ((BaseApplet) getGridParent().getParent()).getLogger().error(
                        "Couldn't format number", e);
            }
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Gets the default alignment for the named column.
     *
     * @return int
     */
    protected int getColumnDefaultAlignment(String columnName) {
        MetaData d = getColumnMetaData(columnName);
        // An unknown column is treated as VARCHAR, so it gets leading alignment.
        if (d != null)
            return getDefaultAlignment(d.getSQLDataType());
        else
            return getDefaultAlignment(Types.VARCHAR);

    }

    /**
     * Gets the default alignment for the given SQL type.
     *
     * @param type
     *            <code>int</code>
     * @return int.
     */
    protected int getDefaultAlignment(int type) {
        // Numeric SQL types, BIT included, align to the trailing edge; every other type aligns to
        // the leading edge.
        switch (type) {
        case Types.BIT:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            return SwingConstants.TRAILING;

        default:
            return SwingConstants.LEADING;
        }
    }

    /**
     * Maps a convenience string to a <code>SwingConstants</code>
     *
     * @param align
     *            <code>String</code>.
     * @return int.
     */
    public int parseAlign(String align) {
        if (align == null) {
            return -1;
        }
        // Matching is exact and case-sensitive, so "l" or "Left" yields -1 like null.
        if (align.equals("L")) {
            return SwingConstants.LEADING;
        }
        if (align.equals("C")) {
            return SwingConstants.CENTER;
        }
        if (align.equals("R")) {
            return SwingConstants.TRAILING;
        }
        return -1;
    }

    /**
     * Gets MetaData by columnName specified
     *
     * @param columnName
     *            <code>String</code>
     * @return <code>MetaData</code>
     */
    protected MetaData getColumnMetaData(String columnName) {
        // Unlike getColumnIndex the match is case-sensitive; the first match wins, and null means
        // not found.
        for (MetaData d : metaData) {
            if (d.getColumnName().equals(columnName))
                return d;
        }
        return null;
    }

    /**
     * Refreshes UI.
     */
    public void refreshUI(boolean refreshUI) {
        // Unlike refreshUI(), the new data model is only stored in theModel, not wrapped for
        // sorting or passed to setModel; only the column model is reinstalled, and context rules
        // are not run.
        setModelRefreshed(refreshUI);
        theModel = buildDataModel();
        rebuildColumnModel();
        doRefreshUI();
    }

    public boolean isModelRefreshed() {
        return isModelRefreshed;
    }

    public void setModelRefreshed(boolean isModelRefreshed) {
        this.isModelRefreshed = isModelRefreshed;
    }

}
