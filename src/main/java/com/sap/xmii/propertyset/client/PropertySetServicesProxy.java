/*
 * Wraps the PropertySets SOAP port: constructors store the endpoint and credentials and build the
 * port at once, giving the same username and password to both the JAX-WS basic-auth properties and
 * the web-service security context. Setup errors are logged, not thrown, leaving the port null;
 * getProxyInstance turns that into a ConnectionException, while the accessors retry setup.
 */
package com.sap.xmii.propertyset.client;

import com.sap.engine.services.wssec.srt.protocols.AuthenticationContextInterface;
import com.sap.engine.services.wssec.srt.protocols.ConsumerSecurityProtocolFactory;
import com.sap.engine.services.wssec.srt.protocols.ConsumerSecurityProtocolInterface;
import com.sap.engine.services.wssec.srt.protocols.OperationNotSupportedException;
import com.sap.xmii.propertyset.client.objects.GetPropertySetsRequest;
import com.sap.xmii.propertyset.client.objects.GetPropertySetsResponse;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ConnectionException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.xml.ws.BindingProvider;

public class PropertySetServicesProxy implements PropertySetServices {
	
	    /**
	     * Used both as the WSDL location and as the call address; the two-argument and no-argument
	     * constructors leave it null.
	     */
	    private String _endpoint = null;
    private PropertySetServices propertyssets = null;
    private String username = null;
    private String password;
	private static Logger LOG = new Logger(PropertySetServicesProxy.class);
    
    public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public PropertySetServicesProxy() {
	_initPropertySetServicesProxy();
}

public PropertySetServicesProxy(String endpoint, String username, String password) {
	this._endpoint = endpoint;
	this.username = username;
	this.password = password;
	_initPropertySetServicesProxy();
}
    
public PropertySetServicesProxy(String username, String password ) {
	
	
	this.username = username;
	this.password = password;
	_initPropertySetServicesProxy();
}

private void _initPropertySetServicesProxy() {
	// Only these three exception types are caught; any other runtime failure during setup
	// propagates out of the constructor.
	try {
		URL wsdlURL = new URL(_endpoint);
		PropertySetServices_Service service = new PropertySetServices_Service(wsdlURL);  
		propertyssets = service.getPropertySetServices();
		
		BindingProvider p = (BindingProvider) propertyssets;
		Map<String, Object> context = p.getRequestContext();
		// Overrides the address given in the WSDL, so requests go to the supplied endpoint.
		context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, _endpoint);
		context.put(BindingProvider.USERNAME_PROPERTY, username);
		context.put(BindingProvider.PASSWORD_PROPERTY, password);

		ConsumerSecurityProtocolInterface cspi = ConsumerSecurityProtocolFactory
				.getSecurityProtocol(propertyssets);
		AuthenticationContextInterface aci = cspi
				.getClientAuthenticationContext();
		// Passing false means the server certificate is not set to be ignored on SSL connections.
		aci.setIgnoreSSLServerCertificate(false);
		aci.setUsername(username);
		aci.setPassword(password);

	} catch (MalformedURLException mfe) {
		LOG.error("MalFormedURLException occurred :", mfe);
	} catch (IllegalArgumentException iae) {
		LOG.error("IllegalArgumentException occurred :", iae);
	}
	catch (OperationNotSupportedException e) {
		LOG.error("OperationNotSupportedException occurred :", e);
	}
}

public String getEndpoint() {
	return _endpoint;
}


	public PropertySetServices getpropertyssets() {
	if (propertyssets == null)
		_initPropertySetServicesProxy();
	return propertyssets;
}

public GetPropertySetsResponse getPropertySets(GetPropertySetsRequest parameters) throws FaultMessage {
	// Retries setup when an earlier attempt left the port unset; the credential setters change
	// only fields, so they reach a port only through such a retry.
	if (propertyssets == null)
		_initPropertySetServicesProxy();
	return propertyssets.getPropertySets(parameters);
}

public static PropertySetServicesProxy getProxyInstance(String url,
		String username, String password) throws ConnectionException  {
	
	PropertySetServicesProxy proxy= new PropertySetServicesProxy(url,username,password);
	if(proxy.propertyssets==null){
		
		// system name is the host part of the URL, after "//"
		String[] arguments=url.split(":");
		String systemName=arguments[1].substring(2);		
		throw new ConnectionException("XMSG_CONNECTION_FAILED",new Object[]{systemName});
	}
	return proxy;
}

}
