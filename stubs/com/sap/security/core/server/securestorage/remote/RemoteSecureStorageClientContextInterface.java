// Stand-in for the SAP NetWeaver secure storage service (com.sap.security.core.server.securestorage.remote.RemoteSecureStorageClientContextInterface).
package com.sap.security.core.server.securestorage.remote;

import java.io.IOException;
import java.io.Serializable;

/**
 * A storage area of secrets, each kept encrypted under a key name.
 */
public interface RemoteSecureStorageClientContextInterface {

    /** Stores a new secret; fails when the key name is taken. */
    void storeObject(Serializable object, String key) throws IOException;

    /** Replaces a stored secret; fails when there is none under the key name. */
    void updateObject(Serializable object, String key) throws IOException;

    /** Returns the secret stored under the key name; fails when there is none. */
    Object retrieveObject(String key) throws IOException;

    void deleteObject(String key) throws IOException;

    boolean exist(String key) throws IOException;

    /** Tells whether a secret is stored encrypted under the key name. */
    boolean isSecure(String key) throws IOException;
}
