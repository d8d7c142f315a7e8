package com.sap.xmii.applet.chart;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.applet.chart.areas.DetailsRendererListener;
import com.sap.xmii.applet.chart.areas.LineDetailsRenderer;
import com.sap.xmii.applet.chart.listeners.AxisScalingListener;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkable;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarker;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkerEvent;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkerListener;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkerManager;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkerUtils;
import com.sap.xmii.applet.common.ExtendedDisplayPropertyConsumer;
import com.sap.xmii.applet.common.ImageComponent;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.legend.LegendComponent;
import com.sap.xmii.applet.legend.LegendItem;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.timebar.TimeBarEvent;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.context.ContextRuleMatcher;
import com.sap.xmii.applet.util.context.rules.ContextParser;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.protocol.ResultModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;

/**
 * XMII Chart Component class
 */
public class ChartComponent extends CommonChartComponent
    implements ExtendedDisplayPropertyConsumer,
        TimeBarEventListener,
        ChartComponentJS,
        AxisScalingListener,
        VerticalMarkerListener,
        VerticalMarkable,
        DetailsRendererListener {

    /**
     * Fixed table of 32 X datasets. Public pen indices run 1..32 and map to slot index-1. The
     * constructor fills every slot, so callers never see a null slot.
     */
    public LHDataset[] xDatasets = new LHDataset[32];
    /**
     * Y datasets use the same 32-slot, 1-based layout as xDatasets. Tag names, ranges, colours and
     * data points for pen n live in slot n-1.
     */
    public LHDataset[] yDatasets = new LHDataset[32];
    private int nTagCount;
    private Rectangle rectSelection = new Rectangle();

    /**
     * Stores the rubber-band rectangle that zoomToCursor later reads. The reference is kept as
     * given, not copied, and null is accepted.
     */
    public void setSelectionBounds(Rectangle r) {
        this.rectSelection = r;

        // The coordinate conversion is only worth doing when debug output will actually be
        // written.
        if(getLogger().isDebug()) {
            debugRectanglePoints(rectSelection);
        }
    }

    private String strChartType;
    private int nChartType;


    private boolean bInitialUpdate = true;

    private ChartLegendComponent legend;
    private LHChartDataHandler dataHandler;
    private Vector<LHSelectionTarget> vTargetItems = new Vector<>();
    private boolean bShowLegend;
    private boolean bShowXAxis;
    private boolean bShowYAxis;
    private boolean bShowTagDescription;
    private boolean bShowTimeControl;

    private boolean bShowMouseTracking;
    private boolean bShowScooter;
    private boolean bZeroBasedCenterline;
    private boolean bShowMouseTrackingTagName;
    private boolean bShowMouseTrackingXValue;
    private boolean bShowMouseTrackingYValue;
    private boolean bShowMouseTrackingDatalinkValue;
    private boolean bShowMouseTrackingValues;
    private boolean bShowMouseTrackingBackground;

    private boolean bEnableItemSelection = true;
    private boolean bEnableDoubleClickRefresh = true;
    private boolean bEnableLegendClick = true;
    private boolean bEnableMenu = true;
    private boolean bEnableQueryProperties = true;
    private boolean bEnableQueryTemplateLoad = true;
    private boolean bEnableQueryTemplateSave = true;
    private boolean bEnableDisplayProperties = true;
    private boolean bEnableDisplayTemplateLoad = true;
    private boolean bEnableDisplayTemplateSave = true;
    private boolean bEnableAutoRefresh = true;

    private boolean bLegendAsPopup = true;
    /**
     * Properties
     */
    private boolean bUseScreenResolution;
    private boolean bLegendOnTop;
    private boolean bGlobalServerScaling;
    private boolean bGlobalAutoScale;
    private boolean bZeroBasedScale;
    private boolean bUseGlobalRanges;
    private double dGlobalMinRange;
    private double dGlobalMaxRange;
    private boolean bUseGlobalDecimals;
    private int nGlobalDecimals;
    private boolean bZoomDefined = false;
    private String strLabelColumns;
    private String[] strLabelCols;
    private int nLabelColumns;
    private String strValueColumns;
    private String[] strValueCols;
    private int nValueColumns;
    private String strDescriptionColumns;
    private String[] strDescriptionCols;
    private int nDescriptionColumns;
    private String strDatalinkColumns;
    private String[] strDatalinkCols;
    private int nDatalinkColumns;
    private String strAxisValueColumn;
    private String strMinRangeColumn;
    private String strMaxRangeColumn;
    private String strAxisLabelColumns;
    private String[] strAxisLabelCols;
    private int nAxisLabelColumns;
    private String strCustomLabels;
    private boolean bIncludeValueInLabel;
    private String strFieldSeparator;
    /**
     * Listeners registered here receive the "SelectedPen" change fired by setSelectedPen.
     */
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private int nLastSelectedTag = 0;
    private int nLastSelectedPoint = 0;


    /**
     * Zero is the state layoutComponents and redraw put the component in. While it is zero,
     * setRepaintMode ignores any non-negative request.
     */
    private int nRepaintMode = ChartConstants.REPAINT_ALL;
    /**
     * Suppresses the "SelectedPen" property change for the first successful pen selection only.
     */
    private boolean bFirstUpdate = true;

    private MainChartPanel mainChartPanel;
    private boolean autoDistributePens = false;
    private boolean allowMultipleYAxes = false;

    private int xAxisRotationAngle = 0;
    private int yAxisRotationAngle = 0;

    private boolean showXAxisLabel = false;
    private boolean showYAxisLabel = false;

    private boolean usePenNameForXAxisLabel = false;
    private boolean usePenNameForYAxisLabel = false;

    private boolean showValueByMarker = false;
    private int markerValueSpread = 10;
    protected boolean hasChartTypeChanged = true;
    private boolean updateDataOnZoom = true;

    /**
     * Specification limit alarm property
     */
    private boolean bAllowSpecificationLimitAlarm;
    private String sUpperLimitColumn;
    private double dUpperLimit = 0.0;
    private Color upperLimitColor = Color.RED;
    private String sCenterLimitColumn;
    private double dCenterLimit = 0.0;
    private Color centerLimitColor = Color.GREEN;
    private String sLowerLimitColumn;
    private double dLowerLimit = 0.0;
    private Color lowerLimitColor = Color.RED;
    protected float nLimitLinesThickness = 1.0f;
    protected int nLimitLinesStyle = 0;
    private Color aboveUpperLimitRegionColor = Color.WHITE;
    private Color upperLimitToCenterLineRegionColor = Color.WHITE;
    private Color centerLineToLowerLimitRegionColor = Color.WHITE;
    private Color belowLowerLimitRegionColor = Color.WHITE;

    private double finalUpperLimit = 0.0;
    private double finalCenterLimit = 0.0;
    private double finalLowerLimit = 0.0;
    private JLabel tagDescriptionLabel = new JLabel();

    private ImageComponent imageComponent = null;

    private VerticalMarkerManager verticalMarkerManager;
    private int dblClickX;

    private Color markerBackground;
    private int markerWidth;
    private int markerType;
    private Color markerLineColor;
    private boolean realtimeUpdates;
    private boolean showPoints;
    private boolean trackIntersects;
    private boolean fullXDataset = true;
    
    private Color showValuesByMarkerColor = Color.black;

    private boolean useBarColorForValuesMarker = false;
    
    /**
     * Pixels removed on each side between a right-hand legend and the chart when the X labels
     * rotate negatively.
     */
    private static final int spacer = 4; //the spacer between the legend and the chart

    /**
     * Creates the 32 X/Y dataset pairs before the legend. The legend is built with this component,
     * so the datasets should already exist when it is constructed.
     */
    public ChartComponent(Component parentComponent, DataQuery query) {
        super(parentComponent, query);
        dataHandler = new LHChartDataHandler();
        mainChartPanel = new MainChartPanel(this);
        for (int i = 0; i < 32; i++) {
            xDatasets[i] = new LHDataset();
            yDatasets[i] = new LHDataset();
        }
        legend = new ChartLegendComponent(this);
        setDoubleBuffered(true);
    }
    
    /**
     * Vertical markers are only created for the "Line" chart type; for any other type the manager
     * stays null. The marker styling fields must be set before this call, because they are copied
     * into the manager here. getChartType() is dereferenced, so a chart type must have been set
     * first.
     */
    public void initializeVerticalMarkers(StringResources resources) {
    	if(this.getChartType().equalsIgnoreCase("Line")) {
    		this.verticalMarkerManager = new VerticalMarkerManager(resources);
    		this.verticalMarkerManager.addVerticalMarkerListener(this);
    		this.verticalMarkerManager.registerMouseListenerForComponent(this);
    		
    		this.verticalMarkerManager.setVerticalMarkerBackgroundColor(markerBackground);
    		this.verticalMarkerManager.setVerticalMarkerLineColor(markerLineColor);
    		this.verticalMarkerManager.setVerticalMarkerLineType(VerticalMarker.VerticalMarkerLineType.fromInt(markerType));
    		this.verticalMarkerManager.setVerticalMarkerLineWidth(markerWidth);
    		this.verticalMarkerManager.setRealtimeUpdates(realtimeUpdates);
    		this.verticalMarkerManager.setShowIntersectPoints(showPoints);
    		this.verticalMarkerManager.setTrackIntersections(trackIntersects);
    		
    	}
    }

    /**
     * Rebuilds the text under the chart from the legend's selected item. It returns false, and
     * leaves the label untouched, when no legend item is selected.
     */
    public boolean updateTagDescriptionLabel(){
        LegendItem item = legend.getSelectedValue();
        if(item != null){
            // update label and font before setting visibility
            String strDescriptionLabel = legend.getDescriptionLabel();
            // A missing label or description is shown as "<???>" rather than the word "null".
            if(strDescriptionLabel == null){
                strDescriptionLabel = "<???>";
            }
            String strTagDescription = item.getDescription();
            String strDisplayDesc;
            if(strTagDescription == null) {
                strDisplayDesc = strDescriptionLabel + " " + "<???>";
            }else{
                strDisplayDesc = strDescriptionLabel + " " + strTagDescription;
            }
            if(legend.isUsePenColor()){
                tagDescriptionLabel.setForeground(item.getColor());
            }else{
                tagDescriptionLabel.setForeground(legend.getLabelColor());
            }
            // The label borrows the X axis font so that it matches the axis text.
            tagDescriptionLabel.setFont(getXAxis().getFont());
            tagDescriptionLabel.setText(strDisplayDesc);
            // Visibility follows the ShowTagDescription property even though the text is always
            // refreshed.
            tagDescriptionLabel.setVisible(isShowTagDescription());
            tagDescriptionLabel.repaint();
            return true;
        }
        return false;
    }
    
    /**
     * True only when more than one Y axis exists across both sides. A null side array counts as
     * zero axes.
     */
    protected boolean hasMultipleYAxes(){

	LHAxis[] left = mainChartPanel.getLeftYAxes();
	LHAxis[] right = mainChartPanel.getRightYAxes();

	int count = 0;
	if(left != null) 
		count += left.length;
	if(right != null) 
		count += right.length;
		
	return count>1;
	}

    // helper function to flag initial calculation
    private boolean initialCalc = false;

    /**
     * Rebuilds the child components with absolute bounds (null layout). The chart area is the full
     * size minus the tracking label, the legend (on top or to the right) and the tag description
     * strip. The first call recurses once, after the image has been created, so that the second
     * pass sees real axis sizes.
     */
    protected void layoutComponents() {
        nRepaintMode = ChartConstants.REPAINT_ALL;

        getLogger().debug("LAYING OUT COMPONENTS");
        // All children are removed and re-added below, so each pass decides afresh which pieces
        // are shown.
        removeAll();
        imageComponent = new ImageComponent(mainChartPanel, this);
        
        setupColorContext();
        setLayout(null);

        Dimension size = getSize();
        int chartX = 0;
        int chartY = 0;
        int chartHeight = size.height;
        int chartWidth = size.width;
        // These four chart types are drawn without an X axis, so they get no overhang allowance.
        // setShowMouseTracking and setShowScooter exclude the same four types.
        boolean hasXAxis = isShowXAxis()
                && (nChartType != ChartConstants.PIE_CHART_TYPE && nChartType != ChartConstants.POLAR_CHART_TYPE && nChartType != ChartConstants.GAUGE_CHART_TYPE && nChartType != ChartConstants.RADAR_CHART_TYPE);
        // A popup legend takes no space inside the component.
        boolean hasLegend = isShowLegend() && !isShowLegendAsPopup();

        // Extra chart width in pixels, so that the last X label is not clipped against the legend.
        double overhang = 0.0;
        //Correct for rotated labels from touching legend box
        if (hasXAxis && getXAxis().getLabelRotation() > 0.0){
        	int width = getXAxis().getLastAxisPointWidth();
	        if(width > 0){
	            double cos = Math.cos(getXAxis().getLabelRotation());
	        	overhang = Math.abs(width * cos);
	        }
        } else if(hasXAxis && getXAxis().getLabelRotation() == 0.0){
        	int width = getXAxis().getLastAxisPointWidth();
	        if(width > 0){
	        	overhang = width/3;
	        }
        	else{
        		overhang = 2.0;
        	}
        }
        
        if (isLegendOnTop()) {
            // With the legend on top, the tracking label takes the first row and the chart starts
            // 2 px below it.
            if (trackingLabel.isVisible()) {
                chartY += trackingLabel.getMaxHeight() + 2;
                chartHeight -= trackingLabel.getMaxHeight() + 2;
                trackingLabel.setBounds(2, 0, chartWidth, trackingLabel.getMaxHeight());
                add(trackingLabel);
            }
            if (hasLegend) {
                int legendWidth = legend.getDisplayWidth();
                int legendHeight = legend.getDisplayHeight();
                chartY += legendHeight;
                chartHeight -= legendHeight;
                // The legend is centred horizontally. For example, a 400 px component and a 100 px
                // legend give legendX = 150.
                int legendX = chartWidth/2 - legendWidth/2;
                int legendY = 0;
                
                if(trackingLabel.isVisible()){
                	legendY = trackingLabel.getMaxHeight();
                } 
                else {
                	legendY = 2;
                }
                legend.setBounds(legendX, legendY, legendWidth, legendHeight);
            } else {
                // With no legend, the chart keeps the full component size, less any height
                // already removed for the tracking label.
                chartHeight = size.height - chartY;
                chartWidth = size.width;
            }

            // This only shrinks the chart height; the label itself is positioned after
            // imageComponent is bounded.
            if (isShowTagDescription()) {
                int tagDescHeight = GUIUtilities.getMaxFontHeight(tagDescriptionLabel.getFont()) + 2;
                chartHeight -= tagDescHeight;
            }
        } 
        
        else {
        	if (hasLegend) {
                int legendHeight = legend.getDisplayHeight();
                int legendWidth = legend.getDisplayWidth();
                // The legend is capped at 20 px less than the component height, so it never fills
                // the full height.
                if (legendHeight > size.height - 20) {
                    legendHeight = size.height - 20;	
                }
                int legendX = 0;

                // The right-hand legend sits 4 px in from the right edge.
                legendX = size.width - legendWidth - 4;

            	//Correct the chart width
				if (getXAxis().getLabelRotation()>=0.0) {
					// The overhang is added back because rotated labels may extend into the gap
					// beside the legend.
					chartWidth = size.width - legendWidth - 1 + (int)overhang;		
				}else{
					chartWidth = size.width - legendWidth - 2 * (spacer) + (int)overhang/2;
				}
                // The legend is centred vertically on the chart height, which at this point has
                // not yet been reduced by the tracking label.
                int legendY =  chartHeight/2 - legendHeight/2;           
                legend.setBounds(legendX, legendY, legendWidth, legendHeight);
            } 
            
            else {
        		chartHeight = size.height ;
                chartWidth = size.width + (int)overhang;
            }

            if(trackingLabel.isVisible()){
                chartY += trackingLabel.getMaxHeight() + 2;
                chartHeight -= trackingLabel.getMaxHeight() + 2;
                trackingLabel.setBounds(2, 0, chartWidth, trackingLabel.getMaxHeight());
                add(trackingLabel);

            }

            if (isShowTagDescription()) {
                int tagDescHeight = GUIUtilities.getMaxFontHeight(tagDescriptionLabel.getFont()) + 2;
                chartHeight -= tagDescHeight;
            }
        }

        // fall back when the legend leaves no room for the chart
        if (chartWidth < 0){
        	chartWidth = size.width-4;
        }

        imageComponent.setBounds(chartX, chartY, chartWidth, chartHeight);
        if (isShowTagDescription()) {
            int tagDescHeight = GUIUtilities.getMaxFontHeight(tagDescriptionLabel.getFont());
            int textWidth = AppletUIUtilities.getStringWidth(tagDescriptionLabel.getFont(), tagDescriptionLabel.getText());
            int tagDescX = 0;
            int tagDescY = 0;
            int tagDescWidth = 0;
            tagDescY = size.height - tagDescHeight - 2;
            // A zero text width means the label has no measurable text yet, so the label is given
            // the full width.
            if (textWidth == 0) {
                tagDescWidth = size.width - tagDescX;
            } else {
                tagDescWidth = textWidth;
            }
            // The description is centred under the chart area, not under the whole component, and
            // is clamped at the left edge.
            tagDescX = chartWidth / 2 - tagDescWidth / 2;
            if (tagDescX < 0) {
                tagDescX = 0;
            }
            tagDescriptionLabel.setBounds(tagDescX, tagDescY, tagDescWidth, tagDescHeight);
        }
        getLogger().debug("bounds for legend component: " + legend.getBounds());
        getLogger().debug("bounds for image component: " + imageComponent.getBounds());
        //set for all chart z orders to be higher than. If legend or tag
        // description is showing, then place higher in the z order than the image
        // component
        int lowZOrder = 0;
        add(imageComponent);
        setComponentZOrder(imageComponent, lowZOrder);

        if (isShowLegend() && !isShowLegendAsPopup()) {
            add(legend);
            setComponentZOrder(legend, lowZOrder);

        }

                
        // Stays within getComponentCount()-1, because setComponentZOrder rejects an index that is
        // out of range.
        lowZOrder = incrementAndUseZOrder(lowZOrder);
        setComponentZOrder(imageComponent, lowZOrder);
        if (isShowTagDescription()) {
            add(tagDescriptionLabel);
            lowZOrder = incrementAndUseZOrder(lowZOrder);
            setComponentZOrder(tagDescriptionLabel, lowZOrder);
        }

        checkLegend();

        // Only on the first pass: these chart types take their X range from pen 1's effective Y
        // range. createImage is called so that the transformers exist before the relayout.
        if (!initialCalc) {
            if (nChartType == ChartConstants.XY_CHART_TYPE
                    || nChartType == ChartConstants.XYREGRESSION_CHART_TYPE) {
                getXAxis().setMin(getYDataset(1).getEffectiveMinRange(), false);
                getXAxis().setMax(getYDataset(1).getEffectiveMaxRange(), true);
            }
            GUIUtilities.createImage(imageComponent);
            initialCalc = true;
            // do relayout now with proper transformers defined
            layoutComponents();
        }
    }


    /**
     * Returns marker+1, clamped to the last valid child index. With 2 children, an input of 1
     * gives 1, not 2.
     */
    private int incrementAndUseZOrder(int marker) {
        int val = marker + 1;
        if (val >= getComponentCount()) {
            val = getComponentCount() - 1;
        }
        return val;
    }


    /**
     * Keeps the query. A time-based query without a date format gets the locale's SHORT date /
     * FULL time pattern, so that date axes always have a pattern to format with.
     */
    protected void setQuery(DataQuery query) {
        this.query = query;

        if (query != null && query.isTimeBasedQuery()) {
            // fall back to a locale default format when the query defines none
            String originalFormat = query.getDateFormat();
            if (originalFormat == null || originalFormat.length() == 0) {
                DateFormat dateFormatter = DateFormat
                        .getDateTimeInstance(DateFormat.SHORT,
                                DateFormat.FULL,
                                getLocale());
                // The cast relies on the platform DateFormat factory returning a SimpleDateFormat.
                String defaultFormat = ((SimpleDateFormat) dateFormatter).toPattern();
                this.query.setDateFormat(defaultFormat);
            }
        }

    }


    /**
     * Lazily creates the handler. An existing handler is re-bound to this chart on every call, but
     * a newly created one is not bound here.
     */
    public LHChartDataHandler getDataHandler() {
        if (dataHandler == null) {
            dataHandler = new LHChartDataHandler();
        } else {
            dataHandler.setChart(this);
        }
        return dataHandler;
    }

    public LHDataset[] getXDatasets() {
        return this.xDatasets;
    }

    public LHDataset[] getYDatasets() {
        return this.yDatasets;
    }

    public LHChartArea getChartArea() {
        return mainChartPanel.getChartArea();

    }

    public ChartLegendComponent getLegendComponent() {
        return legend;
    }

    public LHAxis getXAxis() {
        return mainChartPanel.getXAxis();
    }

    /**
     * The first left axis is preferred, then the first right axis. The method returns null when
     * neither side has an axis, and every getYAxis().x delegate below would then throw.
     */
    public LHAxis getYAxis() {
    	LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
    	LHAxis[] rightAxes = mainChartPanel.getRightYAxes();
    	if(leftAxes.length > 0)
    		return leftAxes[0];
    	else if(rightAxes.length > 0)
    		return rightAxes[0];

    	return null;
    }

    public LHTransformer getTransformer() {
        return mainChartPanel.getTransformer();
    }

    /**
     * Delegates to the data handler. Exceptions from the handler reach the caller unchanged.
     */
    public boolean updateData(boolean refreshData) throws Exception {
        return getDataHandler().updateData(refreshData);
    }

    /**
     * Sets the repaintMode attribute of the ChartComponent object
     *
     * @param newVal new repaintMode attribute value
     */
    public void setRepaintMode(int newVal) {
        // While the mode is 0, only negative values can change it. Once it is non-zero, any value
        // is accepted.
        if (newVal > -1 && nRepaintMode == ChartConstants.REPAINT_ALL) {
            return;
        }
        nRepaintMode = newVal;
    }

    /**
     * Gets the repaintMode attribute of the ChartComponent object
     *
     * @return The repaintMode attribute value
     */
    public int getRepaintMode() {
        return nRepaintMode;
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowLegend property value
     */
    public void setShowLegend(boolean newVal) {
        bShowLegend = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the ShowLegend property value
     */
    public boolean isShowLegend() {
        return bShowLegend;
    }

    /**
     * Sets the showVerticalGrid attribute of the ChartComponent object
     *
     * @param newVal The new showVerticalGrid value
     */
    public void setShowVerticalGrid(boolean newVal) {
        getChartArea().setShowVerticalGrid(newVal);
    }

    /**
     * Gets the showVerticalGrid attribute of the ChartComponent object
     *
     * @return The showVerticalGrid value
     */
    public boolean isShowVerticalGrid() {
        return getChartArea().isShowVerticalGrid();
    }

    /**
     * Sets the showHorizontalGrid attribute of the ChartComponent object
     *
     * @param newVal The new showHorizontalGrid value
     */
    public void setShowHorizontalGrid(boolean newVal) {
        getChartArea().setShowHorizontalGrid(newVal);
    }

    /**
     * Gets the showHorizontalGrid attribute of the ChartComponent object
     *
     * @return The showHorizontalGrid value
     */
    public boolean isShowHorizontalGrid() {
        return getChartArea().isShowHorizontalGrid();
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowXAxis property value
     */
    public void setShowXAxis(boolean newVal) {
        bShowXAxis = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the ShowXAxis property value
     */
    public boolean isShowXAxis() {
        return bShowXAxis;
    }

    /**
     * @param newVal new ShowYAxis property value
     */
    public void setShowYAxis(boolean newVal) {
        bShowYAxis = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the ShowYAxis property value
     */
    public boolean isShowYAxis() {
        return bShowYAxis;
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowTagDescription property value
     */
    public void setShowTagDescription(boolean newVal) {
        bShowTagDescription = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the ShowTagDescription property value
     */
    public boolean isShowTagDescription() {
        return bShowTagDescription;
    }

    /**
     * Sets the ShowTimeControl property value
     *
     * @param newVal new ShowTimeControl property value
     */
    public void setShowTimeControl(boolean newVal) {
        bShowTimeControl = newVal;
        if (isApplet()) {
            getApplet().setShowTimeControl(bShowTimeControl);
        }
    }

    /**
     * Returns the ShowTimeControl property value
     *
     * @return the ShowTimeControl property value
     */
    public boolean isShowTimeControl() {
        return bShowTimeControl;
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisShowTicks property value
     */
    public void setYAxisShowTicks(boolean newVal) {
        getYAxis().setShowTicks(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisShowTicks property value
     */
    public boolean isYAxisShowTicks() {
        return getYAxis().isShowTicks();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisShowLabels property value
     */
    public void setYAxisShowLabels(boolean newVal) {
        getYAxis().setShowLabels(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisShowLabels property value
     */
    public boolean isYAxisShowLabels() {
        return getYAxis().isShowLabels();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisShowTicks property value
     */
    public void setXAxisShowTicks(boolean newVal) {
        getXAxis().setShowTicks(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisShowTicks property value
     */
    public boolean isXAxisShowTicks() {
        return getXAxis().isShowTicks();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisShowLabels property value
     */
    public void setXAxisShowLabels(boolean newVal) {
        getXAxis().setShowLabels(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisShowLabels property value
     */
    public boolean isXAxisShowLabels() {
        return getXAxis().isShowLabels();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisMajorTickCount property value
     */
    public void setYAxisMajorTickCount(int newVal) {
        // Tick counts go through integerValueCheck with a lower bound. Y major ticks use a lower
        // bound of 1; the other tick settings use 0.
        newVal = integerValueCheck("setYAxisMajorTickCount", newVal, 1, -1);
        getYAxis().setMajorTickCount(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisMajorTickCount property value
     */
    public int getYAxisMajorTickCount() {
        return getYAxis().getMajorTickCount();
   }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisMajorTickCount property value
     */
    public void setXAxisMajorTickCount(int newVal) {
        newVal = integerValueCheck("setXAxisMajorTickCount", newVal, 0, -1);
        getXAxis().setMajorTickCount(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisMajorTickCount property value
     */
    public int getXAxisMajorTickCount() {
    	return getXAxis().getMajorTickCount();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisMinorTickCount property value
     */
    public void setYAxisMinorTickCount(int newVal) {
        newVal = integerValueCheck("setYAxisMinorTickCount", newVal, 0, -1);
        getYAxis().setMinorTickCount(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisMinorTickCount property value
     */
    public int getYAxisMinorTickCount() {
        return getYAxis().getMinorTickCount();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisMinorTickCount property value
     */
    public void setXAxisMinorTickCount(int newVal) {
        newVal = integerValueCheck("setXAxisMinorTickCount", newVal, 0, -1);
        getXAxis().setMinorTickCount(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisMinorTickCount property value
     */
    public int getXAxisMinorTickCount() {
    	return getXAxis().getMinorTickCount();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisTicksPerLabel property value
     */
    public void setYAxisTicksPerLabel(int newVal) {
        newVal = integerValueCheck("setYAxisTicksPerLabel", newVal, 0, -1);
        getYAxis().setTicksPerLabel(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisTicksPerLabel property value
     */
    public int getYAxisTicksPerLabel() {
        return getYAxis().getTicksPerLabel();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisTicksPerLabel property value
     */
    public void setXAxisTicksPerLabel(int newVal) {
        newVal = integerValueCheck("setXAxisTicksPerLabel", newVal, 0, -1);
        getXAxis().setTicksPerLabel(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisTicksPerLabel property value
     */
    public int getXAxisTicksPerLabel() {
        return getXAxis().getTicksPerLabel();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisLabelDepth property value
     */
    public void setXAxisLabelDepth(int newVal) {
        // Width and depth values use 0 for both check arguments, unlike the tick counts, which
        // pass -1 as the second argument.
        newVal = integerValueCheck("setXAxisLabelDepth", newVal, 0, 0);
        getXAxis().setLabelDepth(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisLabelDepth property value
     */
    public int getXAxisLabelDepth() {
        return getXAxis().getLabelDepth();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisWidth property value
     */
    public void setYAxisWidth(int newVal) {
        newVal = integerValueCheck("setYAxisWidth", newVal, 0, 0);
        getYAxis().setAxisWidth(newVal);
    }

    /**
     * Returns the property
     *
     * @return value the YAxisWidth property value
     */
    public int getYAxisWidth() {
        return getYAxis().getAxisWidth();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisWidth property value
     */
    public void setXAxisWidth(int newVal) {
        newVal = integerValueCheck("setXAxisWidth", newVal, 0, 0);
        getXAxis().setAxisWidth(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisWidth property value
     */
    public int getXAxisWidth() {
        return getXAxis().getAxisWidth();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendFontSize property value
     */
    public void setLegendFontSize(int newVal) {
        // Font sizes pass 1 for both check arguments.
        newVal = integerValueCheck("setLegendFontSize", newVal, 1, 1);
        getLegendComponent().setFontSize(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendFontSize property value
     */
    public int getLegendFontSize() {
        return getLegendComponent().getFontSize();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendHeight property value
     */
    public void setLegendHeight(int newVal) {
        newVal = integerValueCheck("setLegendHeight", newVal, 0, -1);
        getLegendComponent().setLegendHeight(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendHeight property value
     */
    public int getLegendHeight() {
        return getLegendComponent().getLegendHeight();
    }

    /**
     * Sets the legendFontStyle attribute of the ChartComponent object
     *
     * @param newVal The new legendFontStyle value
     */
    public void setLegendFontStyle(int newVal) {
        getLegendComponent().setFontStyle(newVal);
    }

    /**
     * Gets the legendFontStyle attribute of the ChartComponent object
     *
     * @return The legendFontStyle value
     */
    public int getLegendFontStyle() {
        return getLegendComponent().getFontStyle();
    }

    /**
     * Sets the legendFontFace attribute of the ChartComponent object
     *
     * @param newVal The new legendFontFace value
     */
    public void setLegendFontFace(String newVal) {
        getLegendComponent().setFontFace(newVal);
    }

    /**
     * Gets the legendFontFace attribute of the ChartComponent object
     *
     * @return The legendFontFace value
     */
    public String getLegendFontFace() {
        return getLegendComponent().getFontFace();
    }

    public boolean isTimeBasedAxis() {
        return getXAxis() instanceof LHDateAxis;
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisFontSize property value
     */
    public void setXAxisFontSize(int newVal) {
        newVal = integerValueCheck("setXAxisFontSize", newVal, 1, 1);
        getXAxis().setFontSize(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisFontSize property value
     */
    public int getXAxisFontSize() {
        return getXAxis().getFontSize();
    }


    public void setXAxisFontStyle(int newVal) {
        getXAxis().setFontStyle(newVal);
    }

    /**
     * Gets the xAxisFontStyle attribute of the ChartComponent object
     *
     * @return The xAxisFontStyle value
     */
    public int getXAxisFontStyle() {
        return getXAxis().getFontStyle();
    }

    /**
     * Sets the xAxisFontFace attribute of the ChartComponent object
     *
     * @param newVal The new xAxisFontFace value
     */
    public void setXAxisFontFace(String newVal) {
        getXAxis().setFontFace(newVal);
    }

    /**
     * Gets the xAxisFontFace attribute of the ChartComponent object
     *
     * @return The xAxisFontFace value
     */
    public String getXAxisFontFace() {
        return getXAxis().getFontFace();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisFontSize property value
     */
    public void setYAxisFontSize(int newVal) {
        newVal = integerValueCheck("setYAxisFontSize", newVal, 1, 1);
        getYAxis().setFontSize(newVal);
        // The font size is set on the primary Y axis and then pushed to the remaining Y axes by
        // the panel.
        mainChartPanel.propogateAxisProperties();

    }

    /**
     * Returns the property value
     *
     * @return the YAxisFontSize property value
     */
    public int getYAxisFontSize() {
        return getYAxis().getFontSize();
    }

    /**
     * Sets the yAxisFontStyle attribute of the ChartComponent object
     *
     * @param newVal The new yAxisFontStyle value
     */
    public void setYAxisFontStyle(int newVal) {
        getYAxis().setFontStyle(newVal);
    }

    /**
     * Gets the yAxisFontStyle attribute of the ChartComponent object
     *
     * @return The yAxisFontStyle value
     */
    public int getYAxisFontStyle() {
        return getYAxis().getFontStyle();
    }

    /**
     * Sets the yAxisFontFace attribute of the ChartComponent object
     *
     * @param newVal The new yAxisFontFace value
     */
    public void setYAxisFontFace(String newVal) {
        getYAxis().setFontFace(newVal);
    }

    /**
     * Gets the yAxisFontFace attribute of the ChartComponent object
     *
     * @return The yAxisFontFace value
     */
    public String getYAxisFontFace() {
        return getYAxis().getFontFace();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisFont property value
     */
    public void setXAxisFont(Font newVal) {
        getXAxis().setFont(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisFont property value
     */
    public Font getXAxisFont() {
        return getXAxis().getFont();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisFont property value
     */
    public void setYAxisFont(Font newVal) {
        getYAxis().setFont(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisFont property value
     */
    public Font getYAxisFont() {
        return getYAxis().getFont();
    }
    
    /**
     * Sets the property value
     *
     * @param newVal new LegendFont property value
     */
    public void setLegendFont(Font newVal) {
        getLegendComponent().setFont(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendFont property value
     */
    public Font getLegendFont() {
        return getLegendComponent().getFont();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendWidth property value
     */
    public void setLegendWidth(int newVal) {
        getLegendComponent().setLegendWidth(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendWidth property value
     */
    public int getLegendWidth() {
        return getLegendComponent().getLegendWidth();
    }

    /**
     * For these three chart types the Y axis range comes from totals computed in rescale, so
     * selecting a pen must not overwrite it with one pen's range.
     */
    protected void setupYAxis(int selectedPen) {
        int chartType = getEnumeratedChartType();
        if (chartType != ChartConstants.STACKEDBAR_CHART_TYPE
                && chartType != ChartConstants.AREA_CHART_TYPE
                && chartType != ChartConstants.WATERFALL_CHART_TYPE) {
            getYAxis().setSelectedPen(selectedPen);
            getYAxis().setMin(getEffectiveMinRange(selectedPen));
            getYAxis().setMax(getEffectiveMaxRange(selectedPen));

        }
    }

    public void setSelectedPen(int index) {
        setSelectedPen(index, true);
    }

    /**
     * Pens outside 1..32 are ignored. The axis is set up even for an unassigned pen, but the
     * legend only selects assigned pens. When fireSelectionEvent is false, the legend is updated
     * without notifying its listeners.
     */
    public void setSelectedPen(int index, boolean fireSelectionEvent) {

        if (index > 0 && index <= 32) {
            setupYAxis(index);
            if (isTagAssigned(index)) {
                if(fireSelectionEvent) {
                    getLegendComponent().setSelectedPen(index);
                }
                else {
                    getLegendComponent().setQuietPenSelection(index);
                }
                // The first successful selection only clears bFirstUpdate. Every later one fires
                // "SelectedPen" with null old and new values.
                if (!bFirstUpdate) {
                    changes.firePropertyChange("SelectedPen", null, null);
                } else {
                    bFirstUpdate = false;
                }
            }
        }
    }

    public int getSelectedPen() {
        return getLegendComponent().getSelectedPen();
    }
    
    
    /**
     * Auto-distribution gives left axes pens 1..L and right axes pens L+1..L+R. For example, 2
     * left and 1 right axis get pens 1, 2 and 3. Without auto-distribution, a single axis follows
     * the legend selection, and multiple axes keep their pens but take fresh ranges.
     */
    public void distributePens() {

        if (isAutoDistributePens()) {
        	LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
        	LHAxis[] rightAxes = mainChartPanel.getRightYAxes();
            getLogger().debug("distributing pens: " + leftAxes.length + " " + rightAxes.length);

            int n = leftAxes.length;
            for(int i=0;i<n;i++) {
		int pen = i+1;
		leftAxes[i].setAssignedPen(pen);
		// min is set with false and max with true, so the axis is expected to recalculate only
		// once, on the second call.
		leftAxes[i].setMin(getEffectiveMinRange(pen), false);
		leftAxes[i].setMax(getEffectiveMaxRange(pen), true);
            }
        
            int n1 = rightAxes.length;
            for(int i=0;i<n1;i++) {
		int pen = i+leftAxes.length+1;
		rightAxes[i].setAssignedPen(pen);
		rightAxes[i].setMin(getEffectiveMinRange(pen), false);
		rightAxes[i].setMax(getEffectiveMaxRange(pen), true);
            }
        
        } else if (isEnableLegendClick() && !hasMultipleYAxes()){
            // The single axis only tracks the selected pen when legend clicks are enabled.
            getYAxis().setAssignedPen(getSelectedPen());
        } else if(hasMultipleYAxes()) {
        	LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
        	LHAxis[] rightAxes = mainChartPanel.getRightYAxes();

               int n = leftAxes.length;
                   for(int i=0;i<n;i++) {
			int pen = leftAxes[i].getAssignedPen();
			leftAxes[i].setMin(getEffectiveMinRange(pen), false);
			leftAxes[i].setMax(getEffectiveMaxRange(pen), true);
                   }
        
               int n1 = rightAxes.length;
                   for(int i=0;i<n1;i++) {
			int pen = rightAxes[i].getAssignedPen();
			rightAxes[i].setMin(getEffectiveMinRange(pen), false);
			rightAxes[i].setMax(getEffectiveMaxRange(pen), true);			
                   }
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new HorizontalGridColor property value
     */
    public void setHorizontalGridColor(Color newVal) {
        getChartArea().setHorizontalGridColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the HorizontalGridColor property value
     */
    public Color getHorizontalGridColor() {
        return getChartArea().getHorizontalGridColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new VerticalGridColor property value
     */
    public void setVerticalGridColor(Color newVal) {
        getChartArea().setVerticalGridColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the VerticalGridColor property value
     */
    public Color getVerticalGridColor() {
        return getChartArea().getVerticalGridColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new HorizontalGridLineCount property value
     */
    public void setHorizontalGridLineCount(int newVal) {
        getChartArea().setHorizontalGridLineCount(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the HorizontalGridLineCount property value
     */
    public int getHorizontalGridLineCount() {
        return getChartArea().getHorizontalGridLineCount();
    }

    /**
     * Sets the property value
     *
     * @param newVal new VerticalGridLineCount property value
     */
    public void setVerticalGridLineCount(int newVal) {
        getChartArea().setVerticalGridLineCount(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the VerticalGridLineCount property value
     */
    public int getVerticalGridLineCount() {
        return getChartArea().getVerticalGridLineCount();
    }

    public void setGaugeStartAngle(int newVal) {
        getChartArea().setGaugeStartAngle(newVal);
    }

    public int getGaugeStartAngle() {
        return getChartArea().getGaugeStartAngle();
    }

    public void setGaugeSweepAngle(int newVal) {
        getChartArea().setGaugeSweepAngle(newVal);
    }

    public int getGaugeSweepAngle() {
        return getChartArea().getGaugeSweepAngle();
    }

    public void setBarSpacing(int newVal) {
        getChartArea().setBarSpacing(newVal);
    }

    public int getBarSpacing() {
        return getChartArea().getBarSpacing();
    }

    public void setBarGroupSpacing(int newVal) {
        getChartArea().setBarGroupSpacing(newVal);
    }

    public int getBarGroupSpacing() {
        return getChartArea().getBarGroupSpacing();
    }

    public void setBarMarginSpacing(int newVal) {
        getChartArea().setBarMarginSpacing(newVal);
    }

    public int getBarMarginSpacing() {
        return getChartArea().getBarMarginSpacing();
    }
    
    /**
     * Sets The Marker Size
     *
     * @param newval MarkerSize
     */
    public void setMarkerSize(int newval){
        getChartArea().setMarkerSize(newval);
    }

    /**
     * Returns the property value
     *
     * @return the MarkerSize
     */
    public int getMarkerSize() {
        return getChartArea().getMarkerSize();
    }

    public void setShowLines(boolean newval){
        getChartArea().setShowLines(newval);
    }

    public boolean isShowLines() {
        return getChartArea().isShowLines();
    }

	public void setInterpolateLines(boolean newval){
    	getChartArea().setInterpolateLines(newval);
    }
    
	public boolean isInterpolateLines() {
	    return getChartArea().isInterpolateLines();
	}


    public void setMarkerStyle(int newval){
        getChartArea().setMarkerStyle(newval);
    }

    public int getMarkerStyle() {
        return getChartArea().getMarkerStyle();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendBackgroundColor property value
     */
    public void setLegendBackgroundColor(Color newVal) {
        getLegendComponent().setBackground(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendBackgroundColor property value
     */
    public Color getLegendBackgroundColor() {
        return getLegendComponent().getBackground();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendBorderColor property value
     */
    public void setLegendBorderColor(Color newVal) {
        getLegendComponent().setBorderColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendBorderColor property value
     */
    public Color getLegendBorderColor() {
        return getLegendComponent().getBorderColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendSelectionBorderColor property value
     */
    public void setLegendSelectionBorderColor(Color newVal) {
        getLegendComponent().setSelectionBorderColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendSelectionBorderColor property value
     */
    public Color getLegendSelectionBorderColor() {
        return getLegendComponent().getSelectionBorderColor();
    }


    
    
    public void setXAxisLabelAutoRotation(boolean val){
        getXAxis().setAutoRotateLabels(val);
    }
    
    public boolean getXAxisLabelAutoRotation(){
       return getXAxis().isAutoRotateLabels();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisTickColor property value
     */
    public void setXAxisTickColor(Color newVal) {
    	getXAxis().setTickColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisTickColor property value
     */
    public Color getXAxisTickColor() {
        return getXAxis().getTickColor();
    }
    
    /**
     * Sets the property value
     *
     * @param newVal new XAxisTickHighlightColor property value
     */
    public void setXAxisTickHighlightColor(Color newVal) {
    	getXAxis().setTickHighlightColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisTickHighlightColor property value
     */
    public Color getXAxisTickHighlightColor() {
        return getXAxis().getTickHighlightColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisLabelColor property value
     */
    public void setXAxisLabelColor(Color newVal) {
        getXAxis().setLabelColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisLabelColor property value
     */
    public Color getXAxisLabelColor() {
        return getXAxis().getLabelColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new CustomLabelColor property value
     */
    public void setCustomLabelColor(Color newVal) {
        getXAxis().setCustomLabelColor(newVal);
    }

    /**
     * Sets the property value
     *
     * @param newVal new CustomLabelColor property value
     */
    public void setCustomLabelColor(String newVal) {
        getXAxis().setCustomLabelColor(LHUtilFunctions.colorFromString(newVal));
    }

    /**
     * Returns the property value
     *
     * @return the CustomLabelColor property value
     */
    public Color getCustomLabelColor() {
        return getXAxis().getCustomLabelColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisThreeD property value
     */
    public void setXAxisThreeD(boolean newVal) {
        getXAxis().setThreeD(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisThreeD property value
     */
    public boolean isXAxisThreeD() {
        return getXAxis().isThreeD();
    }

    /**
     * Sets the property value
     *
     * @param newString new XAxisNumberFormat property value
     */
    public void setXAxisNumberFormat(String newString) {
        getXAxis().setNumberFormat(newString);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisNumberFormat property value
     */
    public String getXAxisNumberFormat() {
        return getXAxis().getNumberFormat();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisMinRange property value
     */
    public void setXAxisMinRange(double newVal) {
        getXAxis().setMin(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisMinRange property value
     */
    public double getXAxisMinRange() {
        return getXAxis().getMin();
    }

    /**
     * Sets the property value
     *
     * @param newVal new XAxisMaxRange property value
     */
    public void setXAxisMaxRange(double newVal) {
        getXAxis().setMax(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the XAxisMaxRange property value
     */
    public double getXAxisMaxRange() {
        return getXAxis().getMax();
    }

    public void setYAxisLabelAutoRotation(boolean val){
        getYAxis().setAutoRotateLabels(val);
    }
    
    public boolean getYAxisLabelAutoRotation(){
       return getYAxis().isAutoRotateLabels();
    }
    
    /**
     * Sets the property value
     *
     * @param newVal new YAxisTickColor property value
     */
    public void setYAxisTickColor(Color newVal) {
        getYAxis().setTickColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisTickColor property value
     */
    public Color getYAxisTickColor() {
        return getYAxis().getTickColor();
    }

    
    /**
     * Sets the property value
     *
     * @param newVal new YAxisTickHighlightColor property value
     */
    public void setYAxisTickHighlightColor(Color newVal) {
        getYAxis().setTickHighlightColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisTickHighlightColor property value
     */
    public Color getYAxisTickHighlightColor() {
        return getYAxis().getTickHighlightColor();
    }
    
    /**
     * Sets the property value
     *
     * @param newVal new YAxisLabelColor property value
     */
    public void setYAxisLabelColor(Color newVal) {
        getYAxis().setLabelColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisLabelColor property value
     */
    public Color getYAxisLabelColor() {
        return getYAxis().getLabelColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisThreeD property value
     */
    public void setYAxisThreeD(boolean newVal) {
        getYAxis().setThreeD(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisThreeD property value
     */
    public boolean isYAxisThreeD() {
        return getYAxis().isThreeD();
    }

    /**
     * Sets the property value
     *
     * @param newString new YAxisNumberFormat property value
     */
    public void setYAxisNumberFormat(String newString) {
        getYAxis().setNumberFormat(newString);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisNumberFormat property value
     */
    public String getYAxisNumberFormat() {
        return getYAxis().getNumberFormat();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisMinRange property value
     */
    public void setYAxisMinRange(double newVal) {
    	getYAxis().setMin(newVal); 
    }

    /**
     * Returns the property value
     *
     * @return the YAxisMinRange property value
     */
    public double getYAxisMinRange() {
        return getYAxis().getMin();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisMaxRange property value
     */
    public void setYAxisMaxRange(double newVal) {
    	getYAxis().setMax(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisMaxRange property value
     */
    public double getYAxisMaxRange() {
        return getYAxis().getMax();
    }

    /**
     * Sets the property value
     *
     * @param newVal new MainBackgroundColor property value
     */
    public void setMainBackgroundColor(Color newVal) {
        setBackground(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the MainBackgroundColor property value
     */
    public Color getMainBackgroundColor() {
        return getBackground();
    }

    /**
     * Sets the property value
     *
     * @param newVal new ChartBackgroundColor property value
     */
    public void setChartBackgroundColor(Color newVal) {
        getChartArea().setBackgroundColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the ChartBackgroundColor property value
     */
    public Color getChartBackgroundColor() {
        return getChartArea().getBackgroundColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new MainBorderColor property value
     */
    public void setMainBorderColor(Color newVal) {
        if (isApplet()) {
            getApplet().setBorderColor(newVal);
        }
        mainBorderColor = newVal;
    }

    private Color mainBorderColor = Color.black;

    /**
     * Returns the property value
     *
     * @return the MainBorderColor property value
     */
    public Color getMainBorderColor() {
        return mainBorderColor;
    }

    /**
     * Sets the property value
     *
     * @param newVal new ChartBorderColor property value
     */
    public void setChartBorderColor(Color newVal) {
        getChartArea().setBorderColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the ChartBorderColor property value
     */
    public Color getChartBorderColor() {
        return getChartArea().getBorderColor();
    }


    /**
     * Sets the property value
     *
     * @param newVal new ThreeD property value
     */
    public void setThreeD(boolean newVal) {
        getChartArea().setThreeD(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the ThreeD property value
     */
    public boolean isThreeD() {
        return getChartArea().isThreeD();
    }

    /**
     * Sets the property value
     *
     * @param newString new LabelColumns property value
     */
    public void setLabelColumns(String newString) {
        // A null argument is stored as "". The list is parsed into a 32-slot buffer and then
        // shrunk to the number of entries found, so the array length always equals nLabelColumns.
        // The same pattern is used by the other *Columns setters.
        if (newString == null) {
            strLabelColumns = "";
        } else {
            strLabelColumns = newString;
        }
        strLabelCols = new String[32];
        nLabelColumns = LHUtilFunctions.parseStringList(strLabelColumns, strLabelCols);
        strLabelCols = LHUtilFunctions.resizeStringArray(strLabelCols, nLabelColumns);
        for (int i = 0; i < nLabelColumns; i++) {
            // trim surrounding whitespace
            strLabelCols[i] = strLabelCols[i].trim();

        }
    }

    /**
     * Returns the property value
     *
     * @return the LabelColumns property value
     */
    public String getLabelColumns() {
        return strLabelColumns;
    }

    /**
     * Returns the internal array of LabelCols
     *
     * @return the LabelCols property value
     */
    public String[] getLabelCols() {
        return strLabelCols;
    }

    /**
     * Gets the labelColumnCount attribute of the ChartComponent object
     *
     * @return The labelColumnCount value
     */
    public int getLabelColumnCount() {
        return nLabelColumns;
    }

    /**
     * Sets the property value
     *
     * @param newString new ValueColumns property value
     */
    public void setValueColumns(String newString) {
        if (newString == null) {
            strValueColumns = "";
        } else {
            strValueColumns = newString;
        }
        strValueCols = new String[32];
        nValueColumns = LHUtilFunctions.parseStringList(strValueColumns, strValueCols);
        strValueCols = LHUtilFunctions.resizeStringArray(strValueCols, nValueColumns);
        for (int i = 0; i < nValueColumns; i++) {
            // trim surrounding whitespace
            strValueCols[i] = strValueCols[i].trim();
        }
    }

    /**
     * Returns the property value
     *
     * @return the ValueColumns property value
     */
    public String getValueColumns() {
        return strValueColumns;
    }

    /**
     * Returns the internal array of ValueCols
     *
     * @return the ValueCols property value
     */
    public String[] getValueCols() {
        return strValueCols;
    }

    /**
     * Replaces the parsed array directly, without parsing or trimming. A null array gives a count
     * of 0.
     */
    public void setValueCols(String[] valueCols) {
    	strValueCols = valueCols;
 
    	nValueColumns = valueCols == null ? 0 : valueCols.length;
    }
    
    /**
     * Gets the valueColumnCount attribute of the ChartComponent object
     *
     * @return The valueColumnCount value
     */
    public int getValueColumnCount() {
        return nValueColumns;
    }

    /**
     * Sets the property value
     *
     * @param newString new DescriptionColumns property value
     */
    public void setDescriptionColumns(String newString) {
        if (newString == null) {
            strDescriptionColumns = "";
        } else {
            strDescriptionColumns = newString;
        }
        strDescriptionCols = new String[32];
        nDescriptionColumns = LHUtilFunctions.parseStringList(strDescriptionColumns, strDescriptionCols);
        strDescriptionCols = LHUtilFunctions.resizeStringArray(strDescriptionCols, nDescriptionColumns);
        for (int i = 0; i < nDescriptionColumns; i++) {
            // trim surrounding whitespace
            strDescriptionCols[i] = strDescriptionCols[i].trim();
        }
    }

    /**
     * Returns the property value
     *
     * @return the DescriptionColumns property value
     */
    public String getDescriptionColumns() {
        return strDescriptionColumns;
    }

    /**
     * Returns the property value
     *
     * @return the DescriptionColumns property value
     */
    public String[] getDescriptionCols() {
        return strDescriptionCols;
    }

    /**
     * Gets the descriptionColumnCount attribute of the ChartComponent object
     *
     * @return The descriptionColumnCount value
     */
    public int getDescriptionColumnCount() {
        return nDescriptionColumns;
    }

    /**
     * Sets the value of the DatalinkColumns property
     *
     * @param newString new DatalinkColumns property value
     */
    public void setDatalinkColumns(String newString) {
        if (newString == null) {
            strDatalinkColumns = "";
        } else {
            strDatalinkColumns = newString;
        }
        strDatalinkCols = new String[32];
        nDatalinkColumns = LHUtilFunctions.parseStringList(strDatalinkColumns, strDatalinkCols);
        strDatalinkCols = LHUtilFunctions.resizeStringArray(strDatalinkCols, nDatalinkColumns);
        for (int i = 0; i < nDatalinkColumns; i++) {
            // trim surrounding whitespace
            strDatalinkCols[i] = strDatalinkCols[i].trim();
        }
    }

    /**
     * Returns the property value
     *
     * @return the DatalinkColumns property value
     */
    public String getDatalinkColumns() {
        return strDatalinkColumns;
    }

    /**
     * Returns the property value
     *
     * @param index index of the datalink to return
     * @return the DatalinkColumn property value
     */
    public String getDatalinkColumn(int index) {
        // The datalink index is 1-based; out-of-range indices return "" instead of throwing.
        if (index > 0 && index <= nDatalinkColumns) {
            return strDatalinkCols[index - 1];
        } else {
            return "";
        }
    }

    public String[] getDatalinkCols() {
        return strDatalinkCols;
    }

    /**
     * Gets the datalinkColumnCount attribute of the ChartComponent object
     *
     * @return The datalinkColumnCount value
     */
    public int getDatalinkColumnCount() {
        return nDatalinkColumns;
    }

    /**
     * Sets the property value
     *
     * @param newString new AxisLabelColumns property value
     */
    public void setAxisLabelColumns(String newString) {
        if (newString == null) {
            strAxisLabelColumns = "";
        } else {
            strAxisLabelColumns = newString;
        }
        strAxisLabelCols = new String[32];
        nAxisLabelColumns = LHUtilFunctions.parseStringList(strAxisLabelColumns, strAxisLabelCols);
        strAxisLabelCols = LHUtilFunctions.resizeStringArray(strAxisLabelCols, nAxisLabelColumns);
        for (int i = 0; i < nAxisLabelColumns; i++) {
            // trim surrounding whitespace
            strAxisLabelCols[i] = strAxisLabelCols[i].trim();
        }
    }

    /**
     * Returns the property value
     *
     * @return the AxisLabelColumns property value
     */
    public String getAxisLabelColumns() {
        return strAxisLabelColumns;
    }

    public String[] getAxisLabelCols() {
        return strAxisLabelCols;
    }

    /**
     * Gets the axisLabelColumnCount attribute of the ChartComponent object
     *
     * @return The axisLabelColumnCount value
     */
    public int getAxisLabelColumnCount() {
        return nAxisLabelColumns;
    }

    /**
     * Sets the property value
     *
     * @param newString new AxisValueColumn property value
     */
    public void setAxisValueColumn(String newString) {
        // A null argument throws here, unlike the list-column setters, which map null to "".
        strAxisValueColumn = newString.trim();
    }

    /**
     * Returns the property value
     *
     * @return the AxisValueColumn property value
     */
    public String getAxisValueColumn() {
        return strAxisValueColumn;
    }

    /**
     * Sets the property value
     *
     * @param newString new MinRangeColumn property value
     */
    public void setMinRangeColumn(String newString) {
        strMinRangeColumn = newString.trim();
    }

    /**
     * Returns the property value
     *
     * @return the MinRangeColumn property value
     */
    public String getMinRangeColumn() {
        return strMinRangeColumn;
    }

    /**
     * Sets the property value
     *
     * @param newString new MaxRangeColumn property value
     */
    public void setMaxRangeColumn(String newString) {
        strMaxRangeColumn = newString.trim();
    }

    /**
     * Returns the property value
     *
     * @return the MaxRangeColumn property value
     */
    public String getMaxRangeColumn() {
        return strMaxRangeColumn;
    }

    /**
     * Sets the property value
     *
     * @param newVal new IncludeValueInLabel property value
     */
    public void setIncludeValueInLabel(boolean newVal) {
        bIncludeValueInLabel = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the IncludeValueInLabels property value
     */
    public boolean isIncludeValueInLabel() {
        return bIncludeValueInLabel;
    }

    /**
     * Sets the property value
     *
     * @param newVal new FieldSeparator property value
     */
    public void setFieldSeparator(String newVal) {
        strFieldSeparator = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the FieldSeparator property value
     */
    public String getFieldSeparator() {
        // An empty separator is reported as a single space. Calling this before setFieldSeparator
        // has been given a value throws, because the field starts as null.
        if (strFieldSeparator.equals("")) {
            return " ";
        } else {
            return strFieldSeparator;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new CustomLabels property value
     */
    public void setCustomLabels(String newVal) {
        strCustomLabels = newVal;
        // The raw string is kept here as well as in the X axis, so the getter returns exactly what
        // was set.
        getXAxis().setCustomLabels(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the CustomLabels property value
     */
    public String getCustomLabels() {
        return strCustomLabels;
    }

    /**
     * Clears the tag names and descriptions of all tags
     */
    public void clearTagNames() {
        // Every slot is reset. The name becomes null, which makes isTagAssigned false; the
        // description becomes "".
        for (int i = 1; i <= 32; i++) {
            yDatasets[i - 1].setTagName(null);
            yDatasets[i - 1].setTagDescription("");
        }
        nTagCount = 0;
    }

    /**
     * Sets the tag name for a given tag
     *
     * @param index    tag to perform operation on
     * @param strTagName tag name
     */
    public void setTagName(int index, String strTagName) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setTagName(strTagName);
            // The count is recomputed over all 32 slots, so naming pen 5 alone gives a count of 1.
            // Loops elsewhere that run 0..nTagCount-1 then cover pen 1 only.
            updateTagCount();
        }
    }

    public String getSelectedTagName() {
        int index = getSelectedPen();
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getTagName();
        } else {
            return "";
        }
    }

    /**
     * Gets the tag name for a given tag
     *
     * @param index tag to perform operation on
     * @return tag name
     */
    public String getTagName(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getTagName();
        } else {
            return "";
        }
    }

    /**
     * Gets the tag description for a given tag
     *
     * @param index tag to perform operation on
     * @return tag description
     */
    public String getTagDescription(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getTagDescription();
        } else {
            return "";
        }
    }

    /**
     * Sets the tag's description
     *
     * @param index  tag to perform operation on
     * @param newval new description
     */
    public void setTagDescription(int index, String newval) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setTagDescription(newval);
        }
    }

    /**
     * Gets the number of tags currently defined
     *
     * @return number of tags defined
     */
    public int getTagCount() {
        return nTagCount;
    }

    /**
     * Updates the tag count to reflect the actual number of defined tags
     */
    protected void updateTagCount() {
        // Only non-null, non-empty names are counted. An empty name is therefore "assigned" for
        // isTagAssigned but is not counted here.
        int nTempTagCount = 0;
        for (int i = 0; i < 32; i++) {
            if (yDatasets[i].getTagName() != null
                    && !yDatasets[i].getTagName().equals("")) {
                nTempTagCount++;
            }
        }
        nTagCount = nTempTagCount;
    }

    /**
     * Returns whether or not the tag is assigned
     *
     * @param index tag to perform operation on
     * @return result of assignment operation
     */
    public boolean isTagAssigned(int index) {
        if (index > 0 && index <= 32) {
            // Only null counts as unassigned. An empty tag name still counts as assigned.
            return (yDatasets[index - 1].getTagName() == null ? false : true);
        } else {
            return false;
        }
    }

    /**
     * Sets the penColor attribute of the ChartComponent object
     *
     * @param index  tag to perform operation on
     * @param newVal new pen color
     */
    public void setPenColor(int index, Color newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setPenColor(newVal);
        }
    }

    /**
     * Gets the penColor attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The penColor color
     */
    public Color getPenColor(int index) {
        // An out-of-range pen gets black instead of an exception.
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getPenColor();
        } else {
            return Color.black;
        }
    }

    public int getLineStyle(int tag) {
        if (tag>0 && tag <= 32)
            return yDatasets[tag-1].getLineStyle();
        else
            return 0;
    }

    public double getLineThickness(int index){
        if(index > 0 && index <= 32){
            return yDatasets[index-1].getLineThickness();
        }
        return 1.0d;
    }

    public void setLineThickness(int index, double thickness){
        if(index > 0 && index <= 32){
            yDatasets[index-1].setLineThickness(thickness);
        }
    }

    public void setLineStyle(int tag, int value) {
        if (tag>0 && tag <= 32)
             yDatasets[tag-1].setLineStyle(value);
    }


    /**
     * Sets the minRange attribute of the ChartComponent object
     *
     * @param index  tag to perform operation on
     * @param newVal The new minRange value
     */
    public void setMinRange(int index, double newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setMinRange(newVal);
        }
    }

    /**
     * Gets the minRange attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The minRange value
     */
    public double getMinRange(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getMinRange();
        } else {
            return 0.0;
        }
    }

    /**
     * Sets the maxRange attribute of the ChartComponent object
     *
     * @param index  tag to perform operation on
     * @param newVal The newMaxRange attribute value
     */
    public void setMaxRange(int index, double newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setMaxRange(newVal);
        }
    }

    /**
     * Gets the maxRange attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The maxRange value
     */
    public double getMaxRange(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getMaxRange();
        } else {
            return 0.0;
        }
    }

    /**
     * Returns the property value
     *
     * @param index tag to perform operation on
     * @return the EffectiveMinRange property value
     */
    public double getEffectiveMinRange(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getEffectiveMinRange();
        } else {
            return 0.0;
        }
    }

    /**
     * Returns the property value
     *
     * @param index tag to perform operation on
     * @return the EffectiveMaxRange property value
     */
    public double getEffectiveMaxRange(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getEffectiveMaxRange();
        } else {
            return 0.0;
        }
    }

    public double getMinDataValue(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getMinDataValue();
        } else {
            return 0.0;
        }
    }

    public double getMaxDataValue(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getMaxDataValue();
        } else {
            return 0.0;
        }
    }

    /**
     * Sets the decimals attribute of the ChartComponent object
     *
     * @param index  tag to perform operation on
     * @param newVal The new decimals value
     */
    public void setDecimals(int index, int newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setDecimals(newVal);
        }
    }

    /**
     * Gets the decimals attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The decimals value
     */
    public int getDecimals(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getDecimals();
        } else {
            return 0;
        }
    }

    /**
     * Sets the property value
     *
     * @param index  tag to perform operation on
     * @param newVal new DataType property value
     */
    public void setDataType(int index, int newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setDataType(newVal);
        }
    }

    /**
     * Returns the property value
     *
     * @param index tag to perform operation on
     * @return the DataType property value
     */
    public int getDataType(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getDataType();
        }
        return 0;
    }

    /**
     * Sets the property value
     *
     * @param index  tag to perform operation on
     * @param newVal new SQLDataType property value
     */
    public void setSQLDataType(int index, int newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setSQLDataType(newVal);
        }
    }

    /**
     * Returns the property value
     *
     * @param index tag to perform operation on
     * @return the SQLDataType property value
     */
    public int getSQLDataType(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getSQLDataType();
        } else {
            return 0;
        }
    }

    /**
     * Gets the numberOfDataPoints attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The numberOfDataPoints value
     */
    public int getNumberOfDataPoints(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getNumberOfDataPoints();
        } else {
            return 0;
        }
    }

    /**
     * Sets the property value
     *
     * @param index  tag to perform operation on
     * @param newVal new UseServerScaling property value
     */
    public void setUseServerScaling(int index, boolean newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setUseServerScaling(newVal);
        }
    }

    /**
     * Returns the property value
     *
     * @param index tag to perform operation on
     * @return the UseServerScaling property value
     */
    public boolean isUseServerScaling(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].isUseServerScaling();
        } else {
            return false;
        }
    }

    /**
     * Sets the autoScale attribute of the ChartComponent object
     *
     * @param index  tag to perform operation on
     * @param newVal The new autoScale value
     */
    public void setAutoScale(int index, boolean newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setAutoScale(newVal);
        }
    }

    /**
     * Returns the property value
     *
     * @param index tag to perform operation on
     * @return the AutoScale property value
     */
    public boolean isAutoScale(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].isAutoScale();
        } else {
            return false;
        }
    }


    /**
     * Gets the rawDataValueAt attribute of the ChartComponent object
     *
     * @param index     tag to perform operation on
     * @param dataindex data point index
     * @return The rawDataValueAt value
     */
    public double getRawYDataValueAt(int index, int dataindex) {
        // Here dataindex is 0-based. An invalid pen returns Double.MIN_VALUE, the value rescale
        // skips as "no data".
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getDataValueAt(dataindex);
        } else {
            return Double.MIN_VALUE;
        }
    }


    /**
     * Gets the rawDataValueAt attribute of the ChartComponent object
     *
     * @param index     tag to perform operation on
     * @param dataindex data point index
     * @return The rawDataValueAt value
     */
    public double getRawXDataValueAt(int index, int dataindex) {
        if (index > 0 && index <= 32) {
            return xDatasets[index - 1].getDataValueAt(dataindex);
        } else {
            return Double.MIN_VALUE;
        }
    }

    /**
     * Gets the dataValueAt attribute of the ChartComponent object
     *
     * @param index     tag to perform operation on
     * @param dataindex data point index
     * @return The dataValueAt value
     */
    public double getYDataValueAt(int index, int dataindex) {
        // This variant is 1-based: dataindex 1 reads raw point 0.
        return getRawYDataValueAt(index, dataindex - 1);
    }

    /**
     * Gets the dataValueAt attribute of the ChartComponent object
     *
     * @param index     tag to perform operation on
     * @param dataindex data point index
     * @return The dataValueAt value
     */
    public double getXDataValueAt(int index, int dataindex) {
        return getRawXDataValueAt(index, dataindex - 1);
    }


    /**
     * Gets the XDataSet at attribute of the ChartComponent object
     *
     * @param index     tag to perform operation on
     * @return The XDataSet at tag index
     */
    public LHDataset getXDataset(int index) {
        if (index > 0 && index <= 32) {
            return xDatasets[index - 1];
        } else {
            return null;
        }
    }


    /**
     * Gets the datalinkValue attribute of the ChartComponent object
     *
     * @param index     tag to perform operation on
     * @param linkindex link index
     * @return The datalinkValue of the first data point
     */
    public String getDatalinkValue(int index, int linkindex) {
        if (index > 0 && index <= 32) {
            // Always reads data point 1 of the given pen.
            return yDatasets[index - 1].getDatalinkValue(1, linkindex);
        } else {
            return "";
        }
    }

    /**
     * Gets the datalinkValue attribute of the ChartComponent object
     *
     * @param index     tag to perform operation on
     * @param dataindex data point index
     * @param linkindex link index
     * @return The dataPoint datalinkValue value
     */
    public String getDatalinkValue(int index, int dataindex, int linkindex) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getDatalinkValue(dataindex, linkindex);
        } else {
            return "";
        }
    }

    /**
     * Sets the datalinkValue attribute of the ChartComponent object
     *
     * @param index     tag to perform operation on
     * @param dataindex data point index
     * @param linkindex link index
     * @param strValue  link value
     */
    public void setDatalinkValue(int index, int dataindex, int linkindex, String strValue) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setDatalinkValue(dataindex, linkindex, strValue);
        }
    }


    /**
     * Sets the datalink link array size to a specified size.  Should be called before setting values in the array
     *
     * @param index tag to perform operation on
     * @param nSize new array size
     */
    public void setDatalinkArraySize(int index, int nSize) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setDatalinkArraySize(nSize);
        }
    }

    /**
     * Returns the datalink link size
     *
     * @param index tag to perform operation on
     * @return number of stored labels
     */
    public int getDatalinkArraySize(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getDatalinkArraySize();
        } else {
            return 0;
        }
    }


    /**
     * Returns the property value
     *
     * @param index     tag to perform operation on
     * @param dataindex data point index
     * @return the AxisLabelValue property value
     */
    public String getAxisLabelValue(int index, int dataindex) {

        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getAxisLabelValue(dataindex);
        } else {
            return "";
        }
    }

    /**
     * Sets the AxisLabelValue property value
     *
     * @param index     tag to perform operation on
     * @param dataindex data point index
     * @param strValue  label value
     */
    public void setAxisLabelValue(int index, int dataindex, String strValue) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setAxisLabelValue(dataindex, strValue);
        }
    }

    /**
     * Sets the axis label array to a specified size.  Should be called before setting values in the array
     *
     * @param index tag to perform operation on
     * @param nSize new array size
     */
    public void setAxisLabelArraySize(int index, int nSize) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setAxisLabelArraySize(nSize);
        }
    }

    /**
     * Gets the yDataset attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The yDataset value
     */
    public LHDataset getYDataset(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1];
        } else {
            return null;
        }
    }

    /**
     * Gets the enumeratedPenType attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The enumeratedPenType value
     */
    public int getEnumeratedPenType(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getEnumeratedPenType();
        } else {
            return 0;
        }
    }

    /**
     * Gets the active markerStyle attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The markerStyle value
     */
    public int getEnumeratedMarkerStyle(int index) {
        if (index > 0 && index <= 32) {
            // For these two chart types, the pen's marker style wins. If it is 0 the chart style
            // is used, and if that is also 0 the style falls back to 6, so a marker is always
            // drawn. For other types, pens with pen type 0 use the chart-wide style.
            if (getEnumeratedChartType() == ChartConstants.XY_CHART_TYPE
                    || getEnumeratedChartType() == ChartConstants.XYREGRESSION_CHART_TYPE) {
                int nActiveMarkerStyle = yDatasets[index - 1].getPenMarkerStyle();
                if (nActiveMarkerStyle == ChartConstants.MARKER_NONE) {
                    nActiveMarkerStyle = getMarkerStyle();
                    if (nActiveMarkerStyle == ChartConstants.MARKER_NONE) {
                        nActiveMarkerStyle = ChartConstants.MARKER_CROSS;
                    }
                }
                return nActiveMarkerStyle;
            } else {
                if (yDatasets[index - 1].getEnumeratedPenType() == ChartConstants.DEFAULT_PEN_TYPE) {
                    return getMarkerStyle();
                } else {
                    return yDatasets[index - 1].getPenMarkerStyle();
                }
            }
        } else {
            return getMarkerStyle();
        }
    }

    /**
     * Gets the penType attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The penType value
     */
    public String getPenType(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getPenType();
        } else {
            return "";
        }
    }

    /**
     * Sets the property value
     *
     * @param index  tag to perform operation on
     * @param newVal new PenType property value
     */
    public void setPenType(int index, String newVal) {
        // Names are matched case-insensitively against the custom pen type table. An unknown name
        // stores "" with enumerated type 0 rather than keeping the old value.
        if (index > 0 && index <= 32) {
            String strPenType = "";
            int nPenType = 0;
            for (int i = 0; i < ChartConstants.CUSTOMPEN_TYPES.length; i++) {
                if (ChartConstants.CUSTOMPEN_TYPES[i].equalsIgnoreCase(newVal)) {
                    strPenType = newVal;
                    nPenType = ChartConstants.CUSTOMPEN_PEN_TYPES[i];
                    break;
                }
            }
            yDatasets[index - 1].setPenType(strPenType);
            yDatasets[index - 1].setEnumeratedPenType(nPenType);
        }
    }

    /**
     * Gets the penMarkerStyle attribute of the ChartComponent object
     *
     * @param index tag to perform operation on
     * @return The penMarkerStyle value
     */
    public int getPenMarkerStyle(int index) {
        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getPenMarkerStyle();
        } else {
            return 0;
        }
    }

    /**
     * Sets the penMarkerStyle attribute of the ChartComponent object
     *
     * @param index  tag to perform operation on
     * @param newVal The new markerStyle value
     */
    public void setPenMarkerStyle(int index, int newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setPenMarkerStyle(newVal);
        }
    }


    /**
     * Chart types are numbered 1-based from their position in CHART_TYPES. An unrecognised name
     * leaves the current type unchanged.
     */
    public void setChartType(String newVal) {
        for (int i = 0; i < ChartConstants.CHART_TYPES.length; i++) {
            if (ChartConstants.CHART_TYPES[i].equalsIgnoreCase(newVal)) {
                strChartType = newVal;
                nChartType = i + 1;
                hasChartTypeChanged = true;
                break;
            }
        }
        // hasChartTypeChanged starts true and is never reset in this class. The details renderer
        // is therefore cleared on every call, including calls with an unknown name.
        if(hasChartTypeChanged) {
            mainChartPanel.getChartArea().clearDetailsRenderer();
        }
    }


    /**
     * Returns the property value
     *
     * @return the ChartType property value
     */
    public String getChartType() {
        return strChartType;
    }

    /**
     * Returns the property value as an enumerated type
     *
     * @return the ChartType property value as an enumerated type
     */
    public int getEnumeratedChartType() {
        return nChartType;
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowMouseTracking property value
     */
    public void setShowMouseTracking(boolean newVal) {
        // Tracking only exists in an applet, and never for the four chart types drawn without an X
        // axis. The label's visibility is updated to match either way.
        if (isApplet()) {
            switch (getEnumeratedChartType()) {
                case ChartConstants.PIE_CHART_TYPE:
                case ChartConstants.POLAR_CHART_TYPE:
                case ChartConstants.GAUGE_CHART_TYPE:
                case ChartConstants.RADAR_CHART_TYPE:
                    // these chart types do not support tracking labels
                    bShowMouseTracking = false;
                    break;
                default:
                    bShowMouseTracking = newVal;
            }
        } else {
            bShowMouseTracking = false;
        }
        trackingLabel.setVisible(bShowMouseTracking);
    }

    /**
     * Returns the property value
     *
     * @return the ShowMouseTracking property value
     */
    public boolean isShowMouseTracking() {
        // Outside an applet, the mouse-tracking getters always report false, whatever value is
        // stored.
        if (isApplet()) {
            return bShowMouseTracking;
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowMouseTrackingTagName property value
     */
    public void setShowMouseTrackingTagName(boolean newVal) {
        if (isApplet()) {
            bShowMouseTrackingTagName = newVal;
        }
    }

    /**
     * Returns the property value
     *
     * @return the ShowMouseTrackingTagName property value
     */
    public boolean isShowMouseTrackingTagName() {
        if (isApplet()) {
            return bShowMouseTrackingTagName;
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowMouseTrackingXValue property value
     */
    public void setShowMouseTrackingXValue(boolean newVal) {
        if (isApplet()) {
            bShowMouseTrackingXValue = newVal;
        }
    }

    /**
     * Returns the property value
     *
     * @return the ShowMouseTrackingXValue property value
     */
    public boolean isShowMouseTrackingXValue() {
        if (isApplet()) {
            return bShowMouseTrackingXValue;
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowMouseTrackingYValue property value
     */
    public void setShowMouseTrackingYValue(boolean newVal) {
        if (isApplet()) {
            bShowMouseTrackingYValue = newVal;
        }
    }

    /**
     * Returns the property value
     *
     * @return the ShowMouseTrackingYValue property value
     */
    public boolean isShowMouseTrackingYValue() {
        if (isApplet()) {
            return bShowMouseTrackingYValue;
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowMouseTrackingDatalinkValue property value
     */
    public void setShowMouseTrackingDatalinkValue(boolean newVal) {
        if (isApplet()) {
            bShowMouseTrackingDatalinkValue = newVal;
        }
    }

    /**
     * Returns the property value
     *
     * @return the ShowMouseTrackingDatalinkValue property value
     */
    public boolean isShowMouseTrackingDatalinkValue() {
        if (isApplet()) {
            return bShowMouseTrackingDatalinkValue;
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowMouseTrackingValues property value
     */
    public void setShowMouseTrackingValues(boolean newVal) {
        if (isApplet()) {
            bShowMouseTrackingValues = newVal;
        }
    }

    /**
     * Returns the property value
     *
     * @return the ShowMouseTrackingValues property value
     */
    public boolean isShowMouseTrackingValues() {
        if (isApplet()) {
            return bShowMouseTrackingValues;
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowMouseTrackingBackground property value
     */
    public void setShowMouseTrackingBackground(boolean newVal) {
        if (isApplet()) {
            bShowMouseTrackingBackground = newVal;
        }
    }

    /**
     * Returns the property value
     *
     * @return the ShowMouseTrackingBackground property value
     */
    public boolean isShowMouseTrackingBackground() {
        if (isApplet()) {
            return bShowMouseTrackingBackground;
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new ShowScooter property value
     */
    public void setShowScooter(boolean newVal) {
        if (isApplet()) {
            // Setting the scooter outside an applet is ignored entirely. The stored value is kept
            // unchanged.
            if (getEnumeratedChartType() == ChartConstants.PIE_CHART_TYPE || getEnumeratedChartType() == ChartConstants.POLAR_CHART_TYPE
                    || getEnumeratedChartType() == ChartConstants.GAUGE_CHART_TYPE || getEnumeratedChartType() == ChartConstants.RADAR_CHART_TYPE) {
                // these chart types do not support the scooter
                bShowScooter = false;
            } else {
                bShowScooter = newVal;
                if(isShowLegend()) {
                    // Passing a null point clears any values the legend was showing for the
                    // previous scooter position.
                    legend.updateForPoint(null);
                }
            }
        }
    }

    /**
     * Returns the property value
     *
     * @return the ShowScooter property value
     */
    public boolean isShowScooter() {
        if (isApplet()) {
            return bShowScooter;
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new ZeroBasedCenterline property value
     */
    public void setZeroBasedCenterline(boolean newVal) {
        bZeroBasedCenterline = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the ZeroBasedCenterline property value
     */
    public boolean isZeroBasedCenterline() {
        return bZeroBasedCenterline;
    }


    /**
     * Sets whether the legend is on top of chart area or to the right of chart area
     *
     * @param newVal true if legend should be on top, false otherwise
     */
    public void setLegendOnTop(boolean newVal) {
        bLegendOnTop = newVal;
        // The legend layout depends on bLegendOnTop when the orientation is 0, so it is reapplied
        // with the stored orientation.
        setLegendOrientation(legendOrientation);
    }

    private int legendOrientation;

    /**
     * Indicates whether the legend is required on top of the chart area or not
     *
     * @return true if the legend will be on top of the chart area, false otherwise
     */
    public boolean isLegendOnTop() {
        return bLegendOnTop;
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendShowValues property value
     */
    public void setLegendShowValues(boolean newVal) {
        getLegendComponent().setLegendShowValues(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendShowValues property value
     */
    public boolean isLegendShowValues() {
        return getLegendComponent().isLegendShowValues();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendShowTagName property value
     */
    public void setLegendShowTagName(boolean newVal) {
        getLegendComponent().setLegendShowTagName(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendShowTagName property value
     */
    public boolean isLegendShowTagName() {
        return getLegendComponent().isLegendShowTagName();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendShowTagDescription property value
     */
    public void setLegendShowTagDescription(boolean newVal) {
        getLegendComponent().setLegendShowTagDescription(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendShowTagDescription property value
     */
    public boolean isLegendShowTagDescription() {
        return getLegendComponent().isLegendShowTagDescription();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendUsePenColor property value
     */
    public void setLegendUsePenColor(boolean newVal) {
        getLegendComponent().setUsePenColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendUsePenColor property value
     */
    public boolean isLegendUsePenColor() {
        return getLegendComponent().isUsePenColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendLabelColor property value
     */
    public void setLegendLabelColor(Color newVal) {
        getLegendComponent().setLabelColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the LegendLabelColor property value
     */
    public Color getLegendLabelColor() {
        return getLegendComponent().getLabelColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new LegendDescriptionLabel property value
     */
    public void setLegendDescriptionLabel(String newVal) {
        getLegendComponent().setDescriptionLabel(newVal);
        updateTagDescriptionLabel();
    }

    /**
     * Returns the property value
     *
     * @return the LegendDescriptionLabel property value
     */
    public String getLegendDescriptionLabel() {
        return getLegendComponent().getDescriptionLabel();
    }

    /**
     * Sets the property value
     *
     * @param newVal new YAxisUsePenColor property value
     */
    public void setYAxisUsePenColor(boolean newVal) {
        getYAxis().setUsePenColor(newVal);
    }

    /**
     * Returns the property value
     *
     * @return the YAxisUsePenColor property value
     */
    public boolean isYAxisUsePenColor() {
        return getYAxis().isUsePenColor();
    }

    /**
     * Sets the property value
     *
     * @param newVal new UseScreenResolution property value
     */
    public void setUseScreenResolution(boolean newVal) {
        bUseScreenResolution = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the UseScreenResolution property value
     */
    public boolean isUseScreenResolution() {
        return bUseScreenResolution;
    }

    /**
     * Sets the property value
     *
     * @param newVal new GlobalAutoScale property value
     */
    public void setGlobalAutoScale(boolean newVal) {
        bGlobalAutoScale = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the GlobalAutoScale property value
     */
    public boolean isGlobalAutoScale() {
        return bGlobalAutoScale;
    }

    /**
     * Sets the property value
     *
     * @param newVal new ZeroBasedScale property value
     */
    public void setZeroBasedScale(boolean newVal) {
        // The flag is pushed into all 32 datasets, not only the assigned ones.
        bZeroBasedScale = newVal;
        for (int index = 0; index < 32; index++) {
        	yDatasets[index].setZeroBasedScale(bZeroBasedScale);
        }
    }

    /**
     * Returns the property value
     *
     * @return the ZeroBasedScale property value
     */
    public boolean isZeroBasedScale() {
        return bZeroBasedScale;
    }

    /**
     * Sets the property value
     *
     * @param newVal new GlobalServerScaling property value
     */
    public void setGlobalServerScaling(boolean newVal) {
        bGlobalServerScaling = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the GlobalServerScaling property value
     */
    public boolean isGlobalServerScaling() {
        return bGlobalServerScaling;
    }

    /**
     * Sets the property value
     *
     * @param newVal new GlobalMinRange property value
     */
    public void setGlobalMinRange(double newVal) {
        dGlobalMinRange = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the GlobalMinRange property value
     */
    public double getGlobalMinRange() {
        return dGlobalMinRange;
    }

    /**
     * Sets the property value
     *
     * @param newVal new GlobalMaxRange property value
     */
    public void setGlobalMaxRange(double newVal) {
        dGlobalMaxRange = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the GlobalMaxRange property value
     */
    public double getGlobalMaxRange() {
        return dGlobalMaxRange;
    }

    /**
     * Sets the property value
     *
     * @param newVal new UseGlobalRanges property value
     */
    public void setUseGlobalRanges(boolean newVal) {
        bUseGlobalRanges = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the UseGlobalRanges property value
     */
    public boolean isUseGlobalRanges() {
        return bUseGlobalRanges;
    }

    /**
     * Sets the property value
     *
     * @param newVal new GlobalDecimals property value
     */
    public void setGlobalDecimals(int newVal) {
        nGlobalDecimals = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the GlobalDecimals property value
     */
    public int getGlobalDecimals() {
        return nGlobalDecimals;
    }

    /** 
     * Sets the property value 
     *
     * @param newVal new UseGlobalDecimals property value 
     */
    public void setUseGlobalDecimals(boolean newVal) {
        bUseGlobalDecimals = newVal;
    }

    /** 
     * Returns the property value 
     *
     * @return the UseGlobalDecimals property value 
     */
    public boolean isUseGlobalDecimals() {
        return bUseGlobalDecimals;
    }




    /**
     * Returns the Target Items Vector
     *
     * @return the target items for this chart
     */
    public Vector<LHSelectionTarget> getTargetItemsVector() {
        return vTargetItems;
    }

    /**
     * Adds a feature to the SelectionTarget attribute of the ChartComponent object
     *
     * @param t The feature to be added to the SelectionTarget attribute
     */
    public void addSelectionTarget(LHSelectionTarget t) {
        vTargetItems.addElement(t);
    }

    public void clearSelectedPoint(){
        nLastSelectedPoint = 0;
        nLastSelectedTag = 0;
    }

    /**
     * Clears all selection targets for this chart component
     */
    public void clearSelectionTargets() {
        vTargetItems.removeAllElements();
    }

    /**
     * Rescale the data using the global and per-tag scaling settings
     */
    public void rescale() {

        // determine maximum range of scale based upon global and server scaling mode and then rescale
        double dGlobalMinDataValue = Double.MAX_VALUE;
        // The extremes start inverted, so that the first value replaces both. If no data is found
        // they remain at ±MAX_VALUE.
        double dGlobalMaxDataValue = -Double.MAX_VALUE;

        // A numeric X axis is fitted to the union of all X dataset ranges. Date axes and these
        // four chart types keep their own X range.
        if (!isTimeBasedAxis() && (nChartType != ChartConstants.XY_CHART_TYPE)
                && (nChartType != ChartConstants.XYREGRESSION_CHART_TYPE)
                && (nChartType != ChartConstants.REGRESSION_CHART_TYPE)
                && (nChartType != ChartConstants.STRIP_CHART_TYPE)) {
            for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                xDatasets[nTagNo].calculateRanges();
                if (xDatasets[nTagNo].getMinDataValue() < dGlobalMinDataValue) {
                    dGlobalMinDataValue = xDatasets[nTagNo].getMinDataValue();
                }
                if (xDatasets[nTagNo].getMaxDataValue() > dGlobalMaxDataValue) {
                    dGlobalMaxDataValue = xDatasets[nTagNo].getMaxDataValue();
                }
            }
            getXAxis().setMin(dGlobalMinDataValue, false);
            getXAxis().setMax(dGlobalMaxDataValue, true);
        }

        // Handle global decimals
        // ======================
        // If decimals for all tags is enabled, set the number of decimals for all tags to 
        // the global number of decimals.

        if(bUseGlobalDecimals){
            for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                yDatasets[nTagNo].setDecimals(nGlobalDecimals);
            }
        }

        // Handle global range and scaling modes
        // =====================================
        // If either global range or global autoscaling is enabled, then the same range will apply to
        // all tags.
        // If global range is disabled and server scaling is active, then server scaling will apply for all tags.

        // Global Range
        // ============
        // If global range is used, then allocate the specified global range to all ranges.

        if (bUseGlobalRanges) {

            for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                // turn off autoscaling and server scaling options
                yDatasets[nTagNo].setAutoScale(false);
                yDatasets[nTagNo].setUseServerScaling(false);

                // rescale with global min and global max
                yDatasets[nTagNo].setMinRange(dGlobalMinRange);
                yDatasets[nTagNo].setMaxRange(dGlobalMaxRange);
                yDatasets[nTagNo].rescale();

                // The effective range is set again after rescale, so that the global values are
                // what the axis finally reads.
                yDatasets[nTagNo].setEffectiveMinRange(dGlobalMinRange);
                yDatasets[nTagNo].setEffectiveMaxRange(dGlobalMaxRange);

            }
        } // Auto Scale
        // ===========
        // If auto scale is required, then calculate autoscaled ranges based upon data set.

        else {

            dGlobalMinDataValue = Double.MAX_VALUE;
            dGlobalMaxDataValue = -Double.MAX_VALUE;

            for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                yDatasets[nTagNo].calculateRanges();
                if (yDatasets[nTagNo].getMinDataValue() < dGlobalMinDataValue) {
                    dGlobalMinDataValue = yDatasets[nTagNo].getMinDataValue();
                }
                if (yDatasets[nTagNo].getMaxDataValue() > dGlobalMaxDataValue) {
                    dGlobalMaxDataValue = yDatasets[nTagNo].getMaxDataValue();
                }
            }

            // for chart type 1, widen the range to include the specification limits
            if(nChartType == ChartConstants.LINE_CHART_TYPE){

                if(isAllowSpecificationLimitAlarm()){

                    // find min of lower, center and upper line and find max of the same

                    double minFinalLimitValue = getMinFinalLimitValue();
                    double maxFinalLimitValue = getMaxFinalLimitValue();

                    if (dGlobalMinDataValue > minFinalLimitValue) {
                        dGlobalMinDataValue = minFinalLimitValue;
                    }

                    if (dGlobalMaxDataValue < maxFinalLimitValue) {
                        dGlobalMaxDataValue = maxFinalLimitValue;
                    }
                }
            }


            if (bGlobalAutoScale) {

                //////////////////////////////////////////////////////////////////////////////////
                // 1. calculate the order of magnitude of the span.
                // 2. move the minimum downwards to the next even multiple of the magnitude
                // 3. move the maximum upwards to the next even multiple of the magnitude
                // 4. For one sided plots (all positive or all negative or one-sided zero based applied ), set the other baseline to 0
                //////////////////////////////////////////////////////////////////////////////////

                if (dGlobalMinDataValue == Double.MAX_VALUE && dGlobalMaxDataValue == -Double.MAX_VALUE) {
                    dGlobalMinDataValue = 0.0d;
                    dGlobalMaxDataValue = 0.0d;
                } else {
                    double dEffectiveSpan;

                    // this could potentially go negative!
                    double dSpan = dGlobalMaxDataValue - dGlobalMinDataValue;
                    dEffectiveSpan = dSpan;

                    //////////////////////////////////////////////////////////////////////////////////
                    // calculate an effective span in order to handle 1-sided plots
                    // The effective span acts as if the plot contained a zero point
                    //////////////////////////////////////////////////////////////////////////////////

                    if (bZeroBasedScale && dGlobalMinDataValue > 0) {
                        dEffectiveSpan = dGlobalMaxDataValue;
                    }
                    if (bZeroBasedScale && dGlobalMaxDataValue < 0) {
                        dEffectiveSpan = -dGlobalMinDataValue;
                    }

                    // Step = 10^(round(log10(span))-1). For example, span 75 gives log10 1.875,
                    // rounded to 2, so the step is 10. Min 12 and max 87 give min increments
                    // floor(1.2)-1 = 0 and max increments floor(8.7)+1 = 9, which becomes 10, so
                    // the range is 0..100. A span of 0 takes log of 0 (negative infinity), which
                    // the int cast turns into Integer.MIN_VALUE.
                    int nMagnitude = (int) (Math.round(Math.log(dEffectiveSpan) / Math.log(10)) - 1);
                    double dActualGlobalMinDataValue = dGlobalMinDataValue;
                    double dActualGlobalMaxDataValue = dGlobalMaxDataValue;
                    int nMinIncrements = (int) (Math.floor(dGlobalMinDataValue / Math.pow(10, nMagnitude)) - 1);
                    int nMaxIncrements = (int) (Math.floor(dGlobalMaxDataValue / Math.pow(10, nMagnitude)) + 1);
                    if (nMinIncrements % 2 == 1) {
                        nMinIncrements--;
                    }

                    if (nMaxIncrements % 2 == 1) {
                        nMaxIncrements++;
                    }

                    dGlobalMinDataValue = nMinIncrements * Math.pow(10, nMagnitude);
                    dGlobalMaxDataValue = nMaxIncrements * Math.pow(10, nMagnitude);

                    // The zero-based check is applied first to the actual data and then to the
                    // snapped values, so that snapping below 0 cannot leave a positive plot with a
                    // negative baseline.
                    if (bZeroBasedScale && dActualGlobalMinDataValue >= 0) {
                        dGlobalMinDataValue = 0;
                    }

                    if (bZeroBasedScale && dActualGlobalMaxDataValue <= 0) {
                        dGlobalMaxDataValue = 0;
                    }

                    // snap it again if necessary
                    if (bZeroBasedScale && dGlobalMinDataValue >= 0) {
                        dGlobalMinDataValue = 0;
                    }

                    if (bZeroBasedScale && dGlobalMaxDataValue <= 0) {
                        dGlobalMaxDataValue = 0;
                    }

                }

                for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                    // turn off autoscaling and server scaling options to avoid duplicated autoscaling
                    yDatasets[nTagNo].setAutoScale(false);
                    yDatasets[nTagNo].setUseServerScaling(false);
                    yDatasets[nTagNo].setMinRange(dGlobalMinDataValue);
                    yDatasets[nTagNo].setMaxRange(dGlobalMaxDataValue);
                    yDatasets[nTagNo].rescale();
                    yDatasets[nTagNo].setEffectiveMinRange(dGlobalMinDataValue);
                    yDatasets[nTagNo].setEffectiveMaxRange(dGlobalMaxDataValue);
                }
            } // Server Scaling
            // ===============
            // Server scaling has been applied to all tags by setting the appropriate flag.

            else {
                // Enable server scaling for all tags so they are all in the same scaling mode
                if (bGlobalServerScaling) {
                    for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                        yDatasets[nTagNo].setUseServerScaling(true);
                    }
                }

                for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                    yDatasets[nTagNo].rescale();
                }
            }

        }

        // Special Case:
        // =============
        // For custom charts (CUSTOM_CHART_TYPE), each STACKEDBAR_PEN_TYPE tag's effective minimum and maximum
        // ranges must be set to the sums of the effective minimum and maximum ranges of all such tags

        if (nChartType == ChartConstants.CUSTOM_CHART_TYPE && !bUseGlobalRanges) {
            double dTotalMinRange = 0.0;
            double dTotalMaxRange = 0.0;
            int nTag;
            for (nTag = 1; nTag <= 32; nTag++) {
                if (isTagAssigned(nTag) && getEnumeratedPenType(nTag) == ChartConstants.STACKEDBAR_PEN_TYPE) {
                    dTotalMinRange += getYDataset(nTag).getEffectiveMinRange();
                    dTotalMaxRange += getYDataset(nTag).getEffectiveMaxRange();
                }
            }
            for (nTag = 1; nTag <= 32; nTag++) {
                if (isTagAssigned(nTag) && getEnumeratedPenType(nTag) == ChartConstants.STACKEDBAR_PEN_TYPE) {
                    getYDataset(nTag).setEffectiveMinRange(dTotalMinRange);
                    getYDataset(nTag).setEffectiveMaxRange(dTotalMaxRange);
                }
            }
        }


        // Set Range for Axis
        // ==================
        // The range must be set on the Y axis so that the transformer can do the appropriate scaling calculation
        if (nChartType != ChartConstants.STACKEDBAR_CHART_TYPE
                && nChartType != ChartConstants.AREA_CHART_TYPE
                && nChartType != ChartConstants.WATERFALL_CHART_TYPE) {
        	getYAxis().setMin(getEffectiveMinRange(getSelectedPen()));
        	getYAxis().setMax(getEffectiveMaxRange(getSelectedPen()));
        
        } else {
            double dMinTotal = Double.MAX_VALUE;
            double dMaxTotal = -Double.MAX_VALUE;

            if (bGlobalAutoScale) {

                int nDatapoints = determineMaxRowCount();

                if (getEnumeratedChartType() == ChartConstants.STACKEDBAR_CHART_TYPE
                        || getEnumeratedChartType() == ChartConstants.AREA_CHART_TYPE) {


                    // determine grand totals for total at each row and for all rows
                    for (int i = 0; i < nDatapoints; i++) {
                        double dTotalValue = 0.0;
                        double dNegativeTotalValue = 0.0;

                        // calculate total for this row for all tags
                        // the operation should ignore the code MIN_VALUE value to allow continuous plots


                        for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                            double dValue = yDatasets[nTagNo].getDataValueAt(i);
                            if (dValue != Double.MIN_VALUE) {
                                if(dValue >= 0.0){
                                    dTotalValue += dValue;
                                    if (dTotalValue < dMinTotal) {
                                        dMinTotal = dTotalValue;
                                    }
                                    if (dTotalValue > dMaxTotal) {
                                        dMaxTotal = dTotalValue;
                                    }
                                }else{
                                    dNegativeTotalValue += dValue;
                                    if(dNegativeTotalValue < dMinTotal){
                                        dMinTotal = dNegativeTotalValue;
                                    }
                                    if(dNegativeTotalValue  > dMaxTotal){
                                        dMaxTotal = dNegativeTotalValue;
                                    }
                                }
                            }
                        }
                    }

                    // no values found: fall back to zero

                    if (dMaxTotal == -Double.MAX_VALUE) {
                        dMaxTotal = 0;
                    }

                    if (dMinTotal == Double.MAX_VALUE) {
                        dMinTotal = 0;
                    }
                    
                    ////////////////////////////////////////////////////////////////////////////////////////
                    // just like autoscale
                    // 1. calculate the order of magnitude of the span.
                    // 2. move the minimum downwards to the next even multiple of the magnitude
                    // 3. move the maximum upwards to the next even multiple of the magnitude
                    // 4. For one sided plots (all positive or all negative or one-sided zero based applied ), set the other baseline to 0
                    ////////////////////////////////////////////////////////////////////////////////////////

                    double dSpan = dMaxTotal - dMinTotal;
                    // A zero span would break the logarithm below, so the range is widened to
                    // min..min+1.
                    if(dSpan == 0.0){
                        dMaxTotal = dMinTotal + 1.0;
                    }else {
                        double dEffectiveSpan = dSpan;

                        if (bZeroBasedScale && dMinTotal > 0) {
                            dEffectiveSpan = dMaxTotal;
                        }
                        if (bZeroBasedScale && dMaxTotal < 0) {
                            dEffectiveSpan = -dMinTotal;
                        }

                        int nMagnitude = (int) (Math.round(Math.log(dEffectiveSpan) / Math.log(10)) - 1);
                        double dActualMinTotal = dMinTotal;
                        double dActualMaxTotal = dMaxTotal;

                        // snap the range to even multiples of the magnitude
                        int nMinIncrements = (int) (Math.floor(dMinTotal / Math.pow(10, nMagnitude)) - 1);
                        if (nMinIncrements % 2 == 1) {
                            nMinIncrements--;
                        }
                        int nMaxIncrements = (int) (Math.floor(dMaxTotal / Math.pow(10, nMagnitude)) + 1);
                        if (nMaxIncrements % 2 == 1) {
                            nMaxIncrements++;
                        }

                        dMinTotal = nMinIncrements * Math.pow(10, nMagnitude);
                        dMaxTotal = nMaxIncrements * Math.pow(10, nMagnitude);

                        // zero based check
                        if (bZeroBasedScale && dActualMinTotal >= 0) {
                            dMinTotal = 0;
                        }
                        if (bZeroBasedScale && dActualMaxTotal <= 0) {
                            dMaxTotal = 0;
                        }
                    }
                }

                // Determine range from the running totals of each tag

                if(nChartType == ChartConstants.WATERFALL_CHART_TYPE)
                {

                    for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                        double dTotalValue = 0;
                        for (int i = 0; i < nDatapoints; i++) {
                            double dValue = yDatasets[nTagNo].getDataValueAt(i);

                            if(dValue != Double.MIN_VALUE) {
                                dTotalValue += dValue;
                                if (dTotalValue < dMinTotal) {
                                    dMinTotal = dTotalValue;
                                }
                                if (dTotalValue > dMaxTotal) {
                                    dMaxTotal = dTotalValue;
                                }
                            }
                        }

                    }


                    // no values found: fall back to zero
                    if (dMaxTotal == -Double.MAX_VALUE) {
                        dMaxTotal = 0;
                    }

                    if (dMinTotal == Double.MAX_VALUE) {
                        dMinTotal = 0;
                    }

                    double dSpan = dMaxTotal - dMinTotal;

                    // if max and min are equal, then it's a single value - we increase the span to avoid division by zero and a zero legend neighborhood 
                    if(dSpan == 0.0d){
                        dMaxTotal = dMinTotal + 1.0d;
                    }else {

                        double dEffectiveSpan = dSpan;

                        if (bZeroBasedScale && dMinTotal > 0) {
                            dEffectiveSpan = dMaxTotal;
                        }
                        if (bZeroBasedScale && dMaxTotal < 0) {
                            dEffectiveSpan = -dMinTotal;
                        }

                        int nMagnitude = (int) (Math.round(Math.log(dEffectiveSpan) / Math.log(10)) - 1);
                        double dActualMinTotal = dMinTotal;
                        double dActualMaxTotal = dMaxTotal;

                        // snap the range to multiples of the magnitude
                        dMinTotal = Math.floor(dMinTotal / Math.pow(10, nMagnitude)) * Math.pow(10, nMagnitude);
                        dMaxTotal = (Math.floor(dMaxTotal / Math.pow(10, nMagnitude)) + 1) * Math.pow(10, nMagnitude);

                        // add a step of headroom when the max is closer than 0.75 of a step to the top
                        if ((dMaxTotal - dActualMaxTotal) < 0.75 * Math.pow(10, nMagnitude)) {
                            dMaxTotal += Math.pow(10, nMagnitude);
                        }

                        // add a step below when the min is closer than 0.75 of a step to the bottom
                        if ((dActualMinTotal - dMinTotal) < 0.75 * Math.pow(10, nMagnitude)) {
                            dMinTotal -= Math.pow(10, nMagnitude);
                        }

                        // zero based check
                        if (bZeroBasedScale && dActualMinTotal >= 0) {
                            dMinTotal = 0;
                        }
                        if (bZeroBasedScale && dActualMaxTotal <= 0) {
                            dMaxTotal = 0;
                        }

                    }

                    for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                        // turn off autoscaling and server scaling options - we want to set the range for this tag manually
                        yDatasets[nTagNo].setAutoScale(false);
                        yDatasets[nTagNo].setUseServerScaling(false);
                        yDatasets[nTagNo].setMinRange(dMinTotal);
                        yDatasets[nTagNo].setMaxRange(dMaxTotal);
                        yDatasets[nTagNo].rescale();
                        yDatasets[nTagNo].setEffectiveMinRange(dMinTotal);
                        yDatasets[nTagNo].setEffectiveMaxRange(dMaxTotal);
                    }
                }
            } else {
                // Without global autoscale the totals are built from each tag's effective range.
                // Type 20 sums both ends; type 6 sums the maxima and takes the lowest minimum
                // (starting at 0); type 16 takes the widest range, also starting from 0..0.
                dMinTotal = 0;
                dMaxTotal = 0;
                if (getEnumeratedChartType() == ChartConstants.AREA_CHART_TYPE) {
                    for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                        dMinTotal += getEffectiveMinRange(nTagNo + 1);
                        dMaxTotal += getEffectiveMaxRange(nTagNo + 1);
                    }
                }
                if (getEnumeratedChartType() == ChartConstants.STACKEDBAR_CHART_TYPE) {
                    for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                        if (getEffectiveMinRange(nTagNo + 1) < dMinTotal) {
                            dMinTotal = getEffectiveMinRange(nTagNo + 1);
                        }
                        dMaxTotal += getEffectiveMaxRange(nTagNo + 1);
                    }
                }
                if (getEnumeratedChartType() == ChartConstants.WATERFALL_CHART_TYPE) {
                	for (int nTagNo = 0; nTagNo < nTagCount; nTagNo++) {
                        if (getEffectiveMinRange(nTagNo + 1) < dMinTotal) {
                            dMinTotal = getEffectiveMinRange(nTagNo + 1);
                        }
                        if (getEffectiveMaxRange(nTagNo + 1) > dMaxTotal) {
                            dMaxTotal = getEffectiveMaxRange(nTagNo + 1);
                        }
                    }
                }
            }

            getYAxis().setMin(dMinTotal);
            getYAxis().setMax(dMaxTotal);

        }
    }

    /**
     * The current X bounds are captured before the Y reset. For time-based queries, the X axis is
     * set back to those bounds and the query dates are resynced, instead of using the axis' own
     * full scale.
     */
    public void zoomFullScale() {
        long lXMin = (long) getXAxis().getMin();
        long lXMax = (long) getXAxis().getMax();
        if(hasMultipleYAxes()) {
        	LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
        	LHAxis[] rightAxes = mainChartPanel.getRightYAxes();

           	   int n = leftAxes.length;
        	   for(int i=0;i<n;i++) {
			leftAxes[i].zoomFullScale();
	           }
	        
	       int n1 = rightAxes.length;
    	       for(int i=0;i<n1;i++) {
			rightAxes[i].zoomFullScale();
           		}
        } else {
            getYAxis().zoomFullScale();
        }


        if (query.isTimeBasedQuery()) {
            getXAxis().setMin(lXMin, false);
            getXAxis().setMax(lXMax, true);
            query.syncDates(lXMin, lXMax);
        } else {
            getXAxis().zoomFullScale();
        }
    }

    /**
     * Indicates if the current view is zoomed or not
     *
     * @return true if zooming is active
     */
    public boolean isZoomDefined() {
        return bZoomDefined;
    }

    /**
     * Sets the property value
     *
     * @param newVal new ZoomDefined property value
     */
    public void setZoomDefined(boolean newVal) {
        bZoomDefined = newVal;
    }

    /**
     * Zooms in the XY values of the rectangle the user currently selected
     */
    public void zoomToCursor() {

        if(getLogger().isDebug()) {
	        getLogger().debug("zoom defined: " + bZoomDefined);
	        getLogger().debug("selection rect: " + rectSelection);
        }

        // Requires both a defined zoom and a rectangle. The rectangle is cleared at the end, so
        // each selection zooms only once.
        if (bZoomDefined && rectSelection != null) {

            int chartWidth = getChartArea().getBounds().width;
            int chartHeight = getChartArea().getBounds().height;
            int chartX = getChartArea().getBounds().x;
            int chartY = getChartArea().getBounds().y;
            int selectionBoxWidth = rectSelection.width;
            int selectionBoxHeight = rectSelection.height;
            int selectionBoxY = rectSelection.y;
            int selectionBoxX = rectSelection.x;

            double yBase;
            double ySpan;
            double xBase;
            double xSpan;

            // The selection is in component coordinates, so the legend and tracking label heights
            // above the chart are subtracted first.
            selectionBoxY = adjustYPoint(selectionBoxY);

            // The fractions are measured from the bottom of the chart, because Y values grow
            // upwards. For example, height 400 at y 0 with a box at y 100, height 100 gives base
            // (400-200)/400 = 0.5 and span 0.25.
            yBase = (float) (chartHeight + chartY - (selectionBoxHeight + selectionBoxY)) / chartHeight;
            ySpan = (float) selectionBoxHeight / chartHeight;

            xBase = (float) (selectionBoxX - chartX) / chartWidth;
            xSpan = (float) selectionBoxWidth / chartWidth;

            if (yBase < 0) {
                yBase = 0;
            }
            if (xBase < 0) {
                xBase = 0;
            }

            double dNewZoomMin;
            double dNewZoomMax;

            // y axis

            dNewZoomMin = getYAxis().getZoomMin() + yBase * getYAxis().getZoomSpan();
            dNewZoomMax = dNewZoomMin + ySpan * getYAxis().getZoomSpan();

            if(getLogger().isDebug()) {
                getLogger().debug("y axis zoom min: " + dNewZoomMin);
                getLogger().debug("y axis zoom max: " + dNewZoomMax);
            }

            // apply the zoom to all y axes
            LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
            LHAxis[] rightAxes = mainChartPanel.getRightYAxes();

                int n = leftAxes.length;
            for(int i=0;i<n;i++) {
                leftAxes[i].setZoomMin(dNewZoomMin);
                leftAxes[i].setZoomMax(dNewZoomMax);
            }

                n = rightAxes.length; 
            for(int i=0;i<n;i++) {
                rightAxes[i].setZoomMin(dNewZoomMin);
                rightAxes[i].setZoomMax(dNewZoomMax);
            }

            // x  axis

            dNewZoomMin = getXAxis().getZoomMin() + xBase * getXAxis().getZoomSpan();
            dNewZoomMax = dNewZoomMin + xSpan * getXAxis().getZoomSpan();
            getXAxis().setZoomMin(dNewZoomMin);

            // prevent duplicate value zoom
            if (dNewZoomMax - dNewZoomMin < 1) {
                dNewZoomMax = dNewZoomMin + 1;
            }

            getXAxis().setZoomMax(dNewZoomMax);

            if(getLogger().isDebug()) {
                getLogger().debug("x axis zoom min: " + dNewZoomMin);
                getLogger().debug("x axis zoom max: " + dNewZoomMax);
            }

            // The query is dereferenced here before the null check below, so it must not be null
            // at this point.
            if (query.isTimeBasedQuery()) {
                query.syncDates((long)getXAxis().getScaledMin(), (long)getXAxis().getScaledMax());
            }

            if (query != null) {
                query.resetTimePeriod();
            }

            rectSelection = null;
        }
    }

    /**
     * Converts a component Y coordinate to chart-area space. The legend height is only subtracted
     * when a non-popup legend is shown on top.
     */
    private int adjustYPoint(int y) {
        // adjust for additional chart components overlayed in the upper block
        int legendHeight = 0;
        if (legend != null && legend.isVisible() && !isShowLegendAsPopup()) {
            // only count height of legend if on top
            if (isLegendOnTop() && isShowLegend()) {
                legendHeight = legend.getHeight();
            }
        }
        int trackingLabelHeight = 0;

        if (trackingLabel.isVisible()) {
            trackingLabelHeight = trackingLabel.getMaxHeight() + 1;
        }            
        y = y - legendHeight - trackingLabelHeight;
        return y;
    }

    /**
     * Logs the selection rectangle converted to X time values and Y values of pen 1. It is only
     * used for debugging.
     */
    private void debugRectanglePoints(Rectangle rect) {

        if(rect != null) {

            int selectionBoxWidth = rect.width;
            int selectionBoxHeight = rect.height;
            int selectionBoxY = rect.y;
            int selectionBoxX = rect.x;


            selectionBoxY = adjustYPoint(selectionBoxY);

            double valueStartX = getTransformer().xValueAt(selectionBoxX);
            double valueEndX = getTransformer().xValueAt(selectionBoxX + selectionBoxWidth);

            double valueStartY = getTransformer().yValueAt(1, selectionBoxY);
            double valueEndY = getTransformer().yValueAt(1, selectionBoxHeight + selectionBoxY);

            getLogger().debug("startX (converted): " +
                    TimeUtil.timeToFormattedString((long) valueStartX, "MM/dd/yyyy HH:mm:ss"));
            getLogger().debug("endX (converted): " +
                    TimeUtil.timeToFormattedString((long) valueEndX, "MM/dd/yyyy HH:mm:ss"));

            getLogger().debug("startY: " + valueStartY);
            getLogger().debug("endY: " + valueEndY);
        }
    }


    /**
     * Zooms the view by the percentage values in each direction
     *
     * @param dHorizontal The percentage amount to zoom, horizontally
     * @param dVertical   The percentage amount to zoom, vertically
     */
    public void zoomBox(double dHorizontal, double dVertical) {

        double dWidth = getXAxis().getZoomMax() - getXAxis().getZoomMin();
        double dCenterX = (getXAxis().getZoomMax() + getXAxis().getZoomMin()) / 2.0;

        if (dVertical != 100) {
            if(hasMultipleYAxes()) {

                double dHeight = 0.0;
                double dCenterY = 0.0;

                LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
                LHAxis[] rightAxes = mainChartPanel.getRightYAxes();

                 int n = leftAxes.length;
                 for(int i=0;i<n;i++) {
                    dHeight = leftAxes[i].getZoomMax() - leftAxes[i].getZoomMin();
                    dCenterY = (leftAxes[i].getZoomMax() + leftAxes[i].getZoomMin()) / 2.0;
                    leftAxes[i].setZoomMin(dCenterY - dVertical * dHeight / 200.0);
                    leftAxes[i].setZoomMax(dCenterY + dVertical * dHeight / 200.0);
                 }
        
                n =  rightAxes.length;
                for(int i=0;i<n;i++) {
                    dHeight = rightAxes[i].getZoomMax() - rightAxes[i].getZoomMin();
                    dCenterY = (rightAxes[i].getZoomMax() + rightAxes[i].getZoomMin()) / 2.0;
                    rightAxes[i].setZoomMin(dCenterY - dVertical * dHeight / 200.0);
                    rightAxes[i].setZoomMax(dCenterY + dVertical * dHeight / 200.0);
                 }

            } else {

                double dHeight = getYAxis().getZoomMax() - getYAxis().getZoomMin();
                double dCenterY = (getYAxis().getZoomMax() + getYAxis().getZoomMin()) / 2.0;

                getYAxis().setZoomMin(dCenterY - dVertical * dHeight / 200);
                getYAxis().setZoomMax(dCenterY + dVertical * dHeight / 200);
            }
        }

        if (dHorizontal != 100) {
            getXAxis().setZoomMin(dCenterX - dHorizontal * dWidth / 200);
            getXAxis().setZoomMax(dCenterX + dHorizontal * dWidth / 200);
            // Changing the X window clears the query's time period; a vertical-only zoom leaves it
            // intact.
            if (query != null) {
                query.resetTimePeriod();
            }
        }

    }

    /**
     * Returns the property
     *
     * @return the current x axis Zoom min value (used to track zooming)
     */
    public double getXAxisZoomMin() {
        return getXAxis().getZoomMin();
    }

    /**
     * Returns the property
     *
     * @return the current x axis Zoom max value (used to track zooming)
     */
    public double getXAxisZoomMax() {
        return getXAxis().getZoomMax();
    }

    /**
     * Sets the property
     *
     * @param newVal set the x axis zoom min
     */
    public void setXAxisZoomMin(double newVal) {
            getXAxis().setZoomMin(newVal);
    }

    /**
     * Sets the property value
     *
     * @param newVal set the x axis zoom max
     */
    public void setXAxisZoomMax(double newVal) {
            getXAxis().setZoomMax(newVal);
    }

    /**
     * Returns the property
     *
     * @return the current y axis Zoom min value (used to track zooming)
     */
    public double getYAxisZoomMin() {
        return getYAxis().getZoomMin();
    }

    /**
     * Returns the property value
     *
     * @return the current y axis Zoom max value (used to track zooming)
     */
    public double getYAxisZoomMax() {
        return getYAxis().getZoomMax();
    }

    /**
     * Sets the property value
     *
     * @param newVal set the y axis zoom min
     */
    public void setYAxisZoomMin(double newVal) {
    	if(hasMultipleYAxes()) {

    	 LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
    	 LHAxis[] rightAxes = mainChartPanel.getRightYAxes();

				
           int n = leftAxes.length;
                for(int i=0;i<n;i++) {
                    	leftAxes[i].setZoomMin(newVal);
                	}

               int n1 = rightAxes.length; 
                      for(int i=0;i<n1;i++) {
                    	rightAxes[i].setZoomMin(newVal);
                    	}
    			       	
    	} else {
	    getYAxis().setZoomMin(newVal);
    	}
    }

    /**
     * Sets the property
     *
     * @param newVal set the y axis zoom max
     */
    public void setYAxisZoomMax(double newVal) {
    	if(hasMultipleYAxes()) {

    	 LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
    	 LHAxis[] rightAxes = mainChartPanel.getRightYAxes();

			
           int n = leftAxes.length;
                for(int i=0;i<n;i++) {
                    	leftAxes[i].setZoomMax(newVal);
                    	}

           int n1 = rightAxes.length;
                for(int i=0;i<n1;i++) {
                    	rightAxes[i].setZoomMax(newVal);
                    	}
        
    	} else {  
            getYAxis().setZoomMax(newVal);
    	}

    }


    /**
     * Scroll the y View by a percentage
     *
     * @param dVertical The percentage amount to scroll, vertically
     */
    public void scrollView(double dVertical) {
        double dHeight;

        if(hasMultipleYAxes()) {
    LHAxis[] leftAxes = mainChartPanel.getLeftYAxes();
    LHAxis[] rightAxes = mainChartPanel.getRightYAxes();

       dHeight = 0.0;

       int n = leftAxes.length;
      for(int i=0;i<n;i++) {
         dHeight = leftAxes[i].getZoomMax() - leftAxes[i].getZoomMin();
         leftAxes[i].setZoomMin(leftAxes[i].getZoomMin() + dVertical * dHeight / 100, false);
         leftAxes[i].setZoomMax(leftAxes[i].getZoomMax() + dVertical * dHeight / 100, true);
       }

      n = rightAxes.length;
      for(int i=0;i<n;i++) {
         dHeight = rightAxes[i].getZoomMax() - rightAxes[i].getZoomMin();

         rightAxes[i].setZoomMin(rightAxes[i].getZoomMin() + dVertical * dHeight / 100, false);
         rightAxes[i].setZoomMax(rightAxes[i].getZoomMax() + dVertical * dHeight / 100, true);
      }
        }
        else {

        dHeight = getYAxis().getZoomMax() - getYAxis().getZoomMin();

            getYAxis().setZoomMin(getYAxis().getZoomMin() + dVertical * dHeight / 100, false);
            getYAxis().setZoomMax(getYAxis().getZoomMax() + dVertical * dHeight / 100, true);
        }
    }

    /**
     * Scrolls the current view by the percentage values in each direction
     *
     * @param dHorizontal The percentage amount to scroll, horizontally
     * @param dVertical   The percentage amount to scroll, vertically
     */
    public void scrollBox(double dHorizontal, double dVertical) {
        scrollDate(dHorizontal);
        scrollView(dVertical);
    }

    /**
     * @return chart width in milliseconds
     */
    public long getChartWidth() {
        return query.getLongEndDate() - query.getLongStartDate();
    }

    /**
     * Scrolls the query dates and the date axis by a percentage
     *
     * @param percentage The percentage amount to scroll
     */

    public void scrollDate(double percentage) {

        // The query dates always scroll. The axis window only follows when the X axis is a date
        // axis.
        query.scrollDate(percentage);
        if (getXAxis() instanceof LHDateAxis) {
            double dWidth = getXAxis().getZoomMax() - getXAxis().getZoomMin();
            getXAxis().setZoomMin(getXAxis().getZoomMin() + percentage * dWidth / 100, false);
            getXAxis().setZoomMax(getXAxis().getZoomMax() + percentage * dWidth / 100, true);
        }
        query.resetTimePeriod();
    }


    /**
     * Sets the property value
     *
     * @param newVal new EnableItemSelection property value
     */
    public void setEnableItemSelection(boolean newVal) {
        bEnableItemSelection = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the EnableItemSelection property value
     */
    public boolean isEnableItemSelection() {
        return bEnableItemSelection;
    }

    /**
     * Sets the property value
     *
     * @param newVal new EnableDoubleClickRefresh property value
     */
    public void setEnableDoubleClickRefresh(boolean newVal) {
        bEnableDoubleClickRefresh = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the EnableDoubleClickRefresh property value
     */
    public boolean isEnableDoubleClickRefresh() {
        return bEnableDoubleClickRefresh;
    }

    /**
     * Sets the property value
     *
     * @param newVal new AutoRefresh property value
     */
    public void setEnableAutoRefresh(boolean newVal) {
        bEnableAutoRefresh = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the AutoRefresh property value
     */
    public boolean isEnableAutoRefresh() {
        return bEnableAutoRefresh;
    }


    /**
     * Sets the property value
     *
     * @param newVal new EnableMenu property value
     */
    public void setEnableMenu(boolean newVal) {
        bEnableMenu = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the EnableMenu property value
     */
    public boolean isEnableMenu() {
        return bEnableMenu;
    }

    /**
     * Sets the enableDisplayTemplateLoad attribute of the ChartComponent object
     *
     * @param newVal The new enableDisplayTemplateLoad value
     */
    public void setEnableDisplayTemplateLoad(boolean newVal) {
        bEnableDisplayTemplateLoad = newVal;
    }

    /**
     * Gets the enableDisplayTemplateLoad attribute of the ChartComponent object
     *
     * @return The enableDisplayTemplateLoad value
     */
    public boolean isEnableDisplayTemplateLoad() {
        return bEnableDisplayTemplateLoad;
    }

    /**
     * Sets the enableDisplayTemplateSave attribute of the ChartComponent object
     *
     * @param newVal The new enableDisplayTemplateSave value
     */
    public void setEnableDisplayTemplateSave(boolean newVal) {
        bEnableDisplayTemplateSave = newVal;
    }

    /**
     * Gets the enableDisplayTemplateSave attribute of the ChartComponent object
     *
     * @return The enableDisplayTemplateSave value
     */
    public boolean isEnableDisplayTemplateSave() {
        return bEnableDisplayTemplateSave;
    }


    /**
     * Sets the property value
     *
     * @param newVal new EnableQueryTemplateLoad property value
     */
    public void setEnableQueryTemplateLoad(boolean newVal) {
        bEnableQueryTemplateLoad = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the EnableQueryTemplateLoad property value
     */
    public boolean isEnableQueryTemplateLoad() {
        return bEnableQueryTemplateLoad;
    }

    /**
     * Sets the property value
     *
     * @param newVal new EnableQueryTemplateSave property value
     */
    public void setEnableQueryTemplateSave(boolean newVal) {
        bEnableQueryTemplateSave = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the EnableQueryTemplateSave property value
     */
    public boolean isEnableQueryTemplateSave() {
        return bEnableQueryTemplateSave;
    }


    /**
     * Sets the property value
     *
     * @param newVal new EnableSaveAs property value
     */
    public void setEnableSaveAs(boolean newVal) {
        if (isApplet()) {
            getApplet().setEnableSaveAs(newVal);
        }
    }

    /**
     * Returns the property value
     *
     * @return the EnableSaveAs property value
     */
    public boolean isEnableSaveAs() {
        if (isApplet()) {
            return getApplet().isEnableSaveAs();
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new EnableShowDetail property value
     */
    public void setEnableShowDetail(boolean newVal) {
        if (isApplet()) {
            getApplet().setEnableShowDetail(newVal);
        }
    }

    /**
     * Returns the property value
     *
     * @return the EnableShowDetail property value
     */
    public boolean isEnableShowDetail() {
        if (isApplet()) {
            return getApplet().isEnableShowDetail();
        } else {
            return false;
        }
    }

    /**
     * Sets the property value
     *
     * @param newVal new EnableQueryProperties property value
     */
    public void setEnableQueryProperties(boolean newVal) {
        bEnableQueryProperties = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the EnableQueryProperties property value
     */
    public boolean isEnableQueryProperties() {
        return bEnableQueryProperties;
    }

    /**
     * Sets the property value
     *
     * @param newVal new EnableDisplayProperties property value
     */
    public void setEnableDisplayProperties(boolean newVal) {
        bEnableDisplayProperties = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the EnableDisplayProperties property value
     */
    public boolean isEnableDisplayProperties() {
        return bEnableDisplayProperties;
    }

    /**
     * Sets the property value
     *
     * @param newVal new EnableLegendClick property value
     */
    public void setEnableLegendClick(boolean newVal) {
        bEnableLegendClick = newVal;
    }

    /**
     * Returns the property value
     *
     * @return the EnableLegendClick property value
     */
    public boolean isEnableLegendClick() {
        return bEnableLegendClick;
    }


    /**
     * Clears the point counts of all 32 X and Y slots, whether or not they are assigned.
     */
    public void resetDatasets() {
        for (int i = 1; i <= 32; i++) {
            getXDataset(i).resetNumberOfDataPoints();
            getYDataset(i).resetNumberOfDataPoints();
        }
    }

    /**
     * @return last selected legend tag (Y Axis)
     */
    public int getLastSelectedTag() {
        return nLastSelectedTag;
    }


    /**
     * @return last selected legend point (X Axis)
     */
    public int getLastSelectedPoint() {
        return nLastSelectedPoint;
    }

    public void setLastSelectedTag(int nTag){
        this.nLastSelectedTag = nTag;

    }

    public void setLastSelectedPoint(int nPoint){
        this.nLastSelectedPoint = nPoint;

    }

    /**
     * The selection is stored before the event is fired, so that listeners can read it back
     * through getLastSelectedTag and getLastSelectedPoint. getApplet() is dereferenced, so this
     * needs an applet parent.
     */
    public void selectedPointChanged(int nTag, int nPoint) {
        nLastSelectedTag = nTag;
        nLastSelectedPoint = nPoint;
        getApplet().fireChartSelectionEvent();

        getApplet().update(false);
    }

    public void selectedPointDoubleClicked(int nTag, int nPoint) {

        nLastSelectedTag = nTag;
        nLastSelectedPoint = nPoint;

        getApplet().selectedPointDoubleClicked();
    }


    /**
     * Gets the initialUpdate attribute of the ChartComponent object
     *
     * @return The initialUpdate value
     */
    public boolean isInitialUpdate() {
        return bInitialUpdate;
    }

    /**
     * Sets the initialUpdate attribute of the ChartComponent object
     *
     * @param value The new initialUpdate value
     */
    public void setInitialUpdate(boolean value) {
        bInitialUpdate = value;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    /**
     * Removes a property change listener
     *
     * @param l the listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    /**
     * Tracking only follows the mouse while the legend has a selected pen.
     */
    protected void showCurrentPoint(int nPoint, int nIndex) {
        if (getLegendComponent().hasSelectedPen()) {
            trackingLabel.showCurrentPoint(nPoint, nIndex);
        }
    }

    protected void showCurrentLocation(Point p) {

        if (getLegendComponent().hasSelectedPen()) {
            trackingLabel.setPoint(p);
        }
        if (isShowLegend()) {
            legend.updateForPoint(p);
        }

    }

    /**
     * @return pixel height of tracking label
     */
    public int getTrackingLabelHeight() {
        return trackingLabel.getSize().height;
    }

    /**
     * @return true if the tracking label is on, or false otherwise
     */
    public boolean isTrackingLabelVisible() {
        if (trackingLabel == null) {
            return false;
        }
        return trackingLabel.isVisible() && trackingLabel.getSize().height > 0;
    }

    public void clearMouseTrackingLabel() {
        trackingLabel.setText(null);
    }


    /**
     * Declared with an initialiser, so it exists before the constructor body runs, like every
     * field initialiser.
     */
    private MouseTrackingLabel trackingLabel = new MouseTrackingLabel(this);


    /**
     * process an event coming from the time bar
     *
     * @param event the time bar event
     */
    public void processEvent(TimeBarEvent event) {

        getLogger().debug("chartComponent processEvent: " + event);
        switch (event.getType()) {

            case TimeBarEvent.SHOW_CURRENT:
                // we need to update our current dates to today
                query.updateDateToCurrentTime();
                getApplet().update(true);
                break;
            case TimeBarEvent.SKIP_NEXT:
            case TimeBarEvent.NEXT:
            case TimeBarEvent.PREV:
            case TimeBarEvent.SKIP_PREV:

                scrollDate( (Double) event.getValue());
                getApplet().update(true);
                break;

            case TimeBarEvent.START_DATE:

                // For types 5 and 6 the event value must be a Long, and for types 1-4 a Double.
                // Any other value type fails the cast.
                Long cal = (Long) event.getValue();
                if (getXAxis() instanceof LHDateAxis) {
                    getXAxis().zoomFullScale();
                    getXAxis().setMin(cal.doubleValue());
                }
                if (query.isTimeBasedQuery())
                    query.syncStartDate(cal);
                query.resetTimePeriod();
                getApplet().update(true);
                break;

            case TimeBarEvent.END_DATE:

                Long cal2 = (Long) event.getValue();
                if (getXAxis() instanceof LHDateAxis) {
                    getXAxis().zoomFullScale();
                    getXAxis().setMax(cal2.doubleValue());
                }
				if (query.isTimeBasedQuery())
                    query.syncEndDate(cal2);
                query.resetTimePeriod();
                getApplet().update(true);
                break;

            case TimeBarEvent.ZOOM_IN:

                zoomToCursor();
                // Zoom events only refetch data when updateDataOnZoom is set.
                getApplet().update(updateDataOnZoom);
                break;

            case TimeBarEvent.ZOOM_OUT:
                zoomFullScale();
                getApplet().update(updateDataOnZoom);
                break;
        }

        getApplet().invalidate();
        getApplet().repaint();
    }


    /**
     * @return the Applet that owns this chart ( if loaded from a WebPage), or null
     *         if we are running in a stand-alone mode
     */
    public ChartApplet getApplet() {
        if (parentComponent instanceof ChartApplet) {
            return (ChartApplet) parentComponent;
        }
        return null;
    }

    public String getQueryDateFormat() {
        return query.getDateFormat();
    }

    /**
     * Returns null outside an applet. Errors are logged and rethrown to the caller.
     */
    public ResultModel getResultModel(boolean update) throws Exception {
        ResultModel resultsModel = null;
        if (isApplet()) {
            try {
                resultsModel = getApplet().getResultModel(update);
            } catch (Exception e) {
                getApplet().getLogger().error("Error updating", e);
                throw e;
            }
        }
        return resultsModel;

    }

    /**
     * For these three chart types the axis change is not applied to the query; the end date is
     * kept. For other types, a max of 0 resets the end date to 0, and any other value becomes the
     * new end.
     */
    public void axisMaxChange(double max) {

        long lEnd;
        long val = 0;
        if(getEnumeratedChartType() == ChartConstants.XY_CHART_TYPE ||
           getEnumeratedChartType() == ChartConstants.XYREGRESSION_CHART_TYPE ||
           getEnumeratedChartType() == ChartConstants.REGRESSION_CHART_TYPE){
          val = query.getLongEndDate();
        }
        else {
            if (max != 0) {
                lEnd = query.getLongEndDate();
                if (lEnd != max) {
                    val = (long) max;
                }
                else {
                    val = lEnd;
                }
            }

            query.syncEndDate(val);
        }

        if (isApplet())
            getApplet().getTimeBar().setTimes(query);
    }

    /**
     * This mirrors axisMaxChange for the start date, with the same rule that 0 maps to 0.
     */
    public void axisMinChange(double min) {

        long val = 0;
        long lStart;
        if(getEnumeratedChartType() == ChartConstants.XY_CHART_TYPE ||
           getEnumeratedChartType() == ChartConstants.XYREGRESSION_CHART_TYPE ||
           getEnumeratedChartType() == ChartConstants.REGRESSION_CHART_TYPE){
            val = query.getLongStartDate();
        }
        else {
            if (min != 0) {
                lStart = query.getLongStartDate();
                if (lStart != min) {
                    val = (long) min;
                }
                else {
                    val = lStart;
                }
            }

            query.syncStartDate(val);
        }
        if (isApplet())
            getApplet().getTimeBar().setTimes(query);
    }

    /**
     * @return the DataQuery that generates data for this chart
     */
    public DataQuery getQueryObject() {
        return query;
    }

    public MainChartPanel getMainChartPanel() {
        return mainChartPanel;
    }

    public void resetAxisLabelRotations() {

    	LHAxis[] leftYAxis = mainChartPanel.getLeftYAxes();
    	LHAxis[] rightYAxis = mainChartPanel.getRightYAxes();
    	
           int n = leftYAxis.length;
           for(int i=0;i<n;i++) {
		if (leftYAxis[i].isAutoRotateLabels()) {
			leftYAxis[i].setLabelRotation(0.0d);
		}
           }

	   int n1 = rightYAxis.length;
           for(int i=0;i<n1;i++) {
		if (rightYAxis[i].isAutoRotateLabels()) {
			rightYAxis[i].setLabelRotation(0.0d);
		}
	   }

        if (mainChartPanel.getXAxis().isAutoRotateLabels()) {
            mainChartPanel.getXAxis().setLabelRotation(0.0d);
        }
    }

    public boolean isAutoDistributePens() {
        return autoDistributePens;
    }

    public void setAutoDistributePens(boolean autoDistributePens) {
        this.autoDistributePens = autoDistributePens;
        checkLegend();
    }

    /**
     * The legend selection listeners are rebuilt from scratch, so repeated calls do not stack
     * listeners. The legend is only selectable when legend clicks are enabled.
     */
    private void checkLegend() {
        if(isShowLegend()) {
            legend.setSelectable(false);
            legend.clearLegendSelectionListeners();

            if(isEnableLegendClick()){
                legend.setSelectable(true);
                legend.setupLegendSelectionListener();
            }


        }
    }

    public boolean isShowXAxisLabel() {
        return showXAxisLabel;
    }

    public void setShowXAxisLabel(boolean showXAxisLabel) {
        this.showXAxisLabel = showXAxisLabel;
        getXAxis().setShowAxisLabel(showXAxisLabel);
    }

    public boolean isAllowMultipleYAxes() {
        return allowMultipleYAxes;
    }

    public void setAllowMultipleYAxes(boolean allowMultipleYAxes) {
        this.allowMultipleYAxes = allowMultipleYAxes;
    }

    public int getXAxisRotationAngle() {
        return xAxisRotationAngle;
    }

    /**
     * The angle is stored in degrees and converted to radians for the axis. For example, 90
     * becomes pi/2.
     */
    public void setXAxisRotationAngle(int axisRotationAngle) {
        this.xAxisRotationAngle=axisRotationAngle;
        getXAxis().setLabelRotation(axisRotationAngle * (Math.PI/180.0));
    }

    public int getYAxisRotationAngle() {
        return yAxisRotationAngle;
    }

    public void setYAxisRotationAngle(int axisRotationAngle) {
        this.yAxisRotationAngle=axisRotationAngle;
        getYAxis().setLabelRotation(axisRotationAngle * (Math.PI/180.0));
    }

    public boolean isShowYAxisLabel() {
        return showYAxisLabel;
    }

    public void setShowYAxisLabel(boolean showYAxisLabel) {
        this.showYAxisLabel = showYAxisLabel;
        getYAxis().setShowAxisLabel(showYAxisLabel);
    }

    public boolean isUsePenNameForXAxisLabel() {
        return usePenNameForXAxisLabel;
    }

    public void setUsePenNameForXAxisLabel(boolean usePenNameForXAxisLabel) {
        this.usePenNameForXAxisLabel = usePenNameForXAxisLabel;
        getXAxis().setUseTagAsAxisLabel(usePenNameForXAxisLabel);
    }

    public boolean isUsePenNameForYAxisLabel() {
        return usePenNameForYAxisLabel;
    }

    public void setUsePenNameForYAxisLabel(boolean usePenNameForYAxisLabel) {
        this.usePenNameForYAxisLabel = usePenNameForYAxisLabel;
        getYAxis().setUseTagAsAxisLabel(usePenNameForYAxisLabel);
    }

    public int getMarkerValueSpread() {
        return markerValueSpread;
    }

    public void setMarkerValueSpread(int markerValueSpread) {
        this.markerValueSpread = markerValueSpread;
    }

    public boolean isShowValueByMarker() {
        return showValueByMarker;
    }

    public void setShowValueByMarker(boolean showValueByMarker) {
        this.showValueByMarker = showValueByMarker;
    }
    
    private boolean autoRotateMarkerLabels = false;

    public String getYAxisLabel() {
        return getYAxis().getAxisLabel();
    }

    public void setYAxisLabel(String label) {
        getYAxis().setAxisLabel(label);
        getYAxis().setDefaultAxisLabel(label);
    }

    public String getXAxisLabel() {
        return getXAxis().getAxisLabel();
    }

    public void setXAxisLabel(String label) {
        getXAxis().setAxisLabel(label);
    }
    
    public void setXAxisTimeFormat(String newString) {
        getXAxis().setTimeFormat(newString);
    }
    
    public String getXAxisTimeFormat() {
        return getXAxis().getTimeFormat();
    }
    
    public void setXAxisDateFormat(String newString) {
        getXAxis().setDateFormat(newString);
    }
    
    public String getXAxisDateFormat() {
        return getXAxis().getDateFormat();
    }

    public void setYAxisTimeFormat(String newString) {
        getYAxis().setTimeFormat(newString);
    }

    public String getYAxisTimeFormat() {
        return getYAxis().getTimeFormat();
    }

    public void setYAxisDateFormat(String newString) {
        getYAxis().setDateFormat(newString);
    }

    public String getYAxisDateFormat() {
        return getYAxis().getDateFormat();
    }
    
    
    /**
     * Creates the image component if needed. A relayout is optional, but the repaint mode is
     * always reset to 0 before repainting.
     */
    public void redraw(boolean relayout) {
        if(imageComponent == null)  {
            imageComponent = new ImageComponent(mainChartPanel, this);
        }
        if(relayout){
            layoutComponents();    
        }
        setRepaintMode(ChartConstants.REPAINT_ALL);
        repaint();
    }

    public boolean isShowYAxis(int tag) {
        if(tag > 0 && tag <= 32) {
            return yDatasets[tag-1].isShowAxis();            
        }
        return false;
    }

    public void setShowYAxis(int index, boolean val) {
        if(index > 0 && index <= 32) {
            yDatasets[index-1].setShowAxis(val);
        }
    }

    public int getYAxisOrientation(int tag) {
        if(tag > 0 && tag <= 32) {
            return yDatasets[tag-1].getYAxisOrientation();
        }  
        else {
            return -1;
        }
    }

    public void setYAxisOrientation(int index, int val) {
        if(index > 0 && index <= 32) {
            yDatasets[index-1].setYAxisOrientation(val);
        }
    }

    public boolean getShowYAxisLabel(int tag) {
        if (tag > 0 && tag <= 32) {
            return yDatasets[tag - 1].isShowYAxisLabel();
        }
        return false;
    }

    public boolean isShowYAxisLabel(int tag) {
        if (tag > 0 && tag <= 32) {
            return yDatasets[tag - 1].isShowYAxisLabel();
        }
        return false;
    }

    public void setShowYAxisLabel(int index, boolean val) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setShowYAxisLabel(val);
        }
    }

    public boolean isUsePenForLabel(int tag) {
        if (tag > 0 && tag <= 32) {
            return yDatasets[tag - 1].isUsePenForLabel();
        }
        return false;
    }

    public boolean getUsePenForLabel(int tag) {

        if (tag > 0 && tag <= 32) {
            return yDatasets[tag - 1].isUsePenForLabel();
        }
        return false;
    }

    public void setUsePenForLabel(int index, boolean val) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setUsePenForLabel(val);
        }
    }

    public String getYAxisLabel(int tag) {
        if (tag > 0 && tag <= 32) {
            return yDatasets[tag - 1].getYAxisLabel();
        }
        return "---";
    }

    public void setYAxisLabel(int index, String val) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setYAxisLabel(val);
        }
    }

    public boolean isShowLegendAsPopup() {
        return bLegendAsPopup;
    }

    public void setShowLegendAsPopup(boolean val) {
        bLegendAsPopup = val;
    }

    // color context code
    private boolean useColorContext = true;
    private ContextRuleMatcher contextMatcher = null;
    private String strMatchColumns;
    private String strMatchColors;
    private String strMatchValues;
    private String strMatchMode;

    public ContextRuleMatcher getContextMatcher() {
        return contextMatcher;
    }

    public void setContextMatcher(ContextRuleMatcher contextMatcher) {
        this.contextMatcher = contextMatcher;
    }

    /**
     * Called on every layout. The rules are reparsed into the existing matcher, or cleared and
     * dropped when colour context is disabled.
     */
    private void setupColorContext() {
        if(useColorContext) {
            if(contextMatcher == null)
                contextMatcher = new ContextRuleMatcher();

            ContextParser parser = new ContextParser(getLogger());
            parser.configureRules(getMatchMode(), getMatchColumns(), getMatchColors(), getMatchValues(), contextMatcher);

        } else {

            if(contextMatcher != null)
                contextMatcher.clearRules();
            contextMatcher = null;
        }
    }

    public boolean isUseColorContext() {
        return useColorContext;
    }

    public void setUseColorContext(boolean useColorContext) {
        this.useColorContext = useColorContext;
    }

    public String getMatchColors() {
        return strMatchColors;
    }

    public String getMatchColumns() {
        return strMatchColumns;
    }

    public String getMatchMode() {
        return strMatchMode;
    }

    public String getMatchValues() {
        return strMatchValues;
    }

    public void setMatchColors(String s) {
        strMatchColors = s;
    }

    public void setMatchColumns(String s) {
        strMatchColumns = s;
    }

    public void setMatchMode(String s) {
        strMatchMode = s;
    }

    public void setMatchValues(String s) {
        strMatchValues = s;
    }

    public ImageComponent getImageComponent(){
        if(imageComponent == null){
            imageComponent = new ImageComponent(mainChartPanel, this);
        }
        return imageComponent;
    }

    public int getLegendOrientation() {
        return legendOrientation;
    }

    /**
     * ORIENTATION_AUTO follows the legend position (HORIZONTAL_WRAP when on top, VERTICAL
     * otherwise), ORIENTATION_HORIZONTAL_WRAP forces HORIZONTAL_WRAP, and anything else forces
     * VERTICAL.
     */
    public void setLegendOrientation(int legendOrientation) {
        this.legendOrientation = legendOrientation;
        if(legendOrientation == LegendComponent.ORIENTATION_AUTO) {
            legend.setLayoutOrientation(bLegendOnTop ? JList.HORIZONTAL_WRAP : JList.VERTICAL);
        } else if(legendOrientation == LegendComponent.ORIENTATION_HORIZONTAL_WRAP) {
            legend.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        } else {
            legend.setLayoutOrientation(JList.VERTICAL);
        }
    }
    
    public boolean isAutoRotateMarkerLabels()
    {
    	return autoRotateMarkerLabels;
    }

    public void setAutoRotateMarkerLabels(boolean autoRotateMarkerLabels)
    {
    	this.autoRotateMarkerLabels = autoRotateMarkerLabels;
    }

    public boolean isUpdateDataOnZoom() {
        return updateDataOnZoom;
    }

    public void setUpdateDataOnZoom(boolean updateDataOnZoom) {
        this.updateDataOnZoom = updateDataOnZoom;
    }

    public void setViolationMarkerColor(int index, Color newVal) {
        if (index > 0 && index <= 32) {
            yDatasets[index - 1].setViolationMarkerColor(newVal);
        }
    }

    public Color getViolationMarkerColor(int index) {

        if (index > 0 && index <= 32) {
            return yDatasets[index - 1].getViolationMarkerColor();
        } else {
            return Color.red;
        }
    }

    public void setAllowSpecificationLimitAlarm(boolean newVal) {
        bAllowSpecificationLimitAlarm = newVal;
    }

    public boolean isAllowSpecificationLimitAlarm() {
        return bAllowSpecificationLimitAlarm;
    }

    public String getUpperLimitColumn() {
        return sUpperLimitColumn;
    }

    public void setUpperLimitColumn(String upperLimitColumn) {
        sUpperLimitColumn = upperLimitColumn;
    }

    public String getCenterLimitColumn() {
        return sCenterLimitColumn;
    }

    public void setCenterLimitColumn(String centerLimitColumn) {
        sCenterLimitColumn = centerLimitColumn;
    }

    public String getLowerLimitColumn() {
        return sLowerLimitColumn;
    }

    public void setLowerLimitColumn(String lowerLimitColumn) {
        sLowerLimitColumn = lowerLimitColumn;
    }

    public void setUpperLimit(double newval){dUpperLimit = newval;}
    public double getUpperLimit(){return dUpperLimit;}
    public void setUpperLimitLineColor(Color newval){upperLimitColor = newval;}
    public Color getUpperLimitLineColor(){return upperLimitColor;}
    public void setCenterLimit(double newval){dCenterLimit = newval;}
    public double getCenterLimit(){return dCenterLimit;}
    public void setCenterLimitLineColor(Color newval){centerLimitColor = newval;}
    public Color getCenterLimitLineColor(){return centerLimitColor;}
    public void setLowerLimit(double newval){dLowerLimit = newval;}
    public double getLowerLimit(){return dLowerLimit;}
    public void setLowerLimitLineColor(Color newval){lowerLimitColor = newval;}
    public Color getLowerLimitLineColor(){return lowerLimitColor;}

    public void setLimitLinesThickness(float newval){
        nLimitLinesThickness = newval;
    }

    public float getLimitLinesThickness(){
        return nLimitLinesThickness;
    }

    public void setLimitLinesStyle(int newval){
        nLimitLinesStyle = newval;
    }

    public int getLimitLinesStyle(){
        return nLimitLinesStyle;
    }

    public Color getAboveUpperLimitRegionColor() {
        return aboveUpperLimitRegionColor;
    }

    public void setAboveUpperLimitRegionColor(Color aboveUpperLimitRegionColor) {
        this.aboveUpperLimitRegionColor = aboveUpperLimitRegionColor;
    }

    public Color getUpperLimitToCenterLineRegionColor() {
        return upperLimitToCenterLineRegionColor;
    }

    public void setUpperLimitToCenterLineRegionColor(Color upperLimitToCenterLineRegionColor) {
        this.upperLimitToCenterLineRegionColor = upperLimitToCenterLineRegionColor;
    }

    public Color getCenterLineToLowerLimitRegionColor() {
        return centerLineToLowerLimitRegionColor;
    }

    public void setCenterLineToLowerLimitRegionColor(Color centerLineToLowerLimitRegionColor) {
        this.centerLineToLowerLimitRegionColor = centerLineToLowerLimitRegionColor;
    }

    public Color getBelowLowerLimitRegionColor() {
        return belowLowerLimitRegionColor;
    }

    public void setBelowLowerLimitRegionColor(Color belowLowerLimitRegionColor) {
        this.belowLowerLimitRegionColor = belowLowerLimitRegionColor;
    }

    public double getFinalUpperLimit() {
        return finalUpperLimit;
    }

    public void setFinalUpperLimit(double finalUpperLimit) {
        this.finalUpperLimit = finalUpperLimit;
    }

    public double getFinalCenterLimit() {
        return finalCenterLimit;
    }

    public void setFinalCenterLimit(double finalCenterLimit) {
        this.finalCenterLimit = finalCenterLimit;
    }

    public double getFinalLowerLimit() {
        return finalLowerLimit;
    }

    public void setFinalLowerLimit(double finalLowerLimit) {
        this.finalLowerLimit = finalLowerLimit;
    }

    /**
     * Smallest and largest of the three final limits, whatever order they are in. rescale uses
     * them to widen the range.
     */
    private double getMinFinalLimitValue(){
        double min = Math.min(getFinalLowerLimit(),getFinalCenterLimit());
        min = Math.min(min,getFinalUpperLimit());
        return min;
    }

    private double getMaxFinalLimitValue(){
        double max = Math.max(getFinalUpperLimit(),getFinalCenterLimit());
        max = Math.max(max,getFinalLowerLimit());
        return max;
    }

    // limit indices: 0 = upper limit, 1 = center line, 2 = lower limit

    public void setShowUpperLimitText(boolean val){
        mainChartPanel.getChartArea().setShowLimitText(LHChartArea.UCL_ITEM, val);
    }

    public boolean isShowUpperLimitText(){
        return mainChartPanel.getChartArea().isShowLimitText(LHChartArea.UCL_ITEM);
    }

    public void setUpperLimitHorizontalTextAlignment(String val){
        mainChartPanel.getChartArea().setHorizontalAlignment(LHChartArea.UCL_ITEM, val);
    }

    public String getUpperLimitHorizontalTextAlignment(){
        return AppletUIUtilities.getHorizontalAlignmentString(mainChartPanel.getChartArea().getHorizontalAlignment(LHChartArea.UCL_ITEM));
    }

    public void setUpperLimitVerticalTextAlignment(String val){
        mainChartPanel.getChartArea().setVerticalAlignment(LHChartArea.UCL_ITEM, val);
    }

    public String getUpperLimitVerticalTextAlignment(){
        return AppletUIUtilities.getVerticalAlignmentString(mainChartPanel.getChartArea().getVerticalAlignment(LHChartArea.UCL_ITEM));
    }

    public void setUpperLimitFontSize(int val){
        val = integerValueCheck("setUpperLimitFontSize", val, 1, 1);
        mainChartPanel.getChartArea().setFontSize(LHChartArea.UCL_ITEM, val);
    }

    public int getUpperLimitFontSize(){
        return mainChartPanel.getChartArea().getFontSize(LHChartArea.UCL_ITEM);
    }

    public void setUpperLimitFontStyle(String val){
        mainChartPanel.getChartArea().setFontStyle(LHChartArea.UCL_ITEM, val);
    }

    public String getUpperLimitFontStyle(){
        return AppletUIUtilities.getFontStyleString(mainChartPanel.getChartArea().getFontStyle(LHChartArea.UCL_ITEM));
    }

    public void setUpperLimitReverseColoring(boolean val){
        mainChartPanel.getChartArea().setReverseColor(LHChartArea.UCL_ITEM, val);
    }

    public boolean isUpperLimitReverseColoring(){
        return mainChartPanel.getChartArea().isReverseColor(LHChartArea.UCL_ITEM);
    }

    public void setShowCenterLineText(boolean val){
        mainChartPanel.getChartArea().setShowLimitText(LHChartArea.CL_ITEM, val);
    }

    public boolean isShowCenterLineText(){
        return mainChartPanel.getChartArea().isShowLimitText(LHChartArea.CL_ITEM);
    }

    public void setCenterLineHorizontalTextAlignment(String val){
        mainChartPanel.getChartArea().setHorizontalAlignment(LHChartArea.CL_ITEM, val);
    }

    public String getCenterLineHorizontalTextAlignment(){
        return AppletUIUtilities.getHorizontalAlignmentString(mainChartPanel.getChartArea().getHorizontalAlignment(LHChartArea.CL_ITEM));
    }

    public void setCenterLineVerticalTextAlignment(String val){
        mainChartPanel.getChartArea().setVerticalAlignment(LHChartArea.CL_ITEM, val);
    }

    public String getCenterLineVerticalTextAlignment(){
        return AppletUIUtilities.getVerticalAlignmentString(mainChartPanel.getChartArea().getVerticalAlignment(LHChartArea.CL_ITEM));
    }

    public void setCenterLineFontSize(int val){
        val = integerValueCheck("setCenterLineFontSize", val, 1, 1);
        mainChartPanel.getChartArea().setFontSize(LHChartArea.CL_ITEM, val);
    }

    public int getCenterLineFontSize(){
        return mainChartPanel.getChartArea().getFontSize(LHChartArea.CL_ITEM);
    }

    public void setCenterLineFontStyle(String val){
        mainChartPanel.getChartArea().setFontStyle(LHChartArea.CL_ITEM, val);
    }

    public String getCenterLineFontStyle(){
        return AppletUIUtilities.getFontStyleString(mainChartPanel.getChartArea().getFontStyle(LHChartArea.CL_ITEM));
    }

    public void setCenterLineReverseColoring(boolean val){
        mainChartPanel.getChartArea().setReverseColor(LHChartArea.CL_ITEM, val);
    }

    public boolean isCenterLineReverseColoring(){
        return mainChartPanel.getChartArea().isReverseColor(LHChartArea.CL_ITEM);
    }

    public void setShowLowerLimitText(boolean val){
        mainChartPanel.getChartArea().setShowLimitText(LHChartArea.LCL_ITEM, val);
    }

    public boolean isShowLowerLimitText(){
        return mainChartPanel.getChartArea().isShowLimitText(LHChartArea.LCL_ITEM);
    }

    public void setLowerLimitHorizontalTextAlignment(String val){
        mainChartPanel.getChartArea().setHorizontalAlignment(LHChartArea.LCL_ITEM, val);
    }

    public String getLowerLimitHorizontalTextAlignment(){
        return AppletUIUtilities.getHorizontalAlignmentString(mainChartPanel.getChartArea().getHorizontalAlignment(LHChartArea.LCL_ITEM));
    }

    public void setLowerLimitVerticalTextAlignment(String val){
        mainChartPanel.getChartArea().setVerticalAlignment(LHChartArea.LCL_ITEM, val);
    }

    public String getLowerLimitVerticalTextAlignment(){
        return AppletUIUtilities.getVerticalAlignmentString(mainChartPanel.getChartArea().getVerticalAlignment(LHChartArea.LCL_ITEM));
    }

    public void setLowerLimitFontSize(int val){
        val = integerValueCheck("setLowerLimitFontSize", val, 1, 1);
        mainChartPanel.getChartArea().setFontSize(LHChartArea.LCL_ITEM, val);
    }

    public int getLowerLimitFontSize(){
        return mainChartPanel.getChartArea().getFontSize(LHChartArea.LCL_ITEM);
    }

    public void setLowerLimitFontStyle(String val){
        mainChartPanel.getChartArea().setFontStyle(LHChartArea.LCL_ITEM, val);
    }

    public String getLowerLimitFontStyle(){
        return AppletUIUtilities.getFontStyleString(mainChartPanel.getChartArea().getFontStyle(LHChartArea.LCL_ITEM));
    }

    public void setLowerLimitReverseColoring(boolean val){
        mainChartPanel.getChartArea().setReverseColor(LHChartArea.LCL_ITEM, val);
    }

    public boolean isLowerLimitReverseColoring(){
        return mainChartPanel.getChartArea().isReverseColor(LHChartArea.LCL_ITEM);
    }

    public void refreshTrackingLabel(){
        this.trackingLabel.refresh();
    }

    public void repaintImageComponent() {
        if (imageComponent != null) {
            imageComponent.repaint();
        }
    }



    /**
     * Selects a default pen when the current one is unassigned: pen 2 for these three chart types
     * and pen 1 otherwise. The legend listeners are disabled meanwhile and re-enabled in finally,
     * even if selection throws. Returns whether the selection changed.
     */
    public boolean checkAndSelectDefaultPen(){
        boolean selectionMade = false;
        int selectedPen = getSelectedPen();

        try {

            getLegendComponent().disableListeners();

            if( ! isTagAssigned(selectedPen)){
                int nChartType = getEnumeratedChartType();
                if(nChartType==ChartConstants.XY_CHART_TYPE || nChartType==ChartConstants.XYREGRESSION_CHART_TYPE || nChartType==ChartConstants.REGRESSION_CHART_TYPE) {
                    if(selectedPen != 2){
                        getLegendComponent().setQuietPenSelection(2);
                        selectionMade = true;
                    }
                }
                else {
                    if(selectedPen != 1) {
                        getLegendComponent().setQuietPenSelection(1);
                        selectionMade = true;
                    }
                }
            }

        }
        finally {
            getLegendComponent().enableListeners();
        }
        return selectionMade;
    }



    private boolean firstDatasetDeterminesLabels = true;

    public boolean isFirstDatasetDeterminesLabels() {
        return firstDatasetDeterminesLabels;
    }

    public void setFirstDatasetDeterminesLabels(boolean firstDatasetDeterminesLabels) {
        this.firstDatasetDeterminesLabels = firstDatasetDeterminesLabels;
    }

    /**
     * Returns the index-th non-empty axis label, counted 0-based across all datasets in slot
     * order, with each dataset's labels read 1-based. It returns "" when there are fewer labels.
     */
    public String getAxisLabelValue(int index) {
        if (index > -1 && index <= 32) {
            int marker = 0;
            int counter = 0;
            String label = null;

             int n = yDatasets.length;
             for(int i=0;i<n;i++) {
                    int m = yDatasets[i].getAxisLabelArraySize();
                    for (int k=1;k<=m;k++) {
                        label = yDatasets[i].getAxisLabelValue(k);
                        if (!StringUtil.isNullOrEmpty(label)) {
                            if (index==counter) {
                                return label;
                            }
                            else
                                ++counter;
                        }
                    }
            }            
        }

        return "";
    }

    /**
     * Normally returns the largest point count of any assigned pen. For type 17 with labels from
     * all datasets, the counts are added instead; for example, 5 and 7 points give 12 rows.
     */
    public int determineMaxRowCount() {

        int nMaxRowCount = 0;
        if(getEnumeratedChartType() != ChartConstants.CUSTOM_CHART_TYPE ||
           isFirstDatasetDeterminesLabels()) {

            for (int nTag = 1; nTag <= 32; nTag++) {
                if (isTagAssigned(nTag) && getYDataset(nTag).getNumberOfDataPoints() > nMaxRowCount) {
                    nMaxRowCount = getYDataset(nTag).getNumberOfDataPoints();
                }
            }
        }
        else {

            // chart type 17 with labels from all datasets: rows add up
            for (int nTag = 1; nTag <= 32; nTag++) {
                if(isTagAssigned(nTag)){
                    nMaxRowCount += getYDataset(nTag).getNumberOfDataPoints();
                }
            }
        }
        return nMaxRowCount;
    }
    
    /**
     * Ignored when there is no marker manager (any chart type other than "Line") or when the point
     * is outside the chart area. The right limit adds the left axes width to the chart width.
     */
    public void addVerticalMarker(Point p) {
    	if(this.verticalMarkerManager == null) return;
    	Rectangle chartBounds = this.getChartArea().getBounds();
    	
    	int maxArea = ((int)chartBounds.getWidth()+mainChartPanel.getLeftAxesWidth());
    	int minArea = getChartArea().getBounds().x;

    	if(p.x < minArea || p.x > maxArea) {
    		return;
    	} else {
    		this.verticalMarkerManager.createMarker(p);
    	}
    	
    }

    public void addVerticalMarker(int x) {
    	addVerticalMarker(new Point(x,0));
    }

	@Override
	public void verticalMarkerMoved(VerticalMarkerEvent event) {
		updateVerticalMarkerValues(event.getMarker());
	}
	
	@Override
	public void verticalMarkerDragging(VerticalMarkerEvent event) {
		verticalMarkerMoved(event);
	}
	
	@Override
	public void verticalMarkerAdded(VerticalMarkerEvent event) {
		VerticalMarker m = event.getMarker(); 
		updateVerticalMarkerValues(m);
	}
	
	/**
	 * Refreshes a marker's bounds, colours, fonts, title and per-pen values. Pen slots
	 * 0..nTagCount-1 are read from the renderer's line lists, so the renderer must be a
	 * LineDetailsRenderer with at least nTagCount series.
	 */
	private void updateVerticalMarkerValues(VerticalMarker m) {
    	Rectangle chartBounds = this.getChartArea().getBounds();
		m.setNumberOfDataPoints(nTagCount);
		int maxArea = ((int)chartBounds.getWidth()+mainChartPanel.getLeftAxesWidth());
		int minArea = getChartArea().getBounds().x;
		m.setMaxBounds(maxArea);
        m.setMinBounds(minArea);

		m.setLineStart(chartBounds.y);
		// The length runs to the bottom edge of the chart area, not just its height.
		m.setLineLength((int)chartBounds.getHeight()+chartBounds.y);
		
		Color[] colors = new Color[nTagCount];
		for(int x = 0; x < nTagCount; x++) {
			colors[x] = yDatasets[x].getPenColor();
		}
		m.setDataPointColors(colors);
    	
		// set fonts
		m.setTitleFont(getXAxisFont());
		m.setDataFont(getYAxisFont());
		
    	Line2D.Double line2 = m.getVerticalLine();

		LHTransformer transformer = getTransformer();
		LineDetailsRenderer renderer = (LineDetailsRenderer)getChartArea().getRenderer();
	    
		
		if(transformer != null && renderer != null) {
			double xValue = transformer.xValueAt((int)line2.x1);
			String title = getXAxis().getFormattedValue(xValue);
			m.setTitle(title);
			
	    	Point2D.Double interPoint = null;
			List<List<Line2D.Double>> lines = renderer.getLines();
			String[] values = new String[nTagCount];
			Point2D.Double[] isecs = new Point2D.Double[nTagCount];
			

			for(int i = 0; i < nTagCount; i++) {
				interPoint = null;
				List<Line2D.Double> seriesLines = lines.get(i);
				// The first segment the vertical line crosses gives the pen's intersection.
				for(Line2D.Double line : seriesLines) {
					interPoint = VerticalMarkerUtils.getIntersectionPoint(m.getVerticalLine(), line);
					if(interPoint != null) {
						break;
					}
				}
				double yValue = 0.0;
				

				// A pen the marker does not cross is shown as the formatted value of 0.0, and its
				// intersection stays null.
				if(interPoint != null) {
					isecs[i] = interPoint;
					yValue = transformer.yValueAt(i+1, (int)interPoint.y);
				}
				values[i] = getYAxis().getFormattedValue(yValue);
			}
			m.setDataPointValues(values);
	    	m.setDataPointIntersectPoints(isecs);
		}		
	}

    /**
     * Only runs in an applet when markers exist. Scaling is recalculated before the markers are
     * refreshed, so the values come from the current transform.
     */
    public void updateMarkers() {
        if (this.isApplet() && this.verticalMarkerManager != null) {
    		Rectangle chartBounds = this.getChartArea().getBounds();


            int maxArea = ((int)chartBounds.getWidth()+mainChartPanel.getLeftAxesWidth());
            int minArea = getChartArea().getBounds().x;
            this.verticalMarkerManager.setMinBounds(minArea);
            this.verticalMarkerManager.setMaxBounds(maxArea);

            LHTransformer transformer = getTransformer();
            if(transformer == null) return;
            
            transformer.calculateScaling();

    		// loop markers
    		Iterator<VerticalMarker> itr = this.verticalMarkerManager.getMarkersIterator();
    		while(itr.hasNext()) {
    			VerticalMarker m = itr.next();
    			updateVerticalMarkerValues(m);
    		}
    		this.repaint();
    	}
    }
  
	@Override
	public VerticalMarkerManager getVerticalMarkerManager() {
		return this.verticalMarkerManager;
	}

	/**
	 * Details are re-rendered, so marker values are recomputed against the new lines.
	 */
	@Override
	public void detailsUpdated() {
		updateMarkers();
	}

	public void setVerticalMarkerLineWidth(int width) {
		this.markerWidth = width;
	}
	
	public int getVerticalMarkerLineWidth() {
		return this.markerWidth;
	}
	
	public void setVerticalMarkerBackground(Color color) {
		this.markerBackground = color;
	}
	
	public Color getVerticalMarkerBackground() {
		return this.markerBackground;
	}
	
	public void setVerticalMarkerLineType(int type) {
		this.markerType = type;
	}
	
	public int getVerticalMarkerLineType() {
		return this.markerType;
	}
	
	public void setVerticalMarkerRealtimeUpdates(boolean realtime) {
		this.realtimeUpdates = realtime;

	}
	
	public boolean getVerticalMarkerRealtimeUpdates() {
		return this.realtimeUpdates;
	}
	
	public void setVerticalMarkerTrackIntersections(boolean track) {
		this.trackIntersects = track;
	}
	
	public boolean getVerticalMarkerTrackIntersections() {
		return this.trackIntersects;
	}
	
	public void setVerticalMarkerShowIntersectionPoints(boolean show) {
		this.showPoints = show;
	}
	
	public boolean getVerticalMarkerShowIntersectionPoints() {
		return this.showPoints;
	}
	
	public void setVerticalMarkerLineColor(Color color) {
		this.markerLineColor = color;
	}
	
	public Color getVerticalMarkerLineColor() {
		return this.markerLineColor;
	}
	
	public int getChartAreaDoubleClickX() {
		return this.dblClickX;
	}
	
	public void setChartAreaDoubleClickX(int xLoc) {
		this.dblClickX = xLoc;
	}
	
	public Color getShowValuesByMarkerColor() {
		return this.showValuesByMarkerColor;
	}
	
	public void setShowValuesByMarkerColor(Color color) {
		this.showValuesByMarkerColor = color;
	}
	
	public boolean getUseBarColorForValuesMarker() {
		return this.useBarColorForValuesMarker;
	}
	
	public void setUseBarColorForValuesMarker(boolean val) {
		this.useBarColorForValuesMarker = val;
	}



    public boolean isXAxisFullDataset() {
        return fullXDataset;
    }

    public void setXAxisFullDataset(boolean fullXDataset) {
        this.fullXDataset = fullXDataset;
    }

    public boolean isXAxisAllowMultiline() {
    	return getXAxis().isAllowMultiline();
    }
    
    public void setXAxisAllowMultiline(boolean xAxisAllowMultiline) {
    	getXAxis().setAllowMultiline(xAxisAllowMultiline);
    }

    
    public boolean isYAxisAllowMultiline() {
    	return getYAxis().isAllowMultiline();
    }
    
    public void setYAxisAllowMultiline(boolean yAxisAllowMultiline) {
    	getYAxis().setAllowMultiline(yAxisAllowMultiline);
    }
}
