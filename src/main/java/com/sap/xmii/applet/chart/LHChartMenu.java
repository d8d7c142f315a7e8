/*
 * Builds the chart applet's right-click context menu and its toolbar Settings and Data popups.
 * Every entry is backed by an XMIIAction that shares one PopupActionListener, which dispatches on
 * the action-command string. The constructor creates the actions and places them in two separate
 * menu trees: the applet's context menu and the popups handed to the toolbar. updateMenuStatus
 * later toggles these same action objects from the chart's current configuration. The actions are
 * stored in fields so that the constructor must run before updateMenuStatus can be called.
 */
package com.sap.xmii.applet.chart;

import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkerManager;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.actions.ActionComponentAdapter;
import com.sap.xmii.applet.common.actions.XMIIAction;
import com.sap.xmii.applet.query.TagQuery;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Keeps each action as a field because updateMenuStatus re-enables or disables them after
 * construction, long after the menus are built.
 */
public class LHChartMenu {

	/**
	 * Obtained from the applet rather than created here, and also passed to ChartMouseListener, so
	 * both share one popup instance.
	 */
	private BaseApplet.XMIIContextPopup contextMenu;

	/**
	 * A single listener serves every action, so each command string set in the constructor must
	 * match a branch in actionPerformed or the click is silently ignored.
	 */
	private PopupActionListener actionListener;

	private ChartApplet parentApplet;
	
	/**
	 * These two actions only label submenu headers and get no listener; updateMenuStatus disables
	 * both while the chart auto-refreshes.
	 */
	private XMIIAction queryProperties;
	private XMIIAction displayProperties;
	
	
	private XMIIAction tagBrowserAction;
	private XMIIAction selectTimeInterval;
	private XMIIAction itemDisplayAction;
	private XMIIAction zoomHorizontalHalfAction;
	private XMIIAction zoomHorizontalDoubleAction;
	private XMIIAction zoomVerticalHalfAction;
	private XMIIAction zoomVerticalDoubleAction;
    private XMIIAction scrollScreenUpAction;
	private XMIIAction scrollScreenDownAction;
	private XMIIAction scrollScreenQuarterUpAction;
	private XMIIAction scrollScreenQuarterDownAction;

	private XMIIAction legendPopupAction;

	private XMIIAction limitChartResult;
	private XMIIAction limitChartResultAsXML;

	/**
	 * Dereferences chartApplet.getChartObject(), getContextMenu() and getAppToolBar() without
	 * checks, so all must already be set up before this menu is constructed.
	 */
	public LHChartMenu( ChartApplet chartApplet , StringResources resource ) {
		parentApplet = chartApplet;
		actionListener = new PopupActionListener();
		
		// Each action uses one resource key for both its label and its description; the command
		// string, not the label, is what the listener matches on.
		tagBrowserAction = new XMIIAction( resource.getProperty( "XMIT_SELECT_TAGS" ) );
		tagBrowserAction.setActionCommand( "tagBrowser" );
		tagBrowserAction.addActionListener( actionListener );
		tagBrowserAction.setDescription( resource.getProperty( "XMIT_SELECT_TAGS" ) );
		
		selectTimeInterval = new XMIIAction( resource.getProperty( "XMIT_TIME_INTERVAL" ) );
		selectTimeInterval.setActionCommand( "selectTimeInterval" );
		selectTimeInterval.addActionListener( actionListener );
		selectTimeInterval.setDescription( resource.getProperty( "XMIT_TIME_INTERVAL" ) );
		
		itemDisplayAction = new XMIIAction( resource.getProperty( "XMIT_CHART_PROPERTIES" ) );
		itemDisplayAction.setActionCommand( "itemDisplayAction" );
		itemDisplayAction.addActionListener( actionListener );
		itemDisplayAction.setDescription( resource.getProperty( "XMIT_CHART_PROPERTIES" ) );

		scrollScreenUpAction = new XMIIAction( resource.getProperty( "XMIT_UP" ) );
		scrollScreenUpAction.setActionCommand( "scrollScreenUp" );
		scrollScreenUpAction.addActionListener( actionListener );
		scrollScreenUpAction.setDescription( resource.getProperty( "XMIT_UP" ) );

		scrollScreenDownAction = new XMIIAction( resource.getProperty( "XMIT_DOWN" ) );
		scrollScreenDownAction.setActionCommand( "scrollScreenDown" );
		scrollScreenDownAction.addActionListener( actionListener );
		scrollScreenDownAction.setDescription( resource.getProperty( "XMIT_DOWN" ) );

		scrollScreenQuarterUpAction = new XMIIAction( resource.getProperty( "XMIT_QUARTER_UP" ) );
		scrollScreenQuarterUpAction.setActionCommand( "scrollScreenQuarterUp" );
		scrollScreenQuarterUpAction.addActionListener( actionListener );
		scrollScreenQuarterUpAction.setDescription( resource.getProperty( "XMIT_QUARTER_UP" ) );

		scrollScreenQuarterDownAction = new XMIIAction( resource.getProperty( "XMIT_QUARTER_DOWN" ) );
		scrollScreenQuarterDownAction.setActionCommand( "scrollScreenQuarterDown" );
		scrollScreenQuarterDownAction.addActionListener( actionListener );
		scrollScreenQuarterDownAction.setDescription( resource.getProperty( "XMIT_QUARTER_DOWN" ) );

		
		zoomHorizontalHalfAction = new XMIIAction( resource.getProperty( "XMIT_ZOOM_HALF_WIDTH" ) );
		zoomHorizontalHalfAction.setActionCommand( "zoomHorizontalHalfAction" );
		zoomHorizontalHalfAction.addActionListener( actionListener );
		zoomHorizontalHalfAction.setDescription( resource.getProperty( "XMIT_ZOOM_HALF_WIDTH" ) );
		
		zoomHorizontalDoubleAction = new XMIIAction( resource.getProperty( "XMIT_ZOOM_DOUBLE_WIDTH"  ) );
		zoomHorizontalDoubleAction.setActionCommand("zoomHorizontalDoubleAction");
		zoomHorizontalDoubleAction.addActionListener(actionListener);
		zoomHorizontalDoubleAction.setDescription( resource.getProperty( "XMIT_ZOOM_DOUBLE_WIDTH" ) );
		
		zoomVerticalHalfAction = new XMIIAction( resource.getProperty( "XMIT_ZOOM_HALF_HEIGHT" ) );
		zoomVerticalHalfAction.setActionCommand( "zoomVerticalHalfAction" );
		zoomVerticalHalfAction.addActionListener( actionListener );
		zoomVerticalHalfAction.setDescription( resource.getProperty( "XMIT_ZOOM_HALF_HEIGHT" ) );
		
		zoomVerticalDoubleAction = new XMIIAction( resource.getProperty( "XMIT_ZOOM_DOUBLE_HEIGHT" ) );
		zoomVerticalDoubleAction.setActionCommand( "zoomVerticalDoubleAction" );
		zoomVerticalDoubleAction.addActionListener( actionListener );
		zoomVerticalDoubleAction.setDescription( resource.getProperty( "XMIT_ZOOM_DOUBLE_HEIGHT" ) );

		legendPopupAction = new XMIIAction( resource.getProperty( "XFLD_SHOW_POPUP_LEGEND" ) );
		legendPopupAction.setActionCommand( "legendPopupAction" );
		legendPopupAction.addActionListener( actionListener );
		legendPopupAction.setDescription( resource.getProperty( "XFLD_SHOW_POPUP_LEGEND" ) );

		// The two limit-result actions get no description and differ in the listener only by the
		// boolean passed to showLimitChartResult.
		limitChartResultAsXML = new XMIIAction( resource.getProperty( "XMIT_LIMIT_CHART_RESULT_AS_XML" ) );
		limitChartResultAsXML.setActionCommand( "limitChartResultAsXML" );
		limitChartResultAsXML.addActionListener( actionListener );

		limitChartResult = new XMIIAction( resource.getProperty( "XMIT_LIMIT_CHART_RESULT" ) );
		limitChartResult.setActionCommand( "limitChartResult" );
		limitChartResult.addActionListener( actionListener );

		// The context menu gets grouped sections: settings submenus, zoom items, scroll items,
		// optional vertical-marker items, then data items.
		contextMenu = chartApplet.getContextMenu();
		queryProperties = new XMIIAction( resource.getProperty( "XMEN_QUERY_PROPERTIES" ) );
		// getMenu turns the action into a JMenu header that the tag and time-interval items are
		// added under.
		JMenu querypopup = ActionComponentAdapter.getMenu(queryProperties);
		
		displayProperties = new XMIIAction( resource.getProperty( "XMEN_DISPLAY_PROPERTIES" ) );
		JMenu displaypopup = ActionComponentAdapter.getMenu(displayProperties);

		querypopup.add( ActionComponentAdapter.getMenuItem( tagBrowserAction ));
		querypopup.add( ActionComponentAdapter.getMenuItem( selectTimeInterval ));
		displaypopup.add( ActionComponentAdapter.getMenuItem( itemDisplayAction ));
		displaypopup.add( ActionComponentAdapter.getMenuItem( legendPopupAction ));

		contextMenu.addSettingItem( querypopup );
		contextMenu.addSettingItem( displaypopup );
		contextMenu.addZoomItem( ActionComponentAdapter.getMenuItem( zoomHorizontalHalfAction ) );
		contextMenu.addZoomItem( ActionComponentAdapter.getMenuItem( zoomHorizontalDoubleAction ) );
		contextMenu.addZoomItem( ActionComponentAdapter.getMenuItem( zoomVerticalHalfAction ) );
		contextMenu.addZoomItem( ActionComponentAdapter.getMenuItem( zoomVerticalDoubleAction ) );
	    contextMenu.addScrollItem( ActionComponentAdapter.getMenuItem( scrollScreenUpAction ) );
		contextMenu.addScrollItem( ActionComponentAdapter.getMenuItem( scrollScreenDownAction ) );
		contextMenu.addScrollItem( ActionComponentAdapter.getMenuItem( scrollScreenQuarterUpAction ) );
		contextMenu.addScrollItem( ActionComponentAdapter.getMenuItem( scrollScreenQuarterDownAction ) );
		// Vertical-marker entries appear only when the chart type string is exactly "Line" and a
		// marker manager exists; this tree passes true to getJMenuItems while the toolbar tree
		// passes false.
		if(parentApplet.getChartObject().getChartType().equals( "Line" )){
			VerticalMarkerManager m = parentApplet.getChartObject().getVerticalMarkerManager();
			if(m!=null){
				contextMenu.add(m.getJMenuItems(true));
			}
		}
		contextMenu.addDataItem( ActionComponentAdapter.getMenuItem( limitChartResult ) );
		contextMenu.addDataItem( ActionComponentAdapter.getMenuItem( limitChartResultAsXML ) );

		// The toolbar settings popup is built from new getMenu/getMenuItem calls instead of
		// reusing querypopup and displaypopup, since a Swing component can have only one parent
		// container.
		JPopupMenu settings = new JPopupMenu();

		JMenu queryProps = ActionComponentAdapter.getMenu(queryProperties);
		JMenu displayProps = ActionComponentAdapter.getMenu(displayProperties);

		queryProps.add( ActionComponentAdapter.getMenuItem( tagBrowserAction ));
		queryProps.add( ActionComponentAdapter.getMenuItem( selectTimeInterval ));
		displayProps.add( ActionComponentAdapter.getMenuItem( itemDisplayAction ));
		displayProps.add( ActionComponentAdapter.getMenuItem( legendPopupAction ));

		settings.add( queryProps );
		settings.add(displayProps);
		if(parentApplet.getChartObject().getChartType().equals( "Line" )){
			VerticalMarkerManager m = parentApplet.getChartObject().getVerticalMarkerManager();
			if(m!=null){
				settings.add(m.getJMenuItems(false));
			}
		}
		// The toolbar receives two popups: the settings tree and a data popup holding the two
		// limit-result items.
		chartApplet.getAppToolBar().setSettingsPopupMenu( settings );
		JPopupMenu dataMenu = new JPopupMenu();
		dataMenu.add( ActionComponentAdapter.getMenuItem( limitChartResult ) );
		dataMenu.add( ActionComponentAdapter.getMenuItem( limitChartResultAsXML ) );
		chartApplet.getAppToolBar().setDataPopupMenu( dataMenu );
		// The context menu is attached as the component popup only when the chart enables its
		// menu, but the mouse listener below is registered either way.
		if(parentApplet.getChartObject().isEnableMenu()){
			parentApplet.getChartObject().setComponentPopupMenu(contextMenu);
		}
		// One listener object is registered for both click and motion events on the chart.
		ChartMouseListener ml = new ChartMouseListener(parentApplet,contextMenu);
		chartApplet.getChartObject().addMouseListener(ml);
		chartApplet.getChartObject().addMouseMotionListener(ml);
	}
	
	
	/**
	 * Recomputes every action's enabled state from the chart configuration and the applet's query.
	 * Besides toggling menus, it can switch auto refresh off, so calling it has side effects on
	 * the applet.
	 */
	public void updateMenuStatus(){
		/**
		 * Disable/ Enable Menu Horizontal Zooming
		 */
		ChartComponent chart = parentApplet.getChartObject();
		// Horizontal zoom is blocked only for a time-based query whose time control is hidden; for
		// example, time-based true with showTimeControl false gives bDisableZoom true and both
		// horizontal items greyed out.
		boolean bDisableZoom = chart.getQueryObject().isTimeBasedQuery() && !chart.isShowTimeControl();
		
		zoomHorizontalHalfAction.setEnabled(!bDisableZoom);	
		zoomHorizontalDoubleAction.setEnabled(!bDisableZoom);
		/**
		 * Some chart types allow no vertical zooming.
		 */
		int nChartType = chart.getEnumeratedChartType();
		// Vertical zoom stays enabled for every chart type except area and stacked bar.
		boolean showVerticalZooms = nChartType != ChartConstants.AREA_CHART_TYPE && nChartType != ChartConstants.STACKEDBAR_CHART_TYPE;
		zoomVerticalHalfAction.setEnabled(showVerticalZooms);	
		zoomVerticalDoubleAction.setEnabled(showVerticalZooms);
		
		
		// While auto refresh is on, both settings submenus are disabled, which also makes their
		// children unreachable.
		queryProperties.setEnabled( !chart.isAutoRefresh() );
		displayProperties.setEnabled( !chart.isAutoRefresh() );

		// Counts as a tag query only when the query object is a TagQuery and its inline transform
		// is the empty string; tag browsing, statistics and current values depend on this.
		boolean bIsTagQuery=false;
		/**
		 * Tag query without inline transform.
		 */
		if( parentApplet.getQueryObject() instanceof  TagQuery && parentApplet.getQueryObject().getInlineTransform().equals("") ){
		  bIsTagQuery=true;
		}

		// Toolbar actions are looked up by name and used directly, so these names must exist on
		// the toolbar.
		parentApplet.getAppToolBar().getAction("export_xml_action").setEnabled( chart.isEnableSaveAs());
		parentApplet.getAppToolBar().getAction("export_csv_action").setEnabled( chart.isEnableSaveAs());
		parentApplet.getAppToolBar().getAction("export_html_action").setEnabled( chart.isEnableShowDetail());
		// Statistics and current values need both the show-detail flag and a plain tag query,
		// while HTML export needs only show-detail.
		parentApplet.getAppToolBar().getAction("statistics_action").setEnabled( chart.isEnableShowDetail() && bIsTagQuery);
		parentApplet.getAppToolBar().getAction("current_values_action").setEnabled( chart.isEnableShowDetail() && bIsTagQuery);
		
		tagBrowserAction.setEnabled( chart.isEnableQueryProperties()&&(bIsTagQuery));
		itemDisplayAction.setEnabled( chart.isEnableDisplayProperties());		
		// Uses the same two inputs as the horizontal zoom check: a time-based query with the time
		// control shown enables this item and zoom, and a non-time-based query disables this item
		// but leaves zoom enabled.
		selectTimeInterval.setEnabled( chart.getQueryObject().isTimeBasedQuery() && chart.isShowTimeControl());

		legendPopupAction.setEnabled( chart.isShowLegendAsPopup());

		boolean isAutoRefreshEnabled = chart.isEnableAutoRefresh();
		/**
		 * Disable auto refresh mode if disabled in the configuration.
		 */
		parentApplet.getTimeBar().getAction( "refresh_auto_action" ).setEnabled( isAutoRefreshEnabled );
		// When the configuration forbids auto refresh, the applet is also forced out of
		// auto-refresh mode, not just the button greyed out.
		if (isAutoRefreshEnabled == false)
		    parentApplet.setAutoRefresh(false, true,true);
		
		// Both limit-result items require a line chart and the specification-limit alarm setting.
		limitChartResult.setEnabled( (chart.getEnumeratedChartType() == ChartConstants.LINE_CHART_TYPE) && chart.isAllowSpecificationLimitAlarm());
		limitChartResultAsXML.setEnabled( (chart.getEnumeratedChartType() == ChartConstants.LINE_CHART_TYPE) && chart.isAllowSpecificationLimitAlarm());
	}

	/**
	 * Action Listener for the popup menu
	 */
	private final class PopupActionListener implements ActionListener {
		/**
		 * Matches the command against each known string in turn; an unmatched command does
		 * nothing.
		 */
		public void actionPerformed(ActionEvent event) {
			String actionCommand = event.getActionCommand();
			if ("itemDisplayAction".equals(actionCommand)){
				// Re-checks the display-properties flag at click time, so the dialog stays closed
				// even if the item was reached while the flag was off.
				if(parentApplet.getChartObject().isEnableDisplayProperties()){
					parentApplet.showDisplayPropertiesDialog();
				}
			} else if("tagBrowser".endsWith(actionCommand)) {
				parentApplet.showTagSelectionDialog();
			} else if ("selectTimeInterval".equals(actionCommand)){
				parentApplet.showTimeIntervalDialog();
			} else if ("zoomHorizontalHalfAction".equals(actionCommand)){
				// In zoomBox the first argument changes for the horizontal commands and the second
				// for the vertical ones, with 100 passed for the axis left alone (50 for half, 200
				// for double).
				parentApplet.getChartObject().zoomBox(50d, 100d);
				// Each zoom and scroll branch sets the repaint mode to REPAINT_CHART before
				// update(true), so the changed view is redrawn.
				parentApplet.getChartObject().setRepaintMode(ChartConstants.REPAINT_CHART);
				parentApplet.update(true);
			} else if ("zoomHorizontalDoubleAction".equals(actionCommand)){
				parentApplet.getChartObject().zoomBox(200d, 100d);
				parentApplet.getChartObject().setRepaintMode(ChartConstants.REPAINT_CHART);
				parentApplet.update(true);
			} else if ("zoomVerticalHalfAction".equals(actionCommand)){
				parentApplet.getChartObject().zoomBox(100d, 50d);
				parentApplet.getChartObject().setRepaintMode(ChartConstants.REPAINT_CHART);
				parentApplet.update(true);
			} else if ("zoomVerticalDoubleAction".equals(actionCommand)){
				parentApplet.getChartObject().zoomBox(100d, 200d);
				parentApplet.getChartObject().setRepaintMode(ChartConstants.REPAINT_CHART);
				parentApplet.update(true);
			} else if ("scrollScreenUp".equals(actionCommand)){
				// Up passes a positive value and down a negative one; 100.0 is used for the
				// full-screen commands and 25.0 for the quarter commands.
				parentApplet.getChartObject().scrollView(100.0);
				parentApplet.getChartObject().setRepaintMode(ChartConstants.REPAINT_CHART);
				parentApplet.update(true);
			} else if ("scrollScreenDown".equals(actionCommand)){
				parentApplet.getChartObject().scrollView(-100.0);
				parentApplet.getChartObject().setRepaintMode(ChartConstants.REPAINT_CHART);
				parentApplet.update(true);
			} else if ("scrollScreenQuarterUp".equals(actionCommand)){
				parentApplet.getChartObject().scrollView(25.0);
				parentApplet.getChartObject().setRepaintMode(ChartConstants.REPAINT_CHART);
				parentApplet.update(true);
			} else if ("scrollScreenQuarterDown".equals(actionCommand)){
				parentApplet.getChartObject().scrollView(-25.0);
				parentApplet.getChartObject().setRepaintMode(ChartConstants.REPAINT_CHART);
				parentApplet.update(true);


			} else if ("legendPopupAction".equals(actionCommand)){
				parentApplet.showLegendPopup();
			} else if ("limitChartResult".equals(actionCommand)){
				// Both limit-result commands open the same view, with false here and true for the
				// XML command.
				parentApplet.showLimitChartResult( false );
			} else if ("limitChartResultAsXML".equals(actionCommand)){
				parentApplet.showLimitChartResult( true );
			}
		}
	}

}
