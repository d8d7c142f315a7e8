package com.sap.lhcommon.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks that a URL given by a user (for example a follow-up link of an alert) is a plain web
 * address that is safe to show as a link.
 */
public class URLValidator
{
    private URLValidator()
    {
    }

    /**
     * True for an absolute http or https URL with a host, or a path on this server starting with a
     * single "/". Anything else fails, such as javascript: or data: links, text with blanks, quotes
     * or angle brackets, and text that is no valid URI.
     */
    public static boolean validateURL(String url)
    {
        if (url == null || url.trim().length() == 0)
        {
            return false;
        }
        for (int i = 0; i < url.length(); i++)
        {
            char c = url.charAt(i);
            if (c <= ' ' || c == '<' || c == '>' || c == '"' || c == '\'' || c == '`' || c == '\\' || c == 127)
            {
                return false;
            }
        }
        URI uri;
        try
        {
            uri = new URI(url);
        }
        catch (URISyntaxException e)
        {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null)
        {
            return url.startsWith("/") && !url.startsWith("//");
        }
        return (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                && uri.getHost() != null && uri.getHost().length() > 0;
    }
}
