/*
 * Ends a user session and redirects the browser. With no Source parameter, it deletes the session,
 * logs out from UME, and redirects to Target if isLocalTarget accepts it, or to the
 * Personalization page otherwise. With a Source parameter, it redirects to
 * LogoutPersonalization.jsp when that is the source, and otherwise logs out from UME and redirects
 * to Menu.jsp. Any exception is logged and added to the message store as a fatal message.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.security.IExempt;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.net.URI;
import java.net.URISyntaxException;

public class Logout implements IService, ErrorAcceptor, IExempt{

	public static final Logger LOG = new Logger(Logout.class, LogCategory.SERVICE);
	protected QueryData datawrapper;

	public String getServiceName() {
		return "Logout";
	}

	public boolean isListable() {
		return false;
	}

	public QueryData getDataWrapper() {
		return datawrapper;
	}

	public void processRequest(QueryData data) {

		HttpServletRequest request = data.getRequest();
		HttpServletResponse response = data.getResponse();
		new Localizer( request );

		data.getBuilder();

		try
		{
			String source = data.getParameters().getParameter( "Source" );
			String target = data.getParameters().getParameter( "Target" );

			if( StringUtil.isNullOrEmpty( source ) ) {
				// Redirect to the Illuminator after logout when no target is given
				if( StringUtil.isNullOrEmpty( target ) || !isLocalTarget( target, request ) ){
					target = "/XMII/Illuminator?service=Personalization";
				}
				// The session is deleted and UME logout runs before the redirect, so both happen
				// while the request is still being processed.
				SessionHandler.delete( request );

				// Perform auto logout from UME
				UMEManager.getInstance().logout( request, response );

				response.sendRedirect( target );
			} else {
				data.getParameters().removeParameter( "Source" );
				// Only this exact name, compared ignoring case, is used as a redirect target; in
				// this branch SessionHandler.delete is not called and no UME logout runs.
				if( "LogoutPersonalization.jsp".equalsIgnoreCase( source ) ) {
					response.sendRedirect( source );
				} else {
					// Perform auto logout from UME
					UMEManager.getInstance().logout( request, response );
					response.sendRedirect( "Menu.jsp" );
				}
			}
		}
		catch ( Exception ex )
		{
			LOG.error( ex );
			data.getMessageStore().addFatalMessage("Unable to delete session, " + ex.getLocalizedMessage() );
		}
	}

	private static boolean isLocalTarget( String target, HttpServletRequest request ) {
		if ( target.indexOf( '\\' ) >= 0 ) {
			return false;
		}
		try {
			URI uri = new URI( target );
			String scheme = uri.getScheme();
			if ( scheme == null && uri.getRawAuthority() == null ) {
				return !target.startsWith( "//" );
			}
			return ( "http".equalsIgnoreCase( scheme ) || "https".equalsIgnoreCase( scheme ) )
					&& uri.getHost() != null
					&& uri.getHost().equalsIgnoreCase( request.getServerName() );
		} catch ( URISyntaxException e ) {
			return false;
		}
	}
}
