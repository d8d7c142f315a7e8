/*
 * Handles a request by tagging it with the session user's name as the Group system parameter, plus
 * fixed Mode and Service values, and then handing it to ServiceManager.run with the request's own
 * builder. A request with no session user name is reported through ErrorHandler instead, with this
 * object as the acceptor.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

public class ContentList implements ErrorAcceptor, IService {

	private   QueryData datawrapper;


	public String getServiceName() {
		return "ContentList";
	}

	public boolean isListable() {
		return true;
	}

	public QueryData getDataWrapper() {
		return datawrapper;
	}

	/* * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest( com.sap.xmii.Illuminator.system.QueryData ) */
	public void processRequest(QueryData data) {
		// Stored before anything else so that getDataWrapper returns this request when
		// ErrorHandler reports the missing user name against this object.
		datawrapper = data;
		String user_name = SessionHandler.getUsername( data.getRequest() );
		if ( user_name != null ) {
			data.getParameters().addSystemParameter( "Group", user_name );
			data.getParameters().addSystemParameter( "Mode", "ContentList" );
			data.getParameters().addSystemParameter( "Service", "Admin" );
			ServiceManager.run( data ,data.getBuilder() , true);
		}
		else {
			ErrorHandler.handleError( this, "URL_CERT_NOT_SUPPORTED", null );
		}
	}


}
