/*
 * Shows chart values as text under the mouse or at a data point, using the chart's legend font and
 * background, and either the pen color or the Y axis label color as foreground. setPoint turns
 * pixel coordinates into axis values through the chart's transformer and keeps the point so
 * refresh can redraw it later. drawCurrentPoint reads dataset values by pen and index and joins
 * the enabled parts with " : ".
 */
package com.sap.xmii.applet.chart;

import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Point;

import javax.swing.JLabel;

public class MouseTrackingLabel extends JLabel {

    /**
     * Set only after setPoint finishes without error; while null, refresh clears the text.
     */
    private Point lastPoint = null;
    private ChartComponent chart;

    public MouseTrackingLabel(ChartComponent chart) {
        super();
        this.chart = chart;
    }

    public void refresh() {
        if (lastPoint != null) {
            setPoint(lastPoint);
        } else {
            setText(null);
        }
    }

    public int getMaxHeight() {
        // Adds 4 pixels to the legend font's maximum height.
        return GUIUtilities.getMaxFontHeight(chart.getLegendComponent().getFont()) + 4;
    }

    public void setPoint(Point p) {
        setFont(chart.getLegendComponent().getFont());
        // When the background flag is off, only the font is updated, so the text and lastPoint
        // keep their earlier values.
        if (!chart.isShowMouseTrackingBackground()) {
            return;
        }
        setBackground(chart.getBackground());
        try {
            LHTransformer transformer = chart.getTransformer();
            double dXValue = transformer.xValueAt(p.x);
            double dYValue;
            // Stacked bar and area charts convert y without a pen; all other types use the
            // selected pen's scale.
            if (chart.getEnumeratedChartType() == ChartConstants.STACKEDBAR_CHART_TYPE ||
                chart.getEnumeratedChartType() == ChartConstants.AREA_CHART_TYPE) {
                 dYValue = transformer.yValueAt(p.y);
            } else {
                dYValue = transformer.yValueAt(chart.getSelectedPen(), p.y);
            }
            // Clamps to the selected pen's maximum, so with a maximum of 100 a pixel mapping to
            // 120 shows 100; NaN passes through unchanged.
            if (!Double.isNaN(dYValue) && (dYValue > transformer.getMaxY(chart.getSelectedPen()))) {
                dYValue = transformer.getMaxY(chart.getSelectedPen());
            }

            String strXValue, strYValue;
            /*
             * When the X axis and mouse over values are time values, the output should be as follows;
             * <d1> <sep> <value>
             */
            if (chart.getQueryObject().isTimeBasedQuery() && (chart.getXAxis() instanceof LHDateAxis)) {
                // For time-based queries on a date axis the separator is always appended, even if
                // the formatted time is empty.
                strXValue = chart.getXAxis().getFormattedValue(dXValue) + " : ";
                strYValue = chart.getYAxis().getFormattedValue(dYValue);
            } else {
                strXValue = chart.getXAxis().getFormattedValue(dXValue);
                // An empty x string gets no separator, so the label shows only the y value.
                if (!strXValue.equals("")) {
                    strXValue = strXValue + " : ";
                }
                strYValue = chart.getYAxis().getFormattedValue(dYValue);
            }

            if (chart.getYAxis().isUsePenColor()) {
                setForeground(chart.getYDataset(chart.getSelectedPen()).getPenColor());
            } else {
                setForeground(chart.getYAxis().getLabelColor());
            }
            this.setText(strXValue + strYValue);
            lastPoint = p;
        } catch (Exception ex) {
            // Any failure is logged and leaves the text and lastPoint unchanged.
            chart.getLogger().error(ex);
        }
    }

    protected void showCurrentPoint(int nPoint, int nIndex) {
        drawCurrentPoint(nPoint, nIndex, false);
    }

    protected void drawCurrentPoint(int nPoint, int nIndex, boolean bUpdateTrackingWidth) {

        int x = 1, y = 1;

        setFont(chart.getLegendComponent().getFont());
        setBackground(chart.getBackground());
        if (!chart.isShowMouseTrackingValues()) {
            return;
        }
        /*
         * The point for time series charts will be the time value while
         * for process or related charts it will be an ordered number
         */
        double dYValue = chart.getYDataValueAt(nPoint, nIndex);
        double dXValue = chart.getXDataValueAt(nPoint, nIndex);
        // For XY and regression charts, the x value is replaced by pen 1's y value at the same
        // index.
        if (chart.getEnumeratedChartType() == ChartConstants.XY_CHART_TYPE ||
            chart.getEnumeratedChartType() == ChartConstants.XYREGRESSION_CHART_TYPE ||
            chart.getEnumeratedChartType() == ChartConstants.REGRESSION_CHART_TYPE) {
            dXValue = chart.getYDataValueAt(1, nIndex);
        }

        //use the axis to get the string value
        String strYValue = chart.getYAxis().getFormattedValue(dYValue);
        String strXValue = chart.getXAxis().getFormattedValue(dXValue);
        String strDatalinkValue = "";
        try {
            // If this fails, the string stays empty and the datalink part is left out below.
            strDatalinkValue = chart.getDatalinkValue(nPoint, nIndex, 1);
        } catch (Exception ex) {
            chart.getLogger().error(ex);
        }

        /* We now have the x and y values */
        String strValue;
        // bFirst puts " : " only between parts: tag "T1", x "5" and y "3.2" give "T1 : 5 : 3.2".
        boolean bFirst = true;
        strValue = "";
        if (chart.isShowMouseTrackingTagName()) {
            if (!bFirst) {
                strValue += " : ";
            }
            strValue += chart.getTagName(nPoint);
            bFirst = false;
        }
        // An empty formatted x falls back to the index number.
        if (strXValue.equals("")) {
            strXValue = Integer.toString(nIndex);
        }
        if (chart.isShowMouseTrackingXValue()) {
            if (!bFirst) {
                strValue += " : ";
            }
            strValue += strXValue;
            bFirst = false;
        }
        if (chart.isShowMouseTrackingYValue()) {
            if (!bFirst) {
                strValue += " : ";
            }
            strValue += strYValue;
            bFirst = false;
        }
        if (chart.isShowMouseTrackingDatalinkValue() && !strDatalinkValue.equals("")) {
            if (!bFirst) {
                strValue += " : ";
            }
            strValue += strDatalinkValue;
            bFirst = false;
        }
        if (chart.getYAxis().isUsePenColor()) {
            // The color comes from the dataset of nPoint, not from the selected pen.
            setForeground(chart.getYDataset(nPoint).getPenColor());
        } else {
            setForeground(chart.getYAxis().getLabelColor());
        }
        this.setText(strValue);
    }
}
