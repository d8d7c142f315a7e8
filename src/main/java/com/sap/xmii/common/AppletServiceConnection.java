package com.sap.xmii.common;

import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.xmii.Illuminator.common.IllumWebUtil;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.DataInputStream;

/**
 * Applet-specific implementation for ServiceConnection.
 */
public class AppletServiceConnection implements ServiceConnection {
    /** Webserver including schema, hostname and port. */
    protected String webServer;
    /** HTTP Connection-Handler to perform POST/GET commands. */
    protected HTTPConnection conn = null;

    /**
     * Creates new connection class for an applet.
     * 
     * @param applet
     *            applet object.
     */
    public AppletServiceConnection(Applet applet) {
        conn = new HTTPConnection();

        // A document base without an explicit port reports -1, so only a port present in the page
        // URL is carried into the server string; the default port of the protocol is then implied.
        int nPort = applet.getDocumentBase().getPort();

        if (nPort == -1) // port not set
            webServer = applet.getDocumentBase().getProtocol() + "://" + applet.getDocumentBase().getHost();
        else
            webServer = applet.getDocumentBase().getProtocol() + "://" + applet.getDocumentBase().getHost() + ":"
                    + Integer.toString(nPort);
    }

    /**
     * Get a reference to the HTTPConnection which handles the comunication
     * 
     * @return a reference to the HTTPConnection
     */
    public HTTPConnection getConnection() {
        return conn;
    }

    /**
     * Returns the web server including schema, hostname and port.
     * 
     * @return the web server
     */
    @Override
    public String getWebServer() {
        return webServer;
    }

    /**
     * Sets the web server. Falls back to the local host URL when no server is
     * given; a trailing path delimiter is removed.
     * 
     * @param server
     *            the server to be set
     */
    protected void setWebServer(String server) {
        // Null and empty input both fall back to the local host URL, so webServer is never left
        // null after this call.
        if (server == null || server.equals(Constants.EMPTY_STRING)) {
            this.webServer = IllumWebUtil.getLocalHostURL();
        } else {
            this.webServer = server;
        }
        if (webServer.endsWith(Constants.PATH_DELIMITER))
            webServer = webServer.substring(0, webServer.length() - 1);
    }

    /**
     * Sets the receiver read timeout
     * 
     * @param readTimeout
     *            the timeout value
     */
    @Override
    public void setReadTimeout(int readTimeout) {
        conn.setReadTimeout(readTimeout);
    }

    /**
     * Sets the receiver connect timeout
     * 
     * @param connectTimeout
     *            the timeout value
     */
    public void setConnectTimeout(int connectTimeout) {
        conn.setConnectTimeout(connectTimeout);
    }

    public String getServletURL(String servletName) {
        return webServer + "/" + "XMII" + "/" + servletName;
    }

    /**
     * Description copied from interface: ServiceConnection
     * 
     * @see ServiceConnection#get(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public DataInputStream get(String servletName, String params, String contentType) throws Exception {
        String url = getServletURL(servletName);

        // The parameters are appended to the query string and also passed as the request body,
        // because the request itself is sent with post; a null params leaves the URL bare.
        if (params != null)
            url += ("?" + params);

        // Responses are buffered in 8192-byte blocks so DataInputStream reads of small fields do
        // not hit the connection stream one call at a time.
        return new DataInputStream(new BufferedInputStream(conn.post(url, params, contentType), 8192));
    }

    /**
     * Description copied from interface: ServiceConnection
     * 
     * @see ServiceConnection#post(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public DataInputStream post(String servletName, String params, String contentType) throws Exception {
        String url = getServletURL(servletName);

        return new DataInputStream(new BufferedInputStream(conn.post(url, params, contentType), 8192));
    }

    /**
     * Posts a byte array to the given servlet.
     * 
     * @param servletName
     *            name of the servlet
     * @param bytes
     *            the content to post
     * @param contentType
     *            the content type of the posted bytes
     * @return a stream with the response
     */
    public DataInputStream postByteArray(String servletName, byte[] bytes, String contentType) throws Exception {
        String url = getServletURL(servletName);

        return new DataInputStream(new BufferedInputStream(conn.postByteArray(url, bytes, contentType), 8192));
    }

}
