/*
 * Implements the engine's SOAP web-service actions and an OData/HTTP request action as static
 * methods; the annotations bind them to inputs, outputs, dialogs, filter resolvers and an
 * initializer. Both SOAP actions delegate to callWebService, which resolves logins with
 * getCredentials, strips session and single-sign-on cookies when a login is present, loads the
 * service description through loadSoapService and getTargetURL, fills request parts with
 * getSoapInputs and publishes the reply under names made by cleanupName. checkSoapService runs at
 * initialization and exposes each request part of a supplied WSDL as an action result.
 * odataService hands the HTTP work to callODataService, which can fetch a cross-site request token
 * with a GET before the real request and reports the outcome as a PostResponse. Both loading
 * methods store their connection in the shared HostConnection instance and then pass that instance
 * to SoapService.fromWsdl.
 */
package com.sap.xmii.bls.executables.actions.webservice;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.lhcommon.network.http.HTTPDestinationConnection;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.webservice.ISoapService;
import com.sap.lhcommon.webservice.SoapClient;
import com.sap.lhcommon.webservice.SoapClientException;
import com.sap.lhcommon.webservice.SoapMessage;
import com.sap.lhcommon.webservice.SoapOperation;
import com.sap.lhcommon.webservice.SoapService;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.StringConstants;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.bls.executables.actions.web.PostResponse;
import com.sap.xmii.bls.executables.actions.webservice.dialogs.ODataServiceActionDialog;
import com.sap.xmii.bls.executables.actions.webservice.dialogs.ServiceRegistryActionDialog;
import com.sap.xmii.bls.executables.actions.webservice.dialogs.WebServiceActionDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionInitialization;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DataBufferAction;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xsrf.XSRFProtector;
import com.sap.xsrf.XSRFProtectorFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Defines the Web Service Action
 */
public class WebServiceActions
{
    /**
     * Every character in this list is turned into an underscore by cleanupName, so SOAP part names
     * become usable action result names; for example "order.item-1" becomes "order_item_1".
     */
    public static final String NAMEREPLACE_LIST = ".:$[]|%@#&/\\,()=;+-*'"; //$NON-NLS-1$

    /*web service action*/

    /**
     * executes the WebServiceAction
     *
     * @param action
     * @param user
     * @param password
     * @param credentialAlias
     * @param wsdlUrl
     * @param baseUrl
     * @param inputs
     * @param timeout
     * @param trace
     * @param port
     * @param operation
     * @param encoding
     * @param execute
     * @param requestProperties
     * @param keystoreName
     * @param certificateName
     * @param useDestinationService
     * @return boolean
	 * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(name = "WebServiceAction", icon = "/com/sap/xmii/bls/executables/actions/webservice/icons/WebService.png",
            referenceDocumentGenerator = WebServiceActionDialog.class)
    @DataBufferAction(filterResolver = "resolveWebServiceFilter")
    @Outputs(names = { "Output", "LastErrorMessage" }, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass = WebServiceActionDialog.class,
            localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
    @ActionInitialization(initializeMethod = "checkSoapService")
    public static boolean webService(IActionInstance action,
                                     @Input(name = "UserName") String user,
                                     @Input(name = "Password") PasswordData password,
                                     @Input(name = "UseHeaderBasedAuthentication") boolean useHeaderBasedAuthentication,
                                     @Input(name = "CredentialAlias") String credentialAlias,
                                     @Input(name = "WSDLUrl") String wsdlUrl,
                                     @Input(name = "WSDLBaseUrl") String baseUrl,
                                     @Input(name = "Inputs", asRef = true) Map<String, PrimitiveVariantData> inputs,
                                     @Input(name = "Timeout", defaultValue = "60") int timeout,
                                     @Input(name = "Trace") boolean trace,
                                     @Input(name = "Port") String port,
                                     @Input(name = "Operation") String operation,
                                     @Input(name = "WSDL", asRef = false) XMLDataType wsdl,
                                     @Input(name = "Encoding") String encoding,
                                     @Input(name = "Execute", defaultValue = "true") boolean execute,
                                     @Input(name = "RequestProperties", asRef = false) Map<String, PrimitiveVariantData> requestProperties,
                                     @Input(name = "KeystoreName", defaultValue = "") String keystoreName,
                                     @Input(name = "CertificateName", defaultValue = "") String certificateName,
                                     @Input(name = "UseDestinationService", defaultValue = "false") boolean useDestinationService)
            throws InvalidVariableException, DataConversionException
    {
        // The same user, password and alias are passed twice, once as the login for the SOAP call
        // and once as the login for fetching the WSDL, so both steps authenticate identically; the
        // WSDL input is passed on as wsdlRef.
        return callWebService(action, user, password, useHeaderBasedAuthentication, credentialAlias, wsdlUrl, baseUrl, inputs, timeout, trace, port, operation, wsdl, user, password, credentialAlias, encoding, execute, requestProperties, keystoreName, certificateName, useDestinationService);
    }

    /**
     * Runs the same SOAP flow as webService but is configured through the service registry dialog,
     * has no header-based authentication input, and declares a broader throws clause.
     */
    @Action(name = "EnterpriseServiceAction", icon = "/com/sap/xmii/bls/executables/actions/webservice/icons/WebService.png",
            referenceDocumentGenerator = WebServiceActionDialog.class)
    @DataBufferAction(filterResolver = "resolveWebServiceFilter")
    @Outputs(names = { "Output", "LastErrorMessage" }, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass = ServiceRegistryActionDialog.class,
            localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
    @ActionInitialization(initializeMethod = "checkSoapService")
    public static boolean browseServiceRegistry(IActionInstance action,
                                     @Input(name = "UserName") String user,
                                     @Input(name = "Password") PasswordData password,
                                     @Input(name = "CredentialAlias") String credentialAlias,
                                     @Input(name = "WSDLUrl") String wsdlUrl,
                                     @Input(name = "WSDLBaseUrl") String baseUrl,
                                     @Input(name = "Inputs", asRef = true) Map<String, PrimitiveVariantData> inputs,
                                     @Input(name = "Timeout", defaultValue = "60") int timeout,
                                     @Input(name = "Trace") boolean trace,
                                     @Input(name = "Port") String port,
                                     @Input(name = "Operation") String operation,
                                     @Input(name = "WSDL", asRef = false) XMLDataType wsdl,
                                     @Input(name = "Encoding") String encoding,
                                     @Input(name = "Execute", defaultValue = "true") boolean execute,
                                     @Input(name = "RequestProperties", asRef = false) Map<String, PrimitiveVariantData> requestProperties,
                                     @Input(name = "KeystoreName", defaultValue = "") String keystoreName,
                                     @Input(name = "CertificateName", defaultValue = "") String certificateName,
                                     @Input(name = "UseDestinationService", defaultValue = "false") boolean useDestinationService) throws Exception
    {
        // Header-based authentication is fixed to false here because this action has no input for
        // it; the login is again shared between the WSDL fetch and the call.
        return callWebService(action, user, password, false, credentialAlias, wsdlUrl, baseUrl, inputs, timeout, trace, port, operation, wsdl, user, password, credentialAlias, encoding, execute, requestProperties, keystoreName, certificateName, useDestinationService);
    }

    /*OData service action*/

    /**
     * Posts to an OData service
     *
     * @param action                Specifies Post Action specific actions for available services
     * @param source                Post action input URL
     * @param baseURL               Post action input base URL
     * @param method                Post action input method type (POST, PUT, etc.)
     * @param isPiPost              Whether the request is posted to PI
     * @param type                  Indicates the service type
     * @param xsrfCheck             Post action input XSRF check
     * @param requestUrlParam       Post action input request URL parameters
     * @param responseOption        Post action input response options for 'Other' service types
     * @param responseXSRFToken     Post action input response XSRF token
     * @param encoding              Post action input encoding (UTF-8, etc.)
     * @param contentType
     * @param timeout               Post action input timeout in seconds
     * @param credentialAlias       Post action input credential alias
     * @param user                  Post action input user name
     * @param password              Post action input password
     * @param postData              Post action input POST data to sent to the service
     * @param requestProperties     Post action input request properties
     * @param keystoreName          Keystore file associated with the certificate
     * @param certificateName       The name of the certificate file
     * @param useDestinationService Whether to connect through the destination service
     * @return whether the response indicates success
     */
    @Action(name = "ODataServiceAction",
            icon = "/com/sap/xmii/bls/executables/actions/webservice/icons/ODataLogo-24.png")
    @DataBufferAction(filterResolver = "resolveODataServiceFilter")
    @Outputs(names = {"ReturnAsXML", "ReturnAsString", "StatusCode", "StatusText", "LastErrorMessage"},
             types = {VariantDataTypes.XML, VariantDataTypes.STRING, VariantDataTypes.INTEGER, VariantDataTypes.STRING, VariantDataTypes.STRING})

    @ConfigurationDialog(
            dialogClass = ODataServiceActionDialog.class,
            localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean odataService(
            IActionInstance action,
            @Input(name = "URL") String source,
            @Input(name = "BaseURL") String baseURL,
            @Input(name = "Method") String method,
            @Input(name = "Type", defaultValue = "MII_SERVICE") String type,
            @Input(name = "XSRFCheck") Boolean xsrfCheck,
            @Input(name = "RequestUrlParam") String requestUrlParam,
            @Input(name = "ResponseOption") String responseOption,
            @Input(name = "ResponseXSRFToken") String responseXSRFToken,
            @Input(name = "Encoding", defaultValue = "UTF-8") String encoding,
            @Input(name = "ContentType", defaultValue = "application/x-www-form-urlencoded") String contentType,
            @Input(name = "Timeout", defaultValue = "60") int timeout,
            @Input(name = "CredentialAlias") String credentialAlias,
            @Input(name = "UserName") String user,
            @Input(name = "UserPassword") PasswordData password,
            @Input(name = "PostData") String postData,
            @Input(name = "RequestProperties") Map<String, PrimitiveVariantData> requestProperties,
            @Input(name = "KeystoreName", defaultValue = "") String keystoreName,
            @Input(name = "CertificateName", defaultValue = "") String certificateName,
            @Input(name = "UseDestinationService", defaultValue = "false") boolean useDestinationService,
            @Input(name = "isPiPost", defaultValue = "false") boolean isPiPost) throws Exception{

        // A non-empty alias wins over the explicit user name; an alias that the store cannot
        // resolve throws before any request is sent.
        Credential credential = WebServiceActions.getCredentials(credentialAlias, user, password, action);
        // All HTTP work, including the optional token fetch, happens in callODataService; the four
        // outputs below are set before the error check, so they hold the response data even when a
        // CommunicationException is thrown next.
        PostResponse response = callODataService(action, source, baseURL, method, contentType, credential, type, xsrfCheck, requestUrlParam, responseOption, responseXSRFToken, encoding, postData, timeout, requestProperties, keystoreName, certificateName, useDestinationService, isPiPost);
        action.setActionResult("StatusCode", response.getStatus());
        action.setActionResult("StatusText", response.getStatusText());
        action.setActionResult("ReturnAsString", response.getTextResponse());
        action.setActionResult("ReturnAsXML",response.getXmlResponse());

        //At this point, the connection result is in, so we handle it.
        if (response.isCommunicationError())
        {
            // The communication flag is set by a 503 status on either request, by a failed
            // token-fetch status, or by an exception while opening the token-fetch connection; in
            // that last case the text response is the exception message.
            throw new CommunicationException(response.getTextResponse());
        }

        if(response.getTextResponse() == null)
        {
            // A null body is only a warning; the action's result still depends on the status code
            // alone.
            action.log(LogLevel.WARN, "Post Action: Response body was null.");
        }

        // Success means the status is not -1 and lies outside 400 to 599; for example 302 and 204
        // succeed, while 404 and 500 fail.
        return response.succeeded();
    }

    /*web service filter resolver*/

    /**
     * Resolves filter
     *
     * @param action
     * @param user
     * @param password
     * @param credentialAlias
     * @param wsdlUrl
     * @param baseUrl
     * @param inputs
     * @param timeout
     * @param trace
     * @param port
     * @param operation
     * @param encoding
     * @param execute
     * @param requestProperties
     * @param keystoreName
     * @param certificateName
     * @param useDestinationService
     * @return filter value
     */
    public static String resolveWebServiceFilter(IActionInstance action,
		String user,
		PasswordData password,
		String credentialAlias,
		String wsdlUrl,
		String baseUrl,
		Map<String, PrimitiveVariantData> inputs,
		int timeout,
		boolean trace,
		String port,
		String operation,
		XMLDataType wsdl,
		String encoding,
		boolean execute,
		Map<String, PrimitiveVariantData> requestProperties,
		String keystoreName,
		String certificateName,
		boolean useDestinationService) throws Exception
	{

        String filter = wsdlUrl;
        try
        {
			if(StringUtil.isNullOrEmpty(filter))
			{
				filter = baseUrl;

			}
        }
        catch (Exception e)
        {
            // On failure the filter keeps whatever value it had, so the caller still gets the WSDL
            // URL or the base URL.
            action.log(LogLevel.WARN, "Unable to determine filter mapping for webservice action."); //$NON-NLS-1$
        }

        return filter;
    }

    /*Check Soap Service at Runtime*/

    /**
     * Real time  check for Soap Services
     *
     * @param action
     * @param user
     * @param password
     * @param credentialAlias
     * @param wsdlUrl
     * @param wsdlBase
     * @param inputs
     * @param timeout
     * @param trace
     * @param port
     * @param operation
     * @param wsdl
     * @param encoding
     * @param execute
     * @param requestProperties
     */
    public static void checkSoapService(IActionInstance action,
                                              @Input(name = "UserName") String user,
                                              @Input(name = "Password") PasswordData password,
                                              @Input(name = "CredentialAlias") String credentialAlias,
                                              @Input(name = "WSDLUrl") String wsdlUrl,
                                              @Input(name = "WSDLBaseUrl") String wsdlBase,
                                              @Input(name = "Inputs") Map<String,PrimitiveVariantData> inputs,
                                              @Input(name = "Timeout", defaultValue = "60") int timeout,
                                              @Input(name = "Trace") boolean trace,
                                              @Input(name = "Port") String port,
                                              @Input(name = "Operation") String operation,
                                              @Input(name = "WSDL") XMLDataType wsdl,
                                              @Input(name = "Encoding") String encoding,
                                              @Input(name = "Execute", defaultValue = "true") boolean execute,
                                              @Input(name = "RequestProperties") Map<String,PrimitiveVariantData> requestProperties)
    {
        /*the following loads the webservices WSDL*/
        Document doc = null;
        // Nothing happens unless a WSDL document with a root element was supplied; without one no
        // dynamic inputs are created and no error is logged.
        if(wsdl != null)
        {
            doc = wsdl.getDocument();
        }
        if(doc != null && doc.getDocumentElement() != null)
        {
            try
            {

                // The WSDL base and URL are joined by the same rule used at run time, so
                // initialization and execution resolve the same endpoint.
                String targetURL = WebServiceActions.getTargetURL(wsdlBase, wsdlUrl);
                ISoapService service = SoapService.fromWsdl(targetURL, doc);
                if(service != null)
                {
                    // Port and operation select the operation; a missing operation is thrown and
                    // then caught below, ending up as a logged error.
                    SoapOperation soapOperation = service.getOperation(port,operation);
                    if(soapOperation == null)
                    {
                        throw new Exception("NO OPERATION FOUND");
                    }
                    
                    SoapMessage inmsg = soapOperation.getInputMessage();
                    // The example list holds one sample element per request part, which becomes
                    // the default value offered to the user.
                    List inputXml = inmsg.getExampleXml();

                    int n = inputXml.size();
                    for(int i = 0; i < n; i++)
                    {
                        Element inputElement = (Element)inputXml.get(i);
                        /*clone doc*/
                        Document docInput = XMLHandler.createDocument();
                        // Each sample is imported deeply into its own new document, so the action
                        // result owns a copy separate from the service's template.
                        docInput.appendChild(docInput.importNode(inputElement,true));
                        // The result name is the part's local name after cleanupName, which is the
                        // same key getSoapInputs later looks up; changing one rule without the
                        // other breaks the input lookup.
                        String name = WebServiceActions.cleanupName(inputElement.getLocalName());
                        action.setActionResult(name, new VariantData(docInput));
                    }
                }
                else
                {
                    action.log(LogLevel.WARN, "Unable to use configured WSDL, dynamic input properties could not be created.");
                }
            }
            catch(Exception e)
            {
                // Every failure, including a missing operation, is logged rather than thrown, so a
                // bad WSDL does not stop the action from being initialized.
                action.log(LogLevel.ERROR, "Error Initializing Web Service Action: " + e.getMessage()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Turns a SOAP element name into a result name; strIn must not be null, and an empty string
     * returns "". Example: "1st-Item" gives "_1st_Item", the leading digit adding an underscore
     * before the hyphen is replaced.
     */
    public static String cleanupName(String strIn)
    {
        StringBuffer sbResult = new StringBuffer();

        // Check if Name begins with Digit. If yes then XML Validation will fail. Prefix an
        // underscore.
        if(strIn.length() >= 1 && Character.isDigit(strIn.charAt(0)))
        {
            // The underscore is added in front of the digit, not in place of it, so "2a" becomes
            // "_2a".
            sbResult.append('_');
        }

        int nLen = strIn.length();
        for(int i = 0; i < nLen; i++)
        {
            char c = strIn.charAt(i);
            // Only characters from NAMEREPLACE_LIST are replaced; letters, digits, underscores and
            // any other characters pass through unchanged.
            if(NAMEREPLACE_LIST.indexOf(c) >= 0)
            {
                sbResult.append('_');
            }
            else
            {
                sbResult.append(c);
            }
        }
        return sbResult.toString();
    }

    /**
     * Joins base and relative URL with exactly one slash between them; wsdlUrl must not be null
     * when the base is non-empty, because its first character is tested.
     */
    public static String getTargetURL(String wsdlBase, String wsdlUrl)
    {
        String targetURL = ""; //$NON-NLS-1$
        if(wsdlBase != null && wsdlBase.length() > 0)
        {
            boolean baseHasSeperator = wsdlBase.endsWith("/"); //$NON-NLS-1$
            boolean wsdlHasSeperator = wsdlUrl.startsWith("/"); //$NON-NLS-1$
            if(baseHasSeperator && wsdlHasSeperator)
            {
                targetURL = wsdlBase.substring(0, wsdlBase.length() - 1) + wsdlUrl;
            }
            else if(!baseHasSeperator && !wsdlHasSeperator)
            {
                targetURL = wsdlBase + "/" + wsdlUrl; //$NON-NLS-1$
            }
            else
            {
                // Exactly one side has a slash, so plain concatenation already yields a single
                // separator.
                targetURL = wsdlBase + wsdlUrl;
            }
        }
        else
        {
            // With a null or empty base the WSDL URL is used as given, which lets it be an
            // absolute URL.
            targetURL = wsdlUrl;
        }
        return targetURL;
    }

    /*load soap service at design time*/

    /**
     * loads Soap Service at design time
     *
     * @param conn
     * @param wsdlUrl
     * @param wsdlBase
     * @param credentialAlias
     * @param timeout
     * @return ISoapService
     */
    public static ISoapService designTimeLoadSoapService(ServiceConnection conn, String wsdlUrl, String wsdlBase, String credentialAlias, int timeout)
    {

        // The connection is stored in the shared HostConnection instance before the fetch, because
        // that instance is later handed to SoapService.fromWsdl.
        HostConnection.getInstance().setServiceConnection(conn);

        ISoapService service = null;
        try
        {
            // An empty WSDL URL skips all work and returns null.
            if(!StringUtil.isNullOrEmpty(wsdlUrl))
            {
                Document doc = null;
                // Database-file URLs are read directly as text; any other URL is fetched through
                // the server.
                if(DbFileUtils.isDBFileURL(wsdlUrl))
                {
                    String content = DbFileUtils.loadString(wsdlUrl);
                    doc = XMLHandler.createDocument(content);
                }
                else
                {
                    // The URL is converted relative to the server connection before it is sent as
                    // the SourceURL parameter to the server's XmlProxy service.
                    wsdlUrl = WorkbenchUtils.convertFromServerURL(wsdlUrl, conn);
                    StringBuffer sParams = new StringBuffer();
                    LHUtilFunctions.appendQueryParam(sParams, "SourceURL", wsdlUrl);
                    LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias", credentialAlias); //$NON-NLS-1$
                    // Timeout is given in seconds and sent in milliseconds, so 60 becomes "60000".
                    LHUtilFunctions.appendQueryParam(sParams, "Timeout", new Integer(timeout * 1000).toString());
                    String contents = ClientCatalogUtilities.postServiceConnection(conn, "XmlProxy", sParams.toString());
                    doc = XMLHandler.createDocument(contents);
                }

                if(doc != null)
                {
                    // The target URL is built from the converted WSDL URL, and the service is
                    // created with empty user and password because the proxy already handled the
                    // login.
                    String targetURL = WebServiceActions.getTargetURL(wsdlBase, wsdlUrl);
                    service = SoapService.fromWsdl(targetURL, doc, "", "", timeout * 1000, HostConnection.getInstance()); //$NON-NLS-1$
                }
            }
        }
        catch(Exception e)
        {
            // Any failure, including a bad URL, a failed proxy call or unparsable XML, is turned
            // into a null service for the caller to handle.
            service = null;
        }
        return service;
    }

    /*load soap service web service call*/
    public static ISoapService loadSoapService(ServiceConnection conn, String wsdlUrl, String wsdlBase, XMLDataType wsdl, Credential credential, int timeout) throws Exception
    {
        // Stores the connection in the shared HostConnection instance, which is passed into each
        // fromWsdl call below.
        HostConnection.getInstance().setServiceConnection(conn);
        ISoapService service = null;
        // Without a credential the user name and password become empty strings rather than null,
        // for both the fetch and the service.
        String username = credential == null ? "" : credential.getUsername();
        String password = credential == null ? "" : credential.getPassword();
        if(!StringUtil.isNullOrEmpty(wsdlUrl))
        {
            String targetURL = WebServiceActions.getTargetURL(wsdlBase, wsdlUrl);
            // A supplied, non-empty WSDL document is used directly and no fetch takes place; the
            // combined target URL is still passed as the service's location.
            if(wsdl != null && !wsdl.isEmpty())
            {
                service = SoapService.fromWsdl(targetURL, wsdl.getDocument(), username, password, timeout * 1000, HostConnection.getInstance());
            }
            else
            {
                Document doc = null;
                // The database-file test here is made on the joined target URL, unlike the
                // design-time loader, which tests the WSDL URL alone.
                if(DbFileUtils.isDBFileURL(targetURL))
                {
                    String content = DbFileUtils.loadString(targetURL);
                    doc = XMLHandler.createDocument(content);
                }
                else
                {
                    // The joined URL is converted for the server connection and fetched with the
                    // credential's user and password and a timeout in milliseconds.
                    targetURL = WorkbenchUtils.convertFromServerURL(targetURL, conn);
                    doc = XMLHandler.getDocument(targetURL, timeout * 1000, username, password);
                }

                if(doc != null)
                {
                    service = SoapService.fromWsdl(targetURL, doc, username, password, timeout * 1000, HostConnection.getInstance());
                }
            }
        }
        // Null when the WSDL URL is empty or no document was produced; unlike the design-time
        // loader, exceptions propagate to the caller.
        return service;
    }

    /*web service call to get soap inputs*/

    /**
     * Access inputs provided in the WebServiceAction
     *
     * @param inMsg                     SOAP inputs in the WebServiceAction
     * @param inputs                    Web service inputs provided by the user in the WebServiceAction
     * @param action                    contains the web service call info
     * @return list of SOAP XML inputs  used by WebServiceAction to describe raw SOAP data passed to services
     */
    private static List getSoapInputs(SoapMessage inMsg, Map<String, PrimitiveVariantData> inputs, IActionInstance action) throws Exception{
        // The sample list from the message is updated in place and returned, so every part the
        // user did not supply keeps its sample XML.
        List inXmlList = inMsg.getExampleXml();
        for(int i = 0; i < inXmlList.size(); i++) {
            Element inxml = (Element) inXmlList.get(i);
            String cleanName = WebServiceActions.cleanupName(inxml.getLocalName());
            Document doc = null;

            try {
                // An action variable named like the part takes priority; the Inputs map is
                // consulted only when that yields no document.
                if (action.containsActionVariable(cleanName)) {
                    PrimitiveVariantData input = action.getActionVariable(cleanName, false);
                    if (input != null) {
                        XMLDataType xmlDataType = input.xmlValue();
                        if (xmlDataType != null) {
                            doc = xmlDataType.getDocument();
                        }
                    }
                }
                if (doc == null) {
                    if (inputs != null &&
                            inputs.containsKey(cleanName)) {
                        PrimitiveVariantData input = inputs.get(cleanName);
                        if (input != null) {
                            XMLDataType xmlDataType = input.xmlValue();
                            if (xmlDataType != null) {
                                doc = xmlDataType.getDocument();
                            }
                        }
                    }
                }

                if (doc != null) {
                    Element element = doc.getDocumentElement();
                    // The part's sample is replaced by the root element of the user's document,
                    // keeping the list order the operation expects.
                    inXmlList.set(i, element);
                }
                else {
                    // Missing data is not an error: the sample value from the WSDL is sent for
                    // that part.
                    action.log(LogLevel.WARN, "Unable to find XML for data element, using default value for: " + cleanName); //$NON-NLS-1$
                }
            }
            catch (DataConversionException e) {
                // A conversion failure skips only this part, which keeps its sample, and the loop
                // goes on with the remaining parts.
                action.log(LogLevel.WARN, "Unable to convert data element: " + cleanName); //$NON-NLS-1$
            }
        }
        return inXmlList;
    }

    /*web service action implementation*/
    public static boolean callWebService(IActionInstance action,
		String user,
		PasswordData password,
		boolean userHeaderBasedAuthentication,
		String credentialAlias,
		String wsdlUrl,
		String baseUrl,
		Map<String, PrimitiveVariantData> inputs,
		int timeout,
		boolean trace,
		String port,
		String operation,
		XMLDataType wsdlRef,
		String wsdlUser,
		PasswordData wsdlPassword,
		String wsdlCredentialAlias,
		String encoding,
		boolean execute,
		Map<String, PrimitiveVariantData> requestProperties,
		String keystoreName,
		String certificateName,
		boolean useDestinationService) throws InvalidVariableException, DataConversionException
    {

        boolean succeeded = false;
        XMLDataType wsdl = null;
        try
        {
            // Two credentials are resolved, one for the SOAP call and one for the WSDL fetch; an
            // unknown alias throws here and is caught below, ending as a false result with
            // LastErrorMessage set.
            Credential credential = WebServiceActions.getCredentials(credentialAlias, user, password, action);
            Credential wsdlCredential = WebServiceActions.getCredentials(wsdlCredentialAlias, wsdlUser, wsdlPassword, action);
            // An empty WSDL URL is reported through the general catch below, so the action returns
            // false instead of throwing.
            if(StringUtil.isNullOrEmpty(wsdlUrl))
            {
                throw new Exception("No WSDL URL configured, unable to process request");
            }

            LocalServiceConnection localServConn = action.getLocalServiceConnection();
            Cookie[] cookies = action.getTransactionInstance().getCookies();
            Cookie[] cleanCookies = null;
			// The stripped cookie copy is made only when at least one credential exists; when
			// neither exists cleanCookies stays null and is never used.
			if(wsdlCredential != null || credential != null)
			{
				cleanCookies = removeSSOAndSessionCookies(cookies);
			}
			// The WSDL fetch sends the transaction's cookies unchanged unless a WSDL credential
			// exists, in which case the session and single-sign-on cookies are removed.
			localServConn.setCookies(wsdlCredential == null ? cookies : cleanCookies);
            ISoapService service = loadSoapService(localServConn, wsdlUrl, baseUrl, wsdl, wsdlCredential, timeout);
            if(service == null)
            {
                // A null service becomes a BlsException handled by the general catch, which
                // records the message and returns false.
                throw new BlsException("COULD_NOT_LOAD_SERVICE");
            }
            if(wsdl == null || wsdl.isEmpty())
            {
                wsdl = new XMLDataType(service.getWSDL());
            }
            // The service's WSDL is published as the "WSDL" output even when the call itself is
            // not executed.
            action.setActionResult("WSDL", new VariantData(wsdl)); //$NON-NLS-1$

            // With Execute false the action only loads the service and publishes the WSDL, then
            // reports success.
            if(execute)
            {
                SoapOperation oper = service.getOperation(port, operation);
                SoapMessage inMsg = oper.getInputMessage();
                SoapMessage outmsg = oper.getOutputMessage();
				// Request parts come from action variables, the Inputs map or the WSDL samples, in
				// that order of priority.
				List inXmlList = getSoapInputs(inMsg, inputs, action);

                if(encoding != null)
                {
                    // The encoding becomes a full content type, so "UTF-8" turns into
                    // "text/xml;charset=UTF-8"; a null encoding stays null.
                    encoding = "text/xml;charset=" + encoding; //$NON-NLS-1$
                }
                // The endpoint bound to the port is preferred; the operation's endpoint is used
                // only when the port gives none.
                String targetUrl = service.getUrlForPort(port);
                if(StringUtil.isNullOrEmpty(targetUrl))
                {
                    targetUrl = service.getUrlForOperation(operation);
                }

                // With a call credential the stripped cookies are sent, otherwise the
                // transaction's cookies are sent unchanged.
                String cookieHeader = WebUtil.getCookieHeader(credential == null ? cookies : cleanCookies);
                // An absent credential is sent as empty user name and password; the timeout is
                // converted from seconds to milliseconds.
                Element outxml = SoapClient.invoke(targetUrl, oper.getSoapAction(), credential == null ? "" : credential.getUsername(), credential == null ? "" : credential.getPassword(),userHeaderBasedAuthentication,  //$NON-NLS-1$ //$NON-NLS-2$
                        cookieHeader, timeout * 1000, inXmlList, trace, requestProperties, encoding, keystoreName, certificateName, useDestinationService);

                // The reply is handled only when the operation defines an output message and the
                // client returned an element.
                if(outmsg != null && !outmsg.isEmpty() && outxml != null)
                {

                    String cleanName = WebServiceActions.cleanupName(outxml.getLocalName());
                    Document docOutput = XMLHandler.createDocument();
                    // The response element is copied deeply into a new document so it can be
                    // wrapped as its own XML value.
                    docOutput.appendChild(docOutput.importNode(outxml, true));
                    /*we create the new XMLDataType and update the namespaces from the original wsdl*/
                    XMLDataType newOutput = new XMLDataType(docOutput);
                    try
                    {
                        VariantData originalXml = null;
                        // Namespace prefixes are taken from an existing action variable with the
                        // same cleaned name; failing that, from the WSDL sample of the same name.
                        if(action.containsActionVariable(cleanName))
                        {
                            originalXml = action.getActionVariable(cleanName, false);
                        }
                        else
                        {
                            List outList = outmsg.getExampleXml();
                            int n = outList.size();
                            for(int i = 0; i < n; i++)
                            {
                                Element outputElement = (Element)outList.get(i);
                                String name = WebServiceActions.cleanupName(outputElement.getLocalName());
                                // Names are compared after cleanupName on both sides; if several
                                // samples match, the last one wins.
                                if(!StringUtil.isNullOrEmpty(name) && name.equals(cleanName))
                                {
                                    Document t = XMLHandler.createDocument();
                                    t.appendChild(t.importNode(outputElement, true));
                                    originalXml = new VariantData(new XMLDataType(t));
                                }
                            }
                        }
                        if(originalXml != null && originalXml.getType() == VariantDataTypes.XML)
                        {
                            // Prefixes are copied only when the original value really is XML, so
                            // the output keeps the prefixes used at design time.
                            newOutput.UpdateNamespaces(originalXml.xmlValue().GetPrefixMap());
                        }
                    }
                    catch(Exception ex)
                    {
                        // A prefix failure is only a warning; the output is still published with
                        // the namespaces it arrived with.
                        action.log(LogLevel.WARN, "Could Not Update Namespaces From Original Value: " + ex.getLocalizedMessage()); //$NON-NLS-1$
                    }
                    // The reply is published under its cleaned element name and under the fixed
                    // "Output" name.
                    action.setActionResult(cleanName, newOutput);
                    action.setActionResult("Output", newOutput);
					action.setActionResult("Output", newOutput);
				}
                else if(outmsg != null && !outmsg.isEmpty())
                {
                    // An expected reply that came back empty is logged and stored as
                    // LastErrorMessage, yet the action still reports success below.
                    String errorMessage = "Error Invoking Web Service Action: Context Was Null";
                    action.log(LogLevel.ERROR, errorMessage);
                    action.setActionResult("LastErrorMessage", errorMessage);
                }
            }
            // Reached after every path that did not throw, including Execute false and operations
            // without an output message.
            succeeded = true;
        }
        /*connection refused exception*/
        catch(ConnectException ex)
        {
            // Refused connections are logged, recorded and rethrown as a CommunicationException
            // instead of returning false; this catch must stay ahead of the general one.
            action.log(LogLevel.ERROR, "Error Invoking Web Service Action: " + ex.getMessage()); //$NON-NLS-1$
            action.setActionResult("LastErrorMessage", ex.getMessage());
            throw new CommunicationException(ex);
        }
        catch(Exception ex)
        {
            // Every other failure records its message; the action then returns false unless a
            // communication error is rethrown below.
            action.setActionResult("LastErrorMessage", ex.getMessage());
            if(ex instanceof SoapClientException)
            {
                SoapClientException soapEx = (SoapClientException) ex;
                // A status of -1 means no HTTP response was received, so it is treated as a
                // communication failure and rethrown.
                if(soapEx.getStatusCode() == -1)
                {
                    throw new CommunicationException(soapEx.getMessage());
                }
                // Status details are logged only when tracing; the full envelope appears only
                // under the advanced debug runner.
                if(action.isTrace())
                {
                    if(action.getTransactionInstance().getRunner() == RunnerType.ADVANCED_DEBUG)
                    {
                        action.log(LogLevel.ERROR, "Envelope Content: " + soapEx.getEnvelope()); //$NON-NLS-1$
                    }
                    action.log(LogLevel.ERROR, "HTTP Status Message: " + soapEx.getStatusMessage()); //$NON-NLS-1$
                    action.log(LogLevel.ERROR, "HTTP Status Code: " + soapEx.getStatusCode()); //$NON-NLS-1$
                }

            }
            else
            {
                action.log(LogLevel.ERROR, "Error Invoking Web Service Action: " + ex.getMessage());
            }
        }
        return succeeded;
    }


	/**
	 * Removes JSESSIONMARKID, JSESSIONID, and MYSAPSSO2 cookies if present
	 * @param cookies	Cookies to remove from
	 * @return	Removed cookies
	 */
	public static Cookie[] removeSSOAndSessionCookies(Cookie[] cookies)
	{
		// Null or empty input is returned as the same reference; otherwise a new array is built.
		if(cookies == null || cookies.length == 0)
			return cookies;
		ArrayList<Cookie> list = new ArrayList<>();
		for(int i = 0; i < cookies.length; i++)
		{
			String name = cookies[i].getName();
			// Names are matched exactly and case-sensitively; other cookies, including ones with a
			// null name, are kept in their original order. Example: JSESSIONID, A, MYSAPSSO2 gives
			// just A.
			if(!"JSESSIONMARKID".equals(name) &&
					!"JSESSIONID".equals(name) &&
					!"MYSAPSSO2".equals(name) )
			{
				list.add(cookies[i]);
			}
		}
		return list.toArray(new Cookie[0]);
	}

    /**
     * Loads source credential checks
     *
     * @param alias
     * @param username
     * @param password
     * @param action
     * @return
     * @throws CredentialStorageException
     */
	public static Credential getCredentials(String alias, String username, PasswordData password, IActionInstance action)
			throws CredentialStorageException
	{
		// Returns null when neither a usable alias nor a non-blank user name is given, which
		// callers treat as anonymous.
		Credential credential = null;

		if(!StringUtil.isNullOrEmpty(alias))
		{
			// The alias is looked up as a BLS credential under the action's user, so the result
			// depends on which user runs the transaction.
			credential = CredentialStoreManager.lookup(alias, CredentialType.BLS, action.getUser());
			if(credential == null)
			{
				// An alias that does not resolve fails hard instead of falling back to the
				// explicit user name.
				throw new NoCredentialPermissionException("CREDENTIAL_NOT_FOUND", new Object[]{alias});
			}
		}

		// Explicit values are used only when no alias was given; a user name of spaces only counts
		// as absent.
		if(credential == null && username != null && username.trim().length() > 0) //fall back to the explicit user name and password
		{
			if(password != null)
			{
				String passwordValue = password.getValue();
				credential = new Credential(username, passwordValue);
			}
			else
			{
				// A user without a password still gives a credential, with a null password.
				credential = new Credential(username, null);
			}

		}

		return credential;
	}

     /**
     * Posts a request to the specified URL, as well as responses
     *
     * @param action                Post action specific actions for available services
     * @param url                   Service address
     * @param contentType           Used to describe content passed in message
     * @param timeout               Service timeout in seconds
     * @param credential            Any user/password associated with the request
     * @return PostResponse Class which contains data about connection result
     */
    public static PostResponse callODataService(IActionInstance action, String url, String baseUrl, String method, String contentType, Credential credential, String type, Boolean xsrfCheck, String requestUrlParam, String responseOption, String responseXSRFToken, String encoding, String postData, int timeout, Map<String, PrimitiveVariantData> requestProperties, String keystoreName, String certificateName, boolean useDestinationService, boolean isPiPost) throws Exception
    {
        // The target URL is converted for the local service connection before any request is made.
        url = WorkbenchUtils.convertFromServerURL(url, action.getLocalServiceConnection());
        if(baseUrl !=null && baseUrl.length() > 0)
        {
            baseUrl = WorkbenchUtils.convertFromServerURL(baseUrl, action.getLocalServiceConnection());
        }
        else
        {
            // Without a base URL the token fetch goes to the request URL itself.
            baseUrl = url;
        }

        /*Build Connection Objects*/
        HTTPConnection conn = null;
        // Keeps the caller's content type for the final request, since the token fetch is a plain
        // GET.
        String targetContentType = contentType;
		// Certificate login needs both keystore and certificate names; in that branch no basic
		// authentication and no cookie header are set.
		if(!StringUtil.isNullOrEmpty(keystoreName) && !StringUtil.isNullOrEmpty(certificateName))
		{
			//Certificate authentication
			conn = new HTTPDestinationConnection();
			((HTTPDestinationConnection)conn).setCertificateAuthentication(keystoreName, certificateName);
		}
		else if(useDestinationService)
		{
			//Destination service connection
			conn = new HTTPDestinationConnection();
			Cookie[] cleanCookies = action.getTransactionInstance().getCookies();
			// A credential with a non-empty user name switches to basic authentication and drops
			// the session and single-sign-on cookies; otherwise the transaction's cookies are sent
			// unchanged.
			if(credential != null && !credential.getUsername().equals(""))
			{
				conn.setBasicAuthCredentials(credential.getUsername(), credential.getPassword());
				//Remove SSO and session cookies, set basic authentication header instead
				cleanCookies = removeSSOAndSessionCookies(action.getTransactionInstance().getCookies());
			}
			String cookieHeader = WebUtil.getCookieHeader(cleanCookies);
			conn.setCookieHeader(cookieHeader);
		}
		else
		{
			// Plain HTTP connection
			conn = new HTTPConnection();
			Cookie[] cleanCookies = action.getTransactionInstance().getCookies();
			// Same rule as the destination branch: a non-empty user name means basic
			// authentication and stripped cookies.
			if(credential != null && !credential.getUsername().equals(""))
			{
				conn.setBasicAuthCredentials(credential.getUsername(), credential.getPassword());
				cleanCookies = removeSSOAndSessionCookies(action.getTransactionInstance().getCookies());
			}
			String cookieHeader = WebUtil.getCookieHeader(cleanCookies);
			conn.setCookieHeader(cookieHeader);
		}
        conn.setMethod(method);
        // Timeout is given in seconds; the read timeout is in milliseconds, so 60 becomes 60000.
        conn.setReadTimeout(timeout*1000);

        action.log(LogLevel.DEBUG, "Post Action: executed initial post.");

        URLConnection urlConn = null;
        // A status of -1 stands for no response received and makes every success test below fail.
        int statusCode = -1;
        String resp = "";
        String stat = "";
        XMLDataType xmlOutput = null;
        boolean commError = false;
        String xsrfId = null;
        String xsrfIdToken = null;


        boolean checkXSRF = false;

        if (isPiPost)
        {
            conn.setPostingToPI(isPiPost);
        }

        // The type string must match an enum constant exactly; any other value makes valueOf throw
        // before a request is sent.
        ODataServiceActionDialog.ODataServiceTypes serviceType = ODataServiceActionDialog.ODataServiceTypes.valueOf(type);


        // GET requests never fetch a token; MII_SERVICE and NETWEAVER_GATEWAY_SERVICE always do
        // for other methods, and any other type does only when XSRFCheck is true.
        if (!method.equals("GET"))
        {
            if (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.MII_SERVICE))
            {
                // MII_SERVICE takes the token name from the protector, so the fetch uses whatever
                // name that service expects.
                XSRFProtector protector = XSRFProtectorFactory.getInstance();
                xsrfIdToken = protector.getXsrfTokenName();
                checkXSRF = true;
            }
            else if (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.NETWEAVER_GATEWAY_SERVICE))
            {
                xsrfIdToken = StringConstants.NW_GATEWAY_XSRFID_TOKEN;
                checkXSRF = true;
            }
            else if (xsrfCheck)
            {
                checkXSRF = true;
            }
        }

        // Cookies returned by the token fetch are kept so the final request can send them back
        // with the token.
        String[] firstRequestCookieHeaders = null;
        if (checkXSRF)
        {
            try
            {
                // The token fetch is always a GET, whatever the final method is; the method is
                // restored before the final request.
                conn.setMethod("GET");
                //strip url
                if (baseUrl != null && baseUrl.indexOf("?") > -1)
                {
                    baseUrl = baseUrl.substring(0, baseUrl.indexOf("?"));
                }

                if (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.OTHER))
                {
                    baseUrl += "?" + requestUrlParam;
                }
                else if (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.NETWEAVER_GATEWAY_SERVICE))
                {

                    // The gateway type asks for the token through a request header rather than a
                    // query parameter.
                    conn.setRequestHeader(StringConstants.NW_GATEWAY_XSRFID_TOKEN, StringConstants.FETCH_TOKEN);
                }
                else
                {
                    // MII_SERVICE asks for the token through a query parameter named by the
                    // protector's token name.
                    baseUrl += "?" + xsrfIdToken + "=" + StringConstants.FETCH_TOKEN; //csrf
                }

                if (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.NETWEAVER_GATEWAY_SERVICE))
                {
                    conn.setRequestHeader("X-Requested-With", "XMLHttpRequest");
                }

                // Opening the connection sends the fetch request; its status, headers and cookies
                // are read from conn below.
                urlConn = conn.createConnection(baseUrl);
            }
            catch (Exception e)
            {
                // A failure while fetching ends the method at once with status -1 and the
                // communication flag set, so odataService throws with the exception message.
                action.log(LogLevel.ERROR, "ODataService Action: error occured while trying to connect to the server", e);
                xmlOutput = new XMLDataType();
                resp = e.getMessage();
                urlConn = null;
                commError = true;
                return new PostResponse(statusCode, stat, resp, xmlOutput, commError);
            }
            if (urlConn != null)
            {
                statusCode = conn.getStatusCode();
                // A 503 marks a communication error, which makes odataService throw even if the
                // final request later succeeds.
                if (statusCode == 503)
                {
                    commError = true;
                }
                stat = conn.getStatusMessage();
                action.log(LogLevel.INFO, "ODataService Action: xsrfid response status code is " + statusCode + " and status message is " + stat);
                // Same success rule as the final request: not -1 and outside 400 to 599, so 200
                // and 302 succeed.
                boolean succeeded = statusCode != -1 && (statusCode < 400 || statusCode >= 600);

                if (succeeded)
                {
                    //Get XSRF Id from header
                    if ((!serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.OTHER)) || (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.OTHER) && responseOption.equals("Response Header")))
                    {
                        //if service is other set option set, use response token that is provided. .
                        if (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.OTHER))
                        {
                            // For OTHER the header name comes from the ResponseXSRFToken input
                            // instead of a built-in name.
                            xsrfIdToken = responseXSRFToken;
                        }
                        // The header name is lowercased with a fixed English locale, and only the
                        // first value is used.
                        List<String> headers = conn.getResponseHeader(xsrfIdToken.toLowerCase(Locale.ENGLISH), true);
                        if (headers != null && headers.size() > 0)
                        {
                            xsrfId = headers.get(0);
                        }
                    }

                    //if internal service check the cookie if xsrfid isNull
                    if (conn.getResponseCookieHeaders() != null)
                    {
                        // Fetch cookies are kept whether or not they are needed for the token,
                        // because they replace the cookie header of the final request.
                        firstRequestCookieHeaders = conn.getResponseCookieHeaders();

                        if (firstRequestCookieHeaders != null)
                        {
                            Cookie[] cookies = WebUtil.parseCookies(firstRequestCookieHeaders);
                            //check cookie header to get xsrfid

                            if (xsrfId == null)
                            {
                                if (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.NETWEAVER_GATEWAY_SERVICE))
                                {
                                    // For the gateway type a cookie name prefix is forced when the
                                    // header gave no token.
                                    responseXSRFToken = "sap-XSRF";
                                }

                                for (Cookie cookie : cookies)
                                {
                                    {
                                        // Matching is by name prefix, and the last matching cookie
                                        // wins if several match.
                                        if (cookie.getName().startsWith(responseXSRFToken))
                                        {
                                            xsrfId = cookie.getValue();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (action.getLevel() == LogLevel.DEBUG)
                    {
                        action.log(LogLevel.DEBUG, "HTTP Post:" + succeeded + " statusText:" + stat + " statusCode:" + statusCode);
                    }
                }
                else
                {
                    // A failed fetch status marks a communication error; the final request is
                    // still sent, but odataService will throw afterwards.
                    commError = true;
                }
            }
            urlConn = null;
            if (xsrfId != null)
            {
                // The gateway type receives the token as a request header on the same connection;
                // every other type gets it appended to the URL as a query parameter.
                if (serviceType.equals(ODataServiceActionDialog.ODataServiceTypes.NETWEAVER_GATEWAY_SERVICE))
                {
                    conn.setRequestHeader(xsrfIdToken, xsrfId);
                    conn.setRequestHeader("X-Requested-With", "XMLHttpRequest");

                }
                else
                {
                    if (url.contains("?"))
                    {
                        url += "&" + xsrfIdToken + "=" + xsrfId;

                    }
                    else
                    {
                        url += "?" + xsrfIdToken + "=" + xsrfId;
                    }
                }
            }
        }


        //make the final call with xsrfid attached
        try
        {
            // Restores the caller's method after the GET fetch changed it.
            conn.setMethod(method); // Reset method
            //get cookies
            action.getTransactionInstance().getCookies();
            if (firstRequestCookieHeaders != null)
            {
                // Cookies from the fetch response replace the cookie header set earlier, so the
                // server sees its own session with the token.
                conn.setCookieHeader(WebUtil.getCookieHeader(WebUtil.parseCookies(firstRequestCookieHeaders)));
            }

            // Request properties become headers only for the final request; the token fetch did
            // not carry them.
            if (requestProperties != null && requestProperties.size() > 0)
            {
                for (Map.Entry<String, PrimitiveVariantData> entry : requestProperties.entrySet())
                {
                    conn.setRequestHeader(entry.getKey(), entry.getValue().stringValue());
                }
            }

            // The final request sends the body with the caller's content type to the URL, which
            // may now carry the token.
            urlConn = conn.createConnection(url, targetContentType, postData);

        } catch (Exception e) {
            action.log(LogLevel.ERROR, "ODataService Action: error occured while trying to connect to the server", e);
            xmlOutput = new XMLDataType();
            resp = e.getMessage();
            urlConn = null;
            commError = true;
            // Failures in the final request are rethrown to odataService rather than packed into a
            // PostResponse.
            throw e;
        }

        if (urlConn != null) {
            statusCode = conn.getStatusCode();
            if (statusCode == 503) {
                commError = true;
            }
            stat = conn.getStatusMessage();

            /*Get Results*/
            try {
                // A read failure is only logged and the response stays an empty string.
                resp = conn.getResponseAsString(urlConn);
            }
            catch (IOException e) {action.log(LogLevel.ERROR, "ODataService Action: Unable to get response from URL.", e);}
            // The body is parsed as XML when present; an empty or unparsable body gives an empty
            // XML value, so xmlOutput is never null past this point.
            if (resp != null && !resp.equals("")) {
                try {
                    XMLDataType newxml = new XMLDataType();
                    newxml.assignXml(resp);
                    xmlOutput = newxml;
                } catch (Exception ex)
                {
                    xmlOutput = new XMLDataType();}
                }
            else {
                xmlOutput = new XMLDataType();
            }

            if(resp == null) {
                action.log(LogLevel.WARN, "Post Action: Response body was null.");
            }

            // Same success rule as the token fetch: not -1 and outside 400 to 599.
            boolean succeeded = statusCode != -1 && (statusCode < 400 || statusCode >= 600);

			if(!succeeded)
            {
                action.log(LogLevel.INFO, "ODataService Action: response status code is " + statusCode + " and status message is " + stat);
                // An engine-style error document supplies LastErrorMessage from
                // Rowsets/FatalError; otherwise the HTTP status message is used.
                if (xmlOutput.selectSingleNode("Rowsets/FatalError") != null)
                {
                    action.setActionResult("LastErrorMessage", xmlOutput.selectSingleNode("Rowsets/FatalError").getTextContent());
                }
                else
                {
                    action.setActionResult("LastErrorMessage", stat);
                }
            }
            if (action.getLevel() == LogLevel.DEBUG)
            {
                action.log(LogLevel.DEBUG, "ODataService :" + succeeded + " statusText:" + stat + " statusCode:" + statusCode);
            }
        }
        // When the connection was not opened, status -1, empty strings and a null XML value are
        // returned.
        return new PostResponse(statusCode, stat, resp, xmlOutput, commError);
    }

    /*web service filter resolver*/

    /**
     *
     * @param action
     * @param source
     * @param baseURL
     * @param method
     * @param type
     * @param xsrfCheck
     * @param requestUrlParam
     * @param responseOption
     * @param responseXSRFToken
     * @param encoding
     * @param contentType
     * @param timeout
     * @param credentialAlias
     * @param user
     * @param password
     * @param postData
     * @param requestProperties
     * @return the source URL, used as the filter value
     */
    public static String resolveODataServiceFilter(IActionInstance action,
                                         @Input(name = "URL") String source,
                                         @Input(name = "BaseURL") String baseURL,
                                         @Input(name = "Method") String method,
                                         @Input(name = "Type", defaultValue = "MII_SERVICE") String type,
                                         @Input(name = "XSRFCheck") Boolean xsrfCheck,
                                         @Input(name = "RequestUrlParam") String requestUrlParam,
                                         @Input(name = "ResponseOption") String responseOption,
                                         @Input(name = "ResponseXSRFToken") String responseXSRFToken,
                                         @Input(name = "Encoding", defaultValue = "UTF-8") String encoding,
                                         @Input(name = "ContentType", defaultValue = "application/x-www-form-urlencoded") String contentType,
                                         @Input(name = "Timeout", defaultValue = "60") int timeout,
                                         @Input(name = "CredentialAlias") String credentialAlias,
                                         @Input(name = "UserName") String user,
                                         @Input(name = "UserPassword") PasswordData password,
                                         @Input(name = "PostData") String postData,
                                         @Input(name = "RequestProperties") Map<String, PrimitiveVariantData> requestProperties,
                                         @Input(name = "KeystoreName", defaultValue = "") String keystoreName,
                                         @Input(name = "CertificateName", defaultValue = "") String certificateName,
                                         @Input(name = "UseDestinationService", defaultValue = "false") boolean useDestinationService,
                                         @Input(name = "isPiPost", defaultValue = "false") boolean isPiPost) throws Exception{
            // The request URL is used as the filter value as given, with no server conversion and
            // no base URL fallback.
            return source;
        }

}
