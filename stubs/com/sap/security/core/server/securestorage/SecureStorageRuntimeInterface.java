// Stand-in for the SAP NetWeaver secure storage service (com.sap.security.core.server.securestorage.SecureStorageRuntimeInterface).
package com.sap.security.core.server.securestorage;

import com.sap.security.core.server.securestorage.remote.RemoteSecureStorageClientContextInterface;

/**
 * The secure storage service, looked up in JNDI as "tc~sec~securestorage~service".
 */
public interface SecureStorageRuntimeInterface {

    /** Returns the storage area of the calling application. */
    RemoteSecureStorageClientContextInterface getSecureStorageClientContext();
}
