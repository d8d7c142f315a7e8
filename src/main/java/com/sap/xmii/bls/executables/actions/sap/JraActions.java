/*
 * Static workflow actions that manage a JRA session and call remote functions through it.
 * SAPJRAStartSession opens a JRAConnection and stores it as accompaniment data under the action's
 * own name. The other actions look that data up by their SourceSession input and fail with "No
 * session with name ..." when nothing is stored under it. SAPJRAEndSession disconnects the session
 * and removes it. Commit and rollback act on the stored connection, and both function actions
 * delegate to executeJRAFunction. generateSampleDocument posts to the JRA proxy servlet twice, to
 * fetch sample request and response documents for design-time use.
 */
package com.sap.xmii.bls.executables.actions.sap;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.bls.engine.DataBufferActionInstance;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJRAFunctionCallDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJRAFunctionDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJRASessionDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJRAStartSessionDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DataBufferAction;
import com.sap.xmii.bls.sdk.DefinesAccompanimentData;
import com.sap.xmii.bls.sdk.DeprecatedAction;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.storage.connections.ConnectionAccompanimentData;
import com.sap.xmii.storage.connections.JRAConnection;
import com.sap.xmii.storage.connections.RFCTypes;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Transaction;

import org.w3c.dom.Document;

public class JraActions {
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @Action(name="SAPJRAStartSession", icon="/com/sap/xmii/xacute/actions/resources/icons/SAPJRAStartSession.png")
    @ConfigurationDialog(dialogClass=SAPJRAStartSessionDialog.class, localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    @DefinesAccompanimentData(guids={"b82348c6-063c-4e69-a522-8f3f2e96f528"})
    public static boolean jraStart(IActionInstance action, @Input(name="FactoryName") String factoryName) throws InvalidVariableException, DataConversionException {
        // Every action here returns true only on the path that reaches the final setActionResult,
        // and it clears LastErrorMessage there. On failure, LastErrorMessage holds the throwable's
        // localized message.
        JRAConnection conn;
        boolean succeeded = false;
        try {
            conn = new JRAConnection(factoryName, action);
            // The connection is stored under this action's name, so later actions must pass that
            // same name as SourceSession. If the constructor throws, nothing is stored, and later
            // lookups report that no session exists.
            action.setAccompanimentData(new ConnectionAccompanimentData(action.getName(), conn), true);
            action.setActionResult("LastErrorMessage", "");
            succeeded = true;
        }
        catch (Throwable t) {
            // Any Throwable, including errors, is turned into a false return plus a logged message
            // instead of propagating.
            action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
            action.log(LogLevel.ERROR, "Unable to start session", t);
        }
        return succeeded;
    }

    @Action(name="SAPJRAEndSession", icon="/com/sap/xmii/xacute/actions/resources/icons/SAPJRAEndSession.png")
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(dialogClass=SAPJRASessionDialog.class, localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean jraEnd(IActionInstance action, @Input(name="SourceSession") String session) throws InvalidVariableException, DataConversionException {
        JRAConnection conn;
        ConnectionAccompanimentData data;
        boolean succeeded = false;
        // The cast assumes the stored data is a ConnectionAccompanimentData. A null result means
        // no start action with that name has run, or its session was already ended.
        data = (ConnectionAccompanimentData)action.getAccompanimentData(session);
        if (data != null) {
            try {
                conn = (JRAConnection)data.getConnection();
                conn.disconnect();
                // The session is removed only after disconnect returns normally. If disconnect
                // throws, the data stays stored under the session name.
                action.removeAccompanimentData(session);
                action.setActionResult("LastErrorMessage", "");
                succeeded = true;
            }
            catch (Throwable t) {
                action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
                action.log(LogLevel.ERROR, "Unable to end session", t);
            }
        } else {
            action.setActionResult("LastErrorMessage", "No session with name " + session + " could be found");
        }
        return succeeded;
    }

    @Action(name="SAPJRACommit", icon="/com/sap/xmii/xacute/actions/resources/icons/SAPJRACommit.png")
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(dialogClass=SAPJRASessionDialog.class, localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean jraCommit(IActionInstance action, @Input(name="SourceSession") String session) throws InvalidVariableException, DataConversionException {
        JRAConnection conn;
        ConnectionAccompanimentData data;
        boolean succeeded = false;
        data = (ConnectionAccompanimentData)action.getAccompanimentData(session);
        if (data != null) {
            try {
                conn = (JRAConnection)data.getConnection();
                // Commit is only useful for calls made with AutoCommit off, because
                // executeJRAFunction otherwise commits after each call.
                conn.doCommit();
                action.setActionResult("LastErrorMessage", "");
                succeeded = true;
            }
            catch (Throwable t) {
                action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
                action.log(LogLevel.ERROR, "Unable to commit changes", t);
            }
        } else {
            action.setActionResult("LastErrorMessage", "No session with name " + session + " could be found");
        }
        return succeeded;
    }

    @Action(name="SAPJRARollback", icon="/com/sap/xmii/xacute/actions/resources/icons/SAPJRARollback.png")
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(dialogClass=SAPJRASessionDialog.class, localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean jraRollback(IActionInstance action, @Input(name="SourceSession") String session) throws InvalidVariableException, DataConversionException {
        JRAConnection conn;
        ConnectionAccompanimentData data;
        boolean succeeded = false;
        data = (ConnectionAccompanimentData)action.getAccompanimentData(session);
        if (data != null) {
            try {
                conn = (JRAConnection)data.getConnection();
                // Rollback undoes work done since the last commit on this connection, so it has no
                // effect on calls that already auto-committed.
                conn.doRollback();
                action.setActionResult("LastErrorMessage", "");
                succeeded = true;
            }
            catch (Throwable t) {
                action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
                action.log(LogLevel.ERROR, "Unable to rollback changes", t);
            }
        } else {
            action.setActionResult("LastErrorMessage", "No session with name " + session + " could be found");
        }
        return succeeded;
    }

    public static String resolveJRAFunctionFilter(IActionInstance action, @Input(name="SourceSession") String session, @Input(name="Function") String function, @Input(name="Request") XMLDataType requestXML, @Input(name="Response") XMLDataType responseXML, @Input(name="AutoCommit", defaultValue="true") boolean autoCommit, @Input(name="ExecuteFunction") boolean execute) {
        JRAConnection conn;
        ConnectionAccompanimentData data;
        StringBuffer filter = new StringBuffer();
        data = (ConnectionAccompanimentData)action.getAccompanimentData(session);
        if (data != null) {
            conn = (JRAConnection)data.getConnection();
            filter.append(conn.getFactoryName());
        }
        return filter.toString();
    }

    @Action(name="SAPJRAFunction", icon="/com/sap/xmii/xacute/actions/resources/icons/SAPJRACall.png", referenceDocumentGenerator=SAPJRAFunctionDialog.class)
    @DataBufferAction(filterResolver="resolveJRAFunctionFilter")
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(dialogClass=SAPJRAFunctionDialog.class, localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    @DeprecatedAction(lastSupportedVersion="12.2")
    public static boolean jraFunction(IActionInstance action, @Input(name="SourceSession") String session, @Input(name="Function") String function, @Input(name="Request", asRef=false) XMLDataType requestXML, @Input(name="Response", asRef=true) XMLDataType responseXML, @Input(name="AutoCommit", defaultValue="true") boolean autoCommit, @Input(name="ExecuteFunction") boolean execute) throws InvalidVariableException, DataConversionException {
        return JraActions.executeJRAFunction(action, execute, autoCommit, function, session, requestXML, responseXML);
    }

    public static String resolveJRAFunctionCallFilter(IActionInstance action, @Input(name="SourceSession") String session, @Input(name="Function") String function, @Input(name="Request") XMLDataType requestXML, @Input(name="Response") XMLDataType responseXML, @Input(name="AutoCommit", defaultValue="true") boolean autoCommit, @Input(name="TYPERFC", defaultValue="0") int rfcType, @Input(name="ExecuteFunction") boolean execute) {
        JRAConnection conn;
        ConnectionAccompanimentData data;
        StringBuffer filter = new StringBuffer();
        data = (ConnectionAccompanimentData)action.getAccompanimentData(session);
        if (data != null) {
            conn = (JRAConnection)data.getConnection();
            filter.append(conn.getFactoryName());
        }
        return filter.toString();
    }

    @Action(name="SAPJRAFunctionCall", icon="/com/sap/xmii/xacute/actions/resources/icons/SAPJRACall.png", referenceDocumentGenerator=SAPJRAFunctionCallDialog.class)
    @DataBufferAction(filterResolver="resolveJRAFunctionCallFilter")
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(dialogClass=SAPJRAFunctionCallDialog.class, localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean jraFunctionCall(IActionInstance action, @Input(name="SourceSession") String session, @Input(name="Function") String function, @Input(name="Request", asRef=false) XMLDataType requestXML, @Input(name="Response", asRef=true) XMLDataType responseXML, @Input(name="AutoCommit", defaultValue="true") boolean autoCommit, @Input(name="TYPERFC", defaultValue="0") int rfcType, @Input(name="ExecuteFunction") boolean execute) throws InvalidVariableException, DataConversionException {
        // TYPERFC is passed through unchanged as the RFC type. A value of 0 is used when the input
        // is left at its default.
        return JraActions.executeJRAFunction(action, execute, autoCommit, function, session, requestXML, responseXML, rfcType);
    }

    /**
     * Returns a two-element array: index 0 is the inbound request document and index 1 is the
     * outbound response document. Any failure of the two posts propagates to the caller.
     */
    public static XMLDataType[] generateSampleDocument(Transaction trx, com.sap.xmii.xacute.core.Action function, IActionConfiguration functionConfig, IActionConfiguration startSessionConfig, String SAPRFC, boolean isNewRFC) throws Throwable {
        XMLDataType[] xml = new XMLDataType[2];
        Document doc = null;
        // Both requests go to the same proxy path appended to the host connection's base URL, and
        // they carry the host session cookies.
        String sProxyURL = String.valueOf(HostConnection.getInstance().getBaseURL()) + "/XMII/JRAProxy";
        String factoryName = startSessionConfig.getStaticInput("FactoryName").stringValue();
        // A null reference and the literal text "null" are both treated as no adapter being
        // configured.
        if (factoryName == null || factoryName.equals("null")) {
            throw new Exception("No JRA adapter specified");
        }
        StringBuffer sParams = new StringBuffer();
        LHUtilFunctions.appendQueryParam(sParams, "FactoryName", factoryName);
        LHUtilFunctions.appendQueryParam(sParams, "SAPRFC", SAPRFC);
        LHUtilFunctions.appendQueryParam(sParams, "Mode", "Load");
        LHUtilFunctions.appendQueryParam(sParams, "Direction", "Inbound");
        // The isNewRFC argument is sent under the Legacy parameter name in both requests.
        LHUtilFunctions.appendQueryParam(sParams, "Legacy", Boolean.toString(isNewRFC));
        doc = XMLHandler.getDocumentWithPost(sProxyURL, sParams.toString(), 60000, "", "", HostConnection.getSessionCookies());
        xml[0] = new XMLDataType(doc);
        // A fresh buffer keeps the first request's Direction=Inbound parameter out of the second
        // request.
        sParams = new StringBuffer();
        LHUtilFunctions.appendQueryParam(sParams, "FactoryName", factoryName);
        LHUtilFunctions.appendQueryParam(sParams, "SAPRFC", SAPRFC);
        LHUtilFunctions.appendQueryParam(sParams, "Mode", "Load");
        LHUtilFunctions.appendQueryParam(sParams, "Direction", "Outbound");
        LHUtilFunctions.appendQueryParam(sParams, "Legacy", Boolean.toString(isNewRFC));
        try {
            // Incoming links of the function action are applied to the sample request, so the
            // outbound sample reflects mapped values.
            XMLDataType processedRequest = WorkbenchUtils.assignLinks(xml[0], trx, function.getIncomingLinks());
            // The request XML is URL-encoded and appended by hand as "&RequestXML=...". The
            // leading ampersand relies on the buffer already holding the earlier parameters.
            sParams.append("&").append("RequestXML").append("=").append(WebUtil.encode(processedRequest.getFormattedContent()));
        }
        catch (Exception ex) {
            // A link-assignment failure is only logged at debug level. The second post then goes
            // out without RequestXML.
            ConsoleLogger.debug("Link assignment attempted during design-time, failure cause: " + ex.getLocalizedMessage());
        }
        doc = XMLHandler.getDocumentWithPost(sProxyURL, sParams.toString(), 60000, "", "", HostConnection.getSessionCookies());
        xml[1] = new XMLDataType(doc);
        return xml;
    }

    private static boolean executeJRAFunction(IActionInstance action, boolean execute, boolean autoCommit, String function, String session, XMLDataType requestXML, XMLDataType responseXML) throws InvalidVariableException, DataConversionException {
        // Overload for SAPJRAFunction that fixes the RFC type to the standard value.
        return JraActions.executeJRAFunction(action, execute, autoCommit, function, session, requestXML, responseXML, RFCTypes.STANDARD.value());
    }

    private static boolean executeJRAFunction(IActionInstance action, boolean execute, boolean autoCommit, String function, String session, XMLDataType requestXML, XMLDataType responseXML, int rfcType) throws InvalidVariableException, DataConversionException {
        // Stays false on every failure path. Only a successful call, or a skipped call, sets it
        // true.
        boolean succeeded = false;
        if (execute) {
            JRAConnection conn = null;
            ConnectionAccompanimentData data = (ConnectionAccompanimentData)action.getAccompanimentData(session);
            if (data != null) {
                try {
                    conn = (JRAConnection)data.getConnection();
                    conn.setThreadNameListener(action);
                    // A stored connection may be disconnected, for example by an earlier buffered
                    // run's finally block below, so it is reopened before use.
                    if (!conn.isConnected()) {
                        conn.connect();
                    }
                    // The function is run with the requested RFC type; SAPJRAFunction always
                    // uses a standard RFC.
                    XMLDataType response = conn.executeFunction(requestXML, function, rfcType);
                    // With AutoCommit on, every successful call is committed immediately. If the
                    // commit throws, the catch block replaces the response with an empty document.
                    if (autoCommit) {
                        conn.doCommit();
                    }
                    // Response is written only after the call and any commit both succeed.
                    action.setActionResult("Response", response);
                    succeeded = true;
                }
                catch (Throwable t) {
                    action.log(LogLevel.ERROR, "Unable to make RFC call", t);
                    action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
                    // An empty document replaces Response, so a failed call never leaves an
                    // earlier result in that output.
                    action.setActionResult("Response", new XMLDataType());
                    // CommunicationException is rethrown after the outputs are set, so it reaches
                    // the engine instead of becoming a false return. The finally block still runs
                    // first.
                    if (t instanceof CommunicationException) {
                        throw (CommunicationException)t;
                    }
                }
                finally {
                    // buffered executions do not keep the connection open after the call
                    boolean buffered;
                    // Disconnects only when the action is a buffered DataBufferActionInstance and
                    // a connection was actually obtained. conn stays null if the cast or the
                    // lookup failed early.
                    if (action instanceof DataBufferActionInstance && (buffered = ((DataBufferActionInstance)action).isBuffered()) && conn != null) {
                        conn.disconnect();
                    }
                }
            } else {
                // Missing sessions are logged and reported but not thrown, and the method returns
                // false.
                String errorMessage = "No session with name " + session + " could be found";
                action.log(LogLevel.ERROR, errorMessage);
                action.setActionResult("LastErrorMessage", errorMessage);
                action.setActionResult("Response", new XMLDataType());
            }
        } else {
            // With ExecuteFunction false, no session lookup happens. The supplied Response input
            // is passed through as the output, and the action reports success even if the session
            // does not exist.
            action.log(LogLevel.DEBUG, "No RFC call made, execute flag was false");
            action.setActionResult("LastErrorMessage", "");
            action.setActionResult("Response", responseXML);
            succeeded = true;
        }
        return succeeded;
    }
}
