package com.sap.lhcommon.network.http;

import com.sap.lhcommon.common.ThreadNameListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An HTTP client over java.net.HttpURLConnection, used for every HTTP call that the clients and the server
 * make. The connection keeps its settings (credentials, cookie header, request headers, method, timeouts)
 * from call to call, and the status, headers and stream of the last response.
 * <p>
 * {@link #createConnection(String)} and its variants send a request and wait for the status; the body is
 * then read with {@link #getResponseStream(URLConnection)} or {@link #getResponseAsString(URLConnection)}.
 * An error status (400 and up) is not an exception: the caller reads it from {@link #getStatusCode()},
 * and the body of the error is the response stream. Redirects are not followed, so a 302 is seen as such.
 * <p>
 * When the threading state is on (see {@link #setThreadingState(boolean)}), the request is sent from a
 * worker thread whose name goes to the thread name listener while it runs; interrupting the calling
 * thread then drops the connection instead of waiting for the server.
 */
public class HTTPConnection
{
    private static volatile boolean threadingState = false;
    private static int threadCount = 0;

    private final boolean autoEncode;
    private String method;
    private String username;
    private String password;
    private String cookieHeader;
    private int readTimeout;
    private int connectTimeout;
    private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
    private ThreadNameListener threadNameListener;
    private boolean postingToPI;

    private HttpURLConnection connection;
    private int statusCode = -1;
    private String statusMessage;

    public HTTPConnection()
    {
        this(false);
    }

    /**
     * @param autoEncode true to percent-encode the characters that may not stand in a URL (spaces,
     *        non-ASCII characters, quotes and the like) before a request is sent; escapes already in the
     *        URL stay
     */
    public HTTPConnection(boolean autoEncode)
    {
        this.autoEncode = autoEncode;
    }

    /**
     * Turns sending requests from a worker thread on or off, for all connections.
     */
    public static void setThreadingState(boolean state)
    {
        threadingState = state;
    }

    /**
     * Sets the listener told the name of the worker thread that sends a request (and null afterwards).
     */
    public void setThreadNameListener(ThreadNameListener listener)
    {
        this.threadNameListener = listener;
    }

    /**
     * Sends HTTP Basic credentials with every request.
     */
    public void setBasicAuthCredentials(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    /**
     * Sets the value of the Cookie header sent with every request; null sends none.
     */
    public void setCookieHeader(String cookieHeader)
    {
        this.cookieHeader = cookieHeader;
    }

    public String getCookieHeader()
    {
        return cookieHeader;
    }

    /**
     * @param readTimeout in milliseconds; 0 waits without limit
     */
    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * @param connectTimeout in milliseconds; 0 waits without limit
     */
    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    /**
     * Sets a header sent with every request, replacing an earlier value.
     */
    public void setRequestHeader(String name, String value)
    {
        requestHeaders.put(name, value);
    }

    /**
     * Sets the HTTP method. Without one, a request with a body is a POST and one without is a GET.
     */
    public void setMethod(String method)
    {
        this.method = method;
    }

    /**
     * Marks the posts of this connection as posts to a process integration server. They are sent like any
     * other post; the flag is kept for the callers that set it.
     */
    public void setPostingToPI(boolean postingToPI)
    {
        this.postingToPI = postingToPI;
    }

    /**
     * Sends a request without a body (a GET unless another method is set).
     *
     * @return the connection, to read the response from
     */
    public URLConnection createConnection(String url) throws IOException
    {
        return createConnection(url, null, (byte[]) null, false, false);
    }

    /**
     * Sends a request with a text body, encoded with the charset named in the content type (UTF-8 when it
     * names none). A null body sends none.
     */
    public URLConnection createConnection(String url, String contentType, String data) throws IOException
    {
        byte[] bytes = data == null ? null : data.getBytes(getCharset(contentType, "UTF-8"));
        return createConnection(url, contentType, bytes, false, false);
    }

    /**
     * Sends a request with a binary body; a null body sends none.
     *
     * @param useCaches whether the response may come from a cache
     */
    public URLConnection createConnection(String url, String contentType, byte[] data, boolean useCaches)
        throws IOException
    {
        return createConnection(url, contentType, data, useCaches, false);
    }

    /**
     * Sends a request.
     *
     * @param url the URL
     * @param contentType the Content-Type of the body; null sends none
     * @param data the body; null sends none
     * @param useCaches whether the response may come from a cache
     * @param killSession true to add "session=false" to the query, so that the server keeps no session
     *        for the request
     * @return the connection, to read the response from
     * @throws IOException if the server cannot be reached or does not answer
     */
    public URLConnection createConnection(String url, String contentType, byte[] data, boolean useCaches,
        boolean killSession) throws IOException
    {
        String target = autoEncode ? encodeURL(url) : url;
        if (killSession)
        {
            target += (target.indexOf('?') >= 0 ? "&" : "?") + "session=false";
        }
        URLConnection urlConn = new URL(target).openConnection();
        if (!(urlConn instanceof HttpURLConnection))
        {
            throw new IOException("Not an HTTP URL: " + url);
        }
        final HttpURLConnection conn = (HttpURLConnection) urlConn;
        String requestMethod = method != null ? method : (data != null ? "POST" : "GET");
        conn.setRequestMethod(requestMethod);
        conn.setInstanceFollowRedirects(false);
        conn.setUseCaches(useCaches);
        conn.setReadTimeout(readTimeout);
        conn.setConnectTimeout(connectTimeout);
        for (Map.Entry<String, String> header : requestHeaders.entrySet())
        {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (contentType != null)
        {
            conn.setRequestProperty("Content-Type", contentType);
        }
        if (cookieHeader != null && cookieHeader.length() > 0)
        {
            conn.setRequestProperty("Cookie", cookieHeader);
        }
        if (username != null && username.length() > 0)
        {
            String credentials = username + ":" + (password == null ? "" : password);
            conn.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        prepare(conn);

        final byte[] body = data != null && !"GET".equals(requestMethod) ? data : null;
        connection = conn;
        statusCode = -1;
        statusMessage = null;
        if (threadingState)
        {
            sendOnWorker(conn, body);
        }
        else
        {
            send(conn, body);
        }
        return conn;
    }

    /**
     * Lets a subclass adjust a connection before the request is sent.
     */
    protected void prepare(HttpURLConnection conn) throws IOException
    {
    }

    private void send(HttpURLConnection conn, byte[] body) throws IOException
    {
        if (body != null)
        {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try
            {
                out.write(body);
            }
            finally
            {
                out.close();
            }
        }
        statusCode = conn.getResponseCode();
        statusMessage = conn.getResponseMessage();
    }

    /**
     * Sends the request from a worker thread and waits for it; an interrupt of the caller drops the
     * connection.
     */
    private void sendOnWorker(final HttpURLConnection conn, final byte[] body) throws IOException
    {
        final IOException[] error = new IOException[1];
        final RuntimeException[] failure = new RuntimeException[1];
        String name;
        synchronized (HTTPConnection.class)
        {
            name = "HTTPConnection-" + (++threadCount);
        }
        final ThreadNameListener listener = threadNameListener;
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                if (listener != null)
                {
                    listener.fireSubThreadNameChanged(Thread.currentThread().getName());
                }
                try
                {
                    send(conn, body);
                }
                catch (IOException e)
                {
                    error[0] = e;
                }
                catch (RuntimeException e)
                {
                    failure[0] = e;
                }
                finally
                {
                    if (listener != null)
                    {
                        listener.fireSubThreadNameChanged(null);
                    }
                }
            }
        }, name);
        worker.setDaemon(true);
        worker.start();
        try
        {
            worker.join();
        }
        catch (InterruptedException e)
        {
            conn.disconnect();
            worker.interrupt();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("The HTTP request to " + conn.getURL() + " was interrupted");
        }
        if (error[0] != null)
        {
            throw error[0];
        }
        if (failure[0] != null)
        {
            throw failure[0];
        }
    }

    /**
     * @return the status code of the last response, or -1 when there is none
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * @return the status message of the last response, or null when there is none
     */
    public String getStatusMessage()
    {
        return statusMessage;
    }

    /**
     * @return the values of the Set-Cookie headers of the last response, or null when there are none
     */
    public String[] getResponseCookieHeaders()
    {
        List<String> values = getResponseHeader("Set-Cookie", true);
        return values == null ? null : values.toArray(new String[values.size()]);
    }

    /**
     * @param name the header name
     * @param ignoreCase whether the name is matched without regard to case
     * @return the values of the header in the last response, or null when it has none
     */
    public List<String> getResponseHeader(String name, boolean ignoreCase)
    {
        if (connection == null)
        {
            return null;
        }
        // Read field by field, which keeps the order in which the server sent the values.
        List<String> result = null;
        for (int i = 0; connection.getHeaderField(i) != null; i++)
        {
            String key = connection.getHeaderFieldKey(i);
            if (key != null && (ignoreCase ? key.equalsIgnoreCase(name) : key.equals(name)))
            {
                if (result == null)
                {
                    result = new ArrayList<String>();
                }
                result.add(connection.getHeaderField(i));
            }
        }
        return result;
    }

    /**
     * @return the body of the response: the error body for a status of 400 and up (empty when there is
     *         none), otherwise the normal body
     */
    public InputStream getResponseStream(URLConnection urlConn) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) urlConn;
        if (conn.getResponseCode() >= 400)
        {
            InputStream err = conn.getErrorStream();
            return err != null ? err : new ByteArrayInputStream(new byte[0]);
        }
        return conn.getInputStream();
    }

    /**
     * @return the body of the response as text, decoded with the charset of its Content-Type (UTF-8 when it
     *         names none)
     */
    public String getResponseAsString(URLConnection urlConn) throws IOException
    {
        InputStream in = getResponseStream(urlConn);
        try
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0)
            {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), getCharset(urlConn.getContentType(), "UTF-8"));
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Posts form parameters and returns the body of the response.
     */
    public InputStream post(String url, String params, String contentType) throws IOException
    {
        return getResponseStream(createConnection(url, contentType, params == null ? "" : params));
    }

    /**
     * Posts bytes and returns the body of the response.
     */
    public InputStream postByteArray(String url, byte[] bytes, String contentType) throws IOException
    {
        return getResponseStream(createConnection(url, contentType, bytes, false));
    }

    /**
     * Requests a URL, with the given query parameters added when not null, and returns the body of the
     * response.
     */
    public InputStream get(String url, String params) throws IOException
    {
        String target = url;
        if (params != null && params.length() > 0)
        {
            target += (url.indexOf('?') >= 0 ? "&" : "?") + params;
        }
        return getResponseStream(createConnection(target));
    }

    /**
     * @return the charset named by "charset=" in a content type, or the default
     */
    static String getCharset(String contentType, String defaultCharset)
    {
        if (contentType != null)
        {
            String lower = contentType.toLowerCase(Locale.ENGLISH);
            int i = lower.indexOf("charset");
            if (i >= 0)
            {
                int eq = lower.indexOf('=', i);
                if (eq > 0)
                {
                    String rest = contentType.substring(eq + 1).trim();
                    int end = 0;
                    while (end < rest.length() && rest.charAt(end) != ';' && !Character.isWhitespace(rest.charAt(end)))
                    {
                        end++;
                    }
                    String charset = rest.substring(0, end).replace("\"", "");
                    if (charset.length() > 0)
                    {
                        return charset;
                    }
                }
            }
        }
        return defaultCharset;
    }

    /**
     * Percent-encodes, as UTF-8, the characters that may not stand in a URL; '%' and the reserved
     * characters stay as they are.
     */
    static String encodeURL(String url)
    {
        StringBuilder buf = new StringBuilder();
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i] & 0xff;
            if (b <= 0x20 || b >= 0x7f || "\"<>\\^`{|}".indexOf(b) >= 0)
            {
                buf.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
            else
            {
                buf.append((char) b);
            }
        }
        return buf.toString();
    }
}
