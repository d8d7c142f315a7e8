package com.sap.lhcommon.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding and decoding of bytes, streams and UTF-8 text. Decoding skips line breaks and
 * other characters outside the Base64 alphabet.
 */
public class Base64Util
{
    private Base64Util()
    {
    }

    /**
     * Encodes the bytes; the result is the ASCII text as bytes. Null gives an empty array.
     */
    public static byte[] encode(byte[] data)
    {
        if (data == null)
        {
            return new byte[0];
        }
        return Base64.getEncoder().encode(data);
    }

    /**
     * Reads the stream to its end and encodes what it held.
     */
    public static byte[] encode(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        return encode(out.toByteArray());
    }

    /**
     * Decodes Base64 text. Null gives an empty array.
     *
     * @throws IOException when the text is not Base64
     */
    public static byte[] decode(String text) throws IOException
    {
        if (text == null)
        {
            return new byte[0];
        }
        try
        {
            return Base64.getMimeDecoder().decode(text);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException("Not Base64 text: " + e.getMessage(), e);
        }
    }

    /**
     * Decodes Base64 text and writes the bytes to the stream.
     */
    public static void decode(String text, OutputStream out) throws IOException
    {
        out.write(decode(text));
        out.flush();
    }

    /**
     * Encodes the UTF-8 bytes of the text; null gives null.
     */
    public static String encodeString(String text)
    {
        if (text == null)
        {
            return null;
        }
        return new String(encode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }

    /**
     * Decodes Base64 text into UTF-8 text; null gives null.
     *
     * @throws IOException when the text is not Base64
     */
    public static String decodeString(String text) throws IOException
    {
        if (text == null)
        {
            return null;
        }
        return new String(decode(text), StandardCharsets.UTF_8);
    }
}
