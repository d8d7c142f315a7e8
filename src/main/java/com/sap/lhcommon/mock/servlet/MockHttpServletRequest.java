package com.sap.lhcommon.mock.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * A GET request that no client sent: the server builds one to run a servlet, a query or a transaction
 * in-process. It is made from a URL such as <code>http://localhost/XMII/Illuminator?QueryTemplate=a%2Fb</code>:
 * the scheme, host and port, the context path (the first path segment), the servlet path (the rest of the
 * path) and the parameters of the query string, decoded with the given character encoding. It has no body.
 * Its session, cookies, headers and caller come from {@link #setHttpSession(HttpSession)},
 * {@link #addCookies(Cookie[])} and {@link #setFromRequest(HttpServletRequest)}; without a session set,
 * {@link #getSession(boolean)} creates a {@link MockHttpSession}. Container services that an in-process
 * request cannot have (dispatching, async processing, multipart parts, upgrades, log-in) are refused.
 */
public class MockHttpServletRequest implements HttpServletRequest
{
    private static final String LOCAL_ADDRESS = "127.0.0.1";
    private static final String LOCAL_HOST = "localhost";

    private final String url;
    private String scheme = "http";
    private String serverName = LOCAL_HOST;
    private int serverPort = 80;
    private String contextPath = "";
    private String servletPath = "";
    private String queryString;
    private String characterEncoding;
    private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private final List<Cookie> cookies = new ArrayList<Cookie>();
    private List<Locale> locales = new ArrayList<Locale>();
    private HttpSession session;
    private String remoteAddr = LOCAL_ADDRESS;
    private String remoteHost = LOCAL_HOST;
    private String remoteUser;
    private Principal userPrincipal;
    private String authType;

    /**
     * @param url the URL the request stands for; its query string gives the parameters
     * @param encoding the character encoding of the parameters (UTF-8 when null)
     * @throws MalformedURLException when the port of the URL is no number
     * @throws UnsupportedEncodingException when this Java knows no such encoding
     */
    public MockHttpServletRequest(String url, String encoding) throws MalformedURLException, UnsupportedEncodingException
    {
        this.url = url;
        this.characterEncoding = encoding == null ? "UTF-8" : encoding;
        try
        {
            Charset.forName(characterEncoding);
        }
        catch (IllegalArgumentException e)
        {
            throw new UnsupportedEncodingException(characterEncoding);
        }
        parseURL();
    }

    /**
     * @param url the URL the request stands for; its query string gives the parameters
     * @param parameters further parameters, each value a String or a String[]; may be null
     * @throws MalformedURLException when the port of the URL is no number
     */
    public MockHttpServletRequest(String url, Map parameters) throws MalformedURLException, UnsupportedEncodingException
    {
        this(url, (String) null);
        if (parameters != null)
        {
            for (Object o : parameters.entrySet())
            {
                Map.Entry entry = (Map.Entry) o;
                Object value = entry.getValue();
                String[] values = value instanceof String[] ? (String[]) value : new String[] { String.valueOf(value) };
                this.parameters.put(String.valueOf(entry.getKey()), values);
            }
        }
    }

    /**
     * Splits the URL into its parts. A URL without "scheme://host" is taken as a path on the local host.
     */
    private void parseURL() throws MalformedURLException
    {
        String rest = url == null ? "" : url;
        int q = rest.indexOf('?');
        if (q >= 0)
        {
            queryString = rest.substring(q + 1);
            rest = rest.substring(0, q);
            parseQueryString(queryString);
        }
        int schemeEnd = rest.indexOf("://");
        if (schemeEnd > 0)
        {
            scheme = rest.substring(0, schemeEnd).toLowerCase(Locale.ENGLISH);
            rest = rest.substring(schemeEnd + 3);
            int slash = rest.indexOf('/');
            String hostPort = slash >= 0 ? rest.substring(0, slash) : rest;
            rest = slash >= 0 ? rest.substring(slash) : "";
            int colon = hostPort.lastIndexOf(':');
            if (colon > 0 && hostPort.indexOf(']', colon) < 0)
            {
                serverName = hostPort.substring(0, colon);
                try
                {
                    serverPort = Integer.parseInt(hostPort.substring(colon + 1));
                }
                catch (NumberFormatException e)
                {
                    throw new MalformedURLException("Port is no number: " + url);
                }
            }
            else
            {
                serverName = hostPort;
                serverPort = "https".equals(scheme) ? 443 : 80;
            }
        }
        if (rest.length() > 0 && rest.charAt(0) != '/')
        {
            rest = "/" + rest;
        }
        int second = rest.indexOf('/', 1);
        if (second > 0)
        {
            contextPath = rest.substring(0, second);
            servletPath = rest.substring(second);
        }
        else
        {
            servletPath = rest;
        }
    }

    private void parseQueryString(String query)
    {
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            if (pairs[i].length() == 0)
            {
                continue;
            }
            int eq = pairs[i].indexOf('=');
            String name = decode(eq >= 0 ? pairs[i].substring(0, eq) : pairs[i]);
            String value = eq >= 0 ? decode(pairs[i].substring(eq + 1)) : "";
            String[] old = parameters.get(name);
            if (old == null)
            {
                parameters.put(name, new String[] { value });
            }
            else
            {
                String[] values = new String[old.length + 1];
                System.arraycopy(old, 0, values, 0, old.length);
                values[old.length] = value;
                parameters.put(name, values);
            }
        }
    }

    private String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, characterEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException("Unsupported encoding " + characterEncoding, e);
        }
        catch (IllegalArgumentException e)
        {
            // A stray '%' that starts no escape is kept as written.
            return s;
        }
    }

    /**
     * Sets the session that the request belongs to.
     */
    public void setHttpSession(HttpSession session)
    {
        this.session = session;
    }

    /**
     * Adds cookies to the request; null adds none.
     */
    public void addCookies(Cookie[] cookies)
    {
        if (cookies != null)
        {
            Collections.addAll(this.cookies, cookies);
        }
    }

    /**
     * Takes over the caller of a real request: its session, attributes, cookies, headers, locales, remote
     * address and user, so that the in-process run acts for the same user. The URL parts and parameters of
     * this request stay.
     */
    public void setFromRequest(HttpServletRequest request)
    {
        HttpSession realSession = request.getSession(false);
        if (realSession != null)
        {
            session = realSession;
        }
        for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();)
        {
            String name = e.nextElement();
            attributes.put(name, request.getAttribute(name));
        }
        addCookies(request.getCookies());
        for (Enumeration<String> e = request.getHeaderNames(); e != null && e.hasMoreElements();)
        {
            String name = e.nextElement();
            List<String> values = new ArrayList<String>();
            for (Enumeration<String> v = request.getHeaders(name); v.hasMoreElements();)
            {
                values.add(v.nextElement());
            }
            headers.put(name, values);
        }
        locales = Collections.list(request.getLocales());
        remoteAddr = request.getRemoteAddr();
        remoteHost = request.getRemoteHost();
        remoteUser = request.getRemoteUser();
        userPrincipal = request.getUserPrincipal();
        authType = request.getAuthType();
    }

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public Enumeration<String> getAttributeNames()
    {
        return Collections.enumeration(new ArrayList<String>(attributes.keySet()));
    }

    public void setAttribute(String name, Object value)
    {
        if (value == null)
        {
            attributes.remove(name);
        }
        else
        {
            attributes.put(name, value);
        }
    }

    public void removeAttribute(String name)
    {
        attributes.remove(name);
    }

    public String getCharacterEncoding()
    {
        return characterEncoding;
    }

    /**
     * Sets the encoding; the parameters, already decoded, do not change.
     */
    public void setCharacterEncoding(String env) throws UnsupportedEncodingException
    {
        if (!java.nio.charset.Charset.isSupported(env))
        {
            throw new UnsupportedEncodingException(env);
        }
        characterEncoding = env;
    }

    /**
     * @return -1: the request has no body
     */
    public int getContentLength()
    {
        return -1;
    }

    public long getContentLengthLong()
    {
        return -1;
    }

    public String getContentType()
    {
        return getHeader("Content-Type");
    }

    /**
     * @return an empty stream: the request has no body
     */
    public ServletInputStream getInputStream()
    {
        final ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
        return new ServletInputStream()
        {
            public int read()
            {
                return in.read();
            }

            public boolean isFinished()
            {
                return true;
            }

            public boolean isReady()
            {
                return true;
            }

            public void setReadListener(ReadListener readListener)
            {
                throw new UnsupportedOperationException("Non-blocking input is not supported");
            }
        };
    }

    public BufferedReader getReader()
    {
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(new byte[0])));
    }

    public String getParameter(String name)
    {
        String[] values = parameters.get(name);
        return values == null ? null : values[0];
    }

    public Enumeration<String> getParameterNames()
    {
        return Collections.enumeration(parameters.keySet());
    }

    public String[] getParameterValues(String name)
    {
        return parameters.get(name);
    }

    public Map<String, String[]> getParameterMap()
    {
        return Collections.unmodifiableMap(parameters);
    }

    public String getProtocol()
    {
        return "HTTP/1.1";
    }

    public String getScheme()
    {
        return scheme;
    }

    public String getServerName()
    {
        return serverName;
    }

    public int getServerPort()
    {
        return serverPort;
    }

    public String getRemoteAddr()
    {
        return remoteAddr;
    }

    public String getRemoteHost()
    {
        return remoteHost;
    }

    public int getRemotePort()
    {
        return -1;
    }

    public String getLocalName()
    {
        return LOCAL_HOST;
    }

    public String getLocalAddr()
    {
        return LOCAL_ADDRESS;
    }

    public int getLocalPort()
    {
        return serverPort;
    }

    /**
     * @return the first locale taken from a real request, or the default locale of this machine
     */
    public Locale getLocale()
    {
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    public Enumeration<Locale> getLocales()
    {
        return Collections.enumeration(locales.isEmpty() ? Collections.singletonList(Locale.getDefault()) : locales);
    }

    public boolean isSecure()
    {
        return "https".equals(scheme);
    }

    /**
     * @return null: there is no container to dispatch to
     */
    public RequestDispatcher getRequestDispatcher(String path)
    {
        return null;
    }

    /**
     * @return null: there is no web application to map the path into
     * @deprecated as in the servlet API
     */
    @Deprecated
    public String getRealPath(String path)
    {
        return null;
    }

    /**
     * @return null: the request belongs to no web application
     */
    public ServletContext getServletContext()
    {
        return null;
    }

    public AsyncContext startAsync()
    {
        throw new IllegalStateException("Asynchronous processing is not supported");
    }

    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse)
    {
        throw new IllegalStateException("Asynchronous processing is not supported");
    }

    public boolean isAsyncStarted()
    {
        return false;
    }

    public boolean isAsyncSupported()
    {
        return false;
    }

    public AsyncContext getAsyncContext()
    {
        throw new IllegalStateException("Asynchronous processing is not supported");
    }

    public DispatcherType getDispatcherType()
    {
        return DispatcherType.REQUEST;
    }

    public String getAuthType()
    {
        return authType;
    }

    /**
     * @return the cookies added, or null when there are none (as the servlet API requires)
     */
    public Cookie[] getCookies()
    {
        return cookies.isEmpty() ? null : cookies.toArray(new Cookie[cookies.size()]);
    }

    public long getDateHeader(String name)
    {
        String value = getHeader(name);
        if (value == null)
        {
            return -1;
        }
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            Date date = format.parse(value);
            return date.getTime();
        }
        catch (java.text.ParseException e)
        {
            throw new IllegalArgumentException("Not a date header: " + name + "=" + value);
        }
    }

    public String getHeader(String name)
    {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Enumeration<String> getHeaders(String name)
    {
        List<String> values = headers.get(name);
        return Collections.enumeration(values == null ? Collections.<String>emptyList() : values);
    }

    public Enumeration<String> getHeaderNames()
    {
        return Collections.enumeration(headers.keySet());
    }

    public int getIntHeader(String name)
    {
        String value = getHeader(name);
        return value == null ? -1 : Integer.parseInt(value);
    }

    public String getMethod()
    {
        return "GET";
    }

    public String getPathInfo()
    {
        return null;
    }

    public String getPathTranslated()
    {
        return null;
    }

    public String getContextPath()
    {
        return contextPath;
    }

    public String getQueryString()
    {
        return queryString;
    }

    public String getRemoteUser()
    {
        return remoteUser;
    }

    /**
     * @return false: an in-process request has no container roles; the server checks its own roles
     */
    public boolean isUserInRole(String role)
    {
        return false;
    }

    public Principal getUserPrincipal()
    {
        return userPrincipal;
    }

    public String getRequestedSessionId()
    {
        return session == null ? null : session.getId();
    }

    public String getRequestURI()
    {
        return contextPath + servletPath;
    }

    public StringBuffer getRequestURL()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(scheme).append("://").append(serverName);
        if (!("http".equals(scheme) && serverPort == 80) && !("https".equals(scheme) && serverPort == 443))
        {
            buf.append(':').append(serverPort);
        }
        buf.append(getRequestURI());
        return buf;
    }

    public String getServletPath()
    {
        return servletPath;
    }

    /**
     * @return the session set on the request; without one, a new {@link MockHttpSession} when create is
     *         true, else null
     */
    public HttpSession getSession(boolean create)
    {
        if (session == null && create)
        {
            session = new MockHttpSession();
        }
        else if (session instanceof MockHttpSession)
        {
            ((MockHttpSession) session).access();
        }
        return session;
    }

    public HttpSession getSession()
    {
        return getSession(true);
    }

    public String changeSessionId()
    {
        throw new IllegalStateException("An in-process session has no container id to change");
    }

    public boolean isRequestedSessionIdValid()
    {
        return session != null;
    }

    public boolean isRequestedSessionIdFromCookie()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromURL()
    {
        return false;
    }

    /**
     * @deprecated as in the servlet API
     */
    @Deprecated
    public boolean isRequestedSessionIdFromUrl()
    {
        return false;
    }

    /**
     * @return false: there is no container to authenticate against
     */
    public boolean authenticate(HttpServletResponse response)
    {
        return false;
    }

    public void login(String username, String password) throws ServletException
    {
        throw new ServletException("An in-process request cannot log in");
    }

    public void logout() throws ServletException
    {
        throw new ServletException("An in-process request cannot log out");
    }

    public java.util.Collection<Part> getParts() throws ServletException
    {
        throw new ServletException("The request is not a multipart request");
    }

    public Part getPart(String name) throws ServletException
    {
        throw new ServletException("The request is not a multipart request");
    }

    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws ServletException
    {
        throw new ServletException("An in-process request cannot be upgraded");
    }
}
