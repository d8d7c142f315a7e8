package com.sap.lhcommon.util;

/**
 * Encoding of whole URIs: the URI punctuation stays, everything else is written as %XX of its
 * UTF-8 bytes (see {@link WebUtil#encodeURI(String)}).
 */
public class URIUtil
{
    private URIUtil()
    {
    }

    public static String encode(String uri)
    {
        return WebUtil.encodeURI(uri);
    }

    public static String decode(String uri)
    {
        return WebUtil.decodeURI(uri);
    }
}
