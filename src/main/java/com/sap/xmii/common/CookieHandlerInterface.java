package com.sap.xmii.common;

import javax.servlet.http.Cookie;

/**
 * Interface that handles a connections with server
 */

public interface CookieHandlerInterface extends ServiceConnection {

    /**
     * Set and used the cookies to communicate with server
     * 
     * @param cook
     */
    public void setCookies(Cookie[] cook);

    /**
     * Retrieve the set of cookies used by the session
     * 
     * @return the cookies
     */
    public Cookie[] getCookies();

    /**
     * Retrieve the cookie header.
     * 
     * @return the cookie header
     */
    public String getCookieHeader();
}
