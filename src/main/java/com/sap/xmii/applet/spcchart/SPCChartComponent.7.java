package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.timebar.TimeBarEvent;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.protocol.ResultModel;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * The main class that a client would need to instantiate to obtain the SPC chart visualization
 */
public class SPCChartComponent extends CommonChartComponent
		implements DisplayPropertyConsumer, TimeBarEventListener, SPCChartComponentJS {

	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	protected boolean bInitialUpdate = true;

	public LHSPCDataset datasetUpper = new LHSPCDataset();

	public LHSPCDataset datasetLower = new LHSPCDataset();

	private static final String[] EMPTY_STRING_ARRAY = { "" };

	private boolean bEnableItemSelection = true;

	private boolean bEnableDoubleClickRefresh = true;

	private boolean bEnableMenu = true;

	private boolean bUseSubGroupAvg;

    private int xAxisRotationAngle = 0;

	private boolean bEnableQueryProperties = true;

	private boolean bEnableComments = true;

	private boolean bEnablePointSuppression = true;

	private boolean bEnableAutoRefresh = true;

	private boolean bEnableSpecificationLimitTransitions;

	private int nWEUpperChartUCLAlarmLength, nWEUpperChartUCLAlarmLimit;

	private int nWEUpperChartLCLAlarmLength, nWEUpperChartLCLAlarmLimit;	

	private int WELowerChartUCLAlarmLimit;
	
	private int WEUpperChartAboveCLRunAlarmLimit, WEUpperChartAboveCLRunAlarmLength;
	
	private int WEUpperChartBelowCLRunAlarmLimit, WEUpperChartBelowCLRunAlarmLength;
	
	private int WEUpperChartTrendAlarmLimit;

	private LHSPCChartDataHandler dataHandler;

	private long lLastStartTime;

	private long lLastEndTime;

	private Component parentComponent;

	private int nRepaintMode = SPCChartComponent.REPAINT_ALL;

	private SPCChartLegendComponent upperLegend;
	private SPCChartLegendComponent lowerLegend;

	private String pointSuppressionRoles = ""; 

	private String commentEditingRoles = ""; 

	private MainSPCChartPanel panel;

	private MouseTrackingLabel label;

	public void setEnableItemSelection(boolean bEnableItemSelection) {
		this.bEnableItemSelection = bEnableItemSelection;
	}

	public boolean isEnableItemSelection() {
		return bEnableItemSelection;
	}

	public void setEnableDoubleClickRefresh(boolean bEnableDoubleClickRefresh) {
		this.bEnableDoubleClickRefresh = bEnableDoubleClickRefresh;
	}

	public boolean isEnableDoubleClickRefresh() {
		return bEnableDoubleClickRefresh;
	}

	public void setEnableAutoRefresh(boolean bEnableAutoRefresh) {
		this.bEnableAutoRefresh = bEnableAutoRefresh;
	}

	public boolean isEnableAutoRefresh() {
		return bEnableAutoRefresh;
	}

	public void setEnableMenu(boolean bEnableMenu) {
		this.bEnableMenu = bEnableMenu;
	}

	public boolean isEnableMenu() {
		return bEnableMenu;
	}

	public void setEnableSaveAs(boolean bEnableSaveAs) {
		if (isApplet())
			getApplet().setEnableSaveAs(bEnableSaveAs);
	}

	/**
	 * Save-as and show-detail settings are kept by the applet; outside one the setters are ignored
	 * and the getters report false.
	 */
	public boolean isEnableSaveAs() {
		if (isApplet())
			return getApplet().isEnableSaveAs();
		else
			return false;
	}

	public void setEnableShowDetail(boolean bEnableShowDetail) {
		if (isApplet())
			getApplet().setEnableShowDetail(bEnableShowDetail);
	}

	public boolean isEnableShowDetail() {
		if (isApplet())
			return getApplet().isEnableShowDetail();
		else
			return false;
	}

	public void setEnableComments(boolean bEnableComments) {
		this.bEnableComments = bEnableComments;
	}

	public boolean isEnableComments() {
		return bEnableComments;
	}

	public void setEnablePointSuppression(boolean bEnablePointSuppression) {
		this.bEnablePointSuppression = bEnablePointSuppression;
	}

	public boolean isEnablePointSuppression() {
		return bEnablePointSuppression;
	}

	public void setEnableQueryProperties(boolean bEnableQueryProperties) {
		this.bEnableQueryProperties = bEnableQueryProperties;
	}

	public boolean isEnableQueryProperties() {
		return bEnableQueryProperties;
	}

	/**
	 * Only the point counts are reset here; the dataset objects themselves stay shared with the
	 * chart areas.
	 */
	public void resetDatasets() {
		datasetLower.resetNumberOfDataPoints();
		datasetUpper.resetNumberOfDataPoints();
	}
	
	public void setLastStartTime(long lNewVal) {
		lLastStartTime = lNewVal;
	}

	public void setLastEndTime(long lNewVal) {
		lLastEndTime = lNewVal;
	}

	public long getLastStartTime() {
		return lLastStartTime;
	}

	public long getLastEndTime() {
		return lLastEndTime;
	}

	public boolean isInitialUpdate() {
		return bInitialUpdate;
	}

	public void setInitialUpdate(boolean value) {
		bInitialUpdate = value;
	}

	/**
	 * Add a PropertyChangeEvent Listener to the source component. Usual JavaBeans semantics. 
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	/**
	 * Remove a PropertyChangeEvent Listener to the source component. Usual JavaBeans semantics. 
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	/**
	 * A missing query counts as not time-based.
	 */
	public boolean isTimeBasedQuery() {
		if (query == null)
			return false;
		return query.isTimeBasedQuery();
	}

	private PropertyChangeListener chartAreaListener = null;

	/**
	 * Updates the datasets through the data handler and passes them to the chart areas.
	 */
	public boolean updateData(boolean b) {

		// The handler is shared state: the chart and the current query are set again on every call
		// so it never works against a query replaced since the last update.
		dataHandler.setChart(this);
        dataHandler.setQuery(query);
		boolean success = dataHandler.updateData(b);


		// The datasets are handed to the chart areas and legends only after the handler has filled
		// them, and this happens even when the update reports failure, so the areas always show
		// whatever state the datasets were left in.
		panel.getChartAreaUpper().setDataset(datasetUpper);
		panel.getChartAreaLower().setDataset(datasetLower);	
		getUpperChartLegend().setLegend(this, getUpperChartArea(), true);
		getLowerChartLegend().setLegend(this, getLowerChartArea(), false);	

		if (chartAreaListener == null)
			chartAreaListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Only "limitValues" changes rebuild a legend, and the event source picks
					// which one, so an event from any other object is ignored.
					if (evt.getPropertyName().equals("limitValues")) {
						if (evt.getSource() == getUpperChartArea()) {
							getUpperChartLegend().setLegend(SPCChartComponent.this, getUpperChartArea(), true);	
						} else if (evt.getSource() == getLowerChartArea()) {
							getLowerChartLegend().setLegend(SPCChartComponent.this, getLowerChartArea(), false);	
						}
					}
				}
			};

		// The listener is created once per instance and reused, so an identity check against the
		// upper area's listeners tells whether it was already attached; without it every data
		// update would register another copy and the legend would be rebuilt several times per
		// limit change.
		PropertyChangeListener[] upperListeners = getUpperChartArea().getPropertyChangeListeners();
		boolean contains = false;
		for (int i = 0, n = upperListeners.length; i < n; i++) {
			if (upperListeners[i] == chartAreaListener) {
				contains = true;
				break;
			}
		}

		// Only the upper area is checked, so both areas are assumed to gain the listener together;
		// attaching it to one area elsewhere would make this test wrong for the other.
		if (!contains) {
			// this must be done only once !!!

			getUpperChartArea().addPropertyChangeListener(chartAreaListener);
			// add also other listener
			getLowerChartArea().addPropertyChangeListener(chartAreaListener);
		}
		return success;		
	}

	/**
	 * Returns null rather than throwing when not running inside an applet.
	 */
	public ResultModel getResultModel(boolean b) throws Exception {
		if (isApplet())
			return getApplet().getResultModel(b);
		else return null;
	}

	/**
	 * Used internally to handle legend repaints
	 */
	public int getRepaintMode() {
		return nRepaintMode;
	}

	/**
	 * Resets the axis label rotations and redraws the chart
	 */
	public void resetAxisLabelRotations() {
		panel.resetAxisLabelRotations();
		redraw(false);
	}

	public void resetAxes() {
		// reset axes to default
		panel.resetAxes();
		
		// On the first update nothing is drawn yet, so a redraw is only requested on later
		// updates; the property setters below repeat this check after changing axis labels.
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();
	}

	public void setShowUpperViolationBorder(boolean b) {
		panel.getChartAreaUpper().setShowViolationBorder(b);
	}

	public boolean getShowUpperViolationBorder() {
		return panel.getChartAreaUpper().isShowViolationBorder();
	}

	public void setShowLowerViolationBorder(boolean b) {
		panel.getChartAreaLower().setShowViolationBorder(b);
	}

	public boolean getShowLowerViolationBorder() {
		return panel.getChartAreaLower().isShowViolationBorder();
	}

	public void setUpperViolationBorderLineThickness(double i) {
		panel.getChartAreaUpper().setViolationBorderLineThickness(i);
	}

	public double getUpperViolationBorderLineThickness() {
		return panel.getChartAreaUpper().getViolationBorderLineThickness();
	}

	public void setLowerViolationBorderLineThickness(double i) {
		panel.getChartAreaLower().setViolationBorderLineThickness(i);
	}

	public double getLowerViolationBorderLineThickness() {
		return panel.getChartAreaLower().getViolationBorderLineThickness();
	}

	public void setUpperViolationBorderColor(Color color) {
		panel.getChartAreaUpper().setViolationBorderColor(color);
	}

	public Color getUpperViolationBorderColor() {
		return panel.getChartAreaUpper().getViolationBorderColor();
	}

	public void setLowerViolationBorderColor(Color color) {
		panel.getChartAreaLower().setViolationBorderColor(color);
	}

	public Color getLowerViolationBorderColor() {
		return panel.getChartAreaLower().getViolationBorderColor();
	}

	public void showCurrentValue(LHSPCDataset ds, LHSPCDataItem item){
		label.setPoint(ds, item);
	}

	public double getUpperLineThickness() {
		return panel.getChartAreaUpper().getLineThickness();
	}

	public void setUpperLineThickness(double d) {
		panel.getChartAreaUpper().setLineThickness((float)d);
	}

	public int getUpperLineStyle() {
		return panel.getChartAreaUpper().getLineStyle();
	}

	public void setUpperLineStyle(int i) {
		panel.getChartAreaUpper().setLineStyle(i);
	}

	public double getUpperSpecLimitsLineThickness() {
		return panel.getChartAreaUpper().getSpecLimitLineThickness();
	}

	public void setUpperSpecLimitsLineThickness(double d) {
		panel.getChartAreaUpper().setSpecLimitLineThickness((float)d);
	}

	public double getLowerLineThickness() {
		return panel.getChartAreaLower().getLineThickness();
	}

	public void setLowerLineThickness(double d) {
		panel.getChartAreaLower().setLineThickness((float)d);
	}

	public int getLowerLineStyle() {
		return panel.getChartAreaLower().getLineStyle();
	}

	public void setLowerLineStyle(int i) {
		panel.getChartAreaLower().setLineStyle(i);
	}

	public double getLowerSpecLimitsLineThickness() {
		return panel.getChartAreaLower().getSpecLimitLineThickness();
	}

	public void setLowerSpecLimitsLineThickness(double d) {
		panel.getChartAreaLower().setSpecLimitLineThickness((float)d);
	}

	public void setXAxisLabelAutoRotation(boolean val) {

		getXAxis().setAutoRotateLabels(val);
		resetAxes(); // reset X axis if labels have changed
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();
	}

	public boolean getXAxisLabelAutoRotation() {
		return getXAxis().isAutoRotateLabels();
	}

	public boolean isShowYAxisLabel() {
		return getYAxis().isShowAxisLabel();
	}

	public void setShowYAxisLabel(boolean showYAxisLabel) {
		getYAxis().setShowAxisLabel(showYAxisLabel);
		resetAxes(); // reset Y axis if labels have changed
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();
	}

	public String getYAxisLabel() {
		return getYAxis().getAxisLabel();
	}

	public void setYAxisLabel(String label) {
		getYAxis().setAxisLabel(label);
		resetAxes(); // reset Y axis if labels have changed
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();

	}

	/**
	 * Zero when no tracking label exists, so callers can subtract it from layouts without a null
	 * check.
	 */
	public int getTrackingLabelHeight() {
		if (label == null)
			return 0;
		return label.getSize().height;
	}

	public boolean isTrackingLabelVisible() {
		if (label == null)
			return false;
		// A label that is visible but sized to zero height counts as hidden, so layout does not
		// reserve space for it.
		return label.isVisible() && label.getSize().height > 0;
	}

	public Component getChartPanel() {
		return panel;
	}

	/**
	 * Event types 1 to 4 all carry a Double offset and only scroll, while 5 and 6 carry a Long
	 * date. Every handled type asks the applet for a fresh update, so this is only valid when an
	 * applet is present.
	 */
	public void processEvent(TimeBarEvent event) {

		switch (event.getType()) {

		// reset time period
		case 0:
			// Clearing both dates before resetting the period lets the query fall back to its
			// default time range instead of keeping the old bounds.
			query.setStartDate("");
			query.setEndDate("");
			query.resetTimePeriod();
			getApplet().update(true);
			break;

		// navigate time period
		case 1:
		case 2:
		case 3:
		case 4:
			scrollDate(((Double)event.getValue()).doubleValue());
			getApplet().update(true);
			break;

		// sync start date
		case 5:
    		Long startDate = (Long) event.getValue();
			// The date is only synced for time-based queries, yet the period is reset and the data
			// refreshed either way.
			if (isTimeBasedQuery())
				query.syncStartDate(startDate);
			query.resetTimePeriod();
			getApplet().update(true);
			break;

		// sync end date
		case 6:
    		Long endDate = (Long) event.getValue();
			if (isTimeBasedQuery())
				query.syncEndDate(endDate);
			query.resetTimePeriod();
			getApplet().update(true);
			break;

		default:
			break;
		}

	}

	public int getXAxisRotationAngle() {
		return xAxisRotationAngle;
	}

	public void setXAxisRotationAngle(int axisRotationAngle) {
		this.xAxisRotationAngle = axisRotationAngle;
		
		// The angle is stored in degrees but the axis takes radians; for example 45 becomes about
		// 0.785.
		getXAxis().setLabelRotation(axisRotationAngle * (Math.PI / 180.0));
		
		resetAxes(); // reset X axis if labels have changed
		if ((isApplet()
				&& !getApplet().isFirstUpdate()))
			((SPCChartApplet)getApplet()).setRedrawOnUpdate();
	}

	public int getLegendWidth() {
		return upperLegend.getLegendWidth();
	}

	/**
	 * The upper legend must exist; the lower one is optional and only updated when present. The
	 * getters read the upper legend alone.
	 */
	public void setLegendWidth(int v) {
		upperLegend.setLegendWidth(v);
		if (lowerLegend != null)
			lowerLegend.setLegendWidth(v);
	}

	public int getLegendHeight() {
		return upperLegend.getLegendHeight();
	}

	public void setLegendHeight(int v) {
		upperLegend.setLegendHeight(v);
		if (lowerLegend != null)
			lowerLegend.setLegendHeight(v);
	}

	public void setLegendLabelColor(Color col) {
		upperLegend.setLabelColor(col);
		if (lowerLegend != null)
			lowerLegend.setLabelColor(col);
	}

	public Color getLegendLabelColor() {
		return upperLegend.getLabelColor();
	}

	public boolean isUseLocaleFormat() {
		if (isApplet())
			return getApplet().isUseLocaleFormat();
		else
			return false;
	}

	public void setUseLocaleFormat(boolean useLocale) {
		if (isApplet())
			getApplet().setUseLocaleFormat(useLocale);
	}

	public void setPointSuppressionRoles(String newval) {
		pointSuppressionRoles = newval;
	}

	public String getPointSuppressionRoles() {
		return pointSuppressionRoles;
	}

	public void setCommentEditingRoles(String newval) {
		commentEditingRoles = newval;
	}

	public String getCommentEditingRoles() {
		return commentEditingRoles;
	}
	
	/**
	 * True only when some non-blank configured role, after trimming, exactly matches an assigned
	 * role. Outside an applet nothing is assigned, so the answer is always false; an empty role
	 * setting also gives false.
	 */
	public boolean isPointSuppressionRoleAssigned() {
		boolean result = false;
		String assignedRoles = null;
		if (isApplet())
			assignedRoles = getApplet().getAssignedRoles();
		ArrayList<String> assignedRolesList = SPCChartComponent.stringToArrayList(assignedRoles, ",");
		String[] rolesArray = SPCChartComponent.stringToArray(getPointSuppressionRoles(), ",");
		for (int i = 0, n = rolesArray.length; i < n; i++) {
			if (rolesArray[i].trim().length() > 0
					&& assignedRolesList.contains(rolesArray[i].trim())) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same matching rule as the point suppression check, applied to the comment editing roles:
	 * trimmed, non-blank, exact match, and always false outside an applet.
	 */
	public boolean isCommentEditingRoleAssigned() {
		boolean result = false;
		String assignedRoles = null;
		if (isApplet())
			assignedRoles = getApplet().getAssignedRoles();
		ArrayList<String> assignedRolesList = SPCChartComponent.stringToArrayList(assignedRoles, ",");
		String[] rolesArray = SPCChartComponent.stringToArray(getCommentEditingRoles(), ",");
		for (int i = 0, n = rolesArray.length; i < n; i++) {
			if (rolesArray[i].trim().length() > 0
					&& assignedRolesList.contains(rolesArray[i].trim())) {
				result = true;
				break;
			}
		}
		return result;
	}	
	
	public static String[] stringToArray(String val, String delim) {
		if (val == null)
			return EMPTY_STRING_ARRAY;
		// A limit of -1 keeps trailing empty fields, so "a,,b," gives four entries including empty
		// ones; a null value gives one empty entry rather than an empty array. Callers skip empty
		// entries after trimming.
		return val.split( delim, -1 ); // allows empty strings
	}	

	public static ArrayList<String> stringToArrayList(String str, String delim) {
		ArrayList<String> list = new ArrayList<String>();
		if (str == null)
			return list;
		// Unlike stringToArray, this split drops trailing empty fields and does not trim, so " a"
		// and "a" count as different roles. A null string gives an empty list, and a string
		// without the delimiter becomes a single entry, even when empty.
		if ( str.indexOf(delim) >= 0 )
		{
			String[] strArray = str.split( delim );
			for (int i = 0, n = strArray.length; i < n; i++)
				list.add(strArray[i]);
		}
		else
		{
			list.add(str);
		}
		return list;
	}

	public void setCenterControlLimitLines(boolean val) {
		if (panel.getChartAreaUpper() != null)
			panel.getChartAreaUpper().setCenterControlLimitLines(val);
		if (panel.getChartAreaLower() != null)
			panel.getChartAreaLower().setCenterControlLimitLines(val);
	}

	/**
	 * The upper area wins when both exist; the lower is only consulted when the upper is absent,
	 * and false is returned when neither exists.
	 */
	public boolean isCenterControlLimitLines() {
		if (panel.getChartAreaUpper() != null)
			return panel.getChartAreaUpper().isCenterControlLimitLines();
		if (panel.getChartAreaLower() != null)
			return panel.getChartAreaLower().isCenterControlLimitLines();
		return false;
	}

	public boolean isEnableSpecificationLimitTransitions() {
		return bEnableSpecificationLimitTransitions;
	}

	public void setEnableSpecificationLimitTransitions(boolean bEnableSpecificationLimitTransitions) {
		this.bEnableSpecificationLimitTransitions = bEnableSpecificationLimitTransitions;
	}

	/**
	 * These time zone settings live on the parent applet; for any other parent the setters do
	 * nothing and the getters return false or null.
	 */
	public boolean isUseSourceSystemTimeZone() {
		if (parentComponent instanceof SPCChartApplet)
			return ((SPCChartApplet) parentComponent).isUseSourceSystemTimeZone();
		else
			return false;
	}

	public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone) {
		if (parentComponent instanceof SPCChartApplet)
			((SPCChartApplet) parentComponent).setUseSourceSystemTimeZone(useSourceSystemTimeZone);
	}

	public String getSourceSystemTimeZone() {
		if (parentComponent instanceof SPCChartApplet)
			return ((SPCChartApplet) parentComponent).getSourceSystemTimeZone();
		else
			return null;
	}

	public void setSourceSystemTimeZone(String sourceSystemTimeZone) {
		if (parentComponent instanceof SPCChartApplet)
			((SPCChartApplet) parentComponent).setSourceSystemTimeZone(sourceSystemTimeZone);
	}

	public boolean isUseSubGroupAvg() {
		return bUseSubGroupAvg;
	}
	
	public void setUseSubGroupAvg(boolean bUseSubGroupAvg) {
		this.bUseSubGroupAvg = bUseSubGroupAvg;
	}



	public int getWEUpperChartUCLAlarmLength() {
		return nWEUpperChartUCLAlarmLength;
	}

	public void setWEUpperChartUCLAlarmLength(int uCLAlarmLength) {
		nWEUpperChartUCLAlarmLength = uCLAlarmLength;
	}

	public int getWEUpperChartUCLAlarmLimit() {
		return nWEUpperChartUCLAlarmLimit;
	}

	public void setWEUpperChartUCLAlarmLimit(int uCLAlarmLimit) {
		nWEUpperChartUCLAlarmLimit = uCLAlarmLimit;
	}

	public int getWEUpperChartLCLAlarmLength() {
		return nWEUpperChartLCLAlarmLength;
	}

	public void setWEUpperChartLCLAlarmLength(int nWEUpperChartLCLAlarmLength) {
		this.nWEUpperChartLCLAlarmLength = nWEUpperChartLCLAlarmLength;
	}

	public int getWEUpperChartLCLAlarmLimit() {
		return nWEUpperChartLCLAlarmLimit;
	}

	public void setWEUpperChartLCLAlarmLimit(int nWEUpperChartLCLAlarmLimit) {
		this.nWEUpperChartLCLAlarmLimit = nWEUpperChartLCLAlarmLimit;
	}

	public int getWELowerChartUCLAlarmLimit() {
		return WELowerChartUCLAlarmLimit;
	}

	public void setWELowerChartUCLAlarmLimit(int wELowerChartUCLAlarmLimit) {
		WELowerChartUCLAlarmLimit = wELowerChartUCLAlarmLimit;
	}

	public int getWEUpperChartAboveCLRunAlarmLimit() {
		return WEUpperChartAboveCLRunAlarmLimit;
	}

	public void setWEUpperChartAboveCLRunAlarmLimit(
			int wEUpperChartAboveCLRunAlarmLimit) {
		WEUpperChartAboveCLRunAlarmLimit = wEUpperChartAboveCLRunAlarmLimit;
	}

	public int getWEUpperChartAboveCLRunAlarmLength() {
		return WEUpperChartAboveCLRunAlarmLength;
	}

	public void setWEUpperChartAboveCLRunAlarmLength(
			int wEUpperChartAboveCLRunAlarmLength) {
		WEUpperChartAboveCLRunAlarmLength = wEUpperChartAboveCLRunAlarmLength;
	}

	public int getWEUpperChartBelowCLRunAlarmLimit() {
		return WEUpperChartBelowCLRunAlarmLimit;
	}

	public void setWEUpperChartBelowCLRunAlarmLimit(
			int wEUpperChartBelowCLRunAlarmLimit) {
		WEUpperChartBelowCLRunAlarmLimit = wEUpperChartBelowCLRunAlarmLimit;
	}

	public int getWEUpperChartBelowCLRunAlarmLength() {
		return WEUpperChartBelowCLRunAlarmLength;
	}

	public void setWEUpperChartBelowCLRunAlarmLength(
			int wEUpperChartBelowCLRunAlarmLength) {
		WEUpperChartBelowCLRunAlarmLength = wEUpperChartBelowCLRunAlarmLength;
	}

	public int getWEUpperChartTrendAlarmLimit() {
		return WEUpperChartTrendAlarmLimit;
	}
}
