/*
 * Provides two business-logic actions that send data to an exchange-infrastructure endpoint:
 * xiHttp posts an XML document over HTTP to the adapter_plain path, and xiWebService hands a
 * web-service call to WebServiceActions. Each action has a filter resolver named in its
 * DataBufferAction annotation, which receives some of the action's inputs and returns a string.
 * xiHttp first resolves a stored credential by alias through getCredentials and falls back to the
 * user and password inputs. It then builds the query-string URL, posts through WebActions.post and
 * copies the response into four outputs. Both web-service methods let a non-empty remote user name
 * replace the user and password inputs.
 */
package com.sap.xmii.bls.executables.actions.xi;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.bls.executables.actions.web.PostResponse;
import com.sap.xmii.bls.executables.actions.web.WebActions;
import com.sap.xmii.bls.executables.actions.webservice.WebServiceActions;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DataBufferAction;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;

public class XiActions
{
  public static String resolveXiHttpFilter(IActionInstance action,
                                           String interfaceName, String namespc, String qos, String lang,
                                           PasswordData password, String user, String service, int port, String server,
                                           String agency, String messageId, String party, String queueId, String scheme, XMLDataType content, String protocol, String keystoreName,
                                           String certificateName, boolean useDestinationService, boolean convertToXML) {
    return protocol + "://" + server + ":" + port; //TODO: do a full and proper url?
  }

  @Action(name = "HTTPXIAction", icon = "/com/sap/xmii/bls/executables/actions/xi/icons/SAPXIHTTP.png")
  @DataBufferAction(filterResolver = "resolveXiHttpFilter")
  @Outputs(names={"Results", "StringResult", "StatusCode", "StatusText"},
            types={VariantDataTypes.XML, VariantDataTypes.STRING, VariantDataTypes.INTEGER, VariantDataTypes.STRING})
  @ConfigurationDialog(dialogClass = HTTPXIDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean xiHttp(
      IActionInstance action,  @Input(name = "InterfaceName") String interfaceName,
      @Input(name = "Namespace") String namespc,
      @Input(name = "Qos") String qos,
      @Input(name = "SapLanguage", defaultValue = "EN") String lang,
      @Input(name = "SapPassword") PasswordData password, @Input(name = "SapUser") String user,
      @Input(name = "CredentialAlias") String credentialAlias,
      @Input(name = "Service") String service, @Input(name = "Port") int port,
      @Input(name = "Server") String server, @Input(name = "ContentType", defaultValue = "application/x-www-form-urlencoded") String contentType,
      @Input(name = "Encoding", defaultValue = "UTF-8") String encoding,
      @Input(name = "Agency") String agency,
      @Input(name = "MessageID") String messageId, @Input(name = "Party") String party, @Input(name = "QueueID") String queueId,
      @Input(name = "Scheme") String scheme, @Input(name = "InputDocument", asRef = false) XMLDataType content, 
      @Input(name = "Protocol", defaultValue = "http") String protocol, 
      @Input(name = "KeystoreName", defaultValue = "") String keystoreName,
      @Input(name = "CertificateName", defaultValue = "") String certificateName,
      @Input(name = "UseDestinationService", defaultValue = "false") boolean useDestinationService,
      @Input(name = "ConvertToXML", defaultValue = "false") boolean convertToXML)
    throws Exception
  {
    StringBuffer strURL = new StringBuffer();
    strURL.append(protocol);
    strURL.append("://");
    strURL.append(server);

    if (port > -1) {
      strURL.append(":" + port);
    }

    strURL.append("/sap/xi/adapter_plain?");

    // The service input is sent twice, under bs and under service, and each copy is URL-encoded by
    // WebUtil.encode.
    strURL.append("bs=");
    strURL.append(WebUtil.encode(service));

    strURL.append("&service=");
    strURL.append(WebUtil.encode(service));
    
    // An alias takes precedence: if it names a credential, the SapUser and SapPassword inputs are
    // not used, and an unknown alias throws from getCredentials instead of falling back.
    Credential credential = getCredentials(credentialAlias, action);
    
    if (credential == null) {
      credential = new Credential(user, password.getValue());
    }
    
    // The resolved user name and password go into the query string as sap-user and sap-password,
    // and the same credential object is also passed to the post below.
    strURL.append("&sap-user=");
    strURL.append(WebUtil.encode(credential.getUsername()));
    strURL.append("&sap-password=");
    strURL.append(WebUtil.encode(credential.getPassword()));
    strURL.append("&sap-language=");
    strURL.append(WebUtil.encode(lang));
    strURL.append("&namespace=");
    strURL.append(WebUtil.encode(namespc));
    strURL.append("&interface=");
    strURL.append(WebUtil.encode(interfaceName));
    strURL.append("&qos=");
    strURL.append(WebUtil.encode(qos));

    // Party, agency, scheme, message ID and queue ID are optional. Each is appended only when
    // non-null and non-empty, and the message ID travels under the msgguid key.
    if (party != null && party.length() > 0) {
      strURL.append("&party=");
      strURL.append(WebUtil.encode(party));
    }
    if (agency != null && agency.length() > 0) {
      strURL.append("&agency=");
      strURL.append(WebUtil.encode(agency));
    }
    if (scheme != null && scheme.length() > 0) {
      strURL.append("&scheme=");
      strURL.append(WebUtil.encode(scheme));
    }
    if (messageId != null && messageId.length() > 0) {
      strURL.append("&msgguid=");
      strURL.append(WebUtil.encode(messageId));
    }
    if (queueId != null && queueId.length() > 0) {
      strURL.append("&queueid=");
      strURL.append(WebUtil.encode(queueId));
    }

    // The InputDocument is posted as formatted text with the chosen content type and encoding. The
    // keystore, certificate, destination-service and ConvertToXML settings pass straight through
    // to WebActions.post.
    PostResponse response =
        WebActions.post(action, strURL.toString(), credential, contentType, encoding, content.getFormattedContent(), 80, null,
                        keystoreName, certificateName, useDestinationService, true, convertToXML, true);

    // Outputs are set before any error check, so a failing call still exposes its status code,
    // status text and body to the transaction.
    action.setActionResult("StatusCode", response.getStatus());
    action.setActionResult("StatusText", response.getStatusText());
    action.setActionResult("StringResult", response.getTextResponse());
    action.setActionResult("Results", response.getXmlResponse());

    // A communication error becomes a CommunicationException carrying the text response; other
    // unsuccessful responses are reported only through the false return value.
    if (response.isCommunicationError()) {
      throw new CommunicationException(response.getTextResponse());
    }
    if (response.getTextResponse() == null){
      action.log(LogLevel.WARN, "Post Action: Response body was null.");
    }
    return response.succeeded();
  }
  
  /**
   * Resolves the data-buffer filter for WebServiceXIAction by calling
   * WebServiceActions.resolveWebServiceFilter with UTF-8 encoding. A non-empty remote user name
   * first replaces both the user and the password.
   */
  public static String resolveWebServiceXIFilter(IActionInstance action, String user, PasswordData password, String credentialAlias, String wsdlUrl,
      String baseUrl, String remoteUser, PasswordData remotePassword, int timeout, boolean trace, String port, String operation,
      XMLDataType wsdl) throws Exception 
  {
    if (remoteUser != null && remoteUser.length() > 0) {
      user = remoteUser;
      password = remotePassword;
    }
   
    return WebServiceActions.resolveWebServiceFilter(action, user, password, credentialAlias, wsdlUrl, baseUrl, null, timeout, trace,
        port, operation, wsdl, "UTF-8", true, null, null, null, false);
  }

  @Action(name = "WebServiceXIAction", icon = "/com/sap/xmii/bls/executables/actions/xi/icons/SAPXIWS.png")
  @DataBufferAction(filterResolver = "resolveWebServiceXIFilter")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @ConfigurationDialog(dialogClass = WebServiceXIDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean xiWebService(
      IActionInstance actionInstance,
      @Input(name = "UserName") String user, 
      @Input(name = "Password") PasswordData password, 
      @Input(name = "CredentialAlias") String credentialAlias,
      @Input(name = "WSDLUrl") String wsdlUrl, 
      @Input(name = "WSDLBaseUrl") String baseUrl,
      @Input(name = "RemoteUserName") String remoteUser, 
      @Input(name = "RemotePassword") PasswordData remotePassword,
      @Input(name = "RemoteCredentialAlias") String remoteCredentialAlias,
      @Input(name = "KeystoreName", defaultValue = "") String keystoreName,
      @Input(name = "CertificateName", defaultValue = "") String certificateName, 
      @Input(name = "Timeout") int timeout, 
      @Input(name = "Trace") boolean trace,
      @Input(name = "Port") String port, 
      @Input(name = "Operation") String operation, 
      @Input(name = "WSDL", asRef = false) XMLDataType wsdl,
      @Input(name = "Encoding", defaultValue = "UTF-8") String encoding)
    throws Exception 
  {    
    // A non-empty remote user name overwrites user and password, so callWebService then receives
    // the same values in both the remote slots and the local user and password slots. The two
    // credential aliases are still passed separately.
    if (remoteUser != null && remoteUser.length() > 0) {
      user = remoteUser;
      password = remotePassword;
    }
    
    return WebServiceActions.callWebService(actionInstance, remoteUser, remotePassword, false, remoteCredentialAlias,
        wsdlUrl, baseUrl, null, timeout, trace, port, operation, wsdl, user, password, credentialAlias, encoding, true, null,
        keystoreName, certificateName, false);
  }
  
  /**
   * Returns null when the alias is null or empty, which lets the caller fall back to explicit
   * inputs. Otherwise it looks up a BLS credential for the action's user and throws
   * NoCredentialPermissionException with CREDENTIAL_NOT_FOUND and the alias when none is returned.
   */
  private static Credential getCredentials(String alias, IActionInstance action) throws CredentialStorageException {
    Credential credential = null;
    if (!StringUtil.isNullOrEmpty(alias)) {
      credential = CredentialStoreManager.lookup(alias, CredentialType.BLS, action.getUser());
      
      if (credential == null) {
        throw new NoCredentialPermissionException("CREDENTIAL_NOT_FOUND", new Object[]{alias});
      }
    }
    
    return credential;
  }
}
