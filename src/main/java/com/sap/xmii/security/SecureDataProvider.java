package com.sap.xmii.security;

import com.sap.xmii.Illuminator.security.User;

/**
 * Provides methods to initialize and finalize a secure data storage session.
 */
public interface SecureDataProvider {
        
    /**
     * Initializes the data provider.
     */
    void start() throws Exception;
    
    /**
     * Finalizes the session for the given user.
     */
    void finish(User user) throws Exception;
}
