package com.sap.xmii.applet.grid;

import com.sap.lhcommon.collection.GrowingArrayList;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.common.AppletLogger;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.ExtendedDisplayPropertyConsumer;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.grid.base.types.BaseGrid;
import com.sap.xmii.applet.grid.base.types.ColumnLightsGrid;
import com.sap.xmii.applet.grid.base.types.EmbeddedLightsGrid;
import com.sap.xmii.applet.grid.base.types.Grid;
import com.sap.xmii.applet.grid.base.types.LightsGrid;
import com.sap.xmii.applet.grid.base.types.MultiLightsGrid;
import com.sap.xmii.applet.grid.base.types.ScoreboardGrid;
import com.sap.xmii.applet.grid.base.types.VerticalGrid;
import com.sap.xmii.applet.grid.base.types.VerticalScoreboardGrid;
import com.sap.xmii.applet.grid.event.GridEventListener;
import com.sap.xmii.applet.grid.models.DataModel;
import com.sap.xmii.applet.grid.util.Utils;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.timebar.TimeBarEvent;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.context.ContextRuleMatcher;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.applet.util.context.rules.ContextParser;
import com.sap.xmii.applet.util.context.rules.ContextParserUtils;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.protocol.ResultModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Facade between the applet and the concrete grid: it stores display properties, builds the
 * BaseGrid for the current mode and maps the 1-based row and column numbers of its public API to
 * the 0-based indexes of the table.
 */
public class GridComponent implements ExtendedDisplayPropertyConsumer, GridComponentJS, TimeBarEventListener
{
    public  static final String MODE_SCOREBOARD="Scoreboard";
    public  static final String MODE_GRID="Grid";
    public  static final String MODE_VERTICAL_SCOREBOARD="VerticalScoreboard";
    public  static final String MODE_VERTICAL_GRID="VerticalGrid";
    public  static final String MODE_LIGHTS="Lights";
    public  static final String MODE_MULTI_LIGHTS="MultiLights";
    public  static final String MODE_EMBEDDED_LIGHTS="EmbeddedLights";
    public  static final String MODE_COLUMN_LIGHTS="ColumnLights";

    public static final int MAX_COLUMNS = 255;
    public static final String DEFAULT_NUMBER_FORMAT = "0.00";
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";

    private BaseGrid table;

    private JPanel displayPanel;
    private String displayColumns;

    private String columnWidths;
    private String columnFormats;
    private String columnHeadings;
    private String columnAlignments;
    private String columnBooleans;

    private List<String> colWidths = new GrowingArrayList();
    private List<String> colFormats = new GrowingArrayList();
    private List<String> colHeads = new GrowingArrayList();
    private List<String>colAligns = new GrowingArrayList();
    private List<Boolean> colBooleans = new GrowingArrayList();
    private List<String> matchColorsList = new GrowingArrayList();
    private List<String> matchColumnsList = new GrowingArrayList();
    private List<String> matchValuesList = new GrowingArrayList();

    private String mode;

    private DataQuery query;

    private Color backgroundColor;

    private String fontFace;

    private int fontSize;

    private int fontStyle;

    private int freezeColumn;

    private Color gridColor;

    private Color headerBackground;

    private String headerFontFace;

    private int headerFontSize;

    private int headerFontStyle;

    private int headerHeight;

    private Color headerTextColor;

    private String matchColors;

    private String matchColumns;

    private String matchValues;

    private String matchMode;
    private String stringmatchType;

    private String matchValuesFormat;
    private String numberFormat;

    private int rowHeadingWidth;

    private String rowHeadings;

    private int rowHeight;

    private Color rowSelectionBackground;

    private Color rowSelectColor;

    private int rowSelectFontStyle;

    private Color textColor;

    private boolean isAllowedCellSelects;

    private boolean isAllowedColumnResize;

    private boolean isAllowedDeselects;

    private boolean isAllowedMultiSelects;

    private boolean isAllowedSelects;

    private boolean isAutoResizeColumns;

    private boolean isDynamicBackground;

    private boolean isMatchValuesFormat;

    private boolean isHardWrap;

    private boolean isKeySearch;

    private boolean isShowHeader;

    private boolean isShowHorizGrid;

    private boolean isShowVertGrid;

    private boolean isWordWrap;

    private boolean isAllowedSorting;

    private boolean showHorzScrollBar;

    private boolean showVertScrollBar;

    private boolean isRaisedHeaders;

    private boolean ZeroBasedHeaderPosition;

    private Locale locale;

    private ContextRuleMatcher matcher;

    private GridApplet parent;
    // Support for registered property change listeners
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private ResultModel resultModel;

    private boolean showRowResizeHandle;

	private boolean isAllowColumnReordering;



	private JPopupMenu popupMenu;



	private boolean alwaysCenterColumnHeadings;

    /**
     * Negative font style and header font values mean "use the table's own font" in the getters.
     * Null colors leave the grid's defaults in place.
     */
    public GridComponent(GridApplet parentComponent, DataQuery dataQuery)
    {
		// this just sets up the initial state so things aren't "null" before they can be used.
    	this.mode = MODE_GRID;
		this.fontSize = 10;
		this.headerHeight = 16;
		this.fontStyle = -1;
		this.headerFontSize = -1;
		this.headerFontStyle =-1;
		this.rowHeight = 16;
		this.rowHeadingWidth = 16;
		this.backgroundColor = null;
		this.headerBackground = null;
		this.headerTextColor = null;
		this.textColor = null;
		this.freezeColumn = 0;
		this.numberFormat = DEFAULT_NUMBER_FORMAT;
		this.displayPanel = new JPanel(new BorderLayout());
		this.showHorzScrollBar = true;
		this.showVertScrollBar = true;
		this.isAllowedSorting = true;
		this.isShowHeader = true;
		this.isShowHorizGrid = true;
		this.isShowVertGrid = true;
		this.isRaisedHeaders = true;
		this.ZeroBasedHeaderPosition= false;
		this.matchMode = "";
		this.stringmatchType= "";
		this.matchValuesFormat= "";
		this.query = dataQuery;
		this.parent = parentComponent;
    }

    public void buildGUI()
    {
		checkGridType();
    }

    public ILogger getLogger()
    {
    	return this.parent.getLogger();
    }

    // Adds a PropertyChangeListener object in the list of listeners
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
    	changes.addPropertyChangeListener(l);
    }

    // removes a PropertyChangeListener object from the list of listeners
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
    	changes.removePropertyChangeListener(l);
    }

    public void setShowAppToolBar(boolean show)
    {
    	parent.setShowAppToolBar(show);
    }

    public boolean isShowAppToolBar()
    {
    	return parent.isShowAppToolBar();
    }

    public void setShowTimeControl(boolean show)
    {
    	parent.setShowTimeControl(show);
    }

    public boolean isShowMessageArea()
    {
    	return parent.isShowMessageArea();
    }

    public void setShowMessageArea(boolean show)
    {
    	parent.setShowMessageArea(show);
    }

    public boolean isShowTitleArea()
    {
    	return parent.isShowTitleArea();
    }

    public void setShowTitleArea(boolean show)
    {
    	parent.setShowTitleArea(show);
    }

	public Component getDisplayComponent()
	{
		return displayPanel;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public Locale getLocale()
	{
		// Locale.US is used until a locale is set.
		return locale == null ? Locale.US : locale;
	}

	public void setAllowSorting(boolean allow)
	{
		this.isAllowedSorting = allow;
	}

	public boolean isAllowSorting()
	{
		return this.isAllowedSorting;
	}

    public void setDisplayColumns(String cols)
    {
        this.displayColumns = cols;
    }

    public String getDisplayColumns()
    {
    	return this.displayColumns;
    }

    public void setColumnWidth (int col, String width)
    {
    	if(!isColInRange(col))
    		return;

    	colWidths.set(col -1, width);
    }

    /**
     * col is 1-based. Returns -1 when there is no entry. A stored value that is not a number
     * throws NumberFormatException.
     */
    public int getColumnWidth(int col)
    {
    	if (!Utils.checkList(col, colWidths))
    		return -1;

    	return Integer.parseInt(colWidths.get(col - 1));
    }

    /**
     * Splits on commas with no trimming. Null or empty gives an empty list, and unset columns are
     * then treated as having no width.
     */
    public void setColumnWidths(String widths)
	{
		this.columnWidths = widths;

		if (!StringUtil.isNullOrEmpty(widths))
		{
			String[] items = widths.split(",");
			this.colWidths = Utils.buildStringList(items);
		} else
		{
			// create an empty list.
			colWidths = new GrowingArrayList<String>();
		}
	}

	public String getColumnWidths()
	{

		return columnWidths;
	}

    public void setShowColumnAsBoolean (int col, boolean show)
    {
    	if (!isColInRange(col))
    		return;

    	colBooleans.set(col-1, show);
    }

    public boolean getShowColumnAsBoolean(int col)
    {
    	if (!Utils.checkList(col, colBooleans))
    		return false;

    	return colBooleans.get(col - 1).booleanValue();
    }

    public void setShowColumnsAsBoolean(String booleans)
    {
    	this.columnBooleans = booleans;
		if (!StringUtil.isNullOrEmpty(booleans))
		{
			String[] items = booleans.split(",");
			this.colBooleans = Utils.buildBooleanList(items);
		} else
		{
			// create an empty list.
			colBooleans = new GrowingArrayList<Boolean>();
		}
	}

	public String getShowColumnsAsBoolean()
	{

		return columnBooleans;
	}

	public void setColumnFormat (int col, String format)
	{
		if(!isColInRange(col))
			return;

    	colFormats.set(col-1, format);
	}

    public void setColumnFormats(String formats)
	{
		this.columnFormats = formats;
		if (!StringUtil.isNullOrEmpty(formats))
		{
			String[] items = formats.split(",");
			this.colFormats = Utils.buildStringList(items);
		} else
		{
			// create an empty list.
			colFormats = new GrowingArrayList<String>();
		}
	}


    /**
     * The raw string is kept as "" in place of null, unlike the other list setters.
     */
    public void setColumnAlignments(String alignments)
	{
		if (alignments != null && !StringUtil.isNullOrEmpty(alignments))
		{
			String[] items = alignments.split(",");
			this.colAligns = Utils.buildStringList(items);
		} else {
			// create an empty list.
			colAligns = new GrowingArrayList<String>();
		}
		this.columnAlignments = alignments == null? "" : alignments;
	}

	public String getColumnAlignments()
	{
		return this.columnAlignments;
	}

	public void setColumnAlignment(int col, String alignment)
	{
		if (!isColInRange(col))
			return;

    	colAligns.set(col-1, alignment);
	}


    public void setGridType(String type)
    {
    	if (! StringUtil.isNullOrEmpty(type))
    	this.mode=type;
    }


    /**
     * Builds a fresh matcher from the current number format, date format and match properties, so
     * any matcher set through setRuleMatcher is replaced on every full draw.
     */
    private void setupColorContext() {
		matcher = new ContextRuleMatcher();
	    ContextParser parser = new ContextParser(parent.getLogger(), parent.getLocale());
	    parser.configureRules(null, getNumberFormat(), getDateFormat(), getMatchColumns(), getMatchColors(), getMatchValues(), matcher);
	}

    public boolean isAllowColumnReordering() {
    	return this.isAllowColumnReordering;
    }

    public String getColumnFormats()
	{
		return this.columnFormats;
	}

	public void setColumnHeading(int col, String heading)
	{
		if( isZeroBasedHeaderPosition() ) {
			if(!isColInRange(col + 1,true)) {
				if(parent != null) {
					if(parent instanceof BaseApplet) {
						AppletLogger log = ((BaseApplet) parent).getLogger();
						if(log != null && log.isDebug()) {
							log.debug("assigning column header out of range: " + (col + 1) + ", " + heading);
						}
					}
				}
			}
			// In zero-based mode the column is used as the list index as is, so column 0 is the
			// first heading. The range check here only logs at debug level and never stops the
			// assignment.
			colHeads.set(col, heading);
		} else {
			// An out-of-range column is only logged, and the heading is still stored at col - 1.
			// For example, a column of 0 gives index -1.
			if(!isColInRange(col)) {
				if(parent != null) {
					if (parent instanceof BaseApplet) {
						AppletLogger log = ((BaseApplet) parent).getLogger();
						if (log != null && log.isDebug()) {
							log.debug("assigning column header out of range: " + col + ", " + heading);
						}
					}
				}
			}
			colHeads.set(col - 1, heading);
		}
	}

	public void setColumnHeadings(String headings)
	{
		this.columnHeadings = headings;
		if (!StringUtil.isNullOrEmpty(headings))
		{
			String[] items = headings.split(",");
			this.colHeads = Utils.buildStringList(items);
		} else
		{
			// create an empty list.
			colHeads = new GrowingArrayList<String>();
		}
	}

	public String getColumnHeadings()
	{

		return this.columnHeadings;
	}

	/**
	 * Set the column width of the specified column number - in pixels.
	 *
	 * @param col
	 *            Column number, 1 based.
	 * @param width
	 *            Column width value
	 */
	public void setColumnWidth(int col, int width)
	{
		if (!isColInRange(col))
			return;

		colWidths.set(col - 1, Integer.toString(width));
	}

	/**
	 * Get the alignment based upon data type
	 *
	 * @param type
	 *            column data type
	 */
	public int getDefaultAlignment(int type)
	{

		switch (type)
		{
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
	 * convert the aligment string to a constant value.
	 *
	 * @param align
	 */
	public int parseAlign(String align)
	{
		final int LEFT = SwingConstants.LEADING;
		final int RIGHT = SwingConstants.TRAILING;
		final int CENTER = SwingConstants.CENTER;

		if (align == null)
			return -1;
		if (align.equals("L"))
			return LEFT;
		if (align.equals("C"))
			return CENTER;
		if (align.equals("R"))
			return RIGHT;

		return -1;
	}


	/**
	 * Resets table to null first. A mode that matches none of the constants, ignoring case, leaves
	 * table null, and later calls on it then fail.
	 */
	private synchronized void checkGridType()
    {
    	String gridType = getGridType();
    	table=null;

    	if(gridType.equalsIgnoreCase(MODE_GRID)) {
    		table=new Grid(this);
    	}
    	else if(gridType.equalsIgnoreCase(MODE_VERTICAL_GRID)) {
    		table=new VerticalGrid(this);
    	}
    	else if(gridType.equalsIgnoreCase(MODE_SCOREBOARD)) {
    		table=new ScoreboardGrid(this);
    	}
		else if(gridType.equalsIgnoreCase(MODE_LIGHTS)) {
			table=new LightsGrid(this);
		}
    	else if(gridType.equalsIgnoreCase(MODE_MULTI_LIGHTS)) {
    		table=new MultiLightsGrid(this);
    	}
    	else if( gridType.equalsIgnoreCase(MODE_VERTICAL_SCOREBOARD)){
    		table = new VerticalScoreboardGrid(this);
    	}
    	else if(gridType.equalsIgnoreCase(MODE_COLUMN_LIGHTS)) {
    		table=new ColumnLightsGrid(this);
    	}
    	else if(gridType.equalsIgnoreCase(MODE_EMBEDDED_LIGHTS)) {
    		table=new EmbeddedLightsGrid(this);
    	}
    }


	/**
	 * Any command other than 1 rebuilds the grid for the current mode and rewires its model, color
	 * rules, context menu and listener. Command 1 only refreshes the existing table, so it needs
	 * an earlier full draw to have created it.
	 */
	public void drawUI(int command) throws Exception
	{
		// command 1 only refreshes the existing grid
		if(command != BaseApplet.REFRESH_UI_ONLY)
		{
			// Mode and match properties may have changed since the last draw, so the grid and the
			// color rule matcher are built again before the model is handed over.
			checkGridType();
			setupColorContext();
			table.setResultModel(this.resultModel);
			table.setModelRefreshed(true);
			table.setContextRuleMatcher(matcher);
			table.setContextMenu(popupMenu);
			table.addGridEventListener(parent);
			table.refreshUI();
		}
		else
		{
			table.refreshUI(false);
		}

		// The panel is swapped on the UI thread. The old scroll pane is removed before the new one
		// is added so only one grid is in CENTER.
		AppletUIUtilities.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				displayPanel.removeAll();
				displayPanel.revalidate();
				displayPanel.add(table.getEnclosingScrollPane(), BorderLayout.CENTER);
				displayPanel.revalidate();
				displayPanel.invalidate();
			}
		});
	}


	/**
	 * Delete the specified row.
	 *
	 * @param row
	 *            row to delete, 1 - {@link #getRowCount()}.
	 */
	public void deleteRow(int row)
	{
		if (!isRowInRange(row))
			return;

		table.deleteRow(row - 1);
	}

	/**
	 * Deselect all rows
	 */
	public void deselectAllRows()
	{
		table.clearSelection();
	}

	/**
	 * Returns column number
	 *
	 * @param colName
	 *            Column name to be matched
	 * @return Column number, 1 based
	 */
	public int findColumnNumber(String colName)
	{
		// Converts the 0-based table index to 1-based, so an unknown name returns 0.
		return table.getColumnIndex(colName) + 1;
	}

	/**
	 * Gets the background color of the grid.
	 *
	 * @see #setBackgroundColor(Color)
	 * @return the background color of the grid
	 */
	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	/**
	 * Set the center column heading flag.
	 *
	 * @param center always center heading
	 */
	public void setAlwaysCenterColumnHeadings(boolean center)
	{
		this.alwaysCenterColumnHeadings = center;
	}

	/**
	 * Get the center column heading flag.
	 *
	 * @return always center heading
	 */
	public boolean isAlwaysCenterColumnHeadings()
	{
		return this.alwaysCenterColumnHeadings;
	}

	/**
	 * row and col are 1-based. Any error message on the parent makes this return the fixed text in
	 * place of cell data. Out-of-range cells give "", and values are trimmed.
	 */
	public String getCellValue(int row, int col)
	{
		if (parent.hasErrorMessage())
			return "No Data Available";

		if (!isColInRange(col) || !isRowInRange(row))
			return "";
		String value = table.getCellValue(row - 1, col - 1);

		return value == null ? "" : value.trim();

	}

	public String getCellValueByName(int row, String colName)
	{
		// An unknown name gives index -1, so the column becomes 0, fails the range check and
		// yields "".
		return getCellValue(row, (table.getColumnIndex(colName) + 1));
	}

	public String getColumnAlignment(int col)
	{
		if (!Utils.checkList(col, colAligns))
			return "";

		return colAligns.get(col - 1);
	}

	/**
	 * Adds one to the model's column count while row headings are set or the table shows column
	 * headings, so the heading column is counted too.
	 */
	public int getColumnCount()
	{
		int count = table.getModel().getColumnCount();
		if (isColumnHeadingsShowing())
			return count+1;

		return count;
	}

	private boolean isColumnHeadingsShowing()
	{
		return !StringUtil.isNullOrEmpty(rowHeadings) || table.isShowColumnHeadings();
	}

	public String getColumnFormat(int col)
	{
		if (!Utils.checkList(col, colFormats))
			return "";

		return colFormats.get(col - 1);
	}

	public String getColumnHeading(int col)
	{
		if (!isZeroBasedHeaderPosition()){
			if(!Utils.checkList(col, colHeads)) {
				return "";
			}
			return colHeads.get(col-1);
		} else {
			// In zero-based mode the index is checked against MAX_COLUMNS and not against the list
			// size; the growing list is relied on for indexes past its current end.
			if(col >= 0 && col < MAX_COLUMNS ) {
				return colHeads.get(col);
			} else {
				return "";
			}

		}


	}


	public String getColumnName(int col)
	{

		if (!isColInRange(col))
			return "";

		String name = table.getColumnNameAt(col-1);

		return name == null ? "" : name;
	}

	public String[] getColumnNames()
	{
		return table.getColumnNames().toArray(new String[0]);
	}

	public String getDateFormat()
	{
		return parent.getDateFormat();
	}

	public int getFirstVisibleRow()
	{
		return table.getFirstVisibleRow();
	}

	public String getFontFace()
	{
		return fontFace;
	}

	/**
	 * Returns the font size used for the grid fonts.
	 *
	 * @return the configured font size, or the size of the table font when none is set. This property is set to 10 by default.
	 */
	public int getFontSize()
	{
		return fontSize < 0 ? table. getFont().getSize() : fontSize;
	}

	/**
	 * Returns the font style used for the grid fonts.
	 *
	 * @see #setFontStyle(int)
	 * @return the configured font style, or the style of the table font when none is set.
	 */
	public int getFontStyle()
	{
		return fontStyle < 0 ? table.getFont().getStyle() : fontStyle;
	}

	/**
	 * Gets the column number up to which the grid is frozen.
	 *
	 * @see #setFreezeColumn(int)
	 * @return the column number up to which the grid is frozen; 0 when not frozen. This property is set to 0 by default.
	 */
	public int getFreezeColumn()
	{
		// Negative freeze values read as 0, which means not frozen.
		return freezeColumn < 0 ? 0 : freezeColumn;
	}

	/**
	 * Gets color of grid lines.
	 *
	 * @see #setGridColor(Color)
	 * @return the color of the grid lines
	 */
	public Color getGridColor()
	{
		return gridColor;
	}

	/**
	 * Returns the mode the Grid is displayed in. The possible modes are Scoreboard, Grid, VerticalGrid, Lights, MultiLights, VerticalScoreboard, ColumnLights and EmbeddedLights.
	 *
	 * @return grid mode value
	 */
	@Override
	public String getGridType()
	{
		return mode;
	}


	/**
	 * Gets the background color used to fill the cells in the header row.
	 *
	 * @see #setHeaderBackgroundColor(Color)
	 * @return the background color of the header row
	 */
	public Color getHeaderBackgroundColor()
	{
		return headerBackground;
	}

	/**
	 * Returns the font name for the font used for the header in the grid.
	 *
	 * @see #setHeaderFontFace(String)
	 * @return the Header Font Face used in the grid. If not set, the font family of the table header is returned.
	 */
	public String getHeaderFontFace()
	{
		return headerFontFace == null ? table.getTableHeader().getFont().getFamily() : headerFontFace;
	}

	/**
	 * Returns the font size to be used for the Header text in the grid.
	 *
	 * @see #setHeaderFontSize(int)
	 * @return the Header Font Size used in the grid. If not set, the font size of the table header is returned.
	 */
	public int getHeaderFontSize()
	{
		return headerFontSize < 0 ? table.getTableHeader().getFont().getSize() : headerFontSize;
	}

	/**
	 * Returns the fontstyle to be used for the header text in the grid.
	 *
	 * @see #setHeaderFontStyle(int)
	 * @return the Header Font Style used in the grid. If not set, the font style of the table header is returned.
	 */
	public int getHeaderFontStyle()
	{
		return headerFontStyle < 0 ? table.getTableHeader().getFont().getStyle() : headerFontStyle;
	}

	/**
	 * Returns the height of all the cells of the grid's header row.
	 *
	 * @see #setHeaderHeight(int)
	 * @return the height of the header row cells. By default this property is set to 16.
	 */
	public int getHeaderHeight()
	{
		return headerHeight;
	}

	/**
	 * Gets the color of the text in the header row.
	 *
	 * @see #setHeaderTextColor(Color)
	 * @return the color of the text in the header row
	 */
	public Color getHeaderTextColor()
	{
		return headerTextColor;
	}

	/**
	 * Gets the values of MatchColors used to set the coloring criteria.
	 *
	 * @see #setMatchColors(String)
	 * @return the comma separated <code>MatchColors</code> used to set the coloring criteria for the grid. The values are mapped one-to-one to the <code>MatchColumns</code> and <code>MatchValues</code> properties.
	 */
	public String getMatchColors()
	{
		return matchColors;
	}

	/**
	 * Returns MatchColumn values.
	 *
	 * @return MatchColumn
	 */
	public String getMatchColumns()
	{
		return matchColumns;
	}

	/**
	 * Gets the values of MatchValues used to set the coloring criteria.
	 * @see #setMatchValues
	 * @return the formatted match values when {@link #isMatchValuesFormat()} is set, otherwise the <code>MatchValues</code> as set.
	 */
	public String getMatchValues()
	{
		// When the flag is set, the values built up by setMatchValues are returned in place of the
		// raw string. This is also what the color rules get.
		if(isMatchValuesFormat())
		{
			return matchValuesFormat;
		}
		return matchValues;
	}

	public String getMatchMode()
	{
		return matchMode;
	}

	public String getStringMatchType()
	{
		return stringmatchType;
	}

	public String getMatchValuesFormat()
	{
		return matchValuesFormat;
	}

	public String getNumberFormat()
	{
		return this.numberFormat == null ? DEFAULT_NUMBER_FORMAT : this.numberFormat;
	}

	public int getRefreshRate()
	{
		return parent.getRefreshRate();
	}

	public int getRowCount()
	{
		return table.getRowCount();
	}

	/**
	 * Gets the width of the row heading.
	 *
	 * @see #setRowHeadingWidth(int)
	 * @return the width of the row heading. This property is set to 16 by default.
	 */
	public int getRowHeadingWidth()
	{
		return rowHeadingWidth;
	}

	/**
	 * Returns the comma separated list of values describing the contents of the row headings in the grid.
	 *
	 * @return the row headings value
	 */
	public String getRowHeadings()
	{
		return rowHeadings;
	}

	/**
	 * @return <code>RowHeight</code> value of row
	 */
	public int getRowHeight()
	{
		return rowHeight;
	}

	/**
	 * Gets the background color used to fill the cells in the Selected Row.
	 *
	 * @see #setRowSelectBackgroundColor(Color)
	 * @return the background color of the selected row
	 */
	public Color getRowSelectBackgroundColor()
	{
		return rowSelectionBackground;
	}

	/**
	 * Gets the Row Select Text Color.
	 *
	 * @see #setRowSelectColor(Color)
	 * @return the color of the text in the selected row
	 */
	public Color getRowSelectColor()
	{
		return rowSelectColor;
	}

	/**
	 * Returns the font style of the selected row in the grid.
	 *
	 * @see #setRowSelectFontStyle(int)
	 * @return the <code>Row Select Font Style</code> used in the grid.
	 */
	public int getRowSelectFontStyle()
	{
		return rowSelectFontStyle;
	}

	/**
	 * A table value of -1 means no selected cell and is mapped to 0; otherwise the index is made
	 * 1-based.
	 */
	public int getSelectedCellColumn()
	{
		int col = table.getSelectedCellColumn();
		if (col == -1)
			return 0;

		return col + 1;
	}

	public int getSelectedCellRow()
	{
		int row = table.getSelectedCellRow();
		if (row == -1)
			return 0;

		return row + 1;
	}

	public String getSelectedCellValue(int col)
	{
		return getCellValue(getSelectedRow(), col);
	}

	public String getSelectedCellValueByName(String colName)
	{
		int col = findColumnNumber(colName);
		return getSelectedCellValue(col);
	}

	/**
	 * Unlike the other selection getters, -1 is not special-cased, so no selection gives 0 through
	 * the +1 alone.
	 */
	public int getSelectedColumn()
	{
		return table.getSelectedColumn() + 1;
	}

	public String getSelectedColumnName()
	{
		return table.getSelectedColumnName();
	}

	public int getSelectedRow()
	{
		int row = table.getSelectedRow();
		if (row == -1)
			return 0;

		return row + 1;
	}

	/**
	 * index is 1-based within the selected rows. For example, index 2 with selected rows {3, 7}
	 * returns 8. Out-of-range indexes give 0.
	 */
	public int getSelectedRowAt(int index)
	{
		int rows[] = table.getSelectedRows();
		if (index > 0 && index <= rows.length)
			return rows[index - 1] + 1;

		return 0;
	}

	public int getSelectedRowCount()
	{
		return table.getSelectedRowCount();
	}

	/**
	 * Gets color of text within cells.
	 *
	 * @see #setTextColor(Color)
	 * @return the color of the text in the grid
	 */
	public Color getTextColor()
	{
		return textColor;
	}

	public int getVisibleRows()
	{
		return table.getVisibleRows();
	}

	public boolean isAllowCellSelection()
	{
		return isAllowedCellSelects;
	}

	public boolean isAllowColumnResize()
	{
		return isAllowedColumnResize;
	}

	public boolean isAllowDeselect()
	{
		return isAllowedDeselects;
	}

	public boolean isAllowMultipleSelection()
	{
		return isAllowedMultiSelects;
	}

	public boolean isAllowSelection()
	{
		return isAllowedSelects;
	}

	public boolean isAutoRefresh()
	{
		return parent.isAutoRefresh();
	}


	public void setAsyncRefresh(boolean isAsync) {
	    parent.setAsyncRefresh(isAsync);
    }
	public boolean isAsyncRefresh() {
		return parent.isAsyncRefresh();
    }

	public boolean isAutoResizeColumns()
	{
		return isAutoResizeColumns;
	}

	public boolean isDynamicBackground()
	{
		return isDynamicBackground;
	}


	public boolean isMatchValuesFormat()
	{
		return isMatchValuesFormat;
	}

	public boolean isEnableMenu()
	{
		return parent.isEnableMenu();
	}

	public boolean isEnableShowDetail()
	{
		return parent.isEnableShowDetail();
	}

	public boolean isHardWrap()
	{
		return isHardWrap;
	}

	public boolean isInitialUpdate()
	{
		return parent.isInitialUpdate();
	}

	public boolean isKeySearch()
	{
		return isKeySearch;
	}

	public boolean isShowHeader()
	{
		return isShowHeader;
	}

	public boolean isShowHorizontalGrid()
	{
		return isShowHorizGrid;
	}

	public boolean isShowTimeControl()
	{
		return parent.isShowTimeControl();
	}

	public boolean isShowVerticalGrid()
	{
		return isShowVertGrid;
	}

	public boolean isWordWrap()
	{
		return isWordWrap;
	}

	public void setAllowColumnReordering(boolean allow)
	{
		this.isAllowColumnReordering = allow;

	}

	public void setAllowCellSelection(boolean newVal)
	{
		isAllowedCellSelects = newVal;
	}

	public void setAllowColumnResize(boolean newVal)
	{
		isAllowedColumnResize = newVal;
	}

	public void setAllowDeselect(boolean newVal)
	{
		isAllowedDeselects = newVal;
	}

	public void setAllowMultipleSelection(boolean newVal)
	{
		isAllowedMultiSelects = newVal;
	}

	public void setAllowSelection(boolean newVal)
	{
		isAllowedSelects = newVal;
	}

	public void setAutoRefresh(boolean auto)
	{
		parent.setAutoRefresh(auto);
	}

	public void setAutoResizeColumns(boolean newVal)
	{
		isAutoResizeColumns = newVal;
	}

	/**
	 * Sets the background color of the grid.
	 *
	 * @param colorNew
	 *            the background color
	 * @see #getBackgroundColor()
	 */
	public void setBackgroundColor(Color colorNew)
	{
		backgroundColor = colorNew;
	}

	public void setCellBackgroundColor(int row, int col, Color bclr)
	{
		if (!isColInRange(col) || !isRowInRange(row))
			return;
		table.setCellBackgroundColor(bclr, row - 1, col - 1);
	}

	public void setCellBackgroundColorAsString(int row, int col, String color)
	{
		if (!isColInRange(col) || !isRowInRange(row))
			return;
		table.setCellBackgroundColor(LHUtilFunctions.colorFromString(color), row - 1, col - 1);
	}

	public void setCellColor(int row, int col, Color fclr)
	{
		if (!isColInRange(col) || !isRowInRange(row))
			return;

		table.setCellForegroundColor(fclr, row - 1, col - 1);
	}

	public void setCellColorAsString(int row, int col, String color)
	{
		if (!isColInRange(col) || !isRowInRange(row))
			return;

		table.setCellForegroundColor(LHUtilFunctions.colorFromString(color), row - 1, col - 1);
	}

	/**
	 * The row is 1-based. When the row is out of range a single empty row is appended, and the
	 * write still goes to row - 1. That lands in the new row only when row is exactly one past the
	 * last row.
	 */
	public void setCellValue(int row, int column, String value)
	{
		if (!isColInRange(column))
			return;

		if (!isRowInRange(row))
			addRow();

		String cellValue;
		if (value == null)
			cellValue = "";
		else
			cellValue = value;

		table.getModel().setValueAt(new CellValue(cellValue, cellValue), row - 1, column - 1);
	}

	/**
	 * Resets all column alignments to the configured ones.
	 */
	public void setColumnAlignments()
	{
		table.resetColumnAlignments();
	}

	/**
	 * Sets the formatting of dates displayed in the grid.
	 *
	 * @param s
	 *            the date format pattern
	 */
	@Override
	public void setDateFormat(String s)
	{
		parent.setDateFormat(s);
	}

	public void setDynamicBackground(boolean dynamic)
	{
		isDynamicBackground = dynamic;
	}

	public void setMatchValuesFormat(boolean matchValuesFormat)
	{
		this.isMatchValuesFormat = matchValuesFormat;
	}

	public void setEnableMenu(boolean enable)
	{
		parent.setEnableMenu(enable);
	}

	public void setEnableShowDetail(boolean enable)
	{
		parent.setEnableShowDetail(enable);
	}

	public void setFirstVisibleRow(int row)
	{
		parent.getLogger().debug("GridComponent - setFirstVisibleRow(" + row + ")");
		if (!isRowInRange(row))
			return;

		table.setFirstVisibleRow(row - 1);
	}

	public void setFontFace(String s)
	{
		fontFace = s;
	}

	/**
	 * Zero and negative sizes are ignored, so fontSize never goes negative after construction and
	 * the table font fallback in getFontSize is not reached.
	 */
	public void setFontSize(int newValue)
	{
		if(newValue <= 0)
			return;
		fontSize = newValue;
	}

	/**
	 * Sets the font style used for the grid fonts.
	 *
	 * @param newValue
	 *            the font style; a negative value falls back to the table font style.
	 * @see #getFontStyle()
	 */
	public void setFontStyle(int newValue)
	{
		fontStyle = newValue;
	}

	public void setFreezeColumn(int col)
	{
		freezeColumn = col;
	}

	public void setGridColor(Color colorNew)
	{
		gridColor = colorNew;
	}

	public void setHardWrap(boolean newVal)
	{
		isHardWrap = newVal;
	}

	/**
	 * Sets the background color used to fill the cells in the header row.
	 *
	 * @param colorNew
	 *            the header background color
	 * @see #getHeaderBackgroundColor()
	 */
	public void setHeaderBackgroundColor(Color colorNew)
	{
		headerBackground = colorNew;
	}

	/**
	 * Sets the font name for the font used for the header in the grid.
	 *
	 * @param s
	 *            the Header Font Face; if not set, the font family of the table header is used.
	 */
	public void setHeaderFontFace(String s)
	{
		headerFontFace = s;
	}

	/**
	 * Sets the font size to be used for the Header text in the grid.
	 *
	 * @param newValue
	 *            the Header Font Size; a negative value falls back to the font size of the table header.
	 */
	public void setHeaderFontSize(int newValue)
	{
		headerFontSize = newValue;
	}

	/**
	 * Sets the fontstyle to be used for the header text in the grid.
	 *
	 * @param newValue
	 *            the Header Font Style; a negative value falls back to the font style of the table header.
	 */
	public void setHeaderFontStyle(int newValue)
	{
		headerFontStyle = newValue;
	}

	/**
	 * Specify the height of all the cells of the grid's header row.
	 *
	 * @param newValue
	 *            the int value of the HeaderHeight.
	 * @see #getHeaderHeight()
	 */
	public void setHeaderHeight(int newValue)
	{
		headerHeight = newValue;
	}

	/**
	 * Sets the color of the text in the header row.
	 *
	 * @param colorNew
	 *            the header text color
	 * @see #getHeaderTextColor()
	 */
	public void setHeaderTextColor(Color colorNew)
	{
		headerTextColor = colorNew;
	}

	public void setInitialUpdate(boolean value)
	{
		parent.setInitialUpdate(value);
	}

	public void setKeySearch(boolean newVal)
	{
		isKeySearch = newVal;
	}

	/**
	 * Sets the MatchColors used for the coloring criteria. The values are mapped one-to-one to the MatchColumns and MatchValues.
	 *
	 * @param s
	 *            the comma separated list of the colors corresponding to the coloring rules of the grid.
	 * @see #getMatchColors()
	 */
	public void setMatchColors(String s)
	{
		// Only null clears the list; an empty string still goes through the split.
		matchColors = s;
		if (matchColors != null)
		{
			String[] items = matchColors.split(",");
			this.matchColorsList = Utils.buildStringList(items);
		} else
		{
			// create an empty list.
			matchColorsList = new GrowingArrayList<>();
		}
	}

	/**
	 * Sets the MatchColumns used for the coloring criteria. The values are mapped one-to-one to the <code>MatchColors</code> and <code>MatchValues</code>.
	 *
	 * @param s
	 *            the comma separated list of MatchColumn values, which refer to column number or column name.
	 * @see #getMatchColumns()
	 */
	public void setMatchColumns(String s)
	{
		matchColumns = s;
		if (matchColumns != null)
		{
			String[] items = matchColumns.split(",");
			this.matchColumnsList = Utils.buildStringList(items);
		} else
		{
			// create an empty list.
			matchColumnsList = new GrowingArrayList<>();
		}
	}

	/**
	 * Sets the MatchValues used for the coloring criteria. The values are mapped one-to-one to the <code>MatchColors</code> and <code>MatchColumns</code>.
	 * The match mode, string match type and formatted values of each parsed value are appended to their comma separated lists.
	 *
	 * @param s
	 *            the comma separated list of values containing the rule(s) or value(s) specifying the coloring criteria for the grid.
	 * @see #getMatchValues()
	 */
	@Override
	public void setMatchValues(String s)
	{
		matchValues = s;
		if (matchValues != null)
		{
			String[] items = matchValues.split(",");
			this.matchValuesList = Utils.buildStringList(items);
			// Each parsed match value appends one entry to matchMode, stringmatchType and
			// matchValuesFormat, comma-separated, so the three strings stay aligned by position.
			// They are cleared first, so a second call replaces the entries already there.
			matchMode = "";
			stringmatchType = "";
			matchValuesFormat = "";
			List<List<MatchValue>> values = ContextParserUtils.parseValues(null, matchValues);
			if (values != null)
			{
				for (List<MatchValue> valuelist : values)
				{
					for (MatchValue value : valuelist)
					{
						// The separator goes in only when the string already holds something, so
						// the first entry has no leading comma. For example, two values give "a,b"
						// and not ",a,b".
						if (matchMode != null && !matchMode.equals(""))
						{
							matchMode = matchMode + ",";
						}
						if (stringmatchType != null && !stringmatchType.equals(""))
						{
							stringmatchType = stringmatchType + ",";
						}
						if (matchValuesFormat != null && !matchValuesFormat.equals(""))
						{
							matchValuesFormat = matchValuesFormat + ",";
						}
						matchMode = matchMode + ContextParserUtils.translateString(value.getMatchType());
						stringmatchType = stringmatchType + ContextParserUtils.getStringMatchConstant(value.getStringMatchType());
						matchValuesFormat = matchValuesFormat + value.getValue();
					}
				}
			}
		} else
		{
			// create an empty list.
			matchValuesList = new GrowingArrayList<>();
			matchMode = "";
			stringmatchType = "";
			matchValuesFormat = "";
		}
	}

	public void setNumberFormat(String s)
	{
		numberFormat = s;
	}

	/**
	 * Sets the time interval between automatic refreshes of the grid.
	 *
	 * @param rate
	 *            the refresh rate, passed on to the parent applet
	 * @see #setAutoRefresh(boolean)
	 */
	public void setRefreshRate(int rate)
	{
		parent.setRefreshRate(rate);
	}

	/**
	 * Sets the width of the row heading.
	 *
	 * @param newval
	 *            the width of the row heading
	 * @see #getRowHeadingWidth()
	 */
	public void setRowHeadingWidth(int newval)
	{
		rowHeadingWidth = newval;
	}

	/**
	 * Specifies the comma separated list of values describing the contents of the row headings in the grid.
	 *
	 * @param s
	 *            the row headings value
	 * @see #getRowHeadings()
	 */
	public void setRowHeadings(String s)
	{
		rowHeadings = s;
	}

	/**
	 * Sets the height of all the cells of the grid.
	 *
	 * @param newValue
	 *            specifies the height of all the cells of the grid.
	 * @see #getRowHeight()
	 */
	@Override
	public void setRowHeight(int newValue)
	{
		rowHeight = newValue;
	}

	/**
	 * Sets the background color used to fill the cells in the Selected Row.
	 *
	 * @param colorNew
	 *            the background color of the selected row
	 * @see #getRowSelectBackgroundColor()
	 */
	public void setRowSelectBackgroundColor(Color colorNew)
	{
		rowSelectionBackground = colorNew;
	}

	public void setRowSelectColor(Color colorNew)
	{
		rowSelectColor = colorNew;
	}

	/**
	 * Sets the font style of the selected row in the grid.
	 *
	 * @param newValue
	 *            the font style to be used for the selected row in the grid.
	 */
	public void setRowSelectFontStyle(int newValue)
	{
		rowSelectFontStyle = newValue;
	}

	public void setSelectedCell(int row, int col)
	{
		if (isRowInRange(row) && isColInRange(col))
			table.changeSelection(row - 1, col - 1, false, false);
	}

	/**
	 * Selects the specified row.
	 *
	 * @param row
	 *            the row to select, 1 based
	 */
	@Override
	public void setSelectedRow(int row)
	{
		// A missing table is only logged. The range check that follows still goes through table.
		if (table == null)
		{
			getLogger().error("setSelectedRow(" + row + "): table not found");
		}
		if (!isRowInRange(row))
			return;

		table.setSelectedRow(row - 1);
	}

	public void setShowHeader(boolean new1)
	{
		isShowHeader = new1;
	}

	public void setShowHorizontalGrid(boolean new1)
	{
		isShowHorizGrid = new1;
	}

	@Override
	public void setShowRowResizeHandle(boolean show) {
		this.showRowResizeHandle = show;
	}

	@Override
	public boolean isShowRowResizeHandle() {
		return this.showRowResizeHandle;
	}

	public void setShowVerticalGrid(boolean new1)
	{
		isShowVertGrid = new1;
	}

	/**
	 * Sets the title of the parent applet.
	 *
	 * @param title
	 */
	public void setTitle(String title)
	{
		parent.setTitle(title);
	}

	/**
	 * Returns the title of the parent applet.
	 */
	public String getTitle()
	{
		return parent.getTitle();
	}

	/**
	 * Sets the color of the text within cells.
	 *
	 * @param colorNew
	 *            the color of the text in the grid
	 * @see #getTextColor()
	 */
	public void setTextColor(Color colorNew)
	{
		textColor = colorNew;
	}

	public void setWordWrap(boolean newVal)
	{
		isWordWrap = newVal;
	}

	/**
	 * Sets JPopupMenu for context menu of the grid.
	 *
	 * @param context
	 *            menu <code>JPopupMenu</code> context menu used in the grid
	 */

	public void setJPopupMenu(JPopupMenu context)
	{
		popupMenu = context;
	}

	/**
	 * Sets ContextRuleMatcher for creating context rules for cell and row colors.
	 *
	 * @param matcher
	 *            <code>ContextRuleMatcher</code> Context Rule Matcher for the Grid
	 */
	public void setRuleMatcher(ContextRuleMatcher matcher)
	{
		this.matcher = matcher;
	}

	public boolean isUseLocaleFormat()
	{
		return parent.isUseLocaleFormat();
	}

	public void setUseLocaleFormat(boolean useLocale)
	{
		parent.setUseLocaleFormat(useLocale);
	}

	public boolean isEnableSaveAs()
	{
		return parent.isEnableSaveAs();
	}

	public void setEnableSaveAs(boolean enable)
	{
		parent.setEnableSaveAs(enable);
	}

	public void print() throws PrinterException
	{
		table.print(JTable.PrintMode.NORMAL);
	}

	public void setResultModel(ResultModel m)
	{
		resultModel = m;

	}

	/**
	 * Time bar event types: 0 resets the window to the current time, 1 to 4 scroll by a
	 * percentage, 5 sets the start date and 6 sets the end date. Each of these re-queries through
	 * the parent. Other types are ignored.
	 */
	public void processEvent(TimeBarEvent event)
	{
		switch (event.getType())
		{
		case TimeBarEvent.SHOW_CURRENT:
			if (query != null)
			{
				// Zero is passed as the date for both ends of a reset.
				long current = 0;
				query.syncStartDate(current);
				query.syncEndDate(current);
				query.resetTimePeriod();
				parent.update(true);
			}
			break;
		case TimeBarEvent.SKIP_NEXT:
		case TimeBarEvent.NEXT:
		case TimeBarEvent.PREV:
		case TimeBarEvent.SKIP_PREV:
			if (query != null)
			{
				query.scrollDate(((Double) event.getValue()).doubleValue());
				parent.update(true);
			}
			break;
		case TimeBarEvent.START_DATE:
			if (query != null)
			{

				Long cal = (Long) event.getValue();
				// Start and end values from the bar are applied only to time-based queries, but
				// the period is reset and the data refreshed in every case.
				if (query.isTimeBasedQuery())
					query.syncStartDate(cal);

				query.resetTimePeriod();
				parent.update(true);
			}
			break;
		case TimeBarEvent.END_DATE:
			if (query != null)
			{
				Long cal = (Long) event.getValue();
				if (query.isTimeBasedQuery())
					query.syncEndDate(cal);

				query.resetTimePeriod();
				parent.update(true);
			}
			break;
		}
	}

	public void updateStartDate(long lDate)
	{
		if (query != null)
		{
			query.syncStartDate(lDate);
			query.resetTimePeriod();
		}
	}

	public void updateEndDate(long lDate)
	{
		if (query != null)
		{
			query.syncEndDate(lDate);
			query.resetTimePeriod();
		}
	}

	public long currentStartDate()
	{
		long startDate = 0;
		if (query != null)
			startDate = query.getLongStartDate();

		return startDate;
	}

	public long currentEndDate()
	{
		long endDate = 0;
		if (query != null)
			endDate = query.getLongEndDate();

		return endDate;
	}


	public void updateDateToCurrentTime()
	{
		if (query != null)
		{
			long currentDate = 0;
			query.syncStartDate(currentDate);
			query.syncEndDate(currentDate);
			query.resetTimePeriod();
		}
	}

	/**
	 * The date pattern comes from the locale's SHORT date and FULL time style. It is only applied
	 * when the query has no date format of its own. The cast assumes the JDK returns a
	 * SimpleDateFormat.
	 */
	public void setQuery(DataQuery query)
	{
		this.query = query;

		/*
		 * A time based query without a date format gets the default date-time pattern of the locale.
		 */
		if (query != null && query.isTimeBasedQuery())
		{
			DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL, getLocale());
			String originalFormat = query.getDateFormat();
			String defaultFormat = ((SimpleDateFormat) dateFormatter).toPattern();

			if (originalFormat == null || originalFormat.length() == 0)
			{
				this.query.setDateFormat(defaultFormat);
			}
		}
	}

	public void setDescription(String description)
	{
		parent.setDescription(description);
	}

	public String getDescription()
	{
		return parent.getDescription();
	}

	/*
	 * Check column number is in range. Column number is 1 based (1..n)
	 */
	private boolean isColInRange(int col)
	{
		return table.isColInRange(col);
	}

	/**
	 * The flag only picks this overload. It accepts 0-based indexes 0..254 no matter how many
	 * columns the table has.
	 */
	private boolean isColInRange(int col, boolean isLegacy)
	{

		if(col >= 0 && col < MAX_COLUMNS) {
			return true;
		}

		return false;
	}

	/*
	 * Check row number is in range. Row number is 1 based (1..n)
	 */
	private boolean isRowInRange(int row)
	{
		return table.isRowInRange(row);
	}

	public void addGridEventListener(GridEventListener listener)
	{
		table.addGridEventListener(listener);
	}

	public void setShowHorizontalScrollBar(boolean show)
	{
		showHorzScrollBar = show;
	}

	public boolean isShowHorizontalScrollBar()
	{
		return showHorzScrollBar;
	}

	public void setShowScrollBar(boolean show)
	{
		showVertScrollBar = show;
	}

	public boolean isShowScrollBar()
	{
		return showVertScrollBar;
	}

	@Override
	public void setTimePosition(int pos)
	{
		parent.setTimeControlLocation(pos);
	}

	@Override
	public int getTimePosition()
	{
		return parent.getTimeControlLocation();
	}

	public void disableScrollBarEvents()
	{
		table.disableScrollBarEvents();
	}

	public void enableScrollBarEvents()
	{
		table.enableScrollBarEvents();
	}

	@Override
	public void setUseServerTimeZone(boolean useServerTimeZone)
	{
		parent.setUseServerTimeZone(useServerTimeZone);
	}

	@Override
	public boolean isUseServerTimeZone()
	{
	    return parent.isUseServerTimeZone();
	}

    /**
     * Shifts both ends by the same offset, so the window length stays the same. For example, a
     * 1000 ms window and percentage 50 move both dates by 500 ms; a negative percentage moves them
     * back.
     */
    public void scrollDate(double percentage)
    {
        if (query != null) {
            long lOffset;
            lOffset = (long)(percentage * (query.getLongEndDate() - query.getLongStartDate()) / 100.0);
            long lStartDate = query.getLongStartDate() + lOffset;
            long lEndDate = query.getLongEndDate() + lOffset;
            query.syncStartDate(lStartDate);
            query.syncEndDate(lEndDate);
            query.resetTimePeriod();
        }
    }


	/**
	 * The list views are read-only, but they reflect the current list until a setter replaces it.
	 */
	public List<String> getMatchColorsList() {
		return Collections.unmodifiableList(matchColorsList);
	}

	public List<Boolean> getColumnBooleansList() {
		return Collections.unmodifiableList(colBooleans);
	}

	public List<String> getColumnFormatsList() {
		return Collections.unmodifiableList(colFormats);
	}

	public Component getParent() {
		return parent;
	}

	public List<String> getMatchColumnsList() {
		return Collections.unmodifiableList(matchColumnsList);
	}

	public List<String> getColumnWidthsList() {
		return Collections.unmodifiableList(colWidths);
	}

	public List<String> getColumnHeadersList() {
		return Collections.unmodifiableList(colHeads);
	}

	public List<String> getColumnAlignmentsList() {
		return Collections.unmodifiableList(colAligns);
	}

	public List<String> getMatchValuesList() {
		return Collections.unmodifiableList(matchValuesList);
	}

	/**
	 * The new row gets one empty string per column from getColumnCount(), which counts one extra
	 * column while row or column headings show.
	 */
	private void addRow()
	{
		DataModel model = (DataModel)table.getModel();
		int columnCount = getColumnCount();
		List<Object> rowData = new ArrayList<>();
		for(int x = 0; x < columnCount; x++)
			rowData.add("");
		model.addRow(rowData);
	}

	public boolean isZeroBasedHeaderPosition() {
		return ZeroBasedHeaderPosition;
	}

	public void setZeroBasedHeaderPosition(boolean zeroBasedHeaderPosition) {
		ZeroBasedHeaderPosition = zeroBasedHeaderPosition;
	}

	public boolean isRaisedHeaders() {
		return isRaisedHeaders;
	}

	public void setRaisedHeaders(boolean val) {
		isRaisedHeaders = val;
	}

	public boolean isUseSourceSystemTimeZone() {
		return parent.isUseSourceSystemTimeZone();
	}

	public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone) {
		parent.setUseSourceSystemTimeZone(useSourceSystemTimeZone);
	}

	public String getSourceSystemTimeZone() {
		return parent.getSourceSystemTimeZone();
	}

	public void setSourceSystemTimeZone(String sourceSystemTimeZone) {
		parent.setSourceSystemTimeZone(sourceSystemTimeZone);
	}

}
