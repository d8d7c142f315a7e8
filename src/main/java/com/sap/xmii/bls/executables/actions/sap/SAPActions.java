/*
 * Runs SAP backend calls as business-logic actions. alert and kpiUpdate each open a JCo
 * connection, load an XML parameter template from the classpath, fill in its fields with
 * setElementValue and execute an RFC, then disconnect. wasInterface builds a WSDL URL and passes
 * the call on to WebServiceActions.webService. Connection settings come from a stored alias
 * through getJCOConnectionProperties and fall back to the individual inputs. Credentials come from
 * a credential alias and fall back to an SSO ticket or a user name and password. Errors inside the
 * call sequence are caught, logged and turned into a false result.
 */
package com.sap.xmii.bls.executables.actions.sap;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.executables.actions.common.ActionUtil;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPAlertDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPKPIUpdateDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SAPWASConfigurationDialog;
import com.sap.xmii.bls.executables.actions.webservice.WebServiceActions;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DataBufferAction;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.JCOCallHandler;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SAPActions
{	

	/**
	 * Classpath resource holding the SALERT_CREATE parameter layout; the leading slash makes
	 * getResourceAsStream resolve it from the classpath root rather than relative to the action's
	 * package.
	 */
	private static final String ALERT_TEMPLATE = "/com/sap/xmii/bls/executables/actions/sap/templates/SALERT_CREATE.xml";

	/**
	 * Passed to createFunction; the template's element names must match the parameters of this
	 * function.
	 */
	private static final String ALERT_CREATE_RFC = "SALERT_CREATE";

	/**
	 * Written into IP_CAT of every alert, so all alerts from this action share one category.
	 */
	private static final String DEFAULT_CATEGORY = "XMII";

	private static final String KPI_TEMPLATE = "/com/sap/xmii/bls/executables/actions/sap/templates/EPM_KPI_DATA_INSERT.xml";

	private static final String KPI_UPDATE_RFC = "EPM_KPI_DATA_INSERT";
	
	
	/**
	 * Set to INSERT_CHECK_DEFAULT ("X") on every KPI update; the action exposes no input for it.
	 */
	private static final String INSERT_CODE_PARAM = "I_NO_CHECK_OF_INSERT_CODE";

	private static final String DO_COMMIT_PARAM = "I_DO_COMMIT";

	private static final String VALUE_PARAM = "I_VALUE";

	private static final String ID_PARAM = "I_KPI_ID";

	private static final String INSERT_CHECK_DEFAULT = "X";

	private static final String DO_COMMIT_DEFAULT = "X";

	/**
	 * Always written as an empty string by alert.
	 */
	private static final String GUID_PARAM = "IP_APPLICATION_GUID";

	private static final String CATEGORY_PARAM = "IP_CAT";

	/**
	 * Table in the alert template whose item rows carry the three texts, each with a VALUE and an
	 * ELEMLENGTH.
	 */
	private static final String CONTAINER_TABLE = "IT_CONTAINER";

	private static final String ITEM_FIELD = "item";
	
	/**
	 * Receives the byte length of the matching VALUE, not its character count.
	 */
	private static final String LENGTH_FIELD = "ELEMLENGTH";
	
	private static final String VALUE_FIELD = "VALUE";
	
	/**
	 * Create alert in SAP
	 * @param action
	 *            - the action instance (user variables taken from it)
	 * @param serverName
	 *            - the SAP server name
	 * @param client
	 *            - the client (as string - can also be a variable)
	 * @param system
	 *            - the system number
	 * @param username
	 *            - the username
	 * @param password
	 *            - the password
	 * @param language
	 *            - the language (two char string)
	 * @param alertText
	 *            - the alert text
	 * @param longText
	 *            - the long text
	 * @param shortText
	 * 			  - the short text
	 * 
	 * */
	@Action(name = "SAPAlert", icon = "/com/sap/xmii/xacute/actions/resources/icons/Alert.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = SAPAlertDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean alert(IActionInstance action, 
			@Input(name = "ConnPropAlias") String connAlias,
			@Input(name = "CredentialAlias") String credentialAlias,
			@Input(name = "SAPServerName") String serverName,
			@Input(name = "SAPClient") String client,
			@Input(name = "SAPSystemNumber") String system,
			@Input(name = "Language") String language, 
			@Input(name = "SAPUserName") String username,
			@Input(name = "SAPPassword") PasswordData password, 
			@Input(name = "AlertText") String alertText,
			@Input(name = "AlertShortText") String shortText,
			@Input(name = "AlertLongText") String longText,
			@Input(name = "SAPSSO2Ticket") String SSOTicket)
					throws InvalidVariableException, DataConversionException, NoCredentialPermissionException
	{
		// Stays false unless executeFunction returns without throwing.
		boolean succeeded = false;
		// A null or empty alert text skips connecting altogether and goes straight to the else
		// branch.
		if (alertText != null && alertText.length() > 0){
						
			
			// A stored alias takes priority over the server, client, system and language inputs;
			// those inputs are used only when no alias is given or the lookup returns null.
			JCOConnProperties props = getJCOConnectionProperties(connAlias, action);
			if (props == null){
				props = new JCOConnProperties();
				props.setServer(serverName);
				props.setClient(client);
				props.setLanguage(language);
				// SSO mode is switched on whenever a non-empty ticket is supplied.
				props.setSSO(!StringUtil.isNullOrEmpty(SSOTicket) ? true : false);
				props.setSystem(system);
			}
			// A credential alias wins over both the ticket and the user name/password inputs.
			Credential credential = ActionUtil.getCredentials(credentialAlias, action);
			if (credential == null){
				// In SSO mode the ticket is sent as the password under the fixed user name
				// "$MYSAPSSO2$".
				if (props.isSSO())
					credential = new Credential("$MYSAPSSO2$", SSOTicket);
				else
					credential = new Credential(username, password.getValue());
			}
			
			// Created outside the try so the finally block can always reach it to disconnect.
			JCOCallHandler pg = new JCOCallHandler();
			InputStream is = null;
			try
			{
				// The connection must exist before createFunction and executeFunction are called
				// on the handler.
				pg.doConnection(props, credential);
				
				pg.createFunction(ALERT_CREATE_RFC);

				is = action.getClass().getResourceAsStream(ALERT_TEMPLATE);
				// A missing template resource is thrown as an exception so the catch below records
				// it in LastErrorMessage.
				if (is == null)
				{
					throw new Exception("Unable to create template XML for the KPI action.");
				}
				Document docInput = XMLHandler.getDocument(is);
				
				setElementValue(docInput.getDocumentElement(), CATEGORY_PARAM, DEFAULT_CATEGORY);
				setElementValue(docInput.getDocumentElement(), GUID_PARAM, "");
				
				//update IT_CONTAINER
				Element eITContainer = XMLHandler.getElementByTagName(docInput.getDocumentElement(), CONTAINER_TABLE);
				// The item rows are used by position: index 0 short text, 1 long text, 2 header
				// text, so the template must list them in that order.
				NodeList nlItems = eITContainer.getElementsByTagName(ITEM_FIELD);
				
				// Nulls become empty strings so getBytes works and a length of 0 is written.
				if (shortText == null) shortText = "";
				if (longText == null) longText = "";
				//set short Text
				Element eShort = (Element) nlItems.item(0);
				setElementValue(eShort, VALUE_FIELD, shortText);
				// Length is counted in UTF-8 bytes; for example "Grüße" has 5 characters but 7
				// bytes, since ü and ß take two bytes each.
				setElementValue(eShort, LENGTH_FIELD, Integer.toString(shortText.getBytes("UTF-8").length) );
				
				//set long Text
				Element eLong = (Element) nlItems.item(1);
				setElementValue(eLong, VALUE_FIELD, longText);
				setElementValue(eLong, LENGTH_FIELD, Integer.toString(longText.getBytes("UTF-8").length) );
				
				//set header/alert text
				Element eHeader = (Element) nlItems.item(2);
				setElementValue(eHeader,VALUE_FIELD,alertText);
				setElementValue(eHeader, LENGTH_FIELD, Integer.toString(alertText.getBytes("UTF-8").length) );
				
				
				// Runs the RFC with the filled DOM as its parameters; any RFC error surfaces as an
				// exception caught below.
				pg.executeFunction(docInput, false);
					
				// Clears the output on success so it does not carry text from an earlier failed
				// run.
				action.setActionResult("LastErrorMessage", "");

				succeeded = true;				
			}
			catch (Throwable t)
			{				
				// Catching Throwable also turns runtime errors into a false result plus an error
				// message instead of aborting the transaction.
				action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to start session", t);
			}
			finally
			{
				StringUtil.closeStream(is);
				
				// Disconnect failures are swallowed so they cannot replace the result or the error
				// already recorded.
				try { if (pg != null) pg.doDisconnect(); } catch (Throwable ex) {}
							
			}
		
		}else{
			// No connection is attempted; the missing text is both logged and returned as the
			// error output.
			action.log(LogLevel.ERROR, "No Alert Text specified");
			action.setActionResult("LastErrorMessage", "No Alert Text Specified");
		}
		
		
		return succeeded;
	}

	
	/**
	 * Looks up the child element by tag name and sets its text; if the template has no such
	 * element the call silently does nothing.
	 */
	private static void setElementValue(Element eParent, String name, String value)
	{
		Element eItem = XMLHandler.getElementByTagName(eParent, name);
		if (eItem != null)
		{
			XMLHandler.setNodeValue(eItem, value);
		}
	}
	
	/**
	 * Update KPI in SAP
	 * @param action
	 *            - the action instance (user variables taken from it)
	 * @param serverName
	 *            - the SAP server name
	 * @param client
	 *            - the client (as string - can also be a variable)
	 * @param system
	 *            - the system number
	 * @param username
	 *            - the username
	 * @param password
	 *            - the password
	 * @param language
	 *            - the language (two char string)
	 * @param kpi - the kpi to update
	 * @param value - the value to update the kpi to
	 * 
	 * */
	@Action(name = "SAPKPIUpdate", icon = "/com/sap/xmii/xacute/actions/resources/icons/KPI.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = SAPKPIUpdateDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean kpiUpdate(IActionInstance action, 
			@Input(name = "ConnPropAlias") String connAlias,
			@Input(name = "CredentialAlias") String credentialAlias,
			@Input(name = "SAPServerName") String serverName,
			@Input(name = "SAPClient") String client,
			@Input(name = "SAPSystemNumber") String system,
			@Input(name = "Language") String language, 
			@Input(name = "SAPUserName") String username,
			@Input(name = "SAPPassword") PasswordData password, 
			@Input(name = "KPIName") String kpi,
			@Input(name = "Value") double value,
			@Input(name = "SAPSSO2Ticket") String SSOTicket) 
					throws InvalidVariableException, DataConversionException, NoCredentialPermissionException
	{
		// Same flow as alert: props from the alias or the inputs, then the credential, then
		// connect, create function, fill template, execute, disconnect.
		boolean succeeded = false;
		if (kpi != null && kpi.length() > 0)
		{
			JCOConnProperties props = getJCOConnectionProperties(connAlias, action);
			if (props == null){
				props = new JCOConnProperties();
				props.setServer(serverName);
				props.setClient(client);
				props.setLanguage(language);
				// A non-empty ticket switches to SSO, exactly as in alert.
				props.setSSO(!StringUtil.isNullOrEmpty(SSOTicket) ? true : false);
				props.setSystem(system);
			}
			
			Credential credential = ActionUtil.getCredentials(credentialAlias, action);
			if (credential == null){
				if (props.isSSO())
					credential = new Credential("$MYSAPSSO2$", SSOTicket);
				else
					credential = new Credential(username, password.getValue());
			}
			
			JCOCallHandler pg = new JCOCallHandler();
			InputStream is = null;
			try
			{				
				pg.doConnection(props, credential);
				
				pg.createFunction(KPI_UPDATE_RFC);

				is = action.getClass().getResourceAsStream(KPI_TEMPLATE);
				if (is == null)
				{
					throw new Exception("Unable to create template XML for the KPI action.");
				}
				Document docInput = XMLHandler.getDocument(is);
				setElementValue(docInput.getDocumentElement(), INSERT_CODE_PARAM, INSERT_CHECK_DEFAULT);
				setElementValue(docInput.getDocumentElement(), DO_COMMIT_PARAM, DO_COMMIT_DEFAULT);
				setElementValue(docInput.getDocumentElement(), ID_PARAM, kpi);
				// The double is converted to text with DataTypes.formatDouble before being placed
				// into I_VALUE.
				setElementValue(docInput.getDocumentElement(), VALUE_PARAM, DataTypes.formatDouble(value));
				
				// The template also sets the commit flag to "X", which is the RFC's I_DO_COMMIT
				// parameter.
				pg.executeFunction(docInput, false);
				
				action.setActionResult("LastErrorMessage", "");
				
				succeeded = true;				
			}
			catch (Throwable t)
			{
				action.setActionResult("LastErrorMessage", t.getLocalizedMessage());
				action.log(LogLevel.ERROR, "Unable to start session", t);
			}
			finally
			{
				StringUtil.closeStream(is);
				
				// Disconnect errors are ignored here as well, so a failed disconnect never changes
				// succeeded.
				try { if (pg != null) pg.doDisconnect(); } catch (Throwable ex) {}
			}
		}
		else
			action.setActionResult("LastErrorMessage", "No KPI Specified");
		// Unlike alert, a missing KPI name sets LastErrorMessage but writes nothing to the log.
		return succeeded;
	}

	/**
	 * Named by the filterResolver attribute of DataBufferAction on wasInterface; it uses only
	 * server and serviceName, so "host1" and "Z_SVC" give "host1:Z_SVC".
	 */
	public static String resolveWasInterfaceFilter(IActionInstance action, String server, int port, int sapClient, String user,
		PasswordData password, String ticket, String serviceName, int timeout, boolean useSsl)
	{
		return server + ":" + serviceName;
	}

	/**
	 * Call a web service on an SAP WAS server, using the WSDL published for the service
	 * @param action
	 *            - the action instance (user variables taken from it)
	 * @param server
	 *            - the SAP server name
	 * @param port
	 *            - the SAP server port
	 * @param client
	 *            - the client (as string - can also be a variable)
	 * @param user
	 *            - the username
	 * @param password
	 *            - the password
	 * @param serviceName
	 *            - the name of the web service
	 * @param connectionTimeout
	 *            - the connection timeout
	 * 
	 * */
	@Action(name = "SAPWASInterface", icon = "/com/sap/xmii/xacute/actions/resources/icons/SAPWASInterface.png", referenceDocumentGenerator = SAPWASConfigurationDialog.class)
	@DataBufferAction(filterResolver = "resolveWasInterfaceFilter")
	@ConfigurationDialog(dialogClass = SAPWASConfigurationDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean wasInterface(IActionInstance action,
			@Input(name = "ConnPropAlias") String connAlias,
			@Input(name = "CredentialAlias") String credentialAlias,
			@Input(name = "SAPServerName", defaultValue = "localhost") String server,
			@Input(name = "SAPServerPort", defaultValue = "1080") int port, 
			@Input(name = "SAPClient", defaultValue = "850") String client, 
			@Input(name = "SAPUserName") String user,
			@Input(name = "SAPPassword") PasswordData password,
			@Input(name = "SAPSSO2Ticket") String ticket,
			@Input(name = "ServiceName") String serviceName,
			@Input(name = "ConnectionTimeout") int connectionTimeout, 
			@Input(name = "ReadTimeout") int readTimeout,
			@Input(name = "UseSSL") boolean useSsl) throws InvalidVariableException
	{
		// Every failure, including a bad client number or a URL problem, ends as false with a log
		// entry; LastErrorMessage is not set here.
		boolean succeeded = false;
		
		try{
			// A non-numeric client such as "abc" throws NumberFormatException, which the catch
			// below turns into a false result.
			int sapClient = Integer.parseInt(client);
			
			// There is no SSO fallback here: the ticket input is not used, and without a
			// credential alias the user name and password are taken.
			Credential credential = ActionUtil.getCredentials(credentialAlias, action);
			if (credential == null){
					credential = new Credential(user, password.getValue());
			}
			String wsdlUrl = SAPActions.BuildWSDLURL(server, port, sapClient, serviceName);			
			if (useSsl && wsdlUrl.startsWith("http://"))
				wsdlUrl = "https://" + wsdlUrl.substring(7);
			// The connection timeout is forwarded; the read timeout is not passed on, and the
			// URL uses https only when the SSL flag is set.
			succeeded = WebServiceActions.webService(action, credential.getUsername(), new PasswordData(credential.getPassword()), false, credentialAlias, wsdlUrl, null, null, connectionTimeout, true, null, serviceName, null, "UTF-8", true, null, "", "", false);
			
		}catch (Exception ex){
			// Only logged; the boolean result is the caller's sole sign of failure.
			action.log(LogLevel.ERROR, "SAP WAS Interface", ex);
			succeeded = false;
		}
		
		return succeeded;
	}
	
	/**
	 * Assembles the SOAP WSDL URL from the parts; only the service name goes through
	 * WebUtil.encode, while the server name is inserted as given.
	 */
	public static String BuildWSDLURL(String serverName, int port, int sapClient, String serviceName)
	{
		try{
			StringBuffer sbWSDLURL = new StringBuffer();
			sbWSDLURL.append("http://");
			sbWSDLURL.append(serverName);
			sbWSDLURL.append(":");
			sbWSDLURL.append(port);
			sbWSDLURL.append("/sap/bc/soap/wsdl11?sap-client=");
			sbWSDLURL.append(sapClient);
			sbWSDLURL.append("&services=");
			sbWSDLURL.append(WebUtil.encode(serviceName));
			return sbWSDLURL.toString();			
		} 
		catch (Exception exBuild)
		{
			// Any exception while building, for example from encoding the service name, yields an
			// empty URL rather than propagating.
			return "";
		}
		
	}
	
	/**
	 * Returns null in three cases: an empty alias, an alias the store does not know, or a
	 * DAOException while loading; callers treat null as "build properties from the individual
	 * inputs".
	 */
	private static JCOConnProperties getJCOConnectionProperties(String alias, ILogWriter writer){
		JCOConnProperties props = null;
		if (!StringUtil.isNullOrEmpty(alias)){
			try{
				// The cast relies on the store returning a JCOConnProperties object when asked for
				// the JCO connection type.
				props = (JCOConnProperties)ConnectionStoreManager.getConnProperties(alias,  RemoteConnectionType.JCO);
				if (props == null)
					writer.log(LogLevel.ERROR, "Connection properties alias '" + alias + "' does not exist");
			}catch (DAOException ex){
				// The DAOException itself is not passed to the log, only the alias.
				writer.log(LogLevel.ERROR, "Unable to load connection properties for alias " + alias);
			}
		}
		return props;
	}
}
