package com.sap.lhcommon.io;

/**
 * Byte order marks that start text files.
 */
public class BOMConstants
{
    /** The byte order mark of UTF-8 text. */
    public static final byte[] BOM_UTF8 = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    private BOMConstants()
    {
    }
}
