/*
 * Authenticates a client by parsing its request into a user name and a list of offered methods,
 * building a SCRAMSHA256 handler from that method's parameter field, and replying with the
 * handler's salt and server challenge. handleRequest must succeed first, because getReplyData and
 * isAdminSession both use the handler it creates. Between those calls a caller chooses the method
 * with setCurrentAuthenticationMethod. A request without SCRAMSHA256 is rejected, and so is a
 * second request on the same context.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.db.jdbc.packet.DataPartAuthentication;
import com.sap.hana.dbprovider.exception.CommunicationException;
import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.FeatureNotSupportedException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.parser.DataPartAuthenticationReply;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;
import com.sap.hana.dbprovider.protocol.parser.RequestPacket;
import com.sap.hana.dbprovider.util.SCRAMSHA256AuthenticationHandler;

import java.sql.SQLException;
import java.util.ArrayList;

public class AuthenticationContext extends BasicContext {

    private String   m_Username                    = null;
    private String[] m_AvailableAuthenticationMethod = null;
    private String   m_currentAuthenticationMethod = null;
    /**
     * Counts accepted requests so that a second handleRequest call fails.
     */
    private int  m_handleMethodCallCount = 0;
    /**
     * Set only when the request offers SCRAMSHA256 and null otherwise; handleRequest fails while
     * it stays null.
     */
    SCRAMSHA256AuthenticationHandler m_authenticationHandler;


	public SCRAMSHA256AuthenticationHandler getAuthenticationHandler() {
		return m_authenticationHandler;
	}

	public String getCurrentAuthenticationMethod() {
		return m_currentAuthenticationMethod;
	}

	public void setCurrentAuthenticationMethod(
			String currentAuthenticationMethod
			) {
		this.m_currentAuthenticationMethod = currentAuthenticationMethod;
	}

	public String[] getAvailableAuthenticationMethod() {
		return m_AvailableAuthenticationMethod;
	}

	public String getUsername() {
		return m_Username;
	}

	@Override
    public void handleRequest(RequestPacket requestPacket) throws DBProviderException {

		ArrayList<String> methods =  new ArrayList<String>();

		try {
	        DataPartAuthentication authData = requestPacket.getAuthenticationPart();
	        // The first field holds the user name, so a missing part or a part with no fields is
	        // rejected as malformed.
	        if (authData == null || authData.nextField() == false) {
	            throw new CommunicationException("Wrong authentication Request. Part is empty.", true);
	        }
	        m_Username = authData.getString(1, 0);
        
		    // After the user name, fields come in pairs: this nextField moves onto a method name
		    // and the one inside the loop moves onto its parameters. For the fields user,
		    // SCRAMSHA256 and params, the loop runs once and builds the handler from params.
		    while (authData.nextField()) {      // read methods
		    	String method = authData.getBase().getString(authData.getCurrentOffset(), authData.getCurrentFieldLen());
		    	methods.add(method);
		    	authData.nextField();      // move to the authentication method parameters
		    	if (method.equals("SCRAMSHA256")) {
		    		m_authenticationHandler = new SCRAMSHA256AuthenticationHandler(m_Username, authData.getBase().getBytes(authData.getCurrentOffset(), authData.getCurrentFieldLen()));
		    	}
		    }
	    } catch (SQLException e) {
            // Read errors from the packet are reported as communication errors, with the parser's
            // message appended.
            throw new CommunicationException("Wrong authentication Request. " + e.getMessage(), true);
	    }
	    if (methods.size() < 1) {
            throw new CommunicationException("Wrong authentication Request. Authentication method is missing.", true);
	    }

	    if (m_authenticationHandler == null) {
            throw new CommunicationException("Invalid authentication Request. Only SCRAMSHA256 is supported currently.", true);
	    }

	    // save list of offered method
	    m_AvailableAuthenticationMethod = new String [methods.size()];
	    methods.toArray(m_AvailableAuthenticationMethod);

	    // This check runs after parsing, so a repeated request still replaces the user name,
	    // method list and handler before it is refused.
	    if (m_handleMethodCallCount > 0 ) {
	    	throw new FeatureNotSupportedException("Multiple authentication requests.", true);
	    }
	    m_handleMethodCallCount++;
		
	    // call base class to handle request
		super.handleRequest(requestPacket);

    }

	/**
	 * Valid only after handleRequest has created the handler; a current method other than
	 * SCRAMSHA256, including none, is refused.
	 */
	public void getReplyData (ReplyPacket replyPacket)
			throws FeatureNotSupportedException, ProtocolHandlerException {

	    if (m_currentAuthenticationMethod != null &&
	    	m_currentAuthenticationMethod.equals("SCRAMSHA256") ) {
	    	// send pair (salt,server nonce) to client
	        DataPartAuthenticationReply  data = replyPacket.initAuthenticationMethodReply();
	        data.addRow(2);
	        /* auth method */
	        data.putString("SCRAMSHA256",data.getExtent());
	        data.addArg(data.getExtent(), 0 );
	        /* NOTE: Salt and Server nonce are packed into one binary*/
	    	byte [] serverdata = pack(new byte[][]{ m_authenticationHandler.getSalt(), m_authenticationHandler.getServerChallenge() });
	        data.putBytes(serverdata, data.getExtent());

	        data.addArg(0, 0 );// LEN 0
	        data.close();
	    } else {
	    	throw new FeatureNotSupportedException("Unsupported authentication method.", true);
	    }
	}

	/**
	 * Delegates to the handler, so handleRequest must have succeeded first.
	 */
	public boolean isAdminSession() throws ProtocolHandlerException {
		return m_authenticationHandler.isAdminSession();
	}
}
