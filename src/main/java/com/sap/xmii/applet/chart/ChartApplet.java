/*
 * Embeds a ChartComponent in the applet frame and drives it from the applet's shared query. The
 * constructor builds the chart; doInit copies chart settings onto the time bar, title and toolbars
 * and registers the custom events; doStart and the update methods push the current query into the
 * chart before any data work. doUpdate fetches data when asked, then queues a menu refresh and
 * redraw on the Swing event thread. checkRepaintMode then repaints whichever part the chart's
 * repaint mode names and resets that mode to -1. The dialog and legend methods change chart or
 * query settings and then trigger a refresh or update.
 */
package com.sap.xmii.applet.chart;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.applet.chart.dialogs.ChartPropertiesDialog;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkerManager;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.dialogs.LHTagSelectionDialog;
import com.sap.xmii.applet.legend.LegendComponent;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.common.AppletServiceConnection;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class ChartApplet extends CommonChartApplet implements ChartAppletJS {
    private LHChartMenu chartMenu;
    private ChartComponent chart;

    public static final String CHARTSELECTION_EVENT = "ChartSelectionEvent";
    public static final String CHARTDOUBLECLICK_EVENT = "ChartDoubleClickEvent";
    public static final String CHARTAREADOUBLECLICK_EVENT = "ChartAreaDoubleClickEvent";
    
    /**
     * Passed to helper.setCustomEventMap at the end of doInit.
     */
    protected final static String[] strCustomEvents =
            {
                CHARTSELECTION_EVENT,
                CHARTDOUBLECLICK_EVENT,
                CHARTAREADOUBLECLICK_EVENT
            };

    public String getDefaultDisplateTemplate() {
        return "Defaults/iChart";
    }

    /**
     * The chart takes the query as it is at construction; doInit, doStart, doRefresh and doUpdate
     * call setQuery again, so the chart follows whatever query object the applet holds at that
     * point.
     */
    public ChartApplet() {
        chart = new ChartComponent(this, query);
    }

    /**
     * Becomes true only on the first REFRESH_DATA update made while the legend is shown; if the
     * legend is hidden it stays false. Once it is true, doUpdate calls chart.checkTime before each
     * update and skips the one-time pen and label setup.
     */
    boolean hasRunInitialUpdate = false;

    public void doInit() {

        chart.initializeVerticalMarkers(BaseApplet.resource);
        chart.setQuery(query);

        chartMenu = new LHChartMenu(this, BaseApplet.resource);

        //---- Init Time Bar
        int chartType = chart.getEnumeratedChartType();

        // zoom buttons only for chart types 1, 10 and 15
        getTimeBar().setShowZoomButtons(chartType == ChartConstants.LINE_CHART_TYPE
                || chartType == ChartConstants.XY_CHART_TYPE
                || chartType == ChartConstants.EVENTHORIZON_CHART_TYPE);
        // Overwritten below with the same value once query is known to be non-null; this call
        // is skipped while query is not set.
        if (query != null) getTimeBar().setShowDateButtons(query.isTimeBasedQuery());
        setShowAppToolBar(chart.isShowAppToolBar());
        setShowMessageArea(chart.isShowMessageArea());
        setShowTimeControl(chart.isShowTimeControl());
        setShowTitleArea(chart.isShowTitle());
        getTitleArea().setFont(chart.getTitleFont());
        getTitleArea().setTitleForegroundColor(chart.getTitleColor());
        getTitleArea().setTitleBackgroundColor(chart.getMainBackgroundColor());
        getTitleArea().setTextAlignment(chart.determineTitlePosition());

        // Date and scroll buttons are shown only for time-based queries; with no query both keep
        // their current state.
        if (query != null) {
            boolean isTimeBased = query.isTimeBasedQuery();
            getTimeBar().setShowDateButtons(isTimeBased);
            getTimeBar().setShowScrollButtons(isTimeBased);
        }
        // Registers the three custom event names.
        helper.setCustomEventMap(strCustomEvents);
        chart.updateTitle();
    }

    public Image getPrintImage() {
        return GUIUtilities.createImage(this);
    }

    /**
     * Clears any selected point and redistributes pens before updating. isInitialUpdate reads the
     * chart's own flag, so the chart decides whether this is the first update.
     */
    public void doStart() {
        chart.setQuery(query);
        chart.clearSelectedPoint();
        chart.distributePens();
        update(isInitialUpdate());
    }

    public void doStop() {

        // The marker manager may be null; cleanup runs only when one exists.
        VerticalMarkerManager m = chart.getVerticalMarkerManager();

        if (m != null) {
            m.deRegisterMouseListenerForComponent(chart);
            m.clearMarkers();
        }
    }

    public void doRefresh() {
        if (query == null) {
            throw new RuntimeException("No Query Defined");
        }

        if (query != null) {
            // A query that is neither time-based nor has a time period gets its date moved to the
            // current time, so a refresh always queries against now.
            if (!query.isTimeBasedQuery() && !query.isTimePeriodSpecified()) {
                query.updateDateToCurrentTime();
            }
        }

        chart.setQuery(query);
        // 0 = repaint all
        chart.setRepaintMode(ChartConstants.REPAINT_ALL);
        update(true);
    }

    public void doUpdate(boolean refreshData) {
        // 0 = refresh data, 1 = repaint only
        doUpdate(refreshData ? REFRESH_DATA :
                REFRESH_UI_ONLY);
    }

    public void doUpdate(short command) {
        if (query == null) {
            throw new RuntimeException("No Query Defined");
        }

        chart.setQuery(query);

        if (hasRunInitialUpdate) {
            chart.checkTime();
        }

        // Only REFRESH_DATA fetches data; any other command goes straight to the queued redraw.
        if (command == REFRESH_DATA) {
            chart.clearSelectedPoint();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean success = false;

            try {
                // An exception from updateData is logged on the chart's logger and leaves success
                // false, so the general error is logged too. The cursor goes back to the hand
                // cursor either way.
                success = chart.updateData(true);
            } catch (Exception ex) {
                chart.getLogger().error(ex);
            }
            if (!success) {
                getLogger().error("Error On Data Update");
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // One-time setup after the first data load: default pen, axis label rotation and tag
            // description label. It also clears the initial-update flag on both the applet and the
            // chart.
            if (chart.isShowLegend() && !hasRunInitialUpdate) {
                chart.checkAndSelectDefaultPen();
                chart.resetAxisLabelRotations();
                chart.updateTagDescriptionLabel();
                hasRunInitialUpdate = true;
                setInitialUpdate(false);
            }
        }
        // Menu status and redraw run later on the event dispatch thread, after this method has
        // returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chartMenu.updateMenuStatus();
                chart.redraw(true);
            }
        });
        checkRepaintMode();
    }

    protected void checkRepaintMode() {
        // A value of -1 means no repaint is pending. The mode is read again inside the runnable,
        // so the value current when the runnable runs decides what is repainted.
        if (chart.getRepaintMode() > -1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int repaint = chart.getRepaintMode();
                    switch (repaint) {
                        case ChartConstants.REPAINT_ALL:
                            getLogger().debug("repainting all..");
                            ChartApplet.this.repaint();
                            break;
                        case ChartConstants.REPAINT_LEGEND:
                            getLogger().debug("repainting legend..");
                            chart.getLegendComponent().repaint();
                            break;
                        case ChartConstants.REPAINT_CHART:
                            getLogger().debug("repainting chart..");
                            chart.getImageComponent().repaint();
                            break;
                        // This case has no break, so after the time bar is repainted the default
                        // branch also repaints the whole applet.
                        case ChartConstants.REPAINT_TIMECONTROL:
                            getLogger().debug("repainting timecontrol..");
                            getTimeBar().repaint();
                        default:
                            getLogger().debug("repainting all (default)..");
                            ChartApplet.this.repaint();
                            break;
                    }
                    // Reset so later calls repaint nothing until someone sets a mode again.
                    chart.setRepaintMode(-1);
                }
            });
        }
    }

    public void updateChart(boolean update) {
        update(update);
    }

    protected void registerListeners() {
        super.registerListeners();
        // Adds the chart as a time bar listener after the superclass has registered its own
        // listeners.
        getTimeBar().addTimeBarEventListener(chart);
    }

    public Component getDisplayComponent() {
        return chart;
    }

    public ChartComponent getChartObject() {
        return chart;
    }

    public String getAppletInfo() {
        return "Lighthammer iChartApplet";
    }

    public LHChartMenu getChartMenu() {
        return chartMenu;
    }

    public void updateMenuStatus() {
        chartMenu.updateMenuStatus();
    }

    public DisplayPropertyConsumer getDisplayPropertyConsumer() {
        return chart;
    }

    public void setQueryTemplate(String templateName) throws Exception {
        super.setQueryTemplate(templateName);
        // The properties and tag dialogs set the same flag after changing chart settings.
        chart.hasChartTypeChanged = true;
    }

    protected void showDisplayPropertiesDialog() {
        ChartPropertiesDialog cpd = new ChartPropertiesDialog(this, getChartObject(), BaseApplet.resource);
        // wasOKPressed is read as soon as show returns. On cancel, nothing is saved or refreshed.
        cpd.show(getChartObject());
        if (cpd.wasOKPressed()) {
            cpd.saveToComponent();
            // Axis properties are propagated after saving, before the repaint mode is set to
            // REPAINT_ALL and the refresh runs.
            chart.getMainChartPanel().propogateAxisProperties();
            chart.hasChartTypeChanged = true;
            chart.setRepaintMode(ChartConstants.REPAINT_ALL);
            refresh();
            repaint();
        }
    }

    protected void showTagSelectionDialog() {
        // Only a TagQuery carries the server, connector, group and mask that the dialog needs;
        // other query types just log an error.
        if (!(query instanceof TagQuery)) {
            getLogger().error("Cannot Select Tags For This Query Type");
            return;
        }

        TagQuery tQuery = (TagQuery) query;
        LHTagSelectionDialog dialog = new LHTagSelectionDialog(this, BaseApplet.resource,
                tQuery.getServer(),
                tQuery.getConnector(),
                tQuery.getMode(),
                tQuery.getGroup(),
                tQuery.getMask(),
                chart.getValueCols());

        dialog.show();
        if (dialog.bWasOKPressed) {
            tQuery.setConnector(dialog.getConnector());
            tQuery.setServer(dialog.getServerName());
            tQuery.setTagNames(dialog.getSelectedTagList());
            String mode = tQuery.getMode();

            // In GroupList or TagList mode, or when the dialog uses a group mask, the group and
            // mask are copied over. Otherwise both are cleared to empty strings.
            if (mode.equals("GroupList") || mode.equals("TagList") || dialog.useGroupMask()) {
                String group = dialog.getGroup();
                tQuery.setGroup(group);
                tQuery.setMask(dialog.getMask());
                // With a group mask and a non-empty group, the tag names set above are replaced by
                // the dialog's available tag list.
                if (dialog.useGroupMask() && (group != null && group.length() > 0)) // the group name could be ""
                {
                    tQuery.setTagNames(dialog.getAvailableTagList()); // this is to make sure we filtered the tags that are not available!
                }
            } else {
                tQuery.setGroup("");
                tQuery.setMask("");
            }
            query = tQuery;
            chart.hasChartTypeChanged = true;
            // The chart's value columns take the new tag names before update(true) runs.
            chart.setValueCols(tQuery.getTagNames());
            update(true);
            chart.updateTagDescriptionLabel();
        }
    }

    public void showLegendPopup() {
        // Passing false makes the dialog non-modal. Each call opens a new dialog.
        JDialog legendDialog = new JDialog(LHUtilFunctions.getFrame(this), false);
        legendDialog.setTitle(resource.getLabel("XTIT_LEGEND"));
        LegendComponent comp = chart.getLegendComponent();
        legendDialog.getContentPane().setLayout(new GridBagLayout());
        legendDialog.setBackground(chart.getChartBackgroundColor());
        comp.setBorder(BorderFactory.createLineBorder(chart.getLegendBorderColor()));

        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        comp.setPreferredSize(new Dimension(comp.getDisplayWidth(), comp.getDisplayHeight()));
        // The chart's own legend component is added here. In Swing a component has only one
        // parent, so this moves it out of its current container.
        legendDialog.getContentPane().add(comp, c);
        // The dialog is fixed at 250x200; the legend keeps 10-pixel insets and fills the rest.
        legendDialog.setSize(250, 200);
        legendDialog.setVisible(true);
    }

    public void showLimitChartResult(boolean isXML) {
        // Extra properties are set through the data handler before the post data is built and
        // cleared on the chart's query object afterward.
        chart.getDataHandler().setExtraProperties();
        String sTargetURL = ((AppletServiceConnection) getServiceConnection()).getServletURL("Illuminator");
        String sTargetContentType = "";
        String sTargetFileExt = "";
        String sTargetQuery = "";
        if (isXML) {
            sTargetContentType = "text/xml";
            sTargetFileExt = ".xml";
            // For XML, the post data is prefixed with XML_CONTENT_INDICATOR. For HTML, a
            // URL-encoded Stylesheet parameter pointing at the limit-chart stylesheet on the web
            // server is appended.
            sTargetQuery = XML_CONTENT_INDICATOR + query.buildPostData(sTargetContentType);
        } else {
            String sStylesheet = getServiceConnection().getWebServer() + "/XMII/Stylesheets/LimitChartDetailHTML.xsl";
            sTargetContentType = "text/html";
            sTargetFileExt = ".htm";
            sTargetQuery = query.buildPostData(sTargetContentType) + "&Stylesheet=" + IllumWebUtil.urlEncode(sStylesheet);
        }
        chart.getQueryObject().clearExtraProperties();
        helper.displayQuery(sTargetURL, sTargetQuery, sTargetContentType, sTargetFileExt);
    }

    public final static String XML_CONTENT_INDICATOR = "Content-Type=text/xml&";

    /**
     * Mirrors the chart's flag. The chart's value wins whenever a chart exists.
     */
    private boolean initialUpdate;

    /**
     * @return Returns the initialUpdate.
     */
    public boolean isInitialUpdate() {
        if (chart != null) {
            initialUpdate = chart.isInitialUpdate();
        }
        return initialUpdate;
    }

    /**
     * @param initial The initialUpdate to set.
     */
    public void setInitialUpdate(boolean initial) {
        getLogger().debug("Setting initialUpdate: " + initial);
        initialUpdate = initial;
        // Kept in step with the chart so that isInitialUpdate reads the same value back.
        if (chart != null) {
            chart.setInitialUpdate(initialUpdate);
        }
    }

    /**
     * Each overload refreshes the menu once it exists. The three-argument form skips the refresh
     * when fromMenu is true.
     */
    public void setAutoRefresh(boolean state, boolean internal) {
        super.setAutoRefresh(state, internal);
        if (chartMenu != null) {
            chartMenu.updateMenuStatus();
        }
    }

    public void setAutoRefresh(boolean state, boolean internal, boolean fromMenu) {
        super.setAutoRefresh(state, internal);
        if (chartMenu != null && !fromMenu) {
            chartMenu.updateMenuStatus();
        }
    }

    public void setAutoRefresh(boolean state) {
        super.setAutoRefresh(state);
        if (chartMenu != null) {
            chartMenu.updateMenuStatus();
        }
    }

}
