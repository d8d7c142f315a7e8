package com.sap.xmii.storage.connections;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.bls.executables.actions.ejb.EJBCallbackException;
import com.sap.xmii.bls.executables.actions.ejb.EJBCallbackLocal;
import com.sap.xmii.bls.executables.actions.ejb.EJBCallbackLocalHome;
import com.sap.xmii.bls.executables.actions.ejb.EJBCallbackRemote;
import com.sap.xmii.bls.executables.actions.ejb.EJBCallbackRemoteHome;
import com.sap.xmii.bls.executables.actions.ejb.EJBCallbackResponse;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.system.DualLogger;
import com.sap.xmii.system.Logger;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * The user credentials to be specified for accessing an EJB via RMI/IIOP.
 * Note: To call an EJB on the local server, no credentials must be specified.
 */
public class EJBCallbackConnection implements RemoteConnection {
        
	  /**
	   * The static log is replaced by every constructor, so the most recently created connection
	   * decides which writer all instances log to.
	   */
	  private static final Logger CLASSLOG = new Logger(EJBCallbackConnection.class);
	  private static transient DualLogger log = null;
    
    private static final long serialVersionUID = 1L;

    /**
     * Null means no provider URL is set, so the remote lookup falls back to whatever the naming
     * factory uses by default.
     */
    private EJBCallbackConnProperties properties = null;
    /**
     * Null means the remote context is created without principal or credentials, as for a call on
     * the local server.
     */
    private Credential credentials = null;
    
    public EJBCallbackConnection(EJBCallbackConnProperties properties){
        this.properties = properties;
        log = new DualLogger(CLASSLOG, null);
    }

    public EJBCallbackConnection(EJBCallbackConnProperties properties, ILogWriter writer){
        this.properties = properties;
        log = new DualLogger(CLASSLOG, writer);
    }

    public Credential getCredentials() {
        return credentials;
    }

    public void setCredentials(Credential credentials) {
        this.credentials = credentials;
    }


    public RemoteConnectionType getConnectionType(){ return RemoteConnectionType.EJB; }
    
    public EJBCallbackConnProperties getProperties(){
        return properties;
    }

    /**
     * Calls an EJB session bean on the local application server (server to which XMII is deployed).
     * The EJB is looked up by its JNDI name.
     * @param jndiName JNDI name of the EJB home
     * @param parameterMap parameters passed to the callback
     * @return the callback response
     * @throws EJBCallbackException if the lookup, creation or call fails
     */
    public EJBCallbackResponse localCallback(String jndiName, Map<String, VariantData> parameterMap) 
            throws EJBCallbackException{
		// The naming context is closed only on success; an exception thrown after it is created
		// leaves it open.
		try {
			// get a naming context for local lookups
			InitialContext ctx = new InitialContext();
			
			//obtain a generic reference to the local home
			Object objref = ctx.lookup(jndiName);
			
			// For a local home, narrow should have nothing to convert; it stays so that the same
			// lookup pattern serves both local and remote homes.
			Object obj = PortableRemoteObject.narrow(objref, EJBCallbackLocalHome.class);
			
			//Home interface is now "narrowed"
			EJBCallbackLocalHome home = (EJBCallbackLocalHome) obj;
			
            // call create() on the instance, and obtain a business method 
            // interface (local)
			EJBCallbackLocal sb = home.create();
            
			// invoke business methods on the instance
			EJBCallbackResponse response = sb.callback(parameterMap);
			
			// close the naming context
			ctx.close();
			
            return response;
            
		} catch (javax.ejb.CreateException e) {
            // Both failures are wrapped under the same message, so the cause must be read to tell
            // a lookup failure from a create failure.
            throw new EJBCallbackException("EJBCallbackConnection", e);
		} catch (javax.naming.NamingException e) {
            throw new EJBCallbackException("EJBCallbackConnection", e);
		}
    }

    /**
     * Calls an EJB session bean on a remote application server.
     * The EJB is looked up by its JNDI name.
     * @param jndiName JNDI name of the EJB home
     * @param parameterMap parameters passed to the callback
     * @return the callback response
     * @throws EJBCallbackException if the lookup, creation or call fails
     */
    public EJBCallbackResponse remoteCallback(String jndiName, Map<String, VariantData> parameterMap) 
      throws EJBCallbackException{
        InitialContext ctx = null;
        try {
            // These settings apply only to this context; they do not change the JNDI environment
            // of the process.
            Properties prop = new Properties();
       	    prop.put("java.naming.factory.initial", "com.sap.engine.services.jndi.InitialContextFactoryImpl");
            // Forces the remote protocol even when the provider URL points at the local server.
            prop.put("force_remote", "true");

            if(properties != null){
                // Builds "host:port", for example "srv01:50004"; a null server gives "null:50004".
                String providerUrl = properties.getServer() + ":" + properties.getPort();
                prop.put("java.naming.provider.url", providerUrl );
            }

            if(credentials != null){
                prop.put("java.naming.security.principal", credentials.getUsername());
                prop.put("java.naming.security.credentials", credentials.getPassword());
            }
                
            // get a naming context for remote lookups
            ctx = new InitialContext( prop);
			
       			// obtain a generic reference to the remote home
            Object objref = ctx.lookup(jndiName);
				
            Object obj = PortableRemoteObject.narrow(objref, EJBCallbackRemoteHome.class);
				
       			//Home interface is now "narrowed"
            EJBCallbackRemoteHome home = (EJBCallbackRemoteHome) obj;
		
            // call create() on the instance, and obtain a business method interface (remote)
            EJBCallbackRemote sb = home.create();
            
            // invoke business methods on the instance
            EJBCallbackResponse response = sb.callback(parameterMap);
				
            // close the naming context
            ctx.close();
            ctx = null;
            
            return response;
            
        } catch (java.rmi.RemoteException e) {
            throw new EJBCallbackException("EJBCallbackConnection", e);
        } catch (javax.ejb.CreateException e) {
            throw new EJBCallbackException("EJBCallbackConnection", e);
        } catch (javax.naming.NamingException e) {
            // The message here differs from the other two catch blocks, so the cause, not the
            // text, identifies the failure.
            throw new EJBCallbackException("EJBCallback", e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    // the exception that ended the call is already being propagated
                }
            }
        } 		
    }    
}
