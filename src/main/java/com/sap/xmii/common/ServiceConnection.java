package com.sap.xmii.common;

import java.io.DataInputStream;

/**
 * An interface that specifies the ability to run an HttpServletRequest (POST) on a particular WEB server.
 *
 */
public interface ServiceConnection {
    /**
     * Gets the base webServer URL for our connection
     * For example: http://localhost
     * @return base webServer URL
     */
    public String getWebServer();

    /**
     * Should set how long a read() on the InputStream returned from each call to GET/POST should block 
     * before timing out.
     * @param milliseconds
     */
    public void setReadTimeout(int milliseconds);

    /**
     * Calls the webServer with a GET request and returns the resulting data as an InputStream
     * where the client can read the result.
     * params is a cgi-encoded string of parameters.
     * If params is null, then it is ignored.
     * 
     * @param servlet The servlet (class) to send the request to
     * @param parameters The request parameters.
     * @param contentType The content type (i.e. mime type) of the parameters to be sent with the request.
     * @return an <code>InputStream</code> of the data returned from the web server.
     */
    public DataInputStream get(String servlet, String parameters, String contentType) throws Exception;

    /**
     * Calls the webServer with a POST request and returns the resulting data as an InputStream
     * where the client can read the result.
     * params is a cgi-encoded string of parameters.
     * If params is null, then it is ignored.
     * 
     * @param servlet The servlet (class) to POST to
     * @param parameters The POST parameters.
     * @param contentType The content type (i.e. mime type) of the parameters to be sent with the post.
     * @return an <code>InputStream</code> of the data returned from the web server.
     */
    public DataInputStream post(String servlet, String parameters, String contentType) throws Exception;
}
