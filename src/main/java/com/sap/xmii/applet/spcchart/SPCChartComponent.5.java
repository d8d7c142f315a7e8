package com.sap.xmii.applet.spcchart;
import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.timebar.TimeBarEventListener;

import java.awt.Color;
import java.awt.Font;

/**
 * Each property setter forwards the value to the axis or chart-area object held by the panel; the
 * component keeps no copy of that state, except for bUpperShowTicks and bUpperShowLabels, which
 * live only in this class.
 */
public class SPCChartComponent extends CommonChartComponent implements DisplayPropertyConsumer, TimeBarEventListener,
        SPCChartComponentJS {
    /**
     * Stored here and never passed to the panel, so setting it changes only what isUpperShowTicks
     * returns and has no effect on any object this class reaches.
     */
    private boolean bUpperShowTicks;
    /**
     * Stored here and never passed to the panel, so setting it changes only what isUpperShowLabels
     * returns.
     */
    private boolean bUpperShowLabels;
    /**
     * Every accessor dereferences this field with no null check, so it must be assigned before any
     * property is set or read.
     */
    private MainSPCChartPanel panel;

    @Override
    public void setYAxisMinorTickCount(int newVal) {
        int minimum = 0;
        int dft = 0;
        // Negative counts are replaced through integerValueCheck with the minimum of 0, the same
        // value used as the fallback, so zero minor ticks is the lowest value the axis receives
        // from here.
        newVal = integerValueCheck("setYAxisMinorTickCount", newVal, minimum, dft);
        panel.getYAxis().setMinorTickCount(newVal);
        // A redraw is requested only once the applet has finished its first update; during the
        // first update no request is made. The cast assumes the hosting applet is an
        // SPCChartApplet and fails with ClassCastException otherwise.
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisMinorTickCount() {
        return panel.getYAxis().getMinorTickCount();
    }

    @Override
    public void setYAxisTicksPerLabel(int newVal) {
        int minimum = 0;
        int dft = 0;
        // Same bounds as the minor tick count: 0 is both the floor and the fallback. Whether zero
        // ticks per label is meaningful depends on the axis, since this method passes it through.
        newVal = integerValueCheck("setYAxisTicksPerLabel", newVal, minimum, dft);
        panel.getYAxis().setTicksPerLabel(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisTicksPerLabel() {
        return panel.getYAxis().getTicksPerLabel();
    }

    @Override
    public void setYAxisWidth(int newVal) {
        // Unlike the tick counts, the width is not range-checked here, so zero or negative values
        // reach the axis as given.
        panel.getYAxis().setAxisWidth(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisWidth() {
        return panel.getYAxis().getAxisWidth();
    }

    @Override
    public void setYAxisFontSize(int newVal) {
        int minimum = 1;
        int dft = 1;
        // Font size is held to at least 1 with a fallback of 1, so the axis never receives a zero
        // or negative size from this setter.
        newVal = integerValueCheck("setYAxisFontSize", newVal, minimum, dft);
        panel.getYAxis().setFontSize(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisFontSize() {
        return panel.getYAxis().getFontSize();
    }

    @Override
    public void setYAxisFontStyle(int newVal) {
        // The style int is passed on unchecked; no validation against the java.awt.Font style
        // constants happens here.
        panel.getYAxis().setFontStyle(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisFontStyle() {
        return panel.getYAxis().getFontStyle();
    }

    @Override
    public void setYAxisFontFace(String newVal) {
        panel.getYAxis().setFontFace(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getYAxisFontFace() {
        return panel.getYAxis().getFontFace();
    }

    public void setYAxisFont(Font newVal) {
        // Sets the whole Font at once; this setter is not part of the SPCChartComponentJS
        // overrides, as it carries no @Override.
        panel.getYAxis().setFont(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public Font getYAxisFont() {
        return panel.getYAxis().getFont();
    }

    @Override
    public void setYAxisTickColor(Color newVal) {
        panel.getYAxis().setTickColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getYAxisTickColor() {
        return panel.getYAxis().getTickColor();
    }

    @Override
    public void setYAxisTickHighlightColor(Color newVal) {
        panel.getYAxis().setTickHighlightColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getYAxisTickHighlightColor() {
        return panel.getYAxis().getTickHighlightColor();
    }

    @Override
    public void setYAxisLabelColor(Color newVal) {
        panel.getYAxis().setLabelColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getYAxisLabelColor() {
        return panel.getYAxis().getLabelColor();
    }

    @Override
    public void setYAxisThreeD(boolean newVal) {
        panel.getYAxis().setThreeD(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public boolean isYAxisThreeD() {
        return panel.getYAxis().isThreeD();
    }

    @Override
    public void setYAxisNumberFormat(String newString) {
        panel.getYAxis().setNumberFormat(newString);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getYAxisNumberFormat() {
        return panel.getYAxis().getNumberFormat();
    }

    @Override
    public void setYAxisMinRange(double newVal) {
        // Min and max are set independently and nothing here checks that min stays below max, so
        // callers setting both control the order.
        panel.getYAxis().setMin(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public double getYAxisMinRange() {
        return panel.getYAxis().getMin();
    }

    public void setYAxisMaxRange(double newVal) {
        panel.getYAxis().setMax(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public double getYAxisMaxRange() {
        return panel.getYAxis().getMax();
    }

    @Override
    public void setXAxisShowTicks(boolean newVal) {
        panel.getXAxis().setShowTicks(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public boolean isXAxisShowTicks() {
        return panel.getXAxis().isShowTicks();
    }

    @Override
    public void setXAxisShowLabels(boolean newVal) {
        panel.getXAxis().setShowLabels(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public boolean isXAxisShowLabels() {
        return panel.getXAxis().isShowLabels();
    }

    @Override
    public void setXAxisMinorTickCount(int newVal) {
        int minimum = 0;
        int dft = 0;
        // X axis minor tick count uses the same 0 floor and 0 fallback as the Y axis.
        newVal = integerValueCheck("setXAxisMinorTickCount", newVal, minimum, dft);
        panel.getXAxis().setMinorTickCount(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisMinorTickCount() {
        return panel.getXAxis().getMinorTickCount();
    }

    @Override
    public void setXAxisLabelDepth(int newVal) {
        // Label depth is passed through without a range check.
        panel.getXAxis().setLabelDepth(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisLabelDepth() {
        return panel.getXAxis().getLabelDepth();
    }

    @Override
    public void setXAxisTicksPerLabel(int newVal) {
        // Unlike setYAxisTicksPerLabel, this value is not passed through integerValueCheck, so
        // negative values reach the X axis unchanged.
        panel.getXAxis().setTicksPerLabel(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisTicksPerLabel() {
        return panel.getXAxis().getTicksPerLabel();
    }

    @Override
    public void setXAxisWidth(int newVal) {
        panel.getXAxis().setAxisWidth(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisWidth() {
        return panel.getXAxis().getAxisWidth();
    }

    @Override
    public void setXAxisFontSize(int newVal) {
        int minimum = 1;
        int dft = 1;
        // Same 1 floor and 1 fallback as the Y axis font size.
        newVal = integerValueCheck("setXAxisFontSize", newVal, minimum, dft);
        panel.getXAxis().setFontSize(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisFontSize() {
        return panel.getXAxis().getFontSize();
    }

    @Override
    public void setXAxisFontStyle(int newVal) {
        panel.getXAxis().setFontStyle(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisFontStyle() {
        return panel.getXAxis().getFontStyle();
    }

    @Override
    public void setXAxisFontFace(String newVal) {
        panel.getXAxis().setFontFace(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getXAxisFontFace() {
        return panel.getXAxis().getFontFace();
    }

    public void setXAxisFont(Font newVal) {
        panel.getXAxis().setFont(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public Font getXAxisFont() {
        return panel.getXAxis().getFont();
    }

    @Override
    public void setXAxisTickColor(Color newVal) {
        panel.getXAxis().setTickColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getXAxisTickColor() {
        return panel.getXAxis().getTickColor();
    }

    @Override
    public void setXAxisTickHighlightColor(Color newVal) {
        panel.getXAxis().setTickHighlightColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getXAxisTickHighlightColor() {
        return panel.getXAxis().getTickHighlightColor();
    }

    @Override
    public void setXAxisLabelColor(Color newVal) {
        panel.getXAxis().setLabelColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getXAxisLabelColor() {
        return panel.getXAxis().getLabelColor();
    }

    @Override
    public void setXAxisThreeD(boolean newVal) {
        panel.getXAxis().setThreeD(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public boolean isXAxisThreeD() {
        return panel.getXAxis().isThreeD();
    }

    @Override
    public void setXAxisNumberFormat(String newString) {
        panel.getXAxis().setNumberFormat(newString);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getXAxisNumberFormat() {
        return panel.getXAxis().getNumberFormat();
    }

    public void setXAxisMinRange(double newVal) {
        panel.getXAxis().setMin(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public double getXAxisMinRange() {
        return panel.getXAxis().getMin();
    }

    @Override
    public void setXAxisMaxRange(double newVal) {
        panel.getXAxis().setMax(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public double getXAxisMaxRange() {
        return panel.getXAxis().getMax();
    }

    @Override
    public void setXAxisLabelAttribute(String newString) {
        // The string is handed to the axis as is; no check for null or empty is made here.
        panel.getXAxis().setLabelAttribute(newString);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getXAxisLabelAttribute() {
        return panel.getXAxis().getLabelAttribute();
    }

    ////////////////////////////////
    // Upper Chart Area Properties
    @Override
    public void setUpperChartBackgroundColor(Color newVal) {
        // This is the only upper chart area setter that requests a redraw after the first update;
        // the other chart area setters only store the value on the area.
        panel.getChartAreaUpper().setBackgroundColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getUpperChartBackgroundColor() {
        return panel.getChartAreaUpper().getBackgroundColor();
    }

    @Override
    public void setUpperChartBorderColor(Color newVal) {
        // No redraw request follows, so the new border colour appears only when something else
        // triggers a repaint.
        panel.getChartAreaUpper().setBorderColor(newVal);
    }

    @Override
    public Color getUpperChartBorderColor() {
        return panel.getChartAreaUpper().getBorderColor();
    }

    @Override
    public void setUpperInnerLimitColor(Color newVal) {
        panel.getChartAreaUpper().setInnerLimitColor(newVal);
    }

    @Override
    public Color getUpperInnerLimitColor() {
        return panel.getChartAreaUpper().getInnerLimitColor();
    }

    @Override
    public void setUpperWarningLimitColor(Color newVal) {
        panel.getChartAreaUpper().setWarningLimitColor(newVal);
    }

    @Override
    public Color getUpperWarningLimitColor() {
        return panel.getChartAreaUpper().getWarningLimitColor();
    }

    @Override
    public void setUpperControlLimitColor(Color newVal) {
        panel.getChartAreaUpper().setControlLimitColor(newVal);
    }

    @Override
    public Color getUpperControlLimitColor() {
        return panel.getChartAreaUpper().getControlLimitColor();
    }

    @Override
    public void setUpperCenterlineColor(Color newVal) {
        panel.getChartAreaUpper().setCenterlineColor(newVal);
    }

    @Override
    public Color getUpperCenterlineColor() {
        return panel.getChartAreaUpper().getCenterlineColor();
    }

    @Override
    public void setUpperLineColor(Color newVal) {
        panel.getChartAreaUpper().setLineColor(newVal);
    }

    @Override
    public Color getUpperLineColor() {
        return panel.getChartAreaUpper().getLineColor();
    }

    @Override
    public void setUpperBarColor(Color newVal) {
        panel.getChartAreaUpper().setBarColor(newVal);
    }

    @Override
    public Color getUpperBarColor() {
        return panel.getChartAreaUpper().getBarColor();
    }

    @Override
    public void setUpperMarkerColor(Color newVal) {
        panel.getChartAreaUpper().setMarkerColor(newVal);
    }

    @Override
    public Color getUpperMarkerColor() {
        return panel.getChartAreaUpper().getMarkerColor();
    }

    @Override
    public void setUpperSelectedMarkerColor(Color newVal) {
        panel.getChartAreaUpper().setSelectedMarkerColor(newVal);
    }

    @Override
    public Color getUpperSelectedMarkerColor() {
        return panel.getChartAreaUpper().getSelectedMarkerColor();
    }

    @Override
    public void setUpperHighlightedMarkerColor(Color newVal) {
        panel.getChartAreaUpper().setHighlightedMarkerColor(newVal);
    }

    @Override
    public Color getUpperHighlightedMarkerColor() {
        return panel.getChartAreaUpper().getHighlightedMarkerColor();
    }

    @Override
    public void setUpperAlarmsColor(Color newVal) {
        panel.getChartAreaUpper().setAlarmsColor(newVal);
    }

    @Override
    public Color getUpperAlarmsColor() {
        return panel.getChartAreaUpper().getAlarmsColor();
    }

    @Override
    public void setUpperSpecificationLimitColor(Color newVal) {
        panel.getChartAreaUpper().setSpecificationLimitColor(newVal);
    }


    @Override
    public Color getUpperSpecificationLimitColor() {
        return panel.getChartAreaUpper().getSpecificationLimitColor();
    }

    @Override
    public void setUpperTargetColor(Color newVal) {
        panel.getChartAreaUpper().setTargetColor(newVal);
    }

    @Override
    public Color getUpperTargetColor() {
        return panel.getChartAreaUpper().getTargetColor();
    }

    @Override
    public void setUpperUserSpecificationLimitColor(Color newVal) {
        panel.getChartAreaUpper().setUserSpecificationLimitColor(newVal);
    }

    @Override
    public Color getUpperUserSpecificationLimitColor() {
        return panel.getChartAreaUpper().getUserSpecificationLimitColor();
    }

    @Override
    public void setUpperUserTargetColor(Color newVal) {
        panel.getChartAreaUpper().setUserTargetColor(newVal);
    }

    @Override
    public Color getUpperUserTargetColor() {
        return panel.getChartAreaUpper().getUserTargetColor();
    }

    @Override
    public void setUpperShowUserSpecificationLimits(boolean newVal) {
        // Turning the user specification limits on or off does not request a redraw here.
        panel.getChartAreaUpper().setShowUserSpecificationLimits(newVal);
    }

    @Override
    public boolean isUpperShowUserSpecificationLimits() {
        return panel.getChartAreaUpper().isShowUserSpecificationLimits();
    }

    @Override
    public void setUpperShowUserTarget(boolean newVal) {
        panel.getChartAreaUpper().setShowUserTarget(newVal);
    }

    @Override
    public boolean isUpperShowUserTarget() {
        return panel.getChartAreaUpper().isShowUserTarget();
    }

    @Override
    public void setUpperUserUSL(double newval) {
        // The user USL, target and LSL are stored separately, and no ordering between them is
        // enforced here, so LSL may be set above USL.
        panel.getChartAreaUpper().setUserUSL(newval);
    }

    @Override
    public double getUpperUserUSL() {
        return panel.getChartAreaUpper().getUserUSL();
    }

    @Override
    public void setUpperUserTarget(double newval) {
        panel.getChartAreaUpper().setUserTarget(newval);
    }

    @Override
    public double getUpperUserTarget() {
        return panel.getChartAreaUpper().getUserTarget();
    }

    @Override
    public void setUpperUserLSL(double newval) {
        panel.getChartAreaUpper().setUserLSL(newval);
    }

    @Override
    public double getUpperUserLSL() {
        return panel.getChartAreaUpper().getUserLSL();
    }

    @Override
    public void setUpperShowControlLimits(boolean newval) {
        // The show flags for control, specification, inner and warning limits are independent
        // booleans passed straight to the upper chart area.
        panel.getChartAreaUpper().setShowControlLimits(newval);
    }

    @Override
    public boolean isUpperShowControlLimits() {
        return panel.getChartAreaUpper().isShowControlLimits();
    }

    @Override
    public void setUpperShowSpecificationLimits(boolean newval) {
        panel.getChartAreaUpper().setShowSpecificationLimits(newval);
    }

    @Override
    public boolean isUpperShowSpecificationLimits() {
        return panel.getChartAreaUpper().isShowSpecificationLimits();
    }

    @Override
    public void setUpperShowInnerLimits(boolean newval) {
        panel.getChartAreaUpper().setShowInnerLimits(newval);
    }

    @Override
    public boolean isUpperShowInnerLimits() {
        return panel.getChartAreaUpper().isShowInnerLimits();
    }

    @Override
    public void setUpperShowWarningLimits(boolean newval) {
        panel.getChartAreaUpper().setShowWarningLimits(newval);
    }

    @Override
    public boolean isUpperShowWarningLimits() {
        return panel.getChartAreaUpper().isShowWarningLimits();
    }

    @Override
    public void setUpperShowTicks(boolean newVal) {
        // Kept only in this component; the upper chart area is not told about the change.
        bUpperShowTicks = newVal;
    }
    @Override
    public boolean isUpperShowTicks() {
        return bUpperShowTicks;
    }

    @Override
    public void setUpperShowLabels(boolean newVal) {
        // Kept only in this component, like the upper tick flag.
        bUpperShowLabels = newVal;
    }
    @Override
    public boolean isUpperShowLabels() {
        return bUpperShowLabels;
    }

    @Override
    public void setUpperShowRegions(boolean newVal) {
        panel.getChartAreaUpper().setShowRegions(newVal);
    }

    @Override
    public boolean isUpperShowRegions() {
        return panel.getChartAreaUpper().isShowRegions();
    }
    ////////////////////////////////
    //  Lower Chart Area Properties
    @Override
    public void setLowerChartBackgroundColor(Color newVal) {
        // Unlike the upper background colour setter, this one does not request a redraw.
        panel.getChartAreaLower().setBackgroundColor(newVal);
    }

    @Override
    public Color getLowerChartBackgroundColor() {
        return panel.getChartAreaLower().getBackgroundColor();
    }

    @Override
    public void setLowerChartBorderColor(Color newVal) {
        panel.getChartAreaLower().setBorderColor(newVal);
    }

    @Override
    public Color getLowerChartBorderColor() {
        return panel.getChartAreaLower().getBorderColor();
    }

    @Override
    public void setLowerInnerLimitColor(Color newVal) {
        panel.getChartAreaLower().setInnerLimitColor(newVal);
    }

    @Override
    public Color getLowerInnerLimitColor() {
        return panel.getChartAreaLower().getInnerLimitColor();
    }

    @Override
    public void setLowerWarningLimitColor(Color newVal) {
        panel.getChartAreaLower().setWarningLimitColor(newVal);
    }

    @Override
    public Color getLowerWarningLimitColor() {
        return panel.getChartAreaLower().getWarningLimitColor();
    }

    @Override
    public void setLowerControlLimitColor(Color newVal) {
        panel.getChartAreaLower().setControlLimitColor(newVal);
    }

    @Override
    public Color getLowerControlLimitColor() {
        return panel.getChartAreaLower().getControlLimitColor();
    }

    @Override
    public void setLowerCenterlineColor(Color newVal) {
        panel.getChartAreaLower().setCenterlineColor(newVal);
    }

    @Override
    public Color getLowerCenterlineColor() {
        return panel.getChartAreaLower().getCenterlineColor();
    }

    @Override
    public void setLowerLineColor(Color newVal) {
        panel.getChartAreaLower().setLineColor(newVal);
    }

    @Override
    public Color getLowerLineColor() {
        return panel.getChartAreaLower().getLineColor();
    }

    @Override
    public void setLowerBarColor(Color newVal) {
        // The lower chart area setters mirror the upper ones but never request a redraw.
        panel.getChartAreaLower().setBarColor(newVal);
    }

}
