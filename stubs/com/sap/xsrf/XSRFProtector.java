// Stand-in for the SAP NetWeaver XSRF protection API (com.sap.xsrf.XSRFProtector).
package com.sap.xsrf;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Issues one random token per HTTP session and checks that a modifying request carries it,
 * as a request parameter or header named by {@link #getXsrfTokenName()}.
 */
public class XSRFProtector {

    private static final String TOKEN_NAME = "X-XSRF-Token";
    private static final String SESSION_ATTRIBUTE = XSRFProtector.class.getName() + ".token";

    private final SecureRandom random = new SecureRandom();

    XSRFProtector() {
    }

    /** Protection is always on. */
    public boolean isXsrfProtectionEnabled() {
        return true;
    }

    /** Returns the name of the header or parameter that carries the token. */
    public String getXsrfTokenName() {
        return TOKEN_NAME;
    }

    /**
     * Returns the token of the request's session, creating the session and the token when
     * there is none yet.
     */
    public String getXsrfTokenValue(HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        synchronized (session) {
            String token = (String) session.getAttribute(SESSION_ATTRIBUTE);
            if (token == null) {
                byte[] bytes = new byte[24];
                random.nextBytes(bytes);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(String.format("%02x", bytes[i] & 0xff));
                }
                token = sb.toString();
                session.setAttribute(SESSION_ATTRIBUTE, token);
            }
            return token;
        }
    }

    /**
     * Tells whether the request carries the token of its session: as the request parameter,
     * or, when checkHeader is true, also as the request header of the token name. A request
     * without a session, or whose session has no token yet, is not valid.
     */
    public boolean isValidXsrfToken(boolean checkHeader, HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return false;
        }
        String expected = (String) session.getAttribute(SESSION_ATTRIBUTE);
        if (expected == null) {
            return false;
        }
        String given = request.getParameter(TOKEN_NAME);
        if (given == null && checkHeader) {
            given = request.getHeader(TOKEN_NAME);
        }
        return given != null && MessageDigest.isEqual(expected.getBytes(), given.getBytes());
    }
}
