package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.databuffer.info.WSServerProps;
import com.sap.xmii.databuffer.util.JCoConstants;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JCoServerHandler extends AbstractHandler {
	private static Logger LOG = new Logger(JCoServerHandler.class);

	// Request Parameters
	public static final String RESPONSE_URL = "responseURL";
	public static final String ERROR = "error";
	public static final String ACTION = "action";
	public static final String CONFIG_LIST_ACTION = "configListAction";
	public static final String CREATE_NEW_ACTION = "createNewServer";
	public static final String CHANGE_ACTION = "changeAction";
	public static final String OPERATION = "operation";
	public static final String ADD_OPERATION = "add";
	public static final String DELETE_OPERATION = "delete";
	public static final String START_SERVER = "startServer";
	public static final String STOP_SERVER = "stopServer";
	public static final String UPDATE_OPERATION = "update";
	public static final String CONFIGURATION_NAME = "configName";
	public static final String DELETE_CONFIG_NAME = "deleteConfigName";
	public static final String CONFIGURATION_DESCRIPTION = "configDesc";
	public static final String SAVE_SUCCESS = "saveSuccess";
	public static final String SERVER_STATUS = "serverStatus";
	public static final String SERVER_ID = "serverId";
	public static final String SELECTED_TAB = "selectedTab";
	public static final String SERVER_OBJECT = "serverObject";
	public static final String NEW_RECORD = "newRecord";
	public static final String PASSWORD_VALUE = "******";
	public static final String ENABLED = "Enabled";
	public static final String ENABLED_VALUE = "EnabledValue";
	public static final String CONFIGURATION_STATUS = "configStatus";
	public static final String SAP_SERVER = "sapServer";
	public static final String SAP_CLIENT = "sapClient";

	//constants for getting / refreshing list of servers/clients
	public static final String REFRESH_OPERATION = "refresh";

	public static final String STATUS_ACTION = "status";
	
	public static final String SERVER_PROPERTIES_FIELD_PREFIX = "SPROP_";
	public static final String CLIENT_PROPERTIES_FIELD_PREFIX = "CPROP_";
	public static final String HIDDEN_NEW_RECORD_FIELD = "newRecordFlag";
		
	public static final String RFC = "RFC";
	public static final String IDOC = "IDOC";
	public static final String ALL = "ALL";
	public static final String WEBSERVICE = "WEBSERVICE";
		
	/* The name of the last edited record*/
	public static final String SERVER_CHANGED_FIELD = "changedServer";
		
	public static final String HIDDEN_NEWSERVER = "newServerAdded";
	public static String lastServer  = null;

	private JCoServerInfo serverInfo = null;
	
	private User user = null;

	@Override
	public void init( Object[] args ) {
	}

	@Override
	public void process( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException {
		user = SessionHandler.getUser( request );
		if ( !user.hasPermission( new UMEPermissionActionManager( "MessageListenerConfig", "read" ) ) ) {
			AuditLog.logMessage( request, "Attempted to access JCOServerHandler without proper security access" );
			response.sendRedirect( "../error.jsp?msg=" + localizer.getError( "UNAUTHORIZED_PAGE_ACCESS" ) );
			return;
		}
		
		Localizer localizer = SessionHandler.getLocalizer( request );
		
		String responseURL = request.getParameter( RESPONSE_URL );
		String action = request.getParameter( ACTION );
		
		String configName = request.getParameter( CONFIGURATION_NAME );
		lastServer = request.getParameter( SERVER_CHANGED_FIELD );
		String operation = request.getParameter( OPERATION );
		
		String newRecordFlag = request.getParameter( HIDDEN_NEW_RECORD_FIELD );
		request.getParameter( HIDDEN_NEWSERVER );
		
		if( LOG.isDebugEnabled() ) {
			LOG.debug( "Parameters [newRecordFlag=" + newRecordFlag + ",action=" + action + ",operation=" + operation
				       + "]" );
		}
		try {
			if( action.equals( CHANGE_ACTION ) ) { //Check whether action is to update or delete the config information
				processConfiguration( request, localizer, newRecordFlag, operation, response );
			} else if( action.equals( STATUS_ACTION ) ) {
				getStatus( request, configName );
			} else {
				request.setAttribute( ERROR, localizer.getError( "INVALID_HANDLER_ACTION", action ) );
				LOG.warn(localizer.getError( "INVALID_HANDLER_ACTION", action ));
			}
		} catch( Exception e ) {
			//Set the error in request so that it can be displayed on the screen
			LOG.error( "Unable to process request", e );
			request.setAttribute( ERROR, e.getLocalizedMessage() );
		}

		
		if( LOG.isDebugEnabled() )
			LOG.debug( "newRecordFlag at response time is " + newRecordFlag );
		request.setAttribute( OPERATION, operation );
		// Forwards only to a JSP page outside the content folder /CM, checked on the path as the container decodes it
		String checkURL = responseURL == null ? "" : "/" + IllumWebUtil.urlDecode( responseURL ).replace( '\\', '/' )
				.toUpperCase( Locale.ROOT ).replaceFirst( "(?s)[?;].*", "" );
		if( checkURL.contains( ".." ) || checkURL.contains( "WEB-INF" ) || checkURL.contains( "META-INF" )
				|| checkURL.contains( "/CM/" ) || !checkURL.endsWith( ".JSP" ) )
			return;
		RequestDispatcher dispatcher = request.getRequestDispatcher( responseURL );
		dispatcher.forward( request, response );
	}

	private void processConfiguration( HttpServletRequest request, 
			Localizer localizer, String newRecordFlag,
			String operation, HttpServletResponse response) throws IOException {
		//Get the name of the configuration and configuration description
		String configName = request.getParameter( CONFIGURATION_NAME ).toUpperCase(java.util.Locale.ENGLISH);
		
		String description = request.getParameter( CONFIGURATION_DESCRIPTION );
		JCoServerManager manager = JCoServerManager.getInstance();
		//Initialize configuration object to null
		JCoServerInfo server = null;
		if( operation != null ) {
			if ( (getServerInfo() != null) && getServerInfo().getJcoServerName().equalsIgnoreCase(configName)) { //if a cached copy exists
				server = getServerInfo();
				if( LOG.isDebugEnabled() )
					LOG.debug( "Getting cached jco config object " + server.getJcoServerName() );
			} else if ( ADD_OPERATION.equals( operation ) ) { //if a configuration is to be added first time, set its description
				if( server != null )
					server.setDescription( description );
				if( LOG.isDebugEnabled() )
					LOG.debug( "ConfigEdit creating new jco configuration " + configName );
			} else if ( ! REFRESH_OPERATION.equals( operation ) ){
				server = manager.getServer( configName );
				if( LOG.isDebugEnabled() )
					LOG.debug( "ConfigEdit getting jco config object from config manager." );
			}
			
			if( operation.equals( UPDATE_OPERATION ) || ADD_OPERATION.equals( operation ) ) { //if operation is to update the config

				if ( ! user.hasPermission( new UMEPermissionActionManager( "MessageListenerConfig", "write" ) ) ) {
					AuditLog.logMessage( request, "Attempted to access JCOServerHandler without proper security access" );
					response.sendRedirect( "../error.jsp?msg=" + localizer.getError( "UNAUTHORIZED_PAGE_ACCESS" ) );
				} else {
					if( operation.equals( UPDATE_OPERATION ) && LOG.isDebugEnabled() ) {
						LOG.debug( "Updating " + configName + " jco configuration." );
					}
					try {
						// Verify that a SAP Server / Client has actually been set
						if(!configName.equals("XMIIMESSAGELISTENER"))
						{
						server = refresh( request, configName );
						String sapServer = server.getSapServerName();
						String sapClient = server.getSapServerClient();
						
						server.setSapServerName(sapServer);
						server.setSapServerClient(sapClient);
						
						}	
						server.setDescription(description.trim());
						
						setProperties( request, server );
					
						manager.update( server );
						
						//if a new record is added to config list,
						//set the flag to make it appear expanded
						if( ADD_OPERATION.equals( operation ) ) {
							request.setAttribute( SERVER_STATUS, localizer.getMessage( "CONFIGURATION_UPDATED_SUCCESSFULLY" ) );
							request.setAttribute( CONFIGURATION_NAME, configName );
							newRecordFlag = "";
							if( newRecordFlag.equalsIgnoreCase(NEW_RECORD)) {
								request.setAttribute( HIDDEN_NEW_RECORD_FIELD, newRecordFlag );
							}
						} else {
							request.setAttribute( SERVER_STATUS, localizer.getMessage( "CONFIGURATION_UPDATED_SUCCESSFULLY" ) );
						}
						if( LOG.isDebugEnabled() )
							LOG.debug( "Saved jco config object." );
						
						removeServerInfo();
						if( LOG.isDebugEnabled() )
							LOG.debug( "removing cached jco config object after successful save." );
							
					} catch (Throwable err ) {
						LOG.error( "An error occurred trying to update jco configuration " + configName, err );
						request.setAttribute( ERROR, err.getMessage() );
					}
					
				}
			} else if( DELETE_OPERATION.equals( operation ) ) {
				
				if ( ! user.hasPermission( new UMEPermissionActionManager( "MessageListenerConfig", "delete" ) ) ) {
					AuditLog.logMessage( request, "Attempted to access JCOServerHandler without proper security access" );
					response.sendRedirect( "../error.jsp?msg=" + localizer.getError( "UNAUTHORIZED_PAGE_ACCESS" ) );
				} else {
					
					if( LOG.isDebugEnabled() ) {
						LOG.debug( "Deleting JCO configuration: "
								+ configName );
					}
					
					try {
						
						removeServerInfo();
						if( LOG.isDebugEnabled() )
							LOG.debug( "Removed cached jco config object " + configName );
						
						// No layer below removes a listener configuration, so the delete is refused
						request.setAttribute( ERROR , localizer.getError( "CANNOT_DELETE_RESOURCE", configName ) );
						request.setAttribute( DELETE_CONFIG_NAME , configName );
					} catch (Throwable err ) {
						LOG.error( "An error occurred trying to delete jco configuration " + configName, err );
						request.setAttribute( ERROR, err.getMessage() );
					}
				}
			} 
			
		}
	}

	/**
	 * Refreshes the server configuration with the given name and sets an error
	 * in the request if no SAP server is configured for it.
	 * 
	 * @param request - the request
	 * @param configName - the name of the configuration
	 * @throws Exception 
	 */
	private JCoServerInfo refresh( HttpServletRequest request, String configName ) throws Exception {
		JCoServerInfo server = null;
		JCoServerManager manager = JCoServerManager.getInstance();
		server = manager.refresh( configName );
		if(StringUtil.isNullOrEmpty( server.getSapServerName())) {
			request.setAttribute( ERROR, localizer.getError( "JCO_CONFIGURATION_ERROR", new Object[]{ server.getJcoServerName() } ) );
		}
		return server;
	}

	/**
	 * Sets the web service properties of the message listener configuration
	 * from the request.
	 * 
	 * @param request
	 * @param server
	 * @throws Exception
	 */
	private void setProperties( HttpServletRequest request, JCoServerInfo server ) throws Exception {
		// Specifies the properties of the server
		String[] serverKeys = JCoConstants.SERVER_PROPERTIES;
		// Specifies the properties of the client
		String[] clientKeys = JCoConstants.CLIENT_PROPERTIES;


		String[] messageNameXpaths = request.getParameterValues( "messageXpath" );
		String[] xsdUrl = request.getParameterValues( "schemaPath" );
		if( server.getJcoServerName().equals( "XMIIMESSAGELISTENER" ) ) {
			String xsdContent = null;
			byte[] xmlSchema = null;
			WSServerProps wsServerProps = null;
			HashMap<String, WSServerProps> wsServerPropsList = new HashMap<String, WSServerProps>(); 
				
			for( int i = 1; i < messageNameXpaths.length; i++ ) {
				wsServerProps = new WSServerProps( xsdUrl[ i ], messageNameXpaths[ i ], null );
				wsServerPropsList.put( xsdUrl[ i ], wsServerProps );
			}
			server.setWSServerProperties( wsServerPropsList );
		}
	}


	/**
	 * Method to return the message type in ints from String 
	 * @param msgType
	 * @return 2 for IDOC, 1 for RFC, 3 for WEBSERVICE, otherwise 0
	 */
	private int getMessageType( String msgType ) {
		int messageType = 0;

		if( IDOC.equals( msgType ) ){
				messageType = 2;
		} else if( RFC.equals( msgType ) ) {
				messageType = 1;
		} else if( WEBSERVICE.equals( msgType ) ) {
				messageType = 3;
		}
		return messageType;
	}
		
	/**
	 * @return Returns the cached server info object of this handler
	 */
	public JCoServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * @param server - the Server info object 
	 * Caches this object in the handler
	 */
	public void setServerInfo( JCoServerInfo server) {
		this.serverInfo = server;
	}
		
	/**
	 * Clears the cached server info object.
	 */
	public void removeServerInfo() {
		this.serverInfo = null;
	}
		
	private void getStatus( HttpServletRequest request, String serverName ) {
		JCoServerManager mgr = JCoServerManager.getInstance();
		boolean isConnected = mgr.getStatus( serverName );
		if( isConnected ) {
			request.setAttribute( SERVER_STATUS, localizer.getMessage( "SERVER_CONNECTED" ) );
		} else {
			request.setAttribute( ERROR, localizer.getError( "SERVER_NOT_CONNECTED" ) );
		}
	}
}
