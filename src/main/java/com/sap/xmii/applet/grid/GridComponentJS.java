package com.sap.xmii.applet.grid;

import com.sap.xmii.applet.common.JScriptable;

import java.awt.Color;

/**
 * Script-facing interface of the grid component. Column-wise values passed as strings are comma
 * separated lists with one entry per displayed column.
 */
public interface GridComponentJS extends JScriptable {

    /**
     * No-argument form, distinct from the string overload setColumnAlignments(String).
     */
    void setColumnAlignments();

    // GridComponentJS methods

    /**
	 * Sets the grid type<br>
	 * <b>Used by: iGrid</b>
	 * @param type GridValuesInterface.LIVE_MODE or HISTORY_MODE
	 */
	void setGridType(String type);

	/**
	 * Retrieves the grid type<br>
	 * <b>Used by: iGrid</b>
	 * @return The grid type
	 */
	String getGridType();

	/**
	 * Sets the columns displayed in the grid<br>
	 * <b>Used by: iGrid</b>
	 * @param columns The column numbers to be displayed separated by a comma (,) in a String format<br>
	 * The string can either be supplied by the user, or retrieved from the server if the column numbers are not supplied
	 */
	void setDisplayColumns(String columns);

	/**
	 * Retrieves the columns displayed in the grid<br>
	 * <b>Used by: iGrid</b>
	 * @return The column numbers seperated by a comma (,) in a string format
	 */
    String getDisplayColumns();

	/**
	 * Names of the columns in the current result.
	 */
	String[] getColumnNames();

	void setColumnHeadings(String headings);

	String getColumnHeadings();

	void setColumnFormats(String formats);

	String getColumnFormats();

	void setColumnAlignments(String alignment);

	String getColumnAlignments();

	/**
	 * Sets the row headings<br>
	 * <b>Used by: iChart</b>
	 * @param headings
	 */
	void setRowHeadings(String headings);

	/**
	 * Retrieves the row headings<br>
	 * <b>Used by: iChart</b>
	 * @return A string containing the row headings, delimited by a ","
	 */
    String getRowHeadings();

	/**
	 * The width of a row heading<br>
	 * <b>Used by: iGrid</b>
	 * @return The width of a row heading
	 */
	int getRowHeadingWidth();

	void setRowHeadingWidth(int i);

	/**
	 * Column numbers in the per-column getters and setters address one entry of the matching comma
	 * separated list.
	 */
	int getColumnWidth(int columnNumber);

	void setColumnWidth(int columnNumber, int width);

	String getColumnFormat(int columnNumber);

	void setColumnFormat(int columnNumber, String formatter);

	String getColumnHeading(int columnNumber);

	void setColumnHeading(int columnNumber, String heading);

	String getColumnAlignment(int columnNumber);

	void setColumnAlignment(int columnNumber, String alignment);

	void setColumnWidths(String widths);

	String getColumnWidths();

	void setDateFormat(String format);

	String getDateFormat();

	void setNumberFormat(String format);

	String getNumberFormat();

	void setTextColor(Color color);

	Color getTextColor();

	void setBackgroundColor(Color color);

	Color getBackgroundColor();

	void setGridColor(Color color);

	Color getGridColor();

	void setHeaderBackgroundColor(Color color);

	Color getHeaderBackgroundColor();

	void setHeaderTextColor(Color color);

	Color getHeaderTextColor();

	void setRowSelectColor(Color color);

	Color getRowSelectColor();

	void setRowSelectBackgroundColor(Color color);

	Color getRowSelectBackgroundColor();

	/**
	 * Columns, colors and values used for matching are given as parallel comma separated lists
	 * read in step with each other.
	 */
	void setMatchColumns(String convertStringToThreePositions);

	String getMatchColumns();

	void setMatchColors(String convertStringToThreePositions2);

	String getMatchColors();

	void setMatchValues(String values);

	String getMatchValues();

	void setShowVerticalGrid(boolean show);

	boolean isShowVerticalGrid();

	void setShowHorizontalGrid(boolean show);

	boolean isShowHorizontalGrid();

	void setFontFace(String font);

	String getFontFace();

	void setFontSize(int size);

	int getFontSize();

	void setFontStyle(int style);

	int getFontStyle();

	void setHeaderFontFace(String headerFont);

	String getHeaderFontFace();

	void setHeaderFontSize(int headerFontSize);

	int getHeaderFontSize();

	void setHeaderFontStyle(int headerFontStyle);

	int getHeaderFontStyle();

	void setRowSelectFontStyle(int style);

	int getRowSelectFontStyle();

	void setShowHeader(boolean show);

	boolean isShowHeader();

	void setRowHeight(int height);

	int getRowHeight();

	void setHeaderHeight(int height);

	int getHeaderHeight();

	boolean isAutoResizeColumns();

	void setAutoResizeColumns(boolean autoResize);

	boolean isAllowDeselect();

	void setAllowDeselect(boolean allowDeselect);

	boolean isAllowCellSelection();

	void setAllowCellSelection(boolean allow);

	boolean isAllowColumnResize();

	void setAllowColumnResize(boolean resize);

	boolean isAllowSelection();

	void setAllowSelection(boolean allow);

	boolean isAllowMultipleSelection();

	void setAllowMultipleSelection(boolean allowMultipleSelection);

	boolean isDynamicBackground();

	void setDynamicBackground(boolean dynamicBackground);

	/**
	 * Interval between automatic refreshes, in seconds.
	 */
	void setRefreshRate(int seconds);

	int getRefreshRate();

	boolean isAutoRefresh();

	void setAutoRefresh(boolean autoRefresh);

	int getRowCount();

	int getColumnCount();

	int getSelectedRow();
    
	void setSelectedRow(int row);

    void setSelectedCell(int row, int column);

	void deselectAllRows();

	int getSelectedRowCount();
    
    /**
     * Index into the current selection, as opposed to a row number.
     */
    int getSelectedRowAt( int inx );

	/**
	 * Column up to which columns stay fixed while scrolling horizontally.
	 */
	int getFreezeColumn();

	void setFreezeColumn(int column);

	boolean isWordWrap();

	void setWordWrap(boolean wordWrap);

	boolean isHardWrap();

	void setHardWrap(boolean hardWrap);

	boolean isKeySearch();

	void setKeySearch(boolean keySearch);

	int getFirstVisibleRow();

	/**
	 * Scrolls the grid so that the given row becomes the first one shown.
	 */
	void setFirstVisibleRow(int rowToScrollTo);

	int getVisibleRows();

	/**
	 * Row comes first here, but setCellValue below takes column first.
	 */
	String getCellValue(int row, int column);

	String getSelectedCellValue(int column);

	int findColumnNumber(String getEvtColumnName);

	String getCellValueByName(int row, String columnName);

	String getSelectedCellValueByName(String columnName);

	/**
	 * Argument order is column, then row, unlike getCellValue and the color setters.
	 */
	void setCellValue(int column, int row, String cellValue);

	void setCellBackgroundColor(int row, int columnm, Color color);

	void setCellColor(int row, int column, Color color);

	/**
	 * Same as the Color variants, with the color given as a string.
	 */
	void setCellBackgroundColorAsString(int row, int columnm, String color);

	void setCellColorAsString(int row, int column, String color);

	/**
	 * Removes the row from the displayed data.
	 */
	void deleteRow(int row);

	void setEnableShowDetail(boolean enable);

	boolean isEnableShowDetail();

	void setEnableMenu(boolean enable);

	boolean isEnableMenu();

	int getSelectedColumn();

	String getColumnName(int columnNumber);

	String getSelectedColumnName();

	void setShowTimeControl(boolean show);

	boolean isShowTimeControl();

	boolean isInitialUpdate();

	void setInitialUpdate(boolean initialUpdate);

	/**
	 * Row and column of the last selected cell, as used by cell selection and double click events.
	 */
	int getSelectedCellRow();

	int getSelectedCellColumn();

	/**
	 * Sets/gets title
	 */
	void setTitle(String title);
	String getTitle();

	void setUseLocaleFormat(boolean useLocaleFormat);
	boolean isUseLocaleFormat();

	/**
	 * Sets/gets administrative area visibility
	 */
	void setShowAppToolBar(boolean show);
	boolean isShowAppToolBar();

	/**
	 * Sets/gets message area visibility
	 */
	void setShowMessageArea(boolean show);
	boolean isShowMessageArea();

	/**
	 * Sets/gets row resize visibility
	 */
	void setShowRowResizeHandle(boolean show);
	boolean isShowRowResizeHandle();

	/**
	 * Sets/gets title area visibility
	 */
	void setShowTitleArea(boolean show);
	boolean isShowTitleArea();

	/**
	 * Sets/gets time position
	 */
	void setTimePosition(int timePosition);
	int getTimePosition();

	/**
	 * Sets/gets whether all headings are centered
	 */
	void setAlwaysCenterColumnHeadings(boolean alwaysCenterColumnHeadings);
	boolean isAlwaysCenterColumnHeadings();

	/**
	 * Set which columns should be rendered as boolean values.  The supplied string
	 * is converted to a boolean array.  A null string means no columns are
	 * rendered as boolean values.
	 *
	 * @param columnsAsBoolean	Comma-separated string of columns (1,0,1,-1,0).
	 */
	void setShowColumnsAsBoolean(String columnsAsBoolean);

	/**
	 * Set whether a column should be rendered as boolean values.
	 *
	 * @param column	Column number to modify (starts at 0).
	 * @param asBoolean	Flag to show column as boolean or not.
	 */
	void setShowColumnAsBoolean(int column, boolean asBoolean);

	/**
	 * Get whether a column should be rendered as boolean values.
	 *
	 * @param column	Column number (starts at 0).
	 * @return Flag to show column as boolean or not.
	 */
	boolean getShowColumnAsBoolean(int column);

	/**
	 * Get a comma-separated string of columns to show as boolean (1,0,1,-1,0,-1).
	 *
	 * @return String of valid entries.
	 */
	String getShowColumnsAsBoolean();
	
	/**
	 * Valid matching modes: CELL_MODE, COLUMN_MODE
	 * @return The match mode 
	 */
	String getMatchMode();
	
	/**
	 * Read-only settings that steer how match values are compared and formatted.
	 */
	String getStringMatchType();
	
	String getMatchValuesFormat();

}
