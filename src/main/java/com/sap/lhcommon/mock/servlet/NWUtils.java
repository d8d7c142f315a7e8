package com.sap.lhcommon.mock.servlet;

/**
 * Facts about the application server the web application runs in.
 */
public class NWUtils
{
    /** The system property that names the HTTP port of the server. */
    public static final String HTTP_PORT_PROPERTY = "com.sap.lhcommon.http.port";

    private NWUtils()
    {
    }

    /**
     * The HTTP port on which the server takes requests, for calls the server makes to itself. A web
     * application cannot ask its container for the port before a request arrives, so it is read from the
     * system property {@value #HTTP_PORT_PROPERTY}; without it, the default HTTP port 80 is used (the
     * port that the server's local host URL implies).
     */
    public static int getHttpPort()
    {
        return Integer.getInteger(HTTP_PORT_PROPERTY, 80).intValue();
    }
}
