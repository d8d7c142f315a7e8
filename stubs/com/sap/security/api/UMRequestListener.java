// Stand-in for the SAP NetWeaver engine's binding of the signed-in user to the request thread.
package com.sap.security.api;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

/**
 * Makes each request known to the thread that serves it while it is served, so that
 * UMFactory.getLogonAuthenticator().getLoggedInUser() answers who is signed in for it.
 * Declared as a listener in web.xml.
 */
public class UMRequestListener implements ServletRequestListener {

    public void requestInitialized(ServletRequestEvent event) {
        if (event.getServletRequest() instanceof HttpServletRequest) {
            LogonAuthenticator.bind((HttpServletRequest) event.getServletRequest());
        } else {
            LogonAuthenticator.bind(null);
        }
    }

    public void requestDestroyed(ServletRequestEvent event) {
        LogonAuthenticator.bind(null);
    }
}
