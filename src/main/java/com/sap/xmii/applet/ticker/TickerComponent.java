package com.sap.xmii.applet.ticker;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.gui.common.IColorContext;
import com.sap.xmii.Illuminator.templates.PropertyManager;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.common.IDateSelectionTarget;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.timebar.TimeBarEvent;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.applet.util.context.ContextRuleException;
import com.sap.xmii.applet.util.context.ContextRuleMatcher;
import com.sap.xmii.applet.util.context.rules.ContextParser;
import com.sap.xmii.applet.util.context.rules.ContextParserUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class TickerComponent extends JPanel implements Runnable, IDateSelectionTarget, IColorContext, MouseListener,
TickerComponentJS, DisplayPropertyConsumer, TimeBarEventListener {

	public static final int MAX_ITEMS = 128; // max nbr of rows
	public static final int MAX_COLUMNS = 128; // max nbr of columns
	Color colorBackground;
	Color colorText;
	private boolean bColorByColumn;
	private boolean bIncludeColumnNames;

	Thread ledThread = null;
	boolean bClearPending = false;

	int place; // position to of text to pull from array.
	int offset;

	Image pixmapimg;
	Image offimg;

	Graphics pixmap;
	Graphics offmap;

	private String strDateFormat;
	private String strNumberFormat = "0.00";

	// The following will be stored to the calling applet
	private int nScrollDelay;
	private int nPadSpaces;
	private String strDisplayColumnNames;
	private String strHiddenColumnNames;

	private String strTickerItems[][] = new String[MAX_ITEMS][MAX_COLUMNS];

	// The following contain details generated from the above
	private int nSelectedTickerPosition;
	private String strDisplayColNames[] = new String[0]; // array of display
	// column names
	private int nDisplayColumns; // nbr of displayed columns
	private String strColNames[]; // display + colNames
	private int nColumns; // display + nbr of query columns

	private String strQueryColNames[] = new String[0]; // array of column names

	private String strHiddenColNames[] = new String[0];
	private int nHiddenColumns;

	// both col names and index
	private String strMatchColumns;
	private String strMatchColors;
	private String strMatchValues;
	private String strMatchMode;

	public ArrayList<Color> itemColor = new ArrayList<Color>();
	public ArrayList<String> itemText = new ArrayList<String>();
	private List<Integer> itemTextPos = new ArrayList<Integer>();
	private List<Integer> itemRow = new ArrayList<Integer>();

	int nItemIndex = 0;
	int nItemCount = 0;

	protected String strReaderRoles;
	protected String strWriterRoles;

	private TickerApplet parentComponent;

	private PropertyManager pDisplay; // settings data

	private DataQuery query;

	private boolean bInitialUpdate = true;

	int xsize;
	int ysize;
	int xOffset;
	int yOffset;

	int scrollTextWidth;
	int scrollTextHeight;

	private Image backBuffer;
	private Graphics backGC;
	private FontMetrics fontInfo;
	private int totalWidth;
	private boolean recalcNeeded = true;
	private Font theFont;

	private int fontSize;
	private int fontStyle;
	private String fontFace;
	private int borderSize;
	private Color borderColor;

	JTextField textField = new JTextField(""); // For Accessibility feature

	private boolean isAccessible = false;

	private HashMap<String, Integer> columnsRowCount; // Contains column name

	// and the number of
	// rows

	private int totalColumns; // total Columns

	private ContextRuleMatcher matcher; // for msgColors

	private boolean autoRefresh; // Auto refresh

	private int refreshRate; // refresh rate in seconds

	/**
	 * Creates a ticker component with a source query.
	 * 
	 */
	public TickerComponent(TickerApplet parent, String[] strQueryColumnNames, DataQuery parentQuery, boolean isAccessible) {
		parentComponent = parent;
		parentComponent.add(this);
		setQuery(strQueryColumnNames, parentQuery);
		this.isAccessible = isAccessible;
	}

	/**
	 * An empty display list falls back to all query columns. Any column change clears the current
	 * items.
	 */
	private void setupColumns() {
		if (nDisplayColumns == 0) {
			setCols(strQueryColNames);
		} else {
			setCols(strDisplayColNames);
		}
		if (nColumns == 0)
			strColNames = new String[0];
		initItems();
	}

	private void setupColorContext() {

		matcher = new ContextRuleMatcher();
		ContextParser parser = new ContextParser(parentComponent.getLogger());
		parser.configureRules(getMatchMode(), getMatchColumns(), getMatchColors(), getMatchValues(), matcher);
	}

	/**
	 * sets the initial query that supplies data to the ticker
	 * 
	 * @param strQueryColumnNames
	 *            column names of the query.
	 * @param parentQuery
	 *            query that supplies the data.
	 */
	public void setQuery(String strQueryColumnNames[], DataQuery parentQuery) {

		query = parentQuery;
		if (strQueryColumnNames == null) {
			strQueryColNames = new String[0];
		} else {
			strQueryColNames = strQueryColumnNames;
		}
		// Only a non-empty display list keeps strColNames unchanged here. setupColumns rebuilds it
		// either way.
		if (nDisplayColumns == 0)
			strColNames = strQueryColumnNames;
		setupColumns();

	}

	// LIFECYCLE FUNCTIONS =====================================================

	public void initialize() {
		// Accessible mode shows every message in a read-only text field instead of scrolling. No
		// back buffer or thread is used, and drawTicker draws nothing.
		if (isAccessible) {
			add(textField);
			textField.setEditable(false);
			textField.requestFocus();
			textField.setFont(theFont);
			textField.setSize(parentComponent.getSize());
		} else {
			final Dimension parentSize = parentComponent.getSize();
			xsize = parentSize.width;
			ysize = parentSize.height;

			// The back buffer is fixed at the parent's size when this runs. The component must be
			// displayable at that point, or createImage returns null.
			backBuffer = createImage(xsize, ysize);
			backGC = backBuffer.getGraphics();
			backGC.setFont(theFont);

			((Graphics2D) backGC).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) backGC).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// buildFont is called after backGC exists so that fontInfo is set. Before this point,
			// buildFont only creates the Font, and drawing would have no metrics.
			buildFont();
			xOffset = xsize;
			parentComponent.addMouseListener(this);
		}

	}

	// THREAD FUNCTIONS =========================================================

	/**
	 * starts the ticker messages.
	 */
	public void startUpdate() {
		if (getItemCount() > 0) {
			if (isAccessible) {
				StringBuffer text = new StringBuffer();
				// Item texts are joined without separators. Any spacing comes from the padding
				// added in addMessage.
				if (recalcNeeded) {
					totalWidth = 0;
					for (int i = 0; i < itemText.size(); i++) {
						if (itemText.get(i) != null) {
							text.append(itemText.get(i));
						}
					}
					recalcNeeded = false;
					parentComponent.setFont(theFont);
					textField.setFont(theFont);
					textField.setText(text.toString());
					textField.setToolTipText(text.toString());
					textField.requestFocus();
				}
			} else {
				place = 0;
				// Any running thread is stopped first, so a restart never leaves two scroll
				// threads repainting.
				stopThread();
				startThread();
			}
		}
	}

	/**
	 * Starts the thread that updates the messages
	 */
	private void startThread() {
		if (ledThread == null) {
			ledThread = new Thread(this);
			ledThread.start();
		}
	}

	// Stop the thread that updates the chart.
	private void stopThread() {

		if (ledThread != null) {
			ledThread.interrupt();
			ledThread = null;
		}
	}

	/**
	 * stops the chart. Calling this method while it is not updating has no effect.
	 */
	public void stopUpdate() {
		stopThread();
	}

	/**
	 * Controls when the chart gets called back to update its image.
	 */
	public void run() {
		// The loop runs until ledThread no longer names this thread (stopThread clears it, a restart
		// replaces it) or an interrupt arrives during sleep. It repaints once more after an
		// interrupt before exiting.
		final Thread current = Thread.currentThread();
		boolean running = true;
		while (running && ledThread == current) {
			try {
				Thread.sleep(nScrollDelay);
			} catch (InterruptedException e) {
				running = false;
			}
			parentComponent.repaint();
		}
	}

	public void setClearPending(boolean newval) {
		bClearPending = newval;
	}

	public boolean isClearPending() {
		return bClearPending;
	}

	private void drawBorder(Graphics g, boolean isUp) {
		int left = parentComponent.getX();
		int top = parentComponent.getY();
		int width = xsize;
		int height = ysize;
		g.setColor(getBorderColor());
		// Each pass draws one rectangle one pixel further in on every side, producing a border
		// borderSize pixels thick.
		for (int i = 0; i < borderSize; i++) {
			g.drawRect(left, top, width, height);
			left++;
			top++;
			width -= 2;
			height -= 2;
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		drawTicker(g);
	}

	private void drawTicker(Graphics g) {
		if (!isAccessible) {
			backGC.setColor(colorBackground);
			backGC.fillRect(0, 0, xsize, ysize);
			backGC.setFont(theFont);

			int textWidth;

			// Start drawing at the current scroll offset
			int xs = xOffset;

			//
			// Calculate totalWidth
			//
			if (recalcNeeded) {
				totalWidth = 0;
				for (int i = 0; i < itemText.size(); i++) {
					if (itemText.get(i) != null) {
						final Rectangle2D rect = fontInfo.getStringBounds(itemText.get(i), backGC);
						textWidth = (int) rect.getWidth();
						totalWidth += textWidth;
					}
				}
				recalcNeeded = false;
			}

			int scrollTextHeight;
			itemTextPos.clear();
			for (int i = 0; i < itemText.size(); i++) {
				if (itemText.get(i) != null) {
					final Rectangle2D rect = fontInfo.getStringBounds(itemText.get(i), backGC);
					textWidth = (int) rect.getWidth();
					scrollTextHeight = (int) rect.getHeight();

					// The baseline sits at the vertical centre of the text box plus the ascent.
					// For example, ysize 40, height 16 and ascent 12 give a baseline of 24.
					final int yOffset = (ysize - scrollTextHeight) / 2 + fontInfo.getAscent();
					backGC.setColor(itemColor.get(i));
					// The drawn x positions are kept here so mouseClicked can hit-test against the
					// most recently painted frame.
					itemTextPos.add(Integer.valueOf(xs));

					// Handle large item strings
					if (itemText.get(i).length() > xsize) {
						String strData = itemText.get(i);
						String splitPart = "";
						int partOffset = xs;
						for (int k = 0; k < strData.length(); k += xsize) {
							if ((k + xsize) < strData.length()) {
								splitPart = strData.substring(k, k + xsize);
							} else {
								splitPart = strData.substring(k);
							}
							final Rectangle2D splitRect = fontInfo.getStringBounds(splitPart, backGC);
							final int width = (int) splitRect.getWidth();
							backGC.drawString(splitPart, partOffset, yOffset);
							partOffset += width;
							if (partOffset > xsize) {
								break;
							}
						}
					} else {
						backGC.drawString(itemText.get(i), xs, yOffset);
					}

					xs = xs + textWidth;
					// Items that start beyond the right edge are neither drawn nor given
					// positions, so clicks can only select visible items.
					if (xs > xsize) {
						break;
					}
				}
			}
			// Each repaint moves the text one pixel left, so the scroll speed is one pixel per
			// nScrollDelay milliseconds. Once the whole strip has left on the left side, it
			// restarts from the right edge.
			xOffset--;

			if (xOffset < -totalWidth) {
				xOffset = xsize;
			}
			drawBorder(backGC, true);
			// Move backbuffer over to the screen
			g.drawImage(backBuffer, 0, 0, this);
		}
	}

	// GENERAL JAVASCRIPT ACCESSOR FUNCTIONS ===================================

	/**
	 * Sets the date format string.
	 * 
	 * @param s
	 *            date format.
	 */
	public void setDateFormat(String s) {
		strDateFormat = s;
		parentComponent.setDateFormat(s);
	}

	/**
	 * Gets the date format string.
	 * 
	 * @return Date format string.
	 */
	public String getDateFormat() {
		return strDateFormat;
	}

	/**
	 * Sets the number display format string.
	 * 
	 * @param s
	 *            number format.
	 */
	public void setNumberFormat(String s) {
		strNumberFormat = s;
	}

	/**
	 * Gets the number format string.
	 * 
	 * @return number format string
	 */
	public String getNumberFormat() {
		return strNumberFormat;
	}

	/**
	 * Gets the decimal format.
	 * 
	 * @return decimal formatter built from the number format string
	 */
	public DecimalFormat getDecimalFormat() {
		// Change the formatter
		return new DecimalFormat(strNumberFormat);
	}

	/**
	 * Sets the number of column positions between elements.
	 * 
	 * @param newval
	 *            number of spaces to pad with.
	 */
	public void setPadSpaces(int newval) {
		nPadSpaces = newval;
	}

	/**
	 * Returns the number of spaces to pad with.
	 * 
	 */
	public int getPadSpaces() {
		return nPadSpaces;
	}

	public void setScrollDelay(int newval) {
		nScrollDelay = newval;
	}

	public int getScrollDelay() {
		return nScrollDelay;
	}

	public void setRefreshRate(int newVal) {
		refreshRate = newVal;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	private void setCols(String s[]) {
		// Only the first MAX_COLUMNS names are kept and trimmed, and the array is then shrunk to
		// that length.
		final int nItems = s.length > MAX_COLUMNS ? MAX_COLUMNS : s.length;
		strColNames = new String[MAX_COLUMNS];

		for (int i = 0; i < nItems; i++) {
			strColNames[i] = s[i].trim();
		}

		nColumns = nItems;
		strColNames = LHUtilFunctions.resizeStringArray(strColNames, nColumns);

	}

	public void setDisplayColumns(String columnsToDisplay) {
		strDisplayColNames = new String[MAX_COLUMNS];
		strDisplayColumnNames = columnsToDisplay;
		nDisplayColumns = LHUtilFunctions.parseStringList(strDisplayColumnNames, strDisplayColNames);

		strDisplayColNames = LHUtilFunctions.resizeStringArray(strDisplayColNames, nDisplayColumns);
		for (int i = 0; i < nDisplayColumns; i++) {
			strDisplayColNames[i] = strDisplayColNames[i].trim();
		}

		setupColumns();
	}

	/**
	 * Gets the display column names.
	 * 
	 * @return list of display columns
	 */
	public String getDisplayColumns() {
		return strDisplayColumnNames;
	}

	public ArrayList<String> getColumnNames() {
		final ArrayList<String> colNames = new ArrayList<>(strColNames.length);
		for (int i = 0; i < strColNames.length; i++) {
			colNames.add(strColNames[i]);
		}
		return colNames;
	}

	public int getNumColumns() {
		return nColumns;
	}

	public void setHiddenColumns(String columnsToHide) {
		strHiddenColNames = new String[MAX_COLUMNS];
		strHiddenColumnNames = columnsToHide;
		nHiddenColumns = LHUtilFunctions.parseStringList(strHiddenColumnNames, strHiddenColNames);
		strHiddenColNames = LHUtilFunctions.resizeStringArray(strHiddenColNames, nHiddenColumns);
		for (int i = 0; i < nHiddenColumns; i++) {
			strHiddenColNames[i] = strHiddenColNames[i].trim();
		}

	}

	/**
	 * Gets the hidden column names.
	 * 
	 * @return The hidden columns.
	 */
	public String getHiddenColumns() {
		return strHiddenColumnNames;
	}

	public ArrayList<String> getHiddenColumnNames() {
		final ArrayList<String> colNames = new ArrayList<String>();
		if (strHiddenColNames != null) {
			for (int i = 0; i < strHiddenColNames.length; i++) {
				colNames.add(strHiddenColNames[i]);
			}
		}
		return colNames;
	}

	public int getNumHiddenColumns() {
		return nHiddenColumns;
	}

	/**
	 * Sets the column names to use for 'Match Criteria' type matches. If this property is set to empty string then
	 * colors and values must also be empty.
	 * 
	 * @param matchColumns
	 *            list of columns names to use for matching
	 */
	public void setMatchColumns(String matchColumns) {
		strMatchColumns = matchColumns;
	}

	/**
	 * Gets the column names to use for 'Match Criteria' type matches.
	 * 
	 * @return list of columns names to use for matching
	 */
	public String getMatchColumns() {
		return strMatchColumns;
	}

	/**
	 * Sets the colors to use for 'Match Criteria' type matches.
	 * 
	 * @param matchColors
	 *            list of color values to use for matching
	 */
	public void setMatchColors(String matchColors) {
		strMatchColors = matchColors;
	}

	/**
	 * Gets the colors to use for 'Match Criteria' type matches.
	 * 
	 * @return list of color values to use for matching
	 */
	public String getMatchColors() {
		return strMatchColors;
	}

	/**
	 * Sets the values to use for 'Match Criteria' type matches.
	 * 
	 * @param matchValues
	 *            list of column values to use for matching
	 */
	public void setMatchValues(String matchValues) {
		strMatchValues = matchValues;
	}

	/**
	 * Gets the values to use for 'Match Criteria' type matches.
	 * 
	 * @return list of column values to use for matching
	 */
	public String getMatchValues() {
		return strMatchValues;
	}

	/**
	 * Sets the match mode to use for 'Match Criteria' type matches.
	 * 
	 * @param matchMode
	 *            mode of matching
	 */
	public void setMatchMode(String matchMode) {
		strMatchMode = matchMode;
	}

	/**
	 * Gets the match mode to use for 'Match Criteria' type matches.
	 * 
	 * @return mode of matching
	 */
	public String getMatchMode() {
		return strMatchMode;
	}

	@Override
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	@Override
	public void setAutoRefresh(boolean newVal) {
		autoRefresh = newVal;
	}

	/**
	 * Sets the text color.
	 * 
	 * @param newval
	 *            new color.
	 */
	public void setTextColor(Color newval) {
		colorText = newval;
	}

	/**
	 * Gets the text color.
	 * 
	 * @return text color
	 */
	public Color getTextColor() {
		return colorText;
	}

	/**
	 * Sets the main background color.
	 * 
	 * @param newval
	 *            new color.
	 */
	public void setBackgroundColor(Color newval) {
		colorBackground = newval;
	}

	/**
	 * Gets the background color.
	 * 
	 * @return background color
	 */
	public Color getBackgroundColor() {
		return colorBackground;
	}

	public void setIncludeColumnNames(boolean newVal) {
		bIncludeColumnNames = newVal;
	}

	public boolean isIncludeColumnNames() {
		return bIncludeColumnNames;
	}

	public void setColorByColumn(boolean newVal) {
		bColorByColumn = newVal;
	}

	public boolean isColorByColumn() {
		return bColorByColumn;
	}

	// DATE SUPPORT FUNCTIONS ==================================================

	/**
	 * Updates the start date with the specified long date value.
	 * 
	 * @param lDate
	 *            specifies the start date to update with.
	 * 
	 */
	public void updateStartDate(long lDate) {
		query.setStartDate(String.valueOf(lDate));
		query.resetTimePeriod();
	}

	/**
	 * Updates the end date with the specified long date value.
	 * 
	 * @param lDate
	 *            specifies the end date to update with.
	 */
	public void updateEndDate(long lDate) {
		query.setEndDate(String.valueOf(lDate));
		query.resetTimePeriod();
	}

	public long currentStartDate() {
		return getQueryObject().getLongStartDate();
	}

	public long currentEndDate() {
		return getQueryObject().getLongEndDate();
	}

	public void updateContents() {
		if (parentComponent instanceof TickerApplet) {
			parentComponent.updateTicker(true);
		}
	}

	public void redrawTimeControl() {
		// NA at this time
	}

	/**
	 * Scroll the dates by the percentage of the difference.
	 * 
	 * @param percentage
	 *            percentage to scroll the current time window by.
	 */
	public void scrollDate(double percentage) {
		// The shift is a percentage of the current window length, and both ends move by the same
		// amount. For example, 10 on a 3,600,000 ms window moves start and end 360,000 ms later.
		final long lOffset = (long) (percentage * (query.getLongEndDate() - query.getLongStartDate()) / 100);

		final long lStartDate = query.getLongStartDate() + lOffset;
		final long lEndDate = query.getLongEndDate() + lOffset;
		query.setStartDate(String.valueOf(lStartDate));
		query.setEndDate(String.valueOf(lEndDate));
		query.resetTimePeriod();
	}

	/**
	 * Gets the query object.
	 * 
	 * @return query object that supports the chart.
	 */
	public DataQuery getQueryObject() {
		return query;
	}

	/**
	 * save off the current settings loaded into this ticker.
	 * 
	 * @param strSettingsFileName
	 *            name of the file.
	 */

	public int saveSettings(String strSettingsFileName) {
		return pDisplay.save(strSettingsFileName);
	}

	/**
	 * Updates the end date with the current JVM time.
	 */
	public void updateDateToCurrentTime() {
		if (query != null) {
			// The zeros are passed unchanged to the query. Any meaning of zero dates is decided by
			// syncDates.
			query.syncDates(0L, 0L);
			query.resetTimePeriod();
		}
	}

	// ITEM FUNCTIONS ==========================================================

	/**
	 * Sets a specified ticker item message
	 * 
	 * @param strMessage
	 *            is the text message to display in the text color
	 */
	public int setMessage(String strMessage) {
		final Color colorMessage = colorText;
		nItemCount = 0;
		// This resets the count to 1 but appends to itemText without clearing it. Callers are
		// expected to call initItems first if only this message should show.
		itemText.add(" ..." + strMessage + "... ");
		itemColor.add(colorMessage);
		nItemCount++;
		recalcNeeded = true;
		return nItemCount;
	}

	/**
	 * Initiates items array
	 */
	public void initItems() {
		nItemCount = 0;
		nItemIndex = 0;
		itemText.clear();
		itemColor.clear();
		itemRow.clear();
	}

	/**
	 * Returns the count of messages
	 * 
	 */
	public int getItemCount() {
		return nItemCount;
	}

	/**
	 * Returns the selected item in the ticker
	 * 
	 */
	public int getSelectedItem() {
		return nSelectedTickerPosition;
	}

	/**
	 * Returns specified Column Value of the specified index
	 * 
	 * @param nIndex
	 *            is the position of the item in the ticker
	 * 
	 */
	public String getColumnValue(int nIndex, String sColumnName) {
		// Item positions are 1-based. Values of hidden columns are stored after the nColumns
		// displayed slots.
		if (nIndex >= 1 && nIndex <= nItemCount && nIndex <= itemRow.size()) {
			final int nRow = itemRow.get(nIndex - 1).intValue();
			for (int i = 0; i < nColumns; i++) {
				if (strQueryColNames[i].equalsIgnoreCase(sColumnName))
					return (strTickerItems[nRow - 1][i]);
			}
			for (int i = 0; i < nHiddenColumns; i++) {
				if (strHiddenColNames[i].equalsIgnoreCase(sColumnName))
					return (strTickerItems[nRow - 1][nColumns + i]);
			}
		}
		return "";
	}

	/**
	 * Returns the text message currently displayed at the specified position
	 * 
	 * @param nIndex
	 *            is the position of the item in the ticker
	 * 
	 */
	public String getMessage(int nIndex) {
		if (nIndex >= 1 && nIndex <= nItemCount) {
			return itemText.get(nIndex - 1).trim();
		}
		return "";
	}

	// INITIAL UPDATE FLAG FUNCTIONS ===========================================

	public boolean isInitialUpdate() {
		return bInitialUpdate;
	}

	public void setInitialUpdate(boolean value) {
		bInitialUpdate = value;
	}

	// FONT FUNCTIONS ==========================================================

	/**
	 * @see java.awt.Font#BOLD
	 * @see java.awt.Font#ITALIC
	 * @see java.awt.Font#PLAIN
	 */
	public void setFontStyle(int style) {
		fontStyle = style;
		buildFont();
	}

	/**
	 * sets the font face.
	 */
	public void setFontFace(String name) {
		fontFace = name;
		buildFont();
	}

	/**
	 * sets the font size.
	 */
	public void setFontSize(int size) {
		fontSize = size;
		buildFont();
	}

	/**
	 * 
	 * @see java.awt.Font#BOLD
	 * @see java.awt.Font#ITALIC
	 * @see java.awt.Font#PLAIN
	 * 
	 */
	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * Gets the font size.
	 * 
	 * @return size of the font.
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Gets the name of the font.
	 * 
	 * @return font family name.
	 */
	public String getFontFace() {
		return fontFace;
	}

	/**
	 * Sets the border color.
	 * 
	 * @param borderColr
	 *            color of the border
	 */
	public void setBorderColor(Color borderColr) {
		borderColor = borderColr;
	}

	/**
	 * Gets the border color.
	 * 
	 * @return border color object
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * Gets the border size.
	 * 
	 * @return border size value
	 */
	public int getBorderSize() {
		return borderSize;
	}

	/**
	 * Sets the border size.
	 * 
	 * @param size
	 *            border size value.
	 */
	public void setBorderSize(int size) {
		borderSize = size;
	}

	// GETTERS AND SETTERS =====================================================

	public void setAccessibility(boolean isAccessibility) {
		isAccessible = isAccessibility;
	}

	// PRIVATE FUNCTIONS =======================================================

	private void buildFont() {
		theFont = new Font(fontFace, fontStyle, fontSize);
		if (backGC != null) {
			backGC.setFont(theFont);
			fontInfo = backGC.getFontMetrics(theFont);
			recalcNeeded = true;
		}
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseClicked(MouseEvent evt) {
		if (!isAccessible) {
			final int xPos = evt.getPoint().x;

			nSelectedTickerPosition = -1;

			for (int x = 0; x < itemText.size(); x++) {
				if (itemText.get(x) != null) {
					// Items that were not drawn in the last frame have no recorded position and
					// cannot be selected.
					if (x < itemTextPos.size()) {
						final int textPos = itemTextPos.get(x).intValue();

						final Rectangle2D rect = fontInfo.getStringBounds(itemText.get(x), backGC);
						final int textWidth = (int) rect.getWidth();
						if (xPos >= textPos && xPos <= (textPos + textWidth)) {
							nSelectedTickerPosition = x + 1; // positions are 1-based
							break;
						}
					}
				}
			}

			// Only a hit on an item notifies the parent. A click on empty space just clears the
			// selection to -1.
			if (nSelectedTickerPosition > 0 && parentComponent instanceof TickerApplet) {
				parentComponent.fireSelectionChanged();
			}
		}
	}

	public void refresh() {
		repaint();
	}

	public void setColumnDetails(HashMap<String, Integer> columns) {
		columnsRowCount = columns;
		totalColumns = columns.size();
		if (nDisplayColumns == 0) {
			// Without display columns configured, every result column is shown, in the map's key
			// order. The color rules are rebuilt for each new column set.
			strDisplayColNames = columns.keySet().toArray(new String[0]);
			nDisplayColumns = totalColumns;
		}
		setupColorContext();
	}

	public void setTickerData(ArrayList<ArrayList<Object>> data) {
		parentComponent.getLogger().debug("Set up ticker for rows: " + data.size()); //$NON-NLS-1$
		int rowNum = 1;
		for (final ArrayList<Object> name : data) {
			addMessage(name, rowNum);
			rowNum++;
		}
	}

	private int addMessage(ArrayList<Object> rowData, int rowNum) {
		// The cap is checked once per row, not per item. A row that starts at 127 items can push
		// the count past MAX_ITEMS, and later rows are then still stopped by this test. Rows with
		// no item are not counted, so the row number is capped too: the store holds MAX_ITEMS rows.
		if (nItemCount >= MAX_ITEMS || rowNum > MAX_ITEMS)
			return nItemCount;
		int i = 0;
		final int rows[] = new int[columnsRowCount.size()];
		for (int rowCount : columnsRowCount.values()) {
			rows[i++] = rowCount;
		}
		StringBuffer sbMsg = new StringBuffer();
		final List<String> colList = new ArrayList<>(columnsRowCount.keySet());
		Color highlightedColor;
		highlightedColor = colorText;

		int index;
		// re-compute the context color for this row
		for (String colName : strQueryColNames) {
			if (matcher.hasRules(colName)) {
				highlightedColor = getContextColor(colList, rowData);
				if (highlightedColor == null) {
					highlightedColor = colorText;
				}
			}
		}

		int rowElements = 0;
		for (i = 0; i < nDisplayColumns && rowElements < rowData.size(); i++) {

			// A column is rendered only when it exists in the result's column set and this row
			// number is within that column's own row count, so a shorter column stops contributing
			// once its rows run out. The index into rows[] assumes values() and keySet() of the
			// same map iterate in the same order.
			if (((index = colList.indexOf(strColNames[i])) != -1) && rowNum <= rows[index]
					&& colList.contains(strColNames[i])) {

				sbMsg.setLength(0);

				if (!getHiddenColumnNames().contains(strColNames[i])) {

					final Object d = rowData.get(colList.indexOf(strColNames[i]));
					if (d != null) {
						// column name
						if (bIncludeColumnNames) {
							sbMsg.append(" ");
							sbMsg.append(strColNames[i]);
						}

						sbMsg.append(" ");
						sbMsg.append(convertToString(d));

						// padding
						sbMsg.append(" ");
						for (int j = 0; j < getPadSpaces(); j++) {
							sbMsg.append(" ");
						}

						Color colorMessage = null;
						// With color-by-column on, only columns that carry their own rules get the
						// highlight, and the rest keep the plain text color. With it off, every
						// item in the row shares the row's highlight.
						if (!matcher.hasRules(strColNames[i]) && bColorByColumn) {
							colorMessage = colorText; // normal color
						} else {
							colorMessage = highlightedColor;
						}

						// add the message to display
						itemText.add(sbMsg.toString());
						itemColor.add(colorMessage);
						// The ticker cell is stored under the result column index, but
						// getColumnValue reads it back by position in strQueryColNames. Both must
						// share one ordering for lookups to match.
						setTickerData(rowNum-1, colList.indexOf(strColNames[i]), convertToString(rowData.get(colList.indexOf(strColNames[i]))));
						// The count grows only when an item is added to itemText.
						nItemCount++;
						itemRow.add(Integer.valueOf(rowNum));
					}
				}
			}
		}
		recalcNeeded = true;
		return nItemCount;
	}

	private String convertToString(Object object) {
		// Null input becomes "---", so the result is never null.
		String strValue = ""; // Cannot be null - see caller
		if (object != null) {
			if (object instanceof Integer) {
				strValue = getDecimalFormat().format(((Integer) object).doubleValue());
			} else if (object instanceof Double) {
				strValue = getDecimalFormat().format(((Double) object).doubleValue());
			} else if (object instanceof GregorianCalendar) {
				final long lTime = ((GregorianCalendar) object).getTimeInMillis();
				final SimpleDateFormat df = (SimpleDateFormat) parentComponent.getDateFormatter();
				// The cast assumes the parent's date formatter is a SimpleDateFormat.
				strValue = df.format(Long.valueOf(lTime));
			} else {
				strValue = object.toString(); // normal string processing else
			}
		} else {
			strValue = "---";
		}
		return strValue;
	}

	private long adjustDate(long lDate) {
		final TimeZone tz = parentComponent.getTimeZone();
		// In daylight time, an hour is removed on top of the raw offset. For example, with a raw
		// offset of 3,600,000 ms a summer date moves back 7,200,000 ms.
		if (tz.useDaylightTime() && tz.inDaylightTime(new Date(lDate - tz.getRawOffset()))) {
			return lDate - tz.getRawOffset() - 3600000l;
		} else {
			return lDate - tz.getRawOffset();
		}
	}

	private Color getContextColor(List<String> colList, ArrayList<Object> rowData) {
		Color textColor = null;
		final String[] arrColumns = ContextParserUtils.parse(getMatchColumns());

		// Match columns missing from the result stay null in values. The matcher receives them in
		// the order of the match column list.
		final Object values[] = new Object[arrColumns.length];
		for (int i = 0; i < arrColumns.length; i++) {
			if (colList.indexOf(arrColumns[i]) > -1) {
				values[i] = rowData.get(colList.indexOf(arrColumns[i]));
			}
		}
		try {
			textColor = matcher.getMatchColor(values);
		} catch (ContextRuleException e) {
			// no match color; the caller falls back to the text color
		}
		return textColor;
	}

	public boolean isUseServerTimeZone() {
		return parentComponent.isUseServerTimeZone();
	}

	public void setUseServerTimeZone(boolean useServerTimeZone) {
		parentComponent.setUseServerTimeZone(useServerTimeZone);
	}

	public void setUseLocaleFormat(boolean use) {
		parentComponent.setUseLocaleFormat(use);
	}

	public boolean isUseLocaleFormat() {
		return parentComponent.isUseLocaleFormat();
	}

	@Override
	public void processEvent(TimeBarEvent event) {
		// Generate timebar update
		parentComponent.update(true);
	}

	private void setTickerData(int rowNumber, int columnNumber, String Value) {
		strTickerItems[rowNumber][columnNumber] = Value;
	}

	public boolean isUseSourceSystemTimeZone() {
		return parentComponent.isUseSourceSystemTimeZone();
	}

	public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone) {
		parentComponent.setUseSourceSystemTimeZone(useSourceSystemTimeZone);
	}

	public String getSourceSystemTimeZone() {
		return parentComponent.getSourceSystemTimeZone();
	}

	public void setSourceSystemTimeZone(String sourceSystemTimeZone) {
		parentComponent.setSourceSystemTimeZone(sourceSystemTimeZone);
	}


}
