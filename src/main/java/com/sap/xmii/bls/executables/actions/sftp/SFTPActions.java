/*
 * Runs five SFTP operations as business-logic actions through JSch: download, upload, folder
 * listing, file delete and directory create. Each action first resolves connection properties and
 * a credential, either from stored aliases or from its direct inputs. It then creates a JSch
 * session, passes it to manageJSCHAuthorization to pick key-store, certificate-file or password
 * authentication, optionally routes it through the system HTTP proxy, connects and opens an "sftp"
 * channel. Failures inside that work are caught, reported through the action log and mostly
 * through the LastErrorMessage output, and turn into a false return. The channel and session are
 * closed in finally blocks.
 */
package com.sap.xmii.bls.executables.actions.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.sap.engine.interfaces.keystore.KeystoreManager;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.bls.executables.actions.sftp.dialogs.SFTPCreateDirectoryDialog;
import com.sap.xmii.bls.executables.actions.sftp.dialogs.SFTPDeleteFileDialog;
import com.sap.xmii.bls.executables.actions.sftp.dialogs.SFTPFileDialog;
import com.sap.xmii.bls.executables.actions.sftp.dialogs.SFTPGetFileListDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.FTPConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFTPActions {

  /**
   * Class-level logger, written to only when closing a stream, channel or session fails; failures
   * of the actions themselves go to the action's own log through action.log.
   */
  private static final Logger LOG = new Logger(SFTPActions.class, LogCategory.EVENT);

  /**
   * Channel type passed to Session.openChannel; JSch returns a ChannelSftp for it, which is why
   * each action casts the channel.
   */
  public static final String SFTP_TYPE = "sftp";

  public static final String FILE_LIST = "FileList";
  public static final String CONN_PROP_ALIAS = "ConnPropAlias";
  public static final String CREDENTIAL_ALIAS = "CredentialAlias";
  public static final String FTP_SERVER = "FTPServer";
  public static final String FTP_PORT = "FTPPort";
  public static final String TIMEOUT = "Timeout";
  public static final String KNOWN_HOSTS = "KnownHosts";
  public static final String FTP_USER = "FTPUser";
  public static final String FTP_PASSWORD = "FTPPassword";
  public static final String REMOTE_FOLDER = "RemoteFolder";
  public static final String REMOTE_PARENT_FOLDER = "RemoteParentFolder";
  public static final String REMOTE_FILE = "RemoteFile";
  public static final String LOCAL_FILE = "LocalFile";
  public static final String FILE_MASK = "Mask";
  public static final String KEYSTORE_NAME = "KeyStoreName";
  public static final String CERTIFICATE_NAME = "CertificateName";
  public static final String ENC_KEY_TYPE = "EncodedKeyType";
  public static final String PRIVATE_KEY_NAME = "PrivateKeyName";
  public static final String USE_SECURE_STORE = "UseSecureStore";
  public static final String FORCE_FOLDER_CHG = "ForceFolderChange";
  public static final String USE_SERVER_PROXY = "UseServerProxy";
  public static final String TRACE = "Trace";
  public static final String LAST_ERROR_MESSAGE = "LastErrorMessage";

  /**
   * X_509 is the default for EncodedKeyType, and manageJSCHAuthorization compares the input
   * against these two strings to choose how the key file is wrapped.
   */
  public static final String X_509 = "X.509";
  public static final String PKCS8 = "PKCS #8";
  /**
   * The two EncodedKeyType values manageJSCHAuthorization recognizes; any other value given
   * together with a key name adds no key bytes and only logs under trace.
   */
  public static final String[] ENCODED_KEY_TYPES = { X_509, PKCS8 };

  /**
   * Downloads RemoteFile from the remote folder into LocalFile. It returns true only after
   * ChannelSftp.get has written the whole file; every caught failure returns false with a message
   * in LastErrorMessage.
   */
  @Action(name = "SFTPGet", icon = "/com/sap/xmii/bls/executables/actions/sftp/icons/FTPGet.png")
  @Outputs(names = { LAST_ERROR_MESSAGE }, types = { VariantDataTypes.STRING })
  @ConfigurationDialog(dialogClass = SFTPFileDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean get(IActionInstance action,
                            @Input(name = CONN_PROP_ALIAS, defaultValue = "") String connAlias,
      @Input(name = CREDENTIAL_ALIAS, defaultValue = "") String credentialAlias,
      @Input(name = FTP_SERVER, defaultValue = "") String server,
                            @Input(name = FTP_PORT, defaultValue = "22") int port,
                            @Input(name = TIMEOUT, defaultValue = "60") int timeout,
      @Input(name = KNOWN_HOSTS, defaultValue = "") String knownHosts,
      @Input(name = FTP_USER, defaultValue = "") String user,
      @Input(name = FTP_PASSWORD) PasswordData password,
      @Input(name = REMOTE_FOLDER, defaultValue = "") String folder,
      @Input(name = REMOTE_FILE, defaultValue = "") String remotefile,
      @Input(name = LOCAL_FILE, defaultValue = "") String localfile,
      @Input(name = KEYSTORE_NAME, defaultValue = "") String keystoreName,
      @Input(name = CERTIFICATE_NAME, defaultValue = "") String certificateName,
      @Input(name = ENC_KEY_TYPE, defaultValue = X_509) String encodedKeyType,
      @Input(name = PRIVATE_KEY_NAME, defaultValue = "") String keyName,
      @Input(name = USE_SECURE_STORE, defaultValue = "true") boolean useSecureStore,
      @Input(name = FORCE_FOLDER_CHG, defaultValue = "false") boolean forceFolderChange,
      @Input(name = USE_SERVER_PROXY, defaultValue = "false") boolean useSvrProxy,
      @Input(name = TRACE, defaultValue = "false") boolean trace) throws Exception {

    // A fresh JSch per call keeps identities and known hosts added below private to this one
    // action run.
    JSch jsch = new JSch();
    // A stored connection alias, when it resolves, overrides the FTPServer and FTPPort inputs; see
    // getFTPConnectionProperties.
    FTPConnProperties props = getFTPConnectionProperties(connAlias, server, port, true, action);
    Credential credential = getCredentials(credentialAlias, user, password, action);

    boolean succeeded = false;
    Session session = null;
    try {
        // The known-hosts file is read from the file store through DBFileActionHandler, and it
        // must be loaded before connect so that the host key can be checked against it.
        if (!knownHosts.equals("")) {
            jsch.setKnownHosts(DBFileActionHandler.getFileInputStream(knownHosts));
        }
        // Initializing the Session
        session = jsch.getSession(credential.getUsername(), props.getServer(), props.getPort());
        // Set the Authentication
        manageJSCHAuthorization(action, credential, jsch, useSecureStore, keystoreName, certificateName, encodedKeyType, keyName, session, trace);
        // Proxy settings come from the system properties, not from the action inputs.
        if (useSvrProxy) {
            if (trace) {
                action.log(LogLevel.DEBUG, "Use system configured proxy");
            }
            /* Use the system proxy for the connection */
            SystemProperties sysProps = SystemPropertyManager.getSystemProperties();
            // A blank or non-numeric proxy port makes parseInt throw NumberFormatException, which
            // the outer catch turns into a false result.
            ProxyHTTP proxy = new ProxyHTTP(sysProps.getProxyHost(), Integer.parseInt(sysProps.getProxyPort()));

            String proxyUser = sysProps.getProxyUserName();
            // Proxy authentication is added only when a proxy user name is configured; with an
            // empty name the proxy is used without credentials.
            if (!proxyUser.equals("")) {
                proxy.setUserPasswd(proxyUser, sysProps.getProxyUserPassword());
            }
            session.setProxy(proxy);
        }
        if (trace) {
            action.log(LogLevel.DEBUG, "Establishing Connection");
        }
        // With no known-hosts file, host key checking is off and any server key is accepted; with
        // one, JSch refuses hosts whose key is not listed in it. This must be set before
        // session.connect.
        session.setConfig("StrictHostKeyChecking", knownHosts.equals("") ? "no" : "yes");
        // Connecting
        session.connect(timeout);

        // Open SFTPChannel
        Channel channel = session.openChannel(SFTP_TYPE);
        // Opens the SFTP subsystem on the already authenticated session; version() reports the
        // protocol version negotiated with the server.
        channel.connect();
        ChannelSftp sftpChannel = (ChannelSftp) channel;
        if (trace) {
            action.log(LogLevel.INFO, "SFTPGet: SFTP Server Version: " + sftpChannel.version());
        }

        // Declared outside the inner try so the finally block can close it.
        OutputStream fs = null;
        try {
            if (trace) {
                action.log(LogLevel.DEBUG, "Retrieve File from SFTP Server");
            }

            // A missing input is signalled with StringIndexOutOfBoundsException so that the first
            // outer catch reports it. Example: folder "" gives LastErrorMessage "SFTPGet: Error
            // while retreiving as Remote Folder name is missing".
            if (folder.isEmpty()) {
                throw new StringIndexOutOfBoundsException("Remote Folder name is missing");
            }

            // && binds tighter than ||, so cd runs when the folder is neither "" nor ".", or
            // whenever ForceFolderChange is true. Example: folder "." with force false stays in
            // the login directory, and with force true it calls cd(".").
            if (!folder.equals("") && !folder.equals(".") || forceFolderChange) {
                // Change to the remote folder
                sftpChannel.cd(folder);
            }

            // A missing local path uses FileNotFoundException so that the second outer catch
            // reports it with its own prefix.
            if (localfile.isEmpty()) {
                throw new FileNotFoundException("Local file path is missing");
            }
            if (remotefile.isEmpty()) {
                throw new StringIndexOutOfBoundsException("Remote File path is missing");
            }

            // The local target is opened only after all inputs are checked, so a rejected call
            // creates no output stream.
            fs = DBFileActionHandler.getFileOutputStream(localfile);
            // The remote file name is resolved against the current remote directory, which is the
            // folder entered by cd above when that ran.
            sftpChannel.get(remotefile, fs);
            succeeded = true;

            if (!succeeded && trace) {
                action.log(LogLevel.INFO, "SFTPGet: File " + remotefile + " in folder " + folder + " could not be retrieved.");
            }
            // Cleanup
            fs.flush();
        }
        finally {
            // Each cleanup step has its own try so that a failure in one, including a close on a
            // stream that was never opened, is only logged and the later steps still run.
            try {
                fs.close();
            }
            catch (Exception closeEx) {
                LOG.error("Error while closing outputstream " + closeEx.getStackTrace());
            }

            try {
                sftpChannel.exit();
            }
            catch (Exception exitEx) {
                LOG.error("Error while exiting SFTP channel " + exitEx.getStackTrace());
            }

            try {
                session.disconnect();
            }
            catch (Exception disconnectEx) {
                LOG.error("Error while closing sessoin " + disconnectEx.getStackTrace());
            }
        }
    }
    catch (StringIndexOutOfBoundsException sx) {
        succeeded = false;
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPGet: Error while retreiving as " + sx.getLocalizedMessage());
        action.log(LogLevel.ERROR, "SFTPGet: Error while retreiving as " + sx.getLocalizedMessage());
    }
    catch (FileNotFoundException ex) {
        succeeded = false;
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPGet: Error while retreiving SFTP file, as " + ex.getLocalizedMessage());
        action.log(LogLevel.ERROR, "SFTPGet: Error while retreiving SFTP file, as " + ex.getLocalizedMessage());
    }
    catch (Exception e) {
        succeeded = false;
        
        // The general failure message names both the remote file and the folder, for example an
        // SFTP "No such file" error from get.
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPGet: Error while retreiving SFTP file " + remotefile + " from folder " + folder + ". " + e.getLocalizedMessage());

        action.log(LogLevel.ERROR, "SFTPGet: Error while retreiving SFTP file " + remotefile + " from folder " + folder + ". " + e.getLocalizedMessage());
    }  
    // false on every caught failure, true only when the transfer finished.
    return succeeded;   
  }

  /**
   * Uploads LocalFile from the file store to RemoteFile in the remote folder. It follows the same
   * connect sequence as get, but validation and transfer errors are caught by an inner try while
   * the channel is still open.
   */
  @Action(name = "SFTPPut", icon = "/com/sap/xmii/bls/executables/actions/sftp/icons/FTPPut.png")
  @Outputs(names = { LAST_ERROR_MESSAGE }, types = { VariantDataTypes.STRING })
  @ConfigurationDialog(dialogClass = SFTPFileDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean put(IActionInstance action,
                            @Input(name = CONN_PROP_ALIAS) String connAlias,
                            @Input(name = CREDENTIAL_ALIAS) String credentialAlias,
                            @Input(name = FTP_SERVER) String server,
                            @Input(name = FTP_PORT, defaultValue = "22") int port,
                            @Input(name = TIMEOUT, defaultValue = "60") int timeout,
                            @Input(name = KNOWN_HOSTS, defaultValue = "") String knownHosts,
                            @Input(name = FTP_USER) String user,
                            @Input(name = FTP_PASSWORD) PasswordData password,
                            @Input(name = REMOTE_FOLDER) String folder,
                            @Input(name = REMOTE_FILE) String remotefile,
                            @Input(name = LOCAL_FILE) String localfile,
                            @Input(name = KEYSTORE_NAME) String keystoreName,
                            @Input(name = CERTIFICATE_NAME) String certificateName,
                            @Input(name = ENC_KEY_TYPE, defaultValue = X_509) String encodedKeyType,
                            @Input(name = PRIVATE_KEY_NAME, defaultValue = "") String keyName,
                            @Input(name = USE_SECURE_STORE, defaultValue = "true") boolean useSecureStore,
                            @Input(name = FORCE_FOLDER_CHG, defaultValue = "false") boolean forceFolderChange,
                            @Input(name = USE_SERVER_PROXY, defaultValue = "false") boolean useSvrProxy,
                            @Input(name = TRACE, defaultValue = "false") boolean trace) throws Throwable {

    JSch jsch = new JSch();
    // passiveMode is passed as true; the same alias-over-input rule as in get applies.
    FTPConnProperties props = getFTPConnectionProperties(connAlias, server, port, true, action);
    Credential credential = getCredentials(credentialAlias, user, password, action);

    Session session = null;
    boolean succeeded = false;
    try {
        if (!knownHosts.equals("")) {
            jsch.setKnownHosts(DBFileActionHandler.getFileInputStream(knownHosts));
        }
        session = jsch.getSession(credential.getUsername(), props.getServer(), props.getPort());
        // Authentication must be configured on jsch and the session before session.connect below,
        // which uses it.
        manageJSCHAuthorization(action, credential, jsch, useSecureStore, keystoreName, certificateName, encodedKeyType, keyName, session, trace);
        if (useSvrProxy) {
            /* Use the system proxy for the connection */
            SystemProperties sysProps = SystemPropertyManager.getSystemProperties();
            ProxyHTTP proxy = new ProxyHTTP(sysProps.getProxyHost(), Integer.parseInt(sysProps.getProxyPort()));

            String proxyUser = sysProps.getProxyUserName();
            if (!proxyUser.equals("")) {
                proxy.setUserPasswd(proxyUser, sysProps.getProxyUserPassword());
            }
            session.setProxy(proxy);
        }
        // Host key checking is strict only when a known-hosts file was given, the same rule as in
        // get.
        session.setConfig("StrictHostKeyChecking", knownHosts.equals("") ? "no" : "yes");
        session.connect(timeout);

        // Open SFTPChannel
        Channel channel = session.openChannel(SFTP_TYPE);
        channel.connect();
        ChannelSftp sftpChannel = (ChannelSftp) channel;
        if (trace) {
            action.log(LogLevel.INFO, "SFTPPut: SFTP Server Version: " + sftpChannel.version());
        }

        // Held outside the try so the finally block can close the local file stream.
        InputStream is = null;
        try {
            // Changing the current directory to the user input
            if (folder.isEmpty()) {
                throw new StringIndexOutOfBoundsException("Remote Folder name is missing");
            }

            // Same precedence rule as in get: cd runs unless the folder is "." (or empty), or
            // whenever ForceFolderChange is set.
            if (!folder.equals("") && !folder.equals(".") || forceFolderChange) {
                sftpChannel.cd(folder);
            }

            if (localfile.isEmpty()) {
                throw new FileNotFoundException("Check Local file path is missing");
            }

            if (remotefile.isEmpty()) {
                throw new StringIndexOutOfBoundsException("Remote File path is missing");
            }
            is = DBFileActionHandler.getFileInputStream(localfile);
            // ChannelSftp.put with an InputStream and no mode uses JSch's overwrite mode, so an
            // existing remote file of that name is replaced.
            sftpChannel.put(is, remotefile);

            succeeded = true;
        }
        catch (StringIndexOutOfBoundsException sx) {
            succeeded = false;
            action.setActionResult(LAST_ERROR_MESSAGE, "SFTPPut: Error while putting as" + sx.getLocalizedMessage());
            action.log(LogLevel.ERROR, "SFTPPut: Error while putting as" + sx.getLocalizedMessage());
        }
        catch (FileNotFoundException ex) {
            succeeded = false;
            action.setActionResult(LAST_ERROR_MESSAGE, "SFTPPut: Error while putting SFTP file,as " + ex.getLocalizedMessage());
            action.log(LogLevel.ERROR, "SFTPPut: Error while putting SFTP file, as " + ex.getLocalizedMessage());
        }
        catch (Exception e) {
            succeeded = false;
            action.log(LogLevel.ERROR, "SFTP Put Failed: " + e.getLocalizedMessage());
        }
        finally {
            // Closes the input stream, exits the channel and disconnects the session, each guarded
            // so one failure does not skip the rest.
            try {
                is.close();
            }
            catch (Exception closeEx) {
                LOG.error("Error while closing inputstream " + closeEx.getStackTrace());
            }

            try {
                sftpChannel.exit();
            }
            catch (Exception exitEx) {
                LOG.error("Error while closing sftp channel " + exitEx.getStackTrace());
            }

            try {
                session.disconnect();
            }
            catch (Exception disconnectEx) {
                LOG.error("Error while closing session " + disconnectEx.getStackTrace());
            }
        }

        // Reached after cleanup; only with Trace set does a failed upload add this extra info
        // line.
        if (!succeeded && trace) {
            action.log(LogLevel.INFO, "SFTPPut: File " + localfile + " in folder " + folder + " could not be put on server.");
        }
    }
    catch (Exception e) {
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPPut: Error while putting file " + localfile + " from folder " + folder + ", " + e.getLocalizedMessage());
        action.log(LogLevel.ERROR, "SFTPPut: Error while putting file " + localfile + " from folder " + folder + ", " + e.getLocalizedMessage());
    }  
    return succeeded;
  }

  /**
   * Lists the remote folder and returns it as an XML rowset in FileList, with columns Name, Date,
   * Size and FullPath, optionally filtered by a file-name mask.
   */
  @Action(name = "SFTPGetFileList", icon = "/com/sap/xmii/bls/executables/actions/sftp/icons/FTPGetFileList.png", referenceDocumentGenerator = SFTPGetFileListDialog.class)
  @Outputs(names = { LAST_ERROR_MESSAGE, FILE_LIST }, types = { VariantDataTypes.STRING, VariantDataTypes.XML })
  @ConfigurationDialog(dialogClass = SFTPGetFileListDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean list(IActionInstance action,
                             @Input(name = CONN_PROP_ALIAS) String connAlias,
                             @Input(name = CREDENTIAL_ALIAS) String credentialAlias,
                             @Input(name = FTP_SERVER) String server,
                             @Input(name = FTP_PORT, defaultValue = "22") int port,
                             @Input(name = TIMEOUT, defaultValue = "60") int timeout,
                             @Input(name = KNOWN_HOSTS, defaultValue = "") String knownHosts,
                             @Input(name = FTP_USER) String user,
                             @Input(name = FTP_PASSWORD) PasswordData password,
                             @Input(name = REMOTE_FOLDER) String folder,
                             @Input(name = FILE_MASK) String mask,
                             @Input(name = KEYSTORE_NAME) String keystoreName,
                             @Input(name = CERTIFICATE_NAME) String certificateName,
                             @Input(name = ENC_KEY_TYPE, defaultValue = X_509) String encodedKeyType,
                             @Input(name = PRIVATE_KEY_NAME, defaultValue = "") String keyName,
                             @Input(name = USE_SECURE_STORE, defaultValue = "true") boolean useSecureStore,
                             @Input(name = FORCE_FOLDER_CHG, defaultValue = "false") boolean forceFolderChange,
                             @Input(name = USE_SERVER_PROXY, defaultValue = "false") boolean useSvrProxy,
                             @Input(name = TRACE, defaultValue = "false") boolean trace) throws Exception {

    JSch jsch = new JSch();
    FTPConnProperties props = getFTPConnectionProperties(connAlias, server, port, true, action);
    Credential credential = getCredentials(credentialAlias, user, password, action);

    boolean succeeded = false;
    Session session = null;
    // Declared outside the try so both the catch and the finally can exit the channel.
    ChannelSftp sftpChannel = null;
    // Full path of the entry currently being added, built from the folder input and the entry
    // name.
    String fp = null;
    try {
        if (!knownHosts.equals("")) {
            jsch.setKnownHosts(DBFileActionHandler.getFileInputStream(knownHosts));
        }

        // Initializing the Session
        session = jsch.getSession(credential.getUsername(), props.getServer(), props.getPort());

        // Set the Authentication
        manageJSCHAuthorization(action, credential, jsch, useSecureStore, keystoreName, certificateName, encodedKeyType, keyName, session, trace);
        if (useSvrProxy) {
            /* Use the system proxy for the connection */
            SystemProperties sysProps = SystemPropertyManager.getSystemProperties();
            ProxyHTTP proxy = new ProxyHTTP(sysProps.getProxyHost(), Integer.parseInt(sysProps.getProxyPort()));

            String proxyUser = sysProps.getProxyUserName();
            if (!proxyUser.equals("")) {
                proxy.setUserPasswd(proxyUser, sysProps.getProxyUserPassword());
            }
            session.setProxy(proxy);
        }

        session.setConfig("StrictHostKeyChecking", knownHosts.equals("") ? "no" : "yes");
        session.connect(timeout);

        // Open SFTPChannel
        Channel channel = session.openChannel(SFTP_TYPE);
        channel.connect();
        sftpChannel = (ChannelSftp) channel;
        if (trace) {
            action.log(LogLevel.INFO, "SFTPGetFileList: SFTP Server Version: " + sftpChannel.version());
        }

        // The folder is required here; ls takes the path directly instead of changing directory
        // first.
        if (folder.isEmpty()) {
            throw new StringIndexOutOfBoundsException("Folder name is missing");
        }

        // JSch returns a Vector of ChannelSftp.LsEntry, one per directory entry reported by the
        // server.
        Vector fileList = sftpChannel.ls(folder);
        Document doc = null;
        Element eRowset = null, eRow = null;
        // Builds the rowset document with the current time as both of its time arguments.
        doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
        eRowset = IllumXmlUtilities.addRowset(doc);
        // Declares the four columns in the order the rows below fill them.
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Name", "Name", Types.CHAR, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Date", "Date", Types.TIMESTAMP, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Size", "Size", Types.INTEGER, 0.0, 100.0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "FullPath", "FullPath", Types.CHAR, 0.0, 0.0);

        if (fileList != null) {
            if (trace) {
                action.log(LogLevel.INFO, "SFTPGetFileList: Number of files: " + fileList.size());
            }
            Iterator iter = fileList.iterator();
            ChannelSftp.LsEntry currFile = null;
            String currFileName = "";
            while (iter.hasNext()) {
                currFile = (ChannelSftp.LsEntry) iter.next();
                currFileName = currFile.getFilename();
                // Avoids a doubled separator. Example: folder "/data" or "/data/" with entry
                // "a.csv" both give "/data/a.csv".
                if (folder.endsWith("/"))
                    fp = folder + currFileName;
                else
                    fp = folder + "/" + currFileName;
                if (trace) {
                    action.log(LogLevel.INFO, "SFTPGetFileList: Found file: " + currFileName);
                }
                // An empty mask or "*" lists every entry. Any other mask is a case-insensitive
                // regular expression matched with find, so "csv" keeps both "Report.CSV" and
                // "csvdata.txt". A glob such as "*.txt" is not a valid regex and throws
                // PatternSyntaxException, which the general catch reports.
                if (!mask.equals("") && !mask.equals("*")) {
                    Pattern p = Pattern.compile(mask, Pattern.CASE_INSENSITIVE);
                    if (p.matcher(currFileName).find()) {
                        eRow = IllumXmlUtilities.addRow(doc, eRowset);
                        IllumXmlUtilities.addItem(doc, eRow, "Name", currFileName);
                        // The Date column carries the entry's access time string from its SFTP
                        // attributes, and Size is its byte size.
                        IllumXmlUtilities.addItem(doc, eRow, "Date", currFile.getAttrs().getAtimeString());
                        IllumXmlUtilities.addItem(doc, eRow, "Size", Long.toString(currFile.getAttrs().getSize()));
                        IllumXmlUtilities.addItem(doc, eRow, "FullPath", fp);
                    }
                } else {
                    eRow = IllumXmlUtilities.addRow(doc, eRowset);
                    IllumXmlUtilities.addItem(doc, eRow, "Name", currFileName);
                    IllumXmlUtilities.addItem(doc, eRow, "Date", currFile.getAttrs().getAtimeString());
                    IllumXmlUtilities.addItem(doc, eRow, "Size", Long.toString(currFile.getAttrs().getSize()));
                    IllumXmlUtilities.addItem(doc, eRow, "FullPath", fp);
                }
            }
        } else {
            action.log(LogLevel.INFO, "SFTPGetFileList: No files retrieved.");
        }

        // Action Result
        action.setActionResult(FILE_LIST, new XMLDataType(doc));

        succeeded = true;
    }
    catch (StringIndexOutOfBoundsException sx) {
        succeeded = false;
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPGet: Error while retreiving as " + sx.getLocalizedMessage());
        action.log(LogLevel.ERROR, "SFTPGet: Error while retreiving as " + sx.getLocalizedMessage());
    }
    catch (Exception e) {      
        
        // Listing failures report the folder. The channel and session are closed here and again in
        // the finally block; each call is guarded so a repeat only logs.
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPGetFileList: Error while getting file list for folder " + folder + ", " + e.getLocalizedMessage());
        action.log(LogLevel.ERROR, "SFTPGetFileList: Error while getting file list for folder " + folder + ", " + e.getLocalizedMessage());

        try {
            sftpChannel.exit();
        }
        catch (Exception exitEx) {
            LOG.error("Error while closing session sftp channel " + exitEx.getStackTrace());
        }

        try {
            session.disconnect();
        }
        catch (Exception disconnectEx) {
            LOG.error("Error while closing session " + disconnectEx.getStackTrace());
        }
    }
    finally {
        //Cleanup
        try {
            // When the failure came before the channel or session existed, these calls fail on the
            // null reference and are only logged.
            sftpChannel.exit();
        }
        catch (Exception exitEx) {
            LOG.error("Error while closing session sftp channel " + exitEx.getStackTrace());
        }

        try {
            session.disconnect();
        }
        catch (Exception disconnectEx) {
            LOG.error("Error while closing session " + disconnectEx.getStackTrace());
        }
    }
    
    // true only when the XML result was set.
    return succeeded;
  }

  /**
   * Deletes RemoteFile from the remote folder after an optional cd; both the folder and the remote
   * file name must be non-empty.
   */
  @Action(name = "SFTPDeleteFile", icon =
                                          "/com/sap/xmii/bls/executables/actions/sftp/icons/FTPDeleteFile.png")
  @Outputs(names = { LAST_ERROR_MESSAGE }, types = { VariantDataTypes.STRING })
  @ConfigurationDialog(dialogClass = SFTPDeleteFileDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean delete(IActionInstance action,
                               @Input(name = CONN_PROP_ALIAS) String connAlias,
                               @Input(name = CREDENTIAL_ALIAS) String credentialAlias,
                               @Input(name = FTP_SERVER) String server,
                               @Input(name = FTP_PORT, defaultValue = "22") int port,
                               @Input(name = TIMEOUT, defaultValue = "60") int timeout,
                               @Input(name = KNOWN_HOSTS, defaultValue = "") String knownHosts,
                               @Input(name = FTP_USER) String user,
                               @Input(name = FTP_PASSWORD) PasswordData password,
                               @Input(name = REMOTE_FOLDER) String folder,
                               @Input(name = REMOTE_FILE) String remotefile,
                               @Input(name = KEYSTORE_NAME) String keystoreName,
                               @Input(name = CERTIFICATE_NAME) String certificateName,
                               @Input(name = ENC_KEY_TYPE, defaultValue = X_509) String encodedKeyType,
                               @Input(name = PRIVATE_KEY_NAME, defaultValue = "") String keyName,
                               @Input(name = USE_SECURE_STORE, defaultValue = "true") boolean useSecureStore,
                               @Input(name = FORCE_FOLDER_CHG, defaultValue = "false") boolean forceFolderChange,
                               @Input(name = USE_SERVER_PROXY, defaultValue = "false") boolean useSvrProxy,
                               @Input(name = TRACE, defaultValue = "false") boolean trace) throws Exception {

    JSch jsch = new JSch();
    FTPConnProperties props = getFTPConnectionProperties(connAlias, server, port, true, action);
    Credential credential = getCredentials(credentialAlias, user, password, action);

    boolean succeeded = false;
    Session session = null;
    // Declared outside the try so the catch and the finally can reach it.
    ChannelSftp sftpChannel = null;
    try {
        if (!knownHosts.equals("")) {
            jsch.setKnownHosts(DBFileActionHandler.getFileInputStream(knownHosts));
        }
        session = jsch.getSession(credential.getUsername(), props.getServer(), props.getPort());
        manageJSCHAuthorization(action, credential, jsch, useSecureStore, keystoreName, certificateName, encodedKeyType, keyName, session, trace);
        if (useSvrProxy) {
            /* Use the system proxy for the connection */
            SystemProperties sysProps = SystemPropertyManager.getSystemProperties();
            ProxyHTTP proxy = new ProxyHTTP(sysProps.getProxyHost(), Integer.parseInt(sysProps.getProxyPort()));

            String proxyUser = sysProps.getProxyUserName();
            if (!proxyUser.equals("")) {
                proxy.setUserPasswd(proxyUser, sysProps.getProxyUserPassword());
            }
            session.setProxy(proxy);
        }
        session.setConfig("StrictHostKeyChecking", knownHosts.equals("") ? "no" : "yes");
        session.connect(timeout);

        // Open SFTPChannel
        Channel channel = session.openChannel(SFTP_TYPE);
        channel.connect();
        sftpChannel = (ChannelSftp) channel;
        if (trace) {
            action.log(LogLevel.INFO, "SFTPDeleteFile: SFTP Server Version: " + sftpChannel.version());
        }

        // Missing inputs are signalled as StringIndexOutOfBoundsException and reported by the
        // first catch.
        if (folder.isEmpty()) {
            throw new StringIndexOutOfBoundsException("Remote Folder is missing");
        }

        if (remotefile.isEmpty()) {
            throw new StringIndexOutOfBoundsException("Remote File path is missing");
        }
        if (remotefile.equals("")) {
            if (trace) {
                action.log(LogLevel.INFO, "SFTPDeleteFile: Since no file is specified delete the folder " + folder);
            }
            sftpChannel.rmdir(folder);
        } else {
            if (trace) {
                action.log(LogLevel.INFO, "SFTPDeleteFile: Delete file " + remotefile + " from folder " + folder);
            }
            // Same cd rule as get and put; rm below then resolves the remote file name against the
            // directory entered here.
            if (!folder.equals("") && !folder.equals(".") || forceFolderChange) {
                sftpChannel.cd(folder);
            }
            sftpChannel.rm(remotefile);
        }

        succeeded = true;
    }
    catch (StringIndexOutOfBoundsException sx) {
        succeeded = false;
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPDeleteFile: Error while deleting as " + sx.getLocalizedMessage());
        action.log(LogLevel.ERROR, "SFTPDeleteFile: Error while deleting as " + sx.getLocalizedMessage());
    }
    catch (Exception e) {
        // Server-side delete errors, for example a file that does not exist, are reported here and
        // the connection is closed.
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPDeleteFile:  Error while deleting " + e.getLocalizedMessage());
        action.log(LogLevel.ERROR, "SFTPDeleteFile: Error while deleting " + e.getLocalizedMessage());

        try {
            sftpChannel.exit();
        }
        catch (Exception exitEx) {
            LOG.error("Error while closing sftpChannel " + exitEx.getStackTrace());
        }

        try {
            session.disconnect();
        }
        catch (Exception disconnectEx) {
            LOG.error("Error while closing session " + disconnectEx.getStackTrace());
        }
    }
    finally {
        // Runs after both catches and after success, so the connection is released in every case.
        try {
            sftpChannel.exit();
        }
        catch (Exception exitEx) {
            LOG.error("Error while closing sftpChannel " + exitEx.getStackTrace());
        }

        try {
            session.disconnect();
        }
        catch (Exception disconnectEx) {
            LOG.error("Error while closing session " + disconnectEx.getStackTrace());
        }
    }
    // true only after rm returned without error.
    return succeeded;
  }

  /**
   * Creates directory RemoteFolder under RemoteParentFolder. Both inputs are required, and an
   * error message of "Bad message" from the server is reported as the directory already existing.
   */
  @Action(name = "SFTPCreateDirectory", icon =
                                                  "/com/sap/xmii/bls/executables/actions/sftp/icons/FTPCreateDirectory.png")
  @Outputs(names = { LAST_ERROR_MESSAGE }, types = { VariantDataTypes.STRING })
  @ConfigurationDialog(dialogClass = SFTPCreateDirectoryDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean createDirectory(IActionInstance action,
                                        @Input(name = CONN_PROP_ALIAS) String connAlias,
                                        @Input(name = CREDENTIAL_ALIAS) String credentialAlias,
                                        @Input(name = FTP_SERVER) String server,
                                        @Input(name = FTP_PORT, defaultValue = "22") int port,
                                        @Input(name = TIMEOUT, defaultValue = "60") int timeout,
      @Input(name = KNOWN_HOSTS, defaultValue = "") String knownHosts,
      @Input(name = FTP_USER) String user,
      @Input(name = FTP_PASSWORD) PasswordData password,
      @Input(name = REMOTE_FOLDER) String folder,
      @Input(name = REMOTE_PARENT_FOLDER) String parent,
                                        @Input(name = KEYSTORE_NAME) String keystoreName,
                                        @Input(name = CERTIFICATE_NAME) String certificateName,
                                        @Input(name = ENC_KEY_TYPE, defaultValue = X_509) String encodedKeyType,
                                        @Input(name = PRIVATE_KEY_NAME, defaultValue = "") String keyName,
                                        @Input(name = USE_SECURE_STORE, defaultValue = "true") boolean useSecureStore,
                                        @Input(name = FORCE_FOLDER_CHG, defaultValue = "false") boolean forceFolderChange,
                                        @Input(name = USE_SERVER_PROXY, defaultValue = "false") boolean useSvrProxy,
                                        @Input(name = TRACE, defaultValue = "false") boolean trace) throws Exception {

    JSch jsch = new JSch();
    FTPConnProperties props = getFTPConnectionProperties(connAlias, server, port, true, action);
    Credential credential = getCredentials(credentialAlias, user, password, action);

    boolean succeeded = false;
    Session session = null;
    ChannelSftp sftpChannel = null;
    try {
        if (!knownHosts.equals("")) {
            jsch.setKnownHosts(DBFileActionHandler.getFileInputStream(knownHosts));
        }
        session = jsch.getSession(credential.getUsername(), props.getServer(), props.getPort());
        manageJSCHAuthorization(action, credential, jsch, useSecureStore, keystoreName, certificateName, encodedKeyType, keyName, session, trace);
        if (useSvrProxy) {
            /* Use the system proxy for the connection */
            SystemProperties sysProps = SystemPropertyManager.getSystemProperties();
            ProxyHTTP proxy = new ProxyHTTP(sysProps.getProxyHost(), Integer.parseInt(sysProps.getProxyPort()));

            String proxyUser = sysProps.getProxyUserName();
            if (!proxyUser.equals("")) {
                proxy.setUserPasswd(proxyUser, sysProps.getProxyUserPassword());
            }
            session.setProxy(proxy);
        }
        session.setConfig("StrictHostKeyChecking", knownHosts.equals("") ? "no" : "yes");
        session.connect(timeout);

        // Open SFTPChannel
        Channel channel = session.openChannel(SFTP_TYPE);
        channel.connect();
        sftpChannel = (ChannelSftp) channel;
        if (trace) {
            action.log(LogLevel.INFO, "SFTPDeleteFile: SFTP Server Version: " + sftpChannel.version());
        }

        // Both names are checked before any remote call, so a missing one creates nothing on the
        // server.
        if (folder.isEmpty()) {
            throw new StringIndexOutOfBoundsException("New Directory  is missing");
        }

        if (parent.isEmpty()) {
            throw new StringIndexOutOfBoundsException("Remote Parent Folder is missing");
        }

        // Enters the parent folder so that mkdir creates the new directory beneath it.
        if (!folder.equals("") && !folder.equals(".") || forceFolderChange) {
            sftpChannel.cd(parent);
        }

        // folder is resolved against the current remote directory. Example: parent "/in" and
        // folder "archive" create "/in/archive" when the cd above ran.
        sftpChannel.mkdir(folder);

        succeeded = true;
    }
    catch (StringIndexOutOfBoundsException sx) {
        succeeded = false;
        action.setActionResult(LAST_ERROR_MESSAGE, "SFTPCreateDirectory: Error while creating as " + sx.getLocalizedMessage());
        action.log(LogLevel.ERROR, "SFTPCreateDirectory: Error while creating as " + sx.getLocalizedMessage());
    }
    catch (Exception e) {
        // The server error text "Bad message", matched ignoring case, is reported as an existing
        // directory; a null message fails this test and takes the general branch.
        if ("Bad message".equalsIgnoreCase(e.getMessage())) {
            action.log(LogLevel.ERROR, "SFTPCreateDirectory: Error while creating directory " + e.getLocalizedMessage());
            action.setActionResult(LAST_ERROR_MESSAGE, "SFTPCreateDirectory: Error while creating directory as the directory already exists");
        } else {
            action.setActionResult(LAST_ERROR_MESSAGE, "SFTPCreateDirectory: Error while creating directory " + e.getLocalizedMessage());
            action.log(LogLevel.ERROR, "SFTPCreateDirectory: Error while creating directory " + e.getLocalizedMessage());
        }
    }
    finally {
        // Cleanup runs for success and for both failure kinds; null channel or session references
        // only produce a log entry.
        try {
            sftpChannel.exit();
        }
        catch (Exception exitEx) {
            LOG.error("Error while closing sftpChannel " + exitEx.getStackTrace());
        }

        try {
            session.disconnect();
        }
        catch (Exception disconnectEx) {
            LOG.error("Error while closing session " + disconnectEx.getStackTrace());
        }
    }
    // true only when mkdir returned without error.
    return succeeded;
  }

  // /////////////////////////////////////////////////////////
  // Utility Functions
  // /////////////////////////////////////////////////////////
  private static FTPConnProperties getFTPConnectionProperties(String alias, String server,
      int port, boolean passiveMode, ILogWriter writer) {
    // Resolves where to connect. A non-empty alias is looked up in the connection store as an FTP
    // connection. If the alias is empty, unknown or fails to load, a new property set is built
    // from the server and port inputs instead. Example: alias "" with port input 22 gives the
    // server input on port 22.
    FTPConnProperties props = null;
    if (!StringUtil.isNullOrEmpty(alias)) {
      try {
        props = (FTPConnProperties) ConnectionStoreManager.getConnProperties(alias,
                                                                             RemoteConnectionType.FTP);
        // An unknown alias is only logged; the fallback below still builds properties from the
        // direct inputs.
        if (props == null) {
          writer.log(LogLevel.ERROR, "Connection properties alias '" + alias + "' does not exist");
        }
      }
      catch (DAOException e) {
        writer.log(LogLevel.ERROR, "Unable to load connection properties for alias " + alias + "; "
            + e.getLocalizedMessage());
      }
    }
    // Covers all three cases: no alias, an alias that resolved to null, and a DAOException during
    // the lookup.
    if (props == null) {
      props = new FTPConnProperties();
      props.setServer(server);
      props.setPort(port);
      props.setPassiveMode(true);
    }
    return props;
  }

  /**
   * Resolves the login identity. A non-empty alias is looked up as a BLS credential on behalf of
   * the currently logged-in user; when that yields nothing, a Credential is built from the user
   * and password inputs. With an empty user name, the anonymous user and
   * PasswordData.ANONYMOUS_PASSWORD are used instead.
   */
  private static Credential getCredentials(String alias, String username, PasswordData password,
      ILogWriter writer) {
    Credential credential = null;
    if (!StringUtil.isNullOrEmpty(alias)) {
      try {
        // The lookup is made for the user currently logged in, taken from the UME authenticator,
        // so access to the alias depends on that user.
        credential = CredentialStoreManager.lookup(alias, CredentialType.BLS,
                                                   new User(UMFactory.getAuthenticator()
                                                       .getLoggedInUser()));
        if (credential == null) {
          writer.log(LogLevel.ERROR, "Credential alias '" + alias + "' does not exist");
        }
      }
      catch (Exception e) {
        writer.log(LogLevel.ERROR, "Unable to load credentials for alias " + alias + "; "
            + e.getLocalizedMessage());
      }
    }
    if (credential == null) {
      // Replaces both the name and the password, so a password input given without a user name is
      // ignored.
      if (StringUtil.isNullOrEmpty(username)) {
        username = "anonymous";
        password = PasswordData.ANONYMOUS_PASSWORD;
      }
      credential = new Credential(username, password.getValue());
    }
    return credential;
  }

  /**
   * Configures how the session authenticates and must run before session.connect. With
   * UseSecureStore and both a keystore and certificate name, it reads them from the server key
   * store found through JNDI. With UseSecureStore off and a certificate name, it reads certificate
   * and key files from the file store. Otherwise it sets the credential password on the session.
   * The credential password also serves as the key passphrase in both certificate paths.
   */
  private static void manageJSCHAuthorization(IActionInstance action, Credential credential,
      JSch jsch, boolean useSecureStore, String keystoreName, String certificateName,
      String encodedKeyType, String keyName, Session session, boolean trace) throws Exception {
    Certificate certificate = null;
    byte[] key = null;

    // Both names must be non-empty for the key-store path; otherwise control falls to the file or
    // password branch.
    if (useSecureStore && !StringUtil.isNullOrEmpty(keystoreName)
        && !StringUtil.isNullOrEmpty(certificateName)) {
      // Initializing the JNDI Context
      InitialContext ctx = new InitialContext();

      if (trace) {
        action.log(LogLevel.DEBUG, "Performing KeyStore Lookup");
      }

      // Retrieve Keystore Manager
      KeystoreManager manager = (KeystoreManager) ctx.lookup("keystore");

      if (trace) {
        action.log(LogLevel.DEBUG, "Retrieving Keystore");
        // Trace-only dump of the keystore view aliases, to help pick a valid KeyStoreName.
        String[] ksmgrAliases = manager.getKeystoreViewAliases();
        for (int i = 0; i < ksmgrAliases.length; i++) {
          action.log(LogLevel.DEBUG, "Alias [" + i + "]: " + ksmgrAliases[i]);
        }
      }

      // Retrieve Keystore
      KeyStore keyStore = manager.getKeystore(keystoreName);

      if (trace) {
        action.log(LogLevel.DEBUG, "Retrieving Certificate " + certificateName + " from Keystore "
            + keystoreName);
      }

      // Retrieve Certificate
      certificate = keyStore.getCertificate(certificateName);

      if (trace) {
        action.log(LogLevel.DEBUG,
                   "Retrieving Aliases for Keystore (Using Credential Alias Password for Authentication)");
      }

      // Get Private Keys Enumeration
      Enumeration<String> enu = keyStore.aliases();

      // The alias enumeration is only walked under trace, and each alias is written to the log.
      if (trace) {
        for (int i = 0; enu.hasMoreElements(); i++) {
          action.log(LogLevel.DEBUG, "[" + i + "]: " + enu.nextElement());
        }
      }

      // Retrieving Private Key
      Key privateKey = null;
      // A private key is loaded and an identity added only when KeyName is given; the identity
      // pairs the private key bytes with the certificate's public key bytes.
      if (!StringUtil.isNullOrEmpty(keyName)) {
        if (trace) {
          action.log(LogLevel.DEBUG,
                     "Using credential alias password as the passphrase for accessing private key");
        }
        // The credential password doubles as the password protecting the key entry in the
        // keystore.
        privateKey = keyStore.getKey(keyName, credential.getPassword().toCharArray());
        if (trace) {
          action.log(LogLevel.DEBUG, "Encoded private key: " + privateKey.getEncoded()
              + "  Algorithm: " + privateKey.getAlgorithm() + "  Format: "
              + privateKey.getFormat());
          action.log(LogLevel.DEBUG,
                     "Setting Certificate Identity, certificate alias: "
                         + keyStore.getCertificateAlias(certificate) + " of type "
                         + certificate.getType());
          action.log(LogLevel.DEBUG,
                     "Setting Identity with Certificate for user: " + credential.getUsername());
        }

        // Set the Authentication with Keystore
        jsch.addIdentity(credential.getUsername(),
                         (privateKey == null ? null : privateKey.getEncoded()),
                         certificate.getPublicKey().getEncoded(),
                         credential.getPassword().getBytes("UTF-8"));
      }

      if (trace) {
        action.log(LogLevel.DEBUG, "Certificate identify is set");
      }
    }
    else if (!useSecureStore && !StringUtil.isNullOrEmpty(certificateName)) {
      // Retrieving Certificate
      CertificateFactory certFact = CertificateFactory.getInstance("X.509");
      // The certificate file is always parsed as X.509, whatever EncodedKeyType says; the identity
      // added after the key branches uses its full encoding as the public key blob.
      certificate = certFact
          .generateCertificate(DBFileActionHandler.getFileInputStream(certificateName));

      // Both spec classes simply wrap the key file bytes, and getEncoded returns the bytes the
      // spec was built from, so key ends up as the file content without further parsing.
      if (encodedKeyType.equals(X_509) && !StringUtil.isNullOrEmpty(keyName)) {
        X509EncodedKeySpec encKeyspec = new X509EncodedKeySpec(
            DBFileActionHandler.getFile(keyName));
        key = (encKeyspec == null ? null : encKeyspec.getEncoded());
      }
      else if (encodedKeyType.equals(PKCS8) && !StringUtil.isNullOrEmpty(keyName)) {
        PKCS8EncodedKeySpec encKeyspec = new PKCS8EncodedKeySpec(
            DBFileActionHandler.getFile(keyName));
        key = (encKeyspec == null ? null : encKeyspec.getEncoded());
      }
      else if (!StringUtil.isNullOrEmpty(keyName)) {
        if (trace) {
          action.log(LogLevel.DEBUG, "Invalid Encoded Key Type: " + encodedKeyType);
        }
      }
      else {
        if (trace) {
          action.log(LogLevel.DEBUG, "No keyname was specified");
        }
      }
      // Set the Authentication with Certificate
      jsch.addIdentity(credential.getUsername(), key, certificate.getEncoded(),
                       credential.getPassword().getBytes("UTF-8"));
    }
    else {
      // Fallback when no certificate applies: plain password authentication with the resolved
      // credential.
      if (trace) {
        action.log(LogLevel.DEBUG,
                   "Using password for authentication, certificate and key are not specified.");
      }
      // Set the Authentication
      session.setPassword(credential.getPassword());
    }
  }

}
