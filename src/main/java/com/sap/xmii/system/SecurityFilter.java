/*
 * Servlet filter that decides, for each HTTP request, whether it may reach the rest of the chain
 * and under which user, and adds cross-origin response headers. doFilter tries its cases in a
 * fixed order: a session SessionHandler already reports as authenticated, a JSESSIONID parameter
 * turned into a cookie and redirect, URIs registered with Unprotected in init, a WSDL generator
 * path whose check a system property can turn off, explicit login name and password parameters,
 * and finally the platform authenticator. Once a User is found, createSession stores it through
 * SessionHandler before the chain runs. addHeaders and addAllowOrigin read CORS settings from
 * SystemProperties on every call.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.Illuminator.tools.builder.BinaryBuilderUtil;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilderUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SecurityFilter implements Filter {

	private static final Logger LOG = new Logger(SecurityFilter.class);

	/**
	 * Shared singleton cache keyed by user name; the authenticator branch of doFilter writes to it
	 * on every login, but reads from it only when UMEManager.isUserCaching() is true.
	 */
	private UserCache userCache = UserCache.getInstance();

	/**
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		// The URIs go into the shared Unprotected instance, which doFilter later queries through
		// the static Unprotected.isUnprotected.
		Unprotected up = Unprotected.getInstance();
		
		up.addURI("/XMII/error.jsp");
		up.addURI("/XMII/Illuminator?service=Logout");
		up.addURI("/XMII/CMSLogicEditor/");
	}

	/**
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		// do nothing
	}

	/**
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain fc) throws IOException, ServletException {

		// Non-HTTP requests are rejected with an exception rather than passed through unchecked.
		if (!(req instanceof HttpServletRequest) || !(res instanceof HttpServletResponse)) {
			throw new ServletException("CMSFilter protects only HTTP resources");
		}

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// Under the servlet API an encoding set after parameters are first read has no effect, so
		// this must run before any getParameter call below; UTF-8 is used only when the client
		// sent none.
		if(request.getCharacterEncoding()==null)
        {
            request.setCharacterEncoding("UTF-8");
        }
        else
            request.setCharacterEncoding(request.getCharacterEncoding());
		

		  // Now, check to see if we are running in dev mode

		  String dev = request.getParameter("dev");
		  // Boolean.parseBoolean gives true only for "true" in any case, so a missing value or "1"
		  // both give false; the boxed result is left as a request attribute for later code.
		  boolean isDevMode = (dev != null) ? (Boolean.parseBoolean(dev)) : false;
		  request.setAttribute("isDevMode", isDevMode);

		
		SessionHandler.logRequestParameters(request);

		// A session that is already authenticated skips every credential check below and goes
		// straight to the chain.
		if (SessionHandler.isAuthenticated(request)) {
			LOG.debug("Was Already Authenticated");
			
			addHeaders(request, response);
			fc.doFilter(request, response);
			return;
		}

		// The chain is not invoked for this request; the redirect returns the client with the
		// cookie set so its next request can match an existing session.
		String sessionid = WebUtil.getParameter(request, "JSESSIONID");
		if (!StringUtil.isNullOrEmpty(sessionid)) {
			LOG.debug("Received a SESSION ID parameter, creating SESSION ID cookie and redirecting");
			
			addHeaders(request, response);
			redirectWithCookie(request, response, sessionid);
			return;
		}
		
		String uri= request.getRequestURI();
		if(Unprotected.isUnprotected(uri))
		{
			// Unprotected URIs pass without credentials and no session is created for them.
			fc.doFilter(request, response);
			
			addHeaders(request, response);
			return;			
		}
		
		// checks custom properties to turn off security on the WSDL Generator
		if(uri.startsWith("/XMII/WSDLGen")){
			SystemProperties sysprops = SystemPropertyManager.getSystemProperties();
			// Applies to any URI beginning with /XMII/WSDLGen; when the property is false the
			// request is given a non-persistent session for LOCAL_ADMIN_USER instead of asking for
			// credentials.
			boolean WSDLGenSecurityEnabled = sysprops.getBooleanProperty("WSDLGenSecurityEnabled");
			if(LOG.isDebugEnabled())	LOG.debug("WSDL Generator Security Enabed flag is "+WSDLGenSecurityEnabled);
			if (WSDLGenSecurityEnabled == false){
				LOG.debug("Skipping security check for WSDL Generator");
				SessionHandler.create(request, SessionHandler.LOCAL_ADMIN_USER, false);	
				
				fc.doFilter(request, response);
				
				addHeaders(request, response);
				return;
			}
		}
		
		
		// Cookie details are gathered only when debug logging is on.
		if (LOG.isDebugEnabled()) {
			Cookie[] cookies = request.getCookies();
			for (int i=0; cookies!=null && i<cookies.length; i++){
				LOG.debug("COOKIE [domain="+cookies[i].getDomain()+",path="+cookies[i].getPath() +",name=" + cookies[i].getName() + "]");
			}
		}
		
		// Retrieve user credentials, first checks for Illuminator credentials, second looks for CMS credentials (from Xacute)
		String[] credsArray = retrieveIlluminatorLoginCredentialsFromRequest(request);
		// Parameter login runs only when both values are non-null; a name without a password falls
		// through to the platform authenticator.
		String username = credsArray[0];
		String password = credsArray[1];

		// user information
		UMEManager userMgr = UMEManager.getInstance();
		User user = null;
		
		if (username != null && password != null) {
			user = authenticateUserFromIlluminatorLoginParameters(request, response, userMgr, username, password);
			// A null user means failedResponse has already written the 401 body or redirect, so
			// the filter stops here.
			if (user == null) {
			    return;
			}
		} else {
			// Retrieve the value of LoginPageOnError from the parameters
			String isLoginPageRequiredOnFailureStr = request.getParameter("LoginPageOnError");
						
			// If missing or empty, then the default behavior is to throw up the login page on failure
			if (StringUtil.isNullOrEmpty(isLoginPageRequiredOnFailureStr)) {
				isLoginPageRequiredOnFailureStr = "TRUE";
			}
			
			// Convert the String display value to a boolean for convenience
			boolean isLoginPageRequiredOnFailure = (new Boolean(isLoginPageRequiredOnFailureStr.toUpperCase(Locale.ENGLISH))).booleanValue();
			
			IUser iuser;
			if (isLoginPageRequiredOnFailure) {
				// A null result ends the filter without writing anything, leaving the response as
				// the authenticator left it.
				iuser = UMFactory.getAuthenticator().forceLoggedInUser(request, response);
				if (iuser == null) {
				    return;
				}
			} else {
				// we want to send back 401 immediately instead
				iuser = UMFactory.getAuthenticator().getLoggedInUser(request, response);
				if (iuser == null) {
					// Without a logged-in user this branch answers with 401 instead of showing the
					// login page.
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					response.setHeader("www-authenticate", "BASIC");
					return;
				}
				iuser = UMFactory.getAuthenticator().forceLoggedInUser(request, response);
				if (iuser == null) {
				    return;
				}
			}
			
			String usrName = iuser.getName();
			
			// Simple cache for the users logged in
			if(UMEManager.isUserCaching()) {
				// The first login under a name converts and stores the User; later requests for
				// that name reuse the stored object without calling convert again.
				if (!userCache.getUserCache().containsKey(usrName)) {
					user = userMgr.convert(iuser);
					userCache.getUserCache().put(usrName,user);
				}
				else {
					user = userCache.getUserCache().get(usrName);		
				}	
			} else {
				// With caching off the user is converted every time, yet the cache entry is still
				// overwritten with the new object.
				user = userMgr.convert(iuser);
				userCache.getUserCache().put(usrName,user);
			}
			
		}

		// Whether the session is persistent comes from the request's session parameter, see
		// createSession.
		HttpSession session = createSession(request, user);
		SessionHandler.logSessionAttributes(session);
		
		addHeaders(request, response);
		
		fc.doFilter(request, response);
	}
	
	/**
	 * @param request 
	 * @return string array with login name and password, null if not found
	 */
	protected String[] retrieveIlluminatorLoginCredentialsFromRequest(HttpServletRequest request) {
		// The array always has two slots, but either slot may hold null.
		String[] credsArray = new String[2];
		// Get login name and password. If there is no login name and password, this is a VL rule
		credsArray[0] = WebUtil.getParameter(request, "IllumLoginName");
		credsArray[1] = WebUtil.getParameter(request, "IllumLoginPassword");

		// This is a VL2 supported rule. Use the CMS username and password
		if( credsArray[0]==null && credsArray[1]==null ) {
			// The Xacute pair is read only when both Illum parameters are absent; if only one is
			// present the Illum pair is kept with its null slot.
			credsArray[0] = WebUtil.getParameter(request, "XacuteLoginName");
			credsArray[1] = WebUtil.getParameter(request, "XacuteLoginPassword");
		}
		return credsArray;
	}
	
	protected User authenticateUserFromIlluminatorLoginParameters(HttpServletRequest request,
			HttpServletResponse response, UMEManager userMgr, String username, String password) {
		User user = null;
		// A failed authentication and an exception from getUser end the same way: user stays null
		// and failedResponse answers the request.
		if (userMgr.authenticate(username, password)) {
			try {
				user = userMgr.getUser(username);
			} catch (Exception e) {
				LOG.error("Unable to retreive user informatrion for "+username,e);
			}
		}
		
		if (user == null) {
			failedResponse(request, response);
		}
		
		return user;
	}
	
	protected HttpSession createSession(HttpServletRequest request, User user) {
		String createSession = WebUtil.getParameter(request, "session");
		// Sessions are persistent unless the session parameter is present and not "true": absent
		// or "TRUE" gives true, "false" or "no" gives false.
		boolean persistent = (createSession == null || createSession.equalsIgnoreCase("true")) ? true : false;
		return SessionHandler.create(request, user, persistent);
	}

	protected void failedResponse(HttpServletRequest request, HttpServletResponse response) {
		// The content type is read from a request parameter, not the request header, and picks the
		// XML or binary error body; any other value, including none, redirects to the error page,
		// which replaces the 401 status with a redirect.
		String contentType = WebUtil.getParameter(request, "Content-Type"); 
		if (LOG.isDebugEnabled()) {
			LOG.debug("Filter failed responding for content type " + contentType);
		}
		try {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			if (BuilderMode.XML_FORMAT.ModeString().equalsIgnoreCase(contentType)) {
				response.setContentType(contentType);
				XMLBuilderUtil.writeFatalError(response.getOutputStream(), "Authentication Required");
			} else if (BuilderMode.BINARY_FORMAT.ModeString().equalsIgnoreCase(contentType)) {
				response.setContentType(contentType);
				BinaryBuilderUtil.writeFatalError(response.getOutputStream(), "Authentication Required");
			} else {
				displayErrorPage(response, "AUTHENTICATION_REQUIRED");
			}
		} catch (Exception e) {
			// A failure while writing is only logged, so the client may receive a partly written
			// response.
			LOG.error("Unable to write failed login response", e); 
		}
	}

    /**
     * Displays the error page with a given message. Simply redirects to the
     * error.jsp page with a msg parameter.
     */
    private void displayErrorPage(HttpServletResponse response, String message) throws IOException {
        StringBuffer url = new StringBuffer();
        url.append(IllumWebUtil.getServletContext("error.jsp"));
        if (message != null) {
            // The message is URL-encoded before it goes into the query string.
            url.append("?msg=").append(WebUtil.encode(message));
        }
        response.sendRedirect(url.toString());
    }
	
    /**
     * Sets a JSESSIONID cookie with the given value and redirects to the
     * request URL without the JSESSIONID parameter.
     * 
     * @param request The request to redirect
     * @param response The response receiving the cookie and redirect
     * @param value The value to set the cookie to
     */
	protected void redirectWithCookie(HttpServletRequest request, HttpServletResponse response, String value) {
		
		StringBuffer queryString = new StringBuffer();
		// Rebuilds the query string without any JSESSIONID pair, matched ignoring case. Tokens
		// without a value are dropped too, because split gives one element, and only the text up
		// to a second '=' is kept: "a=1&JSESSIONID=x&b&c=" gives "a=1", and "d=p=q" gives "d=p".
		StringTokenizer tokenizer = new StringTokenizer(request.getQueryString() == null ? "" : request.getQueryString(),"&");
		while ( tokenizer.hasMoreTokens() ) {
			String[] element = tokenizer.nextToken().split("=");
			if (element.length > 1 && !element[0].equalsIgnoreCase("JSESSIONID")) {
				if (queryString.length() > 0) {
					queryString.append("&");
				}
				queryString.append(element[0]);
				queryString.append("=");
				queryString.append(element[1]);
			}
		}
		
		Cookie cookie = new Cookie("JSESSIONID", value);
		cookie.setPath("/");
		String domain = "";
		try {
			URL u = new URL(request.getRequestURL().toString());
			domain=u.getHost();
			if(domain!=null){
				int idx = domain.indexOf('.');
				// A domain is set only when the host has at least two dots and does not end in a
				// digit: "a.b.c" gives ".b.c", while a one-dot name, a single label or a numeric
				// IPv4 address leaves the cookie host-only.
				if ( idx != -1 && domain.indexOf('.', idx + 1) != -1 && !Character.isDigit(domain.charAt(domain.length() - 1)) ) {
					domain = domain.substring(idx); 
					cookie.setDomain(domain);
				}
			}
		}
		catch (Exception e) {
			// ignore, domain handling is not necessary to set the cookie
		}
		
		StringBuffer url = request.getRequestURL();
		if (queryString.length() > 0) {
			url.append("?").append(queryString);
		}
		LOG.debug("Redirecting to " + url);
		response.addCookie(cookie);
		// The status and Location header are set directly instead of through sendRedirect, so the
		// URL goes out exactly as built.
		response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
		response.setHeader("Location", url.toString());
	}
	/**
	 * Method to add the CORS response headers
	 * @param request 
	 * @param response 
	 * 
	 */
	private void addHeaders(HttpServletRequest request,	HttpServletResponse response) {
		// Headers are written only when CORS is enabled, the request has an Origin and its method
		// is OPTIONS; every other request leaves here without changes.
		String strOrigin = "";
		// Check if CORS behavior is enabled
		if (SystemPropertyManager.getSystemProperties().getAllowCrossOriginResourceSharing()) {
			// NULL origin means that we do not have to send the response back.
			if(request.getHeader("Origin")==null) return;
			strOrigin = request.getHeader("Origin");
			// Get the method
			if (request.getMethod().equalsIgnoreCase("OPTIONS")) {
				LOG.debug("Options method; preflight request");
				String reqMethod = request
						.getHeader("Access-Control-Request-Method");

				String reqHeaders = request
						.getHeader("Access-Control-Request-Headers");

				String allowedMethods = SystemPropertyManager
						.getSystemProperties().getAcessControlAllowMethods();

				String allowedHeaders = SystemPropertyManager
						.getSystemProperties().getAcessControlAllowHeaders();
				boolean found = false;

				// A null or empty method list means no CORS headers. Tokens are compared without
				// trimming, so " POST" in the configured list does not match a requested "POST".
				if(allowedMethods!=null && !allowedMethods.equalsIgnoreCase("")) {
					StringTokenizer strToken = new StringTokenizer(
							allowedMethods, ",");
					while (strToken.hasMoreElements()) {
						String methodName = strToken.nextToken();
						if (methodName.equalsIgnoreCase(reqMethod)) {
							found = true;
							break;
						}
					}
					if (found) {
						List<String> lstAllowedHeaders = new ArrayList<String>();
						StringTokenizer strAllHeader = new StringTokenizer(
								allowedHeaders, ",");
						while (strAllHeader.hasMoreElements()) {
							// Allowed header names are trimmed and lower-cased so the lookup below
							// ignores case and spacing.
							lstAllowedHeaders.add(strAllHeader.nextToken().trim().toLowerCase(Locale.ENGLISH));
						}
						// Every requested header must be in the allowed list; one miss clears
						// found and nothing is written. With allowed "Content-Type, X-Foo", a
						// request for "x-foo" passes, but "x-foo, x-bar" does not.
						if (reqHeaders != null && !reqHeaders.equalsIgnoreCase("")) {
							found = false;
							StringTokenizer strReqHeader = new StringTokenizer(
									reqHeaders, ",");
							while (strReqHeader.hasMoreElements()) {
								String nxtHeader = strReqHeader.nextToken();
								LOG.debug("Check header" + nxtHeader);
								if (lstAllowedHeaders.indexOf(nxtHeader.trim().toLowerCase(Locale.ENGLISH)) > -1) {
									found = true;
								} else {
									LOG.debug("One of the requested header not found");
									found = false;
									break;
								}
							}
							if (found) {
								// The header values sent are the configured lists as stored, not
								// the requested method and headers.
								response.addHeader(
										"Access-Control-Allow-Methods",
										allowedMethods);
								response.addHeader(
										"Access-Control-Allow-Headers",
										allowedHeaders);
								addAllowOrigin(request, response, strOrigin);

								if (SystemPropertyManager.getSystemProperties()
										.getAccessControlAllowCredentials()) {
									response.addHeader("Access-Control-Allow-Credentials",
													"true");
								}
								// Max-Age is added only when the property is set and non-empty.
								if (SystemPropertyManager.getSystemProperties()
										.getAcessControlMaxAge() != null
										&& !"".equals(SystemPropertyManager
												.getSystemProperties()
												.getAcessControlMaxAge())) {
									response.addHeader(
													"Access-Control-Max-Age",
													SystemPropertyManager
															.getSystemProperties()
															.getAcessControlMaxAge());
								} 
							}
						} else {
							// With no requested headers, the method match alone is enough to send
							// the same set of headers.
							response.addHeader("Access-Control-Allow-Methods",
									allowedMethods);
							response.addHeader("Access-Control-Allow-Headers",
									allowedHeaders);
							addAllowOrigin(request, response, strOrigin);

							if (SystemPropertyManager.getSystemProperties()
									.getAccessControlAllowCredentials()) {
								response.addHeader(
										"Access-Control-Allow-Credentials",
										"true");
							}
							if (SystemPropertyManager.getSystemProperties()
									.getAcessControlMaxAge() != null
									&& !"".equals(SystemPropertyManager
											.getSystemProperties()
											.getAcessControlMaxAge())) {
								response.addHeader(
										"Access-Control-Max-Age",
										SystemPropertyManager
												.getSystemProperties()
												.getAcessControlMaxAge());
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Method to add allowed host
	 * @param request 
	 * @param response 
	 * @param strOrigin 
	 * 
	 */
	private void addAllowOrigin(HttpServletRequest request,
			HttpServletResponse response,String strOrigin) {
		// An empty origin adds no Allow-Origin header.
		if (strOrigin != null && !strOrigin.equalsIgnoreCase("")) {

			String allowedHosts = SystemPropertyManager.getSystemProperties()
					.getAllowedHosts();
			LOG.debug("Checking host " + strOrigin);
			if (allowedHosts != null
					&& !allowedHosts.equalsIgnoreCase("*")) {
				// Hosts are compared to the origin ignoring case but untrimmed; the first matching
				// entry echoes the origin, and a "*" entry reached before any match sends "*"
				// instead.
				StringTokenizer strToken = new StringTokenizer(allowedHosts, ",");
				while (strToken.hasMoreElements()) {
					String hostName = strToken.nextToken();
					if (hostName.equalsIgnoreCase("*")) {
						LOG.warn("* hosts are allowed; potential security vulnerability");
						response.addHeader("Access-Control-Allow-Origin",
								hostName);
						break;
					} else {
						if (hostName.equalsIgnoreCase(strOrigin)) {
							response.addHeader("Access-Control-Allow-Origin",
									strOrigin);
							break;
						}
					}
				}
			} else {
				// A list that is exactly "*" is sent as is; a null list adds nothing.
				if (allowedHosts != null) {
					LOG.warn("* hosts are allowed; potential security vulnerability");
					response.addHeader("Access-Control-Allow-Origin",allowedHosts);
				}
			}

		}
	}

}
