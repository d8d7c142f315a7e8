/*
 * Provides the shared base for Swing applets that show query results. `init` runs its setup on the
 * event dispatch thread: logging, authentication, localization resources, the query and display
 * templates, and then the title bar, message bar, toolbar and time bar around the subclass's
 * display component. Data moves from the `DataQuery` through `getResultModel` into the
 * `resultModel` field. `refresh` and `update` wrap the subclass hooks that turn that data into UI,
 * adding cursor, status text and error handling, and can run on a cached thread pool. A stored
 * error message makes the layout swap the display for a "No Data Available" panel, and the
 * browser's `init`/`start`/`stop` calls drive auto-refresh, session-property caching and helper
 * events.
 */
package com.sap.xmii.applet.common;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.security.hardener.log.Logging;
import com.sap.xmii.Illuminator.gui.common.Authenticator;
import com.sap.xmii.Illuminator.gui.common.ILocalizer;
import com.sap.xmii.Illuminator.gui.common.IRefreshableApplet;
import com.sap.xmii.Illuminator.gui.common.SessionPropertyAccess;
import com.sap.xmii.Illuminator.gui.workbench.utils.HardenerConsoleLogger;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.applet.apptoolbar.AppToolBarEvent;
import com.sap.xmii.applet.apptoolbar.AppToolBarEventListener;
import com.sap.xmii.applet.apptoolbar.ApplicationToolBar;
import com.sap.xmii.applet.browser.BrowserApplet;
import com.sap.xmii.applet.chart.ChartApplet;
import com.sap.xmii.applet.command.CommandApplet;
import com.sap.xmii.applet.messagebar.MessageBar;
import com.sap.xmii.applet.query.AggregateQuery;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.DataQueryFactory;
import com.sap.xmii.applet.query.ETCQuery;
import com.sap.xmii.applet.query.PCoQuery;
import com.sap.xmii.applet.query.ResourceQuery;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.applet.query.XMLQuery;
import com.sap.xmii.applet.query.XacuteQuery;
import com.sap.xmii.applet.spcchart.SPCChartApplet;
import com.sap.xmii.applet.ticker.TickerApplet;
import com.sap.xmii.applet.timebar.TimeBar;
import com.sap.xmii.applet.timebar.TimeBarEvent;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.applet.util.AppletParameterInfo;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.Refresher;
import com.sap.xmii.applet.util.TemplateObjectUtils;
import com.sap.xmii.applet.util.TemplateUtils;
import com.sap.xmii.common.AppletServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.focus.FocusPolicyManager;
import com.sap.xmii.common.ui.focus.WorkbenchKeyDispatcher;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.Property;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.ResultModelUtils;
import com.sap.xmii.protocol.UserMessage;
import com.sap.xmii.protocol.UserMessageSeverity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Subclasses supply the display component, the default display template, the property consumer and
 * the `doInit`/`doStart`/`doStop`/`doRefresh`/`doUpdate` hooks. `init`, `start` and `stop` are
 * final, so the order of setup around those hooks stays fixed for every subclass.
 */
public abstract class BaseApplet extends JApplet implements BaseAppletJS, IRefreshableApplet, ILocalizer {

    /**
     * Set to `this` at the start of `init`, so that anonymous `Runnable` and `PrivilegedAction`
     * bodies can hand the outer instance to `getParameter` and to the query factory.
     */
    private BaseApplet applet;

    private static final String APPLET_NAME_PARAM = "NAME";
    /**
     * Last fallback in `getDateFormatter` when neither the given pattern nor the query's
     * `DateFormat` property has a value.
     */
    private static final String DEFAULT_DATE_TIME = "yyyy-MM-dd HH:mm:ss z";

    /**
     * These are the only values `setTimeControlLocation` accepts. `layoutComponents` puts the time
     * bar in grid row 3 for `TIME_ON_TOP` and in row 5 for `TIME_ON_BOTTOM`, so it sits above or
     * below the display component in row 4.
     */
    protected static final int TIME_ON_TOP = 0;
    protected static final int TIME_ON_BOTTOM = 1;
    
    private String displayTemplate;
    private String queryTemplate;
    /**
     * Replaced on every fetch by `getResultModel(true)`. It becomes null when there is no query or
     * when query execution throws, because the privileged block then returns null before the
     * exception is rethrown.
     */
    protected ResultModel resultModel;
    private ServiceConnection serviceConnection;
    private String appletName;
    /**
     * Stays null until `init` builds it from the Debug, Trace and NAME parameters. `start`,
     * `stop`, `refresh`, the template setters and most other methods call it directly, so they
     * rely on `init` having reached that point.
     */
    private AppletLogger logger = null;
    /**
     * Built in `init` only after authentication passes. The event, export, statistics and
     * first-update methods all delegate to it.
     */
    protected AppletHelper helper;

    /**
     * Filled by `checkAuthentication`. When false, `paint` draws `authError` instead of the
     * components, and `start` and `stop` return at once.
     */
    private boolean authenticated;
    private boolean accessible;
    private String username;
    private String assignedRoles;
    /**
     * User locale from authentication, returned by the overriding `getLocale`; it drives the
     * locale-based date pattern.
     */
    private Locale locale;
    private String authError;

    /**
     * Status bar that shows "Last Refresh"/"Last Update" timestamps or the current error text; it
     * sits in grid row 1.
     */
    private MessageBar messages = new MessageBar();
    private MessageBar title = new MessageBar();
    private TimeBar timeBar;
    private ApplicationToolBar appToolBar;

    /**
     * Static, so every applet instance loaded by the same class loader shares it. The first `init`
     * that finds it null loads it; if loading fails it stays null and the next instance's `init`
     * tries again.
     */
    protected static StringResources resource;

    /**
     * Ensures the creation event is fired only once across `init` and `start`, whichever of them
     * reaches it first with a helper available.
     */
    private boolean creationFired = false;

    /**
     * Replaced by `setQueryTemplate`, which sets it to null before the lookup, so a failed lookup
     * leaves it null rather than keeping the previous query.
     */
    protected DataQuery query;
    private Container contentPane;

    private boolean showTimeBar = false;
    private boolean showAppToolBar = false;
    private boolean showMessageArea = false;
    private boolean showTitleArea = false;

    /**
     * Pattern given through `setDateFormat`. `init` first sets it from the user locale's medium
     * date-time pattern, and template properties or callers can replace it later.
     */
    private String userDateFormat;

    /**
     * When it fires, it calls `timeBar.triggerCurrent()` rather than `refresh()` directly; see the
     * callback in `init`.
     */
    private Refresher refresher;
    private TimeZone timeZone;
    /**
     * User time zone from authentication; `getDateFormatter` uses it when neither the
     * source-system zone nor the server zone applies.
     */
    private TimeZone serverTimeZone;
    /**
     * Zone ID string resolved through `TimeZone.getTimeZone` on each `getDateFormatter` call; it
     * is used only while `useSourceSystemTimeZone` is true.
     */
    private String sourceSystemTimeZone;
    /**
     * Defaults to 0, which is `TIME_ON_TOP`.
     */
    private int timePosition;
    
    private boolean autoRefresh;
    private boolean isAsyncRefresh;
    private int refreshRate;
    /**
     * True while the body of `init` runs. Setters check it so they skip the time bar, toolbar and
     * message components that `createAppComponents` has not built yet; `layoutComponents` later
     * applies the stored values.
     */
    private boolean isInitializing;
 
    /**
     * Set at the end of `init` even when `init` failed, and cleared by `destroy`.
     */
    private boolean isInitialized = false;
    private boolean isStarted = false;
    
    /**
     * Backs the `enableShowDetail` property; `start` allows exporting in the toolbar only when
     * this and `enableSaveAs` are both true.
     */
    private boolean allowExport = true;
    private boolean enableSaveAs = true;
    /**
     * Holds the value last passed to `setFirstUpdate`; `isFirstUpdate` reads the helper's copy
     * instead.
     */
    private boolean firstUpdate;
    private boolean enableLogging = false;
    
    private boolean useUserLocale;
    private boolean useSourceSystemTimeZone = false;

    private boolean useLocaleFormat;
    private boolean useServerTimeZone = false;
    
    /**
     * Either the subclass's `getDisplayComponent()` or the "No Data Available" panel, depending on
     * whether an error message is set when `layoutComponents` runs; `print` also uses it to reach
     * the `RepaintManager`.
     */
    private Component displayComponent;
    private String readerRoles;
    private String writerRoles;
    private String version;
    private String description;

    private String helpLink;

    /**
     * `GridBagLayout` container that holds the title, message bar, toolbar, time bar and display.
     * `setErrorMessage` empties and rebuilds it whenever the error state changes.
     */
    private JPanel innerPanel = new JPanel();
    
    /**
     * Cleared in `init` only when both the QueryTemplate and Server parameters are empty; it can
     * also be set through the boolean overload of `setQueryTemplate`.
     */
    protected boolean isQueryTemplate = true;

    /**
     * Whether CSV exports are written with a byte order mark.
     */
    protected boolean useBOMForCSV = false;

    /**
     * Static cache shared by every instance, filled lazily by `getSessionProperties` and emptied
     * by `clearSessionProperties`, which `start` calls.
     */
    private static Map<String, String> sessionProps = null;

    /**
     * False while `init` runs, so repeated template binding reuses the cached session properties;
     * `start` switches it to true so each later request fetches fresh values.
     */
    private boolean loadSessionPropertiesEachRequest = false;

    public abstract Component getDisplayComponent();
    /**
     * Used when the display template name is empty and as the retry target when the configured
     * display template fails to load.
     */
    public abstract String getDefaultDisplateTemplate();
    public abstract DisplayPropertyConsumer getDisplayPropertyConsumer();
    
    /**
     * Only takes effect when called before `init`, because `init` creates an
     * `AppletServiceConnection` only when this field is still null.
     */
    public void setServiceConnection(ServiceConnection val) {
        serviceConnection = val;
    }

    /**
     * Uses the stored pattern and the locale-format flag, so the result follows the latest
     * `setDateFormat` and `setUseLocaleFormat` calls.
     */
    public DateFormat getDateFormatter() {
        return getDateFormatter(userDateFormat,useLocaleFormat);
    }

    public DateFormat getDateFormatter(String df){
        return getDateFormatter(df, useLocaleFormat);
    }
    
    
    /**
     * Builds a new formatter on every call, so callers can change it freely. With `useUserLocale`
     * set, the pattern is the medium date and medium time of `getLocale()`. Otherwise it is `df`,
     * falling back to the query's `DateFormat` property and then to `DEFAULT_DATE_TIME`. The time
     * zone is then picked by priority: the source-system zone, then the server zone, then the user
     * zone.
     */
    public DateFormat getDateFormatter(String df,boolean useUserLocale) {
        DateFormat dateFormatter = null;
        if (useUserLocale) {
            dateFormatter = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
            ((SimpleDateFormat) dateFormatter).toPattern();
        } else {

            // A local that shadows the `userDateFormat` field; only the local copy is changed by
            // the fallbacks below.
            String userDateFormat = df;
            if (StringUtil.isNullOrEmpty(df)) {
                // Reached only when `df` is null or empty, and it needs `query` to be set, as it
                // is after `setQueryTemplate` succeeds.
                String defaultSettings = query.getProperty("DateFormat");
                if (StringUtil.isNullOrEmpty(defaultSettings)) {
                    getLogger().debug(
                            "Date Pattern was empty, using default of "
                                    + DEFAULT_DATE_TIME);
                    userDateFormat = DEFAULT_DATE_TIME;
                } else {
                    userDateFormat = defaultSettings;
                }
            }

            dateFormatter = new SimpleDateFormat(userDateFormat);
        }
        // Example: with `useSourceSystemTimeZone` true but no zone name set, and
        // `useServerTimeZone` true with a server zone known, the server zone wins.
        // `TimeZone.getTimeZone` returns GMT for an ID it does not recognize.
        if (useSourceSystemTimeZone && (sourceSystemTimeZone != null)){
            TimeZone tz = TimeZone.getTimeZone(sourceSystemTimeZone);
              dateFormatter.setTimeZone(tz);        
        }
        else if (useServerTimeZone && serverTimeZone != null){
            dateFormatter.setTimeZone(serverTimeZone);      
        } else {         
            // Plain fallback; this may set a null zone if authentication did not run.
            dateFormatter.setTimeZone(timeZone);
        }
        return dateFormatter;
    }

    /** 
     * Applet showing using Locale format or not 
     * 
     * @param use  User's Locale format.
     */
    public void setUseLocaleFormat( boolean use){
        useLocaleFormat = use;
        // During `init` the time bar does not exist yet; `createAppComponents` passes it the
        // formatter when it is constructed, so the flag set here still takes effect.
        if (!isInitializing) {
            timeBar.setDateFormatter(getDateFormatter());
        }
        // The old value is passed as null, so the event fires on every call, even when the flag
        // did not change.
        firePropertyChange("useLocaleFormat", null, useLocaleFormat);
    }
    /**
     * Set the date format pattern used by the applet.
     *
     * @param pattern The format of the dates displayed like {@link SimpleDateFormat}
     *
     */
    public void setDateFormat(String pattern){
    	// Only stores the pattern and fires an event. The time bar, registered as a property
    	// change listener in `createAppComponents`, receives the change that way rather than
    	// through a direct call.
    	getLogger().debug("Setting dateFormat: " + pattern);
    	userDateFormat = pattern;
        // Null is sent as an empty string; with a null old value the event is delivered on every
        // call.
        firePropertyChange("dateFormat", null, userDateFormat == null ? "" : userDateFormat);
    }
    
    public String getDateFormat(){
		getLogger().debug("getDateFormat() : " + userDateFormat);
        // Returns the pattern actually in effect rather than the stored one. With an empty stored
        // pattern it reports the query's `DateFormat` or the default, and with locale format on it
        // reports the locale's medium pattern.
        return ((SimpleDateFormat)getDateFormatter(userDateFormat)).toPattern();
    }
    
    public void refresh() {
        logger.debug("Refresh Called");
        try {
            // Subclass fetch and redraw. Whatever it throws, `Error`s included, is caught below
            // and shown in the message bar instead of reaching the time bar or refresher that
            // called `refresh`.
            doRefresh();
            // An error stored during `doRefresh` (for example by `getResultModel`) takes
            // precedence over the timestamp, so the user keeps seeing the failure text.
            if (hasErrorMessage()){
                messages.setMessage(getErrorMessage());
            } else {
                messages.setMessage("Last Refresh: " + getDateFormatter().format(new Date()));
            }
        } catch (Throwable ex) {
            String eMsg = "Error: " + ex.getMessage();
            messages.setMessage(eMsg);
            logger.error(eMsg);
            if (logger.isDebug()) {
                logger.writeStackTrace(ex);
            }
        }
    }

    
    /**
     * A thread pool used for asynchronous updating or refreshing of the applet.
     */
    private ExecutorService asyncThreadPool = Executors.newCachedThreadPool();

    /**
     * Update command to refresh the data.
     */
    public static final short REFRESH_DATA = 0;

    /**
     * Update command to just update the UI
     */
    public static final short REFRESH_UI_ONLY = 1;
    
    /**
     * Do nothing
     */
    public static final short DO_NOTHING = 2;
    
    /**
     * Reset the UI to show error but don't bring back error
     */
    public static final short RESET_UI = 3;
    
    /**
     * Undefined update command
     */
    public static final short UNDEFINED = -1;

    /**
     * Asynchronous refresh method. This method will refresh the applet data
     * and UI using the async thread pool.
     */
    public void refreshAsync() {
        // Only a failure to submit the task is logged here; `refresh` handles its own errors on
        // the pool thread.
        try {
            AppletUIUtilities.runAsync(asyncThreadPool, new Runnable() {
                public void run() {
                    refresh();
                }
            });
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Minimal validation on the result model to determine if the data is usable.
     * @return <code>true</code> if the data can be used in the UI else <code>false</code>.
     */
    protected boolean isDataValid() {
        // All three conditions must hold: a model exists, it reports finished, and its status is
        // `SUCCESS`. Both `update` overloads fire the update event only when this is true.
        return resultModel != null
                && resultModel.getFinished()
                && resultModel.getStatus() == FinalStatus.SUCCESS;
    }

    /**
     * The pre-update processing occurs on the same thread as the calling thread.
     * If <code>update</code> is called from a separate thread,
     * provide wrapping the update call it its own Runnable.
     */
    private Cursor preUpdate() {
        // The current cursor is saved before the wait cursor is set, so `postUpdate` can put it
        // back.
        Cursor currentCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The status text is written before `doUpdate` runs, so "Last Update" shows when the
        // update started, and an error from the previous run is shown again until it is cleared.
        if (hasErrorMessage()){
            messages.setMessage(getErrorMessage());
        } else{
            messages.setMessage("Last Update: " + getDateFormatter().format(new Date()));
        }

        return currentCursor;
    }

    /**
     * The post-update processing occurs on the same thread as the calling thread.
     * If <code>update</code> is called from a separate thread,
     * provide wrapping the update call it its own Runnable.
     * @param originalCursor The cursor to set upon completion of the update.
     */
    private void postUpdate(Cursor originalCursor) {
        // Clears the first-update flag through `setFirstUpdate`, which also updates the helper and
        // fires a `firstUpdate` property change.
        setFirstUpdate(false);
        if (originalCursor != null &&
                ! originalCursor.equals(Cursor.WAIT_CURSOR)) {

            // Puts back the cursor saved by `preUpdate`; when none was saved, the default arrow
            // cursor is used.
            setCursor(originalCursor);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Asynchronous update method. This method will update the applet data
     * using the async thread pool.
     * @param refreshData    <code>true</code> if the applet should fetch the latest data,
     *                       or <code>false</code> if only the data already currently in 
     *                       memory should be displayed.
     */
    public void updateAsync(final boolean refreshData) {
        try {
            // Runs `update(boolean)` on the pool; a failure to submit is logged, and errors inside
            // `update` are handled there.
            AppletUIUtilities.runAsync(asyncThreadPool, new Runnable() {
                public void run() {
                    update(refreshData);
                }
            });
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Asynchronous update method. This method will update the applet data
     * using the async thread pool.
     * @param command    The update command.
     * @see #REFRESH_DATA
     * @see #REFRESH_UI_ONLY
     */
    public void updateAsync(final short command) {
        try {
            // Same as the boolean variant but passes the short command through to `update(short)`.
            AppletUIUtilities.runAsync(asyncThreadPool, new Runnable() {
                public void run() {
                    update(command);
                }
            });
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public void update(short command) {
        logger.debug("Update Called");
        try {
            // Order: `preUpdate`, then `doUpdate`, then the update event, then `postUpdate`. If
            // `doUpdate` throws, control jumps to the catch, so `postUpdate` is skipped and the
            // first-update flag is not cleared.
            Cursor cursor = preUpdate();

            if (logger.isDebug()){
                logger.debug("update command: " + command);
            }
            doUpdate(command);

            // Only `REFRESH_DATA` with valid data fires the update event. For example,
            // `REFRESH_UI_ONLY`, `DO_NOTHING` and `RESET_UI` never fire it, even when the current
            // model is valid.
            if (command == REFRESH_DATA && isDataValid()){
                helper.fireUpdateEvent();
            }

            postUpdate(cursor);
        } catch (Throwable ex) {
            String eMsg = "Error updating data: " + ex.getMessage();
            messages.setMessage(eMsg);
            logger.error(eMsg);
            if (logger.isDebug()) {
                logger.writeStackTrace(ex);
            }

        }

    }

    
    public void update(boolean refreshData) {
        logger.debug("Update Called");
        try {
            Cursor cursor = preUpdate();

            // `true` asks the subclass to fetch new data, `false` only to redraw what is already
            // in memory.
            doUpdate(refreshData);

            // Like the short variant, the event fires only for a data refresh that produced a
            // finished, successful model.
            if (refreshData && isDataValid()){
                helper.fireUpdateEvent();
            }
            
            postUpdate(cursor);
        } catch (Throwable ex) {
            String eMsg = "Error updating data: " + ex.getMessage();
            messages.setMessage(eMsg);
            logger.error(eMsg);
            if (logger.isDebug()) {
                logger.writeStackTrace(ex);
            }

        }
    }

    /**
     * Hooks run in fixed places: `doInit` on the event thread inside `init`, after the templates
     * and app components exist and before layout; `doStart` inside `start`; `doStop` on the event
     * thread inside `stop`, after the refresher is disabled.
     */
    protected abstract void doRefresh();
    protected abstract void doUpdate(boolean refreshData);
    protected abstract void doUpdate(short command);
	public abstract void doInit();
    public abstract void doStart();
    public abstract void doStop();

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public String getAppletName() {
        return appletName;
    }

    public AppletLogger getLogger() {
        return logger;
    }

    public String getUserName() {
        return username;
    }

    public String getAssignedRoles(){
        return assignedRoles;
    }
    /**
     * Overrides the component locale with the one from authentication; it returns null until
     * `checkAuthentication` succeeds.
     */
    public Locale getLocale() {
        return locale;
    }

    public MessageBar getTitleArea() {
        return title;
    }

    public MessageBar getMessageArea() {
        return messages;
    }

    public TimeBar getTimeBar() {
        return timeBar;
    }

    public ApplicationToolBar getAppToolBar() {
        return appToolBar;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
    
    public TimeZone getServerTimeZone() {
        return serverTimeZone;
    }
    
    /**
     * This method gets called when the applet is first loaded into the
     * web browser. It loads information from the connected server, such as
     * localization information.
     */
    @Override
    public final void init() {
        // The whole setup runs inside `invokeAndWait`, so all Swing construction happens on the
        // event dispatch thread while the browser's calling thread blocks. Anything thrown inside
        // arrives wrapped as an `InvocationTargetException` in the catch below.
        long startInit = System.currentTimeMillis();
        applet = this;

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Set first so that setters called while templates are applied only store
                    // their values and do not touch components that do not exist yet.
                    isInitializing = true;
                    // Set up the EXTERNAL HARDENER logger instance
                    // External to com.sap.xmii
                    HardenerConsoleLogger hardenerLogger = new HardenerConsoleLogger(LogLevel.ERROR);
                    Logging.setExternalLogger(hardenerLogger);

                    // Set the defaults for XML processing
                    FactoryManager.USE_XML_HARDENER = true;
                    // The static XML factory flags are assigned before `getBuilder` is called.
                    FactoryManager.USE_XALAN = false;
                    FactoryManager.USE_THREADLOCAL_DOCUMENT_BUILDER = true;
                    FactoryManager.getBuilder();

                    contentPane = getContentPane();

                    // `Boolean.valueOf` gives false for a missing parameter and true only for
                    // "true" in any letter case, so Debug and Trace default to off.
                    enableLogging = Boolean.valueOf(applet.getParameter("Debug")).booleanValue();
                    boolean trace = Boolean.valueOf(applet.getParameter("Trace")).booleanValue();
                    if (enableLogging) {
                        hardenerLogger.setLogLevel(LogLevel.DEBUG);
                    }

                    appletName = applet.getParameter(APPLET_NAME_PARAM);

                    // Created here, before `checkAuthentication`, which logs through it; the
                    // finally block of `init` also relies on it existing.
                    logger = new AppletLogger(appletName, enableLogging, trace);

                    // Keeps a connection supplied earlier through `setServiceConnection`.
                    if (serviceConnection == null) {
                        serviceConnection = new AppletServiceConnection(applet);
                    }

                    // Session properties are cached during `init` so the template binding below
                    // does not fetch them repeatedly; `start` switches to per-request loading.
                    setLoadSessionPropertiesEachRequest(false);

                    // On failure the `Runnable` returns early, so no helper, templates or
                    // components are built. The finally block still marks the applet initialized,
                    // and `paint` then draws the authentication error.
                    if (!checkAuthentication()) {
                        return;
                    }

                    // Runs after authentication, so `getLocale()` holds the user locale. The
                    // medium/medium pattern becomes the starting date format, which template
                    // properties may replace.
                    DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
                    setDateFormat(((SimpleDateFormat) dateFormatter).toPattern());

                    // Needs `getCustomEventNames()` from the subclass; null means no custom
                    // events.
                    helper = new AppletHelper(applet, getCustomEventNames());

                    // The callback reads `timeBar` only when the timer fires, so it works even
                    // though the time bar is built later in `createAppComponents`. Auto-refresh
                    // goes through the time bar's current-period trigger rather than calling
                    // `refresh` directly.
                    refresher = new Refresher(new IRefreshableApplet() {
                        public void refresh() {
                            timeBar.triggerCurrent();
                        }
                    }, logger);

                    // Loaded once per class loader because the field is static; a failure leaves
                    // it null and is only logged.
                    if (resource == null) {
                        try {
                            logger.debug("Attempting to read localization information");
                            ResourceQuery query = new ResourceQuery();
                            resource = query.getResourceFile("Applet", "", serviceConnection);
                            resource.setServiceConnection(serviceConnection);
                        } catch (Exception e) {
                            BaseApplet.this.logger.error("Localization information not loaded, " + e.getMessage());
                            if (logger.isDebug()) {
                                logger.writeStackTrace(e);
                            }
                        }
                    }

                    // Accessibility mode comes from the authentication result; the dispatcher is
                    // registered both as a key event dispatcher and as a post-processor on the
                    // current keyboard focus manager.
                    FocusPolicyManager.setLocalAccessibilityModus(accessible);
                    KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();

                    WorkbenchKeyDispatcher dispatch = new WorkbenchKeyDispatcher();
                    mgr.addKeyEventDispatcher(dispatch);
                    mgr.addKeyEventPostProcessor(dispatch);
                    mgr.setDefaultFocusTraversalPolicy(FocusPolicyManager.getFocusPolicy());

                    // A missing BOM parameter gives false, so CSV exports have no byte order mark
                    // unless it is requested.
                    useBOMForCSV = Boolean.valueOf(applet.getParameter("BOM")).booleanValue();


                    String sQuery = getParameter("QueryTemplate");
    		        String sDisplay = getParameter("DisplayTemplate");
    		        
    		        try {
                        // Loads both templates in one call when both names are given. A failure
                        // here shows up only in debug output; the setters below still run and
                        // report their own errors.
                        if (!StringUtil.isNullOrEmpty(sQuery)
                                && !StringUtil.isNullOrEmpty(sDisplay)) {
                            TemplateUtils.loadMultiple(serviceConnection, sQuery, sDisplay);
                        }

                    } catch (Exception ex) {
                        if (logger.isDebug()) {
                            logger.writeStackTrace(ex);
                        }
                    }

    		        try {
    		        	// The flag is cleared only when both QueryTemplate and Server are empty.
    		        	// `setQueryTemplate` is still called, and with no usable query it throws
    		        	// "No Query Defined" into the catch below.
    		        	if (StringUtil.isNullOrEmpty(sQuery) && StringUtil.isNullOrEmpty(getParameter("Server"))){
    		        		isQueryTemplate = false;
    		        	}
                        setQueryTemplate(sQuery);
                    } catch (Exception e) {
                        // Assigned directly instead of through `setErrorMessage`, so no relayout
                        // runs before the components exist. `layoutComponents` later sees the
                        // message and shows the no-data panel.
                        errorMessage = "Couldn't set query template: " + e.getMessage();
                        messages.setMessage(errorMessage);
                        logger.error(errorMessage);
                        if (logger.isDebug()) {
                            logger.writeStackTrace(e);
                        }

                    }
                    try {
                        // `setDisplayTemplate` itself maps an empty name to the default. This
                        // catch covers a named template that fails to load and retries with the
                        // default template.
                        setDisplayTemplate(sDisplay);
                    } catch (Exception e) {
                        errorMessage = "Couldn't set display template: " + e.getMessage();
                        messages.setMessage(errorMessage);
                        logger.error(errorMessage);
                        if (logger.isDebug()) {
                            logger.writeStackTrace(e);
                        }
                        logger.debug("Using default template of: "
                                + getDefaultDisplateTemplate());
                        try {
                            setDisplayTemplate(getDefaultDisplateTemplate());
                        } catch (Exception e1) {
                            errorMessage = "Couldn't set display template: " + e1.getMessage();
                            messages.setMessage(errorMessage);
                            logger.error(errorMessage);
                            if (logger.isDebug()) {
                                logger.writeStackTrace(e1);
                            }

                        }
                    }

                    // Order matters: the app components must exist before `doInit` so subclasses
                    // can use the time bar and toolbar; layout follows `doInit` so
                    // `getDisplayComponent` returns what `doInit` built; `registerListeners` comes
                    // last.
                    createAppComponents();

                    doInit();

                    layoutComponents();

                    registerListeners();

                    // Sets the same pane again after the components were added, which re-applies
                    // it to the root pane.
                    setContentPane(contentPane);
                    isInitializing = false;
                }
            });
            
           

        } catch (Exception e) {
        	// Reached when the event-thread setup throws or `invokeAndWait` is interrupted. The
        	// failure is stored as the applet's error message, which shows it in the message bar
        	// and switches the layout to the no-data panel.
        	String errorMsg = "Couldn't finish init: " + e;
        	setErrorMessage(errorMsg);
            // The logger may still be null if the failure happened before it was created, so the
            // console logger is used instead.
            if (logger != null) {
                logger.error(errorMsg, e);
            } else {
                ConsoleLogger.error(errorMsg, e);
            }
            
        } finally {
            // In the finally block so the creation event fires even when part of `init` failed,
            // provided the helper was created; otherwise `start` fires it.
            if (helper != null && !creationFired) {
                helper.fireCreationEvent();
                creationFired = true;
            }
            isInitializing = false;
            isInitialized = true;
            if (logger.isTrace()){
                logger.trace("init took " + (System.currentTimeMillis()-startInit) + "ms." );
            }
        }
    }
    
    /**
     * This method is called before {@link #doInit()} allowing an extender to 
     * register custom event characters for the applet.
     * @return AppletHelper event characters, for example {a:'myaction',b'myother'}
     */
    protected String[] getCustomEventNames() {
        // Called while `init` creates the helper, after authentication and before the templates
        // are loaded.
        return null;
    }
    
    /**
     * This method is called after {@link #doInit()}, giving an extender a chance to register
     * UI listeners or customize the look and feel of the applet.
     */
    protected void registerListeners() {
        //do nothing, to be overridden
    }

    /**
     * Builds the time bar with the current formatter and the toolbar, then wires them together.
     * The toolbar listens to the time bar, and both listen to this applet's property changes, so
     * setters that fire events reach them.
     */
    private void createAppComponents() {
        timeBar = new TimeBar(resource, getDateFormatter());
        appToolBar = new ApplicationToolBar(this, resource);

        // Rates set while `isInitializing` was true skipped the not-yet-existing toolbar, so the
        // stored rate is handed over here.
        appToolBar.setRefreshRate(getRefreshRate());

        timeBar.addPropertyChangeListener(appToolBar);
        addPropertyChangeListener(appToolBar);
        addPropertyChangeListener(timeBar);

        timeBar.addTimeBarEventListener(new TimeBarEventListener() {

            public void processEvent(TimeBarEvent event) {
                switch (event.getType()) {
                    case TimeBarEvent.REFRESH: // refresh
                        refresh();
                        break;
                    case TimeBarEvent.REFRESH_AUTO: // auto refresh toggled
                        // Passed as internal, so the new state is not pushed back into the time
                        // bar that reported it.
                        setAutoRefresh((Boolean) event.getValue(), true);
                        break;
                    case TimeBarEvent.UPDATE: // update
                        // `true` requests a data fetch, so the update event can fire when the new
                        // model is valid.
                        update(true);
                        break;
                    default:
                        break;
                }
            }

        });

        appToolBar.addAppToolBarEventListener(new AppToolBarEventListener() {

            public void processEvent(AppToolBarEvent event) {
                switch (event.getType()) {
                    case AppToolBarEvent.PRINT:
                        logger.debug("Printing");
                        print();
                        break;
                    case AppToolBarEvent.PRINT_PREVIEW:
                    	logger.debug("Print Preview");
                    	// `saveImage` uploads a rendering of the applet and returns a view URL,
                    	// which `showImage` opens in a new browser window.
                    	String URL = saveImage();
                    	showImage(URL);
                    	break; 
                    	
                    case AppToolBarEvent.CURRENT_VALUES:
                        logger.debug("Current Values");
                        // Query-based toolbar actions pass the current `query`, which may be null
                        // if `setQueryTemplate` failed.
                        helper.showCurrent(query);
                        break;
                    case AppToolBarEvent.LOGGING: // debug toggled
                        // Changes only the logger's debug flag; unlike `setLoggingEnabled`, no
                        // logging property change is fired.
                        logger.setDebug(((Boolean) event.getValue()).booleanValue());
                        break;
                    case AppToolBarEvent.STATISTICS:
                        logger.debug("Statistics");
                        helper.showStatistics(query);
                        break;
                    case AppToolBarEvent.EXPORT_HTML:
                        logger.debug("Exporting as HTML");
                        helper.showDetail(query);
                        break;
                    case AppToolBarEvent.EXPORT_XML:
                        logger.debug("Exporting as XML");
                        helper.showXMLDetail(query);
                        break;
                    case AppToolBarEvent.EXPORT_CSV:
                        logger.debug("Exporting as CSV");
                        // Uses the BOM flag read from the BOM parameter or set later through
                        // `setUseBOMForCSV`.
                        helper.saveAsCSVFile(query, useBOMForCSV);
                        break;
                    case AppToolBarEvent.REFRESH_RATE: // refresh rate changed
                        // Goes through the private setter, which stores the value without the
                        // positive-rate check that the public setter applies.
                        setRefreshRate(((Integer) event.getValue()).intValue(), true);
                        break;
                    case AppToolBarEvent.HELP:
                        logger.debug("Showing Help");
                        helper.showHelp(helpLink);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * Stores the rate and forwards it to the refresher. The toolbar is updated only outside
     * `init`, because it does not exist yet during `init`.
     */
    private void setRefreshRate(int rate, boolean internal) {
        logger.debug("Setting refresh rate: " + rate);
        refreshRate = rate;

        refresher.setRefreshRate(rate);

        if (!isInitializing) {
            appToolBar.setRefreshRate(rate);
        }

    }
    /**
     * Set the rate this applet will refresh it's contents.
     * @param rate the refresh rate; values of zero or less fall back to 60
     */
    public void setRefreshRate(int rate){
        // Zero or negative rates are logged and replaced; for example `setRefreshRate(-5)` stores
        // 60.
        if (rate <= 0){
            getLogger().error(new StringBuilder()
                    .append("Invalid Refresh Rate Set: ")
                    .append(rate)
                    .append(" setting to default of ")
                    .append(60)
                    .toString());
            rate = 60;
        }
        setRefreshRate(rate, false);
    }
    /**
     * Returns the rate this applet will refresh it's contents.
     */
    public int getRefreshRate() {
        return refreshRate;
    }


    public void setAutoRefresh(boolean state) {
        // External callers use this form, which also updates the time bar's auto-refresh control
        // once `init` is done.
        setAutoRefresh(state, false);
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }


    /**
     * Needs the refresher, which exists only after `init` passed authentication.
     */
    public void setAsyncRefresh(boolean isAsync) {
        logger.trace("setAsyncRefresh: " + isAsync);
        this.isAsyncRefresh = isAsync;
        refresher.setAsynchronous(isAsync);
    }

    public boolean isAsyncRefresh() {
        return isAsyncRefresh;
    }

    public void setAutoRefresh(boolean state, boolean internal) {
        
        if(logger.isDebug()){
            logger.debug("Auto Refresh State: " + state);
        }
        
        // During `init` only the flag is stored; `start` later enables the refresher from it.
        autoRefresh = state;
        if (!isInitializing) {
            refresher.setEnabled(state);

            // Internal changes come from the time bar itself, so it is not told again about a
            // state it already shows.
            if (!internal) {
                timeBar.setAutoRefresh(state);
            }
        }
        // Turning auto-refresh on outside `init` also refreshes once at once. For example, a time
        // bar toggle to on enables the refresher and calls `refresh()` without waiting for the
        // first tick.
        if (state) {
            if (!isInitializing) {
                refresh();
            }
        }

    }

    @Override
    public void paint(Graphics g) {
        // Without authentication no child components are painted at all, only the stored error
        // text.
        if (isAuthenticated()) {
            super.paint(g);
        } else {
            displayAuthError(g);
        }
    }

    /**
     * Displays the stored authentication error message.
     *
     * @param g
     */
    protected void displayAuthError(Graphics g) {
        displayErrorMessage(g, authError);
    }

    protected void displayErrorMessage(Graphics g, String errorMessage) {
        // Sets the applet background to white while painting the message.
        setBackground(Color.white);
        g.setColor(Color.black);

        g.setFont(new Font("Arial", Font.PLAIN, 12));

        FontMetrics fm = g.getFontMetrics();
        int swidth = fm.stringWidth(errorMessage);
        int sheight = fm.getHeight();
        Dimension d = getSize();

        double width = d.width;
        double height = d.height;

        // Centers the text horizontally, with the baseline at half height. For example, a width of
        // 400 and text 120 wide gives x = 200 - 60 = 140.
        int xpos = (int) width / 2 - swidth / 2;
        int ypos = (int) height / 2;
        // Text wider than the applet falls back to the left edge. For example, width 100 and text
        // 300 gives x = 50 - 150 = -100; since -100 + 300 = 200 > 100, x becomes 1.
        if (xpos + swidth > width) {
            xpos = 1;
        }
        // If the line would run past the bottom, the baseline moves to one line height from the
        // top.
        if (ypos + sheight > height) {
            ypos = sheight;
        }
        g.drawString(errorMessage, xpos, ypos);
    }

    private void layoutComponents() {
        // Grid rows: 0 title, 1 message bar, 2 toolbar, 3 or 5 time bar, and 4 the display. All
        // rows stretch horizontally.
        innerPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridy = 0;
        innerPanel.add(title, c);
        c.gridy = 1;
        innerPanel.add(messages, c);
        c.gridy = 2;
        innerPanel.add(appToolBar, c);

        // `setTimeControlLocation` accepts only these two values, so the time bar lands either
        // directly above or directly below the display row.
        switch (timePosition) {
            case TIME_ON_TOP:
                c.gridy = 3;
                break;
            case TIME_ON_BOTTOM:
                c.gridy = 5;
                break;
        }
        innerPanel.add(timeBar, c);


        // Only the display row gets vertical weight and fills both directions, so it takes all
        // extra space when the applet is resized.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;

        c.gridy = 4;

        // With an error stored, the subclass display is replaced by a centered "No Data Available"
        // label, and the error text is shown in the message bar again.
        if (!StringUtil.isNullOrEmpty(errorMessage)) {
            getMessageArea().setMessage(getErrorMessage());
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JLabel("No Data Available", null, SwingConstants.CENTER), BorderLayout.CENTER);

            // XMII Context Popup
            final XMIIContextPopup popup = new XMIIContextPopup(false,false);
            popup.disableAllButRefresh();
            addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    maybeShowPopup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    maybeShowPopup(e);
                }

                private void maybeShowPopup(MouseEvent e) {
                    // Checked on both press and release because Swing platforms differ in which of
                    // the two mouse events is the popup trigger.
                    if (e.isPopupTrigger()) {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
            // Assigned to the field so `print` works against the panel that is actually on screen.
            displayComponent = panel;
        } else {
            displayComponent = getDisplayComponent();
        }

        if (displayComponent != null) {
            innerPanel.add(displayComponent, c);
        }

        // The show flags are applied here because the setters skipped the components while `init`
        // was running.
        title.setVisible(isShowTitleArea());
        appToolBar.setVisible(isShowAppToolBar());
        messages.setVisible(isShowMessageArea());
        timeBar.setVisible(isShowTimeControl());
        
        // `contentPane` is the pane captured at the start of `init`; everything hangs off its
        // centre through `innerPanel`.
        contentPane.setLayout(new BorderLayout());
        contentPane.add(innerPanel, BorderLayout.CENTER);
    }

    public void setBorderColor(Color color) {
        // Draws a one-pixel line border around the whole inner panel.
        innerPanel.setBorder(BorderFactory.createLineBorder(color));
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    /**
     *
     * @param templateName
     * @throws Exception
     */
    public void setDisplayTemplate(String templateName) throws Exception {
        
        // An empty name is replaced by the subclass default. The template is loaded through a
        // privileged call, and its `DateFormat` goes to the query. Applet parameters with matching
        // names override template values, session parameters are bound, and the result is pushed
        // into the property consumer.
        logger.traceOrDebug("Set display template to " + templateName);

        if (StringUtil.isNullOrEmpty(templateName)) {
            templateName = getDefaultDisplateTemplate();
        }

        // The field is set before loading, because the privileged block reads `displayTemplate`
        // rather than the parameter; a failed load still leaves the new name stored.
        displayTemplate = templateName;
        
    	logger.debug("Load display template " + templateName);
		long start = System.nanoTime();
        // Loading runs privileged so it can reach the server from applet code. Exceptions cannot
        // leave run(), so a failed load is kept and rethrown after the call.
        final Exception[] loadFailure = new Exception[1];
        Map<String, String> props = AccessController.doPrivileged(
            new PrivilegedAction<Map<String, String>>() { 
                public Map<String, String> run() 
                { 
                    Map<String, String> result = null;
                    try {
                        result = TemplateUtils.load(serviceConnection, displayTemplate, false);
                    } catch (Exception ex) {
                        loadFailure[0] = ex;
                        // no rethrow possible in run()
                    }
                    return result;
                } 
            }
        );
        if (loadFailure[0] != null) {
            throw loadFailure[0];
        }
		logger.debug("Loaded display template in " + ((System.nanoTime() - start) / 1000000.0) + " ms");

                // Skipped for an empty value or when no query exists. In `init` the query template
                // is set first, so the query is normally present by the time this runs.
                if (props.get("DateFormat") != null 
                            && !props.get("DateFormat").equals("")
                            && query !=null){
                		query.setDisplayFormat(props.get("DateFormat"));
                }

    	logger.debug("Retrieve applet parameters and create overrides for display template properties");
        // Only parameters whose names match keys of the loaded template are collected; `putAll`
        // then lets an applet parameter win over the template's own value.
        AppletParameterInfo parameterInfo = TemplateUtils
				.getAppletParameters(this, props.keySet());      		 
        props.putAll(parameterInfo.getParameters());
        // Binding uses `getSessionProperties`, so during `init` it reads the cached map rather
        // than fetching on every call.
        if (parameterInfo.isHasSessionParam()) {
        	SessionPropertyAccess.bind(serviceConnection,
        	    getSessionProperties(), props);
        }

    	logger.debug("Synchonize applet configuration to display template properties");
		DisplayPropertyConsumer consumer = getDisplayPropertyConsumer();
		// The consumer applies the merged properties to the subclass's display configuration.
		TemplateUtils.setDisplayProperties(consumer, logger, props);
    }

    public String getQueryTemplate() {
        return queryTemplate;
    }

    public void setQueryTemplate(String templateName) throws Exception {
        logger.traceOrDebug("Set query template to " + templateName);
        // The previous name is kept only so the property change event can report it.
        String oldTemplate = queryTemplate;
        queryTemplate = templateName;
        // Cleared before the lookup, so a failed lookup never leaves the previous query in place.
        query = null;
        // Any exception from the factory is swallowed inside the privileged block, so every
        // failure ends in the generic "No Query Defined" below.
        query = AccessController.doPrivileged(
            new PrivilegedAction<DataQuery>() {                                       
                public DataQuery run() 
                { 
                    DataQuery result = null;
                    try {
                        result = DataQueryFactory.getQueryInstance(
                            serviceConnection, 
                            applet, 
                            queryTemplate);
                    } catch (Exception ex) {
                        // no rethrow possible in run()
                    }
                    return result;
                } 
            }
        );

        if (query == null) {
            throw new Exception("No Query Defined");
        }

        // Fired only on success, because the exception above skips it.
        firePropertyChange("queryTemplate", oldTemplate, queryTemplate);
    }

    public ResultModel getResultModel(boolean update) throws Exception {

        try {
            // With `update` false, the current `resultModel` is returned without a fetch; it may
            // be null.
            if (update) {
                if (update) {
                    if (query == null) {
                        resultModel = null;
                    } else {
						// Post data is built outside the privileged block; only the execution
						// needs elevated rights.
						final String postdata = query.buildPostData();

						if (logger.isTraceOrDebug()) {
							logger.traceOrDebug("Post Data : " + postdata);	
						}
						long start = System.nanoTime();
						   // Query exceptions are kept inside the privileged block and rethrown
						   // after it.
						   final Exception[] queryFailure = new Exception[1];
						   // The model is assigned even when execution throws: it becomes null,
						   // and the kept exception is rethrown just after.
						   resultModel = AccessController.doPrivileged(
						            new PrivilegedAction<ResultModel>() {                                       
						                public ResultModel run() 
						                { 
						                    ResultModel resModel = null;						
						                    try {
												resModel = query.execute(
											                serviceConnection, postdata, null);
						                    } catch (Exception ex) {
						                    	queryFailure[0] = ex;
						      
						                    }
						                    return resModel;
						                } 
						            }
						        );
						if (queryFailure[0] != null) {
							throw queryFailure[0];
						}
			            if (logger.isTraceOrDebug()) {
							double stop = (System.nanoTime() - start) / 1000000.0;

							StringBuilder buf = new StringBuilder();
							buf.append("Query Result [");
							buf.append("ExecutionTime=");
							buf.append(stop); // stop is time in ms
							buf.append(" ms");

							// Start and end dates are logged only at trace or debug level, and
							// null properties are written as `SD=null`/`ED=null`.
							Property SD = resultModel.getProperties()
									.getStartDateProperty();
							if (SD != null && !SD.isNull()) {
								buf.append(", SD=");
								buf.append(SD.stringValue());
							} else {
								buf.append(", SD=null");
							}

							Property ED = resultModel.getProperties()
									.getEndDateProperty();
							if (ED != null && !ED.isNull()) {
								buf.append(", ED=");
								buf.append(ED.stringValue());
							} else {
								buf.append(", ED=null");
							}

							buf.append("]");
							logger.traceOrDebug(buf.toString());
						}

						// collect user messages and process them
						List<UserMessage> list = resultModel.getUserMessages();
						// The first `ERROR` or `FATAL` message stops processing with its text as
						// the exception message; messages after it are not logged. The new model
						// has already replaced the old one at this point.
						for (UserMessage msg : list) {
                            // in case of error messages (e.g. request
                            // timeout) forward message to screen
                            if (msg.getSeverity() == UserMessageSeverity.ERROR
                                    || msg.getSeverity() == UserMessageSeverity.FATAL) {
								throw new ResultModelException(msg.getText());
							} else if (logger.isTraceOrDebug()) {
								logger.traceOrDebug("User Message: "
										+ msg.getText());
							}
						}

						/*
						 * Tables from the ResultModel are only combined for
						 * certain applet and query types.
						 */	

						if (this instanceof SPCChartApplet
								|| this instanceof ChartApplet
								|| this instanceof BrowserApplet
								|| !(query instanceof XMLQuery
										|| query instanceof AggregateQuery
										|| query instanceof XacuteQuery
										|| query instanceof TagQuery
										|| query instanceof ETCQuery || query instanceof PCoQuery)) {
							// No combining tables in those cases
						} else {

							// Tables are combined only when the applet is not an SPC chart, chart
							// or browser applet, and the query is an XML, Aggregate, Xacute, Tag,
							// ETC or PCo query. For example, a `ChartApplet` with a `TagQuery`
							// keeps its tables separate.
							logger.debug("Combining tables from result");

							if (this instanceof TickerApplet
									|| this instanceof BrowserApplet) {
								// Ticker applets combine tables without removing duplicate rows,
								// for example a `TickerApplet` with an `XacuteQuery`.
								resultModel = ResultModelUtils.combineTables(
										resultModel, false);
							} else if (this instanceof CommandApplet) {
								// Command applets combine tables only when their remove-extra-rows
								// option is set, and then duplicate rows are removed.
								if (((CommandApplet) this).isRemoveExtraRows()) {
									boolean removeDupsRows = true;
									resultModel = ResultModelUtils
											.combineTables(resultModel,
													removeDupsRows);
								}
							} else { // All others
								boolean removeDupsRows = true;
								resultModel = ResultModelUtils.combineTables(
										resultModel, removeDupsRows);
							}
						}
                        // Clearing the error after a successful fetch triggers a relayout back to
                        // the real display if the no-data panel was showing.
                        setErrorMessage(null);
					}
				}
			}

		} catch (final Exception ex) {
			logger.error(ex.getLocalizedMessage());
    		// Storing the message relays out to the no-data panel unless the same text was already
    		// shown; the exception is still rethrown to the subclass caller.
    		setErrorMessage(ex.getLocalizedMessage());
            throw ex;
		}

        return resultModel;
    }

    /**
     * Will be called by browser when the applet is (re)started
     */
    @Override
    public final void start() {
        long startTime = System.currentTimeMillis();
        // Needs the logger from `init`.
        logger.debug("Applet started");

       
        // Without authentication nothing is started, the finally block is skipped too, and
        // `isStarted` stays false.
        if (!authenticated) {
            return;
        }

        // Applies the Debug parameter and fires the logging property change that the toolbar and
        // time bar listen to.
        setLoggingEnabled(enableLogging);
        
        if(appToolBar != null){
            // Export stays available only when both show-detail and save-as are enabled.
            appToolBar.setAllowExport(isEnableShowDetail() && isEnableSaveAs());
        }

        try {
            doStart();

            // The refresher is enabled here because during `init` `setAutoRefresh` only stored the
            // flag.
            if (autoRefresh) {
                logger.debug("Starting timer autorefreshing with " + refreshRate);

                refresher.setRefreshRate(refreshRate);
                refresher.setEnabled(true);

                if (timeBar != null) {
                    timeBar.setAutoRefresh(autoRefresh);
                }

            }

            // Drops the shared session cache and switches to per-request loading, so from now on
            // every `getSessionProperties` call fetches current values.
            clearSessionProperties();

            setLoadSessionPropertiesEachRequest(true);

        } catch (RuntimeException ex) {
            getLogger().error("Error During Applet Start: " + ex.getMessage());

        } finally {
            // Covers the case where `init` did not fire the creation event. Only in this path is
            // the first-update flag cleared here.
            if (!creationFired) {
                helper.fireCreationEvent();
                creationFired = true;
                setFirstUpdate(false);
            }
            isStarted = true;
            if (logger.isTrace()){
                logger.trace("start took " + (System.currentTimeMillis()-startTime) + "ms." );
            }
        }
    }

    /**
     * Will be called by browser when the applet is stopped
     */
    @Override
    public final void stop() {
        logger.debug("Applet stopped");

        // Mirrors `start`: an unauthenticated applet never set anything up, so there is nothing to
        // stop.
        if (!authenticated) {
            return;
        }

        try {
            // The pool shutdown and the helper's `endAllEvents` each have their own permission
            // guard, so a denied shutdown does not prevent the helper from ending its events.
            AccessController.doPrivileged(new PrivilegedAction<String>() {
                public String run() {
                    try {
                        if (logger.isDebug()){
                            logger.debug("async thread pool has shutdown called");
                        }
                        asyncThreadPool.shutdown();
                    } catch (AccessControlException ex) {
                        logger.error("Did not have permissions to call shutdown on the async thread pool.", ex);
                    }
                    try {
                        if (logger.isDebug()){
                            logger.debug("calling helper endAllEvents");
                        }
                        helper.endAllEvents();
                    } catch (AccessControlException ex) {
                        logger.error("Did not have permissions to call endAllEvents on the applet helper class.", ex);
                    }
                    return null;
                }
            });
            // The refresher is disabled before `doStop` so no tick can start a refresh while the
            // subclass tears down; both run on the event thread while `stop` waits.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    refresher.setEnabled(false);
                    doStop();
                }
            });
        } catch (InterruptedException e) {
            getLogger().error(e);
        } catch (InvocationTargetException e) {
            getLogger().error(e);
        } finally {
            // Cleared even when stopping failed, so `isStarted` reports false after any `stop`
            // call on an authenticated applet.
            isStarted = false;
        }

    }

    /**
     * Cleanup after the applet is destroyed/unloaded
     */
    @Override
    public void destroy() {
        // Only clears the initialized flag; the pool and listeners are handled by `stop`.
        isInitialized = false;
        super.destroy();
    }


    protected boolean isAuthenticated() {
        return authenticated;
    }

    protected boolean isAccessibility() {
        return accessible;
    }

    private boolean checkAuthentication() {
        logger.debug("Checking authentication");

        // The user details below come from `Authenticator`'s static getters, read after this check
        // passes.
        authenticated = Authenticator.isAuthenticated(getServiceConnection(), logger);
        if (authenticated) {
            logger.debug("Authentication check passed");
            username = Authenticator.getUsername();
            locale = Authenticator.getLocale();
            accessible = Authenticator.isAccessibility();
            timeZone = Authenticator.getTimeZone();
            serverTimeZone = Authenticator.getServerTimeZone();
            helpLink = Authenticator.getHelpLink();
            assignedRoles = Authenticator.getAssignedRoles();
            if (logger.isDebug()) {
                logger.debug("Authenticated" + " [user=" + username + ",locale="
                        + locale + ",accessible=" + accessible+
                        "timeZone="+timeZone+",serverTimeZone="+serverTimeZone+"]");
            }
        } else {
            // The stored text is what `paint` draws for an unauthenticated applet.
            authError = Authenticator.getError();
            logger.error("Authentication check failed, " + authError);
        }
        return authenticated;
    }

    public void setTimeControlLocation(int loc) {
        logger.debug("Setting Time Control location to " + loc);

        // Any value other than 0 or 1 throws, for example `setTimeControlLocation(2)`.
        if (loc < TIME_ON_TOP || loc > TIME_ON_BOTTOM) {
            throw new IllegalArgumentException("Invalid position, either 0 or 1");
        }

        int oldPos = timePosition;
        // Only stored; `layoutComponents` reads it, so the time bar moves at the next layout,
        // which happens in `init` or after an error-state change.
        timePosition = loc;

        firePropertyChange("timeContolLocation", oldPos, timePosition);
    }

    public int getTimeControlLocation() {
        return timePosition;
    }

    public boolean isShowTimeControl() {
        return showTimeBar;
    }

    public void setShowTimeControl(boolean showTimeBar) {
        // The old value is passed to the event, so no event fires when the flag does not change.
        boolean oldVal = this.showTimeBar;
        this.showTimeBar = showTimeBar;
        // During `init` the time bar does not exist yet; `layoutComponents` applies the flag
        // afterwards.
        if (!isInitializing) {
            timeBar.setVisible(showTimeBar);
        }
        firePropertyChange("showTimeControl", oldVal, showTimeBar);
    }

    public boolean isShowAppToolBar() {
        return showAppToolBar;
    }

    public void setShowAppToolBar(boolean showAppToolBar) {
        boolean oldVal = this.showAppToolBar;
        this.showAppToolBar = showAppToolBar;
        // Same pattern as the time bar: stored during `init`, applied directly afterwards.
        if (!isInitializing) {
            appToolBar.setVisible(showAppToolBar);
        }
        firePropertyChange("showAppToolBar", oldVal, showAppToolBar);
    }
    
    public boolean isShowMessageArea() {
        return showMessageArea;
    }

    public void setShowMessageArea(boolean showMessageArea) {
        boolean oldVal = this.showMessageArea;
        this.showMessageArea = showMessageArea;
        // Same pattern: stored during `init`, applied directly afterwards.
        if (!isInitializing) {
            messages.setVisible(showMessageArea);
        }
        firePropertyChange("showMessageArea", oldVal, showMessageArea);
    }

    public boolean isShowTitleArea() {
        return showTitleArea;
    }

    public void setShowTitleArea(boolean showTitleArea) {
        boolean oldVal = this.showTitleArea;
        this.showTitleArea = showTitleArea;
        // Same pattern: stored during `init`, applied directly afterwards.
        if (!isInitializing) {
            title.setVisible(showTitleArea);
        }
        firePropertyChange("showTitleArea", oldVal, showTitleArea);
    }

    public DataQuery getQueryObject() {
        return query;
    }

    public String getPropertyValue(final String strPropName) {
        // call the method
        String propertyValue = null;
        // Any failure in the privileged call yields null, which looks the same to the caller as a
        // property that does not exist.
        propertyValue = AccessController.doPrivileged(
            new PrivilegedAction<String>() {                                       
                public String run() 
                { 
                    String result = null;
                    try {
                        result = SessionPropertyAccess.getPropertyValue(
                            serviceConnection, strPropName);
                    } catch (Exception ex) {
                        // no rethrow possible in run()
                    }
                    return result;
                } 
            }
        );
        return propertyValue;
    }

    public boolean setPropertyValue(final String strPropName, 
        final String strPropValue) {
        // call the method
        Boolean success = AccessController.doPrivileged(
            new PrivilegedAction<Boolean>() {                                       
                public Boolean run() 
                { 
                    // Any failure yields false, so callers cannot tell a rejected write from an
                    // exception.
                    boolean result = false;
                    try {
                        result = SessionPropertyAccess.setPropertyValue(
                            serviceConnection, strPropName, strPropValue);
                    } catch (Exception ex) {
                        // no rethrow possible in run()
                    }
                    return result;
                } 
            }
        );
        return success.booleanValue();
    }

    public String getLocalizedString(String key) {

        // Needs the static resources loaded in `init`. A missing key returns the key itself, so an
        // untranslated label shows its key text.
        String value = (String) resource.get(key);
        if (value == null) {
            logger.debug("label '" + key + "' could not be localized");
            return key;
        } else {
            return value;
        }
    }

    /**
     * Returns the localized string after performing a string insert 
     * using the value provided in the parameter array.
     */
    public String getLocalizedString(String key, Object params[]) {

        // The localized text is used as a `MessageFormat` pattern; for example, a value of "Rows:
        // {0}" with params {5} becomes "Rows: 5".
        return MessageFormat.format(getLocalizedString(key), params);

    }
    
    public void showDetail() {
        // These JavaScript-facing actions all delegate to the helper with the current query or
        // help link, and need `init` to have created the helper.
        helper.showDetail(query);
    }

    public void showDetailUsingGet() {
        helper.showDetailUsingGet(query);
    }
    
    public void showXMLDetail() {
        helper.showXMLDetail(query);
    }

    public void showHelp() {
        helper.showHelp(helpLink);
    }

    public void saveAsCSVFile() {
        helper.saveAsCSVFile(query, useBOMForCSV);
    }

    public void showStatistics() {
        helper.showStatistics(query);
    }

    public void showCurrent() {
        helper.showCurrent(query);
    }

    public final void print() {
        try {
            // Double buffering is turned off while the subclass prints and restored in the finally
            // block, even when printing throws.
            RepaintManager currentManager = RepaintManager.currentManager(displayComponent);
            currentManager.setDoubleBufferingEnabled(false);
            doPrint();
        } catch (Throwable ex) {
            String eMsg = "Error printing - " + ex.getMessage();
            messages.setMessage(eMsg);
            logger.error(eMsg);
            if (logger.isDebug()) {
                logger.writeStackTrace(ex);
            }
        } finally {
            RepaintManager currentManager = RepaintManager.currentManager(displayComponent);
            currentManager.setDoubleBufferingEnabled(true);
        }
    }

    public void doPrint() {
        // Default does nothing but log; subclasses override it to print.
        logger.debug("doPrint() called");
    }
    
    public Image getPrintImage() {
        // Default has no image, so `saveImage` shows its error dialog unless a subclass overrides
        // this.
        return null;
    }
    
    public String saveImage() {
        
      //save by calling ImageStorageServlet
        AppletServiceConnection conn  = (AppletServiceConnection)getServiceConnection();
        // Stays null if the image cannot be produced or the server reports failure.
        String strGIFFileName = null;
        ByteArrayOutputStream bs = null;
        DataInputStream in = null;

        try {
        
            Image i = getPrintImage();
            // The image must also be a `RenderedImage`, such as a `BufferedImage`, for the casts
            // below to work.
            if (i == null) throw new Exception("No Image Generated");
            
            strGIFFileName = LHUtilFunctions.getUniqueNameString("");
            bs = new ByteArrayOutputStream();

            ImageOutputStream ios = null;
            try {
               ios = new MemoryCacheImageOutputStream(bs);
               // Tries PNG first; `ImageIO.write` returns false when no suitable writer exists,
               // which is turned into an exception so the JPG fallback runs.
               boolean success = ImageIO.write((RenderedImage) i, "PNG", ios);

               if (!success) throw new Exception("Could Not Generate PNG");
            } catch (Throwable ex) {
               getLogger().error("Could Not Generate PNG, Trying JPG", ex);
               // The buffer is reset so the JPG bytes do not follow a partly written PNG; a new
               // image stream is created only if the PNG attempt failed before creating one.
               if (bs == null) bs = new ByteArrayOutputStream();
               else bs.reset();
               if (ios == null) ios = new MemoryCacheImageOutputStream(bs);
               else ios.reset();

               boolean success = ImageIO.write((RenderedImage) i, "JPG", ios);

               if (!success) throw new Exception("Could Not Generate JPG");
            } finally {
               // The image stream is flushed and closed before `bs.toByteArray()`, because
               // `MemoryCacheImageOutputStream` writes its cached bytes to the buffer on flush.
               try {
                   if (ios != null) {
                       ios.flush();
                       ios.close();
                   }
               } catch (Exception ex) {

               }
            }
            
            getLogger().debug("Posting image data to ImageStorageServlet/Store/" + strGIFFileName);
            in = conn.postByteArray("ImageStorageServlet/Store/" + strGIFFileName, bs.toByteArray(), "image/gif");

            // The first int of the server's reply is a status; a negative value is treated as
            // failure.
            int nSuccess = in.readInt();

            if (nSuccess < 0){
            	strGIFFileName = null;
            	AppletOptionPane.showErrorDialog(this, getLocalizedString("ERROR_ON_GIF_GENERATION"));
            }
        } catch (Exception e) {
            AppletOptionPane.showErrorDialog(this, getLocalizedString("ERROR_ON_GIF_GENERATION"));
            getLogger().error(e.getMessage());
        } finally {
            try {
                if (bs != null) {
                    bs.flush();
                    bs.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                getLogger().error("Could Not Close ByteArray From saveImage");
            }
        }
        
        // The view URL is built from the same unique name used for the store request.
        return conn.getServletURL("ImageStorageServlet/View/" + strGIFFileName);
    }
    
    
    public void showImage(String sURL) {
        if (getLogger().isDebug()) {
            getLogger().debug("showImage: " + sURL);
        }
        
        // An empty URL shows an error dialog; anything else is opened in a new browser window
        // through the applet context.
        if (sURL.equals("")) {
            AppletOptionPane.showErrorDialog(this, getLocalizedString("UNABLE_TO_CREATE_IMG"));
        } else {    	
            try {
                URL theURL = new URL(sURL );     
                getAppletContext().showDocument(theURL, "_blank");
            } catch (Exception e) {
                // A malformed URL or a failure to show the document is reported in a dialog and
                // logged.
                AppletOptionPane.showErrorDialog(this, getLocalizedString("PROBLEM_VIEWING_IMG"));
                getLogger().error(e);
            }
        }
    }

    public void setSelectionEventEnabled(boolean bValue) {
        // Delegates to the helper, which exists only after `init` passed authentication.
        helper.setSelectionEventEnabled(bValue);
    }

    public boolean getSelectionEventEnabled() {
        return helper.getSelectionEventEnabled();
    }
    public void setUpdateEventEnabled(boolean bValue) {
        helper.setUpdateEventEnabled(bValue);
    }

    public boolean getUpdateEventEnabled() {
        return helper.getUpdateEventEnabled();
    }
    public boolean isFirstUpdate(){
        return helper.isFirstUpdate();
    }
    public void setFirstUpdate(boolean value){
        // The old value comes from the helper, so the event reports the helper's previous state
        // rather than the local field.
        boolean oldVal = helper.isFirstUpdate();
        firstUpdate = value;
        
        helper.setFirstUpdate(value);

        firePropertyChange("firstUpdate", oldVal, value);
    }

    
    public Enumeration getParameterNames() {
        // No parameter enumeration is offered; both lookups return null.
        return null;
    }

    public String[] getParameterValues(String strName) {
        return null;
    }
    
    //-----------------------------------------------------------------------------
	
	/**
	 * This function returns an AWT Color object from a color string.
	 * @param strColor the input color string.
	 * @return a AWT Color object.
	 */
	public Color createColor(String strColor)
	{
		// Color and XML helpers delegate to `LHUtilFunctions`; date and number helpers delegate to
		// `JSFunctions`.
		return LHUtilFunctions.colorFromString(strColor);
	}
	
    //-----------------------------------------------------------------------------
	
	public String formatDate(String sourceDate,String sourceFormat,String destFormat){
		return JSFunctions.formatDate(sourceDate,sourceFormat,destFormat);
	}
    //-----------------------------------------------------------------------------

	public String formatNumber(double dValue, String sFormat){
		return JSFunctions.formatNumber(dValue, sFormat);
	}
    //-----------------------------------------------------------------------------

	public String dateNowFormatted(String sFormatTo){
		return JSFunctions.dateNowFormatted(sFormatTo);
	}

    //-----------------------------------------------------------------------------

	public String dateAdd(String sourceDate,String dateFormat,String sUnits,int nUnits){
		return JSFunctions.dateAdd(sourceDate,dateFormat,sUnits,nUnits);
	}
	
    //-----------------------------------------------------------------------------

	public long dateToSeconds(String sourceDate,String sourceFormat){
		return JSFunctions.dateToSeconds(sourceDate,sourceFormat);
	}

    //-----------------------------------------------------------------------------
    public String secondsToDate(long lDate, String destFormat) {
        // Converts seconds to milliseconds before formatting; for example, 90 becomes 90000 ms.
        return TimeUtil.timeToFormattedString(lDate * 1000L, destFormat);
    }

	public String colorToString(Color cColor)
	{
		return LHUtilFunctions.colorToString(cColor);
	}

    //-----------------------------------------------------------------------------

	public String xmlEncodeName(String strItem)
	{
		return LHUtilFunctions.xmlEncodeName(strItem);
	}
    //-----------------------------------------------------------------------------

	public String encodeURLItem(String strItem)
	{
		return JSFunctions.encodeURLItem(strItem);
	}

    //-----------------------------------------------------------------------------

	public void setAnyParameter(String sName, String sValue)
	{
		try
		{
			// Errors from the reflective call are only printed to the console and never reach the
			// caller.
			TemplateObjectUtils.getObjectValue(this, sName, sValue);
		}
		catch (Exception ex)
		{
			ConsoleLogger.error("Generic Reflection Error (Set): " + ex + " -> set" + sName);
		}
	}
	
	//-------------------------------------------------------------------------
	 
    public String xmlEncode(final String strIn) {
        return LHUtilFunctions.xmlEncode(strIn);
    }

    public String xmlDecode(final String strIn) {
        return LHUtilFunctions.xmlDecode(strIn);
    }

	//-------------------------------------------------------------------------
	public String base64Decode(final String strIn) {
		return LHUtilFunctions.base64Decode(strIn);
	}

    public String base64Encode(final String strIn) {

        return LHUtilFunctions.base64Encode(strIn);
    }
    
    //-------------------------------------------------------------------------
	public String stringReplace(String sSource,String sFind,String sReplace)
	{
		return JSFunctions.stringReplace(sSource, sFind, sReplace);
	}
    //-------------------------------------------------------------------------
	public String dateFromSeconds(double dSeconds)
	{
		return JSFunctions.dateFromSeconds(dSeconds);
	}
    //-------------------------------------------------------------------------
	public String dateFromSecondsFormatted(double dSeconds,String sFormat)
	{
		return JSFunctions.dateFromSecondsFormatted(dSeconds,sFormat);
	}

    //-------------------------------------------------------------------------
	public Double dateDiff(String sDate1,String sDate2)
	{
		return JSFunctions.dateDiff(sDate1,sDate2);
	}
	
    //-------------------------------------------------------------------------
	public Double dateDiffFormatted(String sDate1,String sDate2,String sFormat)
	{
		return JSFunctions.dateDiffFormatted(sDate1,sDate2,sFormat);
	}
	
    //-------------------------------------------------------------------------
	public Double dateToSeconds(String sDate1)
	{
		// Milliseconds are divided as longs before the `Double` is made, so fractions are dropped:
		// 1500 ms gives 1.0, not 1.5.
		long lValue = TimeUtil.stringToTime(sDate1,"yyyy-MM-dd'T'HH:mm:ss");
		return new Double(lValue/1000);
	}
	
    //-------------------------------------------------------------------------
	public Double dateToSecondsFormatted(String sDate1,String sFormat)
	{
		// Same integer division as above: 2999 ms gives 2.0.
		long lValue = TimeUtil.stringToTime(sDate1,sFormat);
		return new Double(lValue/1000);
	}

    //-------------------------------------------------------------------------
	public String dateFromOffset(String sDate1, String sDate2, String sDate3)
	{
		return JSFunctions.dateFromOffset(sDate1,sDate2,sDate3);
	}
	
	public String dateNow()
	{
		return JSFunctions.dateNow();
	}
	/**
	 * @param sDate1	Date String
	 * @param sFormatFrom	Current format of sDate1
	 * @param sFormatTo	Desired format of sDate2
	 *
	 * @return String representing sDate1 in sFormatTo
	 */
	public String dateFormat(String sDate1,String sFormatFrom,String sFormatTo)
	{
		String sDate2 = "";

		// Any parse or format failure returns an empty string instead of throwing.
		try {
			sDate2 = TimeUtil.stringToFormattedTimeString(sDate1,sFormatFrom,sFormatTo);
		}
		catch (Exception exp) {}
		
		return sDate2;
	}
	
	/**
	 * @param sDate1	Date String
	 * @param sFormatFrom	Current format of sDate1
	 *
	 * @return String representing sDate1 in yyyy-MM-dd'T'HH:mm:ss
	 */
	public String dateToXMLFormat(String sDate1,String sFormatFrom)
	{
		String sDate2 = "";
		try {
			// Same as `dateFormat` with the target fixed to the XML pattern; failures give an
			// empty string.
			sDate2 = TimeUtil.stringToFormattedTimeString(sDate1,sFormatFrom,"yyyy-MM-dd'T'HH:mm:ss");
		}
		catch (Exception exp) {}
		return sDate2;
	}
	
	/**
	 * @param sDate1	Date String in yyyy-MM-dd'T'HH:mm:ss
	 * @param sFormatTo	Desired format of sDate1
	 *
	 * @return String representing sDate1 in sFormatTo
	 */
	public String dateFromXMLFormat(String sDate1,String sFormatTo)
	{
		String sDate2 = "";
		try {
			// Same as `dateFormat` with the source fixed to the XML pattern; failures give an
			// empty string.
			sDate2 = TimeUtil.stringToFormattedTimeString(sDate1,"yyyy-MM-dd'T'HH:mm:ss", sFormatTo);
		}
		catch (Exception exp) {}
		return sDate2;
	}


	public void setEnableShowDetail(boolean show) {
        boolean oldVal = allowExport;
        this.allowExport = show;
        // Read by `start`, which allows export only when this and save-as are both enabled.
        firePropertyChange("enableShowDetail", oldVal, allowExport );
    }
    
    public void setEnableSaveAs(boolean enable){
        boolean oldVal = enableSaveAs;
        this.enableSaveAs = enable;
        firePropertyChange("enableSaveAs", oldVal, enable );
    }
    
    public boolean isEnableShowDetail() {
        return this.allowExport;
    }
    
    public boolean isEnableSaveAs(){
        return this.enableSaveAs;
    }

    public XMIIContextPopup getContextMenu() {
        // Each call builds a new popup with scroll and zoom menus. The menus themselves come from
        // the time bar and toolbar, and a Swing component can have only one parent, so adding them
        // here removes them from any earlier popup.
        return this.new XMIIContextPopup();
    }

    /**
     * Context popup menu built from the time bar and application tool bar menus.
     */
    public class XMIIContextPopup extends JPopupMenu {

        /**
         * Scroll and zoom stay null when the popup is built without them; the add methods check
         * for that.
         */
        private JMenu scroll, zoom, settings, data;
        private JMenuItem print, printPreview, help;

        public XMIIContextPopup(){
            this(true,true);
        }
        
        public void disableAllButRefresh(){
            // Leaves only the refresh item enabled; scroll and zoom may be null, while the toolbar
            // entries always exist.
            if (scroll!= null) scroll.setEnabled(false);
            if (zoom != null) zoom.setEnabled(false);
            if (settings != null) settings.setEnabled(false);
            if (data != null) data.setEnabled(false);
            
            help.setEnabled(false);
            print.setEnabled(false);
            printPreview.setEnabled(false);
        }
        
        public XMIIContextPopup(boolean showScrollMenu, boolean showZoomMenu){
            // Items are added in this order: scroll, zoom, settings, data, print preview, print,
            // help, a separator, then refresh.
            if (showScrollMenu){
                scroll = getTimeBar().getScrollMenu();
                add(scroll);
            }
            if (showZoomMenu){
                zoom = getTimeBar().getZoomMenu();
                add(zoom);
            }
            
            settings = getAppToolBar().getSettingsMenu();
            data = getAppToolBar().getDataMenu();
            
            
            add(settings);
            add(data);
            
            printPreview = getAppToolBar().getPrintPreviewMenuItem();
            add(printPreview);
            
            
            print = getAppToolBar().getPrintMenuItem();
            add(print);
            
            help = getAppToolBar().getHelpMenuItem();
            add(help);
            
            addSeparator();
            
            add(getTimeBar().getRefreshMenuItem());
        }

        public void addSettingItem(JMenuItem item ){
            // The insert index depends on the settings menu's current item count. At 3 or 4 items,
            // a separator and then the item go to the top. Otherwise the index is |count - 5|; for
            // example, 7 items gives index 2 and 5 items gives index 0.
            int count = this.settings.getItemCount();
            //add to top of list
            if(count == 3){
                this.settings.insertSeparator(0);
                this.settings.insert(item, 0);
            }
            else if(count == 4){
                this.settings.insertSeparator(0);
                this.settings.insert(item, 0);
            }
            else {
                this.settings.insert(item, Math.abs(count-5));
            }
        }
        
        public void addZoomItem(JMenuItem item){
            if(zoom == null) return;
            // Index is |count - 2|; for example, a zoom menu with 6 items gets the new item at
            // index 4.
            int count = this.zoom.getItemCount();
            this.zoom.insert(item, Math.abs(count-2));
        }
        
        public void addScrollItem(JMenuItem item){
            if(scroll == null) return;
            // Index is |count - 5|; for example, a scroll menu with 8 items gets the new item at
            // index 3.
            int count = this.scroll.getItemCount();
            this.scroll.insert(item, Math.abs(count-5));
        }
        
        public void addDataItem(JMenuItem item){
            // Appended at the end of the data menu, with no index calculation.
            this.data.add(item);
        }
    }


    public void setLoggingEnabled(boolean enabled) {
        // Also called from `start` with the Debug parameter; the event's old value is null, so
        // listeners always receive it.
        getLogger().setDebug(enabled);
        firePropertyChange("logging", null, enabled);
    }
    /**
     * Return true if using BOM for CSV
     */
    public boolean isUseBOMForCSV() {
        return this.useBOMForCSV;
    }
    
    /**
     * Set to true if useing BOM for CSV
     * @param value
     */
    public void setUseBOMForCSV(boolean value) {
        // Read at each CSV export, so a change applies to the next export; `init` first sets it
        // from the BOM parameter.
        this.useBOMForCSV = value;
        
    }

    /**
     * Return true if using User's Locale's format.
     */
    public boolean isUseLocaleFormat(){
        return this.useLocaleFormat;
    }

    /**
     * @return Readers Roles
     */
    public String getReaderRoles(){
        return this.readerRoles;
    }
    
    /**
     * @param roles reader roles
     */
    public void setReaderRoles(String roles){
        this.readerRoles = roles;
    }
    
    /**
     * @param roles writer roles
     */
    public void setWriterRoles(String roles){
        this.writerRoles = roles;
    }

    public String getWriterRoles(){
        return writerRoles;
    }
    public void setVersion(String version){
        this.version = version;
    }
    public String getVersion(){
        return version;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public String getDescription(){
        return this.description;
    }
    
    public boolean isUseServerTimeZone(){
        return useServerTimeZone;
    }
    
    public void setUseServerTimeZone(boolean useServerTimeZone){
        // `getDateFormatter` reads this on every call; formatters created earlier keep the zone
        // they were given.
        this.useServerTimeZone = useServerTimeZone;
    }

    /**
     * Written directly by `init`'s template error handling and through `setErrorMessage`
     * elsewhere; `layoutComponents` reads it to choose between the real display and the no-data
     * panel.
     */
    private String errorMessage = null;

    public String getErrorMessage(){
        return errorMessage;
    }

    public void setErrorMessage(String msg){

        // A relayout happens only when the error state visibly changes. For example: null after
        // null, no; "A" after null, yes; "A" after "A", no; "B" after "A", yes; null after "A",
        // yes.
        boolean relayout = false;

        if (StringUtil.isNullOrEmpty(msg)) {
            if (StringUtil.isNullOrEmpty(errorMessage)) {
                relayout = false;
            } else {
                relayout = true;
            }

        } else {
            // A non-empty message always goes to the message bar, even when no relayout follows.
            getMessageArea().setMessage(msg);
            if (StringUtil.isNullOrEmpty(errorMessage)) {
                relayout = true;
            } else if (msg.equals(errorMessage)) {
                relayout = false;
            } else {
                relayout = true;
            }
        }
        errorMessage = msg;
        if (relayout) {
            // Rebuilds the whole inner panel so `layoutComponents` can switch between the no-data
            // panel and the subclass display.
            innerPanel.removeAll();
            layoutComponents();
            setContentPane(contentPane);

            repaint();
        }
	}
	
	public boolean hasErrorMessage() {
        return !StringUtil.isNullOrEmpty(errorMessage);
    }
	
	public void clearTemplateCache() {
		TemplateUtils.clearCache();
	}

	public boolean hasResults() {
		return (resultModel != null);
	}
	
	public boolean isQueryTemplate(){
		return (isQueryTemplate);
	}
        /**
         * Allows the QueryTemplate to be excluded if using a direct server set up with the Server Parameter 
         * 
         * @param isQueryTemplate
         */
	public void setQueryTemplate(boolean isQueryTemplate){
		 // The boolean overload only sets the flag; the String overload loads a query.
		 this.isQueryTemplate = isQueryTemplate;	
	}
	
    public Map<String, String> getSessionProperties() {
    	// After `start`, each call fetches from the server. Before that, the first call fills the
    	// static cache, which is shared by every instance, so one instance's `start` clears it for
    	// all of them.
    	if (loadSessionPropertiesEachRequest) {
        	return SessionPropertyAccess.getProperties(serviceConnection);
    	} else {
        	if (sessionProps == null) {
            	sessionProps = 
            		SessionPropertyAccess.getProperties(serviceConnection);
        	}
        	return sessionProps;
    	}
    }

    public void clearSessionProperties() {
    	// `start` calls this before switching to per-request loading.
    	sessionProps = null;
    }

	public boolean isLoadSessionPropertiesEachRequest() {
		return loadSessionPropertiesEachRequest;
	}

	public void setLoadSessionPropertiesEachRequest(boolean val) {
		this.loadSessionPropertiesEachRequest = val;
	}
	public boolean isInitialized(){
		return isInitialized;
	}

	public boolean isStarted(){
	    return isStarted;
	}
	
    /**
     * Schedules an invalidation of the applet through
     * {@link AppletUIUtilities#runLater(Runnable)}.
     */
    public void safeRefresh() {
        try {
            // Only schedules `invalidate()` through `runLater`; it neither fetches data nor
            // triggers a new layout pass on its own.
            AppletUIUtilities.runLater(new Runnable() {
                public void run() {
                    invalidate();
                }
            });
        } catch (Exception e) {
            if (logger != null) {
                logger.error(e);
            }
        }
    }

    public boolean isUseSourceSystemTimeZone() {
        return useSourceSystemTimeZone;
    }

    public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone) {
        // Takes priority over the server time zone in `getDateFormatter`, but only when a
        // source-system zone name is also set.
        this.useSourceSystemTimeZone = useSourceSystemTimeZone;
    }

    public String getSourceSystemTimeZone() {
        return sourceSystemTimeZone;
    }

    public void setSourceSystemTimeZone(String sourceSystemTimeZone) {
        this.sourceSystemTimeZone = sourceSystemTimeZone;
    }
}
