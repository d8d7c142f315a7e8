/*
 * Provides the scripting and display surface of an SPC chart made of an upper and a lower plot.
 * Each property setter either keeps its value in a field of this component, or forwards it to the
 * main panel's axes, chart areas and background, or to the two legend components. Fields hold
 * analysis settings, column names, limit sources and Western Electric alarm switches and counts.
 * recreateChart builds the data handler, legends and panel. updateData runs the handler, hands the
 * upper and lower datasets to the chart areas and rebuilds both legends, and redraw with
 * layoutComponents places the image, legends and mouse-tracking label. Chart type names are
 * resolved through CHART_TYPES into an upper and lower subchart pair, and time-bar events rewrite
 * the query dates before asking the applet to update.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.common.ImageComponent;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.timebar.TimeBarEvent;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.UrlBuilder;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.UserMessage;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The main class that a client would need to instantiate to obtain the SPC chart visualization
 *
 * Scripting facade for an SPC chart. Analysis settings are kept in fields here, while limit-text
 * settings are forwarded to the upper and lower chart areas of the panel. Every limit-text
 * accessor dereferences panel, so it must not be called before panel is assigned.
 *
 * This is the SPC chart component. Display properties are forwarded to the upper and lower chart
 * areas of the panel. Column names, limit sources and their params are stored here as strings.
 *
 * Chart component for an SPC chart with an upper and a lower plot. Each plot has its own legend
 * and its own Western Electric alarm switches, while alarm limits and lengths are shared by both
 * plots. Most display setters ask the owning applet to redraw on its next update.
 *
 * Each property setter forwards the value to the axis or chart-area object held by the panel; the
 * component keeps no copy of that state, except for bUpperShowTicks and bUpperShowLabels, which
 * live only in this class.
 *
 * Holds the alarm settings for the upper and lower chart as plain fields. Every setter here stores
 * its argument as given, with no range check, no clamping and no change notification, so callers
 * must supply values the alarm logic can accept.
 */
public class SPCChartComponent extends CommonChartComponent
        implements DisplayPropertyConsumer, TimeBarEventListener, SPCChartComponentJS {
    /** Margin used for determining the upper and lower scaling. [%] */
    public static final double SCALE_PERCENTAGE = 5.0; //[%]

    /**
     * Analysis type that resetChartType stores for the variable chart types; resetChartType writes
     * the literal "VAR" rather than this constant, so the two must be kept equal by hand.
     */
    public static final String ANALYSIS_TYPE_VARIABLE = "VAR";

    /**
     * Analysis type that resetChartType stores for the P, NP, C and U chart types, again written
     * there as the literal "ATTR".
     */
    public static final String ANALYSIS_TYPE_ATTRIBUTE = "ATTR";
    /** Max array size for getControlLimitParams. */
    public static final int MAX_CONTROLLIMIT_PARAMS = 8;
    /** Maximum number of tags. */
    public static final int     MAX_TAGS = 32;
    /** Single element string array of empty string. */
    private static final String[] EMPTY_STRING_ARRAY = new String[]{""};

    /* The formatting objects for the chart data. */
    /** Used for formatting the timestamps on the x axis. */
    protected String strDateFormat;

    /** Used for formatting the values. */
    protected String strNumberFormat;

    /** The list of supported chart types. */
    public static final String[] CHART_TYPES =
            {"XBAR", "XBAR-MR", "XBAR-RANGE", "XBAR-SDEV", "EWMA", "EWMA-RANGE", "EWMA-SDEV", "MEDIAN", "MEDIAN-RANGE", "HISTOGRAM", "BOX-WHISKER", "P", "NP", "C", "U"   ,"INDIVIDUALS-MR"};

    /**
     * The list of chart types that can be used as a sub-chart, and its associated
     * chart type number.
     * The indexes in this array are relied on by resetChartType and are handed to the datasets as
     * the enumerated subchart type. Index 0 means no subchart.
     */
    public static final String[] SUBCHART_TYPES = {
            "NONE", "XBAR", "MR", "RANGE", "SDEV",
            "EWMA", "MEDIAN", "HISTOGRAM", "BOXWHISKER",
            "P", "NP", "C", "U"   ,"INDIVIDUALS"
    };

    /** Constant for XBAR chart types. */
    public static final int XBAR_CHART_TYPE         = 0;
    /** Constant for XBAR-MR chart types. */
    public static final int XBAR_MR_CHART_TYPE      = 1;
    /** Constant for XBAR-RANGE chart types. */
    public static final int XBAR_RANGE_CHART_TYPE   = 2;
    /** Constant for XBAR-SDEV chart types. */
    public static final int XBAR_SDEV_CHART_TYPE    = 3;
    /** Constant for EWMA chart types. */
    public static final int EWMA_CHART_TYPE         = 4;
    /** Constant for EWMA-RANGE chart types. */
    public static final int EWMA_RANGE_CHART_TYPE   = 5;
    /** Constant for EWMA-SDEV chart types. */
    public static final int EWMA_SDEV_CHART_TYPE    = 6;
    /** Constant for MEDIAN chart types. */
    public static final int MEDIAN_CHART_TYPE       = 7;
    /** Constant for MEDIAN-RANGE chart types. */
    public static final int MEDIAN_RANGE_CHART_TYPE = 8;
    /** Constant for HISTOGRAM chart types. */
    public static final int HISTOGRAM_CHART_TYPE    = 9;
    /** Constant for BOXWHISKER chart types. */
    public static final int BOXWHISKER_CHART_TYPE   = 10;
    /** Constant for P chart types. */
    public static final int P_CHART_TYPE            = 11;
    /** Constant for NP chart types. */
    public static final int NP_CHART_TYPE           = 12;
    /** Constant for C chart types. */
    public static final int C_CHART_TYPE            = 13;
    /** Constant for U chart types. */
    public static final int U_CHART_TYPE            = 14;
    /**
     * Index of "INDIVIDUALS-MR" in CHART_TYPES; resetChartType turns this index into an
     * INDIVIDUALS upper subchart over an MR lower subchart.
     */
    public static final int INDIVIDUALS_MR = 15;

    /** Constant for no sub-chart. */
    public static final int NO_SUBCHART_TYPE         = 0;
    /** Constant for an Xbar sub-chart. */
    public static final int XBAR_SUBCHART_TYPE       = XBAR_CHART_TYPE + 1;
    /** Constant for an Moving Range sub-chart. */
    public static final int MR_SUBCHART_TYPE         = XBAR_MR_CHART_TYPE + 1;
    /** Constant for a Range sub-chart. */
    public static final int RANGE_SUBCHART_TYPE      = XBAR_RANGE_CHART_TYPE + 1;
    /** Constant for a standard deviation sub-chart. */
    public static final int SDEV_SUBCHART_TYPE       = XBAR_SDEV_CHART_TYPE + 1;
    /** Constant for a EWMA sub-chart. */
    public static final int EWMA_SUBCHART_TYPE       = EWMA_CHART_TYPE + 1;
    /** Constant for a Median sub-chart. */
    public static final int MEDIAN_SUBCHART_TYPE     = 6;
    /** Constant for a Histogram sub-chart. */
    public static final int HISTOGRAM_SUBCHART_TYPE  = 7;
    /** Constant for a Box and Whisker sub-chart. */
    public static final int BOXWHISKER_SUBCHART_TYPE = 8;
    /** Constant for a P sub-chart. */
    public static final int P_SUBCHART_TYPE          = 9;
    /** Constant for a NP sub-chart. */
    public static final int NP_SUBCHART_TYPE         = 10;
    /** Constant for a C sub-chart. */
    public static final int C_SUBCHART_TYPE          = 11;
    /** Constant for a U sub-chart. */
    public static final int U_SUBCHART_TYPE          = 12;

    /**
     * Index of "INDIVIDUALS" in SUBCHART_TYPES, the upper subchart chosen for the INDIVIDUALS-MR
     * chart type.
     */
    public static final int INDIVIDUALS_SUB_CHART_TYPE = 13;

    /** The gap between the upper, and lower sub-charts. [pixels] */
    public static final int SUBCHART_GAP = 8;

    /** The maximum number of value columns. */
    public static final int MAX_VALUE_COLS = 16;
    /** The maximum number of id columns. */
    public static final int MAX_ID_COLS = 8;
    /** The maximum number of attribute columns. */
    public static final int MAX_ATTRIBUTE_COLS = 100;

    /** The maximum number of upper/lower limit parameters. */
    public static final int MAX_LIMIT_PARAMS = 8;

    /** The upper chart dataset. */
    public LHSPCDataset datasetUpper = new LHSPCDataset();
    /** The lower chart dataset. */
    public LHSPCDataset datasetLower = new LHSPCDataset();
    /** The samples dataset. */
    public LHSPCDataset datasetSamples = new LHSPCDataset();
    // reporting and analysis
    /** The statistics dataset. */
    public LHSPCStatistics statistics = new LHSPCStatistics();

    //Flag to indicate that we have done an initial update....
    protected boolean bInitialUpdate   = true;
    /** Bounds representing the currently selected rectangle. */
    protected Rectangle rectSelection = new Rectangle();

    /** The chartType string as specified by the theme. */
    private String strChartType;
    /** The chart type check variable. This is set to a NO_SUBCHART_TYPE, ect data type. */
    private int nChartType;//Number used for checking chart type

    /** The name of the chart, used when reading in the data. */
    private String strChartName;
    /** Flag for showing suppressed points */
    private boolean bShowSuppressedPoints;
    //Flag for showing comments
    /** Flag for showing comments */
    private boolean bShowCommentFlag;

    //Default Rules and Limits
    // UCL Settings
    private String strUpperControlLimitSource;
    /**
     * Each limit parameter array holds MAX_LIMIT_PARAMS entries, and every entry starts out null.
     * Backing store for the 1-based UCL parameters 1 to 8. Slots that were never set stay null, so
     * getUpperControlLimitParam can return null for an in-range index, not only "".
     */
    private String[] strUpperControlLimitParams = new String[MAX_LIMIT_PARAMS];
    /**
     * Limit source and 1-based parameter slots for the lower chart, following the same rules as
     * the upper pair: slots start null and are filled only through setLowerControlLimitParam.
     */
    private String strLowerControlLimitSource;
    private String[] strLowerControlLimitParams = new String[MAX_LIMIT_PARAMS];
    /**
     * Specification limit source and its parameter slots, handled by setSpecificationLimitParam
     * and getSpecificationLimitParam with the same 1-to-8 index rule.
     */
    private String strSpecificationLimitSource;
    private String[] strSpecificationLimitParams = new String[MAX_LIMIT_PARAMS];
    /**
     * Whether control limits are calculated for the upper and the lower chart, kept as plain flags
     * behind their is/set accessors.
     */
    private boolean    bUpperCalculateControlLimits;
    private boolean    bLowerCalculateControlLimits;
    /**
     * Flag behind isUseSubGroupAvg and setUseSubGroupAvg, stored without any side effect.
     */
    private boolean    bUseSubGroupAvg;
    /**
     * Upper subchart name as matched by setUpperChartType, with its index in SUBCHART_TYPES; the
     * index is also pushed to datasetUpper as its enumerated chart type.
     */
    private String strUpperChartType;
    private int nUpperChartType;
    /**
     * Lower subchart name and index; index 0 (NONE) is what makes layoutComponents lay out a
     * single legend.
     */
    private String strLowerChartType;
    private int nLowerChartType;
    /**
     * Subgroup size as returned by integerValueCheck in setSubgroupSize, not necessarily the raw
     * argument.
     */
    private int       nSubgroupSize;
    private int       nToleranceType;
    /**
     * Holds "VAR" or "ATTR" after resetChartType, though setAnalysisType itself accepts any
     * string.
     */
    private String strAnalysisType;
    /**
     * Specification values set by scripts; they are separate from the EFFECTIVE_USL,
     * EFFECTIVE_TARGET and EFFECTIVE_LSL items read back from statistics.
     */
    private double      dUSL;
    private double      dTarget;
    private double      dLSL;
    private double      dLambda; // Exponentially Weighted Moving Average (EWMA) lambda

    /**
     * Rotation in degrees as last passed to setXAxisRotationAngle; the x axis itself receives the
     * value converted to radians.
     */
    private int xAxisRotationAngle = 0;

    //WE Rule Values and Limits
    private boolean    bUpperWEControlLimitAlarmEnabled;
    /**
     * Per-rule switches for the upper chart; each rule has a matching lower-chart switch below,
     * while the counts that tune a rule are separate fields.
     */
    private boolean    bUpperWESpecificationLimitAlarmEnabled;
    private boolean    bUpperWEAlternatingAlarmEnabled;
    private boolean    bUpperWERunAlarmEnabled;
    private boolean    bUpperWETrendAlarmEnabled;
    private boolean    bUpperWEZoneAAlarmEnabled;
    private boolean    bUpperWEZoneBAlarmEnabled;
    private boolean    bUpperWEInsideZoneCAlarmEnabled;
    private boolean    bUpperWEOutsideZoneCAlarmEnabled;
    private boolean    bUpperWESigmaDifferentAlarmEnabled;

    /**
     * Lower-chart counterparts of the upper switches, set through their own accessors and
     * independent of the upper values.
     */
    private boolean    bLowerWEControlLimitAlarmEnabled;
    private boolean    bLowerWESpecificationLimitAlarmEnabled;
    private boolean    bLowerWEAlternatingAlarmEnabled;
    private boolean    bLowerWERunAlarmEnabled;
    private boolean    bLowerWETrendAlarmEnabled;
    private boolean    bLowerWEZoneAAlarmEnabled;
    private boolean    bLowerWEZoneBAlarmEnabled;
    private boolean    bLowerWEInsideZoneCAlarmEnabled;
    private boolean    bLowerWEOutsideZoneCAlarmEnabled;
    private boolean    bLowerWESigmaDifferentAlarmEnabled;

    /**
     * Limit and length pairs per rule that both charts share, one pair per rule type rather than
     * one per chart.
     */
    private int nWEControlLimitAlarmLimit;
    private int nWEControlLimitAlarmLength;
    private int nWESpecificationLimitAlarmLimit;
    private int nWESpecificationLimitAlarmLength;
    private int nWEAlternatingAlarmLimit;
    private int nWEAlternatingAlarmLength;
    private int nWERunAlarmLimit;
    private int nWERunAlarmLength;
    private int       nWETrendAlarmLimit;
    private int       nWETrendAlarmLength;
    private int       nWEZoneAAlarmLimit;
    private int       nWEZoneAAlarmLength;
    private int       nWEZoneBAlarmLimit;
    private int       nWEZoneBAlarmLength;
    private int       nWEInsideZoneCAlarmLimit;
    private int       nWEInsideZoneCAlarmLength;
    private int       nWEOutsideZoneCAlarmLimit;
    private int       nWEOutsideZoneCAlarmLength;
    private int       nWESigmaDifferentAlarmLimit;
    private int       nWESigmaDifferentAlarmLength;

    /**
     * Per-chart and per-side rule counts, kept apart from the shared pairs above; each has its own
     * get/set pair near the end of the class.
     */
    private int       nWEUpperChartUCLAlarmLength;
    private int       nWEUpperChartUCLAlarmLimit;
    private int       nWEUpperChartLCLAlarmLength;
    private int       nWEUpperChartLCLAlarmLimit;
    /**
     * Lower-chart UCL and LCL counts; the missing n prefix on these names has no effect on how
     * they are stored or read.
     */
    private int       WELowerChartUCLAlarmLimit;
    private int       WELowerChartUCLAlarmLength;
    private int       WELowerChartLCLAlarmLimit;
    private int       WELowerChartLCLAlarmLength;
    private int       WEUpperChartAboveCLRunAlarmLimit;
    private int       WEUpperChartAboveCLRunAlarmLength;
    private int       WEUpperChartBelowCLRunAlarmLimit;
    private int       WEUpperChartBelowCLRunAlarmLength;
    private int       WELowerChartAboveCLRunAlarmLimit;
    private int       WELowerChartAboveCLRunAlarmLength;
    private int       WELowerChartBelowCLRunAlarmLimit;
    private int       WELowerChartBelowCLRunAlarmLength;
    private int       WEUpperChartTrendAlarmLimit;
    private int       WEUpperChartTrendAlarmLength;
    private int       WELowerChartTrendAlarmLimit;
    private int       WELowerChartTrendAlarmLength;
    private int       WEUpperChartAlternatingAlarmLimit;
    private int       WEUpperChartAlternatingAlarmLength;
    private int       WELowerChartAlternatingAlarmLimit;
    private int       WELowerChartAlternatingAlarmLength;
    private int       WEUpperChartUpperZoneAAlarmLimit;
    private int       WEUpperChartUpperZoneAAlarmLength;
    private int       WEUpperChartLowerZoneAAlarmLimit;
    private int       WEUpperChartLowerZoneAAlarmLength;
    private int       WELowerChartUpperZoneAAlarmLimit;
    private int       WELowerChartUpperZoneAAlarmLength;
    private int       WELowerChartLowerZoneAAlarmLimit;
    private int       WELowerChartLowerZoneAAlarmLength;
    private int       WEUpperChartUpperZoneBAlarmLimit;
    private int       WEUpperChartUpperZoneBAlarmLength;
    private int       WEUpperChartLowerZoneBAlarmLength;
    private int       WELowerChartUpperZoneBAlarmLimit;
    private int       WELowerChartUpperZoneBAlarmLength;
    private int       WELowerChartLowerZoneBAlarmLimit;
    private int       WELowerChartLowerZoneBAlarmLength;
    private int       WEUpperChartInsideZoneCAlarmLimit;
    private int       WEUpperChartInsideZoneCAlarmLength;
    private int       WELowerChartInsideZoneCAlarmLimit;
    private int       WELowerChartInsideZoneCAlarmLength;
    private int       WEUpperChartOutsideZoneCAlarmLimit;
    private int       WEUpperChartOutsideZoneCAlarmLength;
    private int       WELowerChartOutsideZoneCAlarmLimit;
    private int       WELowerChartOutsideZoneCAlarmLength;
    private int       WEUpperChartUSLAlarmLimit;
    private int       WEUpperChartUSLAlarmLength;
    private int       WEUpperChartLSLAlarmLimit;
    private int       WEUpperChartLSLAlarmLength;
    private int       WELowerChartUSLAlarmLimit;
    private int       WELowerChartUSLAlarmLength;
    private int       WELowerChartLSLAlarmLimit;
    private int       WELowerChartLSLAlarmLength;

    /**
     * Alternating-about-centre-line counts, one limit and length pair per chart.
     */
    private int WEUpperChartAltCenterLineAlarmLimit;
    private int WEUpperChartAltCenterLineAlarmLength;
    private int WELowerChartAltCenterLineAlarmLimit;
    private int WELowerChartAltCenterLineAlarmLength;
    /**
     * Upper-chart lower zone B limit, declared apart from its length field but read and written
     * only through its own accessor pair.
     */
    private int WEUpperChartLowerZoneBAlarmLimit;

    /**
     * Alternating-about-centre-line switches per chart, with the shared limit and length pair
     * declared just below.
     */
    private boolean UpperWEAltCenterLineAlarmEnabled;
    private boolean LowerWEAltCenterLineAlarmEnabled;
    private int WEAltCenterLineAlarmLimit;
    private int WEAltCenterLineAlarmLength;


    /**
     * Created in recreateChart, then bound again to this chart and the current query at the start
     * of every updateData call.
     */
    private LHSPCChartDataHandler dataHandler;

    /**
     * Selection targets added through addSelectionTarget; getTargetItemsVector hands out this same
     * Vector, so callers can change its contents directly.
     */
    private Vector<LHSelectionTarget> vTargetItems = new Vector<LHSelectionTarget>();

    /** The flag indicating whether the component should show the title. */
    private boolean bShowTitle; //Draw chart title Y/N
    /** The flag indicating whether the component should show the legend. */
    private boolean bShowLegend; //Draw graph legend Y/N
    /** The flag indicating whether the component should show the timebar. */
    private boolean bShowTimeControl;
    /** The flag indicating whether the component should show the x axis. */
    private boolean bShowXAxis; //Draw X axis Y/N
    /** The flag indicating whether the component should show the y axis. */
    private boolean bShowYAxis; //Draw Y axis Y/N
    /** The flag indicating whether the component should show the mouse tracking. */
    private boolean bShowMouseTracking;
    /** The flag indicating whether the component should show the limit transitions. */
    private boolean bShowLimitTransitions;
    /** The flag indicating whether the component should show the spec limit transitions. */
    private boolean bEnableSpecificationLimitTransitions;
    /**
     * The flag indicating whether the component should show the upper tick marks.
     * Stored here and never passed to the panel, so setting it changes only what isUpperShowTicks
     * returns and has no effect on any object this class reaches.
     */
    private boolean bUpperShowTicks;
    /**
     * The flag indicating whether the component should show the upper labels.
     * Stored here and never passed to the panel, so setting it changes only what isUpperShowLabels
     * returns.
     */
    private boolean bUpperShowLabels;
    /** The flag indicating whether the component should show the lower tick marks. */
    private boolean bLowerShowTicks;
    /** The flag indicating whether the component should show the lower labels. */
    private boolean bLowerShowLabels;
    /** The flag indicating whether the component should reverse the points order. */
    private boolean bReversePointOrder;

    //Flag for item picker
    /** The flag indicating whether the item-picker is enabled. */
    private boolean bEnableItemSelection = true;
    //Flag for enabling/disabling EnableDoubleClickRefresh
    /** The flag indicating whether chart double-click refresh is enabled. */
    private boolean bEnableDoubleClickRefresh = true;
    //Flag for enabling/disabling EnableMenu
    /** The flag indicating whether menu is enabled in the chart. */
    private boolean bEnableMenu = true;
    //Flag for enabling/disabling menuItemQueryProperties
    /** The flag menu item for query properties. */
    private boolean bEnableQueryProperties = true;
    //Flag for comment editing
    /** The flag for enabling comment editing. */
    private boolean bEnableComments = true;
    //Flag for point suppression
    /** The flag for enabling point suppression. */
    private boolean bEnablePointSuppression = true;
    //Flag for Auto Refresh menuItemEnableAutoRefresh
    /** The flag menu item auto refresh. */
    private boolean bEnableAutoRefresh = true;
    /** The flag menu item saveas. */
    boolean bEnableSaveAs = false;
    /** The flag menu item showDetail. */
    boolean bEnableShowDetail = false;

    /** The spacing used when there is no "y" axis. */
    static final int NOYAXIS_SPACING = 24;

    /** The spacing used when there is no "x" axis. */
    static final int NOXAXIS_SPACING = 10;

    /** The spacing used when there is no legend. */
    static final int NOLEGEND_SPACING = 16;

    /** The spacing between the two sub-charts if this is a 3D chart. */
    static final int THREED_SPACING = 0;

    /** The spacing used when there is no title. */
    static final int NOTITLE_SPACING = 10;

    /** The edge margin. */
    static final int MARGIN_SPACING = 8;

    /** The chart area edge offset. */
    static final int OFFSET_SPACING = 4;


    /** The buffer between the bounds and the drawing. */
    private int nChartMargin;

    /**
     * Marker size stored by setMarkerSize, which also asks the applet to redraw once the first
     * update has passed.
     */
    private int   nMarkerSize; // Size of data point marker

    //Column fields
    /** The list of desired value columns. */
    private String strValueColumns;
    /** The list of value columns, one element has one column name. */
    private String[] strValueCols;
    /** The number of value columns in the output. */
    private int nValueColumns;
    /** The name of the column that contains the timestamps. */
    private String strTimestampColumn;
    /** The sample size column - input data. */
    private String strSampleSizeColumn;
    /** The upper lower spec limit column - input data.*/
    private String strLSLColumn;
    /** The target. */
    private String strTargetColumn;
    /** The upper spec limit column - input. */
    private String strUSLColumn;
    /** The upper lower control limit column - input. */
    private String strUpperLCLColumn;
    /** The upper control limit column - input. */
    private String strUpperCLColumn;
    /** The upper upper control limit column - input. */
    private String strUpperUCLColumn;
    /** The lower lower control limit column - input. */
    private String strLowerLCLColumn;
    /** The lower control limit column - input. */
    private String strLowerCLColumn;
    /** The lower upper control limit column - input. */
    private String strLowerUCLColumn;

    /** The list of desired attribute columns. */
    private String strAttributeColumns;
    /** The list of attribute columns, one element has one column name. */
    private String[] strAttributeCols;
    /** The number of attribute columns in the output. */
    private int nAttributeColumns;
    /** The list of desired id columns. */
    private String strIDColumns;
    /** The list of id columns, one element has one column name. */
    private String[] strIDCols;
    /** The number of id columns in the output. */
    private int nIDColumns;
    /** The custom axis labels. */
    private String strCustomLabels;
    // The sample size
    private int nSampleSize;

    // Box-Whisker specific properties
    /** The box and whisker type as a string **/
    private String strBoxWhiskerType;
    /** The box and whisker Center Type as a string **/
    private String strBoxWhiskerCenterType;
    /** The box and whisker Box's lower limit. **/
    private double dBoxLowerLimit;
    /** The box and whisker Box's upper limit. **/
    private double dBoxUpperLimit;
    /** The box and whisker Whisker's lower limit. **/
    private double dWhiskerLowerLimit;
    /** The box and whisker Whisker's upper limit. **/
    private double dWhiskerUpperLimit;

    // Histogram specific properties
    /** The histogram yields sigma limits */
    private boolean bHistogramSigmaLimits;
    /**
     * The histogram cell count
     * Accepted without validation, like the sample size.
     */
    private int nHistogramCellCount;

    // Query attribute values
    /** The attribute value key that is utilized for mouse over processing. */
    private String strMouseOverAttributeName;
    /** The attribute value key that must have a specific value to highlight a point. */
    private String strHighlightAttributeName;
    /** The attribute value of the data point that will be highlighted. */
    private String strHighlightAttributeValue;

    // Change Support
    /** The vector holding change notification beans. */
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /** The last start time that was set on the control. */
    private long lLastStartTime;
    /** The last end time that was set on the control. */
    private long lLastEndTime;

    /** Original parent component, used for some supporting operations. */
    private Component parentComponent;



    // CONSTANTS
    /** Specifies that all values should be repainted. */
    public static int REPAINT_ALL         = 0;

    /** Specifies that all values but not the legend should be repainted. */
    public static int REPAINT_LEGEND      = 1;

    /** Specifies that all values but not the chart should be repainted. */
    public static int REPAINT_CHART       = 2;

    /** Specifies that only the time control values should be repainted. */
    public static int REPAINT_TIMECONTROL = 3;

    /** The current repaint mode. */
    private int nRepaintMode        = REPAINT_ALL;


    // Components
    /**
     * The upper and lower chart legends.
     * Both legends always receive the same font, colour and visibility settings. Getters read the
     * upper legend as the representative.
     */
    private SPCChartLegendComponent upperLegend;
    /**
     * Created together with upperLegend in recreateChart; several legend setters below still test
     * it for null before use.
     */
    private SPCChartLegendComponent lowerLegend;

    /**
     * The last value set on the control indicating user permissions to suppress points or not.
     **/
    private String pointSuppressionRoles = "";

    /**
     * The last value set on the control indicating user permissions to edit comments or not.
     **/
    private String commentEditingRoles = "";

    // main chart panel holding the upper and lower chart areas
    /**
     * The main panel that holds all other components in the chart.
     * Axis, background and border settings are delegated to this panel rather than stored in
     * fields.
     * Every accessor dereferences this field with no null check, so it must be assigned before any
     * property is set or read.
     */
    private MainSPCChartPanel panel;



    /**
     * Constructor.
     *
     * @param parentComponent - Original parent component.
     * @param query - DataQuery that is using this component.
     */

    public SPCChartComponent(Component parentComponent, DataQuery query) {
        // The superclass receives the parent and query before any chart objects of this class
        // exist.
        super(parentComponent, query);
        // A panel is created here and then replaced inside recreateChart, so the panel in use
        // after construction is the one recreateChart made.
        this.panel = new MainSPCChartPanel(this);
        // Builds the data handler, both legends and the main panel around the given query.
        recreateChart(query);

    }

    /**
     * Rebuilds the data handler, both legends and the main panel from new objects; display
     * settings that were forwarded to the old panel or legends are not copied across here.
     */
    public void recreateChart(DataQuery query) {
        // The query is stored first so the handler can be bound to it at the end.
        this.query = query;
        // A new handler replaces any earlier one, so state held by the previous handler is
        // dropped.
        dataHandler = new LHSPCChartDataHandler();
        // Both legends are created before the panel and receive this component as their owner.
        upperLegend = new SPCChartLegendComponent(this);
        lowerLegend = new SPCChartLegendComponent(this);
        // Chart areas, axes and background reached through panel come from this new panel from now
        // on.
        panel = new MainSPCChartPanel(this);
        // Binds the handler to this chart and query; updateData repeats both bindings on every
        // call.
        dataHandler.setChart(this);
        dataHandler.setQuery(query);
    }

    /**
     * Returns the handler created by the latest recreateChart call.
     */
    public LHSPCChartDataHandler getHandler() {
        return dataHandler;
    }


    /**
     * Replaces only the field; the data handler keeps its old query until the next updateData
     * rebinds it.
     */
    public void setQuery(DataQuery query) {
        this.query = query;
    }


    // The automation interface functions
    /**
     * Returns the upper chart area.
     *
     * @see #getLowerChartArea
     * @return LHSPCChartArea the desired chart area
     */
    public LHSPCChartArea getUpperChartArea() {
        // Looked up through the current panel on each call rather than cached, so it follows a
        // panel rebuilt by recreateChart.
        return panel.getChartAreaUpper();
    }

    /**
     * Returns the lower chart area.
     *
     * @see #getUpperChartArea
     * @return LHSPCChartArea the desired chart area
     */
    public LHSPCChartArea getLowerChartArea() {
        // Same lookup for the lower plot; the lower area exists in the panel whether or not a
        // lower subchart type is set.
        return panel.getChartAreaLower();
    }

    /**
     * Returns the chart background.
     *
     * @return LHSPCChartBackground the desired chart background
     */
    public LHSPCChartBackground getChartBackground() {
        // Background object of the panel; setMainBackgroundColor and getMainBorderColor go through
        // it.
        return panel.getChartBackground();
    }


    /**
     * Returns the upper chart legend.
     *
     * @see #getLowerChartLegend
     * @return SPCChartLegendComponent the desired upper chart legend
     */
    public SPCChartLegendComponent getUpperChartLegend() {
        // Legend object created by recreateChart; updateData refills it from the upper chart area.
        return upperLegend;
    }

    /**
     * Returns the lower chart legend.
     *
     * @see #getUpperChartLegend
     * @return SPCChartLegendComponent the desired lower chart legend
     */
    public SPCChartLegendComponent getLowerChartLegend() {
        // Lower legend, refilled by updateData from the lower chart area and laid out only when a
        // lower subchart exists.
        return lowerLegend;
    }

    /**
     * Returns the upper dataset.
     *
     * @return LHSPCDataset the chart's dataset
     */
    public LHSPCDataset getUpperDataset() {
        // Returns the public field itself; updateData passes this same object to the upper chart
        // area.
        return datasetUpper;
    }

    /**
     * Returns the lower dataset.
     *
     * @return LHSPCDataset the chart's dataset
     */
    public LHSPCDataset getLowerDataset() {
        // Returns the public lower dataset field, which updateData gives to the lower chart area.
        return datasetLower;
    }

    /**
     * Returns the samples dataset.
     *
     * @return LHSPCDataset the chart's dataset
     */
    public LHSPCDataset getSamplesDataset() {
        // Samples dataset field; nothing in this class passes it to a chart area.
        return datasetSamples;
    }

    /**
     * Returns the statistics.
     *
     * @return LHSPCStatistics the chart's statistics
     */
    public LHSPCStatistics getStatistics() {
        // Statistics object that the getCalculated*, getEffective*, getMean and getSigma methods
        // read from by key.
        return statistics;
    }

    /**
     * Returns the x axis label set.
     *
     * @return LHSPCLabelAxis the desired axis
     */
    public LHSPCLabelAxis getXAxis() {
        // The x axis belongs to the panel; its label rotation and largest label width also drive
        // the hanging-label offset in layoutComponents.
        return panel.getXAxis();
    }

    /**
     * Returns the y axis set.
     *
     * @return LHSPCAxis the desired axis
     */
    public LHSPCAxis getYAxis() {
        // Y axis of the panel; the Y axis setters below forward to this object rather than keeping
        // copies.
        return panel.getYAxis();
    }

    /**
     * Returns the query for this chart.
     *
     * @return The query.
     */
    public DataQuery getQueryObject() {
        // Same object as the protected query field that the time-bar methods change.
        return query;
    }

    /**
     * Re-draw the chart display.
     *
     * @param relayout True if the component bounds should be readjusted.
     */
    @Override
    public void redraw(boolean relayout) {
        // The image component wrapping the panel is created lazily on the first redraw;
        // layoutComponents reads and places it, so redraw must have run before any layout.
        if (comp == null) {
            comp = new ImageComponent(panel, this);
        }

        //Relayout the components.
        if (relayout) {
            // Relayout is optional; without it the image keeps its old bounds and is only
            // repainted.
            layoutComponents();
        }
        // Repaints the image component; the legends and tracking label are separate children and
        // are not repainted here.
        comp.repaint();
    }

    /** The "main" component in the display. */
    private ImageComponent comp = null;

    /** Mouse tracking label. only exists when it's actually needed. */
    private MouseTrackingLabel label;
    /**
     * Places the children with a null layout: mouse-tracking label on top, image component below
     * it, legends at its right edge, with the chart width trimmed for legends and for rotated
     * x-axis labels.
     */
    protected void layoutComponents() {
        getLogger().debug("begin layoutComponents");
        // Every child is removed and re-added below, so each layout starts from an empty
        // container.
        removeAll();

        // Add the mouse tracking label, we re-use it here.
        if (label == null) {
            // The label is made on the first layout and reused afterwards; two spaces give it
            // non-empty initial text.
            label = new MouseTrackingLabel(this);
            label.setText("  ");
        }

        // With no layout manager, every child is positioned only by the explicit setBounds calls
        // below.
        setLayout(null);

        // The chart starts at the origin with the full component size; the following steps shrink
        // or shift it.
        final Dimension size = getSize();
        int chartX, chartY, chartHeight, chartWidth;
        chartX = chartY     = 0;  // Normal starting positions
        chartHeight = size.height;
        chartWidth  = size.width;
        // With tracking shown, the label spans the full width with the height of its font and the
        // chart moves down by that height; a 600x400 component with a 16-pixel font height gives
        // chartY 16 and chartHeight 384.
        if (isShowMouseTracking()) {
            label.setVisible(true);
            int maxHeight = GUIUtilities.getMaxFontHeight(label.getFont());
            label.setBounds(0, 0, size.width, maxHeight);
            chartY += label.getHeight();
            // Height is reduced only when the chart is at least as tall as the label, which keeps
            // chartHeight from going negative.
            if (chartHeight > label.getHeight() - 1) {
                chartHeight -= label.getHeight();
            }
            add(label);
        } else {
            // A hidden label is kept for reuse but is not re-added after removeAll.
            label.setVisible(false);
        }



        // Extra right-hand space for rotated x-axis labels, removed from the chart width near the
        // end of the method.
        int hangingLabelOffset = 0;
        // When labels are rotated in the hanging direction then
        //   the width of the chart may need to be shrunk in size to accomodate
        //   half of the width of the largest label.
        if (panel.getXAxis() != null && panel.getXAxis().getLabelRotation() >= 0) {
            // Half the widest label plus 6 pixels, so a widest label of 40 gives 26; rotation 0
            // also takes this branch because the test is greater than or equal to zero.
            hangingLabelOffset = ((panel.getXAxis()).getLargestShapeWidth() / 2) + 6;
        }

        // Legend sizes and positions are computed only when legends are shown; the legends are
        // still re-added below, and their visibility comes from setShowLegend.
        if (isShowLegend()) {
            // Creates the panel's peer before the legend measurements and the chart-area bounds
            // read below.
            panel.addNotify();

            // Two legends are laid out only when a lower subchart exists; index 0 of
            // SUBCHART_TYPES means no lower chart.
            if (getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE) {
                //Set the componet bounds.
                final int upperLegendWidth  = upperLegend.getDisplayWidth();
                int upperLegendHeight  = upperLegend.getDisplayHeight();
                final int lowerLegendWidth  = lowerLegend.getDisplayWidth();
                int lowerLegendHeight  = lowerLegend.getDisplayHeight();

                // take the widest of the two chart legends
                final int largestLegendWidth = (upperLegendWidth > lowerLegendWidth)? upperLegendWidth : lowerLegendWidth;

                // subtract a bit for margins
                if (largestLegendWidth - 2 < chartWidth) {
                    // The chart loses the wider legend's width minus 2 pixels, and only if that
                    // amount is smaller than the chart width; legends of 120 and 100 on a 600-wide
                    // chart leave 482.
                    chartWidth -= (largestLegendWidth - 2);
                }
                // On the first layout the image component still has zero width, so it is sized and
                // its image created before the chart-area bounds are read.
                if (comp.getBounds().width == 0){
                    comp.setSize(chartWidth, chartHeight);
                    GUIUtilities.createImage(comp);
                }

                // Both charts are present, so center each legend on its chart area
                final int actualUpperChartHeight = panel.getChartAreaUpper().getBounds().height;
                // Chart-area bounds are shifted down by chartY so the legends line up with the
                // image component placed under the tracking label.
                final int actualLowerChartHeight = panel.getChartAreaLower().getBounds().height;
                final int actualUpperChartY = panel.getChartAreaUpper().getBounds().y + chartY;
                final int actualLowerChartY = panel.getChartAreaLower().getBounds().y + chartY;

                // The legend's left edge equals the width the chart ends with once the hanging
                // offset is removed further down.
                final int upperLegendX = (chartWidth) - hangingLabelOffset;
                // Centres the legend on its chart area: an area 180 high at y 10 with a 60-high
                // legend gives y 70. A legend taller than its area gets no negative shift and
                // starts at the area's top.
                int adjustment = (actualUpperChartHeight - upperLegendHeight) / 2;
                int upperLegendY = actualUpperChartY;
                if (adjustment > 0) {
                    upperLegendY += adjustment;
                }
                // The lower legend shares the upper legend's x so both line up in one column.
                final int lowerLegendX = upperLegendX; // aligned with the upper legend
                adjustment = (actualLowerChartHeight - lowerLegendHeight) / 2;
                int lowerLegendY = actualLowerChartY;
                if (adjustment > 0) {
                    lowerLegendY += adjustment;
                }
                // Heights are clamped to the chart-area height after positions are fixed, so an
                // oversized legend is cut at the bottom of its area.
                if (upperLegendHeight > actualUpperChartHeight) {
                    upperLegendHeight = actualUpperChartHeight;
                }
                if (lowerLegendHeight > actualLowerChartHeight) {
                    lowerLegendHeight = actualLowerChartHeight;
                }
                // The bounds are set with each legend's measured width, which may exceed the space
                // removed from the chart width by up to 2 pixels.
                this.upperLegend.setBounds(upperLegendX, upperLegendY, upperLegendWidth,  upperLegendHeight);
                this.lowerLegend.setBounds(lowerLegendX, lowerLegendY, lowerLegendWidth,  lowerLegendHeight);
            } else {
                //Set the componet bounds.
                final int legendWidth  = upperLegend.getDisplayWidth();
                // Single-legend case, measured from the upper legend only since no lower subchart
                // is set.
                int legendHeight  = upperLegend.getDisplayHeight();
                // Trims the width the same way as the two-legend branch, using the upper legend's
                // width minus 2.
                if (legendWidth - 2 < chartWidth){
                    chartWidth -= (legendWidth - 2);
                }
                final int legendX = (chartWidth) - hangingLabelOffset;
                // The legend centre sits halfway down chartY + chartHeight: chartY 0, height 400
                // and a 100-high legend give y 150.
                int legendY = (chartY + chartHeight) / 2 - legendHeight/2;
                if (comp.getBounds().width == 0){
                    comp.setSize(chartWidth, chartHeight);
                    GUIUtilities.createImage(comp);
                }
                // A legend taller than the chart is cut to chartHeight - 4 and moved down 8 pixels
                // from its computed y; a 250-high legend on a 200-high chart ends at y -17 with
                // height 196.
                if (legendHeight > chartHeight) {
                    legendHeight = chartHeight - 4;
                    legendY += 8;
                }
                this.upperLegend.setBounds(legendX, legendY,legendWidth, legendHeight);
            }
        }

        // The hanging offset comes off the chart width last, and only when the width is larger, so
        // the width stays positive.
        if (chartWidth > hangingLabelOffset){
            chartWidth -= hangingLabelOffset;
        }
        // Legends are added back after the removeAll at the start, whether or not they are shown.
        add(upperLegend);
        if (lowerLegend != null){
            add(lowerLegend);
        }

        // set the chart bounds
        comp.setBounds(chartX, chartY, chartWidth, chartHeight);
        // The image component is added last with its final bounds.
        add(comp);
        getLogger().debug("end layoutComponents");
    }

    /**
     * Set the repaint mode, which controls which values get grabbed when the paint starts.
     *
     * @param newVal - Repaint mode, REPAINT_* values.
     */
    public void setRepaintMode(final int newVal) {
        // Stored for getRepaintMode; the REPAINT_* values are the intended range, but any int is
        // accepted.
        nRepaintMode = newVal;
    }
    @Override
    public void setSubgroupSize(int newval) {
        // Passes minimum 1 and default 0 to integerValueCheck, then stores its result rather than
        // the raw argument.
        newval = this.integerValueCheck("setSubgroupSize", newval, 1, 0);
        nSubgroupSize = newval;
    }
    @Override
    public int getSubgroupSize() { return nSubgroupSize; }

    @Override
    public void setUSL(double newval) {
        // Stored as given; the effective USL used for display is read separately from statistics.
        dUSL = newval;
    }
    @Override
    public double getUSL() { return dUSL; }

    @Override
    public void setTarget(double newval) {
        // Stored as given; getEffectiveTarget reads a different value from statistics.
        dTarget = newval;
    }
    @Override
    public double getTarget() { return dTarget; }

    @Override
    public void setLSL(double newval) {
        // Stored as given; compare getEffectiveLSL, which reads EFFECTIVE_LSL from statistics.
        dLSL = newval;
    }
    @Override
    public double getLSL() { return dLSL; }

    /* Returns statistics parameters */
    public double getStatisticsItem(String sItem){
        // Looks up any named item in statistics; the typed getters below are fixed-key shortcuts
        // for it.
        return statistics.getItem(sItem);
    }
    @Override
    public double getCalculatedUpperLCL() {
        // Reads the UPPERCHARTLCL item, so the value reflects the statistics object as last
        // filled, not the dataset's own LCL returned by getUpperLCL.
        return statistics.getItem("UPPERCHARTLCL");
    }
    @Override
    public double getCalculatedUpperCL() {
        // Centre line of the upper chart from statistics under the UPPERCHARTCL key.
        return statistics.getItem("UPPERCHARTCL");
    }
    @Override
    public double getCalculatedUpperUCL() {
        // Upper control limit of the upper chart from statistics under the UPPERCHARTUCL key.
        return statistics.getItem("UPPERCHARTUCL");
    }
    @Override
    public double getCalculatedLowerLCL() {
        // Lower chart's calculated LCL, keyed LOWERCHARTLCL in statistics.
        return statistics.getItem("LOWERCHARTLCL");
    }
    @Override
    public double getCalculatedLowerCL() {
        // Lower chart's calculated centre line under the LOWERCHARTCL key.
        return statistics.getItem("LOWERCHARTCL");
    }
    @Override
    public double getCalculatedLowerUCL() {
        // Lower chart's calculated UCL under the LOWERCHARTUCL key.
        return statistics.getItem("LOWERCHARTUCL");
    }
    @Override
    public double getEffectiveLSL(){
        // EFFECTIVE_LSL from statistics, separate from the dLSL field set through setLSL.
        return statistics.getItem("EFFECTIVE_LSL");
    }
    @Override
    public double getEffectiveTarget(){
        // EFFECTIVE_TARGET from statistics, separate from dTarget.
        return statistics.getItem("EFFECTIVE_TARGET");
    }
    @Override
    public double getEffectiveUSL(){
        // EFFECTIVE_USL from statistics, separate from dUSL.
        return statistics.getItem("EFFECTIVE_USL");
    }
    public double getMean(){
        // Mean of the data as stored in statistics under MEAN.
        return statistics.getItem("MEAN");
    }

    public double getSigma(){
        // Sigma is the STANDARDDEVIATION item of statistics.
        return statistics.getItem("STANDARDDEVIATION");
    }

    // scripting getters and setters
    //****************************************************************************************************************************

    // Critical Chart Settings - JavaScript Accessors
    @Override
    public void setLambda(double newval) {
        // EWMA lambda, stored as given with no range check.
        this.dLambda = newval;
    }

    @Override
    public double getLambda() {
        return this.dLambda;
    }

    @Override
    public void setBoxUpperLimit(double newval) {
        // Box-and-whisker limits are stored as plain doubles; nothing here checks that the lower
        // limit stays below the upper one.
        this.dBoxUpperLimit = newval;
    }

    @Override
    public double getBoxUpperLimit() {
        return this.dBoxUpperLimit;
    }

    @Override
    public void setBoxLowerLimit(double newval) {
        // Box lower limit, stored without comparison to dBoxUpperLimit.
        this.dBoxLowerLimit = newval;
    }

    @Override
    public double getBoxLowerLimit() {
        return this.dBoxLowerLimit;
    }

    @Override
    public void setWhiskerUpperLimit(double newval) {
        // Whisker upper limit, stored as given.
        this.dWhiskerUpperLimit = newval;
    }

    @Override
    public double getWhiskerUpperLimit() {
        return this.dWhiskerUpperLimit;
    }

    @Override
    public void setWhiskerLowerLimit(double newval) {
        // Whisker lower limit, stored as given.
        this.dWhiskerLowerLimit = newval;
    }

    @Override
    public double   getWhiskerLowerLimit() {
        return this.dWhiskerLowerLimit;
    }

    @Override
    public void setSampleSize(int newval) {
        // Stored as given, without the integerValueCheck that setSubgroupSize applies.
        this.nSampleSize = newval;
    }

    @Override
    public int getSampleSize() {
        return this.nSampleSize;
    }

    public void setAnalysisType(String newval) {
        // resetChartType overwrites this value on every chart type change, so a value set here
        // lasts only until the next type change.
        this.strAnalysisType = newval;
    }

    public String getAnalysisType() {
        return this.strAnalysisType;
    }

    @Override
    public void setToleranceType(int newval) {
        // Tolerance type code, stored as given.
        this.nToleranceType = newval;
    }

    @Override
    public int getToleranceType() {
        return this.nToleranceType;
    }

    @Override
    public void setHistogramCellCount(int newval) {
        // Histogram cell count, returned unchanged by the getter below.
        this.nHistogramCellCount = newval;
    }

    @Override
    public int getHistogramCellCount() {
        return this.nHistogramCellCount;
    }

    @Override
    public void setHistogramSigmaLimits(boolean newVal) {
        // Flag read back through isHistogramSigmaLimits.
        this.bHistogramSigmaLimits = newVal;
    }

    @Override
    public boolean isHistogramSigmaLimits() {
        return this.bHistogramSigmaLimits;
    }

    @Override
    public void setBoxWhiskerType(String newval) {
        // Box-and-whisker type kept as a string; no list of accepted values is checked here.
        this.strBoxWhiskerType = newval;
    }

    @Override
    public String getBoxWhiskerType() {
        return this.strBoxWhiskerType;
    }

    @Override
    public void setBoxWhiskerCenterType(String newval) {
        // Centre type for box-and-whisker, stored as a string.
        this.strBoxWhiskerCenterType = newval;
    }

    @Override
    public String getBoxWhiskerCenterType() {
        return this.strBoxWhiskerCenterType;
    }

    // mouseover legend attribute
    @Override
    public void setMouseOverAttributeName(String newval) {
        // Attribute key for mouse-over processing, stored as given.
        this.strMouseOverAttributeName = newval;
    }

    @Override
    public String getMouseOverAttributeName() {
        return this.strMouseOverAttributeName;
    }

    // highlight settings
    @Override
    public void setHighlightAttributeName(String newval) {
        // Name of the attribute that must hold strHighlightAttributeValue for a point to be
        // highlighted.
        this.strHighlightAttributeName = newval;
    }

    @Override
    public String getHighlightAttributeName() {
        return this.strHighlightAttributeName;
    }

    @Override
    public void setHighlightAttributeValue(String newval) {
        // Value to compare against the highlight attribute; stored as given, including null.
        this.strHighlightAttributeValue = newval;
    }

    @Override
    public String getHighlightAttributeValue() {
        return this.strHighlightAttributeValue;
    }

    // UCL properties
    @Override
    public void setUpperControlLimitSource(String newval) {
        // Limit source for the upper chart; resetChartType leaves the limit sources untouched.
        this.strUpperControlLimitSource = newval;
    }

    @Override
    public String getUpperControlLimitSource() {
        return this.strUpperControlLimitSource;
    }

    /**
     * Stores a control limit parameter; the index is 1-based (1 to 8) and out-of-range
     * indices are ignored. A null value is stored as an empty string.
     */
    @Override
    public void setUpperControlLimitParam(int index, String strValue) {
        // 1-based: index 1 fills slot 0 and index 8 fills slot 7, while 0, 9 or negatives return
        // with nothing stored.
        if((index < 1) || (index > 8)) {
            return;
        }

        // A null value is stored as "", so after a set the slot is never null.
        if(strValue != null) {
            this.strUpperControlLimitParams[index-1] = strValue;
        } else {
            this.strUpperControlLimitParams[index-1] = "";
        }
    }

    @Override
    public String getUpperControlLimitParam(int index) {
        // An out-of-range index gives "", so "" can mean a bad index or a stored empty value.
        if((index < 1) || (index > 8)) {
            return "";
        }
        // Slots never set return null, unlike the "" for an out-of-range index.
        return this.strUpperControlLimitParams[index-1];
    }

    @Override
    public void setUpperCalculateControlLimits(boolean newVal) {
        // Upper-chart flag, independent of bLowerCalculateControlLimits.
        this.bUpperCalculateControlLimits = newVal;
    }

    @Override
    public boolean isUpperCalculateControlLimits() {
        return this.bUpperCalculateControlLimits;
    }

    //=========================================================================================
    // Upper - UCL Text Properties

    @Override
    public void setShowUpperUCLText(boolean val) {
        // Limit lines are addressed by a fixed slot number that each chart area shares: UCL is 1,
        // CL is 4, LCL is 7, USL is 8, Target is 9 and LSL is 10. Every accessor for
        // one limit must use the same number, or a getter will read a different line than its
        // setter wrote.
        this.panel.getChartAreaUpper().setShowLimitText(LHSPCChartArea.UCL_ITEM, val);
    }

    /**
     * Reads the same UCL slot that setShowUpperUCLText writes.
     */
    @Override
    public boolean isShowUpperUCLText() {
        // The flag is held by the upper chart area, not by this component.
        return this.panel.getChartAreaUpper().isShowLimitText(LHSPCChartArea.UCL_ITEM);
    }

    @Override
    public void setUpperUCLHorizontalTextAlignment(String val) {
        // Alignment text goes to the chart area as given; conversion to an internal value happens
        // there.
        this.panel.getChartAreaUpper().setHorizontalAlignment(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public String getUpperUCLHorizontalTextAlignment() {
        // Converts the area's stored horizontal alignment back to text through AppletUIUtilities.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(LHSPCChartArea.UCL_ITEM));
    }

    @Override
    public void setUpperUCLVerticalTextAlignment(String val) {
        // Vertical alignment text for the upper UCL label, passed to the chart area as given.
        this.panel.getChartAreaUpper().setVerticalAlignment(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public String getUpperUCLVerticalTextAlignment() {
        // Returns AppletUIUtilities' string for the area's stored vertical alignment.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(LHSPCChartArea.UCL_ITEM));
    }

    @Override
    public void setUpperUCLFontSize(int val) {
        // Passes minimum 1 and default 1 to integerValueCheck before the size reaches the chart
        // area.
        val = integerValueCheck("setUpperUCLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(LHSPCChartArea.UCL_ITEM, val);
        // Among the limit-text setters, this one and setUpperUCLFontStyle are the two that ask the
        // applet to redraw, and only after its first update.
        if(isApplet() && !getApplet().isFirstUpdate()) {
            ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
        }
    }

    @Override
    public int getUpperUCLFontSize() {
        // Size as held by the chart area, which is the checked value from the setter.
        return this.panel.getChartAreaUpper().getFontSize(LHSPCChartArea.UCL_ITEM);
    }

    @Override
    public void setUpperUCLFontStyle(String val) {
        // Style text goes to the chart area as given, followed by the same redraw request as the
        // font size setter.
        this.panel.getChartAreaUpper().setFontStyle(LHSPCChartArea.UCL_ITEM, val);
        // The cast assumes the applet is an SPCChartApplet whenever isApplet is true.
        if(isApplet() && !getApplet().isFirstUpdate()) {
            ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
        }
    }

    @Override
    public String getUpperUCLFontStyle() {
        // Style is stored on the area in numeric form and turned back into text here.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(LHSPCChartArea.UCL_ITEM));
    }

    @Override
    public void setUpperUCLReverseColoring(boolean val) {
        // Reverse colouring for the UCL label, stored on the upper chart area.
        this.panel.getChartAreaUpper().setReverseColor(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public boolean isUpperUCLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(LHSPCChartArea.UCL_ITEM);
    }

    // Upper - CL Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperCLText(boolean val) {
        // CL text flag; this group uses the area's CL slot for every accessor.
        this.panel.getChartAreaUpper().setShowLimitText(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public boolean isShowUpperCLText() {
        // Reads the CL slot written by setShowUpperCLText.
        return this.panel.getChartAreaUpper().isShowLimitText(LHSPCChartArea.CL_ITEM);
    }

    @Override
    public void setUpperCLHorizontalTextAlignment(String val) {
        // CL label horizontal alignment passed as text to the chart area.
        this.panel.getChartAreaUpper().setHorizontalAlignment(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public String getUpperCLHorizontalTextAlignment() {
        // Converted back to text through AppletUIUtilities.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(LHSPCChartArea.CL_ITEM));
    }

    @Override
    public void setUpperCLVerticalTextAlignment(String val) {
        // CL label vertical alignment passed as text.
        this.panel.getChartAreaUpper().setVerticalAlignment(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public String getUpperCLVerticalTextAlignment() {
        // Vertical alignment of the CL label, converted back to text.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(LHSPCChartArea.CL_ITEM));
    }

    @Override
    public void setUpperCLFontSize(int val) {
        // Same minimum and default as the UCL size, but no redraw request follows here.
        val = integerValueCheck("setUpperCLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public int getUpperCLFontSize() {
        // CL font size as held by the upper chart area.
        return this.panel.getChartAreaUpper().getFontSize(LHSPCChartArea.CL_ITEM);
    }

    @Override
    public void setUpperCLFontStyle(String val) {
        // CL font style, with no redraw request unlike the UCL style setter.
        this.panel.getChartAreaUpper().setFontStyle(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public String getUpperCLFontStyle() {
        // Numeric style of the CL label converted back to text.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(LHSPCChartArea.CL_ITEM));
    }

    @Override
    public void setUpperCLReverseColoring(boolean val) {
        // Reverse colouring flag for the CL label.
        this.panel.getChartAreaUpper().setReverseColor(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public boolean isUpperCLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(LHSPCChartArea.CL_ITEM);
    }

    // Upper - LCL Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperLCLText(boolean val) {
        // LCL text flag, stored on the upper chart area in the LCL slot.
        this.panel.getChartAreaUpper().setShowLimitText(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public boolean isShowUpperLCLText() {
        // Reads the LCL slot written by setShowUpperLCLText.
        return this.panel.getChartAreaUpper().isShowLimitText(LHSPCChartArea.LCL_ITEM);
    }

    @Override
    public void setUpperLCLHorizontalTextAlignment(String val) {
        // LCL horizontal alignment passed as text.
        this.panel.getChartAreaUpper().setHorizontalAlignment(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public String getUpperLCLHorizontalTextAlignment() {
        // LCL horizontal alignment read back as text.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(LHSPCChartArea.LCL_ITEM));
    }

    @Override
    public void setUpperLCLVerticalTextAlignment(String val) {
        // LCL vertical alignment passed as text.
        this.panel.getChartAreaUpper().setVerticalAlignment(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public String getUpperLCLVerticalTextAlignment() {
        // LCL vertical alignment read back as text.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(LHSPCChartArea.LCL_ITEM));
    }

    @Override
    public void setUpperLCLFontSize(int val) {
        // Size checked against minimum 1 and default 1; no redraw request.
        val = integerValueCheck("setUpperLCLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public int getUpperLCLFontSize() {
        // LCL font size as held by the area.
        return this.panel.getChartAreaUpper().getFontSize(LHSPCChartArea.LCL_ITEM);
    }

    @Override
    public void setUpperLCLFontStyle(String val) {
        // LCL font style, passed as text.
        this.panel.getChartAreaUpper().setFontStyle(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public String getUpperLCLFontStyle() {
        // LCL font style read back as text.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(LHSPCChartArea.LCL_ITEM));
    }

    @Override
    public void setUpperLCLReverseColoring(boolean val) {
        // Reverse colouring for the LCL label.
        this.panel.getChartAreaUpper().setReverseColor(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public boolean isUpperLCLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(LHSPCChartArea.LCL_ITEM);
    }

    // Upper - USL Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperUSLText(boolean val) {
        // USL text flag for the upper chart, kept in the USL slot of the area.
        this.panel.getChartAreaUpper().setShowLimitText(LHSPCChartArea.USL_ITEM, val);
    }

    @Override
    public boolean isShowUpperUSLText() {
        // Reads the USL slot written by setShowUpperUSLText.
        return this.panel.getChartAreaUpper().isShowLimitText(LHSPCChartArea.USL_ITEM);
    }

    @Override
    public void setUpperUSLHorizontalTextAlignment(String val) {
        // USL horizontal alignment passed as text.
        this.panel.getChartAreaUpper().setHorizontalAlignment(LHSPCChartArea.USL_ITEM, val);
    }

    @Override
    public String getUpperUSLHorizontalTextAlignment() {
        // USL horizontal alignment read back as text.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(LHSPCChartArea.USL_ITEM));
    }

    @Override
    public void setUpperUSLVerticalTextAlignment(String val) {
        // USL vertical alignment passed as text.
        this.panel.getChartAreaUpper().setVerticalAlignment(LHSPCChartArea.USL_ITEM, val);
    }

    @Override
    public String getUpperUSLVerticalTextAlignment() {
        // USL vertical alignment read back as text.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(LHSPCChartArea.USL_ITEM));
    }

    @Override
    public void setUpperUSLFontSize(int val) {
        // Same size check as the other limit labels, with no redraw request.
        val = integerValueCheck("setUpperUSLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(LHSPCChartArea.USL_ITEM, val);
    }

    @Override
    public int getUpperUSLFontSize() {
        // USL font size as held by the area.
        return this.panel.getChartAreaUpper().getFontSize(LHSPCChartArea.USL_ITEM);
    }

    @Override
    public void setUpperUSLFontStyle(String val) {
        // USL font style passed as text.
        this.panel.getChartAreaUpper().setFontStyle(LHSPCChartArea.USL_ITEM, val);
    }

    @Override
    public String getUpperUSLFontStyle() {
        // USL font style read back as text.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(LHSPCChartArea.USL_ITEM));
    }

    @Override
    public void setUpperUSLReverseColoring(boolean val) {
        // Reverse colouring for the USL label.
        this.panel.getChartAreaUpper().setReverseColor(LHSPCChartArea.USL_ITEM, val);
    }

    @Override
    public boolean isUpperUSLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(LHSPCChartArea.USL_ITEM);
    }

    // Upper - Tgt Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperTargetText(boolean val) {
        // Target text flag, kept in the target slot of the upper area.
        this.panel.getChartAreaUpper().setShowLimitText(LHSPCChartArea.TARGET_ITEM, val);
    }

    @Override
    public boolean isShowUpperTargetText() {
        // Reads the target slot written by setShowUpperTargetText.
        return this.panel.getChartAreaUpper().isShowLimitText(LHSPCChartArea.TARGET_ITEM);
    }

    @Override
    public void setUpperTargetHorizontalTextAlignment(String val) {
        // Target label horizontal alignment as text.
        this.panel.getChartAreaUpper().setHorizontalAlignment(LHSPCChartArea.TARGET_ITEM, val);
    }

    @Override
    public String getUpperTargetHorizontalTextAlignment() {
        // Target label horizontal alignment read back as text.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(LHSPCChartArea.TARGET_ITEM));
    }

    @Override
    public void setUpperTargetVerticalTextAlignment(String val) {
        // Target label vertical alignment as text.
        this.panel.getChartAreaUpper().setVerticalAlignment(LHSPCChartArea.TARGET_ITEM, val);
    }

    @Override
    public String getUpperTargetVerticalTextAlignment() {
        // Target label vertical alignment read back as text.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(LHSPCChartArea.TARGET_ITEM));
    }

    @Override
    public void setUpperTargetFontSize(int val) {
        // Checked like the other label sizes, minimum 1 and default 1.
        val = integerValueCheck("setUpperTargetFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(LHSPCChartArea.TARGET_ITEM, val);
    }

    @Override
    public int getUpperTargetFontSize() {
        // Target font size as held by the area.
        return this.panel.getChartAreaUpper().getFontSize(LHSPCChartArea.TARGET_ITEM);
    }

    @Override
    public void setUpperTargetFontStyle(String val) {
        // Target font style as text.
        this.panel.getChartAreaUpper().setFontStyle(LHSPCChartArea.TARGET_ITEM, val);
    }

    @Override
    public String getUpperTargetFontStyle() {
        // Target font style read back as text.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(LHSPCChartArea.TARGET_ITEM));
    }

    @Override
    public void setUpperTargetReverseColoring(boolean val) {
        // Reverse colouring for the target label.
        this.panel.getChartAreaUpper().setReverseColor(LHSPCChartArea.TARGET_ITEM, val);
    }

    @Override
    public boolean isUpperTargetReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(LHSPCChartArea.TARGET_ITEM);
    }

    // Upper - LSL Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperLSLText(boolean val) {
        // LSL text flag, kept in the LSL slot of the upper area.
        this.panel.getChartAreaUpper().setShowLimitText(LHSPCChartArea.LSL_ITEM, val);
    }

    @Override
    public boolean isShowUpperLSLText() {
        // Reads the LSL slot written by setShowUpperLSLText.
        return this.panel.getChartAreaUpper().isShowLimitText(LHSPCChartArea.LSL_ITEM);
    }

    @Override
    public void setUpperLSLHorizontalTextAlignment(String val) {
        // LSL horizontal alignment as text.
        this.panel.getChartAreaUpper().setHorizontalAlignment(LHSPCChartArea.LSL_ITEM, val);
    }

    @Override
    public String getUpperLSLHorizontalTextAlignment() {
        // LSL horizontal alignment read back as text.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(LHSPCChartArea.LSL_ITEM));
    }

    @Override
    public void setUpperLSLVerticalTextAlignment(String val) {
        // LSL vertical alignment as text.
        this.panel.getChartAreaUpper().setVerticalAlignment(LHSPCChartArea.LSL_ITEM, val);
    }

    @Override
    public String getUpperLSLVerticalTextAlignment() {
        // LSL vertical alignment read back as text.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(LHSPCChartArea.LSL_ITEM));
    }

    @Override
    public void setUpperLSLFontSize(int val) {
        // Checked against minimum 1 and default 1 before reaching the area.
        val = integerValueCheck("setUpperLSLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(LHSPCChartArea.LSL_ITEM, val);
    }

    @Override
    public int getUpperLSLFontSize() {
        // LSL font size as held by the area.
        return this.panel.getChartAreaUpper().getFontSize(LHSPCChartArea.LSL_ITEM);
    }

    @Override
    public void setUpperLSLFontStyle(String val) {
        // LSL font style as text.
        this.panel.getChartAreaUpper().setFontStyle(LHSPCChartArea.LSL_ITEM, val);
    }

    @Override
    public String getUpperLSLFontStyle() {
        // LSL font style read back as text.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(LHSPCChartArea.LSL_ITEM));
    }

    @Override
    public void setUpperLSLReverseColoring(boolean val) {
        // Reverse colouring for the LSL label.
        this.panel.getChartAreaUpper().setReverseColor(LHSPCChartArea.LSL_ITEM, val);
    }

    @Override
    public boolean isUpperLSLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(LHSPCChartArea.LSL_ITEM);
    }

    // ---------------------------------------------------------------------------------------

    // Lower - UCL Text Properties
    //=========================================================================================

    @Override
    public void setShowLowerUCLText(boolean val) {
        // Lower-chart group: same slots as the upper group, but every call goes to the lower chart
        // area.
        this.panel.getChartAreaLower().setShowLimitText(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public boolean isShowLowerUCLText() {
        // Reads the UCL slot of the lower area.
        return this.panel.getChartAreaLower().isShowLimitText(LHSPCChartArea.UCL_ITEM);
    }

    @Override
    public void setLowerUCLHorizontalTextAlignment(String val) {
        // Lower UCL horizontal alignment as text.
        this.panel.getChartAreaLower().setHorizontalAlignment(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public String getLowerUCLHorizontalTextAlignment() {
        // Lower UCL horizontal alignment read back as text.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaLower().getHorizontalAlignment(LHSPCChartArea.UCL_ITEM));
    }

    @Override
    public void setLowerUCLVerticalTextAlignment(String val) {
        // Lower UCL vertical alignment as text.
        this.panel.getChartAreaLower().setVerticalAlignment(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public String getLowerUCLVerticalTextAlignment() {
        // Lower UCL vertical alignment read back as text.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaLower().getVerticalAlignment(LHSPCChartArea.UCL_ITEM));
    }

    @Override
    public void setLowerUCLFontSize(int val) {
        // No redraw request for any lower label setter, unlike the upper UCL size and style.
        val = integerValueCheck("setLowerUCLFontSize", val, 1, 1);
        this.panel.getChartAreaLower().setFontSize(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public int getLowerUCLFontSize() {
        // Lower UCL font size as held by the lower area.
        return this.panel.getChartAreaLower().getFontSize(LHSPCChartArea.UCL_ITEM);
    }

    @Override
    public void setLowerUCLFontStyle(String val) {
        // Lower UCL font style as text.
        this.panel.getChartAreaLower().setFontStyle(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public String getLowerUCLFontStyle() {
        // Lower UCL font style read back as text.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaLower().getFontStyle(LHSPCChartArea.UCL_ITEM));
    }

    @Override
    public void setLowerUCLReverseColoring(boolean val) {
        // Reverse colouring for the lower UCL label.
        this.panel.getChartAreaLower().setReverseColor(LHSPCChartArea.UCL_ITEM, val);
    }

    @Override
    public boolean isLowerUCLReverseColoring() {
        return this.panel.getChartAreaLower().isReverseColor(LHSPCChartArea.UCL_ITEM);
    }

    // Lower - CL Text Properties
    //=========================================================================================

    @Override
    public void setShowLowerCLText(boolean val) {
        // Lower CL text flag in the CL slot of the lower area.
        this.panel.getChartAreaLower().setShowLimitText(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public boolean isShowLowerCLText() {
        // Reads the lower CL slot.
        return this.panel.getChartAreaLower().isShowLimitText(LHSPCChartArea.CL_ITEM);
    }

    @Override
    public void setLowerCLHorizontalTextAlignment(String val) {
        // Lower CL horizontal alignment as text.
        this.panel.getChartAreaLower().setHorizontalAlignment(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public String getLowerCLHorizontalTextAlignment() {
        // Lower CL horizontal alignment read back as text.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaLower().getHorizontalAlignment(LHSPCChartArea.CL_ITEM));
    }

    @Override
    public void setLowerCLVerticalTextAlignment(String val) {
        // Lower CL vertical alignment as text.
        this.panel.getChartAreaLower().setVerticalAlignment(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public String getLowerCLVerticalTextAlignment() {
        // Lower CL vertical alignment read back as text.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaLower().getVerticalAlignment(LHSPCChartArea.CL_ITEM));
    }

    @Override
    public void setLowerCLFontSize(int val) {
        // Checked against minimum 1 and default 1.
        val = integerValueCheck("setLowerCLFontSize", val, 1, 1);
        this.panel.getChartAreaLower().setFontSize(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public int getLowerCLFontSize() {
        // Lower CL font size.
        return this.panel.getChartAreaLower().getFontSize(LHSPCChartArea.CL_ITEM);
    }

    @Override
    public void setLowerCLFontStyle(String val) {
        // Lower CL font style as text.
        this.panel.getChartAreaLower().setFontStyle(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public String getLowerCLFontStyle() {
        // Lower CL font style read back as text.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaLower().getFontStyle(LHSPCChartArea.CL_ITEM));
    }

    @Override
    public void setLowerCLReverseColoring(boolean val) {
        // Reverse colouring for the lower CL label.
        this.panel.getChartAreaLower().setReverseColor(LHSPCChartArea.CL_ITEM, val);
    }

    @Override
    public boolean isLowerCLReverseColoring() {
        return this.panel.getChartAreaLower().isReverseColor(LHSPCChartArea.CL_ITEM);
    }

    // Lower - LCL Text Properties
    //=========================================================================================

    @Override
    public void setShowLowerLCLText(boolean val) {
        // Lower LCL text flag in the LCL slot.
        this.panel.getChartAreaLower().setShowLimitText(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public boolean isShowLowerLCLText() {
        // Reads the lower LCL slot.
        return this.panel.getChartAreaLower().isShowLimitText(LHSPCChartArea.LCL_ITEM);
    }

    @Override
    public void setLowerLCLHorizontalTextAlignment(String val) {
        // Lower LCL horizontal alignment as text.
        this.panel.getChartAreaLower().setHorizontalAlignment(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public String getLowerLCLHorizontalTextAlignment() {
        // Lower LCL horizontal alignment read back as text.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaLower().getHorizontalAlignment(LHSPCChartArea.LCL_ITEM));
    }

    @Override
    public void setLowerLCLVerticalTextAlignment(String val) {
        // Lower LCL vertical alignment as text.
        this.panel.getChartAreaLower().setVerticalAlignment(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public String getLowerLCLVerticalTextAlignment() {
        // Lower LCL vertical alignment read back as text.
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaLower().getVerticalAlignment(LHSPCChartArea.LCL_ITEM));
    }

    @Override
    public void setLowerLCLFontSize(int val) {
        // Checked against minimum 1 and default 1.
        val = integerValueCheck("setLowerLCLFontSize", val, 1, 1);
        this.panel.getChartAreaLower().setFontSize(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public int getLowerLCLFontSize() {
        // Lower LCL font size.
        return this.panel.getChartAreaLower().getFontSize(LHSPCChartArea.LCL_ITEM);
    }

    @Override
    public void setLowerLCLFontStyle(String val) {
        // Lower LCL font style as text.
        this.panel.getChartAreaLower().setFontStyle(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public String getLowerLCLFontStyle() {
        // Lower LCL font style read back as text.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaLower().getFontStyle(LHSPCChartArea.LCL_ITEM));
    }

    @Override
    public void setLowerLCLReverseColoring(boolean val) {
        // Reverse colouring for the lower LCL label.
        this.panel.getChartAreaLower().setReverseColor(LHSPCChartArea.LCL_ITEM, val);
    }

    @Override
    public boolean isLowerLCLReverseColoring() {
        return this.panel.getChartAreaLower().isReverseColor(LHSPCChartArea.LCL_ITEM);
    }

    // Lower - USL Text Properties
    //=========================================================================================

    @Override
    public void setShowLowerUSLText(boolean val) {
        // Lower USL text flag in the USL slot.
        this.panel.getChartAreaLower().setShowLimitText(LHSPCChartArea.USL_ITEM, val);
    }

    @Override
    public boolean isShowLowerUSLText() {
        // Reads the lower USL slot.
        return this.panel.getChartAreaLower().isShowLimitText(LHSPCChartArea.USL_ITEM);
    }

	/*
	 * Lower chart related properties
	 ********************************
	 */

	/*
	 * Lower chart limit text properties (8 = USL, 9 = target, 10 = LSL)
	 */



	@Override
	public void setLowerUSLHorizontalTextAlignment(String val)
	{
		// Lower USL horizontal alignment as text.
		panel.getChartAreaLower().setHorizontalAlignment(LHSPCChartArea.USL_ITEM, val);
	}

	@Override
	public String getLowerUSLHorizontalTextAlignment()
	{
		// Lower USL horizontal alignment read back as text.
		return AppletUIUtilities.getHorizontalAlignmentString
		(panel.getChartAreaLower().getHorizontalAlignment(LHSPCChartArea.USL_ITEM)); 
	}

	@Override
	public void setLowerUSLVerticalTextAlignment(String val)
	{
		// Lower USL vertical alignment as text.
		panel.getChartAreaLower().setVerticalAlignment(LHSPCChartArea.USL_ITEM, val);
	}

	@Override
	public String getLowerUSLVerticalTextAlignment()
	{
		// Lower USL vertical alignment read back as text.
		return AppletUIUtilities.getVerticalAlignmentString
		(panel.getChartAreaLower().getVerticalAlignment(LHSPCChartArea.USL_ITEM)); 
	} 

	@Override
	public void setLowerUSLFontSize(int val) 
	{
		// Checked against minimum 1 and default 1 before reaching the lower area.
		val = integerValueCheck("setLowerUSLFontSize", val, 1, 1);
		panel.getChartAreaLower().setFontSize(LHSPCChartArea.USL_ITEM, val);
	}

	@Override
	public int getLowerUSLFontSize() 
	{
		// Lower USL font size.
		return panel.getChartAreaLower().getFontSize(LHSPCChartArea.USL_ITEM);
	}

	@Override
	public void setLowerUSLFontStyle(String val) 
	{
		// Lower USL font style as text.
		panel.getChartAreaLower().setFontStyle(LHSPCChartArea.USL_ITEM, val);
	}

	@Override
	public String getLowerUSLFontStyle() 
	{
		// Lower USL font style read back as text.
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaLower().getFontStyle(LHSPCChartArea.USL_ITEM)); 
	}

	@Override
	public void setLowerUSLReverseColoring(boolean val)
	{
		// Reverse colouring for the lower USL label.
		panel.getChartAreaLower().setReverseColor(LHSPCChartArea.USL_ITEM, val);
	}

	@Override
	public boolean isLowerUSLReverseColoring()
	{
		return panel.getChartAreaLower().isReverseColor(LHSPCChartArea.USL_ITEM);
	}

	@Override
	public void setShowLowerTargetText(boolean val)
	{
		// Lower target text flag in the target slot.
		panel.getChartAreaLower().setShowLimitText(LHSPCChartArea.TARGET_ITEM, val);
	}

	@Override
	public boolean isShowLowerTargetText()
	{
		// Reads the lower target slot.
		return panel.getChartAreaLower().isShowLimitText(LHSPCChartArea.TARGET_ITEM);
	}

	@Override
	public void setLowerTargetHorizontalTextAlignment(String val)
	{
		// Lower target horizontal alignment as text.
		panel.getChartAreaLower().setHorizontalAlignment(LHSPCChartArea.TARGET_ITEM, val);
	}

	@Override
	public String getLowerTargetHorizontalTextAlignment()
	{
		// Lower target horizontal alignment read back as text.
		return AppletUIUtilities.getHorizontalAlignmentString
		(panel.getChartAreaLower().getHorizontalAlignment(LHSPCChartArea.TARGET_ITEM)); 
	}

	@Override
	public void setLowerTargetVerticalTextAlignment(String val)
	{
		// Lower target vertical alignment as text.
		panel.getChartAreaLower().setVerticalAlignment(LHSPCChartArea.TARGET_ITEM, val);
	}

	@Override
	public String getLowerTargetVerticalTextAlignment()
	{
		// Lower target vertical alignment read back as text.
		return AppletUIUtilities.getVerticalAlignmentString
		(panel.getChartAreaLower().getVerticalAlignment(LHSPCChartArea.TARGET_ITEM)); 
	} 

	@Override
	public void setLowerTargetFontSize(int val) 
	{
		// Checked against minimum 1 and default 1.
		val = integerValueCheck("setLowerTargetFontSize", val, 1, 1);
		panel.getChartAreaLower().setFontSize(LHSPCChartArea.TARGET_ITEM, val);
	}

	@Override
	public int getLowerTargetFontSize() 
	{
		// Lower target font size.
		return panel.getChartAreaLower().getFontSize(LHSPCChartArea.TARGET_ITEM);
	}

	@Override
	public void setLowerTargetFontStyle(String val) 
	{
		// Lower target font style as text.
		panel.getChartAreaLower().setFontStyle(LHSPCChartArea.TARGET_ITEM, val);
	}

	@Override
	public String getLowerTargetFontStyle() 
	{
		// Lower target font style read back as text.
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaLower().getFontStyle(LHSPCChartArea.TARGET_ITEM)); 
	}

	@Override
	public void setLowerTargetReverseColoring(boolean val)
	{
		// Reverse colouring for the lower target label.
		panel.getChartAreaLower().setReverseColor(LHSPCChartArea.TARGET_ITEM, val);
	}

	@Override
	public boolean isLowerTargetReverseColoring()
	{
		return panel.getChartAreaLower().isReverseColor(LHSPCChartArea.TARGET_ITEM);
	}

	@Override
	public void setShowLowerLSLText(boolean val)
	{
		// Lower LSL text flag in the LSL slot.
		panel.getChartAreaLower().setShowLimitText(LHSPCChartArea.LSL_ITEM, val);
	}

	@Override
	public boolean isShowLowerLSLText()
	{
		// Reads the lower LSL slot.
		return panel.getChartAreaLower().isShowLimitText(LHSPCChartArea.LSL_ITEM);
	}

	@Override
	public void setLowerLSLHorizontalTextAlignment(String val)
	{
		// Lower LSL horizontal alignment as text.
		panel.getChartAreaLower().setHorizontalAlignment(LHSPCChartArea.LSL_ITEM, val);
	}

	@Override
	public String getLowerLSLHorizontalTextAlignment()
	{
		// Lower LSL horizontal alignment read back as text.
		return AppletUIUtilities.getHorizontalAlignmentString
		(panel.getChartAreaLower().getHorizontalAlignment(LHSPCChartArea.LSL_ITEM)); 
	}

	@Override
	public void setLowerLSLVerticalTextAlignment(String val)
	{
		// Lower LSL vertical alignment as text.
		panel.getChartAreaLower().setVerticalAlignment(LHSPCChartArea.LSL_ITEM, val);
	}

	@Override
	public String getLowerLSLVerticalTextAlignment()
	{
		// Lower LSL vertical alignment read back as text.
		return AppletUIUtilities.getVerticalAlignmentString
		(panel.getChartAreaLower().getVerticalAlignment(LHSPCChartArea.LSL_ITEM)); 
	} 

	@Override
	public void setLowerLSLFontSize(int val) 
	{
		// Checked against minimum 1 and default 1.
		val = integerValueCheck("setLowerLSLFontSize", val, 1, 1);
		panel.getChartAreaLower().setFontSize(LHSPCChartArea.LSL_ITEM, val);
	}

	@Override
	public int getLowerLSLFontSize() 
	{
		// Lower LSL font size.
		return panel.getChartAreaLower().getFontSize(LHSPCChartArea.LSL_ITEM);
	}

	@Override
	public void setLowerLSLFontStyle(String val) 
	{
		// Lower LSL font style as text.
		panel.getChartAreaLower().setFontStyle(LHSPCChartArea.LSL_ITEM, val);
	}

	@Override
	public String getLowerLSLFontStyle() 
	{
		// Lower LSL font style read back as text.
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaLower().getFontStyle(LHSPCChartArea.LSL_ITEM)); 
	}

	@Override
	public void setLowerLSLReverseColoring(boolean val)
	{
		// Reverse colouring for the lower LSL label.
		panel.getChartAreaLower().setReverseColor(LHSPCChartArea.LSL_ITEM, val);
	}

	@Override
	public boolean isLowerLSLReverseColoring()
	{
		return panel.getChartAreaLower().isReverseColor(LHSPCChartArea.LSL_ITEM);
	}

	@Override
	public boolean isDisplayUpperWECORuleNumbers() 
	{
		// Rule-number display flag held by the upper chart area.
		return panel.getChartAreaUpper().isDisplayWECORuleNumbers();
	}

	@Override
	public void setDisplayUpperWECORuleNumbers(boolean display) 
	{
		// Turns rule numbers on or off for the upper area only; the lower area has its own setter.
		panel.getChartAreaUpper().setDisplayWECORuleNumbers(display);
	}

	@Override
	public void setUpperAlarmTextColor(Color color) 
	{
		// Alarm text colour of the upper area; no redraw request is made.
		panel.getChartAreaUpper().setAlarmTextColor(color);
	}

	@Override
	public Color getUpperAlarmTextColor() 
	{
		// Alarm text colour as held by the upper area.
		return panel.getChartAreaUpper().getAlarmTextColor();
	}

	@Override
	public void setUpperAlarmBackgroundColor(Color color) 
	{
		// Alarm background colour for the upper area.
		panel.getChartAreaUpper().setAlarmBackgroundColor(color);
	}

	@Override
	public Color getUpperAlarmBackgroundColor() 
	{
		// Alarm background colour read from the upper area.
		return panel.getChartAreaUpper().getAlarmBackgroundColor();
	}

	@Override
	public boolean isUpperShowAlarmReverseColor() 
	{
		// Reverse-colour flag for alarm text in the upper area.
		return panel.getChartAreaUpper().isAlarmReverseColor();
	}

	@Override
	public void setUpperShowAlarmReverseColor(boolean display) 
	{
		// Sets the upper area's alarm reverse-colour flag.
		panel.getChartAreaUpper().setAlarmReverseColor(display);
	}

	@Override
	public void setUpperAlarmFontSize(int val) {
		// Alarm font size passes minimum 1 and default 1 to integerValueCheck.
		val = integerValueCheck("setUpperAlarmFontSize", val, 1, 1);
		panel.getChartAreaUpper().setAlarmFontSize(val);
	}

	@Override
	public int getUpperAlarmFontSize() {
		// Upper alarm font size as held by the area.
		return panel.getChartAreaUpper().getAlarmFontSize();
	}

	@Override
	public void setUpperAlarmFontStyle(String val) {
		// Alarm font style passed as text.
		panel.getChartAreaUpper().setAlarmFontStyle(val);
	}

	@Override
	public String getUpperAlarmFontStyle() {
		// Alarm font style read back as text.
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaUpper().getAlarmFontStyle()); 
	}

	@Override
	public void setUpperAlarmTextDelimiter(String val) {
		// Delimiter between alarm abbreviations, stored on the upper area as given.
		panel.getChartAreaUpper().setAlarmTextDelimiter(val);
	}

	@Override
	public String getUpperAlarmTextDelimiter() {
		// Delimiter as held by the upper area.
		return panel.getChartAreaUpper().getAlarmTextDelimiter();
	}

	@Override
	public void setUpperAlarmTextAbbreviation(int idx, String value) {
		// Values longer than 5 characters are cut to their first 5 and an error is logged:
		// "ABCDEFG" becomes "ABCDE". Null, empty and short values pass unchanged.
		if(!StringUtil.isNullOrEmpty(value) && value.length() > 5) {
			getLogger().error("UpperAlarmTextAbbreviation." + idx + " has a value too large, truncating");
			value = value.substring(0,5);
		}
		// idx is passed through unchecked; its valid range is left to the chart area.
		panel.getChartAreaUpper().setAlarmTextAbbreviations(idx, value);
	}

	@Override
	public String getUpperAlarmTextAbbreviation(int idx) {
		// Abbreviation as stored by the upper area for that index.
		return panel.getChartAreaUpper().getAlarmTextAbbreviations(idx);
	}

	@Override
	public boolean isDisplayLowerWECORuleNumbers() 
	{
		// Rule-number display flag of the lower area.
		return panel.getChartAreaLower().isDisplayWECORuleNumbers();
	}

	@Override
	public void setDisplayLowerWECORuleNumbers(boolean display) 
	{
		// Turns rule numbers on or off for the lower area only.
		panel.getChartAreaLower().setDisplayWECORuleNumbers(display);
	}

	@Override
	public void setLowerAlarmTextColor(Color color) 
	{
		// Alarm text colour of the lower area.
		panel.getChartAreaLower().setAlarmTextColor(color);
	}

	@Override
	public Color getLowerAlarmTextColor() 
	{
		// Alarm text colour read from the lower area.
		return panel.getChartAreaLower().getAlarmTextColor();
	}

	@Override
	public void setLowerAlarmBackgroundColor(Color color) 
	{
		// Alarm background colour of the lower area.
		panel.getChartAreaLower().setAlarmBackgroundColor(color);
	}

	@Override
	public Color getLowerAlarmBackgroundColor() 
	{
		// Alarm background colour read from the lower area.
		return panel.getChartAreaLower().getAlarmBackgroundColor();
	}

	@Override
	public boolean isLowerShowAlarmReverseColor() 
	{
		// Reverse-colour flag for lower alarm text.
		return panel.getChartAreaLower().isAlarmReverseColor();
	}

	@Override
	public void setLowerShowAlarmReverseColor(boolean display) 
	{
		// Sets the lower area's alarm reverse-colour flag.
		panel.getChartAreaLower().setAlarmReverseColor(display);
	}

	@Override
	public void setLowerAlarmFontSize(int val) {
		// Checked against minimum 1 and default 1 before reaching the lower area.
		val = integerValueCheck("setLowerAlarmFontSize", val, 1, 1);
		panel.getChartAreaLower().setAlarmFontSize(val);
	}

	@Override
	public int getLowerAlarmFontSize() {
		// Lower alarm font size.
		return panel.getChartAreaLower().getAlarmFontSize();
	}

	@Override
	public void setLowerAlarmFontStyle(String val) {
		// Lower alarm font style as text.
		panel.getChartAreaLower().setAlarmFontStyle(val);
	}

	@Override
	public String getLowerAlarmFontStyle() {
		// Lower alarm font style read back as text.
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaLower().getAlarmFontStyle()); 
	}

	@Override
	public void setLowerAlarmTextDelimiter(String val) {
		// Lower delimiter between alarm abbreviations, stored as given.
		panel.getChartAreaLower().setAlarmTextDelimiter(val);
	}

	@Override
	public String getLowerAlarmTextDelimiter() {
		// Lower alarm delimiter as held by the area.
		return panel.getChartAreaLower().getAlarmTextDelimiter();
	}

	@Override
	public void setLowerAlarmTextAbbreviation(int idx, String value) {
		if(!StringUtil.isNullOrEmpty(value) && value.length() > 5) {
			// Same 5-character cut and error log as the upper abbreviation setter.
			getLogger().error("LowerAlarmTextAbbreviation." + idx + " has a value too large, truncating");
			value = value.substring(0,5);
		}
		// Index passed through unchecked to the lower area.
		panel.getChartAreaLower().setAlarmTextAbbreviations(idx, value);
	}

	@Override
	public String getLowerAlarmTextAbbreviation(int idx) {
		// Abbreviation stored by the lower area.
		return panel.getChartAreaLower().getAlarmTextAbbreviations(idx);
	}

	// SPC-specific properties..


	@Override
	public void setLowerControlLimitSource(String newval)
	{
		// Lower-chart limit source; stored as given, including null.
		strLowerControlLimitSource = newval;
	}

	@Override
	public String getLowerControlLimitSource()
	{
		return strLowerControlLimitSource;
	}

	@Override
	public void setLowerControlLimitParam(int index, String strValue)
	{
		// Same rule as the upper parameters: slot index - 1, null stored as "", and indices
		// outside 1 to 8 ignored.
		if(index>=1 && index<=8)
		{
			if(strValue!=null)
				strLowerControlLimitParams[index-1] = strValue;
			else
				strLowerControlLimitParams[index-1] = "";
		}
	}

	@Override
	public String getLowerControlLimitParam(int index)
	{
		// Out-of-range indices return ""; in-range slots never set return null.
		if(index>=1 && index<=8)
			return strLowerControlLimitParams[index-1];
		else
			return "";
	}

	@Override
	public void setLowerCalculateControlLimits(boolean newVal)
	{
		// Lower-chart flag, independent of the upper one.
		bLowerCalculateControlLimits = newVal;
	}

	@Override
	public boolean isLowerCalculateControlLimits()
	{
		return bLowerCalculateControlLimits;
	}

	@Override
	public void setSpecificationLimitSource(String newval)
	{
		// Specification limit source, one value for the whole chart rather than per plot.
		strSpecificationLimitSource = newval;
	}

	@Override
	public String getSpecificationLimitSource()
	{
		return strSpecificationLimitSource;
	}

	@Override
	public void setSpecificationLimitParam(int index, String strValue)
	{
		// Same 1-to-8 indexing and null-to-"" rule as the control limit parameters.
		if(index>=1 && index<=8)
		{
			if(strValue!=null)
				strSpecificationLimitParams[index-1] = strValue;
			else
				strSpecificationLimitParams[index-1] = "";
		}
	}

	@Override
	public String getSpecificationLimitParam(int index)
	{
		// Returns "" for bad indices and null for in-range slots never set.
		if(index>=1 && index<=8)
			return strSpecificationLimitParams[index-1];
		else
			return "";
	}

	@Override
	public void setIDColumns(String newString)
	{
    	// A null list becomes "", so getIDColumns returns "" rather than null after any set.
    	if(newString==null) strIDColumns = ""; else strIDColumns=newString;
		// A new 8-slot buffer, matching MAX_ID_COLS, for parseStringList to fill; the count it
		// returns is what the rest of the method relies on.
		strIDCols = new String [8];
		nIDColumns = LHUtilFunctions.parseStringList(strIDColumns, strIDCols);
		// Cut to the parsed count, so getIDCols has exactly getIDColumnCount entries; "Lot, Batch"
		// gives ["Lot", "Batch"] with count 2 after the trim loop.
		strIDCols = LHUtilFunctions.resizeStringArray(strIDCols, nIDColumns);		
		// Each name is trimmed in place so surrounding spaces in the list do not reach the name.
		for(int i=0;i<nIDColumns;++i)
			strIDCols[i] = strIDCols[i].trim();		
	}

	@Override
	public String getIDColumns()
	{
		return strIDColumns;
	}

	/**
	 * Returns the internal array itself; it is null until the first setIDColumns call.
	 */
	public String [] getIDCols()
	{
		return strIDCols;
	}

	/**
	 * Number of parsed ID columns, matching the length of getIDCols.
	 */
	public int getIDColumnCount()
	{
		return nIDColumns;
	}

	@Override
	public void setValueColumns(String newString)
	{
    	// Null becomes "" before parsing, as for the ID columns.
    	if(newString==null) strValueColumns = ""; else strValueColumns=newString;
		// A 16-slot buffer, matching MAX_VALUE_COLS.
		strValueCols = new String [16];
		// The count returned by parseStringList drives the resize and the trim loop.
		nValueColumns = LHUtilFunctions.parseStringList(strValueColumns, strValueCols);
		// Cut to the parsed count so no empty buffer slots remain.
		strValueCols = LHUtilFunctions.resizeStringArray(strValueCols, nValueColumns);		
		// Trims each value column name in place.
		for(int i=0;i<nValueColumns;++i)
			strValueCols[i] = strValueCols[i].trim();		
	}

	@Override
	public String getValueColumns()
	{
		// Raw list text as set, not the parsed names.
		return strValueColumns;
	}

	/**
	 * Parsed value column names; null until setValueColumns runs.
	 */
	public String [] getValueCols()
	{
		return strValueCols;
	}

	/**
	 * Count of parsed value columns.
	 */
	public int getValueColumnCount()
	{
		return nValueColumns;
	}

	@Override
	public void setTimestampColumn(String newString)
	{
    	// Timestamp column name; null becomes "".
    	if(newString==null) strTimestampColumn = ""; else strTimestampColumn=newString;
	}

	@Override
	public String getTimestampColumn()
	{
		// Null until the first set, "" after a null set.
		return strTimestampColumn;
	}

	@Override
	public void setLSLColumn(String newString)
	{
    	// LSL column name; null becomes "".
    	if(newString==null) strLSLColumn = ""; else strLSLColumn=newString;
	}

	@Override
	public String getLSLColumn()
	{
		// LSL column name as stored.
		return strLSLColumn;
	}

	@Override
	public void setTargetColumn(String newString)
	{
    	// Target column name; null becomes "".
    	if(newString==null) strTargetColumn = ""; else strTargetColumn=newString;
	}

	@Override
	public String getTargetColumn()
	{
		// Target column name as stored.
		return strTargetColumn;
	}

	@Override
	public void setUSLColumn(String newString)
	{
    	// USL column name; null becomes "".
    	if(newString==null) strUSLColumn = ""; else strUSLColumn=newString;
	}

	@Override
	public String getUSLColumn()
	{
		// USL column name as stored.
		return strUSLColumn;
	}

	@Override
	public void setUpperLCLColumn(String newString)
	{
    	// Upper LCL column name; null becomes "".
    	if(newString==null) strUpperLCLColumn = ""; else strUpperLCLColumn=newString;
	}

	@Override
	public String getUpperLCLColumn()
	{
		// Upper LCL column name as stored.
		return strUpperLCLColumn;
	}

	@Override
	public void setUpperCLColumn(String newString)
	{
    	// Upper CL column name; null becomes "".
    	if(newString==null) strUpperCLColumn = ""; else strUpperCLColumn=newString;
	}

	@Override
	public String getUpperCLColumn()
	{
		// Upper CL column name as stored.
		return strUpperCLColumn;
	}

	@Override
	public void setUpperUCLColumn(String newString)
	{
    	// Upper UCL column name; null becomes "".
    	if(newString==null) strUpperUCLColumn = ""; else strUpperUCLColumn=newString;
	}

	@Override
	public String getUpperUCLColumn()
	{
		// Upper UCL column name as stored.
		return strUpperUCLColumn;
	}

	@Override
	public void setSampleSizeColumn(String newString)
	{
    	// Sample size column; its getter is further down with the attribute methods.
    	if(newString==null) strSampleSizeColumn = ""; else strSampleSizeColumn=newString;
	}

	@Override
	public void setLowerLCLColumn(String newString)
	{
    	// Lower LCL column name; null becomes "".
    	if(newString==null) strLowerLCLColumn = ""; else strLowerLCLColumn=newString;
	}

	@Override
	public String getLowerLCLColumn()
	{
		// Lower LCL column name as stored.
		return strLowerLCLColumn;
	}

	@Override
	public void setLowerCLColumn(String newString)
	{
    	// Lower CL column name; null becomes "".
    	if(newString==null) strLowerCLColumn = ""; else strLowerCLColumn=newString;
	}

	@Override
	public String getLowerCLColumn()
	{
		// Lower CL column name as stored.
		return strLowerCLColumn;
	}

	@Override
	public void setLowerUCLColumn(String newString)
	{
    	// Lower UCL column name; null becomes "".
    	if(newString==null) strLowerUCLColumn = ""; else strLowerUCLColumn=newString;
	}

	@Override
	public String getLowerUCLColumn()
	{
		// Lower UCL column name as stored.
		return strLowerUCLColumn;
	}

	/**
	 * Getter for the column set by setSampleSizeColumn.
	 */
	public String getSampleSizeColumn()
	{
		return strSampleSizeColumn;
	}

	@Override
	public void setAttributeColumns(String newString)
	{
    	// Null becomes "" before parsing, as for the other column lists.
    	if(newString==null) strAttributeColumns = ""; else strAttributeColumns=newString;
		// A 100-slot buffer, matching MAX_ATTRIBUTE_COLS.
		strAttributeCols = new String [100];
		// Count of names parsed into the buffer, used for the resize and trim below.
		nAttributeColumns = LHUtilFunctions.parseStringList(strAttributeColumns, strAttributeCols);
		// Cut to the parsed count.
		strAttributeCols = LHUtilFunctions.resizeStringArray(strAttributeCols, nAttributeColumns);		
		// Trims each attribute column name in place.
		for(int i=0;i<nAttributeColumns;++i)
			strAttributeCols[i] = strAttributeCols[i].trim();
	}

	@Override
	public String getAttributeColumns()
	{
		// Raw attribute list text as set.
		return strAttributeColumns;
	}

	public String [] getAttributeCols()
	{
		// Parsed attribute names; null until setAttributeColumns runs.
		return strAttributeCols;
	}

	public int getAttributeColumnCount()
	{
		// Count of parsed attribute columns.
		return nAttributeColumns;
	}

    @Override
    public int getUpperSelectedPoint()
    {
    	// Selection is held by the upper dataset, not by this component.
    	return getUpperDataset().getSelectedPoint();
    }

    @Override
    public int getLowerSelectedPoint()
    {
    	// Selected point of the lower dataset.
    	return getLowerDataset().getSelectedPoint();
    }

    @Override
    public void setUpperSelectedPoint(int nPoint)
    {
    	// Index goes to the dataset unchecked; its range is the dataset's concern.
    	getUpperDataset().setSelectedPoint(nPoint);
    }

    @Override
    public void setLowerSelectedPoint(int nPoint)
    {
    	// Sets the lower dataset's selected point.
    	getLowerDataset().setSelectedPoint(nPoint);
    }

    @Override
    public void setUpperSelectedPointByID(String sID)
    {
    	// The ID is resolved to a point inside the upper dataset.
    	getUpperDataset().setSelectedPointByID(sID);
    }

    @Override
    public void setLowerSelectedPointByID(String sID)
    {
    	// The ID is resolved inside the lower dataset.
    	getLowerDataset().setSelectedPointByID(sID);
    }

    @Override
    public int getUpperPointByID(String sID)
    {
    	// findID's result is returned as is; its not-found value is defined by the dataset.
    	return getUpperDataset().findID(sID);
    }

    @Override
    public int getLowerPointByID(String sID)
    {
    	// Lower-dataset lookup by ID, result returned unchanged.
    	return getLowerDataset().findID(sID);
    }

    public boolean setSuppressionFlag(String sID, boolean bState)
    {
    	// Without an applet no request is sent and false is returned.
    	if(!isApplet()) return false;    	

    	// Stays false unless the server reports SUCCESS.
    	boolean bResult = false;
		try {			
    		String queryOperation;
    		// true inserts a suppression record and false deletes it; the toggle methods pass the
    		// negation of the point's current state.
    		if(bState)
    			queryOperation = "Insert";
    		else
    			queryOperation = "Delete";
			// The request uses the applet's service connection with Service QualityPortal and Mode
			// SuppressPoint, keyed by the point ID and strChartName.
			UrlBuilder urlbuilder = new UrlBuilder(getApplet().getServiceConnection());
			urlbuilder.addParameter("Service", "QualityPortal");
			urlbuilder.addParameter("Mode", "SuppressPoint");
			urlbuilder.addParameter("Operation", queryOperation);
			urlbuilder.addParameter("ElementKey", sID);
			urlbuilder.addParameter("ChartName", strChartName);
			// getResults performs the call; an exception from it is caught below and leaves
			// bResult false.
			ResultModel results = urlbuilder.getResults();
			// Only a SUCCESS status counts; any other status logs each user message at error level
			// and returns false.
			if(results.getStatus()==FinalStatus.SUCCESS)
			{
				getApplet().getLogger().debug("Point suppressed successfully");
				bResult = true;
			}
			else
			{
				// Failure path: the result stays false and server messages are logged.
				bResult = false;
				getApplet().getLogger().debug("Point suppress failed");
				List<UserMessage> msgs = results.getUserMessages();	
				// Messages are logged only when the list is non-null and non-empty.
				if((msgs!=null) && (msgs.size()>0))
				{
					Iterator<UserMessage> i = msgs.iterator();
					while(i.hasNext())					
						getApplet().getLogger().error(i.next().getText());
				}
			}    				
		} catch (Exception exception) {
			// The exception text is logged and the method returns false.
			if(isApplet()) 
				getApplet().getLogger().error("Error Updating Suppress Flag: " + exception);
		}		
		// true only after a SUCCESS status from the server.
		return bResult;
    }

    @Override
    public boolean toggleUpperSuppressionFlag(int nPosition)
    {   	
		// A chart name is needed for the request; a null or empty name is rejected here.
		if(StringUtil.isNullOrEmpty(strChartName)){
			if(isApplet()) 
			getApplet().getLogger().error("Point not suppressed, no chart name specified");
			return false;
		}

		// ID of the point at the given position; an empty ID stops the request before it is sent.
		String strPointID = getUpperDataset().getID(nPosition);
		if(strPointID.equals(""))
		{
			if(isApplet()) 
			getApplet().getLogger().error("Point not suppressed, no ID for selected point");
			return false;
		}

		// The dataset's current state is inverted: a suppressed point is sent as Delete and an
		// unsuppressed one as Insert.
		boolean bState = getUpperDataset().isSuppressed(nPosition);
		// Returns the outcome of setSuppressionFlag, which is false outside an applet.
		return setSuppressionFlag(strPointID, !bState);
    }

    @Override
    public boolean toggleLowerSuppressionFlag(int nPosition) {
        // Same checks and inversion as the upper toggle, against the lower dataset.
        if (StringUtil.isNullOrEmpty(strChartName))
        {
            if (isApplet())
                getApplet().getLogger().error("Point not suppressed, no chart name specified");
            return false;
        }
        // Point ID from the lower dataset at this position.
        String strPointID = getLowerDataset().getID(nPosition);
        if (strPointID.equals(""))
        {
            if (isApplet())
                getApplet().getLogger().error("Point not suppressed, no ID for selected point");
            return false;
        }

        // Current suppression state of the lower point, inverted on the next line.
        boolean bState = getLowerDataset().isSuppressed(nPosition);
        return setSuppressionFlag( strPointID, !bState);
    }

    @Override
    public void setUpperWESpecificationLimitAlarmEnabled(boolean newVal)
    {
        // Upper-chart switch; the lower chart has its own field set by
        // setLowerWESpecificationLimitAlarmEnabled.
        bUpperWESpecificationLimitAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWESpecificationLimitAlarmEnabled()
    {
        return bUpperWESpecificationLimitAlarmEnabled;
    }

    @Override
    public void setUpperWEAlternatingAlarmEnabled(boolean newVal)
    {
        // Upper alternating-rule switch, stored as given.
        bUpperWEAlternatingAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEAlternatingAlarmEnabled()
    {
        return bUpperWEAlternatingAlarmEnabled;
    }

    @Override
    public void setUpperWERunAlarmEnabled(boolean newVal)
    {
        // Upper run-rule switch, stored as given.
        bUpperWERunAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWERunAlarmEnabled()
    {
        return bUpperWERunAlarmEnabled;
    }

    @Override
    public void setUpperWEControlLimitAlarmEnabled(boolean newVal)
    {
        // Upper control-limit rule switch.
        bUpperWEControlLimitAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEControlLimitAlarmEnabled()
    {
        return bUpperWEControlLimitAlarmEnabled;
    }

    @Override
    public void setUpperWEZoneBAlarmEnabled(boolean newVal)
    {
        // Upper zone B rule switch.
        bUpperWEZoneBAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEZoneBAlarmEnabled()
    {
        return bUpperWEZoneBAlarmEnabled;
    }

    @Override
    public void setUpperWEInsideZoneCAlarmEnabled(boolean newVal)
    {
        // Upper inside-zone-C rule switch.
        bUpperWEInsideZoneCAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEInsideZoneCAlarmEnabled()
    {
        return bUpperWEInsideZoneCAlarmEnabled;
    }

    @Override
    public void setUpperWEOutsideZoneCAlarmEnabled(boolean newVal)
    {
        // Upper outside-zone-C rule switch.
        bUpperWEOutsideZoneCAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEOutsideZoneCAlarmEnabled()
    {
        return bUpperWEOutsideZoneCAlarmEnabled;
    }

    @Override
    public void setUpperWETrendAlarmEnabled(boolean newVal)
    {
        // Upper trend rule switch.
        bUpperWETrendAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWETrendAlarmEnabled()
    {
        return bUpperWETrendAlarmEnabled;
    }

    @Override
    public void setUpperWEZoneAAlarmEnabled(boolean newVal)
    {
        // Upper zone A rule switch.
        bUpperWEZoneAAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEZoneAAlarmEnabled()
    {
        return bUpperWEZoneAAlarmEnabled;
    }

    @Override
    public void setUpperWESigmaDifferentAlarmEnabled(boolean newVal)
    {
        // Upper sigma-different rule switch.
        bUpperWESigmaDifferentAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWESigmaDifferentAlarmEnabled()
    {
        return bUpperWESigmaDifferentAlarmEnabled;
    }

    @Override
    public void setLowerWESpecificationLimitAlarmEnabled(boolean newVal)
    {
        // Lower-chart switch for the specification limit rule.
        bLowerWESpecificationLimitAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWESpecificationLimitAlarmEnabled()
    {
        return bLowerWESpecificationLimitAlarmEnabled;
    }

    @Override
    public void setLowerWEAlternatingAlarmEnabled(boolean newVal)
    {
        // Lower alternating-rule switch.
        bLowerWEAlternatingAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEAlternatingAlarmEnabled()
    {
        return bLowerWEAlternatingAlarmEnabled;
    }

    @Override
    public void setLowerWERunAlarmEnabled(boolean newVal)
    {
        // Lower run-rule switch.
        bLowerWERunAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWERunAlarmEnabled()
    {
        return bLowerWERunAlarmEnabled;
    }

    @Override
    public void setLowerWEControlLimitAlarmEnabled(boolean newVal)
    {
        // Lower control-limit rule switch.
        bLowerWEControlLimitAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEControlLimitAlarmEnabled()
    {
        return bLowerWEControlLimitAlarmEnabled;
    }

    @Override
    public void setLowerWEZoneBAlarmEnabled(boolean newVal)
    {
        // Lower zone B rule switch.
        bLowerWEZoneBAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEZoneBAlarmEnabled()
    {
        return bLowerWEZoneBAlarmEnabled;
    }

    @Override
    public void setLowerWEInsideZoneCAlarmEnabled(boolean newVal)
    {
        // Lower inside-zone-C rule switch.
        bLowerWEInsideZoneCAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEInsideZoneCAlarmEnabled()
    {
        return bLowerWEInsideZoneCAlarmEnabled;
    }

    @Override
    public void setLowerWEOutsideZoneCAlarmEnabled(boolean newVal)
    {
        // Lower outside-zone-C rule switch.
        bLowerWEOutsideZoneCAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEOutsideZoneCAlarmEnabled()
    {
        return bLowerWEOutsideZoneCAlarmEnabled;
    }

    @Override
    public void setLowerWETrendAlarmEnabled(boolean newVal)
    {
        // Lower trend rule switch.
        bLowerWETrendAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWETrendAlarmEnabled()
    {
        return bLowerWETrendAlarmEnabled;
    }

    @Override
    public void setLowerWEZoneAAlarmEnabled(boolean newVal)
    {
        // Lower zone A rule switch.
        bLowerWEZoneAAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEZoneAAlarmEnabled()
    {
        return bLowerWEZoneAAlarmEnabled;
    }

    @Override
    public void setLowerWESigmaDifferentAlarmEnabled(boolean newVal)
    {
        // Lower sigma-different rule switch.
        bLowerWESigmaDifferentAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWESigmaDifferentAlarmEnabled()
    {
        return bLowerWESigmaDifferentAlarmEnabled;
    }

    @Override
    public void setWEControlLimitAlarmLimit(int newVal)
    {
        // One value shared by both charts, unlike per-chart counts such as the one set by
        // setWEUpperChartUCLAlarmLimit.
        nWEControlLimitAlarmLimit=newVal;
    }

    @Override
    public int getWEControlLimitAlarmLimit()
    {
        return nWEControlLimitAlarmLimit;
    }

    @Override
    public void setWEControlLimitAlarmLength(int newVal)
    {
        // Shared control-limit rule length.
        nWEControlLimitAlarmLength=newVal;
    }

    @Override
    public int getWEControlLimitAlarmLength()
    {
        return nWEControlLimitAlarmLength;
    }

    @Override
    public void setWESpecificationLimitAlarmLimit(int newVal)
    {
        // Shared specification-limit rule limit.
        nWESpecificationLimitAlarmLimit=newVal;
    }

    @Override
    public int getWESpecificationLimitAlarmLimit()
    {
        return nWESpecificationLimitAlarmLimit;
    }

    @Override
    public void setWESpecificationLimitAlarmLength(int newVal)
    {
        // Shared specification-limit rule length.
        nWESpecificationLimitAlarmLength=newVal;
    }

    @Override
    public int getWESpecificationLimitAlarmLength()
    {
        return nWESpecificationLimitAlarmLength;
    }

    @Override
    public void setWEAlternatingAlarmLimit(int newVal)
    {
        // Shared alternating rule limit.
        nWEAlternatingAlarmLimit=newVal;
    }

    @Override
    public int getWEAlternatingAlarmLimit()
    {
        return nWEAlternatingAlarmLimit;
    }

    @Override
    public void setWEAlternatingAlarmLength(int newVal)
    {
        // Shared alternating rule length.
        nWEAlternatingAlarmLength=newVal;
    }

    @Override
    public int getWEAlternatingAlarmLength()
    {
        return nWEAlternatingAlarmLength;
    }

    @Override
    public void setWERunAlarmLimit(int newVal)
    {
        // Shared run rule limit.
        nWERunAlarmLimit=newVal;
    }

    @Override
    public int getWERunAlarmLimit()
    {
        return nWERunAlarmLimit;
    }

    @Override
    public void setWERunAlarmLength(int newVal)
    {
        // Shared run rule length.
        nWERunAlarmLength=newVal;
    }

    @Override
    public int getWERunAlarmLength()
    {
        return nWERunAlarmLength;
    }

    @Override
    public void setWETrendAlarmLimit(int newVal)
    {
        // Shared trend rule limit.
        nWETrendAlarmLimit=newVal;
    }

    @Override
    public int getWETrendAlarmLimit()
    {
        return nWETrendAlarmLimit;
    }

    @Override
    public void setWETrendAlarmLength(int newVal)
    {
        // Shared trend rule length.
        nWETrendAlarmLength=newVal;
    }

    @Override
    public int getWETrendAlarmLength()
    {
        return nWETrendAlarmLength;
    }

    @Override
    public void setWEZoneAAlarmLimit(int newVal)
    {
        // Shared zone A rule limit.
        nWEZoneAAlarmLimit=newVal;
    }

    @Override
    public int getWEZoneAAlarmLimit()
    {
        return nWEZoneAAlarmLimit;
    }

    @Override
    public void setWEZoneAAlarmLength(int newVal)
    {
        // Shared zone A rule length.
        nWEZoneAAlarmLength=newVal;
    }

    @Override
    public int getWEZoneAAlarmLength()
    {
        return nWEZoneAAlarmLength;
    }

    @Override
    public void setWEZoneBAlarmLimit(int newVal)
    {
        // Shared zone B rule limit.
        nWEZoneBAlarmLimit=newVal;
    }

    @Override
    public int getWEZoneBAlarmLimit()
    {
        return nWEZoneBAlarmLimit;
    }

    @Override
    public void setWEZoneBAlarmLength(int newVal)
    {
        // Shared zone B rule length.
        nWEZoneBAlarmLength=newVal;
    }

    @Override
    public int getWEZoneBAlarmLength()
    {
        return nWEZoneBAlarmLength;
    }

    @Override
    public void setWEInsideZoneCAlarmLimit(int newVal)
    {
        // Shared inside-zone-C limit.
        nWEInsideZoneCAlarmLimit=newVal;
    }

    @Override
    public int getWEInsideZoneCAlarmLimit()
    {
        return nWEInsideZoneCAlarmLimit;
    }

    @Override
    public void setWEInsideZoneCAlarmLength(int newVal)
    {
        // Shared inside-zone-C length.
        nWEInsideZoneCAlarmLength=newVal;
    }

    @Override
    public int getWEInsideZoneCAlarmLength()
    {
        return nWEInsideZoneCAlarmLength;
    }

    @Override
    public void setWEOutsideZoneCAlarmLimit(int newVal)
    {
        // Shared outside-zone-C limit.
        nWEOutsideZoneCAlarmLimit=newVal;
    }

    @Override
    public int getWEOutsideZoneCAlarmLimit()
    {
        return nWEOutsideZoneCAlarmLimit;
    }

    @Override
    public void setWEOutsideZoneCAlarmLength(int newVal)
    {
        // Shared outside-zone-C length.
        nWEOutsideZoneCAlarmLength=newVal;
    }

    @Override
    public int getWEOutsideZoneCAlarmLength()
    {
        return nWEOutsideZoneCAlarmLength;
    }

    @Override
    public void setWESigmaDifferentAlarmLimit(int newVal)
    {
        // Shared sigma-different limit.
        nWESigmaDifferentAlarmLimit=newVal;
    }

    @Override
    public int getWESigmaDifferentAlarmLimit()
    {
        return nWESigmaDifferentAlarmLimit;
    }

    @Override
    public void setWESigmaDifferentAlarmLength(int newVal)
    {
        // Shared sigma-different length.
        nWESigmaDifferentAlarmLength=newVal;
    }

    @Override
    public int getWESigmaDifferentAlarmLength()
    {
        return nWESigmaDifferentAlarmLength;
    }

  /**
   * Controls whether the data is displayed in reverse order
   * @param newVal true to display points in reverse order
   */
  @Override
  public void setReversePointOrder(boolean newVal)
  {
    // Stored only; no redraw request is made.
    bReversePointOrder = newVal;
  }

  @Override
  public boolean isReversePointOrder()
  {
    return bReversePointOrder;
  }

  @Override
  public void setShowLegend(boolean newVal)
  {
    // The old value is kept so the redraw request is made only on an actual change.
    boolean oldval = bShowLegend;
    bShowLegend = newVal;
    // Visibility goes to both legends at once; layoutComponents still re-adds them and reads the
    // flag to decide on sizing.
    upperLegend.setVisible(bShowLegend);
    lowerLegend.setVisible(bShowLegend);
    // Redraw requested only on a real change and after the applet's first update.
    if (oldval!=newVal && isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowLegend()
  {
    return bShowLegend;
  }

  @Override
  public void setShowLimitTransitions(boolean newVal)
  {
    // Asks for a redraw whenever called after the first update, even if the value is unchanged.
    bShowLimitTransitions = newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowLimitTransitions()
  {
    return bShowLimitTransitions;
  }

  @Override
  public void setShowTitle(boolean newVal)
  {
    // Title flag, followed by a redraw request after the first update.
    bShowTitle=newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowTitle()
  {
    return bShowTitle;
  }

  @Override
  public void setShowXAxis(boolean newVal)
  {
    // X axis visibility flag kept in this component, not on the axis object.
    bShowXAxis=newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowXAxis()
  {
    return bShowXAxis;
  }

  @Override
  public void setShowYAxis(boolean newVal)
  {
    // Y axis visibility flag kept in this component.
    bShowYAxis=newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowYAxis()
  {
    return bShowYAxis;
  }

  @Override
  public void setShowTimeControl(boolean newVal)
  {
    // Time control flag, followed by a redraw request after the first update.
    bShowTimeControl=newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowTimeControl()
  {
    return bShowTimeControl;
  }

  @Override
  public void setNumberFormat(String newString)
  {
    // Number format kept here, separate from the axis number formats set through
    // setXAxisNumberFormat and setYAxisNumberFormat.
    strNumberFormat=newString;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public String getNumberFormat()
  {
    return strNumberFormat;
  }

  @Override
  public void setMainBackgroundColor(Color newVal)
  {
    // Sets both this component's AWT background and the panel's chart background; the getter reads
    // the panel's.
    setBackground(newVal);
    panel.getChartBackground().setBackgroundColor(newVal);

    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public Color getMainBackgroundColor()
  {
    return panel.getChartBackground().getBackgroundColor();
  }

  @Override
  public void setMainBorderColor(Color newVal)
  {
    // The border colour is handed to the applet; outside an applet the call does nothing.
    if (isApplet())
    {
        // This redraw request is made without the first-update check used by the other setters.
        getApplet().setBorderColor(newVal);
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
    }
  }

  @Override
  public Color getMainBorderColor()
  {
    // Read from the panel background, not from the applet that setMainBorderColor writes to.
    return panel.getChartBackground().getBorderColor();
  }

  @Override
  public void setChartMargin(int newval)
  {
    // Margin stored here and followed by a redraw request after the first update.
    nChartMargin=newval;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getChartMargin()
  {
    return nChartMargin;
  }

  @Override
  public void setMarkerSize(int newval)
  {
    // Marker size stored here, with the same redraw request.
    nMarkerSize=newval;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getMarkerSize()
  {
    return nMarkerSize;
  }

  @Override
  public void setLegendFontSize(int newVal)
  {
    // Legend font size passes minimum 1 and default 1 to integerValueCheck.
    newVal = integerValueCheck("setLegendFontSize", newVal, 1, 1);
    // Both legends get the same checked size.
    upperLegend.setFontSize(newVal);
    lowerLegend.setFontSize(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getLegendFontSize()
  {
    return upperLegend.getFontSize();
  }

  @Override
  public void setLegendFontStyle(int newVal)
  {
    // Style is passed as an int here, unlike the string styles of the limit labels.
    upperLegend.setFontStyle(newVal);
    lowerLegend.setFontStyle(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getLegendFontStyle()
  {
    return upperLegend.getFontStyle();
  }

  @Override
  public void setLegendFontFace(String newVal)
  {
    // Font face goes to both legends.
    upperLegend.setFontFace(newVal);
    lowerLegend.setFontFace(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public String getLegendFontFace()
  {
    return upperLegend.getFontFace();
  }

  @Override
  public java.awt.Color getLegendBackgroundColor()
  {
    // Upper legend's AWT background.
    return upperLegend.getBackground();
  }

  @Override
  public void setLegendBackgroundColor(java.awt.Color bl)
  {
    // Both legends get the same background colour.
    upperLegend.setBackground(bl);
    lowerLegend.setBackground(bl);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public java.awt.Color getLegendBorderColor()
  {
    // Border colour of the upper legend.
    return upperLegend.getBorderColor();
  }

  @Override
  public void setLegendBorderColor(java.awt.Color bl)
  {
    // Both legends get the same border colour.
    upperLegend.setBorderColor(bl);
    lowerLegend.setBorderColor(bl);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public void setYAxisShowTicks(boolean newVal)
  {
    // Tick visibility lives on the panel's Y axis.
    panel.getYAxis().setShowTicks(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isYAxisShowTicks()
  {
    // Read from the Y axis itself.
    return panel.getYAxis().isShowTicks();
  }

  @Override
  public void setYAxisShowLabels(boolean newVal)
  {
    // Label visibility on the Y axis.
    panel.getYAxis().setShowLabels(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isYAxisShowLabels()
  {
    return panel.getYAxis().isShowLabels();
  }

  @Override
  public void setYAxisMajorTickCount(int newVal)
  {
    // Y major tick count goes to the axis unchecked, while the x counterpart passes through
    // integerValueCheck with minimum 0.
    panel.getYAxis().setMajorTickCount(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getYAxisMajorTickCount()
  {
    // Y major tick count as held by the axis.
    return panel.getYAxis().getMajorTickCount();
  }

  @Override
  public void setXAxisMajorTickCount(int newVal)
  {
    // Minimum 0 and default 0 are passed to integerValueCheck.
    newVal = integerValueCheck("setXAxisMajorTickCount", newVal, 0, 0);
    panel.getXAxis().setMajorTickCount(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getXAxisMajorTickCount()
  {
    // X major tick count as held by the axis.
    return panel.getXAxis().getMajorTickCount();
  }

    @Override
    public void setYAxisMinorTickCount(int newVal) {
        // Minor ticks use minimum 0 and default 0.
        int minimum = 0;
        int dft = 0;
        newVal = integerValueCheck("setYAxisMinorTickCount", newVal, minimum, dft);
        panel.getYAxis().setMinorTickCount(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisMinorTickCount() {
        // Y minor tick count from the axis.
        return panel.getYAxis().getMinorTickCount();
    }

    @Override
    public void setYAxisTicksPerLabel(int newVal) {
        // Ticks per label use minimum 0 and default 0 for the Y axis.
        int minimum = 0;
        int dft = 0;
        newVal = integerValueCheck("setYAxisTicksPerLabel", newVal, minimum, dft);
        panel.getYAxis().setTicksPerLabel(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisTicksPerLabel() {
        // Y ticks per label from the axis.
        return panel.getYAxis().getTicksPerLabel();
    }

    @Override
    public void setYAxisWidth(int newVal) {
        // Axis width goes to the axis unchecked.
        panel.getYAxis().setAxisWidth(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisWidth() {
        // Y axis width as held by the axis.
        return panel.getYAxis().getAxisWidth();
    }

    @Override
    public void setYAxisFontSize(int newVal) {
        // Font sizes use minimum 1 and default 1.
        int minimum = 1;
        int dft = 1;
        newVal = integerValueCheck("setYAxisFontSize", newVal, minimum, dft);
        panel.getYAxis().setFontSize(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisFontSize() {
        // Y font size as held by the axis.
        return panel.getYAxis().getFontSize();
    }

    @Override
    public void setYAxisFontStyle(int newVal) {
        // Style passed as an int, unchecked.
        panel.getYAxis().setFontStyle(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getYAxisFontStyle() {
        // Y font style as held by the axis.
        return panel.getYAxis().getFontStyle();
    }

    @Override
    public void setYAxisFontFace(String newVal) {
        // Font face name passed to the axis as given.
        panel.getYAxis().setFontFace(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getYAxisFontFace() {
        // Y font face from the axis.
        return panel.getYAxis().getFontFace();
    }

    public void setYAxisFont(Font newVal) {
        // Sets a whole Font, next to the separate size, style and face setters.
        panel.getYAxis().setFont(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public Font getYAxisFont() {
        // Whole Y axis Font.
        return panel.getYAxis().getFont();
    }

    @Override
    public void setYAxisTickColor(Color newVal) {
        // Y tick colour on the axis.
        panel.getYAxis().setTickColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getYAxisTickColor() {
        // Y tick colour from the axis.
        return panel.getYAxis().getTickColor();
    }

    @Override
    public void setYAxisTickHighlightColor(Color newVal) {
        // Y tick highlight colour on the axis.
        panel.getYAxis().setTickHighlightColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getYAxisTickHighlightColor() {
        // Y tick highlight colour from the axis.
        return panel.getYAxis().getTickHighlightColor();
    }

    @Override
    public void setYAxisLabelColor(Color newVal) {
        // Y label colour on the axis.
        panel.getYAxis().setLabelColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getYAxisLabelColor() {
        // Y label colour from the axis.
        return panel.getYAxis().getLabelColor();
    }

    @Override
    public void setYAxisThreeD(boolean newVal) {
        // 3D flag on the Y axis.
        panel.getYAxis().setThreeD(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public boolean isYAxisThreeD() {
        // Y 3D flag from the axis.
        return panel.getYAxis().isThreeD();
    }

    @Override
    public void setYAxisNumberFormat(String newString) {
        // Number format of the Y axis labels, separate from strNumberFormat.
        panel.getYAxis().setNumberFormat(newString);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getYAxisNumberFormat() {
        // Y axis number format.
        return panel.getYAxis().getNumberFormat();
    }

    @Override
    public void setYAxisMinRange(double newVal) {
        // Sets the axis minimum directly; dataset ranges are set separately through
        // setUpperMinRange and setLowerMinRange.
        panel.getYAxis().setMin(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public double getYAxisMinRange() {
        // Y axis minimum as held by the axis.
        return panel.getYAxis().getMin();
    }

    public void setYAxisMaxRange(double newVal) {
        // Y axis maximum, set directly on the axis.
        panel.getYAxis().setMax(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public double getYAxisMaxRange() {
        // Y axis maximum as held by the axis.
        return panel.getYAxis().getMax();
    }

    @Override
    public void setXAxisShowTicks(boolean newVal) {
        // X tick visibility on the panel's x axis.
        panel.getXAxis().setShowTicks(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public boolean isXAxisShowTicks() {
        // X tick visibility from the axis.
        return panel.getXAxis().isShowTicks();
    }

    @Override
    public void setXAxisShowLabels(boolean newVal) {
        // X label visibility on the axis.
        panel.getXAxis().setShowLabels(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public boolean isXAxisShowLabels() {
        // X label visibility from the axis.
        return panel.getXAxis().isShowLabels();
    }

    @Override
    public void setXAxisMinorTickCount(int newVal) {
        // Minor ticks use minimum 0 and default 0.
        int minimum = 0;
        int dft = 0;
        newVal = integerValueCheck("setXAxisMinorTickCount", newVal, minimum, dft);
        panel.getXAxis().setMinorTickCount(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisMinorTickCount() {
        // X minor tick count.
        return panel.getXAxis().getMinorTickCount();
    }

    @Override
    public void setXAxisLabelDepth(int newVal) {
        // Label depth goes to the axis unchecked.
        panel.getXAxis().setLabelDepth(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisLabelDepth() {
        // X label depth.
        return panel.getXAxis().getLabelDepth();
    }

    @Override
    public void setXAxisTicksPerLabel(int newVal) {
        // Unchecked here, while the Y axis version passes through integerValueCheck.
        panel.getXAxis().setTicksPerLabel(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisTicksPerLabel() {
        // X ticks per label.
        return panel.getXAxis().getTicksPerLabel();
    }

    @Override
    public void setXAxisWidth(int newVal) {
        // X axis width, unchecked.
        panel.getXAxis().setAxisWidth(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisWidth() {
        // X axis width from the axis.
        return panel.getXAxis().getAxisWidth();
    }

    @Override
    public void setXAxisFontSize(int newVal) {
        int minimum = 1;
        int dft = 1;
        // Font sizes use minimum 1 and default 1.
        newVal = integerValueCheck("setXAxisFontSize", newVal, minimum, dft);
        panel.getXAxis().setFontSize(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisFontSize() {
        // X font size.
        return panel.getXAxis().getFontSize();
    }

    @Override
    public void setXAxisFontStyle(int newVal) {
        // X font style as an int.
        panel.getXAxis().setFontStyle(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public int getXAxisFontStyle() {
        // X font style.
        return panel.getXAxis().getFontStyle();
    }

    @Override
    public void setXAxisFontFace(String newVal) {
        // X font face name.
        panel.getXAxis().setFontFace(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getXAxisFontFace() {
        // X font face.
        return panel.getXAxis().getFontFace();
    }

    public void setXAxisFont(Font newVal) {
        // Whole Font for the x axis.
        panel.getXAxis().setFont(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public Font getXAxisFont() {
        // Whole x axis Font.
        return panel.getXAxis().getFont();
    }

    @Override
    public void setXAxisTickColor(Color newVal) {
        // X tick colour.
        panel.getXAxis().setTickColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getXAxisTickColor() {
        // X tick colour from the axis.
        return panel.getXAxis().getTickColor();
    }

    @Override
    public void setXAxisTickHighlightColor(Color newVal) {
        // X tick highlight colour.
        panel.getXAxis().setTickHighlightColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getXAxisTickHighlightColor() {
        // X tick highlight colour from the axis.
        return panel.getXAxis().getTickHighlightColor();
    }

    @Override
    public void setXAxisLabelColor(Color newVal) {
        // X label colour.
        panel.getXAxis().setLabelColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getXAxisLabelColor() {
        // X label colour from the axis.
        return panel.getXAxis().getLabelColor();
    }

    @Override
    public void setXAxisThreeD(boolean newVal) {
        // X 3D flag.
        panel.getXAxis().setThreeD(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public boolean isXAxisThreeD() {
        // X 3D flag from the axis.
        return panel.getXAxis().isThreeD();
    }

    @Override
    public void setXAxisNumberFormat(String newString) {
        // X axis number format, separate from strNumberFormat.
        panel.getXAxis().setNumberFormat(newString);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getXAxisNumberFormat() {
        // X axis number format from the axis.
        return panel.getXAxis().getNumberFormat();
    }

    public void setXAxisMinRange(double newVal) {
        // X axis minimum, set directly on the axis.
        panel.getXAxis().setMin(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public double getXAxisMinRange() {
        // X axis minimum from the axis.
        return panel.getXAxis().getMin();
    }

    @Override
    public void setXAxisMaxRange(double newVal) {
        // X axis maximum, set directly on the axis.
        panel.getXAxis().setMax(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    public double getXAxisMaxRange() {
        // X axis maximum from the axis.
        return panel.getXAxis().getMax();
    }

    @Override
    public void setXAxisLabelAttribute(String newString) {
        // Names the attribute the x axis uses for its labels, passed to the axis as given.
        panel.getXAxis().setLabelAttribute(newString);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public String getXAxisLabelAttribute() {
        // X label attribute from the axis.
        return panel.getXAxis().getLabelAttribute();
    }

    ////////////////////////////////
    // Upper Chart Area Properties
    @Override
    public void setUpperChartBackgroundColor(Color newVal) {
        // The upper background setter asks for a redraw; the other upper chart-area setters below
        // do not.
        panel.getChartAreaUpper().setBackgroundColor(newVal);
        if (isApplet() && !getApplet().isFirstUpdate()) ((SPCChartApplet) getApplet()).setRedrawOnUpdate();
    }

    @Override
    public Color getUpperChartBackgroundColor() {
        return panel.getChartAreaUpper().getBackgroundColor();
    }

    @Override
    public void setUpperChartBorderColor(Color newVal) {
        // Border colour of the upper area, no redraw request.
        panel.getChartAreaUpper().setBorderColor(newVal);
    }

    @Override
    public Color getUpperChartBorderColor() {
        return panel.getChartAreaUpper().getBorderColor();
    }

    @Override
    public void setUpperInnerLimitColor(Color newVal) {
        // Inner limit colour of the upper area.
        panel.getChartAreaUpper().setInnerLimitColor(newVal);
    }

    @Override
    public Color getUpperInnerLimitColor() {
        return panel.getChartAreaUpper().getInnerLimitColor();
    }

    @Override
    public void setUpperWarningLimitColor(Color newVal) {
        // Warning limit colour of the upper area.
        panel.getChartAreaUpper().setWarningLimitColor(newVal);
    }

    @Override
    public Color getUpperWarningLimitColor() {
        return panel.getChartAreaUpper().getWarningLimitColor();
    }

    @Override
    public void setUpperControlLimitColor(Color newVal) {
        // Control limit colour of the upper area.
        panel.getChartAreaUpper().setControlLimitColor(newVal);
    }

    @Override
    public Color getUpperControlLimitColor() {
        return panel.getChartAreaUpper().getControlLimitColor();
    }

    @Override
    public void setUpperCenterlineColor(Color newVal) {
        // Centre line colour of the upper area.
        panel.getChartAreaUpper().setCenterlineColor(newVal);
    }

    @Override
    public Color getUpperCenterlineColor() {
        return panel.getChartAreaUpper().getCenterlineColor();
    }

    @Override
    public void setUpperLineColor(Color newVal) {
        // Data line colour of the upper area.
        panel.getChartAreaUpper().setLineColor(newVal);
    }

    @Override
    public Color getUpperLineColor() {
        return panel.getChartAreaUpper().getLineColor();
    }

    @Override
    public void setUpperBarColor(Color newVal) {
        // Bar colour of the upper area.
        panel.getChartAreaUpper().setBarColor(newVal);
    }

    @Override
    public Color getUpperBarColor() {
        return panel.getChartAreaUpper().getBarColor();
    }

    @Override
    public void setUpperMarkerColor(Color newVal) {
        // Marker colour of the upper area.
        panel.getChartAreaUpper().setMarkerColor(newVal);
    }

    @Override
    public Color getUpperMarkerColor() {
        return panel.getChartAreaUpper().getMarkerColor();
    }

    @Override
    public void setUpperSelectedMarkerColor(Color newVal) {
        // Marker colour for the point selected through setUpperSelectedPoint.
        panel.getChartAreaUpper().setSelectedMarkerColor(newVal);
    }

    @Override
    public Color getUpperSelectedMarkerColor() {
        return panel.getChartAreaUpper().getSelectedMarkerColor();
    }

    @Override
    public void setUpperHighlightedMarkerColor(Color newVal) {
        // Marker colour for highlighted points.
        panel.getChartAreaUpper().setHighlightedMarkerColor(newVal);
    }

    @Override
    public Color getUpperHighlightedMarkerColor() {
        return panel.getChartAreaUpper().getHighlightedMarkerColor();
    }

    @Override
    public void setUpperAlarmsColor(Color newVal) {
        // Alarm colour of the upper area.
        panel.getChartAreaUpper().setAlarmsColor(newVal);
    }

    @Override
    public Color getUpperAlarmsColor() {
        return panel.getChartAreaUpper().getAlarmsColor();
    }

    @Override
    public void setUpperSpecificationLimitColor(Color newVal) {
        // Specification limit colour.
        panel.getChartAreaUpper().setSpecificationLimitColor(newVal);
    }

    @Override
    public Color getUpperSpecificationLimitColor() {
        return panel.getChartAreaUpper().getSpecificationLimitColor();
    }

    @Override
    public void setUpperTargetColor(Color newVal) {
        // Target line colour.
        panel.getChartAreaUpper().setTargetColor(newVal);
    }

    @Override
    public Color getUpperTargetColor() {
        return panel.getChartAreaUpper().getTargetColor();
    }

    @Override
    public void setUpperUserSpecificationLimitColor(Color newVal) {
        // Colour for the user-defined specification limits set through setUpperUserUSL and
        // setUpperUserLSL.
        panel.getChartAreaUpper().setUserSpecificationLimitColor(newVal);
    }

    @Override
    public Color getUpperUserSpecificationLimitColor() {
        return panel.getChartAreaUpper().getUserSpecificationLimitColor();
    }

    @Override
    public void setUpperUserTargetColor(Color newVal) {
        // Colour for the user-defined target.
        panel.getChartAreaUpper().setUserTargetColor(newVal);
    }

    @Override
    public Color getUpperUserTargetColor() {
        return panel.getChartAreaUpper().getUserTargetColor();
    }

    @Override
    public void setUpperShowUserSpecificationLimits(boolean newVal) {
        // User specification limits are values on the chart area, separate from dUSL and dLSL held
        // here.
        panel.getChartAreaUpper().setShowUserSpecificationLimits(newVal);
    }

    @Override
    public boolean isUpperShowUserSpecificationLimits() {
        return panel.getChartAreaUpper().isShowUserSpecificationLimits();
    }

    @Override
    public void setUpperShowUserTarget(boolean newVal) {
        // Shows or hides the user target on the upper area.
        panel.getChartAreaUpper().setShowUserTarget(newVal);
    }

    @Override
    public boolean isUpperShowUserTarget() {
        return panel.getChartAreaUpper().isShowUserTarget();
    }

    @Override
    public void setUpperUserUSL(double newval) {
        // User USL stored on the upper area, not in dUSL.
        panel.getChartAreaUpper().setUserUSL(newval);
    }

    @Override
    public double getUpperUserUSL() {
        return panel.getChartAreaUpper().getUserUSL();
    }

    @Override
    public void setUpperUserTarget(double newval) {
        // User target stored on the upper area.
        panel.getChartAreaUpper().setUserTarget(newval);
    }

    @Override
    public double getUpperUserTarget() {
        return panel.getChartAreaUpper().getUserTarget();
    }

    @Override
    public void setUpperUserLSL(double newval) {
        // User LSL stored on the upper area.
        panel.getChartAreaUpper().setUserLSL(newval);
    }

    @Override
    public double getUpperUserLSL() {
        return panel.getChartAreaUpper().getUserLSL();
    }

    @Override
    public void setUpperShowControlLimits(boolean newval) {
        // Control limit visibility on the upper area.
        panel.getChartAreaUpper().setShowControlLimits(newval);
    }

    @Override
    public boolean isUpperShowControlLimits() {
        return panel.getChartAreaUpper().isShowControlLimits();
    }

    @Override
    public void setUpperShowSpecificationLimits(boolean newval) {
        // Specification limit visibility on the upper area.
        panel.getChartAreaUpper().setShowSpecificationLimits(newval);
    }

    @Override
    public boolean isUpperShowSpecificationLimits() {
        return panel.getChartAreaUpper().isShowSpecificationLimits();
    }

    @Override
    public void setUpperShowInnerLimits(boolean newval) {
        // Inner limit visibility on the upper area.
        panel.getChartAreaUpper().setShowInnerLimits(newval);
    }

    @Override
    public boolean isUpperShowInnerLimits() {
        return panel.getChartAreaUpper().isShowInnerLimits();
    }

    @Override
    public void setUpperShowWarningLimits(boolean newval) {
        // Warning limit visibility on the upper area.
        panel.getChartAreaUpper().setShowWarningLimits(newval);
    }

    @Override
    public boolean isUpperShowWarningLimits() {
        return panel.getChartAreaUpper().isShowWarningLimits();
    }

    @Override
    public void setUpperShowTicks(boolean newVal) {
        bUpperShowTicks = newVal;
    }

    @Override
    public boolean isUpperShowTicks() {
        return bUpperShowTicks;
    }

    @Override
    public void setUpperShowLabels(boolean newVal) {
        bUpperShowLabels = newVal;
    }

    @Override
    public boolean isUpperShowLabels() {
        return bUpperShowLabels;
    }

    @Override
    public void setUpperShowRegions(boolean newVal) {
        // Region shading flag on the upper area.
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
        // Unlike the upper background setter, no redraw request is made.
        panel.getChartAreaLower().setBackgroundColor(newVal);
    }

    @Override
    public Color getLowerChartBackgroundColor() {
        return panel.getChartAreaLower().getBackgroundColor();
    }

    @Override
    public void setLowerChartBorderColor(Color newVal) {
        // Lower area border colour.
        panel.getChartAreaLower().setBorderColor(newVal);
    }

    @Override
    public Color getLowerChartBorderColor() {
        return panel.getChartAreaLower().getBorderColor();
    }

    @Override
    public void setLowerInnerLimitColor(Color newVal) {
        // Lower inner limit colour.
        panel.getChartAreaLower().setInnerLimitColor(newVal);
    }

    @Override
    public Color getLowerInnerLimitColor() {
        return panel.getChartAreaLower().getInnerLimitColor();
    }

    @Override
    public void setLowerWarningLimitColor(Color newVal) {
        // Lower warning limit colour.
        panel.getChartAreaLower().setWarningLimitColor(newVal);
    }

    @Override
    public Color getLowerWarningLimitColor() {
        return panel.getChartAreaLower().getWarningLimitColor();
    }

    @Override
    public void setLowerControlLimitColor(Color newVal) {
        // Lower control limit colour.
        panel.getChartAreaLower().setControlLimitColor(newVal);
    }

    @Override
    public Color getLowerControlLimitColor() {
        return panel.getChartAreaLower().getControlLimitColor();
    }

    @Override
    public void setLowerCenterlineColor(Color newVal) {
        // Lower centre line colour.
        panel.getChartAreaLower().setCenterlineColor(newVal);
    }

    @Override
    public Color getLowerCenterlineColor() {
        return panel.getChartAreaLower().getCenterlineColor();
    }

    @Override
    public void setLowerLineColor(Color newVal) {
        // Lower data line colour.
        panel.getChartAreaLower().setLineColor(newVal);
    }

    @Override
    public Color getLowerLineColor() {
        return panel.getChartAreaLower().getLineColor();
    }

    @Override
    public void setLowerBarColor(Color newVal) {
        // Lower bar colour.
        panel.getChartAreaLower().setBarColor(newVal);
    }

  @Override
  public Color getLowerBarColor()
  {
    // Lower bar colour from the area.
    return panel.getChartAreaLower().getBarColor();
  }

  @Override
  public void setLowerMarkerColor(Color newVal)
  {
    // Lower marker colour.
    panel.getChartAreaLower().setMarkerColor(newVal);
  }

  @Override
  public Color getLowerMarkerColor()
  {
    return panel.getChartAreaLower().getMarkerColor();
  }

  @Override
  public void setLowerSelectedMarkerColor(Color newVal)
  {
    // Lower selected marker colour.
    panel.getChartAreaLower().setSelectedMarkerColor(newVal);
  }

  @Override
  public Color getLowerSelectedMarkerColor()
  {
    return panel.getChartAreaLower().getSelectedMarkerColor();
  }

  @Override
  public void setLowerHighlightedMarkerColor(Color newVal)
  {
    // Lower highlighted marker colour.
    panel.getChartAreaLower().setHighlightedMarkerColor(newVal);
  }

  @Override
  public Color getLowerHighlightedMarkerColor()
  {
    return panel.getChartAreaLower().getHighlightedMarkerColor();
  }

  @Override
  public void setLowerAlarmsColor(Color newVal)
  {
    // Lower alarm colour.
    panel.getChartAreaLower().setAlarmsColor(newVal);
  }

  @Override
  public Color getLowerAlarmsColor()
  {
    return panel.getChartAreaLower().getAlarmsColor();
  }

  @Override
  public void setLowerSpecificationLimitColor(Color newVal)
  {
    // Lower specification limit colour.
    panel.getChartAreaLower().setSpecificationLimitColor(newVal);
  }

  @Override
  public Color getLowerSpecificationLimitColor()
  {
    return panel.getChartAreaLower().getSpecificationLimitColor();
  }

  @Override
  public void setLowerTargetColor(Color newVal)
  {
    // Lower target colour.
    panel.getChartAreaLower().setTargetColor(newVal);
  }

  @Override
  public Color getLowerTargetColor()
  {
    return panel.getChartAreaLower().getTargetColor();
  }

  @Override
  public void setLowerUserSpecificationLimitColor(Color newVal)
  {
    // Lower user specification limit colour.
    panel.getChartAreaLower().setUserSpecificationLimitColor(newVal);
  }

  @Override
  public Color getLowerUserSpecificationLimitColor()
  {
    return panel.getChartAreaLower().getUserSpecificationLimitColor();
  }

  @Override
  public void setLowerUserTargetColor(Color newVal)
  {
    // Lower user target colour.
    panel.getChartAreaLower().setUserTargetColor(newVal);
  }

  @Override
  public Color getLowerUserTargetColor()
  {
    return panel.getChartAreaLower().getUserTargetColor();
  }

  @Override
  public void setLowerShowUserSpecificationLimits(boolean newVal)
  {
    // Lower user specification limit visibility.
    panel.getChartAreaLower().setShowUserSpecificationLimits(newVal);
  }

  @Override
  public boolean isLowerShowUserSpecificationLimits()
  {
    return panel.getChartAreaLower().isShowUserSpecificationLimits();
  }

  @Override
  public void setLowerShowUserTarget(boolean newVal)
  {
    // Lower user target visibility.
    panel.getChartAreaLower().setShowUserTarget(newVal);
  }

  @Override
  public boolean isLowerShowUserTarget()
  {
    return panel.getChartAreaLower().isShowUserTarget();
  }

  @Override
  public void setLowerUserUSL(double newval)
  {
    // Lower user USL, held by the lower area.
    panel.getChartAreaLower().setUserUSL(newval);
  }

  @Override
  public double getLowerUserUSL()
  {
    return panel.getChartAreaLower().getUserUSL();
  }

  @Override
  public void setLowerUserTarget(double newval)
  {
    // Lower user target value.
    panel.getChartAreaLower().setUserTarget(newval);
  }

  @Override
  public double getLowerUserTarget()
  {
    return panel.getChartAreaLower().getUserTarget();
  }

  @Override
  public void setLowerUserLSL(double newval)
  {
    // Lower user LSL.
    panel.getChartAreaLower().setUserLSL(newval);
  }

  @Override
  public double getLowerUserLSL()
  {
    return panel.getChartAreaLower().getUserLSL();
  }

  @Override
  public void setLowerShowControlLimits(boolean newval)
  {
    // Lower control limit visibility.
    panel.getChartAreaLower().setShowControlLimits(newval);
  }

  @Override
  public boolean isLowerShowControlLimits()
  {
    return panel.getChartAreaLower().isShowControlLimits();
  }

  @Override
  public void setLowerShowSpecificationLimits(boolean newval)
  {
    // Lower specification limit visibility.
    panel.getChartAreaLower().setShowSpecificationLimits(newval);
  }

  @Override
  public boolean isLowerShowSpecificationLimits()
  {
    return panel.getChartAreaLower().isShowSpecificationLimits();
  }

  @Override
  public void setLowerShowInnerLimits(boolean newval)
  {
    // Lower inner limit visibility.
    panel.getChartAreaLower().setShowInnerLimits(newval);
  }

  @Override
  public boolean isLowerShowInnerLimits()
  {
    return panel.getChartAreaLower().isShowInnerLimits();
  }

  @Override
  public void setLowerShowWarningLimits(boolean newval)
  {
    // Lower warning limit visibility.
    panel.getChartAreaLower().setShowWarningLimits(newval);
  }

  @Override
  public boolean isLowerShowWarningLimits()
  {
    return panel.getChartAreaLower().isShowWarningLimits();
  }

  @Override
  public void setLowerShowTicks(boolean newVal)
  {
    // Kept only in this class, like the upper tick and label flags; the panel is not told.
    bLowerShowTicks = newVal;
  }

  @Override
  public boolean isLowerShowTicks()
  {
    return bLowerShowTicks;
  }

  @Override
  public void setLowerShowLabels(boolean newVal)
  {
    // Kept only in this class; no chart area or axis receives it.
    bLowerShowLabels = newVal;
  }

  @Override
  public boolean isLowerShowLabels()
  {
    return bLowerShowLabels;
  }

  @Override
  public void setLowerShowRegions(boolean newVal)
  {
    // Lower region shading flag.
    panel.getChartAreaLower().setShowRegions(newVal);
  }

  @Override
  public boolean isLowerShowRegions()
  {
    return panel.getChartAreaLower().isShowRegions();
  }

  //===========
  // upper dataset delegates
  //===========

  @Override
  public void setUpperMinRange(double newVal)
  {
    // The range is stored on the upper dataset, not on the y axis.
    datasetUpper.setMinRange(newVal);
  }

  @Override
  public double getUpperMinRange()
  {
    return datasetUpper.getMinRange();
  }

  @Override
  public void setUpperMaxRange(double newVal)
  {
    // Upper dataset maximum range.
    datasetUpper.setMaxRange(newVal);
  }

  @Override
  public double getUpperMaxRange()
  {
    return datasetUpper.getMaxRange();
  }

  @Override
  public void setUpperLCL(double newval)
  {
    // A single LCL on the dataset; per-point values are read separately through getUpperLCLAt.
    datasetUpper.setLCL(newval);
  }

  @Override
  public double getUpperLCL()
  {
    return datasetUpper.getLCL();
  }

  @Override
  public void setUpperCL(double newval)
  {
    // Single CL on the upper dataset.
    datasetUpper.setCL(newval);
  }

  @Override
  public double getUpperCL()
  {
    return datasetUpper.getCL();
  }

  @Override
  public void setUpperUCL(double newval)
  {
    // Single UCL on the upper dataset.
    datasetUpper.setUCL(newval);
  }

  @Override
  public double getUpperUCL()
  {
    return datasetUpper.getUCL();
  }

  public double getUpperEffectiveMinRange()
  {
    // Effective minimum as computed by the dataset; rescale recomputes the ranges.
    return datasetUpper.getEffectiveMinRange();
  }

  public double getUpperEffectiveMaxRange()
  {
    // Effective maximum as computed by the dataset.
    return datasetUpper.getEffectiveMaxRange();
  }

  @Override
  public int getUpperNumberOfDataPoints()
  {
    // Point count of the upper dataset; resetDatasets resets it.
    return datasetUpper.getNumberOfDataPoints();
  }

  @Override
  public void setUpperUseServerScaling(boolean newVal)
  {
    // Server-scaling flag on the upper dataset.
    datasetUpper.setUseServerScaling(newVal);
  }

  @Override
  public boolean isUpperUseServerScaling()
  {
    return datasetUpper.isUseServerScaling();
  }

  @Override
  public void setUpperAutoScale(boolean newVal)
  {
    // Autoscale flag on the upper dataset.
    datasetUpper.setAutoScale(newVal);
  }

  @Override
  public boolean isUpperAutoScale()
  {
    return datasetUpper.isAutoScale();
  }

  @Override
  public void setUpperZeroBasedScale(boolean newVal)
  {
    // Zero-based scale flag on the upper dataset.
    datasetUpper.setZeroBasedScale(newVal);
  }

  @Override
  public boolean isUpperZeroBasedScale()
  {
    return datasetUpper.isZeroBasedScale();
  }

  @Override
  public double getUpperDataValueAt(int dataindex)
  {
    // Value at a point index; range checks are left to the dataset.
    return datasetUpper.getDataValueAt(dataindex);
  }

  @Override
  public String getUpperIDAt(int dataindex)
  {
    // Point ID used by the suppression toggles.
    return datasetUpper.getID(dataindex);
  }

  @Override
  public double getUpperLCLAt(int dataindex)
  {
    // Per-point LCL of the upper dataset.
    return datasetUpper.getLCLAt(dataindex);
  }

  @Override
  public double getUpperCLAt(int dataindex)
  {
    // Per-point CL.
    return datasetUpper.getCLAt(dataindex);
  }

  @Override
  public double getUpperUCLAt(int dataindex)
  {
    // Per-point UCL.
    return datasetUpper.getUCLAt(dataindex);
  }

  @Override
  public double getUpperLSLAt(int dataindex)
  {
    // Per-point LSL.
    return datasetUpper.getLSLAt(dataindex);
  }

  @Override
  public double getUpperTargetAt(int dataindex)
  {
    // Per-point target.
    return datasetUpper.getTargetAt(dataindex);
  }

  @Override
  public double getUpperUSLAt(int dataindex)
  {
    // Per-point USL.
    return datasetUpper.getUSLAt(dataindex);
  }

  @Override
  public int getUpperAttributeCount()
  {
    // Number of attributes on the upper dataset.
    return datasetUpper.getAttributeCount();
  }

  @Override
  public String getUpperAttributeValueAt(int dataindex, int attrindex)
  {
    // Attribute value by point and attribute index.
    return datasetUpper.getAttributeValueAt(dataindex, attrindex);
  }

  @Override
  public String getUpperAttributeNameAt(int attrindex)
  {
    // Attribute name by index.
    return datasetUpper.getAttributeNameAt(attrindex);
  }

  @Override
  public String getUpperAttributeAt(int dataindex, String sName)
  {
    // Attribute value by point index and attribute name.
    return datasetUpper.getAttributeAt(dataindex, sName);
  }

  @Override
  public int getUpperAlarmCount(int dataindex)
  {
    // Number of alarms raised at a point.
    return datasetUpper.getAlarmCount(dataindex);
  }

  @Override
  public String getUpperAlarmAt(int dataindex, int alarmindex)
  {
    // Alarm text by point and alarm index.
    return datasetUpper.getAlarmAt(dataindex, alarmindex);
  }

  @Override
  public boolean isUpperHasComments(int dataindex)
  {
    // Whether a point carries comments.
    return datasetUpper.isHasComments(dataindex);
  }

  //==========================
  // lower dataset delegates
  //==========================

  @Override
  public void setLowerMinRange(double newVal)
  {
    // Lower dataset minimum range.
    datasetLower.setMinRange(newVal);
  }

  @Override
  public double getLowerMinRange()
  {
    return datasetLower.getMinRange();
  }

  @Override
  public void setLowerMaxRange(double newVal)
  {
    // Lower dataset maximum range.
    datasetLower.setMaxRange(newVal);
  }

  @Override
  public double getLowerMaxRange()
  {
    return datasetLower.getMaxRange();
  }

  @Override
    public void setLowerLCL(double newval)
  {
    // Single LCL on the lower dataset.
    datasetLower.setLCL(newval);
  }

  @Override
  public double getLowerLCL()
  {
    return datasetLower.getLCL();
  }

  @Override
  public void setLowerCL(double newval)
  {
    // Single CL on the lower dataset.
    datasetLower.setCL(newval);
  }

  @Override
  public double getLowerCL()
  {
    return datasetLower.getCL();
  }

  @Override
  public void setLowerUCL(double newval)
  {
    // Single UCL on the lower dataset.
    datasetLower.setUCL(newval);
  }

  @Override
  public double getLowerUCL()
  {
    return datasetLower.getUCL();
  }

  @Override
  public double getLowerLCLAt(int dataindex)
  {
    // Per-point LCL of the lower dataset.
    return datasetLower.getLCLAt(dataindex);
  }

  @Override
  public double getLowerCLAt(int dataindex)
  {
    // Per-point CL of the lower dataset.
    return datasetLower.getCLAt(dataindex);
  }

  @Override
  public double getLowerUCLAt(int dataindex)
  {
    // Per-point UCL of the lower dataset.
    return datasetLower.getUCLAt(dataindex);
  }

  @Override
  public double getLowerLSLAt(int dataindex)
  {
    // Per-point LSL of the lower dataset.
    return datasetLower.getLSLAt(dataindex);
  }

  @Override
  public double getLowerTargetAt(int dataindex)
  {
    // Per-point target of the lower dataset.
    return datasetLower.getTargetAt(dataindex);
  }

  @Override
  public double getLowerUSLAt(int dataindex)
  {
    // Per-point USL of the lower dataset.
    return datasetLower.getUSLAt(dataindex);
  }

  public double getLowerEffectiveMinRange()
  {
    // Lower effective minimum.
    return datasetLower.getEffectiveMinRange();
  }

  public double getLowerEffectiveMaxRange()
  {
    // Lower effective maximum.
    return datasetLower.getEffectiveMaxRange();
  }

  @Override
  public int getLowerNumberOfDataPoints()
  {
    // Point count of the lower dataset.
    return datasetLower.getNumberOfDataPoints();
  }

  @Override
  public void setLowerUseServerScaling(boolean newVal)
  {
    // Lower server-scaling flag.
    datasetLower.setUseServerScaling(newVal);
  }

  @Override
  public boolean isLowerUseServerScaling()
  {
    return datasetLower.isUseServerScaling();
  }

  @Override
  public void setLowerAutoScale(boolean newVal)
  {
    // Lower autoscale flag.
    datasetLower.setAutoScale(newVal);
  }

  @Override
  public boolean isLowerAutoScale()
  {
    return datasetLower.isAutoScale();
  }

  @Override
  public void setLowerZeroBasedScale(boolean newVal)
  {
    // Lower zero-based scale flag.
    datasetLower.setZeroBasedScale(newVal);
  }

  @Override
  public boolean isLowerZeroBasedScale()
  {
    return datasetLower.isZeroBasedScale();
  }

  @Override
  public double getLowerDataValueAt(int dataindex)
  {
    // Lower value at a point index.
    return datasetLower.getDataValueAt(dataindex);
  }

  @Override
  public String getLowerIDAt(int dataindex)
  {
    // Lower point ID, used by toggleLowerSuppressionFlag.
    return datasetLower.getID(dataindex);
  }

  @Override
  public int getLowerAttributeCount()
  {
    // Lower attribute count.
    return datasetLower.getAttributeCount();
  }

  @Override
  public String getLowerAttributeValueAt(int dataindex, int attrindex)
  {
    // Lower attribute value by indices.
    return datasetLower.getAttributeValueAt(dataindex, attrindex);
  }

  @Override
  public String getLowerAttributeNameAt(int attrindex)
  {
    // Lower attribute name by index.
    return datasetLower.getAttributeNameAt(attrindex);
  }

  @Override
  public String getLowerAttributeAt(int dataindex, String sName)
  {
    // Lower attribute value by name.
    return datasetLower.getAttributeAt(dataindex, sName);
  }

  @Override
  public int getLowerAlarmCount(int dataindex)
  {
    // Lower alarm count at a point.
    return datasetLower.getAlarmCount(dataindex);
  }

  @Override
  public String getLowerAlarmAt(int dataindex, int alarmindex)
  {
    // Lower alarm text.
    return datasetLower.getAlarmAt(dataindex, alarmindex);
  }

  @Override
  public boolean isLowerHasComments(int dataindex)
  {
    // Whether a lower point carries comments.
    return datasetLower.isHasComments(dataindex);
  }

  //==========================
  // upper/lower chart properties
  //==========================

  @Override
  public void setChartName(String newVal)
  {
    // Needed by the suppression requests; both toggle methods refuse to send while it is null or
    // empty.
    strChartName = newVal;
  }

  @Override
  public String getChartName()
  {
    return strChartName;
  }

  @Override
  public void setShowSuppressedPoints(boolean newVal)
  {
    // Flag for showing suppressed points, stored only.
    bShowSuppressedPoints = newVal;
  }

  @Override
  public boolean isShowSuppressedPoints()
  {
    return bShowSuppressedPoints;
  }

  @Override
  public void setShowCommentFlag(boolean newVal)
  {
    // Flag for showing comment markers, stored only.
    bShowCommentFlag = newVal;
  }

  @Override
  public boolean isShowCommentFlag()
  {
    return bShowCommentFlag;
  }

  /**
   * sets chart type sub chart types based on chart type
   */
  public void resetChartType(String newVal)
  {
    // The name is cleared first, so an unknown type leaves strChartType as "".
    strChartType = "";
    // Case-insensitive match that stores the canonical entry: "xbar-range" stores "XBAR-RANGE" and
    // index 2.
    for(int i=0; i<CHART_TYPES.length; i++)
    {
      if(CHART_TYPES[i].equalsIgnoreCase(newVal))
      {
        strChartType = CHART_TYPES[i];
        nChartType = i;
        break;
      }
    }

    // Each index picks an upper and a lower entry of SUBCHART_TYPES plus the analysis type; index
    // 2 gives upper XBAR, lower RANGE and VAR, and index 11 gives upper P, no lower chart and
    // ATTR.
    switch(nChartType)
    {
      // XBAR: one XBAR chart with no lower subchart.
      case 0:
        {
          setUpperChartType(SUBCHART_TYPES[1]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      // XBAR-MR: XBAR over a moving-range lower chart.
      case 1:
        {
          setUpperChartType(SUBCHART_TYPES[1]);
          setLowerChartType(SUBCHART_TYPES[2]);
          setAnalysisType("VAR");
          break;
        }
      // XBAR-RANGE: XBAR over a RANGE lower chart.
      case 2:
        {
          setUpperChartType(SUBCHART_TYPES[1]);
          setLowerChartType(SUBCHART_TYPES[3]);
          setAnalysisType("VAR");
          break;
        }
      // XBAR-SDEV: XBAR over a standard-deviation lower chart.
      case 3:
        {
          setUpperChartType(SUBCHART_TYPES[1]);
          setLowerChartType(SUBCHART_TYPES[4]);
          setAnalysisType("VAR");
          break;
        }
      // EWMA alone.
      case 4:
        {
          setUpperChartType(SUBCHART_TYPES[5]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      // EWMA-RANGE: EWMA over RANGE.
      case 5:
        {
          setUpperChartType(SUBCHART_TYPES[5]);
          setLowerChartType(SUBCHART_TYPES[3]);
          setAnalysisType("VAR");
          break;
        }
      // EWMA-SDEV: EWMA over SDEV.
      case 6:
        {
          setUpperChartType(SUBCHART_TYPES[5]);
          setLowerChartType(SUBCHART_TYPES[4]);
          setAnalysisType("VAR");
          break;
        }
      // MEDIAN alone.
      case 7:
        {
          setUpperChartType(SUBCHART_TYPES[6]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      // MEDIAN-RANGE: MEDIAN over RANGE.
      case 8:
        {
          setUpperChartType(SUBCHART_TYPES[6]);
          setLowerChartType(SUBCHART_TYPES[3]);
          setAnalysisType("VAR");
          break;
        }
      // HISTOGRAM alone, still analysed as VAR.
      case 9:
        {
          setUpperChartType(SUBCHART_TYPES[7]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      // BOX-WHISKER, mapped to the BOXWHISKER subchart name without the hyphen.
      case 10:
        {
          setUpperChartType(SUBCHART_TYPES[8]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      // P chart, the first of the ATTR types.
      case 11:
        {
          setUpperChartType(SUBCHART_TYPES[9]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("ATTR");
          break;
        }
      // NP chart, ATTR.
      case 12:
        {
          setUpperChartType(SUBCHART_TYPES[10]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("ATTR");
          break;
        }
      // C chart, ATTR.
      case 13:
        {
          setUpperChartType(SUBCHART_TYPES[11]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("ATTR");
          break;
        }
      // U chart, ATTR.
      case 14:
        {
          setUpperChartType(SUBCHART_TYPES[12]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("ATTR");
          break;
        }
      // INDIVIDUALS-MR: INDIVIDUALS over MR, analysed as VAR.
      case 15:
        {
          setUpperChartType(SUBCHART_TYPES[13]);
          setLowerChartType(SUBCHART_TYPES[2]);
          setAnalysisType("VAR");
          break;
        }
      // An index outside 0 to 15 sets both subcharts to NONE with VAR.
      default:
        {
          setUpperChartType(SUBCHART_TYPES[0]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
    }
  }

  @Override
  public void setChartType(String newVal)
  {
    // Skips the reset only when the name equals the stored one exactly; the test is case-sensitive
    // against the canonical name, so "xbar" reruns the reset for a stored "XBAR" with the same
    // result.
    if ( strChartType == null ||
        strChartType.equals(newVal) == false) {
          resetChartType(newVal);
    }
  }

  public int getEnumeratedChartType()
  {
    // Index into CHART_TYPES, matching the *_CHART_TYPE constants.
    return nChartType;
  }

  @Override
  public String getChartType()
  {
    // Canonical upper-case name, or "" after an unknown type.
    return strChartType;
  }

  public void setUpperChartType(String newVal)
  {
    // The index falls back to 0, NONE, before the search.
    nUpperChartType = 0;
    for(int i=0; i<SUBCHART_TYPES.length; i++)
    {
      // Case-insensitive; the argument as passed is stored, not the canonical entry.
      if(SUBCHART_TYPES[i].equalsIgnoreCase(newVal))
      {
        strUpperChartType = newVal;
        nUpperChartType = i;
        break;
      }
    }

    // set on dataset
    datasetUpper.setChartType(strUpperChartType);
    // Both name and index go to the upper dataset, which takes the index as its enumerated chart
    // type.
    datasetUpper.setEnumeratedChartType(nUpperChartType);
  }

  @Override
  public String getUpperChartType()
  {
    // Name as last passed to a successful match.
    return strUpperChartType;
  }

  public int getEnumeratedUpperChartType()
  {
    // Index into SUBCHART_TYPES for the upper chart.
    return nUpperChartType;
  }

  @Override
  public void setLowerChartType(String newVal)
  {
    // The index falls back to 0, NONE, before the search.
    nLowerChartType = 0;
    for(int i=0; i<SUBCHART_TYPES.length; i++)
    {
      // Case-insensitive match, as for the upper chart.
      if(SUBCHART_TYPES[i].equalsIgnoreCase(newVal))
      {
        strLowerChartType = newVal;
        nLowerChartType = i;
        break;
      }
    }

    // set on dataset
    datasetLower.setChartType(strLowerChartType);
    // Name and index go to the lower dataset.
    datasetLower.setEnumeratedChartType(nLowerChartType);
  }

  @Override
  public String getLowerChartType()
  {
    // Lower subchart name as passed.
    return strLowerChartType;
  }

  public int getEnumeratedLowerChartType()
  {
    // Read by layoutComponents to decide whether a second legend is laid out.
    return nLowerChartType;
  }

  //=========
  // applet property delegates
  //========

  @Override
  public void setShowMouseTracking(boolean newVal)
  {
    // Outside an applet the call is ignored.
    if(isApplet())
    {
      bShowMouseTracking = newVal;
    }
  }

  @Override
  public boolean isShowMouseTracking()
  {
    // Outside an applet this reports false whatever was set, which also keeps the tracking label
    // hidden in layoutComponents.
    if(isApplet())
    {
      return bShowMouseTracking;
    }

    else
    {
      return false;
    }
  }

  //==========
  // selection targets
  //==========

  public Vector<LHSelectionTarget> getTargetItemsVector()
  {
    // Returns the live Vector, not a copy.
    return vTargetItems;
  }

  public void addSelectionTarget(LHSelectionTarget t)
  {
    // Duplicates are not checked; the same target can be added twice.
    vTargetItems.addElement(t);
  }

  public void clearSelectionTargets()
  {
    // Removes every target from the shared Vector.
    vTargetItems.removeAllElements();
  }

  //================================
  // timebar delegate methods
  //=================================

  /**
   * Zooms the time range by the given factor around its centre.
   * @param dFactor the factor to zoom the time range by
   */
  public void zoomTime(double dFactor)
  {
		// Zoom does nothing for a query that is not time-based.
		if (isTimeBasedQuery())
		{
			double dWidth = getQueryObject().getLongEndDate() - getQueryObject().getLongStartDate();
			double dStart = getQueryObject().getLongStartDate();
			double dEnd = getQueryObject().getLongEndDate();
			// Centre of the current range: with start 1000 and end 3000 it is 2000.
			double dCenter = dStart + (dWidth / 2);

			// Make the current width the specified factor of the current width.
			dWidth = dWidth * dFactor;
			// Factor 0.5 halves the width around the centre, giving 1500 to 2500; a factor above 1
			// widens the range. The long casts truncate the new bounds.
			query.syncDates((long)(dCenter - (dWidth / 2)),
					(long)(dCenter + (dWidth/2)));

			// Reset the time selection to none
			query.resetTimePeriod();
		}
  }

  /**
   * resets scaling on the subcharts e.g. for use with timebar
   */
  public void rescale()
  {
    // Recomputes the ranges of both datasets, upper first.
    datasetUpper.calculateRanges();
    datasetLower.calculateRanges();
  }

  /**
   * Calculates and returns the number of milliseconds being
   * shown in the chart.
   * @return the width of the shown time range in milliseconds
   */
  @Override
  public long getChartWidth()
  {
		// Span in milliseconds of the query's current range.
		return (getQueryObject().getLongEndDate() - getQueryObject().getLongStartDate());
  }

    /**
   * Updates the start date of the chart for a time bar.
   * @param lDate the new start date
   */
  public void updateStartDate(long lDate)
  {
		// Only time-based queries are synced; the time period is reset inside the same branch.
		if (isTimeBasedQuery())
		{
			query.syncStartDate(lDate);
			// Reset the time selection to none
			query.resetTimePeriod();
		}
  }

  /**
   * Updates the end date of the chart for a time bar.
   * @param lDate the new end date
   */
  public void updateEndDate(long lDate)
  {
		// Same guard as updateStartDate, applied to the end date.
		if (isTimeBasedQuery())
		{
			query.syncEndDate(lDate);
			// Reset the time selection to none
			query.resetTimePeriod();
		}
  }

  /**
   * Returns the current start date of the data source in the component.
   * @return the start date of the component
   */
  public long currentStartDate()
  {
		// Start date taken straight from the query.
		return getQueryObject().getLongStartDate();
  }

  /**
   * Returns the current end date of the data source in the component.
   * @return the end date of the component
   */
  public long currentEndDate()
  {
		// End date taken straight from the query.
		return getQueryObject().getLongEndDate();
  }

  /**
   * asks the parent applet, if there is one, to update its contents
   */
  public void updateContents()
  {
    // Updates only when the parent component is an SPCChartApplet; otherwise nothing happens.
    if ( parentComponent instanceof SPCChartApplet ) {

    ((SPCChartApplet) parentComponent).update(true);
    }
  }

  /**
   * shifts the time range of the chart by the given percentage of its width
   * @param percentage - percentage to scroll
   */
  public void scrollDate(double percentage)
  {
		// Calculate the offset for percentage
		long lOffset = (long)((percentage * (getQueryObject().getLongEndDate() - getQueryObject().getLongStartDate())) / 100);
		// The offset is a percentage of the current span: 10 on 1000 to 3000 gives 200 and moves
		// the range to 1200 to 3200, while a negative value moves it back. Both ends shift by the
		// same amount, so the span is kept.
		long lStartDate = getQueryObject().getLongStartDate() + lOffset;
		long lEndDate = getQueryObject().getLongEndDate() + lOffset;
		// Both dates are synced in one call, then the time selection is reset.
		query.syncDates(lStartDate, lEndDate);

		// Reset the time selection to none
		query.resetTimePeriod();
  }

	public void setEnableItemSelection(boolean bEnableItemSelection) {
		// Item-picker flag, starting true.
		this.bEnableItemSelection = bEnableItemSelection;
	}

	public boolean isEnableItemSelection() {
		return bEnableItemSelection;
	}

	public void setEnableDoubleClickRefresh(boolean bEnableDoubleClickRefresh) {
		// Double-click refresh flag, starting true.
		this.bEnableDoubleClickRefresh = bEnableDoubleClickRefresh;
	}

	public boolean isEnableDoubleClickRefresh() {
		return bEnableDoubleClickRefresh;
	}

	public void setEnableAutoRefresh(boolean bEnableAutoRefresh) {
		// Auto-refresh flag, starting true.
		this.bEnableAutoRefresh = bEnableAutoRefresh;
	}

	public boolean isEnableAutoRefresh() {
		return bEnableAutoRefresh;
	}

	public void setEnableMenu(boolean bEnableMenu) {
		// Menu flag, starting true.
		this.bEnableMenu = bEnableMenu;
	}

	public boolean isEnableMenu() {
		return bEnableMenu;
	}

	public void setEnableSaveAs(boolean bEnableSaveAs) {
		// Delegated to the applet; outside an applet the setting is dropped and the getter reports
		// false.
		if (isApplet())
			getApplet().setEnableSaveAs(bEnableSaveAs);
	}

	public boolean isEnableSaveAs() {
		// Reads the applet's setting rather than a field of this class.
		if (isApplet())
			return getApplet().isEnableSaveAs();
		else
			return false;
	}

	public void setEnableShowDetail(boolean bEnableShowDetail) {
		// Delegated to the applet like the save-as setting.
		if (isApplet())
			getApplet().setEnableShowDetail(bEnableShowDetail);
	}

	public boolean isEnableShowDetail() {
		// false outside an applet.
		if (isApplet())
			return getApplet().isEnableShowDetail();
		else
			return false;
	}

	public void setEnableComments(boolean bEnableComments) {
		// Comment editing flag, starting true.
		this.bEnableComments = bEnableComments;
	}

	public boolean isEnableComments() {
		return bEnableComments;
	}

	public void setEnablePointSuppression(boolean bEnablePointSuppression) {
		// Point suppression flag, starting true.
		this.bEnablePointSuppression = bEnablePointSuppression;
	}

	public boolean isEnablePointSuppression() {
		return bEnablePointSuppression;
	}

	public void setEnableQueryProperties(boolean bEnableQueryProperties) {
		// Query properties menu flag, starting true.
		this.bEnableQueryProperties = bEnableQueryProperties;
	}

	public boolean isEnableQueryProperties() {
		return bEnableQueryProperties;
	}

	public void resetDatasets() {
		// Resets the point counts of both datasets, lower first.
		datasetLower.resetNumberOfDataPoints();
		datasetUpper.resetNumberOfDataPoints();
	}

	public void setLastStartTime(long lNewVal) {
		// Last start time, stored for getLastStartTime.
		lLastStartTime = lNewVal;
	}

	public void setLastEndTime(long lNewVal) {
		// Last end time, stored for getLastEndTime.
		lLastEndTime = lNewVal;
	}

	public long getLastStartTime() {
		return lLastStartTime;
	}

	public long getLastEndTime() {
		return lLastEndTime;
	}

	public boolean isInitialUpdate() {
		// Starts true until setInitialUpdate(false) is called.
		return bInitialUpdate;
	}

	public void setInitialUpdate(boolean value) {
		// Set by callers that track the first data update.
		bInitialUpdate = value;
	}

	/**
	 * Add a PropertyChangeEvent Listener to the source component. Usual JavaBeans semantics. 
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Listeners go to this component's PropertyChangeSupport.
		changes.addPropertyChangeListener(l);
	}

	/**
	 * Remove a PropertyChangeEvent Listener to the source component. Usual JavaBeans semantics. 
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		// Removes a listener added through addPropertyChangeListener.
		changes.removePropertyChangeListener(l);
	}

	public boolean isTimeBasedQuery() {
		// A missing query counts as not time-based, which turns zoomTime, updateStartDate and
		// updateEndDate into no-ops.
		if (query == null)
			return false;
		return query.isTimeBasedQuery();
	}

	/**
	 * Created once on the first updateData and reused, so the identity check in updateData can
	 * find it on the chart areas.
	 */
	private PropertyChangeListener chartAreaListener = null;

	/**
	 * Updates the datasets through the data handler and passes them to the chart areas.
	 */
	public boolean updateData(boolean b) {

		// The handler is bound again on every call, so it follows a query replaced through
		// setQuery.
		dataHandler.setChart(this);
        dataHandler.setQuery(query);
		// The handler's result is returned after the datasets are handed over, whether it
		// succeeded or not.
		boolean success = dataHandler.updateData(b);


		// Datasets are given to the chart areas on every call, including after a failed update.
		panel.getChartAreaUpper().setDataset(datasetUpper);
		panel.getChartAreaLower().setDataset(datasetLower);	
		// Both legends are rebuilt from their chart areas, with true for the upper call and false
		// for the lower.
		getUpperChartLegend().setLegend(this, getUpperChartArea(), true);
		getLowerChartLegend().setLegend(this, getLowerChartArea(), false);	

		// The listener is created lazily and kept for later calls.
		if (chartAreaListener == null)
			chartAreaListener = new PropertyChangeListener() {
				// Rebuilds only the legend whose chart area fired a "limitValues" change; other
				// property names are ignored.
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("limitValues")) {
						if (evt.getSource() == getUpperChartArea()) {
							getUpperChartLegend().setLegend(SPCChartComponent.this, getUpperChartArea(), true);	
						} else if (evt.getSource() == getLowerChartArea()) {
							getLowerChartLegend().setLegend(SPCChartComponent.this, getLowerChartArea(), false);	
						}
					}
				}
			};

		// Membership is checked on the upper area only, and the listener is then added to both
		// areas together.
		PropertyChangeListener[] upperListeners = getUpperChartArea().getPropertyChangeListeners();
		boolean contains = false;
		for (int i = 0, n = upperListeners.length; i < n; i++) {
			if (upperListeners[i] == chartAreaListener) {
				contains = true;
				break;
			}
		}

		// Adding only when absent keeps repeated updateData calls from stacking duplicate
		// listeners on the same areas.
		if (!contains) {
			// this must be done only once !!!

			getUpperChartArea().addPropertyChangeListener(chartAreaListener);
			// add also other listener
			getLowerChartArea().addPropertyChangeListener(chartAreaListener);
		}
		return success;		
	}

	public ResultModel getResultModel(boolean b) throws Exception {
		// Outside an applet null is returned, so callers must handle null.
		if (isApplet())
			return getApplet().getResultModel(b);
		else return null;
	}

	/**
	 * Used internally to handle legend repaints
	 */
	public int getRepaintMode() {
		// Mode as last set by setRepaintMode, starting at REPAINT_ALL.
		return nRepaintMode;
	}

	/**
	 * Resets the axis label rotations and redraws the chart
	 */
	public void resetAxisLabelRotations() {
		// Rotations are reset on the panel, then the chart is repainted without relayout.
		panel.resetAxisLabelRotations();
		redraw(false);
	}

	/**
	 * Resets the panel's axes to their defaults, then asks for a redraw once the first update has
	 * passed.
	 */
	public void resetAxes() {
		// reset axes to default
		panel.resetAxes();

		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();
	}

	public void setShowUpperViolationBorder(boolean b) {
		// Violation border flag on the upper area.
		panel.getChartAreaUpper().setShowViolationBorder(b);
	}

	public boolean getShowUpperViolationBorder() {
		// Violation border flag from the upper area.
		return panel.getChartAreaUpper().isShowViolationBorder();
	}

	public void setShowLowerViolationBorder(boolean b) {
		// Violation border flag on the lower area.
		panel.getChartAreaLower().setShowViolationBorder(b);
	}

	public boolean getShowLowerViolationBorder() {
		// Violation border flag from the lower area.
		return panel.getChartAreaLower().isShowViolationBorder();
	}

	public void setUpperViolationBorderLineThickness(double i) {
		// Upper violation border thickness, passed as a double.
		panel.getChartAreaUpper().setViolationBorderLineThickness(i);
	}

	public double getUpperViolationBorderLineThickness() {
		// Upper violation border thickness.
		return panel.getChartAreaUpper().getViolationBorderLineThickness();
	}

	public void setLowerViolationBorderLineThickness(double i) {
		// Lower violation border thickness.
		panel.getChartAreaLower().setViolationBorderLineThickness(i);
	}

	public double getLowerViolationBorderLineThickness() {
		// Lower violation border thickness.
		return panel.getChartAreaLower().getViolationBorderLineThickness();
	}

	public void setUpperViolationBorderColor(Color color) {
		// Upper violation border colour.
		panel.getChartAreaUpper().setViolationBorderColor(color);
	}

	public Color getUpperViolationBorderColor() {
		// Upper violation border colour from the area.
		return panel.getChartAreaUpper().getViolationBorderColor();
	}

	public void setLowerViolationBorderColor(Color color) {
		// Lower violation border colour.
		panel.getChartAreaLower().setViolationBorderColor(color);
	}

	public Color getLowerViolationBorderColor() {
		// Lower violation border colour from the area.
		return panel.getChartAreaLower().getViolationBorderColor();
	}

	public void showCurrentValue(LHSPCDataset ds, LHSPCDataItem item){
		// The label is created by layoutComponents, so this must not be called before the first
		// layout.
		label.setPoint(ds, item);
	}

	public double getUpperLineThickness() {
		// Upper data line thickness.
		return panel.getChartAreaUpper().getLineThickness();
	}

	public void setUpperLineThickness(double d) {
		// Thickness is narrowed from double to float for the chart area.
		panel.getChartAreaUpper().setLineThickness((float)d);
	}

	public int getUpperLineStyle() {
		// Upper line style as an int.
		return panel.getChartAreaUpper().getLineStyle();
	}

	public void setUpperLineStyle(int i) {
		// Upper line style, passed unchecked.
		panel.getChartAreaUpper().setLineStyle(i);
	}

	public double getUpperSpecLimitsLineThickness() {
		// Upper specification limit line thickness.
		return panel.getChartAreaUpper().getSpecLimitLineThickness();
	}

	public void setUpperSpecLimitsLineThickness(double d) {
		// Narrowed to float for the chart area.
		panel.getChartAreaUpper().setSpecLimitLineThickness((float)d);
	}

	public double getLowerLineThickness() {
		// Lower data line thickness.
		return panel.getChartAreaLower().getLineThickness();
	}

	public void setLowerLineThickness(double d) {
		// Narrowed to float for the lower area.
		panel.getChartAreaLower().setLineThickness((float)d);
	}

	public int getLowerLineStyle() {
		// Lower line style.
		return panel.getChartAreaLower().getLineStyle();
	}

	public void setLowerLineStyle(int i) {
		// Lower line style, passed unchecked.
		panel.getChartAreaLower().setLineStyle(i);
	}

	public double getLowerSpecLimitsLineThickness() {
		// Lower specification limit line thickness.
		return panel.getChartAreaLower().getSpecLimitLineThickness();
	}

	public void setLowerSpecLimitsLineThickness(double d) {
		// Narrowed to float for the lower area.
		panel.getChartAreaLower().setSpecLimitLineThickness((float)d);
	}

	public void setXAxisLabelAutoRotation(boolean val) {

		// Changes auto-rotation on the x axis, then resets the axes, which itself asks for a
		// redraw after the first update.
		getXAxis().setAutoRotateLabels(val);
		resetAxes(); // reset X axis if labels have changed
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();
	}

	public boolean getXAxisLabelAutoRotation() {
		// Auto-rotation flag from the x axis.
		return getXAxis().isAutoRotateLabels();
	}

	public boolean isShowYAxisLabel() {
		// Y axis title visibility from the axis.
		return getYAxis().isShowAxisLabel();
	}

	public void setShowYAxisLabel(boolean showYAxisLabel) {
		// Sets the title flag and then resets the axes so the new title is taken into account.
		getYAxis().setShowAxisLabel(showYAxisLabel);
		resetAxes(); // reset Y axis if labels have changed
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();
	}

	public String getYAxisLabel() {
		// Y axis title text.
		return getYAxis().getAxisLabel();
	}

	public void setYAxisLabel(String label) {
		// Sets the title text, then resets the axes and asks for a redraw.
		getYAxis().setAxisLabel(label);
		resetAxes(); // reset Y axis if labels have changed
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();

	}

	public int getTrackingLabelHeight() {
		// 0 before the first layout creates the label.
		if (label == null)
			return 0;
		// Height as last set by layoutComponents.
		return label.getSize().height;
	}

	public boolean isTrackingLabelVisible() {
		// false before the first layout; after it, the label must be visible and have non-zero
		// height.
		if (label == null)
			return false;
		return label.isVisible() && label.getSize().height > 0;
	}

	public Component getChartPanel() {
		// Returns the panel as a plain Component.
		return panel;
	}

	public void processEvent(TimeBarEvent event) {

		// Dispatches on the time-bar event type; every handled case ends with update(true) on the
		// applet, so an applet is required.
		switch (event.getType()) {

		// reset time period
		case TimeBarEvent.SHOW_CURRENT:
			// Empty start and end dates clear the explicit range before the time period is reset.
			query.setStartDate("");
			query.setEndDate("");
			query.resetTimePeriod();
			getApplet().update(true);
			break;

		// navigate time period
		case TimeBarEvent.SKIP_NEXT:
		// The four navigation types share one path: the event value is cast to Double and passed
		// to scrollDate as a percentage.
		case TimeBarEvent.NEXT:
		case TimeBarEvent.PREV:
		case TimeBarEvent.SKIP_PREV:
			scrollDate(((Double)event.getValue()).doubleValue());
			getApplet().update(true);
			break;

		// sync start date
		case TimeBarEvent.START_DATE:
    		// START_DATE must carry a Long; the date is synced only for time-based queries, but
    		// the time period is reset and the applet updated either way.
    		Long startDate = (Long) event.getValue();
			if (isTimeBasedQuery())
				query.syncStartDate(startDate);
			query.resetTimePeriod();
			getApplet().update(true);
			break;

		// sync end date
		case TimeBarEvent.END_DATE:
    		// END_DATE must carry a Long and follows the same steps as START_DATE.
    		Long endDate = (Long) event.getValue();
			if (isTimeBasedQuery())
				query.syncEndDate(endDate);
			query.resetTimePeriod();
			getApplet().update(true);
			break;

		// Other event types are ignored without an update.
		default:
			break;
		}

	}

	public int getXAxisRotationAngle() {
		// Degrees as last set, not the radians held by the axis.
		return xAxisRotationAngle;
	}

	public void setXAxisRotationAngle(int axisRotationAngle) {
		// The degree value is kept for the getter.
		this.xAxisRotationAngle = axisRotationAngle;

		// Converted to radians for the axis: 45 becomes about 0.785 and 90 becomes about 1.571.
		getXAxis().setLabelRotation(axisRotationAngle * (Math.PI / 180.0));

		// Axes are reset after the rotation change, then a redraw is requested after the first
		// update.
		resetAxes(); // reset X axis if labels have changed
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();
	}

	public int getLegendWidth() {
		// Width of the upper legend, taken as the value for both.
		return upperLegend.getLegendWidth();
	}

	public void setLegendWidth(int v) {
		// The lower legend is updated only when it exists.
		upperLegend.setLegendWidth(v);
		if (lowerLegend != null)
			lowerLegend.setLegendWidth(v);
	}

	public int getLegendHeight() {
		// Height of the upper legend.
		return upperLegend.getLegendHeight();
	}

	public void setLegendHeight(int v) {
		// Same height goes to the lower legend when present.
		upperLegend.setLegendHeight(v);
		if (lowerLegend != null)
			lowerLegend.setLegendHeight(v);
	}

	public void setLegendLabelColor(Color col) {
		// Label colour for both legends, with a null check on the lower one.
		upperLegend.setLabelColor(col);
		if (lowerLegend != null)
			lowerLegend.setLabelColor(col);
	}

	public Color getLegendLabelColor() {
		// Label colour of the upper legend.
		return upperLegend.getLabelColor();
	}

	public boolean isUseLocaleFormat() {
		// Delegated to the applet; false outside one.
		if (isApplet())
			return getApplet().isUseLocaleFormat();
		else
			return false;
	}

	public void setUseLocaleFormat(boolean useLocale) {
		// Ignored outside an applet.
		if (isApplet())
			getApplet().setUseLocaleFormat(useLocale);
	}

	public void setPointSuppressionRoles(String newval) {
		// Comma-separated role names checked by isPointSuppressionRoleAssigned.
		pointSuppressionRoles = newval;
	}

	public String getPointSuppressionRoles() {
		// Starts as "", which grants no role because blank entries are skipped.
		return pointSuppressionRoles;
	}

	public void setCommentEditingRoles(String newval) {
		// Comma-separated role names checked by isCommentEditingRoleAssigned.
		commentEditingRoles = newval;
	}

	public String getCommentEditingRoles() {
		// Starts as "", granting no role.
		return commentEditingRoles;
	}

	public boolean isPointSuppressionRoleAssigned() {
		boolean result = false;
		String assignedRoles = null;
		// Outside an applet assignedRoles stays null, stringToArrayList turns it into an empty
		// list, and the result is false.
		if (isApplet())
			assignedRoles = getApplet().getAssignedRoles();
		ArrayList<String> assignedRolesList = SPCChartComponent.stringToArrayList(assignedRoles, ",");
		// Configured roles are split with trailing empties kept; blank entries are skipped by the
		// length test below.
		String[] rolesArray = SPCChartComponent.stringToArray(getPointSuppressionRoles(), ",");
		for (int i = 0, n = rolesArray.length; i < n; i++) {
			// The configured role is trimmed before lookup while assigned entries are compared as
			// split; configured " QA , Ops" against assigned "Ops" matches on "Ops".
			if (rolesArray[i].trim().length() > 0
					&& assignedRolesList.contains(rolesArray[i].trim())) {
				result = true;
				break;
			}
		}
		// true on the first configured role found among the assigned ones.
		return result;
	}

	public boolean isCommentEditingRoleAssigned() {
		boolean result = false;
		String assignedRoles = null;
		// Outside an applet the assigned list is empty and the result is false.
		if (isApplet())
			assignedRoles = getApplet().getAssignedRoles();
		ArrayList<String> assignedRolesList = SPCChartComponent.stringToArrayList(assignedRoles, ",");
		// Comment-editing roles go through the same split, trim and lookup as the suppression
		// roles.
		String[] rolesArray = SPCChartComponent.stringToArray(getCommentEditingRoles(), ",");
		for (int i = 0, n = rolesArray.length; i < n; i++) {
			if (rolesArray[i].trim().length() > 0
					&& assignedRolesList.contains(rolesArray[i].trim())) {
				result = true;
				break;
			}
		}
		// true on the first match.
		return result;
	}	

	public static String[] stringToArray(String val, String delim) {
		// Null gives the shared one-element array holding "".
		if (val == null)
			return EMPTY_STRING_ARRAY;
		// delim is a regular expression for String.split, and -1 keeps trailing empty strings, so
		// "a,b," gives [a, b, ""] and "" gives [""].
		return val.split( delim, -1 ); // allows empty strings
	}	

	public static ArrayList<String> stringToArrayList(String str, String delim) {
		// A new list is built per call.
		ArrayList<String> list = new ArrayList<String>();
		// Unlike stringToArray, null gives an empty list.
		if (str == null)
			return list;
		// The delimiter is found literally here but split as a regular expression; for "," both
		// agree.
		if ( str.indexOf(delim) >= 0 )
		{
			// Trailing empty strings are dropped: "a,b," gives [a, b].
			String[] strArray = str.split( delim );
			for (int i = 0, n = strArray.length; i < n; i++)
				list.add(strArray[i]);
		}
		else
		{
			// A string without the delimiter becomes a one-element list, so "" gives [""].
			list.add(str);
		}
		return list;
	}

	public void setCenterControlLimitLines(boolean val) {
		// Both areas receive the flag, each null-checked.
		if (panel.getChartAreaUpper() != null)
			panel.getChartAreaUpper().setCenterControlLimitLines(val);
		if (panel.getChartAreaLower() != null)
			panel.getChartAreaLower().setCenterControlLimitLines(val);
	}

	public boolean isCenterControlLimitLines() {
		// Reads the upper area first and falls back to the lower one; false when both are null.
		if (panel.getChartAreaUpper() != null)
			return panel.getChartAreaUpper().isCenterControlLimitLines();
		if (panel.getChartAreaLower() != null)
			return panel.getChartAreaLower().isCenterControlLimitLines();
		return false;
	}

	public boolean isEnableSpecificationLimitTransitions() {
		// Stored only in this class.
		return bEnableSpecificationLimitTransitions;
	}

	public void setEnableSpecificationLimitTransitions(boolean bEnableSpecificationLimitTransitions) {
		// Stored without a redraw request.
		this.bEnableSpecificationLimitTransitions = bEnableSpecificationLimitTransitions;
	}

	public boolean isUseSourceSystemTimeZone() {
		// Delegated to the parent component when it is an SPCChartApplet; otherwise false.
		if (parentComponent instanceof SPCChartApplet)
			return ((SPCChartApplet) parentComponent).isUseSourceSystemTimeZone();
		else
			return false;
	}

	public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone) {
		// Passed on only when the parent component is an SPCChartApplet.
		if (parentComponent instanceof SPCChartApplet)
			((SPCChartApplet) parentComponent).setUseSourceSystemTimeZone(useSourceSystemTimeZone);
	}

	public String getSourceSystemTimeZone() {
		// null when the parent is not an SPCChartApplet.
		if (parentComponent instanceof SPCChartApplet)
			return ((SPCChartApplet) parentComponent).getSourceSystemTimeZone();
		else
			return null;
	}

	public void setSourceSystemTimeZone(String sourceSystemTimeZone) {
		// Passed on only when the parent is an SPCChartApplet.
		if (parentComponent instanceof SPCChartApplet)
			((SPCChartApplet) parentComponent).setSourceSystemTimeZone(sourceSystemTimeZone);
	}

	public boolean isUseSubGroupAvg() {
		return bUseSubGroupAvg;
	}

	public void setUseSubGroupAvg(boolean bUseSubGroupAvg) {
		// Subgroup-average flag, stored as given.
		this.bUseSubGroupAvg = bUseSubGroupAvg;
	}

	public int getWEUpperChartUCLAlarmLength() {
		// Upper-chart UCL rule length, separate from the shared control-limit length.
		return nWEUpperChartUCLAlarmLength;
	}

	public void setWEUpperChartUCLAlarmLength(int uCLAlarmLength) {
		// Stored unchanged.
		nWEUpperChartUCLAlarmLength = uCLAlarmLength;
	}

	public int getWEUpperChartUCLAlarmLimit() {
		// Upper-chart UCL rule limit.
		return nWEUpperChartUCLAlarmLimit;
	}

	public void setWEUpperChartUCLAlarmLimit(int uCLAlarmLimit) {
		nWEUpperChartUCLAlarmLimit = uCLAlarmLimit;
	}

	public int getWEUpperChartLCLAlarmLength() {
		// Upper-chart LCL rule length.
		return nWEUpperChartLCLAlarmLength;
	}

	public void setWEUpperChartLCLAlarmLength(int nWEUpperChartLCLAlarmLength) {
		this.nWEUpperChartLCLAlarmLength = nWEUpperChartLCLAlarmLength;
	}

	public int getWEUpperChartLCLAlarmLimit() {
		// Upper-chart LCL rule limit.
		return nWEUpperChartLCLAlarmLimit;
	}

	public void setWEUpperChartLCLAlarmLimit(int nWEUpperChartLCLAlarmLimit) {
		this.nWEUpperChartLCLAlarmLimit = nWEUpperChartLCLAlarmLimit;
	}

	public int getWELowerChartUCLAlarmLimit() {
		// Lower-chart UCL rule limit.
		return WELowerChartUCLAlarmLimit;
	}

	public void setWELowerChartUCLAlarmLimit(int wELowerChartUCLAlarmLimit) {
		WELowerChartUCLAlarmLimit = wELowerChartUCLAlarmLimit;
	}

	public int getWEUpperChartAboveCLRunAlarmLimit() {
		// Upper-chart run above the centre line, limit.
		return WEUpperChartAboveCLRunAlarmLimit;
	}

	public void setWEUpperChartAboveCLRunAlarmLimit(
			int wEUpperChartAboveCLRunAlarmLimit) {
		WEUpperChartAboveCLRunAlarmLimit = wEUpperChartAboveCLRunAlarmLimit;
	}

	public int getWEUpperChartAboveCLRunAlarmLength() {
		// Upper-chart run above the centre line, length.
		return WEUpperChartAboveCLRunAlarmLength;
	}

	public void setWEUpperChartAboveCLRunAlarmLength(
			int wEUpperChartAboveCLRunAlarmLength) {
		WEUpperChartAboveCLRunAlarmLength = wEUpperChartAboveCLRunAlarmLength;
	}

	public int getWEUpperChartBelowCLRunAlarmLimit() {
		// Upper-chart run below the centre line, limit.
		return WEUpperChartBelowCLRunAlarmLimit;
	}

	public void setWEUpperChartBelowCLRunAlarmLimit(
			int wEUpperChartBelowCLRunAlarmLimit) {
		WEUpperChartBelowCLRunAlarmLimit = wEUpperChartBelowCLRunAlarmLimit;
	}

	public int getWEUpperChartBelowCLRunAlarmLength() {
		// Upper-chart run below the centre line, length.
		return WEUpperChartBelowCLRunAlarmLength;
	}

	public void setWEUpperChartBelowCLRunAlarmLength(
			int wEUpperChartBelowCLRunAlarmLength) {
		WEUpperChartBelowCLRunAlarmLength = wEUpperChartBelowCLRunAlarmLength;
	}

	public int getWEUpperChartTrendAlarmLimit() {
		// Upper-chart trend limit, separate from the shared nWETrendAlarmLimit.
		return WEUpperChartTrendAlarmLimit;
	}

	public void setWEUpperChartTrendAlarmLimit(int weUpperChartTrendAlarmLimit) {
	    this.WEUpperChartTrendAlarmLimit = weUpperChartTrendAlarmLimit;
	}

	public int getWEUpperChartTrendAlarmLength() {
		// Upper-chart trend length.
		return this.WEUpperChartTrendAlarmLength;
	}

	public void setWEUpperChartTrendAlarmLength(int weUpperChartTrendAlarmLength) {
	    this.WEUpperChartTrendAlarmLength = weUpperChartTrendAlarmLength;
	}

	public int getWEUpperChartAlternatingAlarmLimit() {
		// Upper-chart alternating limit.
		return this.WEUpperChartAlternatingAlarmLimit;
	}

	public void setWEUpperChartAlternatingAlarmLimit(int weUpperChartAlternatingAlarmLimit) {
	    this.WEUpperChartAlternatingAlarmLimit = weUpperChartAlternatingAlarmLimit;
	}

	public int getWEUpperChartAlternatingAlarmLength() {
		// Upper-chart alternating length.
		return this.WEUpperChartAlternatingAlarmLength;
	}

	public void setWEUpperChartAlternatingAlarmLength(int weUpperChartAlternatingAlarmLength) {
	    this.WEUpperChartAlternatingAlarmLength = weUpperChartAlternatingAlarmLength;
	}

	public int getWEUpperChartUpperZoneAAlarmLimit() {
		// Upper-chart upper zone A limit.
		return this.WEUpperChartUpperZoneAAlarmLimit;
	}

	public void setWEUpperChartUpperZoneAAlarmLimit(int weUpperChartUpperZoneAAlarmLimit) {
	    this.WEUpperChartUpperZoneAAlarmLimit = weUpperChartUpperZoneAAlarmLimit;
	}

	public int getWEUpperChartUpperZoneAAlarmLength() {
		// Upper-chart upper zone A length.
		return this.WEUpperChartUpperZoneAAlarmLength;
	}

	public void setWEUpperChartUpperZoneAAlarmLength(int weUpperChartUpperZoneAAlarmLength) {
	    this.WEUpperChartUpperZoneAAlarmLength = weUpperChartUpperZoneAAlarmLength;
	}

	public int getWEUpperChartLowerZoneAAlarmLimit() {
		// Upper-chart lower zone A limit.
		return this.WEUpperChartLowerZoneAAlarmLimit;
	}

	public void setWEUpperChartLowerZoneAAlarmLimit(int weUpperChartLowerZoneAAlarmLimit) {
	    this.WEUpperChartLowerZoneAAlarmLimit = weUpperChartLowerZoneAAlarmLimit;
	}

	public int getWEUpperChartLowerZoneAAlarmLength() {
		// Upper-chart lower zone A length.
		return this.WEUpperChartLowerZoneAAlarmLength;
	}

	public void setWEUpperChartLowerZoneAAlarmLength(int weUpperChartLowerZoneAAlarmLength) {
	    this.WEUpperChartLowerZoneAAlarmLength = weUpperChartLowerZoneAAlarmLength;
	}

	public int getWELowerChartUpperZoneAAlarmLimit() {
		// Lower-chart upper zone A limit.
		return this.WELowerChartUpperZoneAAlarmLimit;
	}

	public void setWELowerChartUpperZoneAAlarmLimit(int weLowerChartUpperZoneAAlarmLimit) {
	    this.WELowerChartUpperZoneAAlarmLimit = weLowerChartUpperZoneAAlarmLimit;
	}

	public int getWELowerChartUpperZoneAAlarmLength() {
		// Lower-chart upper zone A length.
		return this.WELowerChartUpperZoneAAlarmLength;
	}

	public void setWELowerChartUpperZoneAAlarmLength(int weLowerChartUpperZoneAAlarmLength) {
	    this.WELowerChartUpperZoneAAlarmLength = weLowerChartUpperZoneAAlarmLength;
	}

	public int getWEUpperChartUpperZoneBAlarmLimit() {
		// Upper-chart upper zone B limit.
		return this.WEUpperChartUpperZoneBAlarmLimit;
	}

	public void setWEUpperChartUpperZoneBAlarmLimit(int weUpperChartUpperZoneBAlarmLimit) {
	    this.WEUpperChartUpperZoneBAlarmLimit = weUpperChartUpperZoneBAlarmLimit;
	}

	public int getWEUpperChartUpperZoneBAlarmLength() {
		// Upper-chart upper zone B length.
		return this.WEUpperChartUpperZoneBAlarmLength;
	}

	public void setWEUpperChartUpperZoneBAlarmLength(int weUpperChartUpperZoneBAlarmLength) {
	    this.WEUpperChartUpperZoneBAlarmLength = weUpperChartUpperZoneBAlarmLength;
	}

	public int getWEUpperChartLowerZoneBAlarmLength() {
		// Upper-chart lower zone B length; its limit has a separate accessor pair further down.
		return this.WEUpperChartLowerZoneBAlarmLength;
	}

	public void setWEUpperChartLowerZoneBAlarmLength(int weUpperChartLowerZoneBAlarmLength) {
	    this.WEUpperChartLowerZoneBAlarmLength = weUpperChartLowerZoneBAlarmLength;
	}

	public int getWELowerChartUpperZoneBAlarmLimit() {
		// Lower-chart upper zone B limit.
		return this.WELowerChartUpperZoneBAlarmLimit;
	}

	public void setWELowerChartUpperZoneBAlarmLimit(int weLowerChartUpperZoneBAlarmLimit) {
	    this.WELowerChartUpperZoneBAlarmLimit = weLowerChartUpperZoneBAlarmLimit;
	}

	public int getWELowerChartUpperZoneBAlarmLength() {
		// Lower-chart upper zone B length.
		return this.WELowerChartUpperZoneBAlarmLength;
	}

	public void setWELowerChartUpperZoneBAlarmLength(int weLowerChartUpperZoneBAlarmLength) {
	    this.WELowerChartUpperZoneBAlarmLength = weLowerChartUpperZoneBAlarmLength;
	}

	public int getWEUpperChartInsideZoneCAlarmLimit() {
		// Upper-chart inside-zone-C limit.
		return this.WEUpperChartInsideZoneCAlarmLimit;
	}

	public void setWEUpperChartInsideZoneCAlarmLimit(int weUpperChartInsideZoneCAlarmLimit) {
	    this.WEUpperChartInsideZoneCAlarmLimit = weUpperChartInsideZoneCAlarmLimit;
	}

	public int getWEUpperChartInsideZoneCAlarmLength() {
		// Upper-chart inside-zone-C length.
		return this.WEUpperChartInsideZoneCAlarmLength;
	}

	public void setWEUpperChartInsideZoneCAlarmLength(int weUpperChartInsideZoneCAlarmLength) {
	    this.WEUpperChartInsideZoneCAlarmLength = weUpperChartInsideZoneCAlarmLength;
	}

	public int getWEUpperChartOutsideZoneCAlarmLimit() {
		// Upper-chart outside-zone-C limit.
		return this.WEUpperChartOutsideZoneCAlarmLimit;
	}

	public void setWEUpperChartOutsideZoneCAlarmLimit(int weUpperChartOutsideZoneCAlarmLimit) {
	    this.WEUpperChartOutsideZoneCAlarmLimit = weUpperChartOutsideZoneCAlarmLimit;
	}

	public int getWEUpperChartOutsideZoneCAlarmLength() {
		// Upper-chart outside-zone-C length.
		return this.WEUpperChartOutsideZoneCAlarmLength;
	}

	public void setWEUpperChartOutsideZoneCAlarmLength(int weUpperChartOutsideZoneCAlarmLength) {
	    this.WEUpperChartOutsideZoneCAlarmLength = weUpperChartOutsideZoneCAlarmLength;
	}

	public int getWEUpperChartUSLAlarmLimit() {
		// Upper-chart USL rule limit.
		return this.WEUpperChartUSLAlarmLimit;
	}

	public void setWEUpperChartUSLAlarmLimit(int weUpperChartUSLAlarmLimit) {
	    this.WEUpperChartUSLAlarmLimit = weUpperChartUSLAlarmLimit;
	}

	public int getWEUpperChartUSLAlarmLength() {
		// Upper-chart USL rule length.
		return this.WEUpperChartUSLAlarmLength;
	}

	public void setWEUpperChartUSLAlarmLength(int weUpperChartUSLAlarmLength) {
	    this.WEUpperChartUSLAlarmLength = weUpperChartUSLAlarmLength;
	}

	public int getWEUpperChartLSLAlarmLimit() {
		// Upper-chart LSL rule limit.
		return this.WEUpperChartLSLAlarmLimit;
	}

	public void setWEUpperChartLSLAlarmLimit(int weUpperChartLSLAlarmLimit) {
	    this.WEUpperChartLSLAlarmLimit = weUpperChartLSLAlarmLimit;
	}

	public int getWEUpperChartLSLAlarmLength() {
		// Upper-chart LSL rule length.
		return this.WEUpperChartLSLAlarmLength;
	}

	public void setWEUpperChartLSLAlarmLength(int weUpperChartLSLAlarmLength) {
	    this.WEUpperChartLSLAlarmLength = weUpperChartLSLAlarmLength;
	}

	public int getWELowerChartUSLAlarmLimit() {
		// Lower-chart USL rule limit.
		return this.WELowerChartUSLAlarmLimit;
	}

	public void setWELowerChartUSLAlarmLimit(int weLowerChartUSLAlarmLimit) {
	    this.WELowerChartUSLAlarmLimit = weLowerChartUSLAlarmLimit;
	}

	public int getWELowerChartUSLAlarmLength() {
		// Lower-chart USL rule length.
		return this.WELowerChartUSLAlarmLength;
	}

	public void setWELowerChartUSLAlarmLength(int weLowerChartUSLAlarmLength) {
	    this.WELowerChartUSLAlarmLength = weLowerChartUSLAlarmLength;
	}

	public int getWEUpperChartAltCenterLineAlarmLimit() {
		// Upper-chart alternating-about-centre-line limit.
		return this.WEUpperChartAltCenterLineAlarmLimit;
	}

	public void setWEUpperChartAltCenterLineAlarmLimit(int weUpperChartAltCenterLineAlarmLimit) {
	    this.WEUpperChartAltCenterLineAlarmLimit = weUpperChartAltCenterLineAlarmLimit;
	}

	public int getWEUpperChartAltCenterLineAlarmLength() {
		// Upper-chart alternating-about-centre-line length.
		return this.WEUpperChartAltCenterLineAlarmLength;
	}

	public void setWEUpperChartAltCenterLineAlarmLength(int weUpperChartAltCenterLineAlarmLength) {
	    this.WEUpperChartAltCenterLineAlarmLength = weUpperChartAltCenterLineAlarmLength;
	}

	public int getWELowerChartUCLAlarmLength() {
	    // Lower-chart UCL rule length.
	    return this.WELowerChartUCLAlarmLength;
	}

	public void setWELowerChartUCLAlarmLength(int weLowerChartUCLAlarmLength) {
	    this.WELowerChartUCLAlarmLength = weLowerChartUCLAlarmLength;
	}

	public int getWELowerChartLCLAlarmLimit() {
		// Lower-chart LCL rule limit.
		return this.WELowerChartLCLAlarmLimit;
	}

	public void setWELowerChartLCLAlarmLimit(int weLowerChartLCLAlarmLimit) {
	    this.WELowerChartLCLAlarmLimit = weLowerChartLCLAlarmLimit;
	}

	public int getWELowerChartLCLAlarmLength() {
	    // Lower-chart LCL rule length.
	    return this.WELowerChartLCLAlarmLength;
	}

	public void setWELowerChartLCLAlarmLength(int weLowerChartLCLAlarmLength) {
	    this.WELowerChartLCLAlarmLength = weLowerChartLCLAlarmLength;
	}

	public int getWELowerChartTrendAlarmLimit() {
		// Lower-chart trend limit.
		return this.WELowerChartTrendAlarmLimit;
	}

	public void setWELowerChartTrendAlarmLimit(int weLowerChartTrendAlarmLimit) {
	    this.WELowerChartTrendAlarmLimit = weLowerChartTrendAlarmLimit;
	}

	public int getWELowerChartTrendAlarmLength() {
		// Lower-chart trend length.
		return this.WELowerChartTrendAlarmLength;
	}

	public void setWELowerChartTrendAlarmLength(int weLowerChartTrendAlarmLength) {
	    this.WELowerChartTrendAlarmLength = weLowerChartTrendAlarmLength;
	}

	public int getWELowerChartLowerZoneAAlarmLimit() {
		// Lower-chart lower zone A limit.
		return this.WELowerChartLowerZoneAAlarmLimit;
	}

	public void setWELowerChartLowerZoneAAlarmLimit(int weLowerChartLowerZoneAAlarmLimit) {
	    this.WELowerChartLowerZoneAAlarmLimit = weLowerChartLowerZoneAAlarmLimit;
	}

	public int getWELowerChartLowerZoneAAlarmLength() {
		// Lower-chart lower zone A length.
		return this.WELowerChartLowerZoneAAlarmLength;
	}

	public void setWELowerChartLowerZoneAAlarmLength(int weLowerChartLowerZoneAAlarmLength) {
	    this.WELowerChartLowerZoneAAlarmLength = weLowerChartLowerZoneAAlarmLength;
	}

	public int getWELowerChartLowerZoneBAlarmLimit() {
		// Lower-chart lower zone B limit.
		return this.WELowerChartLowerZoneBAlarmLimit;
	}

	public void setWELowerChartLowerZoneBAlarmLimit(int weLowerChartLowerZoneBAlarmLimit) {
	    this.WELowerChartLowerZoneBAlarmLimit = weLowerChartLowerZoneBAlarmLimit;
	}

	public int getWELowerChartLowerZoneBAlarmLength() {
		// Lower-chart lower zone B length.
		return this.WELowerChartLowerZoneBAlarmLength;
	}

	public void setWELowerChartLowerZoneBAlarmLength(int weLowerChartLowerZoneBAlarmLength) {
	    this.WELowerChartLowerZoneBAlarmLength = weLowerChartLowerZoneBAlarmLength;
	}

	public int getWELowerChartOutsideZoneCAlarmLimit() {
		// Lower-chart outside-zone-C limit.
		return this.WELowerChartOutsideZoneCAlarmLimit;
	}

	public void setWELowerChartOutsideZoneCAlarmLimit(int weLowerChartOutsideZoneCAlarmLimit) {
	    this.WELowerChartOutsideZoneCAlarmLimit = weLowerChartOutsideZoneCAlarmLimit;
	}

	public int getWELowerChartOutsideZoneCAlarmLength() {
		// Lower-chart outside-zone-C length.
		return this.WELowerChartOutsideZoneCAlarmLength;
	}

	public void setWELowerChartOutsideZoneCAlarmLength(int weLowerChartOutsideZoneCAlarmLength) {
	    this.WELowerChartOutsideZoneCAlarmLength = weLowerChartOutsideZoneCAlarmLength;
	}

	public int getWELowerChartLSLAlarmLimit() {
		// Lower-chart LSL rule limit.
		return this.WELowerChartLSLAlarmLimit;
	}

	public void setWELowerChartLSLAlarmLimit(int weLowerChartLSLAlarmLimit) {
	    this.WELowerChartLSLAlarmLimit = weLowerChartLSLAlarmLimit;
	}

	public int getWELowerChartLSLAlarmLength() {
		// Lower-chart LSL rule length.
		return this.WELowerChartLSLAlarmLength;
	}

	public void setWELowerChartLSLAlarmLength(int weLowerChartLSLAlarmLength) {
	    this.WELowerChartLSLAlarmLength = weLowerChartLSLAlarmLength;
	}

	public int getWELowerChartAboveCLRunAlarmLimit() {
	    // Lower-chart run above the centre line, limit.
	    return this.WELowerChartAboveCLRunAlarmLimit;
	}

	public void setWELowerChartAboveCLRunAlarmLimit(int weLowerChartAboveCLRunAlarmLimit) {
	    this.WELowerChartAboveCLRunAlarmLimit = weLowerChartAboveCLRunAlarmLimit;
	}

	public int getWELowerChartAboveCLRunAlarmLength() {
	    // Lower-chart run above the centre line, length.
	    return this.WELowerChartAboveCLRunAlarmLength;
	}

	public void setWELowerChartAboveCLRunAlarmLength(int weLowerChartAboveCLRunAlarmLength) {
	    this.WELowerChartAboveCLRunAlarmLength = weLowerChartAboveCLRunAlarmLength;
	}

	public int getWELowerChartBelowCLRunAlarmLimit() {
			// Lower-chart run below the centre line, limit.
			return this.WELowerChartBelowCLRunAlarmLimit;
	}

	public void setWELowerChartBelowCLRunAlarmLimit(int weLowerChartBelowCLRunAlarmLimit) {
	    this.WELowerChartBelowCLRunAlarmLimit = weLowerChartBelowCLRunAlarmLimit;
	}

	public int getWELowerChartBelowCLRunAlarmLength() {
	    // Lower-chart run below the centre line, length.
	    return this.WELowerChartBelowCLRunAlarmLength;
	}

	public void setWELowerChartBelowCLRunAlarmLength(int weLowerChartBelowCLRunAlarmLength) {
	    this.WELowerChartBelowCLRunAlarmLength = weLowerChartBelowCLRunAlarmLength;
	}

	public int getWELowerChartAlternatingAlarmLimit() {
		// Lower-chart alternating limit.
		return this.WELowerChartAlternatingAlarmLimit;
	}

	public void setWELowerChartAlternatingAlarmLimit(int weLowerChartAlternatingAlarmLimit) {
	    this.WELowerChartAlternatingAlarmLimit = weLowerChartAlternatingAlarmLimit;
	}

	public int getWELowerChartAlternatingAlarmLength() {
		// Lower-chart alternating length.
		return this.WELowerChartAlternatingAlarmLength;
	}

	public void setWELowerChartAlternatingAlarmLength(int weLowerChartAlternatingAlarmLength) {
	    this.WELowerChartAlternatingAlarmLength = weLowerChartAlternatingAlarmLength;
	}

	public int getWELowerChartInsideZoneCAlarmLimit() {
		// Lower-chart inside-zone-C limit.
		return this.WELowerChartInsideZoneCAlarmLimit;
	}

	public void setWELowerChartInsideZoneCAlarmLimit(int weLowerChartInsideZoneCAlarmLimit) {
	    this.WELowerChartInsideZoneCAlarmLimit = weLowerChartInsideZoneCAlarmLimit;
	}

	public int getWELowerChartInsideZoneCAlarmLength() {
		// Lower-chart inside-zone-C length.
		return this.WELowerChartInsideZoneCAlarmLength;
	}

	public void setWELowerChartInsideZoneCAlarmLength(int weLowerChartInsideZoneCAlarmLength) {
	    this.WELowerChartInsideZoneCAlarmLength = weLowerChartInsideZoneCAlarmLength;
	}

	public int getWELowerChartAltCenterLineAlarmLimit() {
		// Lower-chart alternating-about-centre-line limit.
		return this.WELowerChartAltCenterLineAlarmLimit;
	}

	public void setWELowerChartAltCenterLineAlarmLimit(int weLowerChartAltCenterLineAlarmLimit) {
	    this.WELowerChartAltCenterLineAlarmLimit = weLowerChartAltCenterLineAlarmLimit;
	}

	public int getWELowerChartAltCenterLineAlarmLength() {
		// Lower-chart alternating-about-centre-line length.
		return this.WELowerChartAltCenterLineAlarmLength;
	}

	public void setWELowerChartAltCenterLineAlarmLength(int weLowerChartAltCenterLineAlarmLength) {
	    this.WELowerChartAltCenterLineAlarmLength = weLowerChartAltCenterLineAlarmLength;
	}

	public int getWEUpperChartLowerZoneBAlarmLimit() {
		// Upper-chart lower zone B limit, the counterpart of the length accessor earlier.
		return this.WEUpperChartLowerZoneBAlarmLimit;
	}

	public void setWEUpperChartLowerZoneBAlarmLimit(int weUpperChartLowerZoneBAlarmLimit) {
	    this.WEUpperChartLowerZoneBAlarmLimit = weUpperChartLowerZoneBAlarmLimit;
	}

	public boolean isUpperWEAltCenterLineAlarmEnabled() {
		// Upper switch for the alternating-about-centre-line rule.
		return this.UpperWEAltCenterLineAlarmEnabled;
	}

	public void setUpperWEAltCenterLineAlarmEnabled(boolean upperWEAltCenterLineAlarmEnabled) {
	    // Stored as given.
	    this.UpperWEAltCenterLineAlarmEnabled = upperWEAltCenterLineAlarmEnabled;
	}

	public boolean isLowerWEAltCenterLineAlarmEnabled() {
		// Lower switch for the alternating-about-centre-line rule.
		return this.LowerWEAltCenterLineAlarmEnabled;
	}

	public void setLowerWEAltCenterLineAlarmEnabled(boolean LowerWEAltCenterLineAlarmEnabled) {
	    // The parameter shares the field's name, so this. is what selects the field.
	    this.LowerWEAltCenterLineAlarmEnabled = LowerWEAltCenterLineAlarmEnabled;
	}

	public int getWEAltCenterLineAlarmLimit() {
		// Shared limit for the alternating-about-centre-line rule.
		return this.WEAltCenterLineAlarmLimit;
	}

	public void setWEAltCenterLineAlarmLimit(int weAltCenterLineAlarmLimit) {
		// Stored unchanged.
		this.WEAltCenterLineAlarmLimit = weAltCenterLineAlarmLimit;
	}

	public int getWEAltCenterLineAlarmLength() {
		// Shared length for the alternating-about-centre-line rule.
		return this.WEAltCenterLineAlarmLength;
	}

	public void setWEAltCenterLineAlarmLength(int weAltCenterLineAlarmLength) {
	    // Stored unchanged.
	    this.WEAltCenterLineAlarmLength = weAltCenterLineAlarmLength;
	}
}
