package com.sap.xmii.common;

import com.sap.xmii.common.threading.ServiceConnectionManager;
import com.sap.xmii.servlet.ServletRunner;
import com.sap.xmii.system.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * An implementation of <code>ServiceConnection</code> that is a local POST using an HttpServletRequest
 * That is, it re-uses the HttpServletRequest and runs the request through ServletRunner
 * with the cookies of the existing HttpServletRequest.
 * This should be used by services running on the server when they need to request data from other
 * services on the same server (i.e. they need to create a NEW connection to themselves).
 * Subclasses may override the getWebServer() method if they want to allow the service to be on
 * a different server, though this generally should never be done in production code.
 *
 */
public class LocalServiceConnection implements CookieHandlerInterface {
    private static final Logger LOG = new Logger(LocalServiceConnection.class);
    private HttpServletRequest request = null;
    private int responseTimeout = -1;
    private Cookie[] cookies = null;
    private String cookieHeader = null;

    /**
     * The cookies of the given request are copied into the header once, here. With a null request,
     * no cookies are set.
     */
    public LocalServiceConnection(HttpServletRequest request) {
        this.request = request;
        if (request != null)
            setCookies(request.getCookies());
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.ServiceConnection#getWebServer()
     */
    @Override
    public String getWebServer() {
        // An empty base means the request never leaves this server; ServletRunner resolves the
        // servlet locally.
        return "";
    }

    public int getReadTimeout() {
        return responseTimeout;
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.ServiceConnection#setReadTimeout(int)
     */
    @Override
    public void setReadTimeout(int milliseconds) {
        responseTimeout = milliseconds;
    }
    
    /* (non-Javadoc)
     * @see com.sap.xmii.common.CookieHandlerInterface#setCookies(javax.servlet.http.Cookie[])
     */
    @Override
    public void setCookies(Cookie[] cookies) {
        // Keeps the array and a prebuilt header in step, so getCookies and getCookieHeader always
        // describe the same cookies.
        this.cookies = cookies;
        if (cookies == null) {
            cookieHeader = null;
        } else {
            // Builds "name=value" pairs joined by "; ". For example, cookies a=1 and b=2 give
            // "a=1; b=2". An empty array gives an empty header, while null gives a null header.
            StringBuffer buf = new StringBuffer();
            int n = cookies.length;
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    buf.append("; ");
                }
                buf.append(cookies[i].getName() + "=" + cookies[i].getValue());
            }
            cookieHeader = buf.toString();
        }
    }
    /* (non-Javadoc)
     * @see com.sap.xmii.common.CookieHandlerInterface#getCookies()
     */
    @Override
    public Cookie[] getCookies() {
        return cookies;
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.CookieHandlerInterface#getCookieHeader()
     */
    @Override
    public String getCookieHeader() {
        return cookieHeader;
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.ServiceConnection#get(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public DataInputStream get(String servletName, String parameters, String contentType) throws Exception {
        // POST vs GET is meaningless here.  We just run it...
        return post(servletName, parameters, contentType);
    }
    
    /* (non-Javadoc)
     * @see com.sap.xmii.common.ServiceConnection#post(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public DataInputStream post(String servletName, String parameters, String contentType) throws Exception {
        // A zero or negative timeout runs the servlet directly on this thread; any positive value
        // goes through ServiceConnectionManager with that limit in milliseconds.
        byte[] data = null;
        if (responseTimeout <= 0) {
        	LOG.debug("Running request via servlet runner");
            data = ServletRunner.run(request, servletName, parameters);
        } else {
        	if(LOG.isDebugEnabled())
        		LOG.debug("Running request via servlet runner with timeout "+responseTimeout+" milliseconds");
            data = ServiceConnectionManager.execute(request, servletName, parameters, contentType, responseTimeout);
        }
        // The whole response is already in memory, so the stream reads from a byte array and never
        // blocks on the network.
        return new DataInputStream(new ByteArrayInputStream(data));        
    }
}
