/*
 * Runs a business connector server's session, commit, rollback and document-post steps as business
 * logic actions, all over HTTP through BCConnection. Every action except repo first resolves a
 * connection the same way: reuse the one stored as accompaniment data under the SessionCookie
 * name, or else build connection properties from a saved alias or the inline inputs and take
 * credentials from an alias or the user/password inputs. start stores its connection under its own
 * action name and returns that name as SessionCookie, so later commit, rollback and execute steps
 * pass it back to share one server session. execute picks endpoint, content type and wrapper by
 * ObjectType, posts the request, and splits the first element of the response body into the
 * Response or Exception output. getConnectionProperties is the shared alias lookup and returns
 * null whenever the inline inputs should be used instead.
 */
package com.sap.xmii.bls.executables.actions.sap;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.executables.actions.common.ActionUtil;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPBCConfigDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPBCExecuteDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DefinesAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.BCConnProperties;
import com.sap.xmii.storage.connections.BCConnection;
import com.sap.xmii.storage.connections.ConnectionAccompanimentData;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stateless holder of static action methods; each call keeps its state in locals or in the action
 * instance's accompaniment data.
 */
public class BCActions
{
	
	/**
	 * Paths appended to conn.getServerURL() in execute, one per object type; the BAPI path is also
	 * the fallback for unrecognised types.
	 */
	public static final String  BAPI_ENDPOINT = "/invoke/wm.PartnerMgr.gateway.transport.BAPI/InboundProcess";
	public static final String  IDOC_ENDPOINT = "/invoke/wm.PartnerMgr.gateway.transport.ALE/InboundProcess";
	public static final String  RFC_ENDPOINT = "/invoke/wm.PartnerMgr.gateway.transport.RFC/InboundProcess";
	
	/**
	 * Sent as the HTTP content type together with the endpoint of the same object type.
	 */
	public static final String  BAPI_CONTENTTYPE = "application/x-sap.busdoc; charset=utf-8";
	public static final String  IDOC_CONTENTTYPE = "application/x-sap.idoc; charset=utf-8";
	public static final String  RFC_CONTENTTYPE = "application/x-sap.rfc; charset=utf-8";
	
	/**
	 * Compared to the ObjectType input with case-sensitive equals, so "BAPI" in capitals matches
	 * none of these and takes the BAPI endpoint but then finds no response body.
	 */
	public static final String  OBJECT_TYPE_BAPI = "bapi";
	public static final String  OBJECT_TYPE_RFC = "rfc";
	public static final String  OBJECT_TYPE_IDOC = "idoc";
	
	/**
	 * Marks a fault reply: a first body element whose name contains this text after at least one
	 * character goes to the Exception output.
	 */
	public static final String EXCEPTION_INDICATOR = ".Exception";
	
	/**
	 * Opens a connection and keeps it for later actions; returns connect's result, and the
	 * connection is stored and the cookie set even when connect returns false without throwing.
	 */
	@Action(
			name = "SAPBCStartSession",
			icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPBCStartSession.png")
	@Outputs(names = { "ErrorMessage", "SessionCookie" }, types = { VariantDataTypes.STRING, VariantDataTypes.STRING })
	@ConfigurationDialog(dialogClass = SAPBCConfigDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	@DefinesAccompanimentData(guids = { "95935468-fa29-4a77-830c-2b4e5ba4fa76" })
	public static boolean start(	IActionInstance action,
									@Input(name = "ConnPropAlias") String connAlias,
									@Input(name = "CredentialAlias") String credentialAlias,
									@Input(name = "Timeout", defaultValue = "60") int readTimeout,
									@Input(name = "BCServer") String serverName,
									@Input(name = "BCServerPort", defaultValue = "6666") int port,
									@Input(name = "SAPLogicalSystemName", defaultValue = "SAPSYS0001") String sapLogicalName,
									@Input(name = "BCLogicalSystemName", defaultValue = "BUSCON0001") String bcLogicalName,
									@Input(name = "BCUserName") String username,
									@Input(name = "BCPassword") PasswordData password,
									@Input(name = "SAPServerAlias") String alias,
									@Input(name = "SessionCookie") String session,
									@Input(name = "UseSSL") boolean ssl) throws InvalidVariableException,
	DataConversionException, NoCredentialPermissionException
	{
		boolean succeeded = false;
		BCConnProperties props = null;
		// A non-empty alias that resolves to saved properties overrides every inline server input
		// below; an empty or missing alias yields null.
		props = getConnectionProperties(connAlias, action);

		//If a connection properties object was not saved then create a new object.
		if (props == null)
		{
			// Inline properties are only used when no saved alias was loaded, so the default port
			// 6666 and timeout 60 apply only here.
			props = new BCConnProperties();
			props.setServer(serverName);
			props.setPort(port);
			props.setSAPLogicalSystemName(sapLogicalName);
			props.setBCLogicalSystemName(bcLogicalName);
			props.setServerAlias(alias);
			props.setSSL(ssl);
			props.setReadTimeout(readTimeout);
		}

		try
		{
			// The credential alias wins; the user name and password inputs are only the fallback.
			// Any exception from this lookup or from connecting is caught below and reported in
			// ErrorMessage.
			Credential credential = ActionUtil.getCredentials(credentialAlias, action);
			if (credential == null)
			{
				credential = new Credential(username, password.getValue());
			}

			BCConnection conn = new BCConnection(props);
			succeeded = conn.connect(credential);
			// The connection is stored under this action's own name, and that same name is
			// returned as SessionCookie so later actions can look the connection up with
			// getAccompanimentData.
			action.setAccompanimentData(new ConnectionAccompanimentData(action.getName(), conn), true);
			action.setActionResult("SessionCookie", action.getName());
			action.setActionResult("ErrorMessage", "");
		}
		catch (Throwable t)
		{
			// An empty cookie sends downstream actions into their no-session branch, where each
			// builds and uses its own connection.
			action.setActionResult("SessionCookie", "");
			action.setActionResult("ErrorMessage", t.getLocalizedMessage());
			action.log(LogLevel.ERROR, "Unable to start session", t);
		}

		return succeeded;
	}
	
	/**
	 * Commits the open unit of work and disconnects, either on a stored session or on a connection
	 * built from the inputs; returns true only when commit and disconnect both complete without
	 * throwing.
	 */
	@Action(
			name = "SAPBCCommit",
			icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPBCCommit.png")
	@Outputs(names = { "ErrorMessage" }, types = { VariantDataTypes.STRING })
	@ConfigurationDialog(dialogClass = SAPBCConfigDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean commit(	IActionInstance action,
									@Input(name = "ConnPropAlias") String connAlias,
									@Input(name = "CredentialAlias") String credentialAlias,
									@Input(name = "Timeout", defaultValue = "60") int readTimeout,
									@Input(name = "BCServer") String serverName,
									@Input(name = "BCServerPort", defaultValue = "6666") int port,
									@Input(name = "SAPLogicalSystemName", defaultValue = "SAPSYS0001") String sapLogicalName,
									@Input(name = "BCLogicalSystemName", defaultValue = "BUSCON0001") String bcLogicalName,
									@Input(name = "BCUserName") String username,
									@Input(name = "BCPassword") PasswordData password,
									@Input(name = "SAPServerAlias") String alias,
									@Input(name = "SessionCookie") String session,
									@Input(name = "UseSSL") boolean ssl) throws InvalidVariableException,
	DataConversionException, NoCredentialPermissionException
	{
		boolean succeeded = false;
		BCConnection conn = null;
		
		// A non-empty cookie must name stored data; if none is found conn stays null, the error is
		// reported, and the method returns false without touching the server.
		if (!StringUtil.isNullOrEmpty(session))
		{
			ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);
			if (data != null)
			{
				conn = (BCConnection) data.getConnection();
			}
			else
			{
				action.log(LogLevel.ERROR, "No session with name " + session + " could be found");
				action.setActionResult("ErrorMessage", "No session with name " + session + " could be found");
			}
		}
		else
		{
			//Two ways to specify the connection details - either use the saved connection properties or use the specified details.
			BCConnProperties props = null;
			// Without a cookie a fresh BCConnection is built and given its credential, but connect
			// is not called here.
			props = getConnectionProperties(connAlias, action);

			//If a connection properties object was not saved then create a new object.
			if (props == null)
			{
				props = new BCConnProperties();
				props.setServer(serverName);
				props.setPort(port);
				props.setSAPLogicalSystemName(sapLogicalName);
				props.setBCLogicalSystemName(bcLogicalName);
				props.setSSL(ssl);
				props.setServerAlias(alias);
				props.setReadTimeout(readTimeout);
			}
			
			conn = new BCConnection(props);
			
			Credential credential = ActionUtil.getCredentials(credentialAlias, action);
			if (credential == null)
			{
				credential = new Credential(username, password.getValue());
			}
			
			conn.setCredential(credential);
		}
		
		if (conn != null)
		{
			try
			{
				// Commit comes before disconnect; if commit throws, disconnect is skipped and the
				// connection stays as it was.
				conn.commit();
				conn.disconnect();
				// Stores the connection again, this time under the commit action's own name rather
				// than the incoming cookie name.
				action.setAccompanimentData(new ConnectionAccompanimentData(action.getName(), conn), true);
				action.setActionResult("ErrorMessage", "");
				succeeded = true;
			}
			catch (Throwable t)
			{
				action.setActionResult("ErrorMessage", t.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to start session", t);
			}
		}
		
		return succeeded;
	}
	
	/**
	 * Same resolution as commit, but calls rollback and does not store the connection again
	 * afterwards.
	 */
	@Action(
			name = "SAPBCRollback",
			icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPBCRollback.png")
	@Outputs(names = { "ErrorMessage" }, types = { VariantDataTypes.STRING })
	@ConfigurationDialog(dialogClass = SAPBCConfigDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean rollback(	IActionInstance action,
									@Input(name = "ConnPropAlias") String connAlias,
									@Input(name = "CredentialAlias") String credentialAlias,
									@Input(name = "Timeout", defaultValue = "60") int readTimeout,
									@Input(name = "BCServer") String serverName,
									@Input(name = "BCServerPort", defaultValue = "6666") int port,
									@Input(name = "SAPLogicalSystemName", defaultValue = "SAPSYS0001") String sapLogicalName,
									@Input(name = "BCLogicalSystemName", defaultValue = "BUSCON0001") String bcLogicalName,
									@Input(name = "BCUserName") String username,
									@Input(name = "BCPassword") PasswordData password,
									@Input(name = "SAPServerAlias") String alias,
									@Input(name = "SessionCookie") String session,
									@Input(name = "UseSSL") boolean ssl) throws InvalidVariableException,
	DataConversionException, NoCredentialPermissionException
	{
		boolean succeeded = false;
		BCConnection conn = null;
		
		if (!StringUtil.isNullOrEmpty(session))
		{
			ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);
			if (data != null)
			{
				conn = (BCConnection) data.getConnection();
			}
			else
			{
				action.log(LogLevel.ERROR, "No session with name " + session + " could be found");
				action.setActionResult("ErrorMessage", "No session with name " + session + " could be found");
			}
		}
		else
		{
			//Two ways to specify the connection details - either use the saved connection properties or use the specified details.
			BCConnProperties props = null;
			props = getConnectionProperties(connAlias, action);

			//If a connection properties object was not saved then create a new object.
			if (props == null)
			{
				props = new BCConnProperties();
				props.setServer(serverName);
				props.setPort(port);
				props.setSAPLogicalSystemName(sapLogicalName);
				props.setBCLogicalSystemName(bcLogicalName);
				props.setSSL(ssl);
				props.setServerAlias(alias);
				props.setReadTimeout(readTimeout);
			}
			
			conn = new BCConnection(props);
			
			Credential credential = ActionUtil.getCredentials(credentialAlias, action);
			if (credential == null)
			{
				credential = new Credential(username, password.getValue());
			}
			
			conn.setCredential(credential);
		}
		
		if (conn != null)
		{
			try
			{
				// Rollback comes before disconnect; a throw from rollback skips the disconnect and
				// lands in the catch.
				conn.rollback();
				conn.disconnect();
				action.setActionResult("ErrorMessage", "");
				succeeded = true;
			}
			catch (Throwable t)
			{
				action.setActionResult("ErrorMessage", t.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to start session", t);
			}
		}
		
		return succeeded;
	}
	
	/**
	 * Posts one request document and returns true when the reply holds a usable first body
	 * element, whether that element is a normal reply or a fault. With AutoCommit it opens,
	 * commits or releases, and closes its own session. Otherwise it posts on the session
	 * connection if it is connected, or connects only for this post.
	 */
	@Action(
			name = "SAPInterface",
			icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPInterface.png")
	@Outputs(names = { "ErrorMessage", "Response", "Exception", "ExceptionFlag" }, types = { VariantDataTypes.STRING,
																						VariantDataTypes.XML,
																						VariantDataTypes.XML,
																						VariantDataTypes.BOOLEAN })
	@ConfigurationDialog(dialogClass = SAPBCExecuteDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean execute(	IActionInstance action,
									@Input(name = "ConnPropAlias") String connAlias,
									@Input(name = "CredentialAlias") String credentialAlias,
									@Input(name = "Timeout", defaultValue = "60") int readTimeout,
									@Input(name = "BCServer") String serverName,
									@Input(name = "BCServerPort", defaultValue = "6666") int port,
									@Input(name = "SAPLogicalSystemName", defaultValue = "SAPSYS0001") String sapLogicalName,
									@Input(name = "BCLogicalSystemName", defaultValue = "BUSCON0001") String bcLogicalName,
									@Input(name = "BCUserName") String username,
									@Input(name = "BCPassword") PasswordData password,
									@Input(name = "SAPServerAlias") String alias,
									@Input(name = "SessionCookie") String session,
									@Input(name = "UseSSL") boolean ssl, @Input(name = "AutoCommit") boolean autoCommit,
									@Input(name = "Request", asRef = false) XMLDataType requestXML,
									@Input(name = "ObjectType", defaultValue = "bapi") String objectType)
											throws InvalidVariableException, DataConversionException,
											NoCredentialPermissionException
	{
		// These outputs are replaced with empty XML documents further down whenever succeeded
		// stays false.
		boolean succeeded = false;
		XMLDataType response = null;
		XMLDataType exception = null;
		boolean exceptionFlag = false;
		
		BCConnection conn = null;
		
		// Same cookie-or-inputs resolution as commit; a missing session leaves conn null and skips
		// straight to the empty outputs.
		if (!StringUtil.isNullOrEmpty(session))
		{
			ConnectionAccompanimentData data = (ConnectionAccompanimentData) action.getAccompanimentData(session);
			if (data != null)
			{
				conn = (BCConnection) data.getConnection();
			}
			else
			{
				action.log(LogLevel.ERROR, "No session with name " + session + " could be found");
				action.setActionResult("ErrorMessage", "No session with name " + session + " could be found");
			}

		}
		else
		{
			//Two ways to specify the connection details - either use the saved connection properties or use the specified details.
			BCConnProperties props = null;
			props = getConnectionProperties(connAlias, action);

			//If a connection properties object was not saved then create a new object.
			if (props == null)
			{
				props = new BCConnProperties();
				props.setServer(serverName);
				props.setPort(port);
				props.setSAPLogicalSystemName(sapLogicalName);
				props.setBCLogicalSystemName(bcLogicalName);
				props.setSSL(ssl);
				props.setReadTimeout(readTimeout);
				props.setServerAlias(alias);
			}
			
			conn = new BCConnection(props);
			
			Credential credential = ActionUtil.getCredentials(credentialAlias, action);
			if (credential == null)
			{
				credential = new Credential(username, password.getValue());
			}
			
			conn.setCredential(credential);
		}
		
		if (conn!=null) {
			boolean local = false;
			try {
				Credential credential = ActionUtil.getCredentials(credentialAlias, action);
				if (credential == null && StringUtil.isNullOrEmpty(session))
				{
					credential = new Credential(username, password.getValue());
				}
				
				//If the AutoCommit flag is true then start a local session.
				if (autoCommit) {
					if (!conn.connect()) {
						throw new Exception("Unable to create connection");
					}
				}
				
				String endPoint = BAPI_ENDPOINT;
				String contentType = BAPI_CONTENTTYPE;
				String postData = "";
				
				// Example: ObjectType "rfc" posts the RFC-wrapped request to the RFC endpoint,
				// "idoc" posts the request unchanged, and anything else, including the default
				// "bapi", is wrapped by createBiztalkWrapper.
				if (objectType.equals(OBJECT_TYPE_RFC)) {
					endPoint = RFC_ENDPOINT;
					contentType = RFC_CONTENTTYPE;
					postData = conn.createRFCXMLWrapper(requestXML).getFormattedContent();
				}
				else if (objectType.equals(OBJECT_TYPE_IDOC)) {
					endPoint = IDOC_ENDPOINT;
					contentType = IDOC_CONTENTTYPE;
					postData = requestXML.getFormattedContent();
				}
				else {
					postData = conn.createBiztalkWrapper(requestXML).getFormattedContent();
				}
				
				String url = conn.getServerURL() + endPoint;
				String responseData = null;
				
				// A connection already connected (a shared session or one opened by AutoCommit) is
				// reused; otherwise connectAndPost opens one and local marks it for closing after
				// this post.
				if (conn.isConnected()) {
					responseData = conn.post(url, contentType, postData);
				}
				else {
					responseData = conn.connectAndPost(url, contentType, postData);
					local = true;
				}
				
				//Create document from posted data
				XMLDataType responseXML = new XMLDataType(XMLHandler.createDocument(responseData), false, true);
				Element elemBody = null;
				
				// The body element is found per type; for an unrecognised ObjectType elemBody
				// stays null and the call fails with "Response body not found".
				if (objectType.equals(OBJECT_TYPE_BAPI)) {
					elemBody = (Element)responseXML.selectSingleNode("//ns1:body");
				}
				else if (objectType.equals(OBJECT_TYPE_RFC)) {
					elemBody = (Element)responseXML.selectSingleNode("//sap:Body");
				}
				else if (objectType.equals(OBJECT_TYPE_IDOC)) {
					elemBody = responseXML.getDocument().getDocumentElement();
				}
				
				if (elemBody!=null) {
					//Get first element of the body. It really should be the only child but we don't know what the name
					//will be.
					Node elemContent = elemBody.getFirstChild();
					while (elemContent!=null) {
						if (elemContent.getNodeType()==Node.ELEMENT_NODE) {
							break;
						}
						elemContent = elemContent.getNextSibling();
					}
					
					if (elemContent!=null) {
						//Split contents into Response and Exception(s)
						if (elemContent.getNodeName().indexOf(EXCEPTION_INDICATOR)>0) {
							exception = new XMLDataType(elemContent, false, true);
							exceptionFlag = true;
							if (objectType.equals(OBJECT_TYPE_BAPI)) {
								// Binds the doc prefix on the output's namespace manager so later
								// expressions against the Exception output can use it; the IDoc
								// output gets no prefix.
								exception.getNamespaceMgr().setAttribute("doc", "urn:sap-com:document:sap:business");
							}
							else if (objectType.equals(OBJECT_TYPE_RFC)) {
								exception.getNamespaceMgr().setAttribute("rfc", "urn:sap-com:document:sap:rfc:functions");
							}
						}
						else {
							response = new XMLDataType(elemContent, false, true);
							exceptionFlag = false;
							if (objectType.equals(OBJECT_TYPE_BAPI)) {
								response.getNamespaceMgr().setAttribute("doc", "urn:sap-com:document:sap:business");
							}
							else if (objectType.equals(OBJECT_TYPE_RFC)) {
								response.getNamespaceMgr().setAttribute("rfc", "urn:sap-com:document:sap:rfc:functions");
							}
							
						}
						
						// Set for fault replies too; ExceptionFlag, not the return value, tells
						// the caller which output holds the content.
						succeeded = true;
					}
					else {
						action.setActionResult("ErrorMessage", "Response content not found");
						action.log(LogLevel.ERROR, "Document Post error: response content not found");
					}
					
				}
				else {
					action.setActionResult("ErrorMessage", "Response body not found");
					action.log(LogLevel.ERROR, "Document Post error: response body not found");
				}
				
				// With AutoCommit a fault reply still counts as succeeded and is committed; only a
				// missing body or content releases the session instead. Both paths then
				// disconnect.
				if (autoCommit) {
					if (succeeded) {
						conn.commit();
					}
					else {
						conn.releaseSession();
					}
					conn.disconnect();
				}
				else if (local) {
					conn.disconnect();
				}
			}
			catch (Exception e) {
				action.setActionResult("ErrorMessage", e.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Error processing request", e);
				// Only connections opened by this call are closed after an error; a failing
				// disconnect is logged and does not replace the original ErrorMessage.
				if (autoCommit || local) {
					try {
						conn.disconnect();
					}
					catch (Exception de) {
						action.log(LogLevel.ERROR, "Unable to disconnect", de);
					}
				}
				
			}

		}
		
		// Guarantees both XML outputs are non-null documents for downstream steps even after an
		// error or a missing session.
		if (!succeeded) {
			response = new XMLDataType();
			exception = new XMLDataType();
		}
		
		// Written on every path, so a failed call reports "false" and two empty documents.
		action.setActionResult("ExceptionFlag", String.valueOf(exceptionFlag));
		action.setActionResult("Exception", exception);
		action.setActionResult("Response", response);
				
		return succeeded;
	}
	
	/**
	 * Writes the component, version, object type and method name to the log at INFO level and sets
	 * no outputs.
	 */
	@Action(
			name = "SAPInterfaceRepository",
			icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPInterfaceRepository.png")
	@Outputs(names = { "Request", "Response", "Exception" }, types = { VariantDataTypes.XML,
																		VariantDataTypes.XML,
																		VariantDataTypes.XML })
	public static void repo(IActionInstance action,
							@Input(name = "SAPComponent") String sapComponent,
							@Input(name = "SAPVersion") String sapVersion,
							@Input(name = "ObjectType") String objectType,
							@Input(name = "MethodName") String methodName,
							@Input(name = "RequestObjectName") String requestObjectName)
								throws InvalidVariableException
	{
		action.log(LogLevel.INFO, "[SAPComponent=" + sapComponent + ",SAPVersion=" + sapVersion + ",ObjectType=" + objectType + ",MethodName=" + methodName + "]");
	}
	
	/**
	 * Loads saved connection properties from the connection store.
	 *
	 * @param alias
	 *            the connection alias
	 * @param writer
	 *            logging interface
	 *
	 * @return a BCConnProperties object, or null if the alias is empty or could not be loaded
	 */
	private static BCConnProperties getConnectionProperties(String alias, ILogWriter writer)
	{
		BCConnProperties props = null;
		
		// An empty alias skips the store entirely, so the caller builds properties from its inline
		// inputs.
		if (!StringUtil.isNullOrEmpty(alias))
		{
			try
			{
				// The store is queried for the BC connection type; the cast assumes it returns
				// BCConnProperties for that type.
				props = (BCConnProperties) ConnectionStoreManager.getConnProperties(	alias,
																						RemoteConnectionType.BC);
				// An alias that does not exist is logged but not thrown, so the caller falls back
				// to its inline inputs.
				if (props == null)
				{
					writer.log(LogLevel.ERROR, "Connection properties alias '" + alias
												+ "' does not exist");
				}
			}
			catch (DAOException e)
			{
				// A store failure is logged without its exception and also yields null, which
				// again means the inline inputs are used.
				writer.log(LogLevel.ERROR, "Unable to load connection properties for alias "
											+ alias);
			}
		}
		
		return props;
	}
}
