/*
 * Pairs a byte array with a MIME type and an encoding, either of which may be null; the
 * one-argument constructor leaves both null.
 */
package com.sap.lhcommon.common;

import java.io.Serializable;

/**
 * Bytes with the MIME type and character encoding they were produced with (either may be null).
 */
public class BinaryData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final byte[] data;
    private final String mime;
    private final String encoding;

    public BinaryData(byte[] data)
    {
        this(data, null, null);
    }

    public BinaryData(byte[] data, String mime, String encoding)
    {
        // The array is stored by reference, not copied, so later changes made by the caller show
        // through getData.
        this.data = data;
        this.mime = mime;
        this.encoding = encoding;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public String getMime()
    {
        return this.mime;
    }

    public String getEncoding()
    {
        return this.encoding;
    }

    public boolean isNull()
    {
        // Only the bytes are checked here.
        return this.data == null;
    }
}
