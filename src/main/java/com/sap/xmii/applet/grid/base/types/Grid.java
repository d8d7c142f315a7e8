/*
 * Builds and shows a standard text data grid from the first result table. doBuildDataModel turns
 * each row into formatted CellValue cells. doBuildTableColumnModel turns that model into Swing
 * table columns with headers, renderers and alignment, leaving out columns whose width spec is
 * zero, and doSizeColumnsToSpecs later converts the width specs into pixels. doRunContextRules
 * colours whole rows from rule matches on the cells' context values, and doRefreshUI copies the
 * parent's appearance and behaviour settings onto the grid. All of these share state inherited
 * from BaseGrid, such as theModel, columnNames, metaData and ruleMatcher.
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
import com.sap.xmii.applet.grid.models.DataModelImpl;
import com.sap.xmii.applet.grid.renderers.Alignable;
import com.sap.xmii.applet.grid.renderers.DefaultTableHeaderRenderer;
import com.sap.xmii.applet.grid.renderers.MultiLineHeaderRenderer;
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
 * Container class for standard data grid.
 * 
 * 
 */
public class Grid extends BaseGrid {

  private static final long serialVersionUID = 1L;

  /**
   * @param parent Reference to the gridComponent parent
   */
  public Grid(GridComponent parent) {
    super(parent);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#doBuildDataModel()
   */
  @Override
  protected DataModel doBuildDataModel() {

    DataModel m = new DataModelImpl();
    // Display columns come from the parent's comma-separated list; when it is empty, every
    // metadata column name is used in order.
    columnNames = StringUtil.makeList(getGridParent().getDisplayColumns(), ",");

    @SuppressWarnings({ "unchecked", "rawtypes" })
    List<Row> rowData = new GrowingArrayList();

    // With no first table, the model is returned with no rows or columns set.
    if (resultModel.firstTable()) {

      Table table = resultModel.getTable();

      MetaDataCollection col = table.getMetaData();

      metaData = col.getMetaDataArray();

      // If we don't have a predefined set of columns
      // Use everything the server gave us
      if (columnNames.isEmpty()) {
        for (int x = 0; x < metaData.length; x++) {
          columnNames.add(metaData[x].getColumnName());
        }
      }
      try {
        int rowIdx = 0;
        List<String> colFormats = getGridParent().getColumnFormatsList();
        CellValue cv = null;
        if (table.firstRow()) {
          do {
            Row row = new Row(rowIdx);

            for (int colY = 0; colY < columnNames.size(); colY++) {
              VariantData d = table.getData(columnNames.get(colY));

              // A null datum means the table has no value under that name; the blank cell keeps
              // each row's cell count equal to the column count.
              if (d == null) {
                cv = new CellValue("", "");
              } else {
                // Formats are looked up by display position colY, so the first format entry
                // applies to the first displayed column.
                String colFormat = Utils.getValue(colFormats, colY);
                String value = getRendereredValue(d, colFormat);
                // For a datum holding a null value, the rendered text is also given as the third
                // argument; other values use the two-argument form.
                if (VariantDataUtil.isNull(d)) {
                  cv = new CellValue(value, d.getRawObject(), value);
                } else {
                  cv = new CellValue(value, d.getRawObject());
                }
              }
              row.addSingleRowData(cv);
            }

            rowIdx++;

            rowData.add(row);

          } while (table.nextRow());
        }
        m.setDataAndColumns(rowData, columnNames);

      } catch (Exception e) {
        // Any exception while reading rows is logged, and the model is returned without data and
        // columns set.
        getLogger().error(e);
      }
    }
    return m;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#doBuildTableColumnModel()
   */
  @Override
  protected TableColumnModel doBuildTableColumnModel() {

    TableColumnModel tc = new DefaultTableColumnModel();

    // One TableColumn per model column, bound to model index x, so view columns can later be
    // mapped back to their specs.
    for (int x = 0; x < theModel.getColumnCount(); x++) {

      TableColumn column = new TableColumn(x);

      column.setIdentifier(theModel.getColumnName(x));

      // This is a column we might not want to display
      int w;
      // Width specs are looked up by model index. A null or empty spec keeps the column, while a
      // spec that parses to 0 leaves it out of the column model; for example, widths "10,0,8" drop
      // the second column.
      List<String> colWidths = getGridParent().getColumnWidthsList();
      String columnWidth = Utils.getValue(colWidths, x);

      if (StringUtil.isNullOrEmpty(columnWidth)
        || ((w = Integer.parseInt(columnWidth)) != 0)) {

        List<String> colHeads = getGridParent().getColumnHeadersList();
        String columnHeader = Utils.getValue(colHeads, x);
        // The configured header text is used when present, otherwise the model's column name.
        if (!StringUtil.isNullOrEmpty(columnHeader)) {
          column.setHeaderValue(columnHeader);
        } else {
          column.setHeaderValue(theModel.getColumnName(x));
        }
        TableCellRenderer rend = null;
        TableCellRenderer headerRenderer = null;

        // Pick the cell renderer from the first row's data
        Object data = null;
        // The cell renderer is chosen from row 0's value in this column. With no rows, rend stays
        // null, and Swing falls back to its default renderer for the column class.
        if (theModel.getRowCount() > 0) {
          data = theModel.getValueAt(0, x);

          boolean showAsBoolean = false;

          List<String> colFormats = getGridParent().getColumnFormatsList();
          String colFormat = Utils.getValue(colFormats, x);

          List<Boolean> colBooleans = getGridParent().getColumnBooleansList();
          // A missing Boolean entry counts as false.
          Boolean showBool = Utils.getValue(colBooleans, x);
          showAsBoolean = showBool == null ? false : showBool.booleanValue();
          rend = getRenderer(column, showAsBoolean, data);
        }

        List<String> colAligns = getGridParent().getColumnAlignmentsList();
        String alignment = Utils.getValue(colAligns, x);
        int align = parseAlign(alignment);

        // Word wrap selects a multi-line header; otherwise the plain header renderer honours the
        // parent's raised-headers setting.
        if (getGridParent().isWordWrap()) {
          headerRenderer = new MultiLineHeaderRenderer();
        } else {
          headerRenderer = new DefaultTableHeaderRenderer(getGridParent().isRaisedHeaders());
        }

        // An alignment of -1 is replaced by the column's default alignment.
        if (align == -1) {
          align = getColumnDefaultAlignment(theModel.getColumnName(x));
        }

        if (rend instanceof Alignable) {
          ((Alignable)rend).setAlignment(align);
        }

        if (headerRenderer instanceof Alignable) {
          // When headings are centred, the header renderer keeps its own alignment instead of
          // taking the column's.
          if (!isCenterColumnHeadings()) {
            ((Alignable)headerRenderer).setAlignment(align);
          }
        }

        column.setHeaderRenderer(headerRenderer);
        column.setCellRenderer(rend);

        tc.addColumn(column);
      }
    }
    return tc;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#doRunContextRules()
   */
  @Override
  protected void doRunContextRules() {

    // Column indexes for the rule keys are looked up once before the row loop rather than per row.
    Object[] keys = ruleMatcher.getKeys();
    // values is reused across rows; entries for keys with no matching column are never assigned
    // and stay null.
    Object[] values = new Object[keys.length];
    int[] indx = new int[keys.length];
    Color c = null;
    for (int keyCount = 0; keyCount < keys.length; keyCount++) {
      indx[keyCount] = theModel.getColumnIndex(keys[keyCount].toString()); // cache
    }
    for (int rows = 0; rows < theModel.getRowCount(); rows++) {
      for (int keyCount = 0; keyCount < keys.length; keyCount++) {
        if (indx[keyCount] != -1) {
          Object cellValue = theModel.getValueAt(rows, indx[keyCount]);

          Object value = null;
          // Only CellValue cells supply a context value; other cells contribute null. String
          // values are trimmed before matching, so " OK " matches as "OK".
          if (cellValue instanceof CellValue) {
            value = ((CellValue)cellValue).getContextValue();
          }
          if (value instanceof String) {
            value = ((String)value).trim();
          }
          values[keyCount] = value;
        }
      }
      try {
        // All key values of the row are matched together to give one colour. That colour goes to
        // the row background or the row foreground, depending on the parent's dynamic background
        // setting. When matching throws, the row is left unchanged.
        c = ruleMatcher.getMatchColor(values);
        if (getGridParent().isDynamicBackground()) {
          setRowBackgroundColor(c, rows);
        } else {
          setRowForegroundColor(c, rows);
        }
      } catch (ContextRuleException e) {
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#getType()
   */
  @Override
  public String getType() {
    return "Grid";
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#doRefreshUI()
   */
  @Override
  protected void doRefreshUI() {

    String rowHeadings = getGridParent().getRowHeadings();

    // Row headings come from a comma-separated string; for example, "A,B,C" gives three row
    // headers.
    if (!StringUtil.isNull(rowHeadings) && (rowHeadings.length() > 0)) {

      String[] rHeads = rowHeadings.split(",");
      List<String> rowHeads = Utils.buildStringList(rHeads);
      setRowHeaderValues(rowHeads);

    }

    // Each colour setting is applied only when the parent returns a non-null colour, so unset
    // colours keep the grid's current ones.
    Color c = getGridParent().getTextColor();
    if (c != null) {
      setAllCellForegroundColors(c);
    }

    c = getGridParent().getRowSelectColor();
    if (c != null) {
      setSelectionForeground(c);
    }
    c = getGridParent().getRowSelectBackgroundColor();
    if (c != null) {
      setSelectionBackground(c);
    }
    c = getGridParent().getBackgroundColor();
    if (c != null) {
      setAllCellBackgroundColors(c);
    }

    // The selection font keeps the grid's current font family and size and takes only its style
    // from the parent.
    Font newFont = new Font(getFont().getFamily(), getGridParent().getRowSelectFontStyle(), getFont().getSize());
    setSelectionFont(newFont);

    newFont = new Font(getGridParent().getFontFace(), getGridParent().getFontStyle(), getGridParent()
        .getFontSize());
    setAllCellFonts(newFont);

    setHeaderVisible(getGridParent().isShowHeader());

    int headHeight = getGridParent().getHeaderHeight();
    int fs = getGridParent().getFontSize();
    // A positive header height below the font size is raised to it; for example, 10 with font size
    // 12 becomes 12. Zero or negative heights pass through unchanged.
    if ((headHeight > 0) && (headHeight < fs)) {
      headHeight = fs;
    }
    setHeaderSize(headHeight);

    // The row heading width is given in characters and converted to pixels with the average
    // character width of getFont().
    int charWidth = FontUtils.getAveFontWidth(getFont());

    setRowHeaderWidth(getGridParent().getRowHeadingWidth() * charWidth);

    newFont = new Font(getGridParent().getHeaderFontFace(), getGridParent().getHeaderFontStyle(),
        getGridParent().getHeaderFontSize());
    c = getGridParent().getHeaderBackgroundColor();
    if (c != null) {
      setHeaderBackground(c);
    }
    setHeaderFont(newFont);
    c = getGridParent().getHeaderTextColor();
    if (c != null) {
      setHeaderForeground(c);
    }

    Color g = getGridParent().getGridColor();
    if (g != null) {
      setGridColor(getGridParent().getGridColor());
    }
    setShowHorizontalLines(getGridParent().isShowHorizontalGrid());
    setShowVerticalLines(getGridParent().isShowVerticalGrid());

    int rowHeight = getGridParent().getRowHeight();

    // Row heights of 0 or 1 keep the existing row height.
    if (rowHeight > 1) {
      setRowHeight(rowHeight);
    }

    // The parent's freeze column value is passed minus one, so 3 becomes 2.
    setLockedColumns(getGridParent().getFreezeColumn() - 1);

    if (isModelRefreshed()) {
      // Selection settings are only applied after a model refresh
      setAllowSelections(getGridParent().isAllowSelection());
      setAllowDeselections(getGridParent().isAllowDeselect());
      setAllowCellSelections(getGridParent().isAllowCellSelection());
      setAllowMultipleSelections(getGridParent().isAllowMultipleSelection());
    }

    // Scroll bar, resize, reordering and key search settings are applied on every refresh, unlike
    // the selection settings above.
    setShowScrollBar(getGridParent().isShowScrollBar());
    setShowHorizontalScrollBar(getGridParent().isShowHorizontalScrollBar());
    setAllowColumnResize(getGridParent().isAllowColumnResize());
    setShowRowResizeHandle(getGridParent().isShowRowResizeHandle());
    setAllowColumnReordering(getGridParent().isAllowColumnReordering());
    setKeySearch(getGridParent().isKeySearch());
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#doSizeColumnsToSpecs(int, int)
   */
  @Override
  protected void doSizeColumnsToSpecs(int charWidth, int padding) {

    TableColumnModel cm = getColumnModel();
    for (int x = 0; x < cm.getColumnCount(); x++) {

      // Loop through the columns and set their size based upon the column
      // spec passed (ColumnWidths). Remember the column in the table does not
      // necessarily correspond with the column specification passed, so the
      // spec is looked up by the column's model index.
      TableColumn column = cm.getColumn(x);

      List<String> colWidths = getGridParent().getColumnWidthsList();
      // The spec is found by the column's model index, so reordered or hidden columns still get
      // their own width.
      String columnWidth = Utils.getValue(colWidths, column.getModelIndex());

      if (!StringUtil.isNullOrEmpty(columnWidth)) {
        int newWidth, w;
        // A spec of 0 leaves the width untouched. Otherwise the width is characters times
        // charWidth plus padding; for example, 12 with charWidth 7 and padding 4 gives 88 pixels.
        if ((w = Integer.parseInt(columnWidth)) != 0) {
          // Calculate the width in pixels. Just get the average character
          // size and multiply for a rough guess.
          newWidth = (w * charWidth) + padding;
          column.setPreferredWidth(newWidth);
          column.setWidth(newWidth);
        }
      } else {
        // A column with no width spec defaults to 10 characters; for example, 10 * 7 + 4 = 74
        // pixels.
        int newWidth = (10 * charWidth) + padding;
        column.setPreferredWidth(newWidth);
        column.setWidth(newWidth);
      }
    }
  }

}
