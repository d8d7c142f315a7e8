package com.sap.xmii.bls.executables.actions.web;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.lhcommon.network.http.HTTPDestinationConnection;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.bls.engine.TransactionThreadManager;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.executables.actions.common.FilePathDialog;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.bls.executables.actions.web.dialogs.HTMLLoaderDialog;
import com.sap.xmii.bls.executables.actions.web.dialogs.PostDialog;
import com.sap.xmii.bls.executables.actions.web.dialogs.TextLoaderDialog;
import com.sap.xmii.bls.executables.actions.web.dialogs.URLLoaderDialog;
import com.sap.xmii.bls.executables.actions.web.dialogs.XMLLoaderDialog;
import com.sap.xmii.bls.executables.actions.webservice.WebServiceActions;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DataBufferAction;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.web.WebScraper;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebActions {
    /**
     * Matches one scraper token in braces, such as {Value}, and captures the name inside. The name
     * is a run of letters, digits and a few punctuation characters. Both passes of htmlScrape use
     * it: first to collect the token names from the pattern, then to tell token braces apart from
     * other brace pairs.
     */
    private static final String WEB_SCRAPER_TOKEN_REGEX = "\\{([A-Z,a-z,0-9,.,-,_]+)\\}";
    public static final String[] POST_AUTHENTICATION_TYPES =
            new String[] { "NONE", "BASIC", "CERTIFICATE" };
    private static final boolean shouldDisconnect = false;

    /**
     * Fetches a URL over HTTP(S) and returns the body as a string. Only status 200 counts as
     * success, so 201, 204 or a redirect left unresolved all end in BlsException
     * HTTP_STATUS_NOTOK. Any other failure is logged and rethrown as a CommunicationException
     * carrying only the message. username must not be null, because it is compared with equals. A
     * password of null or empty disables basic authentication.
     */
    public static String loadURL(
                String url, IActionInstance action, int timeout, boolean autoEncode,
                    String username, String password)
            throws CommunicationException, BlsException {
        String content = "";

        try {
            // The threading state is set statically on HTTPConnection, not on this instance, so it
            // must be set before the connection is created further down.
            HTTPConnection conn = new HTTPConnection(autoEncode);
            HTTPConnection.setThreadingState(
                    TransactionThreadManager.INSTANCE.actionThreading());

            conn.setThreadNameListener(action);
            // By default the transaction's cookies are forwarded as they are; they are replaced
            // below only when basic credentials are used.
            Cookie[] cleanCookies = action.getTransactionInstance().getCookies();
            // Basic authentication needs both a non-empty user name and a non-empty password. With
            // a user name but an empty password, the request goes out with the transaction's
            // cookies alone.
            if(!username.equals("") && password != null &&
               	!password.equalsIgnoreCase(""))           	   
            {
				   conn.setBasicAuthCredentials(username, password);
				   // we remove SSO information from cookie if basic authentication used 
				   cleanCookies = WebServiceActions.removeSSOAndSessionCookies(action.getTransactionInstance().getCookies());
				}		
            // The header is built after the optional cleanup above, so that with basic
            // authentication the SSO and session cookies never reach the target server.
            String cookieHeader = WebUtil.getCookieHeader(cleanCookies);
            conn.setCookieHeader(cookieHeader);
            // Timeout is given in seconds and converted to milliseconds; the default of 60 becomes
            // 60000.
            conn.setReadTimeout(timeout * 1000);

			// killSession is true only when the cookie header lacks the SSO cookie marker checked
			// here and the URL does not contain the text "session". It is passed as the last
			// argument to createConnection.
			boolean killSession = false;
			if ((cookieHeader == null || cookieHeader.indexOf("MYSAPSSO2") == -1) &&
					url.indexOf ("session") == -1) 
			{
				killSession = true;
			}

     	   // The request is opened here; the status checks below read from this connection.
     	   URLConnection urlConn = conn.createConnection(url, null, null, false, killSession);

           try {
				// Any status other than 200 is treated as a failure. The thrown BlsException
				// passes through the outer catch unchanged, because that catch rethrows
				// BlsException instances as they are.
				int statusCode = conn.getStatusCode();
				if(statusCode != 200)
				{
				  action.log(LogLevel.WARN, " Status: " + statusCode + " - " +
                          conn.getStatusMessage());
				  
				  throw new BlsException("HTTP_STATUS_NOTOK");
				}
            	// The body is read only after the status check, so a failed request never returns
            	// partial content.
            	content = conn.getResponseAsString(urlConn); 
           }
           finally {
           		if(urlConn != null && urlConn instanceof HttpURLConnection)
           		{
           		}
           }
        } catch (Exception e) {
            // Every failure is logged with the URL before it is rethrown, including the
            // HTTP_STATUS_NOTOK case raised above.
            action.log(LogLevel.ERROR, " [" + url + "] : " +
                    e.getMessage());
                    
            // If we encounter an error, pass it on.  We'll let
            // the caller handle it.
            //
            if (e instanceof BlsException)
                throw (BlsException) e;
            throw new CommunicationException(e.getMessage());
        }

        return content;
    }    
    
    public static String load(IActionInstance action,
               ServiceConnection serviceConnection, String url, int timeout,
                   boolean autoEncode, String credentialAlias, String user,
                       PasswordData password, String encoding)
            throws Throwable {
        String content = null;
		// getCredentials returns null only when the alias is empty; an unknown alias throws. So
		// the fallback below applies only when no alias is configured.
		Credential credential = getCredentials(credentialAlias, action);

        // With no alias, the explicit login name and password are used, and a null PasswordData
        // becomes an empty password. loadURL then skips basic authentication because the password
        // is empty.
        if (credential == null)
	    {
	  	   if (password != null)
		      credential = new Credential(user, password.getValue());
	    	else
	    	   credential = new Credential(user, "");	
	    }

        if (url != null && url.length() != 0) {
            // The database file check comes first, so a database file URL is never treated as HTTP
            // or as a file path, and no credentials are used for it.
            if (DbFileUtils.isDBFileURL(url)) {
                content = DbFileUtils.loadString(url);
            }
            else {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    content = loadURL(url, action, timeout, autoEncode,
							credential.getUsername(),
							credential.getPassword());
                }
            else
		   	{
		

                if (url.regionMatches(true, 0, "server://", 0, "server://".length()))
            			{
                                                String convertedURL = WorkbenchUtils.convertFromServerURL(url, serviceConnection);
                                                Credential serverCredential = credential;
                                                // Without an alias, the server request reuses the
                                                // login name and password stored in the caller's
                                                // HTTP session. The explicit LoginName and
                                                // LoginPassword inputs are ignored for server URLs.
                                                if (StringUtil.isNullOrEmpty(credentialAlias))
                                                {
                                                    LocalServiceConnection conn = action.getLocalServiceConnection();

                                                    // Both attributes are cast to String. If either is
                                                    // missing, the Credential holds null, and loadURL
                                                    // needs a non-null user name.
                                                    String userObj = (String)conn.getRequest().getSession().getAttribute("IllumLoginName");
                                                    String pwdObj = (String)conn.getRequest().getSession().getAttribute("IllumLoginPassword");

                                                    serverCredential = new Credential(userObj, pwdObj);
                                                }
                                                content = WebActions.loadURL(convertedURL, action, timeout, autoEncode,
													serverCredential.getUsername(),
													serverCredential.getPassword());

            			}
            			else
	    				{
	    					//not a server URL: treat it as a file path or file URL
		                    IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
		                    // The path is normalized before the access check, so the check sees
		                    // the same path that is opened afterwards.
		                    url = fileSystemAccess.checkAndCorrectFilePath(url);

		                    // A disallowed path is logged to the class logger and thrown. htmlLoad
		                    // and xmlLoad catch it and report it in LastErrorMessage.
		                    if(!fileSystemAccess.isFilePathAccessAllowed(url))
		                    {
		                        LOG.error ("Access to the file path " + url + " is not allowed");
		                        throw new Exception ("Access to the file path " + url + " is not allowed");
		                    }

		                    // The corrected path is turned into a URL and opened through
		                    // URLConnection, so both plain paths and file URLs go through the same
		                    // stream reading.
		                    URL furl = LHUtilFunctions.createURL(url);
		                    URLConnection urlConn = furl.openConnection();
                    		StringBuffer sb = new StringBuffer();
                    		BufferedReader reader = null;
                    		BufferedInputStream bis = null;

		                    // An empty or missing encoding defaults to UTF-8. xmlLoad always
		                    // passes null here, so XML files are always decoded as UTF-8.
		                    if(StringUtil.isNullOrEmpty(encoding))
		                     encoding = "UTF-8";
	
		                    try
		                    {
		                      bis = new BufferedInputStream(urlConn.getInputStream(),8192);
		                      reader = new BufferedReader(new InputStreamReader(bis, encoding));
		                      // Lines are rejoined with the platform line separator, and a
		                      // separator is added after every line, including the last. A file
		                      // holding "a" and "b" on two lines comes back as "a", separator,
		                      // "b", separator, and an empty file comes back as "".
		                      String newLine = System.getProperty("line.separator");
		                      String str = "";
		                      // readLine returns null at end of stream, which ends the loop; each
		                      // non-null line is appended before the next read.
		                      do
		                      {
		                          str = reader.readLine();
		                          if (str != null) {
	                            	sb.append(str);
		                            sb.append(newLine);
		                          	}
		                       } while (str != null);
		                       
		                    }
		                    finally
		                    {
		                     StringUtil.closeStream(bis);
		                     if(reader!= null)
		                     reader.close();
		                    }
							// Set only after the stream is fully read; an exception while reading
							// leaves content unset and goes to the caller.
							content = sb.toString();
		    			}//end if-else 'server:'
		    		}
                
            }
          
        }
        else {
            // A null or empty URL throws here; htmlLoad and xmlLoad turn this into a false result
            // with the message.
            throw new BlsException ("NO_URL_SPECIFIED");
        }

        return content;
    }

    /**
     * HTML Load Action
     *
     * @param action The action instance.
     * @param content The loaded content.
     * @param source The URL of the HTML document.
     * @param timeout The timeout before the load process fails.
     * @param autoEncode Whether the URL should be encoded.
     * @param user The user doing the loading.
     * @param password The password string.
     * @return Whether is succeeded.
     * 
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(
        name = "HTMLLoader",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/HTMLLoader.png",
        referenceDocumentGenerator=HTMLLoaderDialog.class
    )
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=HTMLLoaderDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean htmlLoad(IActionInstance action,
                            @Input(name="StringContent")String content,
                                @Input(name="SourceUrl")String source,
                                    @Input(name="Timeout", defaultValue = "60")
                                        int timeout,
                                    @Input(name="AutoEncode",
                                                defaultValue = "true")
                                        boolean autoEncode,
                                    @Input(name="CredentialAlias")
                                        String credentialAlias,
                                    @Input(name="LoginName") String user,
                                    @Input(name="LoginPassword")
                                        PasswordData password,
                                    @Input(name="Encoding")String encoding)
            throws InvalidVariableException, DataConversionException {
            	
    	// htmlLoad does not throw on load failures: every error from load, including an unknown
    	// credential alias, ends with succeeded still false.
    	boolean succeeded = false;
    	String errorMessage = "";

        try {
            content = load (action, action.getLocalServiceConnection(), source,
                            timeout, autoEncode, credentialAlias, user, password, 
                            encoding);

            succeeded = true;
        }
        catch (Throwable e) {
            // On failure StringContent is set to this fixed text, not left empty, so later steps
            // see a non-empty string even when loading failed.
            content = "Could not read file";
            action.log(LogLevel.ERROR, " [" + source + "] : " +
                    e.getMessage(), e);
            errorMessage = e.getMessage();
        }

        // Both outputs are always written. On success LastErrorMessage is set to "", which clears
        // any older message.
        action.setActionResult("StringContent", content);
        action.setActionResult("LastErrorMessage", errorMessage);

        return succeeded;
    }

    /**
     * HTML Saver Action
     *
     * @param action - The action instance.
     * @param path - The path to the HTML file.
     * @param content - The text content of the file.
     * @return true if succeed otherwise false
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(
        name = "HTMLSaver",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/HTMLSaver.png"
    )
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=FilePathDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean htmlSave(IActionInstance action,
                                    @Input(name="Path") String path,
                                        @Input(name="StringContent")
                                            String content)
            throws InvalidVariableException, DataConversionException {

        // Writes text to a database file or, after the access check, to a local file. A null or
        // empty path is only logged: the method returns false with an empty LastErrorMessage.
        boolean succeeded = false;
        FileWriter writer = null;
        String errorMessage = "";

        try {
            if (path == null || (path != null && path.length() == 0)) {
                action.log(LogLevel.ERROR, action.getName() +
                        ": No path specified.");
            }
            else {
                // Database file targets skip the file-system access check and are saved with the
                // current user as owner.
                if (DbFileUtils.isDBFileURL(path)) {
                    DbFileUtils.saveString(path, content, 0, null,
                            action.getUser());

                    succeeded = true;
                }
                else {			
					// As in load, the path is normalized before the access check, so the check
					// applies to the path actually written.
					IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
					path = fileSystemAccess.checkAndCorrectFilePath(path);
					// Only an allowed path is written; a denied path sets LastErrorMessage and
					// returns false at once.
					if(fileSystemAccess.isFilePathAccessAllowed(path))
					{
	                    ClientCatalogUtilities.LocalFileSystemSave(path, content);
	                    succeeded = true;
	                 }
	                 else
	                 {
	                 	errorMessage = "Access to the file path " + path + " is not allowed";
		                action.log(LogLevel.ERROR, action.getName() + ": " +
		                        errorMessage);
		                LOG.error(action.getName() + ": " + errorMessage);
		                action.setActionResult("LastErrorMessage", errorMessage);
		                // This early return skips the final setActionResult below, so the message
		                // set just above is the one that stays.
		                return false;
	                 }
                }
            }
        }
        catch (Exception ex) {
            action.log(LogLevel.ERROR, action.getName() + ": " +
                    ex.toString(), ex);
            errorMessage = ex.getMessage();
        }
        finally {
        	try {
        		if (writer != null)
        			writer.close();
        	}
        	catch (Exception ignore) {
        		;
        	}
        }
        
        // Reached on success, on the empty-path case and on any exception; in the first two cases
        // the message stays "".
        action.setActionResult("LastErrorMessage", errorMessage);
        return succeeded;
    }

    /**
     * XML Loader Action.
     *
     * @param action - The action instance.
     * @param xmlContent - The loaded XML content.
     * @param source - The URL of the xml file.
     * @param timeout - The timeout for the load.
     * @param autoEncode - Whether the URL should be encoded.
     * @param user - The user to run the load as.
     * @param password - The password for the user.
     * @return True if sucessful otherwise false.
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(
        name = "XmlLoader",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/XmlLoader.png",
        referenceDocumentGenerator=XMLLoaderDialog.class
    )
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=XMLLoaderDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean xmlLoad(IActionInstance action,
                                @Input(name="XmlContent", asRef = true) XMLDataType xmlContent,
                                    @Input(name="SourceUrl")String source,
                                        @Input(name="Timeout", defaultValue =
                                                "60")int timeout,
                                        @Input(name="AutoEncode",
                                                defaultValue = "true")
                                            boolean autoEncode,
                                        @Input(name="CredentialAlias")
                                            String credentialAlias,
                                        @Input(name="LoginName") String user,
                                        @Input(name="LoginPassword")
                                            PasswordData password)
            throws InvalidVariableException, DataConversionException {

        boolean succeeded = false;
        String  errMessage = "";
        Document doc = null;

        // The XmlContent parameter is a reference variable:
        // 1) It is updated at the end of the procedure.
        // 2) If an error occurs, the document will be replaced with a new one
        //     that contains the error information and saved into the reference.
        try {
        	
        	// load is called with a null encoding, so file sources are always read as UTF-8.
        	String content = load (action, action.getLocalServiceConnection(), source,
								   timeout, autoEncode, credentialAlias, user, password, null);

        	// An empty body is turned into an exception, so it produces a FatalError document
        	// rather than an empty XML value.
        	if(content == null || content.equals(""))
        	 throw new Exception("Loaded content was empty");
        	
            // Parsing errors thrown here are caught below and become a fatal-error document.
            doc = XMLHandler.createDocument(content);
            
            succeeded = true;
        }
        catch (Error e) {
            // Errors are caught apart from other throwables, and here the document uses the
            // error's class name instead of its message, which may be missing.
            String name = Utils.getFinalClassName(e);
            doc = IllumXmlUtilities.createFatalErrorDocument(name);

            // Log.
            StringBuilder errMsg = new StringBuilder();
            errMsg.append(Workbench.getLocalizer().getError("XML_PROCESSING_ERROR"));
            errMsg.append(' ');
            errMsg.append(name);

            errMessage = errMsg.toString();
            action.log(LogLevel.ERROR, errMsg.toString(), e);
        }
        catch (Throwable e) {
            // For ordinary exceptions the message itself goes into the fatal-error document and,
            // after the localized prefix, into LastErrorMessage.
            doc = IllumXmlUtilities.createFatalErrorDocument(e.getMessage());

            // Log.
            StringBuilder errMsg = new StringBuilder();
            errMsg.append(Workbench.getLocalizer().getError("XML_PROCESSING_ERROR"));
            errMsg.append(' ');
            errMsg.append(e.getMessage());

            errMessage = errMsg.toString();
            action.log(LogLevel.ERROR, errMsg.toString(), e);
        }

        // The fallback to an empty XMLDataType keeps the XmlContent output set even if no document
        // was built.
        if (doc != null) {
            xmlContent = new XMLDataType(doc);
        }
        else {
            xmlContent = new XMLDataType();
        }

        // XmlContent is a reference input, so writing the result here replaces the value the
        // caller passed in.
        action.setActionResult("XmlContent", xmlContent);
        action.setActionResult("LastErrorMessage", errMessage);

        return succeeded;
    }

    /**
     * XML Saver Action
     *
     * @param action - the action instance.
     * @param path - The path to save the xml file.
     * @param content - The xml content.
     * @return True is successful otherwise false
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(
        name = "XmlSaver",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/XmlSaver.png"
    )
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=FilePathDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean xmlSave(IActionInstance action,
                                @Input(name="Path") String path,
                                    @Input(name="XmlContent", asRef = true)
                                        XMLDataType content)
            throws InvalidVariableException, DataConversionException {
        // Saves an XML document to a database file as bytes, or to a local file after the access
        // check. Any exception, such as a failed write, returns false with the message in
        // LastErrorMessage.
        boolean succeeded = false;
        String errMessage = "";

        try {
			// Database targets get the serialized document bytes and skip the file-system access
			// check.
			if (DbFileUtils.isDBFileURL(path)) {
				DbFileUtils.saveBytes(
					path, 
					XMLHandler.outputXMLDocAsByteArray(content.getDocument()), null, 
					action.getUser());
			}
			else {
				
				// The path is normalized before the check, so the allowed path is the one passed
				// to outputXMLDoc.
				IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
				path = fileSystemAccess.checkAndCorrectFilePath(path);
				if(fileSystemAccess.isFilePathAccessAllowed(path))
				{
					XMLHandler.outputXMLDoc(content.getDocument(), path);
				}
                else
                {
                	String msg = "XMLSaver: Access to the file path " + path + " is not allowed";
                	action.log (LogLevel.ERROR, msg);
                	LOG.error(msg);
                	errMessage = msg;
                	action.setActionResult("LastErrorMessage", errMessage);
                	// Early return on denial; the message was already stored just above, so the
                	// final setActionResult is not needed.
                	return false;
                }
			}
			succeeded = true;
        }
        catch (Exception ex) {
            action.log(LogLevel.ERROR, "XMLSaver: " + ex.getMessage(), ex);
            LOG.error(ex);
            errMessage = ex.getMessage();
        }

        action.setActionResult("LastErrorMessage", errMessage);

        return succeeded;
    }

    /**
     * Class logger used by the file-access denials and by xmlSave failures, alongside the
     * per-action log.
     */
    private static Logger LOG = new
        Logger(WebActions.class, LogCategory.EVENT);

    /**
     * Text Loader Action
     *
     * @param action - The action instance.
     * @param content - The loaded content.
     * @param source - The source string.
     * @param timeout - The timeout before the load process falis.
     * @param autoEncode - Wether the URL should be encoded.
     * @return Whether the load succeeded or failed.
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(
        name = "TextLoader",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/TextLoader.png",
        referenceDocumentGenerator=TextLoaderDialog.class
    )
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=TextLoaderDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean textLoad(IActionInstance action,
                                    @Input(name="StringContent")String content,
                                        @Input(name="SourceUrl")
                                            String source,
                                        @Input(name="Timeout", defaultValue =
                                                "60")int timeout,
                                        @Input(name="AutoEncode",
                                                defaultValue = "true")
                                            boolean autoEncode,
                                        @Input(name="CredentialAlias")
                                            String credentialAlias,
                                        @Input(name="LoginName") String user,
                                        @Input(name="Encoding") String encoding,
                                        @Input(name="LoginPassword")
                                            PasswordData password)
            throws InvalidVariableException, DataConversionException {
        // Delegates to htmlLoad, so text and HTML loading behave alike. The last two arguments are
        // swapped to match htmlLoad's order, where password comes before encoding.
        return htmlLoad(action, content, source, timeout, autoEncode,
                        credentialAlias, user, password,encoding);
    }

    /**
     * Text Saver Action.
     *
     * @param action The action instance context.
     * @param path The path to save the file.
     * @param content The text content.
     * @return true if successful otherwise false.
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(
        name = "TextSaver",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/TextSaver.png"
    )
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=FilePathDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean textSave(IActionInstance action,
                                    @Input(name="Path") String path,
                                        @Input(name="StringContent")
                                            String content)
            throws InvalidVariableException, DataConversionException {
        // Same behaviour as htmlSave, including the database file route and the access check.
        return htmlSave(action, path, content);
    }

    /**
     * Image Loader Action.
     *
     * @param action
     * @param url
     * @param timeout
     * @param autoEncode
     * @param credentialAlias
     * @param user
     * @param password
     * @return true is successful otherwise false.
     * @throws Exception
     */
    @Action(
        name = "ImageLoader",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/ImageLoader.png"
    )
    @Outputs(names={"EncodedImage", "LastErrorMessage"},
            types={VariantDataTypes.STRING, VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=URLLoaderDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean imageLoad(IActionInstance action,
                                @Input(name="SourceUrl") String url,
                                    @Input(name="Timeout", defaultValue = "60")
                                        int timeout,
                                    @Input(name="AutoEncode",
                                            defaultValue = "true")
                                        boolean autoEncode,
                                    @Input(name="CredentialAlias")
                                        String credentialAlias,
                                    @Input(name="LoginName") String user,
                                    @Input(name="LoginPassword")
                                        PasswordData password)
            throws Exception {
        boolean succeeded = false;
        String image = "";
        String errMsg="";

        // An alias is looked up first; an unknown alias throws out of imageLoad, because this call
        // is outside any try block.
        Credential credential = getCredentials(credentialAlias, action);
        if (credential == null)
        {
        	// Without an alias, user and password come from the inputs; password.getValue() is
        	// read directly here.
        	credential = new Credential (user, password.getValue());
        }

        if (url != null && url.length() != 0)
        {
        	url = WorkbenchUtils.convertFromServerURL(url, action.getLocalServiceConnection());
        	
        	// For database files the encoded image is returned at once. If loading throws, the
        	// error is logged and the method goes on to the file or HTTP branches below with the
        	// same URL.
        	if (DbFileUtils.isDBFileURL(url)) {
				try {
					image = DbFileUtils.loadImage(
						action.getLocalServiceConnection(),
						url);
					succeeded = true;
					action.setActionResult("EncodedImage", image);
					return succeeded;
				}
				catch (Exception e) {
					action.log(LogLevel.ERROR, "Loader: [" + url + "] : " + e.getMessage());
					errMsg = e.getMessage();
				};
        	}        	
        	
            if (!url.startsWith("http://") && !url.startsWith("https://"))
            {
            	IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();

                URLConnection urlConn;
                URL furl;
				BufferedInputStream bis = null;
				 // Normalized before the access check, so the checked path is the one that is
				 // read.
				 url = fileSystemAccess.checkAndCorrectFilePath(url);
				if(!fileSystemAccess.isFilePathAccessAllowed(url))
				{
					errMsg = "ImageLoader: Access to the file path " + url + " is not allowed";
					action.log (LogLevel.ERROR, errMsg);
					LOG.error(errMsg);
					action.setActionResult("LastErrorMessage", errMsg);
					return false;
				}

                try {
                	// An existing file is read in full as bytes. Otherwise the path is opened as a
                	// URL, which covers file URLs that File cannot resolve.
                	File targetFile = new File(url);
					if (targetFile.exists())
					{
						byte[] content = ClientCatalogUtilities.LocalFileSystemLoadBinary(targetFile.getAbsolutePath());
						image = new String(Base64Util.encode(content), "UTF-8");
					}
					else
					{
		                // Fallback for paths that are not existing files: the URL stream is
		                // Base64-encoded directly.
		                furl = LHUtilFunctions.createURL(url);
		                urlConn = furl.openConnection();
		                bis = new BufferedInputStream(urlConn.getInputStream());
		                image = new String(Base64Util.encode(bis), "UTF-8");
		                bis.close();
					}					
					
                    succeeded = true;
                }
                catch (Exception e) {
                    action.log(LogLevel.ERROR, "Loader: [" + url + "] : " +
                            e.getMessage(), e);
                    errMsg = e.getMessage();
                }
                finally {
                    StringUtil.closeStream(bis);
                    // In the file branch LastErrorMessage is set in finally, so it is written on
                    // success (as "") and on failure.
                    action.setActionResult("LastErrorMessage", errMsg);
                }
            }
            else {
                try {
                    // The HTTP branch repeats loadURL's setup (threading state, thread-name
                    // listener, timeout in seconds times 1000, basic authentication, cookies) but
                    // reads the body as binary.
                    HTTPConnection conn = new HTTPConnection(autoEncode);
                    HTTPConnection.setThreadingState(TransactionThreadManager
                            .INSTANCE.actionThreading());
                    conn.setThreadNameListener(action);
                    conn.setReadTimeout(timeout * 1000);
					   // Basic authentication needs only a non-empty user name here, unlike
					   // loadURL, which also needs a non-empty password.
					   if (credential != null &&
					   		!credential.getUsername().equals(""))
					      conn.setBasicAuthCredentials (credential.getUsername(), 
					   									credential.getPassword());

                    // All of the transaction's cookies are forwarded, even when basic credentials
                    // are set; unlike loadURL and post, SSO and session cookies are not removed
                    // here.
                    String cookieHeader = WebUtil.getCookieHeader(
                            action.getTransactionInstance().getCookies());
                    conn.setCookieHeader(cookieHeader);

                    URLConnection urlConn = conn.createConnection(url);
                    
                    // A status other than 200 is only logged at WARN: EncodedImage stays "" and
                    // the method returns false without an exception.
                    int statusCode = conn.getStatusCode();
                    if (statusCode != 200) {
                        action.log(LogLevel.WARN, action.getName() +
                            " Status: " + statusCode + " - " +
                                conn.getStatusMessage());
                    }else{
                        InputStream is = null;
	                    try {
	                    	is = conn.getResponseStream(urlConn);
	                        // The response stream is Base64-encoded and the ASCII result is turned
	                        // into a String using UTF-8.
	                        image = new String(Base64Util.encode(is), "UTF-8");
	                        succeeded = true;
	                    }
	                    finally 
	                    {
	                       if(is != null)
	                         is.close();	                       
	                    }
                    }
                    
                }
                catch (Exception e) {
                    action.log(LogLevel.ERROR, "Loader: [" + url + "] : " +
                            e.getMessage(), e);
                    errMsg = e.getMessage();
                }
            }

            // EncodedImage is written for both the file and HTTP routes; after a failure it holds
            // "".
            action.setActionResult("EncodedImage", image);
            return succeeded;
        }
        else {
            // An empty or null URL is the one case where imageLoad throws instead of returning
            // false.
            throw new Exception ("No URL Speicified");
        }
    }

    /**
     * Image Saver Action
     *
     * @param action
     * @param image The encoded image.
     * @param path The path to save the image.
     * @return True is successful otherwise false.
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(
        name = "ImageSaver",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/ImageSaver.png"
    )
    @Outputs(names={"LastErrorMessage"}, types={VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=FilePathDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean imageSave(IActionInstance action,
                                    @Input(name="EncodedImage") String image,
                                        @Input(name="Path") String path)
            throws InvalidVariableException, DataConversionException
    {
    	// Decodes a Base64 image into a database file or a local file. A null or empty image
    	// throws at once and is reported as a false result with the message "Encoded Image Length
    	// is 0".
    	BufferedOutputStream os = null;
        boolean succeeded = false;
        String errMsg = "";

        try {
        	if (image == null || image.length() == 0) {
                throw new Exception("Encoded Image Length is 0");
            }

			// Database targets get the decoded bytes directly and skip the file-system access
			// check.
			if (DbFileUtils.isDBFileURL(path)) {
				DbFileUtils.saveBytes(path, Base64Util.decode(image), null, action.getUser());
			}
			else {
				IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
				path = fileSystemAccess.checkAndCorrectFilePath(path);
				if(!fileSystemAccess.isFilePathAccessAllowed(path))
				{
                	String msg = "ImageSaver: Access to the file path " + path + " is not allowed";
                	action.log (LogLevel.ERROR, msg);
                	LOG.error (msg);
                	errMsg = msg;
                	action.setActionResult("LastErrorMessage", errMsg);
                	return false;
				}

	            // The second argument false makes FileOutputStream overwrite any existing file
	            // instead of appending to it.
	            os = new BufferedOutputStream(new FileOutputStream(path,
	                    false));

	            // Decoding streams straight into the file; flush makes sure buffered bytes are
	            // written before succeeded is set.
	            Base64Util.decode(image, os);
				os.flush();
			}
            succeeded = true;
        }
        catch (Exception ex) {
            action.log(LogLevel.ERROR, "ImageSaver: " + ex.getMessage(), ex);
            errMsg = ex.getMessage();
        }
        finally {
        	try {
        		if (os != null)
        			os.close();
        	}
        	catch (Exception ignore) {
        		;
        	}
        }

        action.setActionResult("LastErrorMessage", errMsg);
        return succeeded;
    }

    @SuppressWarnings("unused")
	public static String resolveHttpPostFilter(IActionInstance action,
                                @Input(name="URL") String source,
                                    @Input(name="ContentType", defaultValue =
                                    "application/x-www-form-urlencoded")
                                        String contentType,
                                    @Input(name="Encoding", defaultValue =
                                        "UTF-8") String encoding,
                                    @Input(name="Timeout", defaultValue =
                                        "60")
                                            int timeout,
                                    @Input(name="CredentialAlias")
                                        String credentialAlias,
                                    @Input(name="UserName") String user,
                                    @Input(name="UserPassword")
                                        PasswordData password,
                                    @Input(name="PostData") String postData,
                                    @Input(name="RequestProperties")
                                        Map<String, PrimitiveVariantData>
                                            requestProperties,
                                    @Input(name="KeystoreName", defaultValue="")
                                        String keystoreName,
                                    @Input(name="CertificateName", defaultValue="")
                                        String certificateName,
                                    @Input(name="UseDestinationService",
                                            defaultValue = "false")
                                        boolean useDestinationService,
                                    @Input(name="isPiPost",
                                            defaultValue = "false")
                                        boolean isPiPost,
                                    @Input(name="ConvertToXML",
                                    		defaultValue = "true")
                                        boolean convertToXML,
                                    @Input(name="AutoEncode",
                                            defaultValue = "true")
                                        boolean autoEncode)
            throws Exception
    {
        // Named as the filterResolver of the Post action, so the data buffer filter for a post is
        // just its URL. The other inputs mirror httpPost's so that the same values can be
        // supplied, but they do not affect the result.
        return source;
    }

    /**
     * HTTP Post Action.
     *
     * @param action The action instance.
     * @param source The url of the HTTP Post.
     * @param contentType The content-type of the request.
     * @param encoding The encoding of the request.
     * @param timeout The timeout for waiting for a reply.
     * @param user The user making the HTTP Post.
     * @param password The password for the user making the request.
     * @param postData The POST data to send with the request.
     * @param requestProperties Extra headers to add to the request.
     * @param isPiPost Whether this is a post to PI and requires some custom
     *                  handling.
     * @param convertToXML Whether to format the response as XML.
     * @param autoEncode Whether to encode the URL.
     * @return True if successfull otherwise false.
     * @throws Exception
     */
    @Action(
        name = "Post",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/Post.png"
    )
    @DataBufferAction(
	filterResolver="resolveHttpPostFilter"
    )
    @Outputs(names={"ReturnAsXML", "ReturnAsString", "StatusCode",
            "StatusText", "LastErrorMessage"}, types={VariantDataTypes.XML,
                                            VariantDataTypes.STRING,
                                            VariantDataTypes.INTEGER,
                                            VariantDataTypes.STRING,
                                            VariantDataTypes.STRING})
    @ConfigurationDialog(
            dialogClass=PostDialog.class,
            localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    public static boolean httpPost(IActionInstance action,
                                @Input(name="URL") String source,
                                    @Input(name="ContentType", defaultValue =
                       "application/x-www-form-urlencoded")String contentType,
                                    @Input(name="Encoding", defaultValue =
                                        "UTF-8") String encoding,
                                    @Input(name="Timeout", defaultValue =
                                        "60")
                                            int timeout,
                                    @Input(name="CredentialAlias")
                                        String credentialAlias,
                                    @Input(name="UserName") String user,
                                    @Input(name="UserPassword")
                                        PasswordData password,
                                    @Input(name="PostData") String postData,
                                    @Input(name="RequestProperties")
                                        Map<String, PrimitiveVariantData>
                                            requestProperties,
                                    @Input(name="KeystoreName", defaultValue="")
                                        String keystoreName,
                                    @Input(name="CertificateName", defaultValue="")
                                        String certificateName,
                                    @Input(name="UseDestinationService",
                                            defaultValue = "false")
                                    boolean useDestinationService,
                                    @Input(name = "isPiPost", defaultValue =
                                        "false")
                                            boolean isPiPost,
                                    @Input(name = "ConvertToXML",
                                            defaultValue = "true")
                                        boolean convertToXML,
                                    @Input(name="AutoEncode", defaultValue =
                                        "true")
                                        boolean autoEncode)
            throws Exception {
		// An unknown alias throws here, before any request is made; without an alias, the UserName
		// and UserPassword inputs are used.
		Credential credential = getCredentials(credentialAlias, action);
		
		if(credential == null)
		{
			credential = new Credential (user, password.getValue());
		}
        // post does the request work; this method only maps the PostResponse to the action
        // outputs.
        PostResponse response = post(action, source, credential, 
                contentType, encoding, postData, timeout, requestProperties, 
                    keystoreName, certificateName, useDestinationService, 
                        isPiPost, convertToXML, autoEncode);

        // All four outputs are written before the communication-error check, so they are set even
        // when the action then throws.
        action.setActionResult("StatusCode", response.getStatus());
        action.setActionResult("StatusText", response.getStatusText());
        action.setActionResult("ReturnAsString", response.getTextResponse());
        action.setActionResult("ReturnAsXML", response.getXmlResponse());

        // A connection failure or a 503 status surfaces as a thrown CommunicationException. For a
        // connection failure the text response holds the exception message.
        if (response.isCommunicationError()) {
            throw new CommunicationException(response.getTextResponse());
        }
        if(response.getTextResponse() == null) {
            action.log(LogLevel.WARN, "Post Action: Response body was null.");
        }
        // Success is whatever PostResponse.succeeded reports for the status, status text, body and
        // flags it was built with.
        return response.succeeded();
    }

    /**
     * Generic implementation of post.
     *
     * @param action
     * @param url
     * @param credential
     * @param contentType
     * @param encoding
     * @param postData
     * @param timeout
     * @param requestProperties
     * @param keystoreName
     * @param certificateName
     * @param useDestinationService
     * @param isPiPost
     * @param convertToXML
     * @param autoEncode
     * @return the response contianing all information from the post.
     * @throws Exception
     */
    public static PostResponse post(IActionInstance action, String url, 
                                    Credential credential, 
                                        String contentType,
                                            String encoding, String postData, 
                                            int timeout, 
                                            Map<String, PrimitiveVariantData>
                                                requestProperties,
                                            String keystoreName,
                                            String certificateName,
                                            boolean useDestinationService,
                                            boolean isPiPost,
                                            boolean convertToXML,
                                            boolean autoEncode) 
        throws Exception {

    	url = WorkbenchUtils.convertFromServerURL(url, action.getLocalServiceConnection());
    	
        HTTPConnection conn = null;

		// When both keystore and certificate names are given, certificate authentication wins: no
		// basic authentication is set and no cookie header is added on this route.
		if ((!StringUtil.isNullOrEmpty(keystoreName)) && (!StringUtil.isNullOrEmpty(certificateName)))
		{
			conn = new HTTPDestinationConnection(autoEncode);
			((HTTPDestinationConnection)conn).setCertificateAuthentication(keystoreName, certificateName);
		}
		else
		{
		  // Destination-service and plain connections are set up the same way, differing only in
		  // the connection class. Basic authentication needs a non-empty user name, and setting it
		  // removes the SSO and session cookies.
		  if (useDestinationService)
		  {
		  	conn = new HTTPDestinationConnection(autoEncode);
			Cookie[] cleanCookies = action.getTransactionInstance().getCookies();
			if (credential != null)
			{
				// A null or empty password is still passed on once the user name is non-empty,
				// unlike loadURL, which needs both.
				if(!credential.getUsername().equals(""))
				{
				   conn.setBasicAuthCredentials(credential.getUsername(),
                       credential.getPassword());				   
				   // we remove SSO information from cookie if basic authentication used 
				   cleanCookies = WebServiceActions.removeSSOAndSessionCookies(action.getTransactionInstance().getCookies());
				}
			}

            String cookieHeader = WebUtil.getCookieHeader(cleanCookies);
            conn.setCookieHeader(cookieHeader);
		  }
		  else
		  {
            conn = new HTTPConnection(autoEncode);
			Cookie[] cleanCookies = action.getTransactionInstance().getCookies();
			if (credential != null)
			{
				if(!credential.getUsername().equals(""))
				{
				   conn.setBasicAuthCredentials (credential.getUsername(), 
                       credential.getPassword());
				   // we remove SSO information from cookie if basic authentication used
				   cleanCookies = WebServiceActions.removeSSOAndSessionCookies (action.getTransactionInstance().getCookies());
				}
			}

	        String cookieHeader = WebUtil.getCookieHeader (cleanCookies);
	        conn.setCookieHeader(cookieHeader);
         }
	  }

        // Threading state is set statically before createConnection, as in loadURL.
        HTTPConnection.setThreadingState(TransactionThreadManager.INSTANCE.actionThreading());
        conn.setThreadNameListener(action);

        // Each entry becomes a request header with its value converted to a string. A later
        // setRequestHeader call for the same key may replace an earlier one.
        if (requestProperties != null) {
            for (Map.Entry<String, PrimitiveVariantData> entry :
                requestProperties.entrySet()) {
                conn.setRequestHeader(entry.getKey(),
                        entry.getValue().stringValue());
            }
        }

        // The charset is appended to the content type; the defaults give
        // "application/x-www-form-urlencoded; charset = UTF-8".
        String targetContentType = contentType + "; charset = " + encoding;
        // Seconds converted to milliseconds, as in the other HTTP helpers.
        conn.setReadTimeout(timeout * 1000);
        action.log(LogLevel.DEBUG, "Post Action: executed initial post.");

        URLConnection urlConn = null;
        int statusCode = -1;
        String resp = "";
        String stat = "";
        XMLDataType xmlOutput = null;
        boolean commError = false;

        // The PI flag is set only when true, so a false input leaves the connection's own default.
        if(isPiPost) {
            conn.setPostingToPI(isPiPost);
        }

        try{
            // The request, including the post body, is sent here. If this throws, the status stays
            // -1, the body text is the exception message and the call is flagged as a
            // communication error.
            urlConn = conn.createConnection(url, targetContentType,
                postData);
        }
        catch (Exception e) {
            action.log(LogLevel.ERROR,
                "Post Action: error occured while trying to connect to the " +
                "server", e);
            // An empty XML value keeps ReturnAsXML non-null on connection failure.
            xmlOutput = new XMLDataType();
            resp = e.getMessage();
            urlConn = null;
            commError = true;
        }

        if (urlConn != null) {
            // The status is read only when a connection exists, so a failed connect always reports
            // -1.
            statusCode = conn.getStatusCode();

            // A 503 marks a communication error, so httpPost throws for it after writing the
            // outputs.
            if (statusCode == 503) {
                commError = true;
            }

            stat = conn.getStatusMessage();

            try {
                // If the body cannot be read, the failure is logged and resp stays "", so the XML
                // conversion below is skipped.
                resp = conn.getResponseAsString(urlConn);
            }
            catch (IOException e) {
                action.log(LogLevel.ERROR, "Post Action: " +
                    "Unable to get response from URL.", e);
            }

            // The body is parsed only when conversion is on and there is text. Non-XML text gives
            // an empty XMLDataType rather than an error.
            if (convertToXML && resp != null && !resp.equals("")) {
                try {
                    XMLDataType newxml = new XMLDataType();
                    newxml.assignXml(resp);
                    xmlOutput = newxml;
                }
                catch (Exception ex) {
                    xmlOutput = new XMLDataType();
                }
            }
            else {
                xmlOutput = new XMLDataType();
            }

            if (resp == null) {
                action.log(LogLevel.WARN, "Post Action: Response body was " +
                    "null.");
            }

            // Statuses below 400 or from 600 up count as success here. For example 302 succeeds,
            // while 404 and 503 fail. This local flag only controls the FatalError lookup and the
            // debug log.
            boolean succeeded = statusCode != -1 &&
                                (statusCode < 400 || statusCode >= 600);

            // For a failed status whose body parsed as a Rowsets document with a FatalError node,
            // that node's text becomes LastErrorMessage.
            if (!succeeded && resp != null && !resp.equals("") &&
               xmlOutput.selectSingleNode("Rowsets/FatalError") != null) {
                action.setActionResult("LastErrorMessage", xmlOutput
                    .selectSingleNode("Rowsets/FatalError").getTextContent());
            }

            if (action.getLevel() == LogLevel.DEBUG) {
                action.log(LogLevel.DEBUG, "HTTP Post:"+ succeeded + " statusText:" +
                	stat + " statusCode:" + statusCode);
            }
        }

        // The response carries -1 and an empty status text when the connection could not be made.
        return new PostResponse(statusCode, stat, resp, xmlOutput, commError);
    }
    /**
     * Web Scraper Action.
     *
     * @param action
     * @param source
     * @param pattern
     * @return true if successful, otherwise false.
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(
        name = "WebScraper",
        icon = "/com/sap/xmii/xacute/actions/resources/icons/WebScraper.png"
    )
    @Outputs(names={"Output", "LastErrorMessage"},
            types={VariantDataTypes.XML, VariantDataTypes.STRING})
    @MimicLegacyConfiguration(actionClass=WebScraper.class)
    public static boolean htmlScrape(IActionInstance action,
                                    @Input(name="Source") String source,
                                        @Input(name="Pattern") String pattern)
            throws InvalidVariableException, DataConversionException
    {
        // Parses a source string with a pattern in which {Name} marks a field, {WS} marks optional
        // whitespace and other text is used as regex. It returns a Rowset with one row per match.
        // For example, the pattern "<b>{Name}</b>{WS}{Value}" applied to "<b>Temp</b> 21" gives
        // one row with Name=Temp and Value=21. Success needs at least one match with at least one
        // token.
        boolean succeeded = false;
        String errorMessage = "";

        try {
            // Token names are collected in pattern order; index i here must line up with group t i
            // in the built regex.
            List<String> alTokens = new ArrayList<String>();

            // Store all the tokens
            Pattern p = Pattern.compile(WEB_SCRAPER_TOKEN_REGEX,
                                            Pattern.CASE_INSENSITIVE);

            Matcher m = p.matcher(pattern);
            // The document is created with the current time as both of its times, and one rowset
            // receives both the column metadata and the rows.
            Document doc = IllumXmlUtilities.createBasicDocument(
                                                LHUtilFunctions.now(),
                                                LHUtilFunctions.now());

            Element eRowset = IllumXmlUtilities.addRowset(doc);

            // Each non-WS token becomes a CHAR column, so the columns follow the order of the
            // tokens in the pattern.
            while (m.find())
            {
              // Group 1 is the name inside the braces; a token written twice gets two columns with
              // the same name.
              String sToken = m.group(1);

               // Ignore white spaces
               if (sToken.equals("WS"))
                   continue;

               // Create the metadata
               IllumXmlUtilities.addMetaDataItem(doc, eRowset, sToken, sToken,
                                                 Types.CHAR, 0.0,
                                                 1.0);

               // Add to the array of tokens
               alTokens.add(sToken);
            }

            // Convert the output
            String[] sTokens = alTokens.toArray(new String[0]);

            // Replace all {WS} by white spaces
            String sRegexExpression = LHUtilFunctions.stringReplace(pattern,
                                                        "{WS}", "\\s*");

            // After {WS} has been replaced, every remaining opening brace is rewritten into a
            // capturing group, one at a time.
            int nStartPos = sRegexExpression.indexOf("{");
            int nEndPos = 0;
            int nToken = 0;

            // Build the regex expression: a token's group is named t and the token's index, so that
            // other brace pairs and groups of the pattern itself shift no column
            while (nStartPos >= 0)
            {
                 // If an opening brace has no closing brace after it, the loop stops and the rest
                 // of the expression is kept as it stands.
                 nEndPos = sRegexExpression.indexOf("}", nStartPos + 1);

                 if (nEndPos > 0)
                 {
                    // Only brace pairs that match the token regex get a named group t0, t1 and so
                    // on; other brace pairs become plain groups. So {A}x{B} becomes groups t0 and
                    // t1.
                    String sGroup = sRegexExpression.substring(nStartPos, nEndPos + 1).matches(WEB_SCRAPER_TOKEN_REGEX)
                                       ? "(?<t" + nToken++ + ">" : "(";
               	    sRegexExpression = sRegexExpression.substring(0,
                                                            nStartPos) +
                                       sGroup + "[\\x20-\\uF00C]+)" +
                                       sRegexExpression.substring(nEndPos +
                                                            1);
               	    // The search starts again from the beginning, because the replacement has
               	    // removed the brace just handled and shifted later positions.
               	    nStartPos = sRegexExpression.indexOf("{");
               }
               else
                   nStartPos = -1;
            }

            // Create the pattern
            Pattern pData = Pattern.compile(sRegexExpression,
                                                Pattern.CASE_INSENSITIVE);

            // Matches are found one after another without overlapping, and each match adds one
            // row.
            Matcher mData = pData.matcher(source);

            // Add the data
            while (mData.find())
            {
                // Each row gets one item per collected token, read from that token's named group.
                int nGroups = sTokens.length;
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);

                for (int i = 0; i < nGroups; i++ )
                {
                    // Looking a group up by name throws if the regex has no group with that name;
                    // the outer catch turns that into a false result.
                    IllumXmlUtilities.addItem(doc, eRow, sTokens[i],
                                      mData.group("t" + i));
                    succeeded = true;
                }
            }

            // Output is set before the no-match check, so an empty rowset is still returned when
            // nothing matched.
            action.setActionResult("Output", new XMLDataType(doc, false, false));

            // No match, or a pattern with no tokens, is reported as an error message but not
            // thrown.
            if (!succeeded) {
                action.log(LogLevel.ERROR, "WebScraper Error: No Match Found");
                errorMessage = "WebScraper Error: No Match Found";
            }
        }
        catch (Exception ex) {
            action.log(LogLevel.ERROR, "WebScraper error: " + ex.getMessage(), ex);
            errorMessage = ex.getMessage();
        }
        
        action.setActionResult("LastErrorMessage", errorMessage);
        return succeeded;
    }

    /**
     * Builds a sample XML document for configuration by having the XmlProxy service fetch
     * SourceUrl. It passes the credential alias and the timeout in milliseconds. It returns the
     * raw response text and throws when the response is a Rowsets document with a FatalError.
     */
    public static String generateSampleDocument(ServiceConnection conn,
					            IActionConfiguration configuration)
       throws Exception {
        // All three values come from the static configuration, not from runtime inputs.
        String source = configuration.getStaticInput("SourceUrl").stringValue();
        int timeout = configuration.getStaticInput("Timeout").intValue();
        String credentialAlias = configuration.getStaticInput("CredentialAlias").stringValue();
	
	StringBuffer sParams = new StringBuffer();

        // An empty source URL throws LHException before any service call.
        if (StringUtil.isNullOrEmpty(source)) {
            throw new LHException("NO_URL_SPECIFIED");
        }
        
        if (StringUtil.isNullOrEmpty(source)) {
            throw new LHException("NO_URL_SPECIFIED");
        }
		       
        //call the 'XmlProxy' service
		LHUtilFunctions.appendQueryParam(sParams,"SourceURL", source);
		// CredentialAlias is added only when one is configured, so the proxy then gets no alias
		// parameter.
		if(!StringUtil.isNullOrEmpty(credentialAlias)) {
			LHUtilFunctions.appendQueryParam(sParams,"CredentialAlias", credentialAlias);
		}
		// Converted to milliseconds here: a Timeout of 60 is sent as 60000.
		LHUtilFunctions.appendQueryParam(sParams,"Timeout", new Integer(timeout*1000).toString());
									
		// The query string is sent as the post body to the named service.
		String content = ClientCatalogUtilities.postServiceConnection(conn, "XmlProxy", sParams.toString());
										  
		if(!StringUtil.isNullOrEmpty(content))
		{
			Document doc = null;
			// A response that is not XML is not an error here: the parse failure is ignored and
			// the raw content is returned.
			try{
				doc = XMLHandler.createDocument(content);
			}catch(Exception e){}
			
			if(doc != null)
			{
				XMLDataType xml = new XMLDataType(doc);
				// A FatalError anywhere under Rowsets is turned into an exception carrying its
				// text.
				Node node = xml.selectSingleNode("//Rowsets/FatalError");
				if(node != null)
				{
					String error = XMLHandler.getTextContent(node);
					throw new Exception(error);
				}
			}
		}
		
   		// Returns the response unchanged; it may be empty or null when the service returned
   		// nothing.
   		return content;
	}
	
	/**
	 * Returns the Credential for a given alias, or null if no alias is given.
	 * @throws Exception if the alias is given but no credential is found
	 */
    public static Credential getCredentials(String alias, IActionInstance action) throws Exception
    {
    	Credential credential = null;
        // An empty alias skips the lookup and returns null; callers use this null to fall back to
        // explicit user and password inputs.
        if(!StringUtil.isNullOrEmpty(alias))
        {
            try
            {
            	// The lookup is limited to BLS credentials and is made on behalf of the action's
            	// user.
            	credential = CredentialStoreManager.lookup(alias, CredentialType.BLS, action.getUser());
            	// A missing alias is logged and recorded in LastErrorMessage before the throw
            	// below.
            	if (credential == null)
            	{
            		if (action != null)
            		{
	            	    if (action.isLevelActive(LogLevel.ERROR))
            			   action.log(LogLevel.ERROR, "Credential alias '" + alias + "' does not exist");
	            	    action.setActionResult("LastErrorMessage", "Credential alias '" + alias + "' does not exist");
            		}
            	}
            }
            catch (Exception e)
            {
            	// A lookup exception is not rethrown: the message is recorded only when ERROR
            	// logging is active, and the shared throw below runs after it.
            	if (action != null)
            	{
					if (action.isLevelActive(LogLevel.ERROR))
					{
						action.log(LogLevel.ERROR, "Unable to load credentials for alias " + alias);
						action.setActionResult("LastErrorMessage", "Unable to load credentials for alias " + alias);
					}
            	}
            }
            
            // For a non-empty alias this method never returns null: a missing alias and a failed
            // lookup both end in NoCredentialPermissionException with the alias as argument.
            if (credential == null)
            	throw new NoCredentialPermissionException("CREDENTIAL_NOT_FOUND", new Object[] { alias });
        }
        
        return credential;
    }
}
