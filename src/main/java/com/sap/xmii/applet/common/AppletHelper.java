/*
 * Gives an applet two services: relaying its selection, creation, update, double-click and named
 * custom events to JavaScript functions in the hosting page, and opening query results in a new
 * browser window. Event function names come from applet parameters read in the constructor. Each
 * fire method checks its function name and any enable flag, then callEvent runs a
 * JavascriptInteractionRunner on a shared cached thread pool, either waiting up to the timeout
 * itself or passing the wait to an EventRunner. The pool is built by prepareEventPool and shut
 * down on a separate thread by endAllEvents, so prepareEventPool must run again before events can
 * fire after a shutdown. The display methods build post data from a DataQuery, store it through
 * the OutputStorageServlet under a unique file name, and then open the stored result.
 */
package com.sap.xmii.applet.common;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.common.RemoteServiceConnection;

import java.awt.Cursor;
import java.io.DataInputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import netscape.javascript.JSObject;

public class AppletHelper {

    /**
     * Constants
     *
     */
    private static final String SELECTION_EVENT_PARAMETER = "SelectionEvent";
    /**
     * Like the line above, each of these is an applet parameter name whose value, read in the
     * constructor, is the JavaScript function to call for that event; SYNCHRONOUS_EVENTING names
     * the parameter that sets the default wait mode.
     */
    private static final String CREATION_EVENT_PARAMETER = "CreationEvent";
    private static final String UPDATE_EVENT_PARAMETER = "UpdateEvent";
    private static final String FIRSTUPDATE_EVENT_PARAMETER = "FirstUpdateEvent";
    private static final String DOUBLECLICK_EVENT_PARAMETER = "DoubleClickEvent";
    private static final String SYNCHRONOUS_EVENTING = "SynchronousEventing";

    /**
     * SHOW_CHART_INDICATOR and CLEAR_TIME_PARAMETERS begin with '&' so they can be appended
     * directly to built post data, as showStatistics and showCurrent do; BLANK_BROWSER_WINDOW is
     * the showDocument target that opens a new window.
     */
    public static final String SHOW_CHART_INDICATOR = "&ShowChart=1";
    public static final String CSV_CONTENT_INDICATOR = "Content-Type=text/csv&";
    public static final String CLEAR_TIME_PARAMETERS = "&ClearTimeParameters=1";
    public static final String BLANK_BROWSER_WINDOW = "_blank";
    /**
     * Instance Data
     *
     */
    private String strSelectionEvent = null;
    /**
     * A null function name means that event is never fired; the constructor fills these from
     * applet parameters, and the setters near the end can replace them.
     */
    private String strUpdateEvent = null;
    private String strFirstUpdateEvent = null;
    private String strCreationEvent = null;
    private String strDoubleClickEvent = null;
    /**
     * Maps each custom event name to the JavaScript function named by the applet parameter of the
     * same name; stays null until setCustomEventMap is called, and until then fireCustomEvent does
     * nothing.
     */
    private Map<String, String> customEventMap;
    /**
     * True until the first update is fired, or is skipped because updates are disabled; decides
     * whether fireUpdateEvent also calls the first-update function.
     */
    private boolean bFirstUpdate = true;
    private boolean bUpdateEventEnabled = true;
    private boolean bSelectionEventEnabled = true;
    private BaseApplet applet;
    private RemoteServiceConnection serviceConnection;
    /**
     * Package-visible so the anonymous privileged action in displayQuery can read it; it is set on
     * each displayQuery call and cleared to null when the store step reports failure, which
     * suppresses the view step.
     */
    String sTargetFileName = null;
    /**
     * Single pool used for every event call; created or replaced by prepareEventPool and shut down
     * by endAllEvents.
     */
    private ExecutorService executor;
    /**
     * Default mode for the no-argument fire methods; true means the caller waits for the
     * JavaScript call to finish.
     */
    private boolean synchronousEventing = true;
    /**
     * Seconds to wait for a JavaScript call, so one hour; a call still running at that point is
     * logged, but Future.get with a timeout does not cancel it.
     */
    final static int timeout = 3600;

    public AppletHelper(BaseApplet applet) {
        this.applet = applet;
        // The connection is created even when applet is null; only the parameter reads below are
        // skipped in that case.
        this.serviceConnection = new RemoteServiceConnection(applet);

        if (applet != null) {
            //get javascript function to be invoked
            strSelectionEvent = applet.getParameter(SELECTION_EVENT_PARAMETER);
            strCreationEvent = applet.getParameter(CREATION_EVENT_PARAMETER);
            strUpdateEvent = applet.getParameter(UPDATE_EVENT_PARAMETER);
            strFirstUpdateEvent = applet.getParameter(FIRSTUPDATE_EVENT_PARAMETER);
            strDoubleClickEvent = applet.getParameter(DOUBLECLICK_EVENT_PARAMETER);
            String sSynchronous = applet.getParameter(SYNCHRONOUS_EVENTING);
            try {
                if (!StringUtil.isNullOrEmpty(sSynchronous)) {
                    // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1"
                    // turn synchronous eventing off; a missing or empty parameter keeps the
                    // default of true.
                    synchronousEventing = Boolean.valueOf(sSynchronous).booleanValue();
                }
            }
            catch (Exception ex) {
                synchronousEventing = true;
            }
        }
        // The executor is built last, so the helper can fire events as soon as it is constructed.
        prepareEventPool();
    }

    public AppletHelper(BaseApplet applet, String[] eventNames) {
        this(applet);
        setCustomEventMap(eventNames);
    }

    /**
     * Rebuilds the map on every call, dropping names from earlier calls; a null array leaves it
     * empty. Each value comes from applet.getParameter, so a non-null applet is needed whenever
     * names are given. A name with no parameter maps to null, which fireCustomEvent treats as
     * having no handler. A repeated name just stores the same value again.
     */
    public void setCustomEventMap(String[] eventNames) {
        if (customEventMap == null) customEventMap = new HashMap<String, String>();
        customEventMap.clear();
        if (eventNames != null) {
            for (int i = 0, n = eventNames.length; i < n; i++) {
                customEventMap.put(eventNames[i], applet.getParameter(eventNames[i]));
            }
        }
    }

    /**
     * helpLink must be an absolute URL; a malformed link or a failing showDocument is only logged
     * to the console, with no dialog shown.
     */
    public void showHelp(String helpLink) {
        try {
            java.net.URL url = new java.net.URL(helpLink);
            applet.getAppletContext().showDocument(url, BLANK_BROWSER_WINDOW);
        }
        catch (Exception e) {
            ConsoleLogger.error("Unable To Open Browser Window: " + e);
        }
    }

    /********************************************************************
     * Function: displayQueryUsingGet
     *
     * Description: Send an HTTP Get and display the response.
     * Parameters : URL to send the get to
     *              Query String for the Get
     *              Content Type (not used)
     *
     *
     */
    public void displayQueryUsingGet(String sTargetURL, String sTargetQuery,
                                     String sTargetContentType) {
        try {
            java.net.URL url = new java.net.URL(sTargetURL + "?" + sTargetQuery);
            applet.getAppletContext().showDocument(url, BLANK_BROWSER_WINDOW);
        }
        catch (Exception e) {
            ConsoleLogger.error("Unable To Open Browser Window: " + e);
        }
    }

    /********************************************************************
     * Function: displayQuery
     *
     * Description: Send a Post to the output storage servlet and display
     *              the results.
     * Parameters : URL to send the post to
     *              Query String for the Post
     *              Content Type header to add to the request
     *
     *
     */
    public void displayQuery (String sTargetURL, final String sTargetQuery,
                              String sTargetContentType, String sTargetExtension) {
        //Generate a name for the target file to store the contents on the server
        sTargetFileName = LHUtilFunctions.getUniqueNameString("") + sTargetExtension;

        //Post to the OutputStorageServlet
        try {
            // Each field is URL-encoded separately so that '&' or '=' inside the target query
            // cannot split the form body; the unique stored name set just above (a generated name
            // plus an extension such as ".csv") is used by both the store step and the view step.
            final String sPostData = "TargetURL=" + IllumWebUtil.urlEncode(sTargetURL)
                    + "&TargetQuery=" + IllumWebUtil.urlEncode(sTargetQuery)
                    + "&TargetContentType=" + IllumWebUtil.urlEncode(sTargetContentType);
            if (applet != null) {
                applet.getLogger().debug("displayQuery: " + sPostData);
            }
            
            // doPrivileged limits permission checks for the post to this code's protection domain
            // instead of every caller on the stack. Any exception from post is swallowed and
            // leaves the result null, so the readInt below then throws and the outer catch shows
            // the warning dialog.
            DataInputStream in = AccessController.doPrivileged(
                    new PrivilegedAction<DataInputStream>() {
                        public DataInputStream run() {
                            DataInputStream result = null;

                            try {
                                result = AppletHelper.this.serviceConnection
                                        .post("OutputStorageServlet/Store/" + AppletHelper.this.sTargetFileName,
                                                sPostData,
                                                "application/x-www-form-urlencoded");
                            }
                            catch (Exception e) {
                                ;
                            }

                            return result;
                        }
                    }
            );
            // The servlet replies with a status int, a length int and a UTF message; all three are
            // read to consume the reply, but only the status is used, and a negative status means
            // the store failed.
            int nSuccess = in.readInt();
            in.readInt();   //Length
            in.readUTF();   //Message
            in.close();
            if (nSuccess < 0) {
                // Clearing the name makes the view step below skip opening a window.
                sTargetFileName = null;
                AppletOptionPane.showWarningDialog(applet, "Problem Generating Page");
            }
        }
        catch (Exception e) {
            AppletOptionPane.showWarningDialog(applet, "Problem Generating Page");
        }

        //Retrieve and display the results of the posted query
        try {
            if (sTargetFileName != null) {
                // Opens the stored result from the same servlet's View path, passing the content
                // type again, e.g. base URL + "/View/" + name + "?TargetContentType=" + the
                // encoded "text/html".
                java.net.URL url = new java.net.URL(serviceConnection.getServletURL("OutputStorageServlet")
                        + "/View/" + sTargetFileName
                        + "?TargetContentType=" + IllumWebUtil.urlEncode(sTargetContentType));
                applet.getAppletContext().showDocument(url, BLANK_BROWSER_WINDOW);
            }
        }
        catch (Exception e) {
           AppletOptionPane.showWarningDialog(applet, "Problem Retrieving Page");
           ConsoleLogger.error(e);
        }
    }

    /**
     * Like the sibling methods below, builds the post data with the content type the result is
     * stored under, then hands it to displayQuery; only the type and extension differ between them
     * (.htm for text/html, .xml for text/xml, .csv for text/csv).
     */
    public void showDetail(DataQuery query) {
        String sTargetURL = serviceConnection.getServletURL("Illuminator");
        String sTargetContentType = "text/html";
        String sTargetFileExt = ".htm";
        String sTargetQuery = query.buildPostData(sTargetContentType);
        displayQuery(sTargetURL, sTargetQuery, sTargetContentType, sTargetFileExt);
    }

    /**
     * Sends the same text/html query as showDetail, but as a GET opened directly in a new window,
     * with no stored copy on the server.
     */
    public void showDetailUsingGet(DataQuery query) {
        String sTargetURL = serviceConnection.getServletURL("Illuminator");
        String sTargetContentType = "text/html";
        String sTargetQuery = query.buildPostData(sTargetContentType);
        displayQueryUsingGet(sTargetURL, sTargetQuery, sTargetContentType);
    }

    public void showXMLDetail(DataQuery query) {
        String sTargetURL = serviceConnection.getServletURL("Illuminator");
        String sTargetContentType = "text/xml";
        String sTargetFileExt = ".xml";
        String sTargetQuery = query.buildPostData(sTargetContentType);
        displayQuery(sTargetURL, sTargetQuery, sTargetContentType, sTargetFileExt);
    }

    public void saveAsCSVFile(DataQuery query, boolean useBOM) {
        String sTargetURL = serviceConnection.getServletURL("Illuminator");
        String sTargetContentType = "text/csv";
        String sTargetFileExt = ".csv";
        String sTargetQuery = query.buildPostData(sTargetContentType);
        // The BOM flag is appended after the built post data, so it travels inside the TargetQuery
        // field that displayQuery encodes.
        if(useBOM) sTargetQuery+="&BOM=true";
        displayQuery(sTargetURL, sTargetQuery, sTargetContentType, sTargetFileExt);
    }


    /**
     * Does nothing unless the query is a TagQuery. Mode and method are swapped in only long enough
     * to build the post data and are restored before displayQuery, so the caller's query ends up
     * with its original values; the chart indicator and a localized title are appended to the
     * built string.
     */
    public void showStatistics(DataQuery query){
        if (query instanceof TagQuery){
            String strTempMode = query.getMode();
            String strTempMethod = query.getMethod();
            query.setMode("Statistics");
            query.setMethod("MIN,MAX,TWA");
            String sTargetURL = serviceConnection.getServletURL("Illuminator");
            String sTargetContentType = "text/html";
            String sTargetFileExt = ".htm";
            String sTargetQuery = query.buildPostData(sTargetContentType) + SHOW_CHART_INDICATOR;
            sTargetQuery += "&Title=" + BaseApplet.resource.getLabel("XTIT_STATISTICAL_DATA");
            query.setMode(strTempMode);
            query.setMethod(strTempMethod);
            displayQuery(sTargetURL, sTargetQuery, sTargetContentType, sTargetFileExt);
        }
    }

    /**
     * Uses the same swap-and-restore pattern as showStatistics, here with Current mode and an
     * empty method.
     */
    public void showCurrent(DataQuery query){
        if (query instanceof TagQuery){
            String strTempMode = query.getMode();
            String strTempMethod = query.getMethod();
            query.setMode("Current");
            query.setMethod("");
            String sTargetURL = serviceConnection.getServletURL("Illuminator");
            String sTargetContentType = "text/html";
            String sTargetFileExt = ".htm";
            String sTargetQuery = query.buildPostData(sTargetContentType) + SHOW_CHART_INDICATOR;
            // The clear-time flag is appended only for queries that are not time based.
            if (!query.isTimeBasedQuery()){
                sTargetQuery += CLEAR_TIME_PARAMETERS;
            }
            sTargetQuery += "&Title=" + BaseApplet.resource.getLabel("XTIT_CURRENT_VALUES");
            query.setMode(strTempMode);
            query.setMethod(strTempMethod);
            displayQuery(sTargetURL, sTargetQuery, sTargetContentType, sTargetFileExt);
        }

    }

    /********************************************************************
     * Function: setSelectionEventEnabled
     *
     * Parameters: boolean
     *
     * Description: let the applet know if it should fire the selection
     *              event everytime a new item is selected
     *
     */
    public void setSelectionEventEnabled(boolean bValue) {
        bSelectionEventEnabled = bValue;
    }

    public boolean getSelectionEventEnabled() {
        return bSelectionEventEnabled;
    }

    /**
     * While updates are disabled, fireUpdateEvent clears the first-update flag, so the
     * first-update function will not be called after updates are enabled again.
     */
    public void setUpdateEventEnabled(boolean bValue) {
        bUpdateEventEnabled = bValue;
    }

    public boolean getUpdateEventEnabled() {
        return bUpdateEventEnabled;
    }

    /********************************************************************
     * Function: isFirstUpdate
     *
     * Parameters: None
     *
     * Description: return if this is the first update for the applet
     *
     */
    public boolean isFirstUpdate() {
        return bFirstUpdate;
    }

    /********************************************************************
     * Function: setFirstUpdate
     *
     * Parameters: new value for first update status
     *
     * Description: sets the appplets firstupdate flag to allow applets
     * to not send the first update events at certain times
     */
    public void setFirstUpdate(boolean value) {
        // Setting this back to true makes the next enabled fireUpdateEvent call the first-update
        // function again.
        bFirstUpdate = value;
    }


    /********************************************************************
     * Function: fireSelectionEvent
     *
     * Parameters: None
     *
     * Description: fires the defined selection event if there is one
     *
     */
    public void fireSelectionEvent() {  
    	// Uses the mode read from the SynchronousEventing parameter; the boolean overloads let
    	// callers choose the mode for each call.
    	fireSelectionEvent(this.synchronousEventing);
    }

    public void fireSelectionEvent(boolean sync) {
        try {
            // Both the enable flag and a configured function name are required. Errors, including
            // a RejectedExecutionException from submitting to a pool that has been shut down, are
            // only logged.
            if (bSelectionEventEnabled && strSelectionEvent != null) {
                callEvent(strSelectionEvent, sync);
            }
        }
        catch (Exception e) {
            applet.getLogger().error(e);
        }
    }

    public void fireCreationEvent() {
    	fireCreationEvent(this.synchronousEventing);
    }

    /********************************************************************
     * Function: fireCreationEvent
     *
     * Parameters: sync - wait for the event to complete
     *
     * Description: fires the defined creation event if there is one
     *
     */
    public void fireCreationEvent(boolean sync) {
        try {
            // Unlike selection and update, the creation event has no enable flag; only a null
            // function name suppresses it.
            if (strCreationEvent != null) {
                if (applet.getLogger().isDebug()) {
                    applet.getLogger().debug("FIRE_CREATION_EVENT " + strCreationEvent);
                }
                callEvent(strCreationEvent, sync);
            }
        }
        catch (Exception e) {
            applet.getLogger().error(e);
        }
    }

    public void fireUpdateEvent() {
    	fireUpdateEvent(this.synchronousEventing);
    }

    /********************************************************************
     * Function: fireUpdateEvent
     *
     * Parameters: sync - wait for the event to complete
     *
     * Description: fires the defined update event if there is one.
     * If this method detects the applet is calling it the first time
     *    then it will fire the first update event.
     *
     *
     */
    public void fireUpdateEvent(boolean sync) {
        try {
            if (bUpdateEventEnabled) {
                // The first-update function fires at most once for each time the flag is true, and
                // in the same call the regular update function follows it when one is set. The
                // flag is cleared before the call, so a call that fails still counts as the first
                // update.
                if (strFirstUpdateEvent != null && bFirstUpdate) {
                    if (applet.getLogger().isDebug()) {
                        applet.getLogger().debug("FIRE_FIRST_UPDATE_EVENT " + strFirstUpdateEvent);
                    }
                    bFirstUpdate = false;
                    // The wait cursor covers the call, which in sync mode can block for up to the
                    // timeout; the hand cursor is set afterwards in both modes, so in async mode
                    // it comes back almost at once.
                    applet.setCursor(
                            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    callEvent(strFirstUpdateEvent, sync);
                    applet.setCursor(
                            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                if (strUpdateEvent != null) {
                    applet.getLogger().debug("FIRE_UPDATE_EVENT " + strUpdateEvent);
                    applet.setCursor(
                            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    callEvent(strUpdateEvent, sync);
                    applet.setCursor(
                            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }
            else {
                bFirstUpdate = false;
            }
        }
        catch (Exception e) {
            applet.getLogger().error(e);
        }
    }

    public void fireDoubleClickEvent() {
    	fireDoubleClickEvent(this.synchronousEventing);
    }

    public void fireDoubleClickEvent(boolean sync) {
        try {
            if (strDoubleClickEvent != null) {
                if (applet.getLogger().isDebug()) {
                    applet.getLogger().debug("FIRE_DBL_CLICK_EVENT " + strDoubleClickEvent);
                }
                callEvent(strDoubleClickEvent, sync);
            }
        }
        catch (Exception e) {
            applet.getLogger().error(e);
        }
    }

    public void fireCustomEvent(String strEventName) {
        fireCustomEvent(strEventName, synchronousEventing);
    }

    public void fireCustomEvent(String strEventName, boolean sync) {
        try {
            String strEvent = null;
            // A null name, a map that was never set, or a name mapped to no parameter value all
            // fire nothing.
            if (strEventName != null && customEventMap != null) {
                strEvent = customEventMap.get(strEventName);
                if (strEvent != null) {
                    if (applet.getLogger().isDebug())
                        applet.getLogger().debug("FIRE_CUSTOM_EVENT " + strEvent);
                    callEvent(strEvent, sync);
                }
            }
        }
        catch (Exception e) {
            applet.getLogger().error(e);
        }
    }

    /**
     * Creates the pool on first use and replaces it after a shutdown; a pool that is still
     * shutting down already counts as shut down and is replaced as well.
     */
    protected void prepareEventPool() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        if (executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
    }

    /**
     * Returns at once because the shutdown, which can wait up to five seconds, runs on its own
     * thread. After that thread has run, new events are rejected until prepareEventPool is called
     * again.
     */
    protected void endAllEvents() {
        //Shut the executor down on a separate thread
        Thread th = new Thread(new AppletThreadShutdown());
        th.start();
    }

    private class AppletThreadShutdown implements Runnable {
        public void run() {
            if (executor == null) return;
            if (executor.isShutdown()) return;
            // shutdown lets submitted calls finish; if they do not finish within five seconds,
            // shutdownNow interrupts running calls and returns those never started, which are
            // logged by name at trace level.
            executor.shutdown();
            try {
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    List<Runnable> list = executor.shutdownNow();
                    if (applet.getLogger().isTrace() && list != null) {
                        for (Runnable runner : list){
                            applet.getLogger().trace("event did not run: " + runner.toString());
                        }
                    }
                }
            }
            catch (InterruptedException e) {
                // An interrupt during the wait is only logged, and shutdownNow is not reached in
                // that case.
                ConsoleLogger.error(e);
            }
        }
    }

    /**
     * In sync mode the calling thread submits the JavaScript call and blocks on its Future for up
     * to the timeout; failures during the wait are logged, not thrown. In async mode an
     * EventRunner is submitted instead and a pool thread does the waiting, so the caller returns
     * at once; with a cached pool this uses two threads per async event.
     */
    protected void callEvent(String strEvent, boolean sync) throws Exception {
        if (sync) {
            if (applet.getLogger().isDebug()) {
                applet.getLogger().debug("FIRE_EVENT " + strEvent);
            }
            Runnable r = new JavascriptInteractionRunner(strEvent);
            if (applet.getLogger().isTrace())
                applet.getLogger().trace("starting " + strEvent);
            Future<?> f = executor.submit(r);
            try {
                f.get(timeout, TimeUnit.SECONDS);
                if (applet.getLogger().isTrace())
                    applet.getLogger().trace("completed " + strEvent);
            }
            catch (RejectedExecutionException e) {
                ConsoleLogger.error("Javascript call was rejected", e);
            }
            catch (InterruptedException e) {
                ConsoleLogger.error("Javascript call was interrupted", e);
            }
            catch (ExecutionException e) {
                ConsoleLogger.error(e);
            }
            catch (TimeoutException e) {
                ConsoleLogger.error(strEvent + " event did not return from browser, timeout reached");
            }
        }
        else {
            executor.submit(new EventRunner(strEvent));
        }

    }

    /**
     * Runs the waiting half of an async event on a pool thread: it submits the JavaScript call to
     * the same pool and waits up to the timeout, logging any failure or timeout. Nothing waits on
     * the EventRunner itself.
     */
    protected class EventRunner implements Runnable {
        String strEvent;

        protected EventRunner(String strEvent) {
            this.strEvent = strEvent;
        }

        public void run() {
            if (applet.getLogger().isDebug()) {
                applet.getLogger().debug("FIRE_EVENT " + strEvent);
            }
            Runnable r = new JavascriptInteractionRunner(strEvent);
            applet.getLogger().trace("starting " + strEvent);
            Future<?> f = executor.submit(r);
            try {
                f.get(timeout, TimeUnit.SECONDS);
                applet.getLogger().trace("completed " + strEvent + " successfully");
            }
            catch (InterruptedException e) {
                ConsoleLogger.error("Javascript call was interrupted", e);
            }
            catch (ExecutionException e) {
                ConsoleLogger.error(e);
            }
            catch (TimeoutException e) {
                ConsoleLogger.error(strEvent + " event did not return from browser, timeout reached");
            }
        }
    }

    /**
     * Calls the named function on the page's window object through JSObject. With the one-argument
     * constructor params stays null and is passed to call as is. Any exception is logged and
     * swallowed, so a Future waiting on this runner completes normally.
     */
    protected class JavascriptInteractionRunner implements Runnable {
        private String eventName;
        private Object[] params = null;

        protected JavascriptInteractionRunner(String eventName) {
            this.eventName = eventName;
        }

        protected JavascriptInteractionRunner(String eventName, Object[] params) {
            this.eventName = eventName;
            this.params = params;
        }

        public void run() {
            try {
                JSObject window = JSObject.getWindow(applet);
                if (window != null) {
                    window.call(eventName, params);
                }
            }
            catch (Exception e) {
                ConsoleLogger.error("Error Calling JavaScript Function: " + eventName + ", " + e, e);
            }
        }

        /**
         * This text, the applet name and event name joined by ';', is what the shutdown trace log
         * prints for calls that never ran.
         */
        public String toString() {
            return applet.getAppletName() + ";" + eventName;
        }
    }


    /**
     * Passing null to these setters stops the matching event from firing; there are no setters
     * here for the double-click or first-update function names.
     */
    public void setSelectionEvent(String s) {
        this.strSelectionEvent = s;
    }

    public void setCreationEvent(String s) {
        this.strCreationEvent = s;
    }

    public void setUpdateEvent(String s) {
        this.strUpdateEvent = s;
    }

    public RemoteServiceConnection getServiceConnection() {
        return serviceConnection;
    }

}
