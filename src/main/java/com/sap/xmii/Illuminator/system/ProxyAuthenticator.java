package com.sap.xmii.Illuminator.system;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the HTTP proxy's request for credentials with the user and password of the system
 * properties. Other servers that ask for credentials get none from it.
 */
public class ProxyAuthenticator extends Authenticator {

    private final String user;
    private final String password;

    public ProxyAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() != RequestorType.PROXY) {
            return null;
        }
        return new PasswordAuthentication(user, password.toCharArray());
    }
}
