/*
 * Builds a non-floating Swing toolbar of scroll, date, zoom and refresh buttons, and turns clicks
 * on them into TimeBarEvents for registered listeners. Each button is backed by an XMIIAction that
 * makeNavigationButton creates and stores in an XMIIActionManager under a string ID. Menus,
 * visibility and enablement then work through those IDs. The constructor sets the localizer,
 * formatter and action manager before buildUI runs, because building the buttons reads labels and
 * registers actions. Start and end dates are held as Calendars, loaded from a DataQuery by
 * setTimes or picked in a CalendarDialog, and repaintDates writes them onto the date buttons.
 */
package com.sap.xmii.applet.timebar;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.calendar.CalendarDialog;
import com.sap.xmii.applet.common.actions.ActionComponentAdapter;
import com.sap.xmii.applet.common.actions.XMIIAction;
import com.sap.xmii.applet.common.actions.XMIIActionManager;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Timebar housing various scroll, zoom and date control buttons.
 */
public class TimeBar extends JToolBar implements ActionListener,
        PropertyChangeListener
{
    /**
     * Passed straight to the JToolBar constructor; the values match SwingConstants.HORIZONTAL and
     * VERTICAL.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Keys under which each action is registered in the action manager. They are separate from the
     * command strings below, which are what actionPerformed dispatches on.
     */
    public final static String SKIP_PREV_ACTION_ID = "skip_prev_action";
    public final static String PREV_ACTION_ID = "prev_action";
    public final static String NEXT_ACTION_ID = "next_action";
    public final static String SKIP_NEXT_ACTION_ID = "skip_next_action";
    public final static String CURRENT_ACTION_ID = "current_action";
    public final static String START_DATE_ACTION_ID = "start_date_action";
    public final static String END_DATE_ACTION_ID = "end_date_action";
    public final static String ZOOM_IN_ACTION_ID = "zoom_in_action";
    public final static String ZOOM_OUT_ACTION_ID = "zoom_out_action";
    public final static String REFRESH_ACTION_ID = "refresh_action";
    public final static String REFRESH_AUTO_ACTION_ID = "refresh_auto_action";
    public final static String SCROLL_ACTION_ID = "scroll_action";
    public final static String ZOOM_ACTION_ID = "zoom_action";

    /**
     * Action commands carried by the ActionEvents; actionPerformed compares against these to
     * choose the TimeBarEvent type.
     */
    public final static String PREV_COMMAND = "prev";
    public final static String NEXT_COMMAND = "next";
    public final static String SKIP_NEXT_COMMAND = "skip_next";
    public final static String SKIP_PREV_COMMAND = "skip_prev";
    public final static String CURRENT_COMMAND = "current";
    public final static String START_DATE_COMMAND = "start_date";
    public final static String END_DATE_COMMAND = "end_date";
    public final static String ZOOM_IN_COMMAND = "zoom_in";
    public final static String ZOOM_OUT_COMMAND = "zoom_out";
    public final static String REFRESH_COMMAND = "refresh";
    public final static String REFRESH_AUTO_COMMAND = "refresh_automatically";
    public final static String SCROLL_COMMAND = "scroll";
    public final static String ZOOM_COMMAND = "zoom";

    /**
     * Sets the order of entries in the scroll menu, and is the group that setScrollButtonsEnabled
     * and setShowScrollButtons switch together.
     */
    private static final String[] SCROLL_ACTIONS = {SKIP_PREV_ACTION_ID, 
        PREV_ACTION_ID, NEXT_ACTION_ID, SKIP_NEXT_ACTION_ID, CURRENT_ACTION_ID};
    
    /**
     * Percent values sent as the event value of small and large scroll steps. With the defaults,
     * PREV sends -25.0, NEXT 25.0, SKIP_PREV -100.0 and SKIP_NEXT 100.0.
     */
    private double smallScrollPercentage = 25;
    private double largeScrollPercentage = 100;

    /**
     * Separators are created during field initialization, before the constructor body calls
     * buildUI. That lets addButtons insert them, and lets the setShow methods hide each group's
     * separator along with its buttons.
     */
    private javax.swing.JToolBar.Separator zoomSeparator =
        new javax.swing.JToolBar.Separator(null);
    private javax.swing.JToolBar.Separator dateSeparator =
        new javax.swing.JToolBar.Separator(null);
    private javax.swing.JToolBar.Separator scrollSeparator =
        new javax.swing.JToolBar.Separator(null);
    
    /**
     * Resolved once while the bar is being constructed, and used as the owner of the start and end
     * CalendarDialogs.
     */
    private Frame topFrame = 
        JOptionPane.getFrameForComponent(this);

    private JButton btnNext, btnPrev, btnSkipPrev, btnSkipNext, btnZoomIn,
            btnZoomOut;
    private JButton btnStartDate, btnEndDate, btnCurrent;
    private JButton btnRefresh;
    private JToggleButton btnRefreshAuto;

    /**
     * Flags that are reported through property change events. showZoomButtons is read back by
     * isShowingZoomButtons, and showDateText decides what repaintDates writes.
     */
    private boolean showZoomButtons = true;
    private boolean autoRefresh = false;
    private boolean showDateText = true;
    private boolean showDateButtons = true;

    private Calendar startDate;
    private Calendar endDate;
    private CommonLocalizer localizer;
    private DateFormat formatter;

    /**
     * Localized labels shown on the date buttons when showDateText is false.
     */
    private String SET_START_PREFIX;
    private String SET_END_PREFIX;

    private JMenu zoomMenu;

    private JMenu scrollMenu;

    private XMIIActionManager actionManager;

    private String dateTimeFormat;

    private TimeZone timeZone;
    
    /**
     * Set by setTimes and null until then; while it is null, date selections skip syncing the
     * query.
     */
    private DataQuery dataQuery;
    
    
    /**
     * Constructs a Timebar with a horizontal orientation and the given
     * formatter responsible for printing the dates.
     * 
     * @param theLocalizer
     *            language sensitive strings.
     * @param formatter
     *            formats both text and the menu popup.
     */
    public TimeBar(CommonLocalizer theLocalizer, DateFormat formatter)
    {
        this(theLocalizer, formatter, HORIZONTAL);
    }

    /**
     * Constructs a Timebar with the given orientation and formatter
     * 
     * @param theLocalizer
     *            language sensitive strings.
     * @param formatter
     *            formats both text and the menu popup.
     * @param orientation
     *            HORIZONTAL = 0, VERTICAL = 1
     */
    public TimeBar(CommonLocalizer theLocalizer, DateFormat formatter,
            int orientation)
    {
        // The orientation must go to the super call; field initializers then run before the rest
        // of this body.
        super(orientation);
        this.setFloatable(false);
        
        localizer = theLocalizer;
        this.formatter = formatter;

        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        // Resolved before buildUI because addButtons uses them as the initial text of the date
        // buttons.
        SET_START_PREFIX = getLabel("XBUT_SET_START");
        SET_END_PREFIX = getLabel("XBUT_SET_END");

        // Created before buildUI, which registers every action in it.
        actionManager = new XMIIActionManager();

        buildUI();

    }

    /**
     * Sets the start and end date from the given query and repaints the dates.
     * @param query
     */
    public void setTimes(DataQuery query) 
    {
        // The query must be non-null. Its start and end millis are written into the existing
        // Calendars in place, so Calendar references already returned by getStartDate or
        // getEndDate see the change.
        this.dataQuery = query;
        startDate.setTimeInMillis(dataQuery.getLongStartDate());
        endDate.setTimeInMillis(dataQuery.getLongEndDate());
        repaintDates();
    }
    
    /**
     * Returns the toolbar action for the given string id
     */
    public XMIIAction getAction(String id)
    {
        return actionManager.getAction(id);
    }

    /**
     * Selecting auto refresh disables the manual refresh, scroll, zoom and date actions; clearing
     * it enables them again. For example, auto=true marks the toggle action selected and disables
     * refresh. A property change reaches listeners only when the value differs from the stored
     * one, because Component.firePropertyChange ignores equal booleans.
     */
    public void setAutoRefresh(boolean auto)
    {
        actionManager.setSelected(REFRESH_AUTO_ACTION_ID, auto);

        actionManager.setEnabled(REFRESH_ACTION_ID, !auto);
        this.setScrollButtonsEnabled(!auto);
        this.setZoomButtonsEnabled(!auto);
        this.setDateButtonsEnabled(!auto);

        boolean autoRefresh = this.autoRefresh;
        this.autoRefresh = auto;
        firePropertyChange("autoRefresh", autoRefresh, auto);

    }

    /**
     * Listeners live in the JComponent listenerList under TimeBarEventListener.class.
     * EventListenerList does not check for duplicates, so a listener added twice receives each
     * event twice.
     */
    public void addTimeBarEventListener(TimeBarEventListener listener)
    {
        listenerList.add(TimeBarEventListener.class, listener);
    }

    /**
     * Removes one registration of the listener; removing a listener that was never added has no
     * effect.
     */
    public void removeTimeBarEventListener(TimeBarEventListener listener)
    {
        listenerList.remove(TimeBarEventListener.class, listener);
    }

    /**
     * Hides or shows the zoom separator together with the zoom in, zoom out and zoom menu actions,
     * then reports showZoomButtons.
     */
    public void setShowZoomButtons(boolean show)
    {
        zoomSeparator.setVisible(show);

        actionManager.setVisible(ZOOM_IN_ACTION_ID, show);
        actionManager.setVisible(ZOOM_OUT_ACTION_ID, show);
        actionManager.setVisible(ZOOM_ACTION_ID, show);

        boolean showZoomButtons = this.showZoomButtons;
        this.showZoomButtons = show;
        firePropertyChange("showZoomButtons", showZoomButtons, show);
    }

    /**
     * The old value is captured first so the property change carries it; the date text is
     * refreshed at once.
     */
    public void setShowDateText(boolean show)
    {
        boolean oldVal = this.showDateText;

        this.showDateText = show;
        this.repaintDates();

        firePropertyChange("showDateText", oldVal, this.showDateText);
    }

    /**
     * Walks the listener array from the end, so the most recently added listener is notified
     * first. With A added and then B, the array is [class, A, class, B]; i starts at 2 for B, then
     * 0 for A. Listeners run synchronously on the caller's thread.
     */
    private void fireTimeBarEvent(TimeBarEvent event)
    {

        Object[] listeners = listenerList.getListenerList();
        // Each listener occupies two elements - the first is the listener
        // class, and the
        // second is the listener instance
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == TimeBarEventListener.class)
            {
                ((TimeBarEventListener) listeners[i + 1])
                        .processEvent(event);
            }
        }
    }

    /**
     * Called within buildUI, to add zoom, scroll, date, and refresh buttons to
     * the timebar
     */
    protected void addButtons(JToolBar bar)
    {
        // Scroll group: two step sizes in each direction plus the current-time button, all shown
        // as icons only.
        btnSkipPrev = (JButton) makeNavigationButton(SKIP_PREV_ACTION_ID, SKIP_PREV_COMMAND, SKIP_PREV_COMMAND,
                "XTOL_PAGE_BACKWARD", "XBUT_PAGE_BACKWARD", false, false);
        bar.add(btnSkipPrev);

        btnPrev = (JButton) makeNavigationButton(PREV_ACTION_ID, PREV_COMMAND, PREV_COMMAND,
                "XTOL_QUARTER_BACKWARD", "XBUT_QUARTER_BACKWARD", false, false);
        bar.add(btnPrev);

        btnNext = (JButton) makeNavigationButton(NEXT_ACTION_ID, NEXT_COMMAND, NEXT_COMMAND,
                "XTOL_QUARTER_FORWARD", "XBUT_QUARTER_FORWARD", false, false);
        bar.add(btnNext);

        btnSkipNext = (JButton) makeNavigationButton(SKIP_NEXT_ACTION_ID, SKIP_NEXT_COMMAND,
                SKIP_NEXT_COMMAND, "XTOL_PAGE_FORWARD", "XBUT_PAGE_FORWARD",
                false, false);
        bar.add(btnSkipNext);

        // The current-time button loads the image named end but dispatches CURRENT_COMMAND.
        btnCurrent = (JButton) makeNavigationButton(CURRENT_ACTION_ID, "end", CURRENT_COMMAND,
                "XTOL_CURRENT", "XBUT_CURRENT", false, false);
        bar.add(btnCurrent);

        bar.add(scrollSeparator);

        // Date buttons get no image and keep their text. repaintDates later replaces that text
        // with formatted dates or with the set-start and set-end labels.
        btnStartDate = (JButton) makeNavigationButton(START_DATE_ACTION_ID, null, START_DATE_COMMAND,
                "XTOL_SET_START", SET_START_PREFIX, false, true);
        bar.add(btnStartDate);

        btnEndDate = (JButton) makeNavigationButton(END_DATE_ACTION_ID, null, END_DATE_COMMAND,
                "XTOL_SET_END", SET_END_PREFIX, false, true);
        bar.add(btnEndDate);

        bar.add(dateSeparator);

        btnZoomIn = (JButton) makeNavigationButton(ZOOM_IN_ACTION_ID, ZOOM_IN_COMMAND, ZOOM_IN_COMMAND,
                "XTOL_ZOOM_IN", "XBUT_ZOOM_IN", false, false);
        bar.add(btnZoomIn);

        btnZoomOut = (JButton) makeNavigationButton(ZOOM_OUT_ACTION_ID, ZOOM_OUT_COMMAND, ZOOM_OUT_COMMAND,
                "XTOL_ZOOM_OUT", "XBUT_ZOOM_OUT", false, false);
        bar.add(btnZoomOut);

        bar.add(zoomSeparator);

        // Both refresh buttons are created first and added together after the zoom separator. Only
        // the auto refresh button is a toggle, and its selection drives setAutoRefresh.
        btnRefresh = (JButton) makeNavigationButton(REFRESH_ACTION_ID, REFRESH_COMMAND, REFRESH_COMMAND,
                "XTOL_REFRESH", "XBUT_REFRESH", false, false);

        btnRefreshAuto = (JToggleButton) makeNavigationButton(REFRESH_AUTO_ACTION_ID,
                "auto_refresh", REFRESH_AUTO_COMMAND, "XTOL_REFRESH_AUTO",
                "XBUT_REFRESH_AUTO", true, false);

        bar.add(btnRefresh);
        bar.add(btnRefreshAuto);
    }

    /**
     * Creates a button used as part of the navigation.
     */
    protected AbstractButton makeNavigationButton(String id, String imageName, String actionCommand,
            String toolTipText, String altText, boolean toggle, boolean showText)
    {
        // Look for the image
        String imgLocation = null;
        // A null or empty imageName gives no icon. A name with no matching resource also leaves
        // imageURL null, so again there is no icon.
        URL imageURL = null;

        if (!StringUtil.isNullOrEmpty(imageName))
        {
            // For example, imageName prev resolves to /com/sap/xmii/applet/images/prev.gif, looked
            // up through TimeBar's class loader.
            imgLocation = "/com/sap/xmii/applet/images/" + imageName + ".gif";
            imageURL = TimeBar.class.getResource(imgLocation);
        }

        // Labels and tooltips fall back to the key itself when the localizer has no entry.
        String actionText = getLabel(altText);
        String toolTip = getMessage(toolTipText);
        Icon icon = null;

        if (imageURL != null)
        {
            // The label text also serves as the icon description.
            icon = new ImageIcon(imageURL, actionText);
        }

        // set up the action
        XMIIAction action = new XMIIAction(actionText, icon, toolTip,
                actionCommand);
        // Every action routes back to this bar's actionPerformed, which switches on the command
        // string.
        action.addActionListener(this);

        AbstractButton button;
        if (!toggle)
            button = ActionComponentAdapter.getButton(action);
        else button = ActionComponentAdapter.getToggleButton(action);

        // Only the date buttons keep their label; the rest show just their icon and rely on the
        // tooltip.
        if (showText)
            button.setText(actionText);
        else button.setText("");

        // Registered under id, which is how getAction, the menu builders and the enable and
        // visibility setters find it later.
        actionManager.addAction(id, action);

        return button;
    }

    /**
     * Sends the same SHOW_CURRENT event as the current button, without a click.
     */
    public void triggerCurrent()
    {
        fireCurrentEvent();
    }

    /**
     * Maps the command of the clicked action to a TimeBarEvent; commands with no branch here fire
     * no event.
     */
    public void actionPerformed(ActionEvent e)
    {
        String action = e.getActionCommand();

        if (PREV_COMMAND.equals(action))
        {
            // Backward steps negate the percentage, so the sign of the value gives the direction.
            fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.PREV,
                    new Double(-getSmallScrollPercentage())));

        }
        else if (NEXT_COMMAND.equals(action))
        {

            fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.NEXT,
                    new Double(getSmallScrollPercentage())));

        }
        else if (ZOOM_IN_COMMAND.equals(action))
        {

            fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.ZOOM_IN, null));

        }
        else if (ZOOM_OUT_COMMAND.equals(action))
        {

            fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.ZOOM_OUT, null));

        }
        else if (START_DATE_COMMAND.equals(action))
        {
            // The dialog opens on the current startDate, in the formatter's time zone.
            CalendarDialog cal = new CalendarDialog(topFrame, formatter.getTimeZone(), localizer,
                    startDate, true);
            cal.setVisible(true);

            // when the start date is changed - that is that a date has been
            // selected
            // and OK has been pressed - jump to the new start date
            if (cal.bWasOKPressed)
            {
                // Runs only after OK. The chosen calendar replaces startDate, the query is synced
                // if one is set, and then listeners get START_DATE with the new millis. Any other
                // outcome leaves the state unchanged.
                startDate = cal.getSelectedCalendar();
                if(dataQuery != null)
                    dataQuery.syncStartDate(startDate.getTimeInMillis());
                
                fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.START_DATE,
                        new Long(startDate.getTimeInMillis())));
            }

        }
        else if (END_DATE_COMMAND.equals(action))
        {
            CalendarDialog cal = new CalendarDialog(topFrame, formatter.getTimeZone(), localizer,
                    endDate, true);
            cal.setVisible(true);

            // when the end date is changed - that is that a date has been
            // selected
            // and OK has been pressed - jump to the new end date
            if (cal.bWasOKPressed)
            {
                // Same flow as the start date: replace endDate, sync the query if present, then
                // fire END_DATE with the new millis.
                endDate = cal.getSelectedCalendar();
                if(dataQuery != null)
                    dataQuery.syncEndDate(endDate.getTimeInMillis());
                fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.END_DATE,
                        new Long(endDate.getTimeInMillis())));
            }

        }
        else if (SKIP_NEXT_COMMAND.equals(action))
        {

            fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.SKIP_NEXT,
                    new Double(getLargeScrollPercentage())));

        }
        else if (SKIP_PREV_COMMAND.equals(action))
        {

            fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.SKIP_PREV,
                    new Double(-getLargeScrollPercentage())));

        }
        else if (CURRENT_COMMAND.equals(action))
        {

            fireCurrentEvent();

        }

        else if (REFRESH_COMMAND.equals(action))
        {

            fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.UPDATE, null));

        }
        else if (REFRESH_AUTO_COMMAND.equals(action))
        {
            // The auto refresh state follows the toggle button. setAutoRefresh runs before the
            // event, so listeners already see the other actions enabled or disabled.
            setAutoRefresh(this.btnRefreshAuto.isSelected());

            fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.REFRESH_AUTO,
                    Boolean.valueOf(this.btnRefreshAuto.isSelected())));

        }
    }

    private void fireCurrentEvent()
    {
        // The value is the wall-clock time at the moment of firing, in epoch milliseconds.
        fireTimeBarEvent(new TimeBarEvent(this, TimeBarEvent.SHOW_CURRENT,
                new Long(System.currentTimeMillis())));
    }

    public double getSmallScrollPercentage()
    {
        return smallScrollPercentage;
    }

    /**
     * Takes effect on the next PREV or NEXT click, since actionPerformed reads the getter each
     * time.
     */
    public void setSmallScrollPercentage(double smallScrollPercentage)
    {
        double smallScrollPercentage1 = this.smallScrollPercentage;
        this.smallScrollPercentage = smallScrollPercentage;
        firePropertyChange("smallScrollPercentage", smallScrollPercentage1,
                smallScrollPercentage);
    }

    public double getLargeScrollPercentage()
    {
        return largeScrollPercentage;
    }

    /**
     * Takes effect on the next SKIP_PREV or SKIP_NEXT click; for example, 50 makes SKIP_PREV send
     * -50.0.
     */
    public void setLargeScrollPercentage(double largeScrollPercentage)
    {
        double largeScrollPercentage1 = this.largeScrollPercentage;
        this.largeScrollPercentage = largeScrollPercentage;
        firePropertyChange("largeScrollPercentage", largeScrollPercentage1,
                largeScrollPercentage);
    }

    /**
     * Returns the field itself, so changes made through it alter the text that repaintDates writes
     * next.
     */
    public Calendar getStartDate()
    {
        return startDate;
    }

    public Calendar getEndDate()
    {
        return endDate;
    }

    /**
     * Fetches a long representing the start time from the data query.
     */
    public long getStartTimeInMillis()
    {
        // Reads the query rather than startDate, so setTimes must have been called first.
        return dataQuery.getLongStartDate();
    }

    /**
     * Fetches a long representing the end time from the data query.
     */
    public long getEndTimeInMillis()
    {
        // Reads the query rather than endDate, so setTimes must have been called first.
        return dataQuery.getLongEndDate();
    }

    public void setDateFormatter(DateFormat formatter)
    {
        // A null formatter is ignored. Because the old value is passed as null, the property
        // change fires on every non-null call.
        if (formatter == null)
            return;

        this.formatter = formatter;

        repaintDates();

        firePropertyChange("dateFormatter", null, formatter);
    }

    public void setTimeZone(TimeZone zone)
    {
        timeZone = zone;
        // Changes the zone of the shared formatter in place. Both date buttons and later
        // CalendarDialogs take their zone from it.
        formatter.setTimeZone(zone);
        repaintDates();
    }

    public void setTimeZone(String zone)
    {
        // An unknown ID yields GMT, as TimeZone.getTimeZone does.
        setTimeZone(TimeZone.getTimeZone(zone));
    }

    public void setDateTimeFormat(String pattern)
    {
        // The formatter must be a SimpleDateFormat. The pattern is first read with locale-specific
        // pattern letters; if that throws, it is applied as a standard pattern. An exception from
        // the second attempt propagates.
        try
        {
            ((SimpleDateFormat) formatter).applyLocalizedPattern(pattern);
        }
        catch (Exception e)
        {
            ((SimpleDateFormat) formatter).applyPattern(pattern);
        }
        dateTimeFormat = pattern;

        repaintDates();
    }

    private void buildZoomMenu()
    {
        // Builds the zoom submenu from the zoom menu action, then adds the zoom in and zoom out
        // items without icons. Those actions must already be registered by addButtons.
        zoomMenu = ActionComponentAdapter.getMenu(actionManager.getAction(ZOOM_ACTION_ID));

        JMenuItem item = null;

        String[] actions = { ZOOM_IN_ACTION_ID, ZOOM_OUT_ACTION_ID };

        for (String s : actions)
        {
            item = ActionComponentAdapter.getMenuItem(actionManager.getAction(s));
            item.setIcon(null);
            if (item != null)
                zoomMenu.add(item);

        }
    }

    public JMenu getZoomMenu()
    {

        return zoomMenu;
    }

    private void buildScrollMenu()
    {

        // Builds the scroll submenu in SCROLL_ACTIONS order, skipping IDs with no registered
        // action. Icons are removed so the menu shows text only.
        scrollMenu = ActionComponentAdapter.getMenu(actionManager.getAction(SCROLL_ACTION_ID));

        JMenuItem item = null;

        for (String s : SCROLL_ACTIONS)
        {
            XMIIAction act = actionManager.getAction(s);

            if (act != null)
            {
                item = ActionComponentAdapter.getMenuItem(act);
                item.setIcon(null);
                scrollMenu.add(item);
            }
        }
    }

    private void setZoomButtonsEnabled(boolean enabled)
    {
        // Switches the zoom menu action and both zoom actions together; setAutoRefresh is the only
        // caller.
        actionManager.setEnabled(ZOOM_ACTION_ID, enabled);
        actionManager.setEnabled(ZOOM_IN_ACTION_ID, enabled);
        actionManager.setEnabled(ZOOM_OUT_ACTION_ID, enabled);
    }

    private void setDateButtonsEnabled(boolean enabled)
    {
        // Switches both date actions together; setAutoRefresh is the only caller.
        actionManager.setEnabled(START_DATE_ACTION_ID, enabled);
        actionManager.setEnabled(END_DATE_ACTION_ID, enabled);
    }

    private void setScrollButtonsEnabled(boolean show)
    {
        // Switches the scroll menu action and every action in SCROLL_ACTIONS together.
        actionManager.setEnabled(SCROLL_ACTION_ID, show);

        for (String s : SCROLL_ACTIONS)
        {
            actionManager.setEnabled(s, show);
        }
    }

    public void setShowScrollButtons(boolean show)
    {
        // Unlike the zoom and date setters, this stores no field and fires no property change.
        actionManager.setVisible(SCROLL_ACTION_ID, show);
        scrollSeparator.setVisible(show);

        for (String s : SCROLL_ACTIONS)
        {
            actionManager.setVisible(s, show);
        }
    }

    public JMenu getScrollMenu()
    {

        return scrollMenu;
    }

    public JMenuItem getRefreshMenuItem()
    {
        // Each call wraps the refresh action in a new menu item and removes its icon.
        JMenuItem item = ActionComponentAdapter.getMenuItem(actionManager.getAction(REFRESH_ACTION_ID));
        item.setIcon(null);
        return item;
    }

    public JMenuItem getAutoRefreshMenuItem()
    {
        // Each call returns a new check box item backed by the auto refresh action, without its
        // icon.
        JMenuItem item = ActionComponentAdapter.getCheckBoxMenuItem(actionManager.getAction(REFRESH_AUTO_ACTION_ID));
        item.setIcon(null);
        return item;
    }

    public boolean isShowingZoomButtons()
    {
        return this.showZoomButtons;
    }

    public void setShowDateButtons(boolean show)
    {
        // Date buttons are hidden on the components directly rather than through the action
        // manager.
        btnStartDate.setVisible(show);
        btnEndDate.setVisible(show);
        dateSeparator.setVisible(show);

        boolean showDateButtons = this.showDateButtons;
        this.showDateButtons = show;
        firePropertyChange("showDateButtons", showDateButtons, show);
    }

    private void repaintDates()
    {
        // Needs the date buttons that buildUI creates. When showDateText is true, both Calendars
        // are formatted with the current formatter and time zone; otherwise the set-start and
        // set-end labels are shown.
        if (showDateText)
        {
            btnStartDate.setText(formatter.format(startDate.getTime()));
            btnEndDate.setText(formatter.format(endDate.getTime()));
        }
        else
        {
            btnStartDate.setText(this.SET_START_PREFIX);
            btnEndDate.setText(this.SET_END_PREFIX);
        }

    }

    private void buildUI()
    {
        // The scroll and zoom actions have no toolbar button; they head the menus and are enabled
        // or hidden with their groups. The menus are built last because they read actions that
        // addButtons registers.
        XMIIAction act;
        act = new XMIIAction(getLabel("XMEN_SCROLL"), null, getMessage("XTOL_SCROLL"),
                SCROLL_COMMAND);
        act.setActionCommand(SCROLL_COMMAND);
        act.addActionListener(this);
        actionManager.addAction(SCROLL_ACTION_ID, act);

        act = new XMIIAction(getLabel("XMEN_ZOOM"), null, getMessage("XTOL_ZOOM"),
                ZOOM_COMMAND);
        act.setActionCommand(ZOOM_COMMAND);
        act.addActionListener(this);
        actionManager.addAction(ZOOM_ACTION_ID, act);

        addButtons(this);

        buildZoomMenu();
        buildScrollMenu();
    }

    private String getLabel(String key)
    {
        String val = localizer.getLabel(key);
        // Falls back to the key itself when the localizer returns null.
        if (val == null)
        {
            return key;
        }
        return val;
    }

    private String getMessage(String key)
    {
        String val = localizer.getMessage(key);
        if (val == null)
        {
            return key;
        }
        return val;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String propName = evt.getPropertyName();
        Object value = evt.getNewValue();
        // Only a dateFormat property is handled, and its new value must be a String pattern; other
        // properties are ignored.
        if ("dateFormat".equals(propName))
        {
            String newValue = (String) value;
            this.setDateTimeFormat(newValue);
        }

    }
}
