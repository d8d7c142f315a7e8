/*
 * Guards OData requests under two URI prefixes and hands every other path to the base
 * SecurityFilter logic. A request goes down the chain only once it has an authenticated session.
 * That session either already exists, or is created from login parameters, or is created from the
 * user the UME authenticator reports as logged in. If none of these applies, the filter answers
 * 401 with a BASIC challenge, and a JSESSIONID parameter instead triggers a redirect. Before
 * forwarding, addHeaders may add CORS headers to OPTIONS preflights based on system properties.
 * isXsrfProtectionDone may then finish the response itself, either by serving a fresh XSRF token
 * or by rejecting an invalid one with 403.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.common.StringConstants;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xsrf.XSRFProtector;
import com.sap.xsrf.XSRFProtectorFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Extends SecurityFilter to reuse its session and credential helpers, and overrides failedResponse
 * so that it answers 401 with a BASIC challenge.
 */
public class ODataSecurityFilter extends SecurityFilter {

    private static final Logger LOG = new Logger(SecurityFilter.class);

    @Override
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain fc) throws IOException, ServletException {
        // Non-HTTP requests or responses are never passed along; they end in a ServletException.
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

            // The character encoding is settled before any parameter is read, because the servlet
            // API applies it only to parameters parsed afterwards. The prefix test runs on the
            // full request URI, context path included: /XMII/MIIODataV2/Orders takes the OData
            // branch, while /XMII/Other goes to super.doFilter.
            String uri = request.getRequestURI();
            if (uri.startsWith("/XMII/IlluminatorOData") || uri.startsWith("/XMII/MIIODataV2")) {
                // ODATA based protection
                // If request already authenticated, then continue, else fail
                if (SessionHandler.isAuthenticated(request)) {
                    // Authenticated, move to next link in the chain of filters
                    LOG.debug("Was Already Authenticated");
                    // Headers are set before the XSRF check because that check can finish the
                    // response without reaching the chain.
                    addHeaders(request, response);

                    // True means the response is already complete (a token was served or a 403 was
                    // set), so the chain must not run.
                    if (isXsrfProtectionDone(request, response)) {
                        return;
                    }
                    fc.doFilter(request, response);
                    return;
                }
                // A JSESSIONID request parameter carries an existing session id; going by its log
                // line, redirectWithCookie sets it as a cookie and redirects, and this request
                // goes no further.
                String sessionid = WebUtil.getParameter(request, "JSESSIONID");
                if (!StringUtil.isNullOrEmpty(sessionid)) {
                    LOG.debug("Received a SESSION ID parameter, creating SESSION ID cookie and redirecting");
                    addHeaders(request, response);
                    redirectWithCookie(request, response, sessionid);
                    return;
                }
                // If not authenticated, try retrieving any credentials

                String[] credsArray = retrieveIlluminatorLoginCredentialsFromRequest(request);

                // credsArray is read as [username, password]. If either is null, the request takes
                // the logged-in-user path instead of parameter login.
                String username = credsArray[0];
                String password = credsArray[1];
                UMEManager userMgr = UMEManager.getInstance();
                User user = null;

                // If credentials exist in request and can be authenticated
                // against, then store this authenticated user
                if ((username != null) && (password != null)) {
                    // A null user ends the request here without reaching the chain.
                    user = authenticateUserFromIlluminatorLoginParameters(request, response, userMgr, username, password);
                    if (user == null) {
                        return;
                    }
                } else {
                    // Without login parameters, the UME authenticator is asked for the user
                    // already logged in. If there is none, the 401 with a BASIC challenge tells
                    // the client to resend with credentials.
                    IUser loggedUser = UMFactory.getAuthenticator().getLoggedInUser(request, response);
                    if (loggedUser == null) {
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        response.setHeader("www-authenticate", "BASIC");
                        return;
                    } else {
                        // forceLoggedInUser is called only after a logged-in user is known to
                        // exist, and its result is converted to the application's User for the new
                        // session.
                        loggedUser = UMFactory.getAuthenticator().forceLoggedInUser(request, response);
                        user = userMgr.convert(loggedUser);
                    }
                }
                // The session is built from the resolved user before the CORS and XSRF steps, in
                // the same order as the already-authenticated path above.
                HttpSession session = createSession(request, user);
                SessionHandler.logSessionAttributes(session);
                addHeaders(request, response);

                if (isXsrfProtectionDone(request, response)) {
                    return;
                }
                fc.doFilter(request, response);
                return;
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
     * Returns true when it has finished the response itself and false when the request may
     * continue; with protection disabled it always returns false. For a GET, the method looks for
     * the fetch marker (compared ignoring case), first under the configured token name as header
     * then parameter, then under the gateway name. If it finds the marker, it issues a token as a
     * response header and a root-path cookie with status 200. Any other method must pass
     * isValidXsrfToken or the response gets 403.
     */
    private boolean isXsrfProtectionDone(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
        // Held as Object so it can be swapped for the wrapped request below; every use casts it
        // back.
        Object xsrfRequest = request;
        XSRFProtector factory = XSRFProtectorFactory.getInstance();
        boolean enabled = factory.isXsrfProtectionEnabled();
        if (enabled) {
            String tokenName = factory.getXsrfTokenName();
            if (((HttpServletRequest) xsrfRequest).getMethod().equalsIgnoreCase("GET")) {
                String requestTokenValue = ((HttpServletRequest) xsrfRequest).getHeader(tokenName);
                if (StringUtil.isNullOrEmpty(requestTokenValue)) {
                    requestTokenValue = ((HttpServletRequest) xsrfRequest).getParameter(tokenName);
                }
                // The gateway name is tried only when the configured name yields nothing.
                // tokenName is switched here so that a fetched token is returned under the name
                // the client asked with.
                if (StringUtil.isEmpty(requestTokenValue)) {
                    requestTokenValue = ((HttpServletRequest) xsrfRequest).getHeader(StringConstants.NW_GATEWAY_XSRFID_TOKEN);
                    if (StringUtil.isEmpty(requestTokenValue)) {
                        requestTokenValue = ((HttpServletRequest) xsrfRequest).getParameter(StringConstants.NW_GATEWAY_XSRFID_TOKEN);
                    }
                    tokenName = StringConstants.NW_GATEWAY_XSRFID_TOKEN;
                }
                // A GET with no token, or with any value other than the fetch marker, falls
                // through to return false and is not validated.
                if (!StringUtil.isNullOrEmpty(requestTokenValue) && requestTokenValue.equalsIgnoreCase(StringConstants.FETCH_TOKEN)) {
                    String tokenValue = factory.getXsrfTokenValue((HttpServletRequest) xsrfRequest);
                    response.addHeader(tokenName, tokenValue);
                    Cookie cookie = new Cookie(tokenName, tokenValue);
                    cookie.setPath("/");
                    response.addCookie(cookie);
                    response.setStatus(HttpServletResponse.SC_OK);
                    return true;
                }
            } else {
                // A token sent in the gateway header is put in the map handed to
                // XSRFTokenWrappedRequest, keyed by the configured token name. The wrapper, not
                // the original request, is then validated.
                String xsrfToken = ((HttpServletRequest) xsrfRequest).getHeader(StringConstants.NW_GATEWAY_XSRFID_TOKEN);
                if (xsrfToken != null) {
                    Map<String, String[]> extraParams = new HashMap<String, String[]>();
                    extraParams.put(tokenName, new String[]{xsrfToken});
                    xsrfRequest = new XSRFTokenWrappedRequest((HttpServletRequest) xsrfRequest, extraParams);
                }
                // The first argument to isValidXsrfToken is always true here.
                boolean isValid = factory.isValidXsrfToken(true, (HttpServletRequest) xsrfRequest);
                if (!isValid) {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void failedResponse(HttpServletRequest request, HttpServletResponse response){
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setHeader("www-authenticate", "BASIC");
    }
    /**
     * Adds CORS headers only when cross-origin sharing is enabled, the request has an Origin
     * header and the method is OPTIONS. The requested method must equal one comma-separated
     * allowed method ignoring case, with tokens taken as they stand and not trimmed. Every
     * requested header must appear in the allowed headers after both sides are trimmed and
     * lower-cased. For example, allowed headers "Accept, Content-Type" pass a request for
     * "content-type", but a request for "Content-Type, Authorization" stops at Authorization and
     * adds nothing.
     */
    private void addHeaders(HttpServletRequest request, HttpServletResponse response){
        String strOrigin = "";


        if(SystemPropertyManager.getSystemProperties().getAllowCrossOriginResourceSharing()) {

            if (request.getHeader("Origin") == null) {
                return;
            } else {
                strOrigin = request.getHeader("Origin");
            }

            if (request.getMethod().equalsIgnoreCase("OPTIONS")) {
                LOG.debug("Options method; preflight request");
                String reqMethod = request.getHeader("Access-Control-Request-Method");
                String reqHeaders = request.getHeader("Access-Control-Request-Headers");
                String allowedMethods = SystemPropertyManager.getSystemProperties().getAcessControlAllowMethods();
                String allowedHeaders = SystemPropertyManager.getSystemProperties().getAcessControlAllowHeaders();
                // A missing or empty allowed-methods setting means no preflight headers are ever
                // added.
                if(allowedMethods == null || allowedMethods.equalsIgnoreCase("")){
                    return;
                }
                StringTokenizer strToken = new StringTokenizer(allowedMethods, ",");
                String methodName;
                boolean found = false;
                while(strToken.hasMoreElements()){
                    methodName = strToken.nextToken();
                    if(methodName.equalsIgnoreCase(reqMethod)){
                        found = true;
                        break;
                    }
                }
                if(!found)
                    return;

                // found is reused here, now to record whether the requested headers are all
                // allowed.
                found = false;
                List<String> lstAllowedHeaders = new ArrayList<String>();
                StringTokenizer strAllHeader = new StringTokenizer(allowedHeaders, ",");
                while(strAllHeader.hasMoreElements()){
                    lstAllowedHeaders.add(strAllHeader.nextToken().trim().toLowerCase(Locale.ENGLISH));
                }

                // A preflight that names no requested headers needs only the method match, and
                // receives the full header set at once.
                if(reqHeaders == null || reqHeaders.equalsIgnoreCase("")){
                    // The configured lists are echoed as they are, not narrowed to the requested
                    // method and headers.
                    response.addHeader("Access-Control-Allow-Methods", allowedMethods);
                    response.addHeader("Access-Control-Allow-Headers", allowedHeaders);
                    addAllowOrigin(request, response, strOrigin);
                    // The credentials and max-age headers are each optional and driven by their
                    // own system property.
                    if(SystemPropertyManager.getSystemProperties().getAccessControlAllowCredentials()){
                        response.addHeader("Access-Control-Allow-Credentials","true");
                    }
                    if(SystemPropertyManager.getSystemProperties().getAcessControlMaxAge() != null && SystemPropertyManager.getSystemProperties().getAcessControlMaxAge()!=""){
                        response.addHeader("Access-Control-Max-Age", SystemPropertyManager.getSystemProperties().getAcessControlMaxAge());
                    }
                    return;
                }
                StringTokenizer strReqHeader = new StringTokenizer(reqHeaders, ",");
                while(strReqHeader.hasMoreElements()){
                    String nxtHeader = strReqHeader.nextToken().trim().toLowerCase(Locale.ENGLISH);
                    LOG.debug("Check header"+nxtHeader);
                    // The loop stops at the first requested header missing from the list, leaving
                    // found false; found ends true only if every header matched.
                    if(lstAllowedHeaders.indexOf(nxtHeader) > -1){
                        found = true;
                    }
                    else{
                        LOG.debug("One of the requested header not found");
                        found = false;
                        break;
                    }
                }

                // Same header set as the no-requested-headers case above, added only when all
                // requested headers passed.
                if(found) {
                    response.addHeader("Access-Control-Allow-Methods", allowedMethods);
                    response.addHeader("Access-Control-Allow-Headers", allowedHeaders);
                    addAllowOrigin(request, response, strOrigin);
                    if(SystemPropertyManager.getSystemProperties().getAccessControlAllowCredentials()){
                        response.addHeader("Access-Control-Allow-Credentials","true");
                    }
                    if(SystemPropertyManager.getSystemProperties().getAcessControlMaxAge() != null && SystemPropertyManager.getSystemProperties().getAcessControlMaxAge()!=""){
                        response.addHeader("Access-Control-Max-Age", SystemPropertyManager.getSystemProperties().getAcessControlMaxAge());
                    }
                }

            }
        }
    }
    /**
     * Writes at most one Access-Control-Allow-Origin header from the allowed-hosts property. A
     * null property adds nothing, and a property of exactly "*" echoes "*". Otherwise the
     * comma-separated hosts are scanned in order without trimming, and the first entry that is "*"
     * or equals the Origin ignoring case wins. For example, hosts "hostA,*" with Origin hostB
     * yield "*".
     */
    private void addAllowOrigin(HttpServletRequest request, HttpServletResponse response, String strOrigin){
        // An empty or null origin adds nothing.
        if (strOrigin ==null || strOrigin.equalsIgnoreCase("")){
            return;
        }
        String strAllowedHosts = SystemPropertyManager.getSystemProperties().getAllowedHosts();
        LOG.debug("Checking host "+strOrigin);
        if(strAllowedHosts!=null && !strAllowedHosts.equalsIgnoreCase("*")){
            StringTokenizer strToken = new StringTokenizer(strAllowedHosts, ",");
            String hostName;
            while(strToken.hasMoreElements()){
                hostName = strToken.nextToken();
                if(hostName.equalsIgnoreCase("*")) {
                    // A wildcard entry ends the scan even if the exact origin appears later in the
                    // list.
                    LOG.warn("* hosts are allowed; potential security vulnerability");
                    response.addHeader("Access-Control-Allow-Origin", hostName);
                    break;
                }
                if(hostName.equalsIgnoreCase(strOrigin)){
                    response.addHeader("Access-Control-Allow-Origin", strOrigin);
                    break;
                }

            }
        }
        else{
            if(strAllowedHosts!=null) {
            LOG.warn("* hosts are allowed; potential security vulnerability");
            response.addHeader("Access-Control-Allow-Origin", strAllowedHosts);
            }
        }
    }
}
