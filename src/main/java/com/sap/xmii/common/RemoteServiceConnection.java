/*
 * Sends servlet requests over HTTP through a wrapped HTTPConnection to a fixed base URL,
 * addressing each servlet as base + "/XMII/" (or "/Lighthammer/" in legacy mode) + servlet name.
 * The constructors fix the base URL once. setCookies joins cookies into a single header that is
 * stored on the connection, and timeouts are passed straight to it. get, post and postByteArray
 * all build the URL with getServletURL and wrap the connection's response stream in an 8192-byte
 * buffered DataInputStream. Subclasses can supply their own connection through the three-argument
 * constructor and override getServletURL.
 */
package com.sap.xmii.common;

import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.xmii.Illuminator.common.IllumWebUtil;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.DataInputStream;

import javax.servlet.http.Cookie;

public class RemoteServiceConnection implements CookieHandlerInterface {

    /**
     * Base URL; setWebServer strips one trailing slash from it, and getServletURL reads it here
     * and in subclasses.
     */
    protected String webServer;
    /**
     * When true, servlet URLs use the "Lighthammer" path segment instead of "XMII".
     */
    protected boolean legacyURL = false;
    /**
     * The last array passed to setCookies, returned by getCookies; the header built from it is
     * kept on the connection, not here.
     */
    private Cookie[] cookies = null;
    protected HTTPConnection conn = null;

    public RemoteServiceConnection(String server) {
        this(new HTTPConnection(), server, false);
    }

    public RemoteServiceConnection(String server, boolean legacyURL) {
        this(new HTTPConnection(), server, legacyURL);
    }

    /**
     * The other two constructors delegate here; the connection is stored before the base URL is
     * normalised.
     */
    public RemoteServiceConnection(HTTPConnection conn, String server, boolean legacyURL) {
        this.legacyURL = legacyURL;
        this.conn = conn;
        setWebServer(server);
    }

    /**
     * This should only be used within an Applet to get an access to the
     * server whence the Applet came from so you can make a connection with it
     * (due to applets' security restrictions).
     * @param applet
     */
    public RemoteServiceConnection(final Applet applet) {
        conn = new HTTPConnection();
        int nPort = applet.getDocumentBase().getPort();
        if (nPort == -1) {
            webServer = applet.getDocumentBase().getProtocol() + "://" + applet.getDocumentBase().getHost();
        } else {
            webServer = applet.getDocumentBase().getProtocol() + "://" + applet.getDocumentBase().getHost() + ":" + Integer.toString(nPort);
        }
    }

    public HTTPConnection getConnection() {
        return conn;
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.ServiceConnection#getWebServer()
     */
    @Override
    public String getWebServer() {
        return webServer;
    }

    protected void setWebServer(String server) {
        if (server == null || server.equals("")) {
            this.webServer = IllumWebUtil.getLocalHostURL();
        } else {
            this.webServer = server;
        }
        if (webServer.endsWith("/")) {
            webServer = webServer.substring(0, webServer.length() - 1);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.ServiceConnection#setReadTimeout(int)
     */
    @Override
    public void setReadTimeout(int readTimeout) {
        // This class keeps no timeout state; both timeouts live on the connection.
        conn.setReadTimeout(readTimeout);
    }

    public void setConnectTimeout(int connectTimeout) {
        conn.setConnectTimeout(connectTimeout);
    }
    
    /* (non-Javadoc)
     * @see com.sap.xmii.common.CookieHandlerInterface#getCookies()
     */
    @Override
    public Cookie[] getCookies() {
        return cookies;
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.CookieHandlerInterface#setCookies(javax.servlet.http.Cookie[])
     */
    @Override
    public void setCookies(Cookie[] cookies) {
        this.cookies = cookies;
        // A null array clears the header on the connection.
        if (cookies == null) {
            conn.setCookieHeader(null);
        } else {
            StringBuilder buf = new StringBuilder();
            int n = cookies.length;
            // The header joins name=value pairs with "; ": cookies a=1 and b=2 give "a=1; b=2",
            // and an empty array gives "".
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    buf.append("; ");
                }
                buf.append(cookies[i].getName() + "=" + cookies[i].getValue());
            }
            conn.setCookieHeader(buf.toString());
        }
    }
    
    /* (non-Javadoc)
     * @see com.sap.xmii.common.CookieHandlerInterface#getCookieHeader()
     */
    @Override
    public String getCookieHeader() {
        return conn.getCookieHeader();
    }

    public String getServletURL(String servletName) {
        if (legacyURL) {
            return webServer + "/" + "Lighthammer" + "/" + servletName;
        }
        return webServer + "/" + "XMII" + "/" + servletName;
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.ServiceConnection#get(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public DataInputStream get(String servletName, String params, String contentType) throws Exception {
        String url = getServletURL(servletName);
        // Non-null params are appended as a query string, so "a=1" yields ".../S?a=1", and they
        // are also handed to conn.post.
        if (params != null) {
            url += "?" + params;
        }
        return new DataInputStream(new BufferedInputStream(conn.post(url, params, contentType), 8192));
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.common.ServiceConnection#post(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public DataInputStream post(String servletName, String params, String contentType) throws Exception {
        // Unlike get, the params are not added to the URL.
        String url = getServletURL(servletName);
        return new DataInputStream(new BufferedInputStream(conn.post(url, params, contentType), 8192));
    }

    /**
     * Sends a raw byte body instead of a parameter string, addressed in the same way.
     */
    public DataInputStream postByteArray(String servletName, byte[] bytes, String contentType) throws Exception {
        String url = getServletURL(servletName);
        return new DataInputStream(new BufferedInputStream(conn.postByteArray(url, bytes, contentType), 8192));
    }
}
