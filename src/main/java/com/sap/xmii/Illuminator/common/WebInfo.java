package com.sap.xmii.Illuminator.common;

import com.sap.lhcommon.mock.servlet.NWUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.system.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Contains useful web related information. Essentially this
 * class is used to cache the current web root directory for
 * later use.
 */
public class WebInfo {
    private static final Logger LOG = new Logger(WebInfo.class);

    /** Server prefix for urls that refer to the server version of the xmii installdir */
    public static final String SERVER_URL_PREFIX = "server://";

    /** Default location of the stylesheets. */
    public static final String DEFAULT_STYLESHEET_LOCATION = "/XMII/Stylesheets/";

    /** Default location of the themes. */
    public static final String DEFAULT_THEME_LOCATION = "/XMII/Themes/";

    /** Relative location for jar files that will be loaded by the system class loader. */
    public static final String ARCHIVES_SUBDIRECTORY = "/XMII/Classes";

    /**
     * Cache the real path to the web root directory.
     */
    private static String WEBROOT = null;

    /**
     * Check url for containing 'server://' or 'web://' chars. If found, replace them with the
     * XMII host path from request (plus /XMII/CM/ for 'web://'). URLs starting with /XMII/ are
     * prefixed with the host path.
     *
     * @param request the current request.
     * @param url URL to query.
     * @return URL with <b>server://</b> chars replaced with current server path or unchanged url.
     */

    public static final String checkURL(HttpServletRequest request, String url) {
        // With a non-empty url but no request, the result is an empty string rather than the url
        // unchanged.
        if (!StringUtil.isNullOrEmpty(url) && request == null) {
            return "";
        } else if (!StringUtil.isNullOrEmpty(url) && request != null) {
            if (url.regionMatches(true, 0, SERVER_URL_PREFIX, 0, SERVER_URL_PREFIX.length())) {
                int index = SERVER_URL_PREFIX.length();
                return WebInfo.getServerURL(request) + "/" + url.substring(index);
            } else if (url.regionMatches(true, 0, "web://", 0, 6)) {
                return WebInfo.getServerURL(request) + "/" + "XMII" + "/" + "CM" + "/"
                                 + url.substring(6);
            } else if (url.startsWith("/XMII/")) {
                return WebInfo.getServerURL(request) + url;
            } else {
                return url;
            }
        } else {
            // A null or empty url is returned as given, whether or not there is a request.
            return url;
        }
    }

    /**
     * Sets the WEBROOT value as provided. This should be called once during
     * the process initialization (from a stage when the value is available to the
     * application attempting to initialize it).
     * @param webroot Root directory at which files over this application's context
     * can be reached
     */
    public static synchronized void setWebRoot(String webroot) {
        // callers append paths such as "WEB-INF/blobdata" directly, so the root ends with a separator
        WEBROOT = (webroot == null || webroot.endsWith("/") || webroot.endsWith("\\")) ? webroot : webroot + "/";
        // checkWebRoot runs after the assignment, so passing null falls back to the path built
        // from system properties.
        LOG.system("WEBROOT = " + WEBROOT);
        WebInfo.checkWebRoot();
    }

    /**
     * Tries to resolve the root directory. This process is based
     * on assumptions and partial system information provided
     * by the Java system properties.
     */
    private static synchronized void checkWebRoot() {
        try {
            if (WEBROOT == null) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("WEBROOT was null, pulling from system properties and hardcoded string.");
                }
                String installdir = System.getProperty("com.sap.engine.installdir");
                // The separator defaults to a backslash if the file.separator property is missing
                // or empty.
                String fs = "\\";
                try {
                   String sfs = System.getProperty("file.separator");
                   if ((sfs != null) && (sfs.length() >= 1)) fs = sfs;
                }
                catch (Exception ex) {
                    LOG.error(ex);
                }
                // If the installdir property is unset, the path starts with the text "null". The
                // result always ends with a separator.
                WEBROOT = installdir + fs + "cluster" + fs + "apps" + fs + "sap.com" + fs + "xapps~xmii~ear" + fs +
                                 "servlet_jsp" + fs + "XMII" + fs + "root" + fs + "";
                if (LOG.isWarnEnabled()) {
                    LOG.warn("WEBROOT set to " + WEBROOT);
                }
            }
        } catch (Exception ex) {
            LOG.error(ex);
        }
    }
    
    /**
     * Returns the current WEBROOT value or tries
     * to resolve the root directory. This process is based
     * on assumptions and partial system information provided
     * by the Java system properties.
     * @return The directory at which this context can be 
     * reached.
     */
    public static synchronized String getWebRoot() {
        WebInfo.checkWebRoot();
        return WEBROOT;
    }

    /**
     * Returns the path to the folder below the web root directory,
     * resolving the web root first if it isn't set.
     * @param folder Name of the folder to reference
     * @return The web root followed by the folder name.
     */
    public static String getRealPath(String folder) {
        // This method is not synchronized, so WEBROOT is read without holding the class lock.
        checkWebRoot();
        return WEBROOT + folder;
    }
    
    /**
     * Returns the server address and port for this instance of XMII, taken
     * from the request URL. Without a request, localhost and the HTTP port
     * of the server are used.
     *
     * @param request the ServletRequest for this operation
     * @return The server address and port for this server in the format
     * protocol://address:port.
     */
    public static String getServerURL(HttpServletRequest request) {
    	return getServerURL(request, false);
    }

    /**
     * Returns the server address and port for this instance of XMII, taken
     * from the request URL. Without a request, localhost and the HTTP port
     * of the server are used.
     *
     * @param request the ServletRequest for this operation
     * @param encoded whether the request URI has to be decoded first
     * @return The server address and port for this server in the format
     * protocol://address:port.
     */
    public static String getServerURL(HttpServletRequest request, boolean encoded) {
    	if (request == null) {
    		// Without a request, the URL always uses plain http, localhost and the server's HTTP
    		// port.
    		int port = NWUtils.getHttpPort();
    		return "http" + "://localhost:" + port;
    	}
        String requestedURL = request.getRequestURL().toString();
        String uri = request.getRequestURI();
        // Decode the URI so its length matches the decoded request URL
        if (encoded) {
        	uri = WebUtil.decodeURI(uri);
        }
        return requestedURL.substring(0, requestedURL.length() - uri.length());
    }
    
}
