/*
 * Wraps the server's secure storage service behind a lazily created singleton. The constructor
 * looks the service up through JNDI once and keeps its client context in static fields. Every
 * instance method then delegates to that context by key.
 */
package com.sap.xmii.security;

import com.sap.security.core.server.securestorage.SecureStorageRuntimeInterface;
import com.sap.security.core.server.securestorage.remote.RemoteSecureStorageClientContextInterface;
import com.sap.xmii.system.Logger;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SecureStoreManager
{
    private static final Logger LOG = new Logger(SecureStoreManager.class);

    private static SecureStoreManager instance = null;
    private static SecureStorageRuntimeInterface secStore = null;
    private static RemoteSecureStorageClientContextInterface myContext = null;

    /**
     * If the lookup yields null, only a fatal log entry is written and both static fields stay
     * null; getInstance still caches the object.
     */
    private SecureStoreManager()
            throws NamingException, RemoteException {
        Context ctx = new InitialContext();
        Object o = ctx.lookup("tc~sec~securestorage~service");
        if (o == null) {
            LOG.fatal("secure storage service not started<br>");
        } else {
            secStore = (SecureStorageRuntimeInterface) o;
            myContext = secStore.getSecureStorageClientContext();
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. If the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized SecureStoreManager getInstance() throws Exception {
        if (instance == null) {
            instance = new SecureStoreManager();
        }
        return instance;
    }

    /**
     * Chooses update or store through an existence check, so the same key can be written
     * repeatedly.
     */
    public void store(Serializable object, String key) throws Exception {
        if (exists(key)) {
            myContext.updateObject(object, key);
        } else {
            myContext.storeObject(object, key);
        }
    }

    public Object get(String key) throws Exception {
        return myContext.retrieveObject(key);
    }

    /**
     * A missing key is ignored without error.
     */
    public void delete(String key) throws Exception {
        if (!exists(key))
            return;
        myContext.deleteObject(key);
    }

    public boolean exists(String key) throws Exception {
        return myContext.exist(key);
    }

    public boolean isSecure(String key) throws Exception {
        return myContext.isSecure(key);
    }
}
