/*
 * Gives callers access to the central service registry. getConnection looks up the registry proxy
 * through JNDI on every call, and createServiceRegistryBrowser returns a new browser each time. No
 * state is kept between calls.
 */
package com.sap.xmii.xacute.serviceregistry;

import com.sap.esi.uddi.sr.api.ws.ejb.IServicesRegistryProxy;
import com.sap.xmii.system.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ServiceRegistryFactory {
	public static final String SR_PROXY_JNDI_NAME = "ejb:/interfaceName=com.sap.esi.uddi.sr.api.ws.ejb.IServicesRegistryProxy"; 
	private static final Logger log = new Logger(ServiceRegistryFactory.class);

	/**
	 * Returns a connection to the central Service Registry, or null if the lookup fails.
	 */
	public static IServicesRegistryProxy getConnection() {
		IServicesRegistryProxy servicesRegistryProxy = null;
		try {
			InitialContext ctx = new InitialContext();
			Object jndiLookup = ctx
					.lookup(SR_PROXY_JNDI_NAME);

			servicesRegistryProxy = (IServicesRegistryProxy) jndiLookup;

		} catch (NamingException e) {
			
			// Lookup failures are logged and swallowed, so the method returns null and callers
			// must check for that before using the proxy.
			log.error("Error in looking up Service Registry Proxy ", e);
		}
		return servicesRegistryProxy;

	}
	
	
	public static ServiceRegistryBrowser createServiceRegistryBrowser(){
		return new ServiceRegistryBrowser();
	}
}
