/*
 * Guards requests whose URI starts with /IlluminatorOData and hands every other path to the base
 * SecurityFilter logic. An existing authenticated session goes straight to the XSRF check and then
 * down the chain, while a JSESSIONID parameter leads to redirectWithCookie. Otherwise, when both
 * login parameters are present, they go to authenticateUserFromIlluminatorLoginParameters. Without
 * them, the user the UME authenticator forces as logged in is converted, stored in a new session
 * and, after the XSRF check, forwarded. No CORS headers are added, and the XSRF token is looked up
 * only under its configured name.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.common.StringConstants;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xsrf.XSRFProtector;
import com.sap.xsrf.XSRFProtectorFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ODataServiceSecurityFilter extends SecurityFilter {

    private static final Logger LOG = new Logger(SecurityFilter.class);

    @Override
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain fc) throws IOException, ServletException {
        if (req instanceof HttpServletRequest && res instanceof HttpServletResponse) {
            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) res;

            // Default the request character encoding to UTF-8
            if (request.getCharacterEncoding() == null)
                request.setCharacterEncoding("UTF-8");
            else
                request.setCharacterEncoding(request.getCharacterEncoding());

            // Log the request parameters
            SessionHandler.logRequestParameters(request);

            String uri = request.getRequestURI();
            // The test runs on the full request URI, context path included:
            // /IlluminatorOData/Orders is handled here, while /XMII/IlluminatorOData/Orders goes
            // to super.doFilter.
            if (uri.startsWith("/IlluminatorOData")) {
                // ODATA based protection
                // If request already authenticated, then continue, else fail
                if (SessionHandler.isAuthenticated(request)) {
                    // Authenticated, move to next link in the chain of filters
                    LOG.debug("Was Already Authenticated");

                    // True means the XSRF check has already produced the response, so the chain is
                    // skipped.
                    if (isXsrfProtectionDone(request, response)) {
                        return;
                    }
                    fc.doFilter(request, response);
                    return;
                }
                // Going by its log line, the redirect turns a JSESSIONID parameter into a session
                // cookie, and this request goes no further.
                String sessionid = WebUtil.getParameter(request, "JSESSIONID");
                if (!StringUtil.isNullOrEmpty(sessionid)) {
                    LOG.debug("Received a SESSION ID parameter, creating SESSION ID cookie and redirecting");
                    redirectWithCookie(request, response, sessionid);
                    return;
                }
                // If not authenticated, try retrieving any credentials

                String[] credsArray = retrieveIlluminatorLoginCredentialsFromRequest(request);

                // credsArray is read as [username, password]; if either is null, the forced-login
                // path below is taken.
                String username = credsArray[0];
                String password = credsArray[1];
                UMEManager userMgr = UMEManager.getInstance();
                User user = null;

                // If credentials exist in request and can be authenticated
                // against, then store this authenticated user
                if ((username != null) && (password != null)) {
                    user = authenticateUserFromIlluminatorLoginParameters(request, response, userMgr, username, password);
                } else {
                    // There is no getLoggedInUser check before this call; the result of
                    // forceLoggedInUser goes straight into convert.
                    IUser loggedUser = UMFactory.getAuthenticator().forceLoggedInUser(request, response);
                    user = userMgr.convert(loggedUser);
                    // The session is created before the XSRF check, so it exists even when that
                    // check ends the response.
                    HttpSession session = createSession(request, user);
                    SessionHandler.logSessionAttributes(session);

                    if (isXsrfProtectionDone(request, response)) {
                        return;
                    }
                    fc.doFilter(request, response);
                    return;
                }
            } else {
                // Not ODATA based protection, use base implementation
                super.doFilter(req, res, fc);
                return;
            }
        } else {
            throw new ServletException("CMSFilter protects only HTTP resources");
        }
    }

    /**
     * Returns true when it has finished the response itself and false otherwise; with protection
     * disabled it always returns false. For a GET, the method reads the configured token header,
     * or failing that the parameter. If that value equals the fetch marker ignoring case, it sends
     * a new token as a header and a root-path cookie with status 200. Any other method must pass
     * isValidXsrfToken or the response gets 403.
     */
    private boolean isXsrfProtectionDone(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
        XSRFProtector factory = XSRFProtectorFactory.getInstance();
        boolean enabled = factory.isXsrfProtectionEnabled();
        if (enabled) {
            String tokenName = factory.getXsrfTokenName();
            if (request.getMethod().equalsIgnoreCase("GET")) {
                String requestTokenValue = request.getHeader(tokenName);
                if (StringUtil.isNullOrEmpty(requestTokenValue)) {
                    requestTokenValue = request.getParameter(tokenName);
                }
                // A GET without the fetch marker is neither served a token nor validated.
                if (!StringUtil.isNullOrEmpty(requestTokenValue) && requestTokenValue.equalsIgnoreCase(StringConstants.FETCH_TOKEN)) {
                    String tokenValue = factory.getXsrfTokenValue(request);
                    response.addHeader(tokenName, tokenValue);
                    Cookie cookie = new Cookie(tokenName, tokenValue);
                    cookie.setPath("/");
                    response.addCookie(cookie);
                    response.setStatus(HttpServletResponse.SC_OK);
                    return true;
                }
            } else {
                boolean isValid = factory.isValidXsrfToken(true, request);
                if (!isValid) {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    return true;
                }
            }
        }
        return false;
    }
}
