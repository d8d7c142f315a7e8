// Stand-in for the SAP NetWeaver keystore service (com.sap.engine.interfaces.keystore.KeystoreManager).
package com.sap.engine.interfaces.keystore;

import java.rmi.RemoteException;
import java.security.KeyStore;

/**
 * The engine's keystore views, looked up in JNDI as "keystore". This machine has no engine
 * keystore: nothing implements it, so the lookup fails.
 */
public interface KeystoreManager {

    String[] getKeystoreViewAliases() throws RemoteException;

    KeyStore getKeystore(String view) throws RemoteException;
}
