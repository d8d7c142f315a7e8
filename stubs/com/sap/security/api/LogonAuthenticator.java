// Stand-in for the SAP NetWeaver logon (com.sap.security.api.IAuthentication and logon.ILogonAuthentication).
package com.sap.security.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.Principal;
import java.util.Base64;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Signs users in with HTTP basic authentication against the {@link PrincipalStore} and tells
 * who is logged on. The server's own login keeps the logon ID of a signed-in user in its
 * session (attribute "IllumLoginName"; a request that must not open a session carries its
 * session in the request attribute "LHSESSION"); that is the sign-in this stand-in reads.
 * {@link UMRequestListener} makes the current request known to the thread that serves it; a thread
 * that such a thread starts runs for the user who was signed in when it was started, as the engine
 * hands its security context on to the threads of a request.
 */
public class LogonAuthenticator {

    private static final String LOGIN_NAME = "IllumLoginName";
    private static final String REQUEST_SESSION = "LHSESSION";
    /** The request that the thread serves, or the logon ID that a started thread inherited. */
    private static final ThreadLocal<Object> CURRENT = new InheritableThreadLocal<Object>() {
        protected Object childValue(Object parent) {
            return parent instanceof HttpServletRequest ? loginName((HttpServletRequest) parent) : parent;
        }
    };

    private final PrincipalStore store;

    LogonAuthenticator(PrincipalStore store) {
        this.store = store;
    }

    /**
     * Returns the user that the current code runs as: the user of the Subject that
     * Subject.doAs runs the code with, else the user signed in for the request that the thread
     * serves or that started the thread, else null.
     */
    @SuppressWarnings("removal")
    public IUser getLoggedInUser() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject != null) {
            for (Principal p : subject.getPrincipals()) {
                if (p instanceof IUser) {
                    return (IUser) p;
                }
                IUser user = store.findUser(PrincipalStore.USER_PREFIX + p.getName());
                if (user != null) {
                    return user;
                }
            }
        }
        Object current = CURRENT.get();
        if (current instanceof HttpServletRequest) {
            return sessionUser((HttpServletRequest) current);
        }
        return current == null ? null : store.findUser(PrincipalStore.USER_PREFIX + current);
    }

    /**
     * Returns the user signed in for the request's session; failing that, the user of the
     * request's basic authentication header when the password checks out. Returns null when
     * there is neither.
     */
    public IUser getLoggedInUser(HttpServletRequest request, HttpServletResponse response) {
        IUser user = sessionUser(request);
        String header = request.getHeader("Authorization");
        if (user == null && header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            int colon = pair.indexOf(':');
            if (colon > 0) {
                user = store.checkLogon(pair.substring(0, colon), pair.substring(colon + 1));
            }
        }
        return user;
    }

    /**
     * As getLoggedInUser(request, response); when nobody is signed in, it asks the browser for
     * basic authentication (status 401) and returns null.
     */
    public IUser forceLoggedInUser(HttpServletRequest request, HttpServletResponse response) {
        IUser user = getLoggedInUser(request, response);
        if (user == null) {
            response.setHeader("WWW-Authenticate", "Basic realm=\"Server\", charset=\"UTF-8\"");
            try {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            } catch (IOException e) {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            }
        }
        return user;
    }

    /** Ends the sign-in: the request's HTTP session, if it is still open, is invalidated. */
    public void logout(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            try {
                session.invalidate();
            } catch (IllegalStateException e) {
                // already invalidated by the server's own logout
            }
        }
    }

    /** Returns the stored user whose logon ID the request's session holds, or null. */
    IUser sessionUser(HttpServletRequest request) {
        Object name = loginName(request);
        return name == null ? null : store.findUser(PrincipalStore.USER_PREFIX + name);
    }

    /** Returns the logon ID that the request's session holds, or null. */
    private static Object loginName(HttpServletRequest request) {
        Object s = request.getAttribute(REQUEST_SESSION);
        HttpSession session = s instanceof HttpSession ? (HttpSession) s : request.getSession(false);
        Object name = null;
        try {
            name = session == null ? null : session.getAttribute(LOGIN_NAME);
        } catch (IllegalStateException e) {
            // the session was invalidated during this request
        }
        return name;
    }

    /** Makes the request known to the current thread, or forgets it when null. */
    static void bind(HttpServletRequest request) {
        if (request == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(request);
        }
    }
}
