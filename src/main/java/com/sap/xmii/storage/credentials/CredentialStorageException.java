/*
 * A localized exception for credential-store failures, built from a cause or from a message key
 * with optional arguments.
 */
package com.sap.xmii.storage.credentials;

import com.sap.lhcommon.localization.LocalizedException;

public class CredentialStorageException extends LocalizedException {

    public CredentialStorageException(Throwable e) {
        super(e);
    }

    public CredentialStorageException(String key) {
        super(key);
    }

    public CredentialStorageException(String key, Object[] args) {
        super(key, args);
    }
}
