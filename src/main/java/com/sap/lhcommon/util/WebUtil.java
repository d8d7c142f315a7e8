package com.sap.lhcommon.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for web requests: request parameters, URL encoding (UTF-8) and cookies.
 */
public class WebUtil
{
    private static final String UTF8 = "UTF-8";

    /** Characters that encodeURI leaves as they are, besides letters and digits. */
    private static final String URI_RESERVED = ";,/?:@&=+$-_.!~*'()#";

    private WebUtil()
    {
    }

    /**
     * The request parameter, or null when the request has none of that name.
     */
    public static String getParameter(ServletRequest request, String name)
    {
        if (request == null || name == null)
        {
            return null;
        }
        return request.getParameter(name);
    }

    /**
     * The request parameters by name, each with its first value.
     */
    public static Map<String, String> getParameterMap(ServletRequest request)
    {
        Map<String, String> map = new HashMap<String, String>();
        Enumeration<?> names = request.getParameterNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            map.put(name, request.getParameter(name));
        }
        return map;
    }

    /**
     * The protocol, host and port of the request, as protocol://host:port (no trailing slash).
     */
    public static String getServerURL(HttpServletRequest request)
    {
        String url = request.getRequestURL().toString();
        String uri = request.getRequestURI();
        if (uri != null && uri.length() > 0 && url.endsWith(uri))
        {
            return url.substring(0, url.length() - uri.length());
        }
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
    }

    /**
     * URL-encodes a value for a query string (UTF-8, space as +). Null gives "".
     */
    public static String encode(String value)
    {
        if (value == null)
        {
            return "";
        }
        try
        {
            return URLEncoder.encode(value, UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    /**
     * Decodes a URL-encoded value (UTF-8, + as space). Text that is not validly encoded is returned
     * as it is; null gives null.
     */
    public static String decode(String value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            return URLDecoder.decode(value, UTF8);
        }
        catch (Exception e)
        {
            return value;
        }
    }

    /**
     * Encodes a whole URL: every character but letters, digits and the URI punctuation
     * <code>;,/?:@&amp;=+$-_.!~*'()#</code> is written as %XX of its UTF-8 bytes. Escapes that are
     * already there (% and two hex digits) are kept, so encoding twice changes nothing.
     */
    public static String encodeURI(String uri)
    {
        if (uri == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(uri.length() + 16);
        for (int i = 0; i < uri.length(); i++)
        {
            char c = uri.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || URI_RESERVED.indexOf(c) >= 0)
            {
                sb.append(c);
            }
            else if (c == '%' && i + 2 < uri.length() && isHex(uri.charAt(i + 1)) && isHex(uri.charAt(i + 2)))
            {
                sb.append(c);
            }
            else
            {
                int end = i + 1;
                if (Character.isHighSurrogate(c) && end < uri.length())
                {
                    end++;
                }
                byte[] bytes;
                try
                {
                    bytes = uri.substring(i, end).getBytes(UTF8);
                }
                catch (UnsupportedEncodingException e)
                {
                    bytes = uri.substring(i, end).getBytes();
                }
                for (int b = 0; b < bytes.length; b++)
                {
                    sb.append('%').append(Character.toUpperCase(Character.forDigit((bytes[b] >> 4) & 0xF, 16)))
                            .append(Character.toUpperCase(Character.forDigit(bytes[b] & 0xF, 16)));
                }
                i = end - 1;
            }
        }
        return sb.toString();
    }

    /**
     * Decodes the %XX escapes of a URL (UTF-8); unlike {@link #decode(String)} a + stays a +. A % that
     * starts no escape is kept.
     */
    public static String decodeURI(String uri)
    {
        if (uri == null || uri.indexOf('%') < 0)
        {
            return uri;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder sb = new StringBuilder(uri.length());
        for (int i = 0; i < uri.length(); i++)
        {
            char c = uri.charAt(i);
            if (c == '%' && i + 2 < uri.length() && isHex(uri.charAt(i + 1)) && isHex(uri.charAt(i + 2)))
            {
                bytes.write(Integer.parseInt(uri.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
            {
                flush(bytes, sb);
                sb.append(c);
            }
        }
        flush(bytes, sb);
        return sb.toString();
    }

    private static void flush(ByteArrayOutputStream bytes, StringBuilder sb)
    {
        if (bytes.size() > 0)
        {
            try
            {
                sb.append(bytes.toString(UTF8));
            }
            catch (UnsupportedEncodingException e)
            {
                sb.append(bytes.toString());
            }
            bytes.reset();
        }
    }

    private static boolean isHex(char c)
    {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * The request's cookie of that name, or null.
     */
    public static Cookie getCookie(HttpServletRequest request, String name)
    {
        Cookie[] cookies = request.getCookies();
        if (cookies != null)
        {
            for (int i = 0; i < cookies.length; i++)
            {
                if (cookies[i].getName().equals(name))
                {
                    return cookies[i];
                }
            }
        }
        return null;
    }

    /**
     * The value of a Cookie request header for the cookies: name=value pairs joined by "; ".
     * Null or no cookies give "".
     */
    public static String getCookieHeader(Cookie[] cookies)
    {
        StringBuilder sb = new StringBuilder();
        if (cookies != null)
        {
            for (int i = 0; i < cookies.length; i++)
            {
                if (cookies[i] == null)
                {
                    continue;
                }
                if (sb.length() > 0)
                {
                    sb.append("; ");
                }
                sb.append(cookies[i].getName()).append('=').append(cookies[i].getValue() == null ? "" : cookies[i].getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Reads Set-Cookie response header values into cookies: the first name=value pair of each header
     * is the cookie; the Path, Domain, Max-Age and Secure attributes are kept. Null gives an empty array.
     */
    public static Cookie[] parseCookies(String[] headers)
    {
        List<Cookie> cookies = new ArrayList<Cookie>();
        if (headers != null)
        {
            for (int i = 0; i < headers.length; i++)
            {
                Cookie cookie = parseCookie(headers[i]);
                if (cookie != null)
                {
                    cookies.add(cookie);
                }
            }
        }
        return cookies.toArray(new Cookie[cookies.size()]);
    }

    /**
     * Reads one cookie written as name=value, with optional attributes after semicolons (the form of
     * a Set-Cookie header or of a cookie passed on a command line). Text with no name gives null.
     */
    public static Cookie DeserializeCookie(String text)
    {
        return parseCookie(text);
    }

    private static Cookie parseCookie(String header)
    {
        if (header == null)
        {
            return null;
        }
        String[] parts = header.split(";");
        int eq = parts[0].indexOf('=');
        String name = (eq < 0 ? parts[0] : parts[0].substring(0, eq)).trim();
        if (name.length() == 0)
        {
            return null;
        }
        Cookie cookie;
        try
        {
            cookie = new Cookie(name, eq < 0 ? "" : parts[0].substring(eq + 1).trim());
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
        for (int i = 1; i < parts.length; i++)
        {
            String attr = parts[i].trim();
            int aeq = attr.indexOf('=');
            String key = aeq < 0 ? attr : attr.substring(0, aeq).trim();
            String value = aeq < 0 ? "" : attr.substring(aeq + 1).trim();
            if (key.equalsIgnoreCase("Path"))
            {
                cookie.setPath(value);
            }
            else if (key.equalsIgnoreCase("Domain"))
            {
                cookie.setDomain(value);
            }
            else if (key.equalsIgnoreCase("Max-Age"))
            {
                try
                {
                    cookie.setMaxAge(Integer.parseInt(value));
                }
                catch (NumberFormatException e)
                {
                    // an unreadable age leaves the cookie a session cookie
                }
            }
            else if (key.equalsIgnoreCase("Secure"))
            {
                cookie.setSecure(true);
            }
        }
        return cookie;
    }
}
