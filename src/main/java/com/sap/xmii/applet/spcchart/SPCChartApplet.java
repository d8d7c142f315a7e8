package com.sap.xmii.applet.spcchart;

import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.applet.chart.CommonChartApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.spcchart.dialogs.LHSPCAlarmsDialog;
import com.sap.xmii.applet.spcchart.dialogs.LHSPCAttributesDialog;
import com.sap.xmii.applet.spcchart.dialogs.LHSPCCommentsDialog;
import com.sap.xmii.applet.spcchart.dialogs.LHSPCPointsDialog;
import com.sap.xmii.applet.spcchart.dialogs.LHSPCSampleDetailsDialog;
import com.sap.xmii.applet.spcchart.dialogs.LHSPCStatisticsDialog;
import com.sap.xmii.common.AppletServiceConnection;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;

/**
 * This class whose instances represent SPC Chart applets.
 */
public class SPCChartApplet extends CommonChartApplet
		implements DisplayPropertyConsumer, SPCChartAppletJS
{

	/** Custom event identifier used to indicate selection is made on the upper chart **/
	public static final String UPPERCHARTSELECTION_EVENT = "UpperChartSelectionEvent";
	
	/** Custom event identifier used to indicate selection is made on the lower chart **/
	public static final String LOWERCHARTSELECTION_EVENT = "LowerChartSelectionEvent";

	/** Custom event identifier used to indicate double click happened on the upper chart **/
	public static final String UPPERCHARTDOUBLECLICK_EVENT = "UpperChartDoubleClickEvent";
	
	/** Custom event identifier used to indicate double click happened on the lower chart **/
	public static final String LOWERCHARTDOUBLECLICK_EVENT = "LowerChartDoubleClickEvent";

	/**
	 * The order of this array is passed to helper.setCustomEventMap in doInit; these four names
	 * are the only custom events fired by the selection handlers below.
	 */
	protected static final String[] strCustomEvents = new String[]
	{
		UPPERCHARTSELECTION_EVENT,
		LOWERCHARTSELECTION_EVENT,
		UPPERCHARTDOUBLECLICK_EVENT,
		LOWERCHARTDOUBLECLICK_EVENT
	};

	/** Chart menu handler **/
	LHSPCChartMenu chartMenu;

	/** Chart object associated with this applet **/
	SPCChartComponent chart;

	public SPCChartApplet()
	{
		// query is read while the superclass fields are in place; doInit, doStart, doRefresh and
		// doUpdate hand the chart the current query again, so a query replaced later still reaches
		// the chart.
		chart = new SPCChartComponent(this, query);
	}
	
	@Override
	public DisplayPropertyConsumer getDisplayPropertyConsumer()
	{
		return chart;
	}
	
	/**
	 * Returns the default display template path (without the .xml extension).
	 *
	 * @return  	The chart template path under resources, without the .xml extension.
	 */
	@Override
	public String getDefaultDisplateTemplate()
	{
		return "Defaults/iSPCChart";
	}

	/**
	 * Perform common applet initializations. The sequence of invocation
	 * doInit(), doStart(), doUpdate().
	 *
	 * @see #doStart
	 * @see #doUpdate(boolean)
	 */
	@Override
	public void doInit()
	{
		getLogger().debug("begin doInit");

		setShowTitleArea(chart.isShowTitle());
		getTimeBar().setShowZoomButtons(false);
		getAppToolBar().setSupportsStatistics(false);
		getAppToolBar().setSupportsCurrentValues(false);

		setShowTimeControl(chart.isShowTimeControl());
		setShowAppToolBar(chart.isShowAppToolBar());
		setShowMessageArea(chart.isShowMessageArea());

		chart.setQuery(query);

		getTitleArea().setTitleBackgroundColor(chart.getMainBackgroundColor());
		getTitleArea().setTextAlignment(chart.determineTitlePosition());

		// Registers the custom events before any selection or double-click can fire them.
		helper.setCustomEventMap(strCustomEvents);

		chartMenu = new LHSPCChartMenu(this, resource);

		getLogger().debug("end doInit");
	}

	/**
	 * Executed when the applet is <b>started</b>. The sequence of invocation is
	 * doInit(), doStart(), doUpdate().
	 *
	 * @see #doInit
	 * @see #doUpdate(boolean)
	 */
	@Override
	public void doStart()
	{
		getLogger().debug("begin doStart");

		// Time-based queries show scroll and date buttons on the time bar; other queries hide
		// them.
		if (query != null)
		{
			boolean isTimeBased = query.isTimeBasedQuery();
			getTimeBar().setShowScrollButtons(isTimeBased);
			getTimeBar().setShowDateButtons(isTimeBased);
			chart.setQuery(query);

			if(query == null)
			{
				return;
			}
		}
		
		// Force a full redraw on the first update.
		displayTypeChanged = true;

		// Update Title
		chart.updateTitle();

		update(isInitialUpdate());

		getLogger().debug("end doStart");
	}

	/**
	 * Executed when the applet is <b>stopped</b>.
	 */
	@Override
	public void doStop()
	{
	}

	/**
	 * Applet was invoked using the refresh button, so re-fetch the contents.
	 *
	 */
	@Override
	public void doRefresh() 
	{
		getLogger().debug("begin doRefresh");

		// For a time-based query with no fixed period, refresh moves the time window up to now
		// before reloading; a fixed period is fetched again unchanged.
		if(query!= null)
		{
			if(query.isTimeBasedQuery() && !query.isTimePeriodSpecified()) 
			{
				query.updateDateToCurrentTime();
			}
		}

		chart.setQuery(query);
		// Always passes true, so a refresh reloads data unless doUpdate(boolean) turns it into
		// command 2 on a first update.
		update(true);

		getLogger().debug("end doRefresh");
	}

	/** Whether doUpdate has run at least once. **/
	private boolean hasRunInitialUpdate = false;

	/**
	 * Get an image of the current chart.  Used for printing.
	 *
	 */
	@Override
	public Image getPrintImage()
	{
		return GUIUtilities.createImage(this);
	}
	
	/**
	 * Update chart (refresh data, redraw).
	 *
	 * @param refreshData If true, fetch data from the server again and reset
	 *					   the scaling and repaint.
	 */
	@Override
	public void doUpdate(boolean refreshData)
	{
		// Translate the boolean into an update command:
		// 0 = load data, 1 = repaint only, 2 = no data load or repaint.
		short command = UNDEFINED;

		if(refreshData)
		{
			if(isFirstUpdate())
			{
				if(isInitialUpdate())
				{
					command = REFRESH_DATA;
				}
				else
				{
					command = DO_NOTHING;
				}
			}
			else
			{
				command = REFRESH_DATA;
			}
		}
		else
		{
			command = REFRESH_UI_ONLY;
		}
		
		doUpdate(command);
	}
	
	/**
	 * Method implementation used to update the chart - refreshing the data,
	 * repainting, etc.,  depending upon the parameter (s) passed to it.
	 *
	 * @param command a short representing the command to do
	 */
	@Override
	public void doUpdate(short command)
	{
		getLogger().debug("begin doUpdate");
		
		chart.setQuery(query);
	
		if(hasRunInitialUpdate)
		{
			chart.checkTime();
			chart.resetAxes();	
		}

		// Only command 0 reaches updateData, and always with true; command 2 and any other value
		// skip both data load and repaint.
		if(command == REFRESH_DATA)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// The collector is only asked to run on later loads, when earlier chart data may still
			// be held.
			if(!isFirstUpdate())
			{
				System.gc();  // Clean up a bit...
			}

			if(command == REFRESH_DATA)
			{
				chart.updateData(true);
			}
			else
			{
				chart.updateData(false);
			}

			// The cursor is reset after the load; an exception from updateData leaves the wait
			// cursor showing.
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			chart.setRepaintMode(SPCChartComponent.REPAINT_ALL);
			chart.repaint();
		}
		else if(command == REFRESH_UI_ONLY)
		{
			chart.setRepaintMode(SPCChartComponent.REPAINT_ALL);
			chart.repaint();
		}

		// displayTypeChanged asks for a full redraw once and is cleared here, so template changes
		// and doStart cost a full redraw only on the next update.
		if(displayTypeChanged)
		{
			chart.redraw(true);
			displayTypeChanged = false;
		}
		else
		{
			chart.redraw(false);
		}
		
		// Update the state of the menu items.
		chartMenu.updateMenuStatus();
		hasRunInitialUpdate = true;
		
		getLogger().debug("end doUpdate");
	}

	/**
	 * Retrieve the chart component.
	 *
	 * @return the Component used by this applet.
	 */
	@Override
	public Component getDisplayComponent()
	{
		return chart;
	}

	/**
	 * Retrieve the chart object.
	 *
	 * @return the SPCChartComponent used by this applet.
	 */
	@Override
	public SPCChartComponent getChartObject()
	{
		return chart;
	}
	
	/**
	 * Handle listeners in addition to the inherited event listeners.
	 * Sets up the TimeBar's actions.
	 */
	@Override
	protected void registerListeners()
	{
		super.registerListeners();

		getTimeBar().addTimeBarEventListener(chart);
	}

	/** Dialog showing the summary statistics of the chart component. **/
	private LHSPCStatisticsDialog statisticsDialog = null;

	private LHSPCAlarmsDialog upperAlarmsDialog = null;

	private LHSPCAlarmsDialog lowerAlarmsDialog = null;

	private LHSPCPointsDialog upperPointsDialog = null;

	private LHSPCPointsDialog lowerPointsDialog = null;

	private LHSPCAttributesDialog upperAttributesDialog = null;

	private LHSPCAttributesDialog lowerAttributesDialog = null;

	private LHSPCCommentsDialog upperCommentsDialog = null;

	private LHSPCCommentsDialog lowerCommentsDialog = null;

	private LHSPCSampleDetailsDialog upperSampleDetailsDialog = null;

	private LHSPCSampleDetailsDialog lowerSampleDetailsDialog = null;

	/**
	 * A dataset whose chart type is not the upper chart's type is handled as the lower chart.
	 * Nothing is fired when item selection is off.
	 */
	public void selectedPointDoubleClicked(LHSPCDataset dataSet)
	{
		if(dataSet.getEnumeratedChartType() == chart.getEnumeratedUpperChartType())
		{
			if(chart.isEnableItemSelection())
			{
				helper.fireCustomEvent(UPPERCHARTDOUBLECLICK_EVENT);
			}
		}
		else
		{
			if(chart.isEnableItemSelection())
			{
				helper.fireCustomEvent(LOWERCHARTDOUBLECLICK_EVENT);
			}
		}
	}

	/**
	 * Comments dialogs get the new dataset even while hidden; the other dialogs are only updated
	 * while visible, and show*() resets them to the chart's current dataset when opened again.
	 */
	public void selectedPointChanged(LHSPCDataset dataSet)
	{
		if(dataSet.getEnumeratedChartType() == chart.getEnumeratedUpperChartType())
		{
			if(upperCommentsDialog != null)
			{
				upperCommentsDialog.setDataset(dataSet);
			}

			if(upperAttributesDialog != null && upperAttributesDialog.isVisible())
			{
				upperAttributesDialog.setDataset(dataSet);
			}

			if(upperAlarmsDialog != null && upperAlarmsDialog.isVisible())
			{
				upperAlarmsDialog.setDataset(dataSet);
			}

			if(upperSampleDetailsDialog != null && upperSampleDetailsDialog.isVisible())
			{
				upperSampleDetailsDialog.setDataset(dataSet, chart.getSamplesDataset());
			}

			if(upperPointsDialog != null && upperPointsDialog.isVisible())
			{
				upperPointsDialog.setDataset(dataSet);
			}

			if(chart.isEnableItemSelection())
			{
				helper.fireCustomEvent(UPPERCHARTSELECTION_EVENT);
			}
		}
		else
		{
			if(lowerCommentsDialog != null)
			{
				lowerCommentsDialog.setDataset(dataSet);
			}

			if(lowerAttributesDialog != null && lowerAttributesDialog.isVisible())
			{
				lowerAttributesDialog.setDataset(dataSet);
			}

			if(lowerAlarmsDialog != null && lowerAlarmsDialog.isVisible())
			{
				lowerAlarmsDialog.setDataset(dataSet);
			}

			if(lowerSampleDetailsDialog != null && lowerSampleDetailsDialog.isVisible())
			{
				lowerSampleDetailsDialog.setDataset(dataSet, chart.getSamplesDataset());
			}

			if(lowerPointsDialog != null && lowerPointsDialog.isVisible())
			{
				lowerPointsDialog.setDataset(dataSet);
			}

			if(chart.isEnableItemSelection())
			{
				helper.fireCustomEvent(LOWERCHARTSELECTION_EVENT);
			}
		}
	}

	/**
	 * Each show method creates its dialog once and reuses it, resetting it to the chart's current
	 * dataset before showing it again.
	 */
	public void showUpperChartComments()
	{
		if(upperCommentsDialog == null)
		{
			upperCommentsDialog = new LHSPCCommentsDialog(this, chart.getUpperDataset(), resource);
		}
		else
		{
			upperCommentsDialog.setDataset(chart.getUpperDataset());
		}

		upperCommentsDialog.setVisible(true);
	}

	public void showLowerChartComments()
	{
		if(lowerCommentsDialog == null)
		{
			lowerCommentsDialog = new LHSPCCommentsDialog(this, chart.getLowerDataset(), resource);
		}
		else
		{
			lowerCommentsDialog.setDataset(chart.getLowerDataset());
		}

		lowerCommentsDialog.setVisible(true);
	}

	@Override
	public void showUpperChartAttributes()
	{
		if(upperAttributesDialog == null)
		{
			upperAttributesDialog = new LHSPCAttributesDialog(this, chart.getUpperDataset(), resource);
		}
		else
		{
			upperAttributesDialog.setDataset(chart.getUpperDataset());
		}

		upperAttributesDialog.setVisible(true);
	}

	@Override
	public void showLowerChartAttributes()
	{
		if(lowerAttributesDialog == null)
		{
			lowerAttributesDialog = new LHSPCAttributesDialog(this, chart.getLowerDataset(), resource);
		}
		else
		{
			lowerAttributesDialog.setDataset(chart.getLowerDataset());
		}

		lowerAttributesDialog.setVisible(true);
	}

	@Override
	public void showUpperChartAlarms()
	{
		if(upperAlarmsDialog == null)
		{
			upperAlarmsDialog = new LHSPCAlarmsDialog(this, chart.getUpperDataset(), resource);
		}
		else
		{
			upperAlarmsDialog.setDataset(chart.getUpperDataset());
		}

		upperAlarmsDialog.setVisible(true);
	}

	@Override
	public void showLowerChartAlarms()
	{
		if(lowerAlarmsDialog == null)
		{
			lowerAlarmsDialog = new LHSPCAlarmsDialog(this, chart.getLowerDataset(), resource);
		}
		else
		{
			lowerAlarmsDialog.setDataset(chart.getLowerDataset());
		}

		lowerAlarmsDialog.setVisible(true);
	}

	public void showUpperChartSamples()
	{
		if(upperSampleDetailsDialog == null)
		{
			// Sample dialogs also get the chart's samples dataset, which is passed again every
			// time they are reopened.
			upperSampleDetailsDialog = new LHSPCSampleDetailsDialog(this, chart.getUpperDataset(), chart.getSamplesDataset(), resource);
		}
		else
		{
			upperSampleDetailsDialog.setDataset(chart.getUpperDataset(), chart.getSamplesDataset());
		}

		upperSampleDetailsDialog.setVisible(true);
	}

	public void showLowerChartSamples()
	{
		if(lowerSampleDetailsDialog == null)
		{
			lowerSampleDetailsDialog = new LHSPCSampleDetailsDialog(this, chart.getLowerDataset(), chart.getSamplesDataset(), resource);
		}
		else
		{
			lowerSampleDetailsDialog.setDataset(chart.getLowerDataset(), chart.getSamplesDataset());
		}

		lowerSampleDetailsDialog.setVisible(true);
	}

	@Override
	public void showUpperChartPoints()
	{
		if(upperPointsDialog == null)
		{
			upperPointsDialog = new LHSPCPointsDialog(this, chart.getUpperDataset(), resource);
		}
		else
		{
			upperPointsDialog.setDataset(chart.getUpperDataset());
		}

		upperPointsDialog.setVisible(true);
	}

	@Override
	public void showLowerChartPoints()
	{
		if(lowerPointsDialog == null)
		{
			lowerPointsDialog = new LHSPCPointsDialog(this, chart.getLowerDataset(), resource);
		}
		else
		{
			lowerPointsDialog.setDataset(chart.getLowerDataset());
		}

		lowerPointsDialog.setVisible(true);
	}

	/**
	 * Show the main statistics dialog for the chart component.
	 */
	public void showStatisticsDialog()
	{
		if(statisticsDialog == null)
		{
			// Created on first use; later calls refresh the same dialog from the chart instead of
			// building a new one.
			statisticsDialog = new LHSPCStatisticsDialog(this, chart, resource);
		}
		else
		{
			statisticsDialog.setStatistics(chart);
		}

		statisticsDialog.setVisible(true);
	}

	public static final String XML_CONTENT_INDICATOR = "Content-Type=text/xml&";

	/**
	 * Display a detailed report of the SPC data.
	 */
	public void showSPCDetail()
	{
		// Extra properties are set on the handler before the post data is built and cleared
		// afterwards, so they go only into this request.
		chart.getHandler().setExtraProperties();

		String sStylesheet = getServiceConnection().getWebServer() + "/XMII/Stylesheets/SPCDetailHTML.xsl";
		String sTargetURL = ((AppletServiceConnection)getServiceConnection()).getServletURL("Illuminator");
		String sTargetContentType = "text/html";
		String sTargetFileExt = ".htm";
		// Builds the post data asking for XML, prefixed with XML_CONTENT_INDICATOR, while the
		// result is shown as HTML through the SPCDetailHTML stylesheet.
		String sTargetQuery = XML_CONTENT_INDICATOR + query.buildPostData(sTargetContentType)
				+ "&Stylesheet=" + IllumWebUtil.urlEncode(sStylesheet);

		chart.getQueryObject().clearExtraProperties(); 
    	
		helper.displayQuery(sTargetURL, sTargetQuery, sTargetContentType, sTargetFileExt);
	}

	/**
	 * Display the SPC data as XML.
	 */
	public void showSPCXMLDetail()
	{
		chart.getHandler().setExtraProperties();

		String sTargetURL = ((AppletServiceConnection)getServiceConnection()).getServletURL("Illuminator");
		String sTargetContentType = "text/xml";
		String sTargetFileExt = ".xml";
		String sTargetQuery = XML_CONTENT_INDICATOR + query.buildPostData(sTargetContentType);

		chart.getQueryObject().clearExtraProperties(); 
    	
		helper.displayQuery(sTargetURL, sTargetQuery, sTargetContentType, sTargetFileExt);
	}

	/**
	 * Export the SPC data as a CSV file.
	 */
	@Override
	public void saveSPCAsCSVFile()
	{
		chart.getHandler().setExtraProperties();

		String sStylesheet = getServiceConnection().getWebServer() + "/XMII/Stylesheets/SPCDetailCSV.xsl";
		String sTargetURL = ((AppletServiceConnection)getServiceConnection()).getServletURL("Illuminator");
		String sTargetFileExt = ".csv";
		// Unlike the other two exports, this post data has no XML_CONTENT_INDICATOR prefix; the
		// server output goes through the CSV stylesheet and is shown as text/csv.
		String sTargetQuery = query.buildPostData("text/xml")
				+ "&Stylesheet=" + IllumWebUtil.urlEncode(sStylesheet);

		chart.getQueryObject().clearExtraProperties(); 
    	
		helper.displayQuery(sTargetURL, sTargetQuery, "text/csv", sTargetFileExt);
	}

	@Override
	public void showSummaryStatistics()
	{
		showStatisticsDialog();
	}

	@Override
	public void updateChart(boolean refreshData) 
	{
		update(refreshData);
	}

	// Whether the chart is updating for the first time or not.
	private boolean initialUpdate;

	/**
	 * The chart's flag is read back whenever the chart exists, so it overrides a value stored here
	 * by setInitialUpdate.
	 */
	public boolean isInitialUpdate()
	{
		if(chart != null)
		{
			initialUpdate = chart.isInitialUpdate();
		}

		return this.initialUpdate;
	}

	/**
	 * Stores the flag locally and passes it on to the chart when there is one.
	 */
	public void setInitialUpdate(boolean initialUpdate)
	{
		getLogger().debug("Setting initialUpdate: " + initialUpdate);

		this.initialUpdate = initialUpdate;

		if(chart != null)
		{
			chart.setInitialUpdate(this.initialUpdate);
		}
	}

	// Handle Menu Auto Refresh Changes
	@Override
	public void setAutoRefresh(boolean autoRefresh)
	{
		super.setAutoRefresh(autoRefresh);

		if(chartMenu != null)
		{
			chartMenu.updateMenuStatus();
		}
	}
	
	@Override
	public void setAutoRefresh(boolean autoRefresh, boolean updateState)
	{
		super.setAutoRefresh(autoRefresh, updateState);

		if(chartMenu != null)
		{
			chartMenu.updateMenuStatus();
		}
	}
	
	/**
	 * When onlyFromMenu is true the menu status is not updated, since the change came from the
	 * menu.
	 */
	public void setAutoRefresh(boolean autoRefresh, boolean refreshNow, boolean onlyFromMenu)
	{
		super.setAutoRefresh(autoRefresh, refreshNow);

		if(chartMenu != null && !onlyFromMenu)
		{
			chartMenu.updateMenuStatus();
		}
	}

	// When set, the next update redraws the chart completely.
	boolean displayTypeChanged = false;
	
	/**
	 * Set the template name for the display.  This will
	 * clear the display and load the new template.
	 *
	 * @param templateName Name of the template to be set.
	 *
	 */
	@Override
	public void setDisplayTemplate(String templateName) throws Exception
	{
		super.setDisplayTemplate(templateName);

		displayTypeChanged = true;
	}

	// Request a full redraw on the next update.
	public void setRedrawOnUpdate()
	{
		displayTypeChanged = true;
	}
}
