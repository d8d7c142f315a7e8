/*
 * Static business-logic actions that manage SAP JCo sessions and run remote function calls.
 * jcoStart builds connection properties from a stored alias or from its inputs and resolves a
 * credential from an SSO ticket, a credential alias, or a plain user name and password. It then
 * connects and registers the connection as accompaniment data under the action's own name.
 * jcoFunction, jcoCommit, jcoRollback, jcoExecuteQueue and jcoEnd find that connection through the
 * SourceSession name, so a start action must run before them. jcoInterface instead opens, uses and
 * closes its own connection in one call. The resolve* methods build the buffering keys named in
 * the @DataBufferAction annotations.
 */
package com.sap.xmii.bls.executables.actions.sap;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.bls.engine.DataBufferActionInstance;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJCOExecuteQueueDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJCOFunctionDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJCOInterfaceDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJCOSessionDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPJCOStartSessionDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DataBufferAction;
import com.sap.xmii.bls.sdk.DefinesAccompanimentData;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionAccompanimentData;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.storage.connections.JCOConnection;
import com.sap.xmii.storage.connections.JCOConnectionCache;
import com.sap.xmii.storage.connections.RFCTypes;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;
import com.sap.xmii.xacute.common.HostConnection;

import org.w3c.dom.Document;

public class JCoActions {
	/**
	 * Static and shared by every action instance and thread; jcoFunction and jcoInterface
	 * overwrite it with action.isLegacy() on each call.
	 */
	public static boolean LegacyStatus=false;
	/**
	 * Returns true only when the connection was created and connect() returned; any failure is
	 * reported through LastErrorMessage instead of being thrown.
	 */
	@Action(name = "SAPJCOStartSession", icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPJCOStartSession.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = SAPJCOStartSessionDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	@DefinesAccompanimentData(guids = {"3da3f18c-9d54-43d7-a665-538953879b75"})
	public static boolean jcoStart(IActionInstance action, @Input(name = "ConnPropAlias") String connAlias,
			@Input(name = "CredentialAlias") String credentialAlias,
			@Input(name = "SAPServerName") String serverName, @Input(name = "SAPClient") String client,
			@Input(name = "SAPSystemNumber") String system, @Input(name = "Language") String language,
			@Input(name = "ConnectionPoolSize", defaultValue = "1") int poolSize,
			@Input(name = "SAPUserName") String username, @Input(name = "SAPPassword") PasswordData password,
			@Input(name = "SAPSSO2Ticket") String SSOTicket,
			@Input(name = "PoolConnections", defaultValue = "true") boolean usePooling,
			@Input(name = "LogonGroup") String logonGroup, @Input(name = "R/3Name") String systemName, 
			@Input(name = "ConnectionTimeout", defaultValue = "0") int timeOut)
			throws InvalidVariableException, DataConversionException {

		boolean succeeded = false;
		// Any non-empty ticket switches to SSO, even when a credential alias or user name is also
		// given.
		boolean useSSO = !StringUtil.isNullOrEmpty(SSOTicket);


		// Null means the alias was empty, unknown or failed to load, and in each of these cases
		// the properties are built wholly from the inputs.
		JCOConnProperties props = getJCOConnectionProperties(connAlias, action);
		if (props == null) {
			props = new JCOConnProperties();
			props.setServer(serverName);
			props.setClient(client);
			props.setLanguage(language);
			props.setPoolSize(poolSize);
			props.setSystem(system);
			props.setLogonGroup(logonGroup);
			props.setR3Name(systemName);
		} else {
			// With an alias, an input overrides the stored value only when it is non-empty and
			// differs. For example, stored server "hostA" with input "" stays "hostA", while input
			// "hostB" becomes "hostB". Pool size overrides only when it is above zero.
			if (!StringUtil.isNullOrEmpty(serverName) && !serverName.equals(props.getServer())) {
				props.setServer(serverName);
			}
			if (!StringUtil.isNullOrEmpty(language) && !language.equals(props.getLanguage())) {
				props.setLanguage(language);
			}
			if (!StringUtil.isNullOrEmpty(client) && !client.equals(props.getClient())) {
				props.setClient(client);
			}
			if (poolSize > 0 && props.getPoolSize()!=poolSize) {
				props.setPoolSize(poolSize);
			}
			if (!StringUtil.isNullOrEmpty(system) && !system.equals(props.getSystem())) {
				props.setSystem(system);
			}
			if (!StringUtil.isNullOrEmpty(logonGroup) && !logonGroup.equals(props.getLogonGroup())) {
				props.setLogonGroup(logonGroup);
			}
			if (!StringUtil.isNullOrEmpty(systemName) && !systemName.equals(props.getR3Name())) {
				props.setR3Name(systemName);
			}
			// Writes the effective merged values back to the inputs, turning nulls into "", so
			// later steps see what was actually used.
			action.setActionResult("SAPServerName", (props.getServer() != null) ? props.getServer() : "");
			action.setActionResult("SAPClient", (props.getClient() != null) ? props.getClient() : "");
			action.setActionResult("Language", (props.getLanguage() != null) ? props.getLanguage() : "");
			action.setActionResult("ConnectionPoolSize", props.getPoolSize());
			action.setActionResult("SAPSystemNumber", (props.getSystem() != null) ? props.getSystem() : "");
			action.setActionResult("LogonGroup", (props.getLogonGroup() != null) ? props.getLogonGroup() : "");
			action.setActionResult("R/3Name", (props.getR3Name() != null) ? props.getR3Name() : "");
			action.log(LogLevel.DEBUG, "Loaded connection propertes from alias " + connAlias);
		}

		// The guard skips building the properties string when debug logging is off.
		if (action.isLevelActive(LogLevel.DEBUG)) {
			action.log(LogLevel.DEBUG, "Connection Properties " + props.toString());
		}

		try {
			Credential credential = null;
			if (useSSO) {
				action.log(LogLevel.DEBUG, "Using SSO for credentials");
				// SSO passes a fixed marker as the user name and the ticket as the password;
				// pooling is then forced off.
				credential = new Credential("$MYSAPSSO2$", SSOTicket);
				if (usePooling) {
					action.log(LogLevel.WARN, "Pooling is not allowed with SSO connections, pooling flag ignored.");
					usePooling = false;
				}
			} else {
				// Throws when an alias is given but not found. The outer catch turns that into
				// LastErrorMessage, so there is no fallback to user name and password in that
				// case.
				credential = getCredentials(credentialAlias, action);
				if (credential == null) {
					action.log(LogLevel.DEBUG, "No credential alias, using username and password links");
					credential = new Credential(username, password.getValue());
				} else {
					action.setActionResult("SAPUserName", (credential.getUsername() != null) ? credential.getUsername() : "");
					action.log(LogLevel.DEBUG, "Using credential alias " + credentialAlias);
				}
			}

			JCOConnection conn = new JCOConnection(props, action, credential, usePooling);
			// The connection is registered under this action's name before connect() runs, so the
			// entry already exists even if connect() throws.
			action.setAccompanimentData(new ConnectionAccompanimentData(action.getName(), conn), true);
			conn.connect();

			// Only pooled connections with a positive timeout go into the cache; the default
			// timeout of 0 keeps it out.
			if (usePooling && timeOut > 0) {
				conn.setTimeOut(timeOut);
				JCOConnectionCache.getInstance().putConnection(conn);
			}

			action.setActionResult("LastErrorMessage", "");
			succeeded = true;
		} catch (Exception e) {
			// The nested try keeps a failure while reporting the error from escaping; it then
			// records a fixed message and logs both throwables.
			try {
				action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to start session", e);
			} catch (Throwable t) {
				action.setActionResult("LastErrorMessage", "Error During Error Handling");
				action.log(LogLevel.ERROR, "Unable to track error", t);
				action.log(LogLevel.ERROR, "Unable to start session", e);
			}
		}
		return succeeded;
	}

	/**
	 * A missing session counts as success with a warning, unlike commit, rollback and queue
	 * execution, which return false.
	 */
	@Action(name = "SAPJCOEndSession", icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPJCOEndSession.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = SAPJCOSessionDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean jcoEnd(IActionInstance action, @Input(name = "SourceSession") String session)
			throws InvalidVariableException, DataConversionException {
		boolean succeeded = false;
		ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);

		if (data != null) {
			try {
				JCOConnection conn = (JCOConnection) data.getConnection();
				conn.disconnect();
				// The session entry is removed only after disconnect() succeeds; if disconnect()
				// throws, the entry stays registered.
				action.removeAccompanimentData(session);
				action.setActionResult("LastErrorMessage", "");
				succeeded = true;
			} catch (Throwable t) {
				action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to end session", t);
			}
		} else {
			action.log(LogLevel.WARN, "No session with name " + session + " could be found");
			action.setActionResult("LastErrorMessage", "");
			succeeded = true;
		}
		return succeeded;
	}

	/**
	 * Builds the buffering key as server, then "." and the queue name when a queue is given. For
	 * example, "hostA" with "Q1" gives "hostA.Q1", and with no queue gives "hostA". An unknown
	 * session leaves the server out. Only the session and queue inputs are used; the rest mirror
	 * jcoFunction's signature.
	 */
	public static String resolveJCoFunctionFilter(IActionInstance action, @Input(name = "SourceSession") String session,
			@Input(name = "Request") XMLDataType requestXML, @Input(name = "Response") XMLDataType responseXML,
			@Input(name = "SAPRFC") String SAPRFC, @Input(name = "TYPERFC", defaultValue = "0") int rfcType,
			@Input(name = "QueueName") String queueName,
			@Input(name = "ExecuteFunction", defaultValue = "true") boolean execute,
			@Input(name = "RecreateFunction", defaultValue = "true") boolean recreateFunction,
			@Input(name = "AllowMultipleRows", defaultValue = "true") boolean allowMultiRows) {
		StringBuffer filter = new StringBuffer();
		ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);
		if (data != null) {
			JCOConnection conn = (JCOConnection) data.getConnection();
			JCOConnProperties props = conn.getProperties();
			filter.append(props.getServer());
		}
		if (!StringUtil.isNullOrEmpty(queueName)) {
			filter.append(".");
			filter.append(queueName);
		}
		return filter.toString();
	}

	/**
	 * Runs one RFC on a session opened by jcoStart. It returns false on any failure except a
	 * CommunicationException, which is rethrown after the outputs are set.
	 */
	@Action(name = "SAPJCOFunction", icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPJCOFunction.png", referenceDocumentGenerator = SAPJCOFunctionDialog.class)
	@DataBufferAction(filterResolver = "resolveJCoFunctionFilter")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = SAPJCOFunctionDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean jcoFunction(IActionInstance action, @Input(name = "SourceSession") String session,
			@Input(name = "Request", asRef = false) XMLDataType requestXML,
			@Input(name = "Response", asRef = true) XMLDataType responseXML, @Input(name = "SAPRFC") String SAPRFC,
			@Input(name = "TYPERFC", defaultValue = "0") int rfcType, @Input(name = "QueueName") String queueName,
			@Input(name = "ExecuteFunction", defaultValue = "true") boolean execute,
			@Input(name = "RecreateFunction", defaultValue = "true") boolean recreateFunction,
			@Input(name = "AllowMultipleRows", defaultValue = "true") boolean allowMultiRows)
			throws InvalidVariableException, DataConversionException {

		boolean succeeded = false;
		LegacyStatus=action.isLegacy();
		// When execute is false, the given Response passes through unchanged and the action
		// succeeds without contacting SAP.
		if (execute) {
			ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);
			JCOConnection conn = null;
			if (data != null) {
				try {
					conn = (JCOConnection) data.getConnection();
					conn.setThreadNameListener(action);
					// The timed-out check throws into the catch below, so it is reported like any
					// other call failure.
					if (conn.hasTimedOut()) {
						throw new Exception("No connection was established or the connection has timed out");
					}

					// A buffered instance may hold a disconnected session, so it reconnects here,
					// and the finally block disconnects it again.
					if (action instanceof DataBufferActionInstance && ((DataBufferActionInstance) action).isBuffered()
							&& !conn.isConnected()) {
						conn.connect();
					}

					// An unknown type code is logged as an error but does not fail the call; it
					// falls back to STANDARD.
					RFCTypes type = RFCTypes.lookup(rfcType);

					if (type == null) {
						action.log(LogLevel.ERROR, "Invalid RFC Type of " + rfcType + ", using standard rfc call");
						type = RFCTypes.STANDARD;
					}

					action.log(LogLevel.DEBUG, "Calling RFC " + SAPRFC);

					// Auto-commit is always false here, so changes persist only through a later
					// jcoCommit on the same session.
					Document response = conn.executeFunction(SAPRFC, requestXML.getDocument(), type, queueName,
							conn.getProperties().getSystem(), false, recreateFunction, allowMultiRows);
					action.setActionResult("Response", new XMLDataType(response));

					succeeded = true;
				} catch (Throwable t) {
					action.log(LogLevel.ERROR, "Unable to make RFC call", t);
					action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
					// Replaces Response with an empty document so that no stale output survives a
					// failed call.
					action.setActionResult("Response", new XMLDataType());
					// A CommunicationException is rethrown to the engine after the outputs are
					// set; all other throwables are swallowed and the method returns false.
					if (t instanceof CommunicationException) {
						throw (CommunicationException) t;
					}
				} finally {

					// Only buffered runs disconnect; otherwise the session stays open for later
					// commit, rollback or end actions.
					if (action instanceof DataBufferActionInstance) {
						boolean buffered = ((DataBufferActionInstance) action).isBuffered();
						if (buffered && conn != null) {
							conn.disconnect();
						}
					}
				}
			} else {
				String errorMessage = "No session with name " + session + " could be found";
				action.log(LogLevel.ERROR, errorMessage);
				action.setActionResult("LastErrorMessage", errorMessage);
				action.setActionResult("Response", new XMLDataType());
			}
		} else {
			action.log(LogLevel.DEBUG, "No RFC call made, execute flag was false");
			action.setActionResult("LastErrorMessage", "");
			action.setActionResult("Response", responseXML);
			succeeded = true;
		}

		return succeeded;
	}

	/**
	 * Commits on the session's connection. A missing session returns false with a message rather
	 * than a warning.
	 */
	@Action(name = "SAPJCOCommit", icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPJCOCommit.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = SAPJCOSessionDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean jcoCommit(IActionInstance action, @Input(name = "SourceSession") String session)
			throws InvalidVariableException, DataConversionException {

		boolean succeeded = false;
		ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);

		if (data != null) {
			try {

				JCOConnection conn = (JCOConnection) data.getConnection();
				conn.commit();
				action.setActionResult("LastErrorMessage", "");
				succeeded = true;
			} catch (Throwable t) {
				action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to commit", t);
			}
		} else {
			action.setActionResult("LastErrorMessage", "No session with name " + session + " could be found");
		}
		return succeeded;
	}

	/**
	 * Mirrors jcoCommit but rolls back; a missing session likewise returns false.
	 */
	@Action(name = "SAPJCORollback", icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPJCORollback.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = SAPJCOSessionDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean jcoRollback(IActionInstance action, @Input(name = "SourceSession") String session)
			throws InvalidVariableException, DataConversionException {

		boolean succeeded = false;
		ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);

		if (data != null) {
			try {

				JCOConnection conn = (JCOConnection) data.getConnection();
				conn.rollback();
				action.setActionResult("LastErrorMessage", "");
				succeeded = true;
			} catch (Throwable t) {
				action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to rollback", t);
			}
		} else {
			action.setActionResult("LastErrorMessage", "No session with name " + session + " could be found");
		}
		return succeeded;
	}

	/**
	 * Always appends "." and the queue name, even when it is null, so a null queue gives a key
	 * such as "hostA.null". Without a session the key starts with ".".
	 */
	public static String resolveJCoExecuteQueueFilter(IActionInstance action,
			@Input(name = "SourceSession") String session, @Input(name = "QueueName") String queueName,
			@Input(name = "MaxTime") long maxTime) {
		StringBuffer filter = new StringBuffer();
		ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);
		if (data != null) {
			JCOConnection conn = (JCOConnection) data.getConnection();
			JCOConnProperties props = conn.getProperties();
			filter.append(props.getServer());
		}
		filter.append(".");
		filter.append(queueName);
		return filter.toString();
	}

	/**
	 * Runs the named queue on the session's connection, passing maxTime (default 60) and the
	 * session's system number through unchanged.
	 */
	@Action(name = "SAPJCOExecuteQueue", icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPJCOCommit.png")
	@DataBufferAction(filterResolver = "resolveJCoExecuteQueueFilter")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = SAPJCOExecuteQueueDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean jcoExecuteQueue(IActionInstance action, @Input(name = "SourceSession") String session,
			@Input(name = "QueueName") String queueName, @Input(name = "MaxTime", defaultValue = "60") long maxTime)
			throws InvalidVariableException, DataConversionException {

		boolean succeeded = false;
		ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);

		if (data != null) {
			try {

				JCOConnection conn = (JCOConnection) data.getConnection();
				conn.executeQueue(queueName, maxTime, conn.getProperties().getSystem());
				action.setActionResult("LastErrorMessage", "");
				succeeded = true;
			} catch (Throwable t) {
				action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to execute queue", t);
			}
		} else {
			action.setActionResult("LastErrorMessage", "No session with name " + session + " could be found");
		}

		return succeeded;
	}

	/**
	 * The key here is only the server, taken from the alias when it resolves and otherwise from
	 * the SAPServerName input. A failed alias lookup is logged through the action here as well.
	 */
	public static String resolveJCoInterfaceFilter(IActionInstance action,
			@Input(name = "Request", asRef = false) XMLDataType requestXML,
			@Input(name = "Response", asRef = true) XMLDataType responseXML, @Input(name = "SAPRFC") String SAPRFC,
			@Input(name = "ExecuteFunction", defaultValue = "true") boolean execute,
			@Input(name = "AutoCommit") boolean autoCommit, @Input(name = "ConnPropAlias") String connAlias,
			@Input(name = "CredentialAlias") String credentialAlias,
			@Input(name = "SAPServerName", defaultValue = "localhost") String serverName,
			@Input(name = "SAPClient", defaultValue = "850") String client,
			@Input(name = "SAPSystemNumber", defaultValue = "50") String system,
			@Input(name = "SAPUserName") String username, @Input(name = "SAPPassword") PasswordData password,
			@Input(name = "Language", defaultValue = "EN") String language,
			@Input(name = "SAPSSO2Ticket") String SSOTicket,
			@Input(name = "ConnectionTimeout", defaultValue = "0") int timeOut,
			@Input(name = "PoolConnections", defaultValue = "false") boolean usePooling,
			@Input(name = "LogonGroup") String logonGroup, @Input(name = "R/3Name") String systemName,
			@Input(name = "RecreateFunction", defaultValue = "true") boolean recreateFunction,
			@Input(name = "AllowMultipleRows", defaultValue = "true") boolean allowMultiRows) {

		StringBuffer filter = new StringBuffer();

		JCOConnProperties props = getJCOConnectionProperties(connAlias, action);
		if (props == null) {
			filter.append(serverName);
		} else {
			filter.append(props.getServer());
		}

		return filter.toString();
	}

	/**
	 * Works without a session: it opens a new connection, calls the RFC and disconnects in
	 * finally. Unlike jcoStart, alias properties are used as stored, with no overriding from the
	 * inputs, and the pool size is never set from inputs.
	 */
	@Action(name = "SAPJCOInterface", icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPJCOInterface.png", referenceDocumentGenerator = SAPJCOInterfaceDialog.class)
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@DataBufferAction(filterResolver = "resolveJCoInterfaceFilter")
	@ConfigurationDialog(dialogClass = SAPJCOInterfaceDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean jcoInterface(IActionInstance action,
			@Input(name = "Request", asRef = false) XMLDataType requestXML,
			@Input(name = "Response", asRef = true) XMLDataType responseXML, @Input(name = "SAPRFC") String SAPRFC,
			@Input(name = "ExecuteFunction", defaultValue = "true") boolean execute,
			@Input(name = "AutoCommit") boolean autoCommit, @Input(name = "ConnPropAlias") String connAlias,
			@Input(name = "CredentialAlias") String credentialAlias,
			@Input(name = "SAPServerName", defaultValue = "localhost") String serverName,
			@Input(name = "SAPClient", defaultValue = "850") String client,
			@Input(name = "SAPSystemNumber", defaultValue = "50") String system,
			@Input(name = "SAPUserName") String username, @Input(name = "SAPPassword") PasswordData password,
			@Input(name = "Language", defaultValue = "EN") String language,
			@Input(name = "SAPSSO2Ticket") String SSOTicket,
			@Input(name = "ConnectionTimeout", defaultValue = "0") int timeOut,
			@Input(name = "PoolConnections", defaultValue = "false") boolean usePooling,
			@Input(name = "LogonGroup") String logonGroup, @Input(name = "R/3Name") String systemName,
			@Input(name = "RecreateFunction", defaultValue = "true") boolean recreateFunction,
			@Input(name = "AllowMultipleRows", defaultValue = "true") boolean allowMultiRows)
			throws InvalidVariableException, DataConversionException {
		boolean succeeded = false;
		boolean useSSO = !StringUtil.isNullOrEmpty(SSOTicket);
		// Shares the static flag with jcoFunction; the last caller's value wins.
		LegacyStatus=action.isLegacy();
		if (execute) {
			JCOConnProperties props = getJCOConnectionProperties(connAlias, action);
			if (props == null) {
				props = new JCOConnProperties();
				props.setServer(serverName);
				props.setClient(client);
				props.setLanguage(language);
				props.setSystem(system);
				props.setLogonGroup(logonGroup);
				props.setR3Name(systemName);
			} else {
				action.log(LogLevel.DEBUG, "Loaded propertes from connection from alias " + connAlias);
			}

			if (action.isLevelActive(LogLevel.DEBUG)) {
				action.log(LogLevel.DEBUG, "Connection Properties " + props.toString());
			}

			JCOConnection conn = null;
			try {
				Credential credential = null;
				// The credential choice matches jcoStart, except that the user name from the alias
				// is not written back to an output.
				if (useSSO) {
					action.log(LogLevel.DEBUG, "Using SSO for credentials");
					credential = new Credential("$MYSAPSSO2$", SSOTicket);
					if (usePooling) {
						action.log(LogLevel.WARN, "Pooling is not allowed with SSO connections, pooling flag ignored.");
						usePooling = false;
					}
				} else {
					credential = getCredentials(credentialAlias, action);
					if (credential == null) {
						action.log(LogLevel.DEBUG, "No credential alias, using username and password links");
						credential = new Credential(username, password.getValue());
					} else {
						action.log(LogLevel.DEBUG, "Using credential alias " + credentialAlias);
					}
				}

				conn = new JCOConnection(props, action, credential, usePooling);
				conn.connect();

				// This can cache a pooled connection that the finally block below then
				// disconnects.
				if (usePooling && timeOut > 0) {
					conn.setTimeOut(timeOut);
					JCOConnectionCache.getInstance().putConnection(conn);
				}

				if (action.isLevelActive(LogLevel.DEBUG)) {
					action.log(LogLevel.DEBUG, "Calling RFC " + SAPRFC + ", auto commit is " + autoCommit);
				}
				// Always a standard call with no queue and no system number; autoCommit comes from
				// the input, since no session exists for a later commit.
				Document response = conn.executeFunction(SAPRFC, requestXML.getDocument(), RFCTypes.STANDARD, null, null,
						autoCommit, recreateFunction, allowMultiRows);

				action.setActionResult("Response", new XMLDataType(response));
				succeeded = true;
			} catch (Throwable t) {
				action.log(LogLevel.ERROR, "Unable to make RFC call", t);
				action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
				action.setActionResult("Response", new XMLDataType());
				if (t instanceof CommunicationException) {
					throw (CommunicationException) t;
				}
			} finally {
				// A disconnect failure is only logged, so it cannot replace the call's result or a
				// rethrown CommunicationException.
				try {
					if (conn != null)
						conn.disconnect();
				} catch (Throwable t) {
					action.log(LogLevel.ERROR, "Unable to disconnect", t);
				}
			}
		} else {
			action.log(LogLevel.DEBUG, "No RFC call made, execute flag was false");
			action.setActionResult("LastErrorMessage", "");
			// Unlike jcoFunction, a skipped call returns an empty Response instead of echoing the
			// input.
			action.setActionResult("Response", new XMLDataType());
			succeeded = true;
		}

		return succeeded;
	}

	/**
	 * Fetches sample documents for an RFC by posting twice to the host's JCOProxy servlet with
	 * Mode=Load, first with Direction Inbound and then Outbound. It returns them in that order in
	 * a two-element array, and a failed post propagates as Throwable.
	 */
	public static XMLDataType[] generateSampleDocument(IActionConfiguration config, String SAPRFC) throws Throwable {
		XMLDataType[] xml = new XMLDataType[2];
		String sProxyURL = HostConnection.getInstance().getBaseURL() + "/XMII/JCOProxy";

		JCOConnProperties props = DialogUtil.getJCOConnProperties(config);

		String credentialAlias = null;

		try {
			// If the alias cannot be read, the failure is logged and the requests continue with a
			// null alias.
			credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
		} catch (DataConversionException e) {
			ConsoleLogger.error("Unable to get credential alias", e);
		}

		StringBuffer sParams = new StringBuffer();
		LHUtilFunctions.appendQueryParam(sParams, "SAPServerName", props.getServer());
		// The SAP client value is sent under the parameter name SAPSystemID.
		LHUtilFunctions.appendQueryParam(sParams, "SAPSystemID", props.getClient());
		LHUtilFunctions.appendQueryParam(sParams, "SAPSystemNumber", props.getSystem());
		LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias", credentialAlias);
		LHUtilFunctions.appendQueryParam(sParams, "SAPRFC", SAPRFC);
		LHUtilFunctions.appendQueryParam(sParams, "Direction", "Inbound");
		LHUtilFunctions.appendQueryParam(sParams, "Mode", "Load");

		// Logon group and R/3 name are added only when a logon group is set; otherwise only the
		// server and system number fields are sent.
		if (!StringUtil.isNullOrEmpty(props.getLogonGroup())) {
			LHUtilFunctions.appendQueryParam(sParams, "LogonGroup", props.getLogonGroup());
			LHUtilFunctions.appendQueryParam(sParams, "R/3Name", props.getR3Name());
		}

		Document docInbound = XMLHandler.getDocumentWithPost(sProxyURL, sParams.toString(), 60000, "", "",
				HostConnection.getSessionCookies());
		xml[0] = new XMLDataType(docInbound);

		// A fresh buffer repeats the same parameters with only Direction changed.
		sParams = new StringBuffer();
		LHUtilFunctions.appendQueryParam(sParams, "SAPServerName", props.getServer());
		LHUtilFunctions.appendQueryParam(sParams, "SAPSystemID", props.getClient());
		LHUtilFunctions.appendQueryParam(sParams, "SAPSystemNumber", props.getSystem());
		LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias", credentialAlias);
		LHUtilFunctions.appendQueryParam(sParams, "SAPRFC", SAPRFC);
		LHUtilFunctions.appendQueryParam(sParams, "Direction", "Outbound");
		LHUtilFunctions.appendQueryParam(sParams, "Mode", "Load");

		if (!StringUtil.isNullOrEmpty(props.getLogonGroup())) {
			LHUtilFunctions.appendQueryParam(sParams, "LogonGroup", props.getLogonGroup());
			LHUtilFunctions.appendQueryParam(sParams, "R/3Name", props.getR3Name());
		}

		Document docOutbound = XMLHandler.getDocumentWithPost(sProxyURL, sParams.toString(), 60000, "", "",
				HostConnection.getSessionCookies());

		xml[1] = new XMLDataType(docOutbound);

		return xml;
	}

	/**
	 * Returns null for an empty alias, an unknown alias, or a DAOException. The last two are
	 * logged as errors, though the exception itself is not logged. Callers treat null as "build
	 * from inputs".
	 */
	private static JCOConnProperties getJCOConnectionProperties(String alias, ILogWriter writer) {
		JCOConnProperties props = null;
		if (!StringUtil.isNullOrEmpty(alias)) {
			try {
				props = (JCOConnProperties) ConnectionStoreManager.getConnProperties(alias, RemoteConnectionType.JCO);
				if (props == null) {
					writer.log(LogLevel.ERROR, "Connection properties alias '" + alias + "' does not exist");
				}
			} catch (DAOException e1) {
				writer.log(LogLevel.ERROR, "Unable to load connection properties for alias " + alias);
			}
		}
		return props;
	}

	/**
	 * Returns null only when the alias is empty. A given alias that is not found for the action's
	 * user throws NoCredentialPermissionException with key CREDENTIAL_NOT_FOUND and the alias as
	 * its argument.
	 */
	public static Credential getCredentials(String alias, IActionInstance action)
			throws CredentialStorageException {
		Credential credential = null;
		if (!StringUtil.isNullOrEmpty(alias)) {
			// The lookup is scoped to BLS credentials and to the user running the action, so the
			// same alias can resolve differently for different users.
			credential = CredentialStoreManager.lookup(alias, CredentialType.BLS, action.getUser());
			if (credential == null) {
				throw new NoCredentialPermissionException("CREDENTIAL_NOT_FOUND", new Object[] { alias });
			}
		}
		return credential;
	}
}
