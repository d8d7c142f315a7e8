package com.sap.lhcommon.common;

/**
 * Constants shared by the clients.
 */
public final class LHConstants
{
    /** The MIME types offered for mail messages and attachments. */
    public static final String[] MIMETYPE_ARRAY = { "text/plain", "text/html", "text/xml", "text/csv",
            "application/xml", "application/pdf", "application/zip", "application/octet-stream",
            "image/gif", "image/jpeg", "image/png" };

    private LHConstants()
    {
    }
}
