/*
 * Builds the SPC chart's menus and routes menu commands and mouse input on the chart to the applet
 * and its chart component. The constructor creates each action once, gives most of them a command
 * string and one shared listener, and then builds separate menu items from those actions for the
 * context popup and for the toolbar's data and settings popups. updateMenuStatus is called
 * separately and sets each action's enabled flag from the chart's current settings.
 * PopupActionListener turns command strings into applet or chart calls. ChartMouseListener handles
 * popup triggers, point selection, hover tracking and double-click refresh on the chart and its
 * legends.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.applet.common.AppletOptionPane;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.common.actions.ActionComponentAdapter;
import com.sap.xmii.applet.common.actions.XMIIAction;
import com.sap.xmii.applet.legend.LegendComponent;
import com.sap.xmii.applet.query.TagQuery;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Holds the actions and menus for one SPC chart applet; the constructor needs the applet's context
 * menu, toolbar and chart component to already exist, since it reads them straight away.
 */
public class LHSPCChartMenu {

	/**
	 * The applet's own context popup, taken from the parent. Submenus and data items are added
	 * into it, and ChartMouseListener shows it on popup triggers.
	 */
	private BaseApplet.XMIIContextPopup contextMenu;
	private JMenu upperchartpopup;
	private JMenu lowerchartpopup;
	private JMenu querypopup;
	private Point pLastPosition;
	private PopupActionListener actionListener;
	private SPCChartApplet chartApplet;

	private XMIIAction zoomHorizontalHalfAction;
	private XMIIAction zoomHorizontalDoubleAction;
	private XMIIAction upperChartCommentsAction;
	private XMIIAction lowerChartCommentsAction;
	private XMIIAction upperChartAttributesAction;
	private XMIIAction lowerChartAttributesAction;
	private XMIIAction upperChartAlarmsAction;
	private XMIIAction lowerChartAlarmsAction;
	private XMIIAction upperChartSamplesAction;
	private XMIIAction lowerChartSamplesAction;
	private XMIIAction upperChartPointsAction;
	private XMIIAction lowerChartPointsAction;
	private XMIIAction showSuppressedPointsAction;
	private XMIIAction hideSuppressedPointsAction;
	private XMIIAction toggleUpperSuppressedPointsAction;
	private XMIIAction toggleLowerSuppressedPointsAction;
	private XMIIAction timeIntervalAction;
	private XMIIAction statisticsAction;
	private XMIIAction showSPCDetailAction;
	private XMIIAction saveSPCAsCSVAction;
	private XMIIAction upperChartAction;
	private XMIIAction lowerChartAction;
	private XMIIAction queryPropsAction;
	private XMIIAction showSPCDetailAsXMLAction;
	
	/**
	 * The order matters: actions are created first, then menu items and submenus are built from
	 * them, then the zoom submenu is put at the top, and only then are mouse listeners attached.
	 */
	public LHSPCChartMenu(SPCChartApplet parent, StringResources resource) {
		chartApplet = parent;
		actionListener = new PopupActionListener();
		contextMenu = parent.getContextMenu();
		
		// These three actions only title submenus, so they get no command string or listener.
		// updateMenuStatus enables or disables each one as a whole group.
		upperChartAction = new XMIIAction(resource.getProperty("XMEN_UPPER_CHART"));
		lowerChartAction = new XMIIAction(resource.getProperty("XMEN_LOWER_CHART"));
		queryPropsAction = new XMIIAction(resource.getProperty("XMEN_QUERY_PROPERTIES"));
		
		upperchartpopup = ActionComponentAdapter.getMenu(upperChartAction);
		lowerchartpopup = ActionComponentAdapter.getMenu(lowerChartAction);
		querypopup =ActionComponentAdapter.getMenu(queryPropsAction);
		
		statisticsAction = new XMIIAction(resource.getProperty("XMIT_SUMMARY_STATISTICS"));
		statisticsAction.setActionCommand("statisticsAction");
		statisticsAction.addActionListener(actionListener);
		
		zoomHorizontalHalfAction = new XMIIAction(resource.getProperty("XMIT_ZOOM_HALF_WIDTH"));
		zoomHorizontalHalfAction.setActionCommand("zoomHorizontalHalfAction");
		zoomHorizontalHalfAction.addActionListener(actionListener);
		
		timeIntervalAction = new XMIIAction(resource.getProperty("XMIT_TIME_INTERVAL"));
		timeIntervalAction.setActionCommand("timeIntervalAction");
		timeIntervalAction.addActionListener(actionListener);
		
		zoomHorizontalDoubleAction = new XMIIAction(resource.getProperty("XMIT_ZOOM_DOUBLE_WIDTH"));
		zoomHorizontalDoubleAction.setActionCommand("zoomHorizontalDoubleAction");
		zoomHorizontalDoubleAction.addActionListener(actionListener);
		
		upperChartCommentsAction = new XMIIAction(resource.getProperty("XMIT_COMMENTS"));
		upperChartCommentsAction.setActionCommand("upperChartCommentsAction");
		upperChartCommentsAction.addActionListener(actionListener);
		// Upper and lower actions share a label key but have their own command strings, which is
		// how PopupActionListener tells the two charts apart.
		lowerChartCommentsAction = new XMIIAction(resource.getProperty("XMIT_COMMENTS"));
		lowerChartCommentsAction.setActionCommand("lowerChartCommentsAction");
		lowerChartCommentsAction.addActionListener(actionListener);
		
		upperChartAttributesAction = new XMIIAction(resource.getProperty("XMIT_ATTRIBUTES"));
		upperChartAttributesAction.setActionCommand("upperChartAttributesAction");
		upperChartAttributesAction.addActionListener(actionListener);
		lowerChartAttributesAction = new XMIIAction(resource.getProperty("XMIT_ATTRIBUTES"));
		lowerChartAttributesAction.setActionCommand("lowerChartAttributesAction");
		lowerChartAttributesAction.addActionListener(actionListener);
		
		upperChartAlarmsAction = new XMIIAction(resource.getProperty("XMIT_ALARMS"));
		upperChartAlarmsAction.setActionCommand("upperChartAlarmsAction");
		upperChartAlarmsAction.addActionListener(actionListener);
		lowerChartAlarmsAction = new XMIIAction(resource.getProperty("XMIT_ALARMS"));
		lowerChartAlarmsAction.setActionCommand("lowerChartAlarmsAction");
		lowerChartAlarmsAction.addActionListener(actionListener);
		
		upperChartSamplesAction = new XMIIAction(resource.getProperty("XMIT_SAMPLE_DETAIL"));
		upperChartSamplesAction.setActionCommand("upperChartSamplesAction");
		upperChartSamplesAction.addActionListener(actionListener);
		lowerChartSamplesAction = new XMIIAction(resource.getProperty("XMIT_SAMPLE_DETAIL"));
		lowerChartSamplesAction.setActionCommand("lowerChartSamplesAction");
		lowerChartSamplesAction.addActionListener(actionListener);
		
		upperChartPointsAction = new XMIIAction(resource.getProperty("XMIT_UPPER_DATA_POINTS"));
		upperChartPointsAction.setActionCommand("upperChartPointsAction");
		upperChartPointsAction.addActionListener(actionListener);
		lowerChartPointsAction = new XMIIAction(resource.getProperty("XMIT_LOWER_DATA_POINTS"));
		lowerChartPointsAction.setActionCommand("lowerChartPointsAction");
		lowerChartPointsAction.addActionListener(actionListener);
		
		showSuppressedPointsAction = new XMIIAction(resource.getProperty("XMIT_SHOW_SUPPRESSED_POINTS"));
		showSuppressedPointsAction.setActionCommand("showSuppressedPointsAction");
		showSuppressedPointsAction.addActionListener(actionListener);
		
		hideSuppressedPointsAction = new XMIIAction(resource.getProperty("XMIT_HIDE_SUPPRESSED_POINTS"));
		hideSuppressedPointsAction.setActionCommand("hideSuppressedPointsAction");
		hideSuppressedPointsAction.addActionListener(actionListener);
		
		toggleUpperSuppressedPointsAction = new XMIIAction(resource.getProperty("XMIT_TOGGLE_POINT_SUPPRESSION"));
		toggleUpperSuppressedPointsAction.setActionCommand("toggleUpperSuppressedPointsAction");
		toggleUpperSuppressedPointsAction.addActionListener(actionListener);
		toggleLowerSuppressedPointsAction = new XMIIAction(resource.getProperty("XMIT_TOGGLE_POINT_SUPPRESSION"));
		toggleLowerSuppressedPointsAction.setActionCommand("toggleLowerSuppressedPointsAction");
		toggleLowerSuppressedPointsAction.addActionListener(actionListener);
		
		showSPCDetailAction = new XMIIAction(resource.getProperty("XMIT_SPC_RESULT_DETAIL"));
		showSPCDetailAction.setActionCommand("showSPCDetailAction");
		showSPCDetailAction.addActionListener(actionListener);
		
		saveSPCAsCSVAction = new XMIIAction(resource.getProperty("XMIT_SAVE_RESULT_AS_CSV"));
		saveSPCAsCSVAction.setActionCommand("saveSPCAsCSVAction");
		saveSPCAsCSVAction.addActionListener(actionListener);
		
		showSPCDetailAsXMLAction = new XMIIAction(resource.getProperty("XMIT_SPC_RESULT_DETAIL_AS_XML"));
		showSPCDetailAsXMLAction.setActionCommand("showSPCDetailAsXMLAction");
		showSPCDetailAsXMLAction.addActionListener(actionListener);
		
		upperchartpopup.add(ActionComponentAdapter.getMenuItem(upperChartAlarmsAction));
		upperchartpopup.add(ActionComponentAdapter.getMenuItem(upperChartAttributesAction));
		upperchartpopup.add(ActionComponentAdapter.getMenuItem(upperChartCommentsAction));
		upperchartpopup.add(ActionComponentAdapter.getMenuItem(upperChartSamplesAction));
		upperchartpopup.add(ActionComponentAdapter.getMenuItem(toggleUpperSuppressedPointsAction));
		lowerchartpopup.add(ActionComponentAdapter.getMenuItem(lowerChartAlarmsAction));
		lowerchartpopup.add(ActionComponentAdapter.getMenuItem(lowerChartAttributesAction));
		lowerchartpopup.add(ActionComponentAdapter.getMenuItem(lowerChartCommentsAction));
		lowerchartpopup.add(ActionComponentAdapter.getMenuItem(lowerChartSamplesAction));
		lowerchartpopup.add(ActionComponentAdapter.getMenuItem(toggleLowerSuppressedPointsAction));
		
		querypopup.add(ActionComponentAdapter.getMenuItem(timeIntervalAction));
		querypopup.add(ActionComponentAdapter.getMenuItem(showSuppressedPointsAction));
		querypopup.add(ActionComponentAdapter.getMenuItem(hideSuppressedPointsAction));
		
		// The zoom submenu is filled after the settings submenus are added, but it only enters the
		// context menu at the end, at index 0.
		JMenu customZoomMenu = new JMenu(parent.getLocalizedString("XMEN_ZOOM"));
		
		contextMenu.addSettingItem(upperchartpopup);
		contextMenu.addSettingItem(lowerchartpopup);
		contextMenu.addSettingItem(querypopup);
		
		customZoomMenu.add(ActionComponentAdapter.getMenuItem(zoomHorizontalHalfAction));
		customZoomMenu.add(ActionComponentAdapter.getMenuItem(zoomHorizontalDoubleAction));
		
		contextMenu.addDataItem(ActionComponentAdapter.getMenuItem(showSPCDetailAction));
		contextMenu.addDataItem(ActionComponentAdapter.getMenuItem(showSPCDetailAsXMLAction));
		contextMenu.addDataItem(ActionComponentAdapter.getMenuItem(statisticsAction));
		contextMenu.addDataItem(ActionComponentAdapter.getMenuItem(upperChartPointsAction));
		contextMenu.addDataItem(ActionComponentAdapter.getMenuItem(lowerChartPointsAction));
		contextMenu.addDataItem(ActionComponentAdapter.getMenuItem(saveSPCAsCSVAction));
		
		// A Swing component can have only one parent container, so the toolbar's data popup gets
		// its own new items for the same actions instead of reusing the context menu's items.
		JPopupMenu dataMenu = new JPopupMenu();
		dataMenu.add(ActionComponentAdapter.getMenuItem(showSPCDetailAction));
		dataMenu.add(ActionComponentAdapter.getMenuItem(showSPCDetailAsXMLAction));
		dataMenu.add(ActionComponentAdapter.getMenuItem(statisticsAction));
		dataMenu.add(ActionComponentAdapter.getMenuItem(upperChartPointsAction));
		dataMenu.add(ActionComponentAdapter.getMenuItem(lowerChartPointsAction));
		dataMenu.add(ActionComponentAdapter.getMenuItem(saveSPCAsCSVAction));
		chartApplet.getAppToolBar().setDataPopupMenu(dataMenu);
		
		// These are second copies of the upper, lower and query submenus for the toolbar's
		// settings popup. They are built the same way and for the same reason as the data popup:
		// the context menu already owns the first copies.
		JMenu mupperchartpopup = ActionComponentAdapter.getMenu(upperChartAction);
		JMenu mlowerchartpopup = ActionComponentAdapter.getMenu(lowerChartAction);
		JMenu mquerypopup = ActionComponentAdapter.getMenu(queryPropsAction);
		mupperchartpopup.add(ActionComponentAdapter.getMenuItem(upperChartAlarmsAction));
		mupperchartpopup.add(ActionComponentAdapter.getMenuItem(upperChartAttributesAction));
		mupperchartpopup.add(ActionComponentAdapter.getMenuItem(upperChartCommentsAction));
		mupperchartpopup.add(ActionComponentAdapter.getMenuItem(upperChartSamplesAction));
		mupperchartpopup.add(ActionComponentAdapter.getMenuItem(toggleUpperSuppressedPointsAction));
		mlowerchartpopup.add(ActionComponentAdapter.getMenuItem(lowerChartAlarmsAction));
		mlowerchartpopup.add(ActionComponentAdapter.getMenuItem(lowerChartAttributesAction));
		mlowerchartpopup.add(ActionComponentAdapter.getMenuItem(lowerChartCommentsAction));
		mlowerchartpopup.add(ActionComponentAdapter.getMenuItem(lowerChartSamplesAction));
		mlowerchartpopup.add(ActionComponentAdapter.getMenuItem(toggleLowerSuppressedPointsAction));
		mquerypopup.add(ActionComponentAdapter.getMenuItem(timeIntervalAction));
		mquerypopup.add(ActionComponentAdapter.getMenuItem(showSuppressedPointsAction));
		mquerypopup.add(ActionComponentAdapter.getMenuItem(hideSuppressedPointsAction));
		JPopupMenu settingsPopupMenu = new JPopupMenu();
		settingsPopupMenu.add(mupperchartpopup);
		settingsPopupMenu.add(mlowerchartpopup);
		settingsPopupMenu.add(mquerypopup);
		chartApplet.getAppToolBar().setSettingsPopupMenu(settingsPopupMenu);
		
		// Inserting at index 0 puts the zoom submenu above all the setting and data items added
		// earlier.
		contextMenu.insert(customZoomMenu, 0);
		actionListener = new PopupActionListener();

		// Mouse listener for the popup menu, point selection and mouse tracking
		ChartMouseListener ml = new ChartMouseListener();
		// One listener instance takes both click and motion events from the chart, so a press, a
		// hover and a double click all share the same helper logic.
		chartApplet.getChartObject().addMouseListener(ml);
		chartApplet.getChartObject().addMouseMotionListener(ml);
		
		LegendComponent upperLegend = chartApplet.getChartObject().getUpperChartLegend();
		// A legend may be null, so it is registered only when present. Legends get click events
		// only, not motion events, so hover tracking and cursor changes stay limited to the chart
		// component.
		if (upperLegend != null){
			upperLegend.addMouseListener(ml);
		}
		LegendComponent lowerLegend = chartApplet.getChartObject().getLowerChartLegend();
		if (lowerLegend != null){
			lowerLegend.addMouseListener(ml);
		}
		// The menu is attached as the component popup only when the chart allows menus.
		// checkShowPopup checks the same flag again for manual popup triggers.
		if (chartApplet.getChartObject().isEnableMenu()) {
			chartApplet.getChartObject().setComponentPopupMenu(contextMenu);
		}
	}
	
	/***
	 * Updates the enabled state of all menu actions from the current chart
	 * settings.
	 */
	public void updateMenuStatus() {
		// Reads the chart's settings once per call and pushes an enabled flag into every action.
		// Upper and lower actions follow the same rules, except each one checks its own chart's
		// enumerated type.
		SPCChartComponent chart = chartApplet.getChartObject();
		boolean autoRefreshStatus = chart.isAutoRefresh();
		boolean bIsTagQuery = false;
		// The time-based flag for zooming comes from the chart's query object. The time-interval
		// rule further down uses chart.isTimeBasedQuery() instead.
		boolean isTimeBased = chart.getQueryObject().isTimeBasedQuery();

		if (chartApplet.getQueryObject() instanceof TagQuery
				&& chartApplet.getQueryObject().getInlineTransform()
						.equals("")) {
			bIsTagQuery = true;
		}
		
		int nUpperChart = chart.getEnumeratedUpperChartType();
		int nLowerChart = chart.getEnumeratedLowerChartType();		
		
		// A submenu is disabled when its chart's enumerated type is 0, 7 or 8, and enabled for any
		// other value. For example, an upper type of 7 greys out the whole upper-chart submenu.
		upperChartAction.setEnabled(nUpperChart != 0
				        && nUpperChart != 8
					    && nUpperChart != 7 );
		lowerChartAction.setEnabled(nLowerChart != 0
					&& nLowerChart != 8
					&& nLowerChart != 7);	
		saveSPCAsCSVAction.setEnabled(chart.isEnableSaveAs());
		showSPCDetailAction.setEnabled(chart.isEnableShowDetail());
		
		statisticsAction.setEnabled(chart.isEnableShowDetail());
		
		// Points, alarms and attributes need both show-detail enabled and a chart present. If the
		// upper type is NO_SUBCHART_TYPE, they are disabled even when detail is allowed.
		upperChartPointsAction.setEnabled(chart.isEnableShowDetail()
					&&chart.getEnumeratedUpperChartType() != SPCChartComponent.NO_SUBCHART_TYPE);
		
		upperChartAlarmsAction.setEnabled(chart.isEnableShowDetail()
					&& chart.getEnumeratedUpperChartType() != SPCChartComponent.NO_SUBCHART_TYPE);
		
		upperChartAttributesAction.setEnabled(chart.isEnableShowDetail()
					&& chart.getEnumeratedUpperChartType() != SPCChartComponent.NO_SUBCHART_TYPE );
		
		// Comments also need a chart name that is neither null nor empty, so an unnamed chart with
		// comments enabled still gets a disabled item.
		upperChartCommentsAction.setEnabled(chart.isEnableComments()
					&& !StringUtil.isNullOrEmpty(chart.getChartName())
					&& chart.getEnumeratedUpperChartType() != SPCChartComponent.NO_SUBCHART_TYPE);
		
		// Sample detail depends only on the chart being present, not on any enable flag.
		upperChartSamplesAction.setEnabled(chart.getEnumeratedUpperChartType() != SPCChartComponent.NO_SUBCHART_TYPE);	
		
		// Toggling suppression needs three things at once: suppression enabled, the suppression
		// role assigned, and an upper chart present.
		toggleUpperSuppressedPointsAction.setEnabled(chart.isEnablePointSuppression()
				                    && chart.isPointSuppressionRoleAssigned()
					 				&& chart.getEnumeratedUpperChartType() != SPCChartComponent.NO_SUBCHART_TYPE);
		
		lowerChartPointsAction.setEnabled(chart.isEnableShowDetail()
					&&chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE);
		
		lowerChartAlarmsAction.setEnabled(chart.isEnableShowDetail()
					&& chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE);
		
		lowerChartAttributesAction.setEnabled(chart.isEnableShowDetail()
					&& chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE );
		
		lowerChartCommentsAction.setEnabled(chart.isEnableComments()
					&& !StringUtil.isNullOrEmpty(chart.getChartName())
					&& chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE);
		
		lowerChartSamplesAction.setEnabled(chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE);	
		
		toggleLowerSuppressedPointsAction.setEnabled(chart.isEnablePointSuppression()
                            && chart.isPointSuppressionRoleAssigned()
				            && chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE);	
		
		// Choosing a time interval is allowed only for a time-based query with the time control
		// shown and auto refresh off.
		timeIntervalAction.setEnabled(chart.isTimeBasedQuery()
				    && chart.isShowTimeControl()
					&& ! autoRefreshStatus);
		
		// Showing and hiding suppressed points depend only on the upper chart's type. Box-whisker
		// and histogram upper charts disable them whatever the lower chart is.
		showSuppressedPointsAction.setEnabled(chart.isEnablePointSuppression()
                        && chart.getEnumeratedUpperChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE
                        && chart.getEnumeratedUpperChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE
                        && !autoRefreshStatus);
			
		hideSuppressedPointsAction.setEnabled(chart.isEnablePointSuppression()
				        && chart.getEnumeratedUpperChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE
				        && chart.getEnumeratedUpperChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE
							&& !autoRefreshStatus);
		
		zoomHorizontalHalfAction.setEnabled(isTimeBased);
		zoomHorizontalDoubleAction.setEnabled(isTimeBased);
		// Query properties stay disabled while auto refresh is running, even if the chart allows
		// them.
		queryPropsAction.setEnabled(!autoRefreshStatus && chart.isEnableQueryProperties());
		// CSV export on the toolbar follows the same save-as flag as saveSPCAsCSVAction.
		chartApplet.getAppToolBar().setAllowCSVExport(chart.isEnableSaveAs());
		boolean isAutoRefreshEnabled = chart.isEnableAutoRefresh();
		chartApplet.getTimeBar().getAction("refresh_auto_action").setEnabled(
				isAutoRefreshEnabled);
		// When the chart doesn't allow auto refresh, the refresh action is disabled and auto
		// refresh is switched off, so a running refresh does not carry on after its control is
		// greyed out.
		if (! isAutoRefreshEnabled){
			chartApplet.setAutoRefresh(false, true, true);
		}
		
	}
	
	
	public Point getLastPosition() {
		return pLastPosition;
	}
	
	
	/**
	 * Dispatches on the command string set in the constructor, so each string here must match its
	 * setActionCommand exactly. A command that matches no branch does nothing, and the
	 * literal-first equals means a null command simply matches nothing.
	 */
	private final class PopupActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			String cmd = event.getActionCommand();
			if ("upperChartCommentsAction".equals(cmd)) {
				chartApplet.showUpperChartComments();
			}else if ("lowerChartCommentsAction".equals(cmd)) {
				chartApplet.showLowerChartComments();
			}else if ("upperChartAttributesAction".equals(cmd)) {
				chartApplet.showUpperChartAttributes();
			}else if ("lowerChartAttributesAction".equals(cmd)) {
				chartApplet.showLowerChartAttributes();
			}
			else if ("upperChartAlarmsAction".equals(cmd)) {
				chartApplet.showUpperChartAlarms();
			}else if ("lowerChartAlarmsAction".equals(cmd)) {
				chartApplet.showLowerChartAlarms();
			}
			else if ("upperChartSamplesAction".equals(cmd)) {
				chartApplet.showUpperChartSamples();
			}else if ("lowerChartSamplesAction".equals(cmd)) {
				chartApplet.showLowerChartSamples();
			}
			else if ("upperChartPointsAction".equals(cmd)) {
				chartApplet.showUpperChartPoints();
			}else if ("lowerChartPointsAction".equals(cmd)) {
				chartApplet.showLowerChartPoints();
			}
			else if ("showSuppressedPointsAction".equals(cmd)){
				// Changing the flag alone doesn't redraw, so update(true) follows. The hide branch
				// and the zoom branches also call update(true) after changing the chart.
				chartApplet.getChartObject().setShowSuppressedPoints(true);
				chartApplet.update(true);
			}
			else if ("hideSuppressedPointsAction".equals(cmd)){
				chartApplet.getChartObject().setShowSuppressedPoints(false);
				chartApplet.update(true);
			}
			else if ("timeIntervalAction".equals(cmd)) {
				chartApplet.showTimeIntervalDialog();
			}
			else if ("statisticsAction".equals(cmd)) {
				chartApplet.showStatisticsDialog();
			}else if ("toggleUpperSuppressedPointsAction".equals(cmd)) {
				// A selected index must be greater than 0 to toggle. An index of 0 or below is
				// treated as no selection and produces a warning dialog instead of a change.
				int nSelectedPt = chartApplet.getChartObject().getUpperSelectedPoint();
				if (nSelectedPt>  0){
					chartApplet.getChartObject().toggleUpperSuppressionFlag(nSelectedPt);
					chartApplet.update(true);
				}
				else{
					AppletOptionPane.showWarningDialog(chartApplet,
							chartApplet.getLocalizedString("XMSG_NO_POINT_SELECTED"));
				}
			}else if ("toggleLowerSuppressedPointsAction".equals(cmd)) {
				int nSelectedLowerPoint = chartApplet.getChartObject().getLowerSelectedPoint();
				if (nSelectedLowerPoint > 0){
					chartApplet.getChartObject().toggleLowerSuppressionFlag(nSelectedLowerPoint);
					chartApplet.update(true);
				}
				else{
					AppletOptionPane.showWarningDialog(chartApplet,
							chartApplet.getLocalizedString("XMSG_NO_POINT_SELECTED"));
				}
			}else if ("showSPCDetailAction".equals(cmd)){
				chartApplet.showSPCDetail();
			} else if ("saveSPCAsCSVAction".equals(cmd)){
				chartApplet.saveSPCAsCSVFile();
			}else if ("showSPCDetailAsXMLAction".equals(cmd)){
				chartApplet.showSPCXMLDetail();
			}
			else if ("zoomHorizontalHalfAction".equals(cmd)) {
				// A factor of 0.5 asks the chart to zoom to half its time width, and 2.0 to double
				// it. Both are followed by update(true).
				chartApplet.getChartObject().zoomTime(0.5);
				chartApplet.update(true);
			}
			else if ("zoomHorizontalDoubleAction".equals(cmd)) {
				chartApplet.getChartObject().zoomTime(2.0);
				chartApplet.update(true);
			}
		}
	}
	/**
	 * Shares hit-testing across press, move and double click. Each scans the chart's target vector
	 * from the end, so the last matching target wins, and it stops at the first hit.
	 */
	private class ChartMouseListener extends MouseAdapter implements MouseMotionListener {
		int xStartDateDrag;
		int yStartDateDrag;

		int xLast;
		int yLast;

		int xEndDrag, yEndDrag;
		int x, y;
		int nWidth;
		int nHeight;

		/**
		 * Popup triggers are checked on both press and release, because platforms differ in which
		 * of the two events reports isPopupTrigger.
		 */
		public void mouseReleased(MouseEvent evt){
			checkShowPopup(evt);	
		}
		public void mousePressed(MouseEvent evt) {
			checkShowPopup(evt);
			SPCChartComponent chart = chartApplet.getChartObject();
			Point p = evt.getPoint();
			// When tracking is shown and its label is visible, the point is moved up by the label
			// height so that targets match the plot's coordinates, as in adjustPoint.
			if (chart.isShowMouseTracking() && chart.isTrackingLabelVisible()){
				p.setLocation(p.getX(), p.getY() - chartApplet.getChartObject().getTrackingLabelHeight());
			}
			if (chart.isEnableItemSelection()) {
				Vector<LHSelectionTarget> v = chart.getTargetItemsVector();
				int nElements = v.size();
				// Scanning backwards means that where targets overlap, the one added last is
				// chosen.
				for (int i = nElements - 1; i >= 0; i--) {
					LHSelectionTarget t = v.elementAt(i);
					if (t.getType() instanceof LHSPCDataItem) {
						if (t.getTargetArea().contains(p)) {
							LHSPCDataItem item = (LHSPCDataItem) t.getType();
							// On a hit, the item's data set records the selected position, the
							// applet is notified, and doUpdate(false) runs. The early return skips
							// the repaint below.
							item.getDataSet().setSelectedPoint(item.getPosition());
							chartApplet.selectedPointChanged(item.getDataSet());
							chartApplet.doUpdate(false);
							return;
						}
					}
				}
				// No target contained the point, so only a repaint happens and the selection is
				// left unchanged.
				chartApplet.getChartObject().repaint();
			}
		}
		
		public void mouseMoved(MouseEvent evt) {
			// The point is shifted by the tracking-label offset before any test, so chart areas
			// and targets are compared in plot coordinates.
			Point p = adjustPoint(evt.getPoint());
			SPCChartComponent chartObject = chartApplet.getChartObject();
			Rectangle upperChart = chartObject.getUpperChartArea().getBounds();
			Rectangle lowerChart = chartObject.getLowerChartArea().getBounds();
			boolean isInChartArea = (upperChart != null &&  upperChart.contains(p)) || 
			                      (lowerChart != null && lowerChart.contains(p));
			// The hand cursor shows over either the upper or the lower chart area, and the default
			// cursor shows anywhere else.
			if (isInChartArea){
				chartApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else{
				chartApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			
			// With tracking on, the first target found from the end that contains the point has
			// its value shown. If none match, showCurrentValue is not called.
			if (chartObject.isShowMouseTracking()){
				Vector<LHSelectionTarget> v = chartObject.getTargetItemsVector();
				int nElements = v.size();
				for (int i = nElements - 1; i >= 0; i--) {
					LHSelectionTarget t = v.elementAt(i);
					if (t.getType() instanceof LHSPCDataItem) {
						if (t.getTargetArea().contains(p)) {
							LHSPCDataItem item = (LHSPCDataItem) t.getType();
							chartObject.showCurrentValue(item.getDataSet(), item); 
							return;
						}
					}
				}
			}
		}
		/**
		 * A drag is handled as a move, so the cursor and the tracking value keep updating during a
		 * drag.
		 */
		public void mouseDragged(MouseEvent evt) {
			mouseMoved(evt);
		}
		
		/**
		 * A single click only checks for a popup and repaints. Only a double click (click count 2)
		 * runs selection or refresh.
		 */
		public void mouseClicked(MouseEvent evt) {
			checkShowPopup(evt);
			Point p = adjustPoint(evt.getPoint());
			if (evt.getClickCount() == 2) {
				SPCChartComponent chart = chartApplet.getChartObject();
				if (chart.isEnableItemSelection()) {
					// The loop scans a shallow copy of the target vector, so changes to the
					// chart's vector during the callback don't affect this iteration.
					Vector v = (Vector) chartApplet.getChartObject().getTargetItemsVector().clone();
					int nElements = v.size();
					for (int i = nElements - 1; i >= 0; i--) {
						LHSelectionTarget t = (LHSelectionTarget) v.elementAt(i);
						if (t.getType() instanceof LHSPCDataItem) {
							if (t.getTargetArea().contains(p)) {
								LHSPCDataItem item = (LHSPCDataItem) t.getType();
								chartApplet.selectedPointDoubleClicked(item.getDataSet());
								return;
							}
						}
					}
				}
				
				// Refresh happens only when no data item was hit, double-click refresh is enabled,
				// and the point lies in the upper chart area. A double click in the lower chart
				// never refreshes.
				if (chartApplet.getChartObject().isEnableDoubleClickRefresh()
					&& chartApplet.getChartObject().getUpperChartArea().getBounds().contains(p)){
					chartApplet.refresh();
				}
			}
			chartApplet.getChartObject().repaint();
		}
		
		/**
		 * Both the trigger and the chart's menu flag must hold. The popup opens at the event's
		 * coordinates in its source component, which can be the chart or a legend.
		 */
		void checkShowPopup(MouseEvent evt) {
			if (evt.isPopupTrigger() && chartApplet.getChartObject().isEnableMenu()) {
				contextMenu.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
		/**
		 * Changes the given Point in place and returns it. For example, with a label height of 12,
		 * y = 100 becomes 88, while x stays the same.
		 */
		private final Point adjustPoint(Point p){
			SPCChartComponent chart = chartApplet.getChartObject();
			if (chart.isShowMouseTracking() && chart.isTrackingLabelVisible()){
				p.setLocation(p.getX(), p.getY() - chartApplet.getChartObject().getTrackingLabelHeight());
			}
			return p;
		}
	}
}
