package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Localization handler that defines properties for each locale.
 * Adds / modifies / deletes localized property values.
 */
public class LocalizationHandler extends AbstractHandler {

	private static final Logger LOG = new Logger( LocalizationHandler.class );

	public static final Locale[] locales = LocalizationManager.getLocales();

	public static final String NAME = "name";
	
	public static final String PROPERTY_VALUE = "propvalue_";

	@Override
	public void init( Object[] args ) {

	}

	@Override
	protected void process( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException {
		User user = SessionHandler.getUser( request );
		if ( !user.hasPermission( new UMEPermissionActionManager( "Localization", "read" ) ) ) {
			AuditLog.logMessage( request, "Attempted to access LocalizationHandler without proper security access" );
			response.sendRedirect( "../error.jsp?msg=" + localizer.getError( "UNAUTHORIZED_PAGE_ACCESS" ) );
			return;
		}
		String operation = request.getParameter( "operation" );
		String name = request.getParameter( NAME );
		LOG.debug("Parameters [name=" + name + ",operation=" + operation + "]");
		try {
			
			
			if( "ADD".equals( operation ) ) {
				if ( !user.hasPermission( new UMEPermissionActionManager( "Localization", "write" ) ) ) {
					AuditLog.logMessage( request, "Attempted to access LocalizationHandler without proper security access" );
					response.sendRedirect( "../error.jsp?msg=" + localizer.getError( "UNAUTHORIZED_PAGE_ACCESS" ) );
					return;
				}
				// Store the values of this property
				parseValues( name, request );
				// Report success to the user
				request.setAttribute( "saveSuccess", localizer.getMessage( "USER_LOCALIZATION_VALUE_ADDED" ) );
			} else if( "UPDATE".equals( operation ) ) {
				if ( !user.hasPermission( new UMEPermissionActionManager( "Localization", "write" ) ) ) {
					AuditLog.logMessage( request, "Attempted to access LocalizationHandler without proper security access" );
					response.sendRedirect( "../error.jsp?msg=" + localizer.getError( "UNAUTHORIZED_PAGE_ACCESS" ) );
					return;
				}
				// Update the values of this property
				parseValues( name, request );
				// Report success to the user
				request.setAttribute( "saveSuccess", localizer.getMessage( "USER_LOCALIZATION_VALUE_UPDATED" ) );
			} else if( "DELETE".equals( operation ) ) {
				if ( !user.hasPermission( new UMEPermissionActionManager( "Localization", "delete" ) ) ) {
					AuditLog.logMessage( request, "Attempted to access LocalizationHandler without proper security access" );
					response.sendRedirect( "../error.jsp?msg=" + localizer.getError( "UNAUTHORIZED_PAGE_ACCESS" ) );
					return;
				}
				// remove this property
				delete( name );
				// Report success to the user
				request.setAttribute( "saveSuccess", localizer.getMessage( "USER_LOCALIZATION_VALUE_DELETED" ) );
			}
		} catch( Throwable e ) {
			// Set the error in request so that it can be displayed on the screen
			LOG.error("Error processing request", e);
			request.setAttribute( "error", e.getLocalizedMessage() );
		}
		// Set the last property name and operation in the request to be used in navigation
		request.setAttribute( NAME, name);
		request.setAttribute( "operation", operation );
	}

	/**
	 * Reads the values of the given property for each locale and stores them
	 * @param name - the name
	 * @param request - the request
	 * @throws Exception 
	 */
	private void parseValues( String name, HttpServletRequest request ) throws Exception {
		//loop over all locales and get their respective values of this property from the request
		for( int i = 0; i < locales.length; i++ ) {
			String value = request.getParameter(PROPERTY_VALUE+locales[i].getLanguage());
			if( value == null ) {
				continue;
			}
			String encoding = request.getCharacterEncoding();
			value =  new String(value.getBytes(encoding != null ? encoding : "ISO-8859-1"), "UTF-8");
			LocalizationManager.set(locales[i].getLanguage(), name, value.trim());
		}
	}
	
	/**
	 * Deletes a given property based on input parameter
	 * @throws Exception 
	 */
	private void delete( String name ) throws Exception {
		LocalizationManager.delete(name);
	}

}
