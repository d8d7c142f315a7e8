package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.common.ImageComponent;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.common.ui.GUIUtilities;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class SPCChartComponent extends CommonChartComponent
        implements DisplayPropertyConsumer, TimeBarEventListener, SPCChartComponentJS {
    /** Margin used for determining the upper and lower scaling. [%] */
    public static final double SCALE_PERCENTAGE = 5.0; //[%]

    public static final String ANALYSIS_TYPE_VARIABLE = "VAR";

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
     * Matches the index of INDIVIDUALS-MR in CHART_TYPES.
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
     * Matches the index of INDIVIDUALS in SUBCHART_TYPES.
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
    private String strUpperControlLimitSource;
    /**
     * Each limit parameter array holds MAX_LIMIT_PARAMS entries, and every entry starts out null.
     */
    private String[] strUpperControlLimitParams = new String[MAX_LIMIT_PARAMS];
    private String strLowerControlLimitSource;
    private String[] strLowerControlLimitParams = new String[MAX_LIMIT_PARAMS];
    private String strSpecificationLimitSource;
    private String[] strSpecificationLimitParams = new String[MAX_LIMIT_PARAMS];
    private boolean    bUpperCalculateControlLimits;
    private boolean    bLowerCalculateControlLimits;
    private boolean    bUseSubGroupAvg;
    private String strUpperChartType;
    private int nUpperChartType;
    private String strLowerChartType;
    private int nLowerChartType;
    private int       nSubgroupSize;
    private int       nToleranceType;
    private String strAnalysisType;
    private double      dUSL;
    private double      dTarget;
    private double      dLSL;
    private double      dLambda;

    private int xAxisRotationAngle = 0;

    //WE Rule Values and Limits
    private boolean    bUpperWEControlLimitAlarmEnabled;
    private boolean    bUpperWESpecificationLimitAlarmEnabled;
    private boolean    bUpperWEAlternatingAlarmEnabled;
    private boolean    bUpperWERunAlarmEnabled;
    private boolean    bUpperWETrendAlarmEnabled;
    private boolean    bUpperWEZoneAAlarmEnabled;
    private boolean    bUpperWEZoneBAlarmEnabled;
    private boolean    bUpperWEInsideZoneCAlarmEnabled;
    private boolean    bUpperWEOutsideZoneCAlarmEnabled;
    private boolean    bUpperWESigmaDifferentAlarmEnabled;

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

    private int       nWEUpperChartUCLAlarmLength;
    private int       nWEUpperChartUCLAlarmLimit;
    private int       nWEUpperChartLCLAlarmLength;
    private int       nWEUpperChartLCLAlarmLimit;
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

    private int WEUpperChartAltCenterLineAlarmLimit;
    private int WEUpperChartAltCenterLineAlarmLength;
    private int WELowerChartAltCenterLineAlarmLimit;
    private int WELowerChartAltCenterLineAlarmLength;
    private int WEUpperChartLowerZoneBAlarmLimit;

    private boolean UpperWEAltCenterLineAlarmEnabled;
    private boolean LowerWEAltCenterLineAlarmEnabled;
    private int WEAltCenterLineAlarmLimit;
    private int WEAltCenterLineAlarmLength;


    private LHSPCChartDataHandler dataHandler;

    private Vector<LHSelectionTarget> vTargetItems = new Vector<LHSelectionTarget>();

    /** The flag indicating whether the component should show the title. */
    private boolean bShowTitle;
    /** The flag indicating whether the component should show the legend. */
    private boolean bShowLegend;
    /** The flag indicating whether the component should show the timebar. */
    private boolean bShowTimeControl;
    /** The flag indicating whether the component should show the x axis. */
    private boolean bShowXAxis;
    /** The flag indicating whether the component should show the y axis. */
    private boolean bShowYAxis;
    /** The flag indicating whether the component should show the mouse tracking. */
    private boolean bShowMouseTracking;
    /** The flag indicating whether the component should show the limit transitions. */
    private boolean bShowLimitTransitions;
    /** The flag indicating whether the component should show the spec limit transitions. */
    private boolean bEnableSpecificationLimitTransitions;
    /** The flag indicating whether the component should show the upper tick marks. */
    private boolean bUpperShowTicks;
    /** The flag indicating whether the component should show the upper labels. */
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

    private int   nMarkerSize;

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
    /** The histogram cell count **/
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
    /** The upper and lower chart legends. */
    private SPCChartLegendComponent upperLegend;
    private SPCChartLegendComponent lowerLegend;

    /**
     * The last value set on the control indicating user permissions to suppress points or not.
     **/
    private String pointSuppressionRoles = "";

    /**
     * The last value set on the control indicating user permissions to edit comments or not.
     **/
    private String commentEditingRoles = "";

    /** The main panel that holds all other components in the chart. */
    private MainSPCChartPanel panel;



    /**
     * Constructor.
     *
     * @param parentComponent - Original parent component.
     * @param query - DataQuery that is using this component.
     */

    public SPCChartComponent(Component parentComponent, DataQuery query) {
        // The superclass constructor runs before the panel and legends exist, so any work it does
        // cannot use them.
        super(parentComponent, query);
        // recreateChart builds another panel straight after this, so this first panel is replaced.
        this.panel = new MainSPCChartPanel(this);
        recreateChart(query);

    }

    /**
     * Replaces the data handler, both legends and the main panel, so references taken earlier
     * through the getters point to the old objects afterwards. The handler is linked to this chart
     * before it is given the query.
     */
    public void recreateChart(DataQuery query) {
        this.query = query;
        dataHandler = new LHSPCChartDataHandler();
        upperLegend = new SPCChartLegendComponent(this);
        lowerLegend = new SPCChartLegendComponent(this);
        panel = new MainSPCChartPanel(this);
        dataHandler.setChart(this);
        dataHandler.setQuery(query);
    }

    public LHSPCChartDataHandler getHandler() {
        return dataHandler;
    }


    /**
     * Changes only the stored query; the data handler keeps the query it was given in
     * recreateChart.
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
        return panel.getChartAreaUpper();
    }

    /**
     * Returns the lower chart area.
     *
     * @see #getUpperChartArea
     * @return LHSPCChartArea the desired chart area
     */
    public LHSPCChartArea getLowerChartArea() {
        return panel.getChartAreaLower();
    }

    /**
     * Returns the chart background.
     *
     * @return LHSPCChartBackground the desired chart background
     */
    public LHSPCChartBackground getChartBackground() {
        return panel.getChartBackground();
    }


    /**
     * Returns the upper chart legend.
     *
     * @see #getLowerChartLegend
     * @return SPCChartLegendComponent the desired upper chart legend
     */
    public SPCChartLegendComponent getUpperChartLegend() {
        return upperLegend;
    }

    /**
     * Returns the lower chart legend.
     *
     * @see #getUpperChartLegend
     * @return SPCChartLegendComponent the desired lower chart legend
     */
    public SPCChartLegendComponent getLowerChartLegend() {
        return lowerLegend;
    }

    /**
     * Returns the upper dataset.
     *
     * @return LHSPCDataset the chart's dataset
     */
    public LHSPCDataset getUpperDataset() {
        return datasetUpper;
    }

    /**
     * Returns the lower dataset.
     *
     * @return LHSPCDataset the chart's dataset
     */
    public LHSPCDataset getLowerDataset() {
        return datasetLower;
    }

    /**
     * Returns the samples dataset.
     *
     * @return LHSPCDataset the chart's dataset
     */
    public LHSPCDataset getSamplesDataset() {
        return datasetSamples;
    }

    /**
     * Returns the statistics.
     *
     * @return LHSPCStatistics the chart's statistics
     */
    public LHSPCStatistics getStatistics() {
        return statistics;
    }

    /**
     * Returns the x axis label set.
     *
     * @return LHSPCLabelAxis the desired axis
     */
    public LHSPCLabelAxis getXAxis() {
        return panel.getXAxis();
    }

    /**
     * Returns the y axis set.
     *
     * @return LHSPCAxis the desired axis
     */
    public LHSPCAxis getYAxis() {
        return panel.getYAxis();
    }

    /**
     * Returns the query for this chart.
     *
     * @return The query.
     */
    public DataQuery getQueryObject() {
        return query;
    }

    /**
     * Re-draw the chart display.
     *
     * @param relayout True if the component bounds should be readjusted.
     */
    @Override
    public void redraw(boolean relayout) {
        // The image component is created lazily on the first redraw and then reused;
        // layoutComponents reads its bounds, so it must exist before a relayout.
        if (comp == null) {
            comp = new ImageComponent(panel, this);
        }

        //Relayout the components.
        if (relayout) {
            layoutComponents();
        }
        comp.repaint();
    }

    /** The "main" component in the display. */
    private ImageComponent comp = null;

    /** Mouse tracking label. only exists when it's actually needed. */
    private MouseTrackingLabel label;
    /**
     * Sizes and positions the mouse tracking label, the legends and the chart image inside this
     * container, in that order; each step reduces the chart width or height left for the next.
     */
    protected void layoutComponents() {
        getLogger().debug("begin layoutComponents");
        // Every layout removes all children and adds them back, so any component added here from
        // outside is dropped on the next relayout.
        removeAll();

        // Add the mouse tracking label, we re-use it here.
        if (label == null) {
            label = new MouseTrackingLabel(this);
            label.setText("  ");
        }

        // A null layout means each child is placed only by the setBounds calls below; a child that
        // gets no bounds stays where it was left or stays zero-sized.
        setLayout(null);

        final Dimension size = getSize();
        int chartX, chartY, chartHeight, chartWidth;
        chartX = chartY     = 0;  // Normal starting positions
        chartHeight = size.height;
        chartWidth  = size.width;
        // The tracking label takes the top row, one font height tall and the full width, and the
        // chart is pushed down by that height.
        if (isShowMouseTracking()) {
            label.setVisible(true);
            int maxHeight = GUIUtilities.getMaxFontHeight(label.getFont());
            label.setBounds(0, 0, size.width, maxHeight);
            chartY += label.getHeight();
            // The test compares the height with the label height minus one, so the label height is
            // subtracted whenever the chart is at least as tall as the label; a chart shorter than
            // that keeps its full height while still starting below the label.
            if (chartHeight > label.getHeight() - 1) {
                chartHeight -= label.getHeight();
            }
            add(label);
        } else {
            label.setVisible(false);
        }



        int hangingLabelOffset = 0;
        // When labels are rotated in the hanging direction then
        //   the width of the chart may need to be shrunk in size to accomodate
        //   half of the width of the largest label.
        if (panel.getXAxis() != null && panel.getXAxis().getLabelRotation() >= 0) {
            // A non-negative label rotation reserves half the widest x axis label plus 6 pixels on
            // the right; for example, a widest label of 40 pixels gives an offset of 26. This
            // offset is taken off the legend position here and off the chart width further down.
            hangingLabelOffset = (int)((panel.getXAxis()).getLargestShapeWidth() / 2) + 6;
        }

        if (isShowLegend()) {
            panel.addNotify();

            // With a lower sub-chart present, each legend is placed beside its own chart area;
            // otherwise a single upper legend is centred on the whole chart height.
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
                    chartWidth -= (largestLegendWidth - 2);
                }
                // The image component is sized and its image is created only while it still has
                // zero width, so the chart area bounds read below hold real values on the first
                // layout.
                if (comp.getBounds().width == 0){
                    comp.setSize(chartWidth, chartHeight);
                    GUIUtilities.createImage(comp);
                }

                // Both charts are present, so center each legend on its chart area
                final int actualUpperChartHeight = panel.getChartAreaUpper().getBounds().height;
                final int actualLowerChartHeight = panel.getChartAreaLower().getBounds().height;
                // Chart area y positions are relative to the image component, so the tracking
                // label offset is added to convert them into this container's coordinates.
                final int actualUpperChartY = panel.getChartAreaUpper().getBounds().y + chartY;
                final int actualLowerChartY = panel.getChartAreaLower().getBounds().y + chartY;

                final int upperLegendX = (chartWidth) - hangingLabelOffset;
                // A legend taller than its chart area gives a negative adjustment; it is then
                // ignored and the legend is aligned to the top of the area.
                int adjustment = (actualUpperChartHeight - upperLegendHeight) / 2;
                int upperLegendY = actualUpperChartY;
                if (adjustment > 0) {
                    upperLegendY += adjustment;
                }
                final int lowerLegendX = upperLegendX; // aligned with the upper legend
                adjustment = (actualLowerChartHeight - lowerLegendHeight) / 2;
                int lowerLegendY = actualLowerChartY;
                if (adjustment > 0) {
                    lowerLegendY += adjustment;
                }
                // Legend heights are clamped to their chart area heights only after the y
                // positions are computed, so the centring above uses the unclamped heights.
                if (upperLegendHeight > actualUpperChartHeight) {
                    upperLegendHeight = actualUpperChartHeight;
                }
                if (lowerLegendHeight > actualLowerChartHeight) {
                    lowerLegendHeight = actualLowerChartHeight;
                }
                this.upperLegend.setBounds(upperLegendX, upperLegendY, upperLegendWidth,  upperLegendHeight);
                this.lowerLegend.setBounds(lowerLegendX, lowerLegendY, lowerLegendWidth,  lowerLegendHeight);
            } else {
                //Set the componet bounds.
                final int legendWidth  = upperLegend.getDisplayWidth();
                int legendHeight  = upperLegend.getDisplayHeight();
                if (legendWidth - 2 < chartWidth){
                    chartWidth -= (legendWidth - 2);
                }
                final int legendX = (chartWidth) - hangingLabelOffset;
                // The legend is centred on the chart's vertical midpoint; for example, chartY 20,
                // chartHeight 200 and legend height 60 give a y of 80.
                int legendY = (chartY + chartHeight) / 2 - legendHeight/2;
                if (comp.getBounds().width == 0){
                    comp.setSize(chartWidth, chartHeight);
                    GUIUtilities.createImage(comp);
                }
                // An oversized legend is cut to 4 pixels less than the chart height and moved down
                // 8 pixels, so it overlaps the bottom edge by 4 pixels rather than the top.
                if (legendHeight > chartHeight) {
                    legendHeight = chartHeight - 4;
                    legendY += 8;
                }
                this.upperLegend.setBounds(legendX, legendY,legendWidth, legendHeight);
            }
        }

        // The hanging label offset is taken only when the chart is wider than it, so the width
        // cannot drop to zero or below.
        if (chartWidth > hangingLabelOffset){
            chartWidth -= hangingLabelOffset;
        }
        // The upper legend is always added back, even when the legend is hidden, because removeAll
        // at the start cleared every child.
        add(upperLegend);
        if (lowerLegend != null){
            add(lowerLegend);
        }

        // set the chart bounds
        comp.setBounds(chartX, chartY, chartWidth, chartHeight);
        add(comp);
        getLogger().debug("end layoutComponents");
    }

    /**
     * Set the repaint mode, which controls which values get grabbed when the paint starts.
     *
     * @param newVal - Repaint mode, REPAINT_* values.
     */
    public void setRepaintMode(final int newVal) {
        // The value is stored without a range check; the REPAINT_* constants are the expected
        // values.
        nRepaintMode = newVal;
    }
    @Override
    public void setSubgroupSize(int newval) {
        // The value passes through integerValueCheck with 1 and 0 as bounds before it is stored,
        // so the stored size is the checked result rather than always the raw argument.
        newval = this.integerValueCheck("setSubgroupSize", newval, 1, 0);
        nSubgroupSize = newval;
    }
    @Override
    public int getSubgroupSize() { return nSubgroupSize; }

    @Override
    public void setUSL(double newval) {
        dUSL = newval;
    }
    @Override
    public double getUSL() { return dUSL; }

    @Override
    public void setTarget(double newval) {
        dTarget = newval;
    }
    @Override
    public double getTarget() { return dTarget; }

    @Override
    public void setLSL(double newval) {
        dLSL = newval;
    }
    @Override
    public double getLSL() { return dLSL; }

    /* Returns statistics parameters */
    public double getStatisticsItem(String sItem){
        // All calculated limits and effective values below are looked up by name in the statistics
        // set, so they show the last calculation and do not recompute anything.
        return statistics.getItem(sItem);
    }
    @Override
    public double getCalculatedUpperLCL() {
        return statistics.getItem("UPPERCHARTLCL");
    }
    @Override
    public double getCalculatedUpperCL() {
        return statistics.getItem("UPPERCHARTCL");
    }
    @Override
    public double getCalculatedUpperUCL() {
        return statistics.getItem("UPPERCHARTUCL");
    }
    @Override
    public double getCalculatedLowerLCL() {
        return statistics.getItem("LOWERCHARTLCL");
    }
    @Override
    public double getCalculatedLowerCL() {
        return statistics.getItem("LOWERCHARTCL");
    }
    @Override
    public double getCalculatedLowerUCL() {
        return statistics.getItem("LOWERCHARTUCL");
    }
    @Override
    public double getEffectiveLSL(){
        return statistics.getItem("EFFECTIVE_LSL");
    }
    @Override
    public double getEffectiveTarget(){
        return statistics.getItem("EFFECTIVE_TARGET");
    }
    @Override
    public double getEffectiveUSL(){
        return statistics.getItem("EFFECTIVE_USL");
    }
    public double getMean(){
        return statistics.getItem("MEAN");
    }
}
