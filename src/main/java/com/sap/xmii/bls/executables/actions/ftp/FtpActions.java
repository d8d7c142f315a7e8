package com.sap.xmii.bls.executables.actions.ftp;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.bls.executables.actions.ftp.dialogs.FTPCreateDirectoryDialog;
import com.sap.xmii.bls.executables.actions.ftp.dialogs.FTPDeleteFileDialog;
import com.sap.xmii.bls.executables.actions.ftp.dialogs.FTPFileDialog;
import com.sap.xmii.bls.executables.actions.ftp.dialogs.FTPGetFileListDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.FTPConnProperties;
import com.sap.xmii.storage.connections.FTPConnection;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTPFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides actions for general FTP operations.
 * Available actions are:
 * - FTPGet : Reads a file from an FTP location
 * - FTPPut : Writes a file to an FTP location
 * - FTPDeleteFile : Removes a file from an FTP location
 * - FTPGetFileList : Returns a list of files and their properties from an FTP location
 * - FTPCreateDirectory : Creates a folder on an FTP location
 */
public class FtpActions
{

    private static final Logger LOG = new Logger(FtpActions.class);

    /**
     * Retrieves a file from a directory using FTP.
     *
     * @param action        - the action instance that invoked this method
     * @param connAlias     - the name of the saved FTP connection properties object
     * @param user          - the user to be used
     * @param password      - the password of the connection
     * @param server        - the server name or IP address of the FTP server
     * @param port          - the FTP port
     * @param connectionTimeout - timeout in case of hanging FTP connections
     * @param ftpMode       - the mode (binary / ASCII)
     * @param folder        - the name of the remote folder with the file to be retrieved
     * @param file          - the name of the remote file
     * @param source        - file path or repository file URL where the file will be stored
     * @return A boolean value indicating whether the file retrieval was succesful or not.
     */
    @Action( name = "FTPGet", icon = "/com/sap/xmii/bls/executables/actions/ftp/icons/FTPGet.png" )
    @Outputs( names =
    { "LastErrorMessage" },
              types =
    { VariantDataTypes.STRING } )
    @ConfigurationDialog( dialogClass = FTPFileDialog.class,
                          localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN )
    public static boolean get( final IActionInstance action,
                               @Input( name = "ConnPropAlias" )
                               final String connAlias,
                               @Input( name = "CredentialAlias" )
                               final String credentialAlias,
                               @Input( name = "FTPServer" )
                                 String server,
                               @Input( name = "FTPPort", defaultValue = "21" )
                               final int port,
                               @Input( name = "FTPUser" )
                                 String user,
                               @Input( name = "FTPPassword" )
                                 PasswordData password,
                               @Input( name = "ConnectionTimeout", defaultValue = "60" )
                               final int connectionTimeout,
                               @Input( name = "FTPMode", defaultValue = "Binary" )
                               final String ftpMode,
                               @Input( name = "RemoteFolder" )
                               final String folder,
                               @Input( name = "RemoteFile" )
                               final String file,
                               @Input( name = "LocalFile" )
                                 String source )
        throws InvalidVariableException, DataConversionException
    {
        // Connection properties are resolved before the try block, so a failure here propagates
        // instead of being reported through LastErrorMessage. The passive-mode argument has no
        // effect on stored aliases.
        final FTPConnProperties props = getFTPConnectionProperties( connAlias, server, port, true, action, connectionTimeout );
        final FTPConnection conn = new FTPConnection( props );
        boolean succeeded = false;
        String errorMessage = "";
        try
        {
            // Checks if the local destination is allowed
            if( !DbFileUtils.isDBFileURL( source ) )
            {

                final IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
                // The path is normalized first so the allow-list check and the later stream open
                // both use the same corrected path.
                source = fileSystemAccess.checkAndCorrectFilePath( source );
                if( !fileSystemAccess.isFilePathAccessAllowed( source ) )
                {
                    errorMessage = "FTPGet: Access to the file path " + source + " is not allowed";
                    action.log( LogLevel.ERROR, errorMessage );
                    LOG.error( errorMessage );
                    action.setActionResult( "LastErrorMessage", errorMessage );
                    // This early return still runs the finally block, so disconnect is called. The
                    // finally block then sets LastErrorMessage again to the same message.
                    return false;
                }
            }
            // The project check runs for both local paths and repository URLs. It may throw, which
            // is reported like any other error and means nothing is downloaded.
            final String projectPath = DbFileUtils.getTargetPath( source );
            if( !StringUtil.isNullOrEmpty( projectPath ) )
            {
                DbFileUtils.checkIfProjectSharedOrDeployed( projectPath );
            }

            final Credential credential = getCredentials( credentialAlias, user, password, action );

            conn.connect( credential.getUsername(), credential.getPassword() );

            // Any mode other than ASCII, in any case, including a misspelled one, selects binary
            // mode.
            if( ftpMode.equalsIgnoreCase( "ASCII" ) )
            {
                conn.asciiFileMode();
            }
            else
            {
                conn.binaryFileMode();
            }   
            // Unlike FTPPut, an empty folder is passed to the change-directory call here rather
            // than skipped.
            final boolean changeSuccess = conn.changeToWorkingDirectory( folder );
            if( !changeSuccess )
            {
                throw new Exception( "Could not change directory to " + folder );
            }
            // The output target is opened only after the remote directory is confirmed. A bad
            // folder therefore never creates or truncates the local file, but a failed retrieval
            // can still leave it empty or partial.
            final OutputStream fs = DBFileActionHandler.getFileOutputStream( source );
            try
            {
                succeeded = conn.getFile( file, fs );
                // A failed transfer without an exception is logged at INFO level, while exceptions
                // are logged at ERROR. In both cases the action returns false.
                if( !succeeded )
                {
                    errorMessage = "FTPGet: File " + file + " in folder " + folder + " could not be retrieved.";
                    action.log( LogLevel.INFO, errorMessage );
                }
                fs.flush();
            }
            finally
            {
                // Closing in an inner finally releases the local file even when getFile throws.
                // The exception then reaches the outer catch.
                fs.close();
            }
        }
        catch( final Exception e )
        {
            errorMessage =
                "FTPGet: Error while retreiving file " + file + " from folder " + folder + ", " + e.getLocalizedMessage();
            action.log( LogLevel.ERROR, errorMessage );
        }
        finally
        {
            disconnect( conn, action );
            // This is set in finally so the output is always written, and it is reset to empty on
            // success. That keeps a previous run's message from surviving.
            action.setActionResult( "LastErrorMessage", errorMessage );
        }
        return succeeded;
    }

    /**
     * Sends a file to a directory using FTP.
     *
     * @param action        - the action instance that invoked this method
     * @param connAlias     - the name of the saved FTP connection properties object
     * @param user          - the user to be used
     * @param password      - the password of the connection
     * @param server        - the server name or IP address of the FTP server
     * @param port          - the FTP port
     * @param ftpMode       - the mode (binary / ASCII)
     * @param folder        - the name of the remote folder
     * @param destination   - the name of the remote file
     * @param connectionTimeout - timeout in case of hanging FTP connections
     * @param file          - file path or repository file URL where the file is located
     * @return A boolean value indicating whether the file upload was succesful or not.
     */
    @Action( name = "FTPPut", icon = "/com/sap/xmii/bls/executables/actions/ftp/icons/FTPPut.png" )
    @Outputs( names =
    { "LastErrorMessage" },
              types =
    { VariantDataTypes.STRING } )
    @ConfigurationDialog( dialogClass = FTPFileDialog.class,
                          localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN )
    public static boolean put( final IActionInstance action,
                               @Input( name = "ConnPropAlias" )
                               final String connAlias,
                               @Input( name = "CredentialAlias" )
                               final String credentialAlias,
                               @Input( name = "FTPServer" )
                                 String server,
                               @Input( name = "FTPPort", defaultValue = "21" )
                               final int port,
                               @Input( name = "FTPUser" )
                                 String user,
                               @Input( name = "FTPPassword" )
                                 PasswordData password,
                               @Input( name = "FTPMode", defaultValue = "Binary" )
                               final String ftpMode,
                               @Input( name = "RemoteFolder" )
                               final String folder,
                               @Input( name = "RemoteFile" )
                               final String destination,
                               @Input( name = "ConnectionTimeout", defaultValue = "60" )
                               final int connectionTimeout,
                               @Input( name = "LocalFile" )
                                 String file )
        throws InvalidVariableException, DataConversionException
    {
        // Same resolution as in FTPGet. Errors here escape the action instead of filling
        // LastErrorMessage.
        final FTPConnProperties props = getFTPConnectionProperties( connAlias, server, port, true, action, connectionTimeout );
        final FTPConnection conn = new FTPConnection( props );

        boolean succeeded = false;
        String errorMessage = "";

        try
        {
            // Checks if access to the local file is allowed
            if( !DbFileUtils.isDBFileURL( file ) )
            {
                final IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
                file = fileSystemAccess.checkAndCorrectFilePath( file );

                if( !fileSystemAccess.isFilePathAccessAllowed( file ) )
                {
                    errorMessage = "FTPPut: Access to the file path " + file + " is not allowed";
                    action.log( LogLevel.ERROR, errorMessage );
                    LOG.error( errorMessage );
                    action.setActionResult( "LastErrorMessage", errorMessage );
                    return false;
                }
            }

            final Credential credential = getCredentials( credentialAlias, user, password, action );

            conn.connect( credential.getUsername(), credential.getPassword() );

            if( ftpMode.equalsIgnoreCase( "ASCII" ) )
            {
                conn.asciiFileMode();
            }
            else
            {
                conn.binaryFileMode();
            }
            // An empty folder uploads into the login directory instead of failing the
            // change-directory call.
            if( !StringUtil.isNullOrEmpty( folder ) )
            {
                final boolean changeSuccess = conn.changeToWorkingDirectory( folder );
                if( !changeSuccess )
                {
                    throw new Exception( "Could not change directory to " + folder );
                }
            }
            final InputStream fs = DBFileActionHandler.getFileInputStream( file );
            try
            {
                // The remote name comes from destination, while file is the local source path. The
                // messages below name the local path.
                succeeded = conn.storeFile( destination, fs );
                if( !succeeded )
                {
                    errorMessage = "FTPPut: Could not save file " + file;
                    action.log( LogLevel.WARN, errorMessage );
                }
            }
            finally
            {
                fs.close();
            }
        }
        catch( final Exception e )
        {
            errorMessage =
                "FTPPut: Error while putting file " + file + " from folder " + folder + ", " + e.getLocalizedMessage();
            action.log( LogLevel.ERROR, errorMessage );
        }
        finally
        {
            disconnect( conn, action );
            action.setActionResult( "LastErrorMessage", errorMessage );
        }

        return succeeded;
    }

    /**
     * Retrieves an XML document with a list of files (as rows), and their properties: name, date and filesize in bytes.
     *
     * @param action        - the action instance that invoked this method
     * @param connAlias     - the name of the saved FTP connection properties object
     * @param user          - the user to be used
     * @param password      - the password of the connection
     * @param server        - the server name or IP address of the FTP server
     * @param port          - the FTP port
     * @param folder        - the name of the remote folder to be listed
     * @param connectionTimeout - timeout in case of hanging FTP connections
     * @param mask          - an optional mask for files to be retrieved (ex. "*.xml")
     * @return A boolean value indicating whether the file list retrieval was succesful or not.
     */
    @Action( name = "FTPGetFileList", icon = "/com/sap/xmii/bls/executables/actions/ftp/icons/FTPGetFileList.png",
             referenceDocumentGenerator = FTPGetFileListDialog.class )
    @Outputs( names =
    { "FileList", "LastErrorMessage" },
              types =
    { VariantDataTypes.XML, VariantDataTypes.STRING } )
    @ConfigurationDialog( dialogClass = FTPGetFileListDialog.class,
                          localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN )
    public static boolean list( final IActionInstance action, @Input( name = "ConnPropAlias" )
                                final String connAlias, @Input( name = "CredentialAlias" )
                                final String credentialAlias, @Input(name = "FTPServer") String server,
                                @Input(name = "FTPPort", defaultValue = "21") int port,
                                @Input(name = "FTPUser") String user,
                                @Input(name = "FTPPassword") PasswordData password,
                                @Input(name = "RemoteFolder") final String folder,
                                @Input(name = "ConnectionTimeout", defaultValue = "60") final int connectionTimeout,
                                @Input(name = "Mask") final String mask) throws InvalidVariableException, DataConversionException {
        // An empty mask is passed through to listFiles as is. How it filters depends on
        // FTPConnection.
        final FTPConnProperties props = getFTPConnectionProperties(connAlias, server, port, true, action, connectionTimeout);
        final FTPConnection conn = new FTPConnection(props);
        boolean succeeded = false;
        String errorMessage = "";
        try
        {
            final Credential credential = getCredentials( credentialAlias, user, password, action );

            conn.connect( credential.getUsername(), credential.getPassword() );

            final FTPFile[] files = conn.listFiles( folder, mask );

            // The rowset schema is written before any rows, so an empty or null listing still
            // produces a valid FileList document with zero rows.
            final Document doc = IllumXmlUtilities.createBasicDocument( LHUtilFunctions.now(), LHUtilFunctions.now() );
            final Element eRowset = IllumXmlUtilities.addRowset( doc );
            IllumXmlUtilities.addMetaDataItem( doc, eRowset, "Name", "Name", Types.CHAR, 0.0d, 0.0d );
            IllumXmlUtilities.addMetaDataItem( doc, eRowset, "Date", "Date", Types.TIMESTAMP, 0.0d, 0.0d );
            // Size is declared as an integer column but filled with a long value, so files over 2
            // GB may not fit that type for consumers.
            IllumXmlUtilities.addMetaDataItem( doc, eRowset, "Size", "Size", Types.INTEGER, 0.0d, 100.0d );
            // A null listing is treated as "no files" and still counts as success.
            if( files != null )
            {
                action.log( LogLevel.INFO, "FTPGetFileList: Number of files: " + files.length );
                final int nFiles = files.length;
                for( int i = 0; i < nFiles; i++ )
                {
                    final FTPFile file = files[i];
                    final Element eRow = IllumXmlUtilities.addRow( doc, eRowset );
                    IllumXmlUtilities.addItem( doc, eRow, "Name", file.getName() );
                    // The timestamp can be null for listing entries the parser could not date.
                    // Handling then depends on calendarToString.
                    IllumXmlUtilities.addItem( doc, eRow, "Date", TimeUtil.calendarToString( file.getTimestamp() ) );
                    IllumXmlUtilities.addItem( doc, eRow, "Size", Long.toString( file.getSize() ) );
                }
            }
            else
            {
                action.log( LogLevel.INFO, "FTPGetFileList: No files retrieved." );
            }
            // FileList is set only on success. After a failure it keeps whatever value it had
            // before.
            action.setActionResult( "FileList", new XMLDataType( doc ) );

            succeeded = true;
        }
        catch( final Exception e )
        {
            errorMessage = "FTPGetFileList: Error while getting file list for folder " + folder + ", " + e.getLocalizedMessage();
            action.log( LogLevel.ERROR, errorMessage );
        }
        finally
        {
            disconnect( conn, action );
            action.setActionResult( "LastErrorMessage", errorMessage );
        }
        return succeeded;
    }

    /**
     * Deletes a file from a folder via FTP.
     *
     * @param action        - the action instance that invoked this method
     * @param connAlias     - the name of the saved FTP connection properties object
     * @param user          - the user to be used
     * @param password      - the password of the connection
     * @param server        - the server name or IP address of the FTP server
     * @param port          - the FTP port
     * @param folder        - the remote folder of the file
     * @param file          - the name of the file to be deleted
     * @param connectionTimeout - timeout in case of hanging FTP connections
     * @return A boolean value indicating whether the deletion was succesful or not.
     */
    @Action( name = "FTPDeleteFile", icon = "/com/sap/xmii/bls/executables/actions/ftp/icons/FTPDeleteFile.png" )
    @Outputs( names =
    { "LastErrorMessage" },
              types =
    { VariantDataTypes.STRING } )
    @ConfigurationDialog( dialogClass = FTPDeleteFileDialog.class,
                          localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN )
    public static boolean delete( final IActionInstance action, @Input( name = "ConnPropAlias" )
                                  final String connAlias, @Input( name = "CredentialAlias" )
                                  final String credentialAlias, @Input(name = "FTPServer") String server,
                                  @Input(name = "FTPPort", defaultValue = "21") int port,
                                  @Input(name = "FTPUser") String user,
                                  @Input(name = "FTPPassword") PasswordData password,
                                  @Input(name = "RemoteFolder") final String folder,
                                  @Input(name = "ConnectionTimeout", defaultValue = "60") final int connectionTimeout,
                                  @Input(name = "RemoteFile") final String file) throws
        InvalidVariableException, DataConversionException {
        final FTPConnProperties props = getFTPConnectionProperties(connAlias, server, port, true, action, connectionTimeout);
        final FTPConnection conn = new FTPConnection(props);
        boolean succeeded = false;
        String errorMessage = "";
        try
        {
            final Credential credential = getCredentials( credentialAlias, user, password, action );

            conn.connect( credential.getUsername(), credential.getPassword() );

            // The directory is changed first so that file is resolved relative to folder.
            final boolean changeSuccess = conn.changeToWorkingDirectory( folder );
            if( !changeSuccess )
            {
                throw new Exception( "Could not change directory to " + folder );
            }

            // A false result from removeFile returns false but leaves LastErrorMessage empty,
            // unlike the other actions.
            succeeded = conn.removeFile( file );
        }
        catch( final Exception e )
        {
            errorMessage =
                "FTPDeleteFile: Error while deleting file " + file + " from folder " + folder + ", " + e.getLocalizedMessage();
            action.log( LogLevel.ERROR, errorMessage );
        }
        finally
        {
            disconnect( conn, action );
            action.setActionResult( "LastErrorMessage", errorMessage );
        }
        return succeeded;
    }

    /**
     * Creates a folder via FTP.
     *
     * @param action        - the action instance that invoked this method
     * @param connAlias     - the name of the saved FTP connection properties object
     * @param user          - the user to be used
     * @param password      - the password of the connection
     * @param server        - the server name or IP address of the FTP server
     * @param port          - the FTP port
     * @param parent        - the parent folder, where the new folder will be created
     * @param folder        - the name of the folder to be created
     * @param connectionTimeout - timeout in case of hanging FTP connections
     * @return A boolean value indicating whether the folder creation was succesful or not.
     */
    @Action( name = "FTPCreateDirectory", icon = "/com/sap/xmii/bls/executables/actions/ftp/icons/FTPCreateDirectory.png" )
    @Outputs( names =
    { "LastErrorMessage" },
              types =
    { VariantDataTypes.STRING } )
    @ConfigurationDialog( dialogClass = FTPCreateDirectoryDialog.class,
                          localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN )
    public static boolean createDirectory( final IActionInstance action, @Input( name = "ConnPropAlias" )
                                           final String connAlias, @Input( name = "CredentialAlias" )
                                           final String credentialAlias, @Input(name = "FTPServer") String server,
                                           @Input(name = "FTPPort", defaultValue = "21") int port,
                                           @Input(name = "FTPUser") String user,
                                           @Input(name = "FTPPassword") PasswordData password,
                                           @Input(name = "RemoteFolder") final String folder,
                                           @Input(name = "ConnectionTimeout", defaultValue = "60") final int connectionTimeout,
                                           @Input(name = "RemoteParentFolder") final String parent) throws
        InvalidVariableException, DataConversionException {
        final FTPConnProperties props = getFTPConnectionProperties(connAlias, server, port, true, action, connectionTimeout);
        final FTPConnection conn = new FTPConnection(props);

        boolean succeeded = false;
        String errorMessage = "";
        try
        {
            final Credential credential = getCredentials( credentialAlias, user, password, action );

            conn.connect( credential.getUsername(), credential.getPassword() );

            // The new folder is created relative to parent. An empty parent is not skipped, unlike
            // FTPPut.
            final boolean changeSuccess = conn.changeToWorkingDirectory( parent );
            if( !changeSuccess )
            {
                throw new Exception( "Could not change directory to " + parent );
            }

            succeeded = conn.createDirectory( folder );

            if( !succeeded )
            {
                errorMessage = "FTPCreateDirectory: Could not create folder " + folder;
                action.log( LogLevel.ERROR, errorMessage );
            }
        }
        catch( final Exception e )
        {
            // The exception text is not included, so this message is the same as the plain failure
            // case above.
            errorMessage = "FTPCreateDirectory: Could not create folder " + folder;
            action.log( LogLevel.ERROR, errorMessage );
        }
        finally
        {
            disconnect( conn, action );
            action.setActionResult( "LastErrorMessage", errorMessage );
        }
        return succeeded;
    }

    /**
     * Disconnects the FTP connection asynchronously.
     *
     * @param conn       - The FTP connection
     * @param writer  - the log writer of the caller
     */
    private static void disconnect( final FTPConnection conn, final ILogWriter writer )
    {
        final boolean async = true;
        final Runnable runner = new Runnable() {
            @Override
            public void run()
            {

                try
                {
                    if( conn != null )
                    {
                        conn.disconnect();
                    }
                }
                catch( final Exception e )
                {
                }
            }

        };
        final ExecutorService service = getDisconnectService();
        // Submission does not wait, so the connection may still be open when the action returns.
        service.submit( runner );
    }

    /**
     * A cached pool grows a thread per concurrent pending disconnect and reuses idle threads. It
     * is created once per class load and shared by all FTP actions.
     */
    private static ExecutorService disconnectPool = Executors.newCachedThreadPool();

    public static ExecutorService getDisconnectService()
    {
        return disconnectPool;
    }

    /**
     * After shutdown the pool stays non-null but rejects new tasks. Any later disconnect call
     * would then throw RejectedExecutionException from the actions' finally blocks.
     */
    public static void shutdownDisconnectService()
    {
        if( disconnectPool != null )
        {
            disconnectPool.shutdown();
        }
    }

    /**
     * Builds FTP settings from a stored alias when one is given, else from the explicit server,
     * port and timeout inputs. A failed alias lookup only logs and falls back to the explicit
     * inputs. A stored alias whose server is null is logged but still returned, so the explicit
     * inputs are ignored in that case. The passiveMode argument is never read; fallback properties
     * always use passive mode.
     */
    private static FTPConnProperties getFTPConnectionProperties( final String alias, final String server, final int port,
                                                                 final boolean passiveMode, final ILogWriter writer,
                                                                 final int connectionTimeout )
    {
        FTPConnProperties props = null;
        if( !StringUtil.isNullOrEmpty( alias ) )
        {
            try
            {
                // A DAOException is caught below and leaves props null, which triggers the
                // fallback block. Any other failure, such as a failed cast, propagates to the
                // caller outside the action's try block.
                props = (FTPConnProperties) ConnectionStoreManager.getConnProperties( alias, RemoteConnectionType.FTP );
                if( props.getServer() == null )
                {
                    writer.log( LogLevel.ERROR, "Connection properties alias '" + alias + "' does not exist" );
                }
            }
            catch( final DAOException e )
            {
                writer.log( LogLevel.ERROR, "Unable to load connection properties for alias " + alias );
            }
        }
        // Runs when no alias was given or its lookup threw, so the action can still connect with
        // the explicit inputs.
        if( props == null )
        {
            props = new FTPConnProperties();
            props.setServer( server );
            props.setPort( port );
            props.setPassiveMode( true );
            props.setConnectionTimeout( connectionTimeout );
        }
        return props;
    }

    /**
     * Resolves credentials in priority order: a stored alias wins over user and password. An alias
     * that the calling user cannot see throws, which the actions turn into their LastErrorMessage
     * output. An empty user name falls back to anonymous login and replaces any supplied password.
     */
    private static Credential getCredentials( final String alias, final String username, final PasswordData password,
                                              final IActionInstance action )
        throws CredentialStorageException
    {
        Credential credential = null;
        if( !StringUtil.isNullOrEmpty( alias ) )
        {
            // The lookup is scoped to the action's user, so a null result covers both a missing
            // alias and missing permission.
            credential = CredentialStoreManager.lookup( alias, CredentialType.BLS, action.getUser() );
            if( credential == null )
            {
                throw new NoCredentialPermissionException( "CREDENTIAL_NOT_FOUND", new Object[] { alias } );
            }
        }
        else
        {
            String user = username;
            PasswordData pass = password;
            if( StringUtil.isNullOrEmpty( user ) )
            {
                user = "anonymous";
                // Anonymous login needs a password value too. This also keeps pass non-null when
                // no password input was set.
                pass = PasswordData.ANONYMOUS_PASSWORD;
            }
            // If a user is given but the password is null, getValue throws. That exception is
            // caught by the calling action and reported as a failure.
            credential = new Credential( user, pass.getValue() );
        }
        return credential;
    }
}
