/*
 * VerticalGrid shows a result table transposed: each display column becomes one grid row, and each
 * grid column holds the values of one source record. doBuildDataModel fills a
 * VerticalDataModelImpl from the first table of resultModel and stores columnNames and metaData
 * for the other methods. doBuildTableColumnModel reads theModel to add visible TableColumns and
 * pick a renderer for each row. doRefreshUI copies the parent's fonts, colors, headings and
 * selection flags onto the grid. doRunContextRules colors whole columns from rule matches on the
 * values found in key rows.
 */
package com.sap.xmii.applet.grid.base.types;

import com.sap.lhcommon.collection.GrowingArrayList;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.common.FontUtils;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.grid.GridComponent;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.grid.base.Row;
import com.sap.xmii.applet.grid.models.DataModel;
import com.sap.xmii.applet.grid.models.VerticalDataModelImpl;
import com.sap.xmii.applet.grid.util.Utils;
import com.sap.xmii.applet.util.context.ContextRuleException;
import com.sap.xmii.protocol.Table;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A vertical grid tag class used for vertical orientations
 */
public class VerticalGrid extends BaseGrid {
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new vertical grid.
     *
     * @param parent
     *            - the parent GridComponent
     */
    public VerticalGrid(GridComponent parent) {
        super(parent);
    }

    /**
     * Builds a VerticalDataModelImpl by parsing out the requested column names to display and building the Row/CellValue based on the transposed values in the stored resultModel.
     *
     * @return a new VerticalDataModelImpl
     */
    @Override
    protected DataModel doBuildDataModel() {
        DataModel m = new VerticalDataModelImpl();
        // The parent's display columns are a comma-separated list, and their order sets the order
        // of the grid rows.
        this.columnNames = StringUtil.makeList(this.getGridParent().getDisplayColumns(), ",");
        List<Row> rowData = new GrowingArrayList();
        // With no first table, the model is returned without setDataAndColumns ever being called.
        if (this.resultModel.firstTable()) {
            Table table = this.resultModel.getTable();
            MetaDataCollection col = table.getMetaData();
            this.metaData = col.getMetaDataArray();
            // An empty display list falls back to every column in the table metadata, in metadata
            // order.
            if (this.columnNames.isEmpty()) {
                for (int x = 0; x < this.metaData.length; x++) {
                    this.columnNames.add(this.metaData[x].getColumnName());
                }
            }

            try {
                int rowIdx = 0;
                CellValue cv = null;
                // Each requested column becomes one grid row, so three columns and five records
                // give three rows of five cells each.
                for (int x = 0; x < this.columnNames.size(); x++) {
                    Row row = new Row(rowIdx);
                    // The inner loop walks every record and appends that record's value for the
                    // current column, which is what transposes the table.
                    if (table.firstRow()) {
                        do {
                            String column = this.columnNames.get(x).toString();
                            VariantData d = table.getData(column);
                            // A column name that the table cannot supply gives a blank cell
                            // instead of failing the row.
                            if (d == null) {
                                cv = new CellValue("", "");
                            } else {
                                // The format is looked up by the display-column index x, so the
                                // x-th column format applies to the x-th grid row.
                                String colFormat = Utils.getValue(this.getGridParent().getColumnFormatsList(), x);
                                String value = this.getRendereredValue(d, colFormat);
                                // A null value takes the three-argument constructor, with the
                                // rendered text also passed as its last argument.
                                if (VariantDataUtil.isNull(d)) {
                                    cv = new CellValue(value, d.getRawObject(), value);
                                } else {
                                    cv = new CellValue(value, d.getRawObject());
                                }
                            }

                            row.addSingleRowData(cv);
                        } while (table.nextRow());
                        if (!row.isEmpty()) {
                            rowData.add(row);
                        }

                        // rowIdx is incremented even when an empty row is skipped, so Row indices
                        // can have gaps.
                        ++rowIdx;
                    } else {
                        // When the table has no records, the row gets one blank cell per display
                        // column rather than per record, so three columns give three rows of three
                        // blank cells.
                        for (int i = 0; i < this.columnNames.size(); ++i) {
                            cv = new CellValue("", "");
                            row.addSingleRowData(cv);
                        }

                        if (!row.isEmpty()) {
                            rowData.add(row);
                        }

                        ++rowIdx;
                    }

                    // This runs after every grid row, so the model is reset with the growing list
                    // each time, and the last call holds all rows.
                    m.setDataAndColumns(rowData, this.columnNames);
                }
            } catch (Exception e) {
                this.getLogger().error(e);
            }
        }

        return m;
    }

    /**
     * Builds TableColumnModel by parsing out the row headings and column widths from parent and iterating them to create new TableColumns.
     *
     * @return the new TableColumnModel
     */
    @Override
    protected TableColumnModel doBuildTableColumnModel() {
        TableColumn column = null;
        TableColumnModel tc = new DefaultTableColumnModel();
        String rowHeadings = this.getGridParent().getRowHeadings();
        List<String> rowHeads = new GrowingArrayList();
        // Row headings are comma-separated and are matched to model columns by position.
        if (!StringUtil.isNull(rowHeadings) && rowHeadings.length() > 0) {
            rowHeads = Utils.buildStringList(rowHeadings.split(","));
        }

        for (int col = 0; col < this.theModel.getColumnCount(); ++col) {
            column = new TableColumn(col);
            column.setIdentifier(this.theModel.getColumnName(col));
            List<String> colWidths = this.getGridParent().getColumnWidthsList();
            // Widths are matched to model columns by index.
            String columnWidth = Utils.getValue(colWidths, col);
            int w;
            // A width of "0" leaves the column out of the column model. A missing or empty width
            // keeps it.
            if (StringUtil.isNullOrEmpty(columnWidth) || (w = Integer.parseInt(columnWidth)) != 0) {
                String columnHeader = Utils.getValue(rowHeads, col);
                if (!StringUtil.isNull(columnHeader)) {
                    // An empty heading is shown as a single space.
                    if (columnHeader.equals("")) {
                        column.setHeaderValue(" ");
                    } else {
                        column.setHeaderValue(columnHeader);
                    }
                }

                if (column != null) {
                    tc.addColumn(column);
                }
            }
        }

        TableCellRenderer rend = null;
        // Each grid row is an original column, so its renderer is chosen from that row's boolean
        // flag and its first cell. column is whichever TableColumn the loop above built last.
        for (int row = 0; row < this.theModel.getRowCount(); ++row) {
            boolean showAsBoolean = false;
            Object data = this.theModel.getValueAt(row, 0);
            // The boolean flags are indexed by row here because rows stand for the source columns.
            Boolean showBool = Utils.getValue(this.getGridParent().getColumnBooleansList(), row);
            showAsBoolean = showBool == null ? false : showBool.booleanValue();
            rend = this.getRenderer(column, showAsBoolean, data);
            this.setRowRenderer(row, rend);
        }

        return tc;
    }

    /**
     * Applies the display settings of the parent GridComponent to this grid.
     */
    @Override
    protected void doRefreshUI() {
        // Row headers start as the column names. Non-empty entries in the column headings override
        // them by position, so names A,B,C with headings ",X" give A,X,C.
        List<String> newRowHeads = new GrowingArrayList(this.getColumnNames());
        String columnHeadings = this.getGridParent().getColumnHeadings();
        if (!StringUtil.isNull(columnHeadings) && columnHeadings.length() > 0) {
            String[] rHeads = columnHeadings.split(",");
            List<String> rowHeads = Utils.buildStringList(rHeads);

            for (int x = 0; x < rowHeads.size(); ++x) {
                String value = rowHeads.get(x);
                if (!StringUtil.isNullOrEmpty(value)) {
                    newRowHeads.set(x, value);
                }
            }
        }

        Color c = getGridParent().getTextColor();
        if (c != null) {
            this.setAllCellForegroundColors(c);
        }

        c = getGridParent().getRowSelectColor();
        if (c != null) {
            this.setSelectionForeground(c);
        }

        c = getGridParent().getBackgroundColor();
        if (c != null) {
            this.setAllCellBackgroundColors(c);
        }

        // The row header background is set even when the parent's header color is null.
        this.setRowHeaderBackground(getGridParent().getHeaderBackgroundColor());
        this.setRowHeaderValues(newRowHeads);
        c = getGridParent().getRowSelectColor();
        if (c != null) {
            this.setSelectionForeground(c);
        }

        c = getGridParent().getRowSelectBackgroundColor();
        if (c != null) {
            this.setSelectionBackground(c);
        }

        // The selection font keeps the current family and size and takes only its style from the
        // parent.
        Font newFont = new Font(this.getFont().getFamily(), this.getGridParent().getRowSelectFontStyle(), this.getFont().getSize());
        this.setSelectionFont(newFont);
        newFont = new Font(this.getGridParent().getFontFace(), this.getGridParent().getFontStyle(), this.getGridParent().getFontSize());
        this.setAllCellFonts(newFont);
        this.setFont(newFont);
        if (!StringUtil.isNull(columnHeadings)) {
            this.setHeaderVisible(true);
        } else {
            this.setHeaderVisible(false);
        }

        int headHeight = getGridParent().getHeaderHeight();
        int fs = getGridParent().getFontSize();
        // A positive header height below the font size is raised to it, so height 8 with font size
        // 12 becomes 12. Zero and negative heights pass through unchanged.
        if (headHeight > 0 && headHeight < fs) {
            headHeight = fs;
        }

        this.setHeaderSize(headHeight);
        // The row heading width is given in characters and is converted to pixels with the font
        // set just above. For example, 10 characters at an average width of 7 pixels give 70.
        int charWidth = FontUtils.getAveFontWidth(this.getFont());
        this.setRowHeaderWidth(getGridParent().getRowHeadingWidth() * charWidth);
        newFont = new Font(getGridParent().getHeaderFontFace(), getGridParent().getHeaderFontStyle(), getGridParent().getHeaderFontSize());
        c = getGridParent().getHeaderBackgroundColor();
        if (c != null) {
            this.setHeaderBackground(c);
        }

        this.setHeaderFont(newFont);
        c = getGridParent().getHeaderTextColor();
        if (c != null) {
            this.setHeaderForeground(c);
            this.setRowHeaderForeground(c);
        }

        Color g = getGridParent().getGridColor();
        if (g != null) {
            this.setGridColor(getGridParent().getGridColor());
        }

        this.setShowHorizontalLines(getGridParent().isShowHorizontalGrid());
        this.setShowVerticalLines(getGridParent().isShowVerticalGrid());
        int rowHeight = getGridParent().getRowHeight();
        // Row heights of 1 or less leave the current height in place.
        if (rowHeight > 1) {
            this.setRowHeight(rowHeight);
        }

        // The freeze column is passed one lower, so a freeze column of 2 becomes 1.
        this.setLockedColumns(getGridParent().getFreezeColumn() - 1);
        this.setAllowSelections(getGridParent().isAllowSelection());
        this.setAllowDeselections(getGridParent().isAllowDeselect());
        this.setAllowCellSelections(getGridParent().isAllowCellSelection());
        this.setAllowMultipleSelections(getGridParent().isAllowMultipleSelection());
        this.setShowScrollBar(getGridParent().isShowScrollBar());
        this.setShowHorizontalScrollBar(getGridParent().isShowHorizontalScrollBar());
        this.setAllowColumnResize(getGridParent().isAllowColumnResize());
        this.setShowRowResizeHandle(getGridParent().isShowRowResizeHandle());
        this.setAllowColumnReordering(getGridParent().isAllowColumnReordering());
        this.setKeySearch(getGridParent().isKeySearch());
    }

    /**
     * Runs all context rules for this vertical grid and sets the matching colors on the grid columns.
     */
    @Override
    protected void doRunContextRules() {
        // Keys are names of source columns, which are rows in this grid, so each key is mapped to
        // its row index once, before the loops.
        Object[] keys = this.ruleMatcher.getKeys();
        Color c = null;
        Object[] values = new Object[keys.length];
        int[] indx = new int[keys.length];
        for (int keyCount = 0; keyCount < keys.length; ++keyCount) {
            indx[keyCount] = this.theModel.getColumnIndex(keys[keyCount].toString());
        }

        // For every grid column, meaning one source record, the values of all key rows are
        // gathered and matched together, and the resulting color covers the whole column.
        for (int cols = 0; cols < this.dataModel.getColumnCount(); ++cols) {
            for (int rows = 0; rows < this.dataModel.getRowCount(); ++rows) {
                for (int keyCount = 0; keyCount < keys.length; ++keyCount) {
                    // A key that matches no row never fills its slot, so it stays null in values.
                    if (indx[keyCount] != -1) {
                        Object value = this.dataModel.getValueAt(indx[keyCount], cols);
                        if (value instanceof CellValue) {
                            value = ((CellValue) value).getContextValue();
                        }

                        if (value instanceof String) {
                            value = ((String) value).trim();
                        }

                        values[keyCount] = value;
                    }
                }

                // A ContextRuleException is ignored, and the column keeps its previous color.
                try {
                    c = this.ruleMatcher.getMatchColor(values);
                    if (this.getGridParent().isDynamicBackground()) {
                        this.setColumnBackgroundColor(c, cols);
                    } else {
                        this.setColumnForegroundColor(c, cols);
                    }
                } catch (ContextRuleException e) {
                }
            }
        }

    }

    @Override
    public String getType() {
        return "VerticalGrid";
    }

    @Override
    public boolean supportsSorting() {
        return false;
    }

    @Override
    protected void doSizeColumnsToSpecs(int charWidth, int padding) {
        TableColumnModel cm = this.getColumnModel();

        // Every column takes the first width entry, index 0, rather than its own. For example,
        // width "5" with charWidth 7 and padding 4 gives 39 pixels.
        for (int x = 0; x < cm.getColumnCount(); ++x) {
            TableColumn column = cm.getColumn(x);
            List<String> colWidths = this.getGridParent().getColumnWidthsList();
            String columnWidth = Utils.getValue(colWidths, 0);
            int newWidth;
            // With no width set, a default of 10 characters is used, so charWidth 7 and padding 4
            // give 74.
            if (StringUtil.isNullOrEmpty(columnWidth)) {
                newWidth = 10 * charWidth + padding;
                column.setPreferredWidth(newWidth);
                column.setWidth(newWidth);
            } else {
                int w = Integer.parseInt(columnWidth);
                // A width of 0 leaves the column's current width untouched.
                if (w != 0) {
                    newWidth = w * charWidth + padding;
                    column.setPreferredWidth(newWidth);
                    column.setWidth(newWidth);
                }
            }
        }

    }

    @Override
    public boolean isColInRange(int col) {
        // The range is 1-based over the count of display columns, so with three display columns 1
        // to 3 are in range. An empty display list puts every column out of range.
        List<String> cN = new GrowingArrayList();
        cN = StringUtil.makeList(this.getGridParent().getDisplayColumns(), ",");
        int colCount = cN.size();
        return col >= 1 && col <= colCount;
    }
}
