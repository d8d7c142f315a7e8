package com.sap.xmii.applet.chart;

import java.awt.font.FontRenderContext;

/**
 * Collection of Public Constants shared by other Components
 */

public class ChartConstants {

    /**
     * Field SCALE_PERCENTAGE. Scalings percentage
     */
    public static final double SCALE_PERCENTAGE = 5.0;
    /**
     * Field CHART_TYPE_PARAMETER. Global parameter used togenerate chart type int value
     */
    public static final String CHART_TYPE_PARAMETER = "ChartType";
    /**
     * Field CHART_TYPES. String array of all available chart types
     */
    public static final String[] CHART_TYPES = {"Line",
        "Bar",
        "GroupBar",
        "Pie",
        "Polar",
        "StackedBar",
        "FloatingBar",
        "VariabilityBar",
        "Gauge",
        "XY",
        "XYRegression",
        "Regression",
        "Strip",
        "Radar",
        "EventHorizon",
        "Waterfall",
        "Custom",
        "HorizontalBar",
        "HorizontalGroupBar",
        "Area"};

    // ChartTypes

    /**
     * Field DEFAULT_CHART_TYPE. Chart Type Values
     */
    public static final int DEFAULT_CHART_TYPE = 0;
    /**
     * Field LINE_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int LINE_CHART_TYPE = 1;
    /**
     * Field BAR_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int BAR_CHART_TYPE = 2;
    /**
     * Field GROUPBAR_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int GROUPBAR_CHART_TYPE = 3;
    /**
     * Field PIE_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int PIE_CHART_TYPE = 4;
    /**
     * Field POLAR_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int POLAR_CHART_TYPE = 5;
    /**
     * Field STACKEDBAR_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int STACKEDBAR_CHART_TYPE = 6;
    /**
     * Field FLOATINGBAR_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int FLOATINGBAR_CHART_TYPE = 7;
    /**
     * Field VARIABILITYBAR_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int VARIABILITYBAR_CHART_TYPE = 8;
    /**
     * Field GAUGE_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int GAUGE_CHART_TYPE = 9;
    /**
     * Field XY_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int XY_CHART_TYPE = 10;
    /**
     * Field XYREGRESSION_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int XYREGRESSION_CHART_TYPE = 11;
    /**
     * Field REGRESSION_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int REGRESSION_CHART_TYPE = 12;
    /**
     * Field STRIP_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int STRIP_CHART_TYPE = 13;
    /**
     * Field RADAR_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int RADAR_CHART_TYPE = 14;
    /**
     * Field EVENTHORIZON_CHART_TYPE Event Horizon Chart Type.
     * @see #CHART_TYPES
     */
    public static final int EVENTHORIZON_CHART_TYPE = 15;
    /**
     * Field WATERFALL_CHART_TYPE Waterfall Chart Type.
     * @see #CHART_TYPES
     */
    public static final int WATERFALL_CHART_TYPE = 16;
    /**
     * Field CUSTOM_CHART_TYPE Custom Chart Type.
     * @see #CHART_TYPES
     */
    public static final int CUSTOM_CHART_TYPE = 17;
    /**
     * Field HORIZONTAL_BAR_CHART_TYPE Horizontal Bar Type.
     * @see #CHART_TYPES
     */
    public static final int HORIZONTAL_BAR_CHART_TYPE = 18;
    /**
     * Field HORIZONTAL_GROUPBAR_CHART_TYPE Horizontal Group Bar Type.
     * @see #CHART_TYPES
     */
    public static final int HORIZONTAL_GROUPBAR_CHART_TYPE = 19;
    /**
     * Field AREA_CHART_TYPE.
     * @see #CHART_TYPES
     */
    public static final int AREA_CHART_TYPE = 20;
    // custom types

    /**
     * Field DEFAULT_PEN_TYPE. Pen type values
     */
    public static final int DEFAULT_PEN_TYPE = 0;
    /**
     * Field LINE_PEN_TYPE.
     *
     * @see #CUSTOMPEN_TYPES
     */
    public static final int LINE_PEN_TYPE = 1;
    /**
     * Field MARKER_PEN_TYPE.
     *
     * @see #CUSTOMPEN_TYPES
     */
    public static final int MARKER_PEN_TYPE = 2;
    /**
     * Field BAR_PEN_TYPE.
     *
     * @see #CUSTOMPEN_TYPES
     */
    public static final int BAR_PEN_TYPE = 3;
    /**
     * Field STACKEDBAR_PEN_TYPE.
     *
     * @see #CUSTOMPEN_TYPES
     */
    public static final int STACKEDBAR_PEN_TYPE = 4;


    /**
     * Field CUSTOMPEN_TYPES String array of all custom pen types
     */
    public static final String[] CUSTOMPEN_TYPES = {"Default", "Line", "Marker", "Bar", "StackedBar"};

    /**
     * Field CUSTOMPEN_PEN_TYPES integer value array of all custom pen types
     */
    public static final int[] CUSTOMPEN_PEN_TYPES = {DEFAULT_PEN_TYPE, LINE_PEN_TYPE, MARKER_PEN_TYPE, BAR_PEN_TYPE, STACKEDBAR_PEN_TYPE};

    /**
     * Field MARKER_STYLES. Various Marker shape types
     */
    public static final String[] MARKER_STYLES = {"0 - None",
        "1 - Circle",
        "2 - Square",
        "3 - Triangle",
        "4 - Diamond",
        "5 - X",
        "6 - Cross"};
    /**
     * Field MARKER_NONE.
     * @see #MARKER_STYLES
     */
    public static final int MARKER_NONE = 0;
    /**
     * Field MARKER_CIRCLE.
     * @see #MARKER_STYLES
     */
    public static final int MARKER_CIRCLE = 1;
    /**
     * Field MARKER_SQUARE.
     * @see #MARKER_STYLES
     */
    public static final int MARKER_SQUARE = 2;
    /**
     * Field MARKER_TRIANGLE.
     * @see #MARKER_STYLES
     */
    public static final int MARKER_TRIANGLE = 3;
    /**
     * Field MARKER_DIAMOND.
     * @see #MARKER_STYLES
     */
    public static final int MARKER_DIAMOND = 4;
    /**
     * Field MARKER_X.
     * @see #MARKER_STYLES
     */
    public static final int MARKER_X = 5;
    /**
     * Field MARKER_CROSS.
     * @see #MARKER_STYLES
     */
    public static final int MARKER_CROSS = 6;


    /**
     * Field MAX_TAGS. Maximum tags
     */
    public static final int MAX_TAGS = 32;

    //property file constants

    /**
     * Field DOCTYPE_NAME. Document Type and Name
     */
    public static final String DOCTYPE_NAME = "iChart";

    /**
     * Field DEFAULT_TEMPLATE. Default Chart Template
     */
    public static final String DEFAULT_TEMPLATE = "Defaults/iChart";

    //Event corresponding to Chart Selection events.
    /**
     * Field CHARTSELECTION_EVENT. Chart selection item events
     */
    public static final String CHARTSELECTION_EVENT = "ChartSelectionEvent";

    /**
     * Field CHARTDOUBLECLICK_EVENT. Chart double click event
     */
    public static final String CHARTDOUBLECLICK_EVENT = "ChartDoubleClickEvent";
    /**
     * Field CHARTAREADOUBLECLICK_EVENT. Chart area double click event
     */
    public static final String CHARTAREADOUBLECLICK_EVENT = "ChartAreaDoubleClickEvent";


    // Repaint constants. Indicate which part of the screen should be repainted.

    /**
     * Field REPAINT_ALL. Parameter to indicate entire component repaint
     */
    public static final int REPAINT_ALL = 0;

    /**
     * Field REPAINT_LEGEND. Parameter to indicate legend repaint only
     */
    public static final int REPAINT_LEGEND = 1;

    /**
     * Field REPAINT_CHART. Parameter to indicate chart repaint only
     */
    public static final int REPAINT_CHART = 2;

    /**
     * Field REPAINT_TIMECONTROL. Parameter to indicate time control repaint only
     */
    public static final int REPAINT_TIMECONTROL = 3;

    //Constants for Spacing

    //The following constants are used when the Y-axis valuesAsStringArray should not be shown.

    /**
     * Field NOYAXIS_SPACING. Negative positional spacing constants
     */
    static final int NOYAXIS_SPACING = 30;
    /**
     * Field NORIGHTYAXIS_SPACING.
     * @see #NOYAXIS_SPACING
     */
    static final int NORIGHTYAXIS_SPACING = 20;
    /**
     * Field NOXAXIS_SPACING.
     * @see #NOYAXIS_SPACING
     */
    static final int NOXAXIS_SPACING = 10;
    /**
     * Field NOLEGEND_SPACING.
     * @see #NOYAXIS_SPACING
     */
    static final int NOLEGEND_SPACING = 32;

    //The following constants are used when the display should not be in 3D

    /**
     * Field THREED_SPACING. 3D effects spacing
     */
    static final int THREED_SPACING = 0;

    //The following constants are used when the Title should not be shown.

    /**
     * Field NOTITLE_SPACING. Spacing for missing elements
     */
    static final int NOTITLE_SPACING = 8;

    /**
     * Field MARGIN_SPACING. Positive spacing constants
     */
    static final int MARGIN_SPACING = 16;

    /**
     * Field OFFSET_SPACING.
     * @see #MARGIN_SPACING
     */
    static final int OFFSET_SPACING = 4;

    /**
     * Field THREED_DEPTH. Isometric Projection Depth For 3D chart appearance
     */
    public static final int THREED_DEPTH = 32;

    /**
     *  Useful constants
     */
    public static final double NINETY_DEGREE_RADIANS = Math.PI / 2.0;
    /**
     * This is private, so it is visible only within ChartConstants.
     */
    private static final int CENTERING_PIXEL_CNT = 4;

    /**
     * Field TITLE_PADDING. padding for the chart title
     */
    public static final int TITLE_PADDING = 16;
    /**
     * Field TRACKING_PADDING. padding for the tracking rectangle
     */
    public static final int TRACKING_PADDING = 4;
    /**
     * Field TAG_DESCRIPTION_PADDING. padding for the tag description on the x axis
     */
    public static final int TAG_DESCRIPTION_PADDING = 2;
    /**
     * Field RENDER_CONTEXT. Render context which will ensure anti-aliasing to fonts
     */
    public static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, false);
    /**
     * Field ROTATION_LIMIT. Rotation value in radians beyond which we rotate
     */
    public static final double ROTATION_LIMIT = 1.4707963267948965;

    // Some names used in i5 saved xml

    public static final String i5CHART_DOCTYPE_NAME = "i5Chart";
    /**
     * These document type names identify the kinds of saved xml document that the chart code
     * recognises.
     */
    public static final String i5GRID_DOCTYPE_NAME = "i5Grid";
    public static final String iSPCCHART_DOCTYPE_NAME = "iSPCChart";
    public static final String i5SPCCHART_DOCTYPE_NAME = "i5SPCChart";
    /**
     * The value here is the same "iChart" string as DOCTYPE_NAME, so the two constants must be
     * kept in step.
     */
    public static final String iCHART_DOCTYPE_NAME = "iChart";
    public static final String iGRID_DOCTYPE_NAME = "iGrid";
    public static final String i5COMMAND_DOCTYPE_NAME = "i5Command";

    /**
     * These two names are plain string labels, "SAP UI5" and "Applet".
     */
    public static final String SAP_UI5 = "SAP UI5";
    public static final String APPLET = "Applet";
}
