package com.sap.lhcommon.mock.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The response of a servlet run in-process: status, headers and cookies are kept, and the body goes to a
 * {@link MockServletOutputStream}, from which the caller reads it. The writer encodes into the same stream
 * with the character encoding of the response (UTF-8 unless set).
 */
public class MockHttpServletResponse implements HttpServletResponse
{
    private final MockServletOutputStream out = new MockServletOutputStream();
    private PrintWriter writer;
    private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private final List<Cookie> cookies = new ArrayList<Cookie>();
    private int status = SC_OK;
    private String characterEncoding = "UTF-8";
    private String contentType;
    private Locale locale = Locale.getDefault();
    private int bufferSize;
    private boolean committed;

    /**
     * @return the {@link MockServletOutputStream} that holds the body, with anything written through the
     *         writer flushed into it
     */
    public ServletOutputStream getOutputStream() throws IOException
    {
        if (writer != null)
        {
            writer.flush();
        }
        return out;
    }

    public PrintWriter getWriter() throws IOException
    {
        if (writer == null)
        {
            writer = new PrintWriter(new OutputStreamWriter(out, characterEncoding));
        }
        return writer;
    }

    public String getCharacterEncoding()
    {
        return characterEncoding;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setCharacterEncoding(String charset)
    {
        if (charset != null && writer == null)
        {
            characterEncoding = charset;
        }
    }

    public void setContentLength(int len)
    {
        setIntHeader("Content-Length", len);
    }

    public void setContentLengthLong(long len)
    {
        setHeader("Content-Length", String.valueOf(len));
    }

    /**
     * Sets the content type; a "charset=" in it also sets the character encoding.
     */
    public void setContentType(String type)
    {
        contentType = type;
        if (type != null)
        {
            int i = type.toLowerCase(Locale.ENGLISH).indexOf("charset=");
            if (i >= 0)
            {
                String charset = type.substring(i + 8).trim();
                int end = charset.indexOf(';');
                setCharacterEncoding(end >= 0 ? charset.substring(0, end).trim() : charset);
            }
        }
    }

    public void setBufferSize(int size)
    {
        bufferSize = size;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    /**
     * Flushes the writer into the stream and marks the response as committed.
     */
    public void flushBuffer() throws IOException
    {
        if (writer != null)
        {
            writer.flush();
        }
        committed = true;
    }

    public void resetBuffer()
    {
        if (committed)
        {
            throw new IllegalStateException("The response is committed");
        }
        if (writer != null)
        {
            writer.flush();
        }
        out.reset();
    }

    public boolean isCommitted()
    {
        return committed;
    }

    public void reset()
    {
        resetBuffer();
        headers.clear();
        cookies.clear();
        status = SC_OK;
        contentType = null;
    }

    public void setLocale(Locale loc)
    {
        locale = loc;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void addCookie(Cookie cookie)
    {
        cookies.add(cookie);
    }

    public boolean containsHeader(String name)
    {
        return headers.containsKey(name);
    }

    /**
     * @return the URL unchanged: session ids are not rewritten into URLs
     */
    public String encodeURL(String url)
    {
        return url;
    }

    public String encodeRedirectURL(String url)
    {
        return url;
    }

    /**
     * @deprecated as in the servlet API
     */
    @Deprecated
    public String encodeUrl(String url)
    {
        return url;
    }

    /**
     * @deprecated as in the servlet API
     */
    @Deprecated
    public String encodeRedirectUrl(String url)
    {
        return url;
    }

    /**
     * Records the status; the message is not kept, as the response has no error page to show it on.
     */
    public void sendError(int sc, String msg) throws IOException
    {
        status = sc;
        committed = true;
    }

    public void sendError(int sc) throws IOException
    {
        sendError(sc, null);
    }

    /**
     * Records a 302 status and the Location header; nothing follows the redirect.
     */
    public void sendRedirect(String location) throws IOException
    {
        status = SC_FOUND;
        setHeader("Location", location);
        committed = true;
    }

    public void setDateHeader(String name, long date)
    {
        setHeader(name, formatDate(date));
    }

    public void addDateHeader(String name, long date)
    {
        addHeader(name, formatDate(date));
    }

    private static String formatDate(long date)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(date));
    }

    public void setHeader(String name, String value)
    {
        List<String> values = new ArrayList<String>();
        values.add(value);
        headers.put(name, values);
    }

    public void addHeader(String name, String value)
    {
        List<String> values = headers.get(name);
        if (values == null)
        {
            values = new ArrayList<String>();
            headers.put(name, values);
        }
        values.add(value);
    }

    public void setIntHeader(String name, int value)
    {
        setHeader(name, String.valueOf(value));
    }

    public void addIntHeader(String name, int value)
    {
        addHeader(name, String.valueOf(value));
    }

    public void setStatus(int sc)
    {
        status = sc;
    }

    /**
     * @deprecated as in the servlet API
     */
    @Deprecated
    public void setStatus(int sc, String sm)
    {
        status = sc;
    }

    public int getStatus()
    {
        return status;
    }

    public String getHeader(String name)
    {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Collection<String> getHeaders(String name)
    {
        List<String> values = headers.get(name);
        return values == null ? Collections.<String>emptyList() : new ArrayList<String>(values);
    }

    public Collection<String> getHeaderNames()
    {
        return new ArrayList<String>(headers.keySet());
    }
}
