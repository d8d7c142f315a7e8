package com.sap.xmii.applet.ticker;

import com.sap.xmii.applet.common.JScriptable;

import java.awt.Color;

/**
 * Set related to applet component and Javascript interface.
 * Provides the interface methods for Ticker Display Component.
 * 
 */
public interface TickerComponentJS extends JScriptable {

	/*
	 * Date format pattern
	 */
    public void setDateFormat(String dateFormat);

    public String getDateFormat();

    /*
     * Number format pattern
     */
    public void setNumberFormat(String format);

    public String getNumberFormat();

    /*
     * This is the padding spaces for each column and scroll rows
     * @value - the number of space characters to insert between each column of data
     */
    public void setPadSpaces(int number);

    public int getPadSpaces();

    /*
     * This is the delay for each scroll row
     */
    public void setScrollDelay(int milliseconds);

    public int getScrollDelay();

    /*
     * This is the refresh rate for each update
     */
    public void setRefreshRate(int seconds);

    public int getRefreshRate();

    /**
     * The applet copies the configured display and hidden columns on each reset; when no display
     * columns are set, every query column is shown.
     */
    public void setDisplayColumns(String displayColumns);

    public String getDisplayColumns();

    public int getNumColumns();

    public String getHiddenColumns();

    public void setMatchColumns(String matchColumns);

    public String getMatchColumns();

    public void setMatchColors(String matchColors);

    public String getMatchColors();

    public void setMatchValues(String matchValues);

    public String getMatchValues();

    public void setMatchMode(String matchValues);

    public String getMatchMode();

    public boolean isAutoRefresh();

    public void setAutoRefresh(boolean autoRefresh);

    public void setTextColor(Color color);

    public Color getTextColor();

    public void setBackgroundColor(Color color);

    public Color getBackgroundColor();

    public boolean isIncludeColumnNames();

    /**
     * When true, match colors are applied per column instead of to the whole item.
     */
    public void setColorByColumn(boolean matchAny);

    public boolean isColorByColumn();
    
    public int setMessage(String message);
    
    public int getItemCount();
    
    public int getSelectedItem();
    
    public String getColumnValue(int rowNumber, String columnName);

    public String getMessage(int rowNumber);
    
    /**
     * When false, the first update starts the ticker empty and does not run the query.
     */
    public boolean isInitialUpdate();
    
    public void setInitialUpdate(boolean isInitialUpdate);
    
    public void setFontStyle(int style);
    
    public void setFontFace(String fontFace);
    
    public void setFontSize(int fontSize);
    
    public int getFontStyle();
    
    public int getFontSize();
    
    public String getFontFace();
    
    public void setBorderColor(Color borderColor);
    
    public Color getBorderColor();
    
    public int getBorderSize();
    
    public void setBorderSize(int borderSize);
}
