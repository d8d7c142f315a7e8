/*
 * Declares the read-only chart display settings a chart component exposes to scripting through
 * JScriptable. These cover the visibility of the legend, title, axes and time control, tick and
 * label counts, fonts, colors, axis number formats, title text, refresh behaviour, and switches
 * for selection, menus and dialogs. Every member is an is- or get- accessor; nothing here changes
 * state.
 */
package com.sap.xmii.applet.chart;

import com.sap.xmii.applet.common.JScriptable;

import java.awt.Color;
import java.awt.Font;

public interface BaseChartComponentJS extends JScriptable {
    public boolean isShowLegend();

    public boolean isShowTitle();

    public boolean isShowXAxis();

    public boolean isShowYAxis();

    public boolean isShowTimeControl();

    public boolean isYAxisShowLabels();

    public boolean isXAxisShowLabels();

    public int getYAxisMajorTickCount();

    public int getYAxisMinorTickCount();

    public int getYAxisTicksPerLabel();

    public int getXAxisTicksPerLabel();

    public int getXAxisLabelDepth();

    public int getYAxisWidth();

    /**
     * The title font is available both as separate size, style and face values and as a combined
     * Font from getTitleFont.
     */
    public int getTitleFontSize();

    public int getTitleFontStyle();

    public String getTitleFontFace();

    /**
     * Legend font size, style and face are given as separate values, like the axis fonts below.
     */
    public int getLegendFontSize();

    public int getLegendHeight();

    public int getLegendFontStyle();

    public String getLegendFontFace();

    public int getXAxisFontSize();

    public int getXAxisFontStyle();

    public String getXAxisFontFace();

    public int getYAxisFontSize();

    public int getYAxisFontStyle();

    public String getYAxisFontFace();

    public Font getTitleFont();

    public int getLegendWidth();

    public int getMarkerSize();

    public Color getLegendBackgroundColor();

    public Color getLegendBorderColor();

    public Color getXAxisTickColor();

    public Color getXAxisTickHighlightColor();

    public Color getXAxisLabelColor();

    public boolean isXAxisThreeD();

    public String getXAxisNumberFormat();

    public Color getYAxisTickColor();

    public Color getYAxisTickHighlightColor();

    public Color getYAxisLabelColor();

    public boolean isYAxisThreeD();

    public String getYAxisNumberFormat();

    public String getTitle();

    public Color getTitleColor();

    public Color getMainBackgroundColor();

    public Color getMainBorderColor();

    /**
     * Value columns are exposed as a single String rather than a list.
     */
    public String getValueColumns();

    public String getChartType();

    /**
     * The refresh rate is paired with the isAutoRefresh switch below.
     */
    public int getRefreshRate();

    public boolean isAutoRefresh();

    public boolean isShowMouseTracking();

    public Color getLegendLabelColor();

    public boolean isEnableItemSelection();

    public boolean isEnableDoubleClickRefresh();

    public boolean isEnableMenu();

    public boolean isEnableSaveAs();

    public boolean isEnableShowDetail();

    public boolean isEnableQueryProperties();

    public boolean isInitialUpdate();

}
