/*
 * Runs a servlet of this package in-process: it loads the class by name, creates an instance and
 * calls service with a mock request built from a URL. Overloads take parameters as a map or query
 * string, or a URL that holds the servlet path. They either capture the output as bytes,
 * optionally parsed into a DOM Document, or write it into a response the caller supplies. With a
 * real request, the mock copies state from it and uses its server URL and encoding. With null, it
 * uses the local host URL, UTF-8 and the local admin session.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.mock.servlet.MockHttpServletResponse;
import com.sap.lhcommon.mock.servlet.MockServletOutputStream;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class ServletRunner {
    private static final Logger LOG = new Logger(ServletRunner.class);
    /**
     * Servlet names are simple class names in this package, e.g. SPCXMLServlet loads
     * com.sap.xmii.servlet.SPCXMLServlet.
     */
    private static final String PACKAGE = "com.sap.xmii.servlet.";

    /**
     * Private constructor; every entry point is static.
     */
    private ServletRunner() {
    }

    public static byte[] run(HttpServletRequest request, String servletName, Map parameters) throws Exception {
        // Turns the map into name=value pairs joined by & and delegates to the string overload.
        String queryParameters = StringUtil.makeNVList(parameters, "&", false);
        return run(request, servletName, queryParameters);
    }

    /**
     * Runs a servlet and returns the results as an xml document
     */
    public static Document runAsXmlQuery(HttpServletRequest request, String servletName, String parameters)
        throws Exception {
        // The servlet's captured output must be well-formed XML, or parsing fails.
        return XMLHandler.getDocument(new ByteArrayInputStream(run(request, servletName, parameters)));
    }

    public static byte[] run(HttpServletRequest request, String servletName, String parameters) throws Exception {
        if (servletName == null || servletName.length() < 1) {
            throw new Exception("Invalid servlet name, no servlet specified");
        }
        String url = getServerURL(request) + IllumWebUtil.getServletContext(servletName);
        // The '?' is appended even when parameters is empty.
        url += "?" + parameters;

        MockHttpServletRequest mockRequest = createMockRequest(request, url);
        MockHttpServletResponse mockResponse = new MockHttpServletResponse();

        // The class needs a public no-argument constructor. A wrong name raises
        // ClassNotFoundException, and a class that is not an HttpServlet fails the cast.
        HttpServlet servlet = (HttpServlet) Class.forName(PACKAGE + servletName).newInstance();
        servlet.service(mockRequest, mockResponse);
        // The output is read back from the mock response's stream, so only bytes written through
        // getOutputStream end up in the result.
        return ((MockServletOutputStream) mockResponse.getOutputStream()).toByteArray();
    }

    public static void run(HttpServletRequest request, HttpServletResponse response, String servletName, Map parameters)
        throws Exception {

        // A response is required here because output goes straight to it; nothing is captured or
        // returned.
        if (response == null) {
            throw new Exception("Invalid response object, may not be null");
        }
        if (servletName == null || servletName.length() < 1) {
            throw new Exception("Invalid servlet name, no servlet specified");
        }
        String url = getServerURL(request) + IllumWebUtil.getServletContext(servletName);
        url += "?" + StringUtil.makeNVList(parameters, "&", false);

        MockHttpServletRequest mockRequest = createMockRequest(request, url);

        HttpServlet servlet = (HttpServlet) Class.forName(PACKAGE + servletName).newInstance();
        servlet.service(mockRequest, response);
    }

    /**
     * Run the servlet and return the results as a Dom Document.
     */
    public static Document runAsXmlQuery(HttpServletRequest request, String url) throws Exception {
        return XMLHandler.getDocument(new ByteArrayInputStream(run(request, url)));
    }

    /**
     * Run the servlet as a local admin user and return the raw output.
     */
    public static byte[] run(String url) throws Exception {
        // A null request makes createMockRequest attach the local admin session.
        return run(null, url);
    }

    /**
     * Run the servlet and return the raw output; without a request it runs as the local admin user. <br>
     * <code>url</code> contains the servlet name followed by an optional query string
     */
    public static byte[] run(HttpServletRequest request, String url) throws Exception {
        if (url == null || url.length() < 1) {
            throw new Exception("Invalid url, no url path specified");
        }
        MockHttpServletRequest mockRequest = createMockRequest(request, url);
        MockHttpServletResponse mockResponse = new MockHttpServletResponse();

        // Parse out the servlet name
        String servletName = mockRequest.getServletPath().substring(1);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Servlet Name is " + servletName);
        }

        HttpServlet servlet = (HttpServlet) Class.forName(PACKAGE + servletName).newInstance();
        servlet.service(mockRequest, mockResponse);
        return ((MockServletOutputStream) mockResponse.getOutputStream()).toByteArray();
    }

    private static String getServerURL(HttpServletRequest request) {
        String serverURL;
        // Without a request there is no client server URL, so the local host URL is used.
        if (request == null) {
            serverURL = IllumWebUtil.getLocalHostURL();
        }
        else {
            serverURL = WebInfo.getServerURL(request);
        }
        return serverURL;
    }

    private static MockHttpServletRequest createMockRequest(HttpServletRequest request, String url) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug("run(" + url + ")");
        }
        String encoding = null;
        if (request != null) {
            encoding = request.getCharacterEncoding();
        }
        // Falls back to UTF-8 when there is no request or it declares no encoding.
        if (encoding == null) {
            encoding = "UTF-8";
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("encoding is " + encoding);
        }
        MockHttpServletRequest mockRequest = new MockHttpServletRequest(url, encoding);
        if (request != null) {
            // Copies state from the caller's request, so the servlet runs in the caller's context
            // instead of as admin.
            mockRequest.setFromRequest(request);
        }
        else {
            LOG.debug("Running request as local admin, " + url);
            // Only request-less calls get the local admin session, which is what the admin
            // overloads rely on.
            mockRequest.setHttpSession(SessionHandler.LOCAL_ADMIN_SESSION);
        }
        return mockRequest;
    }
}
