package com.sap.lhcommon.exceptions;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Thrown when a file, such as an uploaded archive, lacks content that it must hold. The message
 * is a catalog key with one argument (usually the name of the missing file).
 */
public class InvalidFileException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    public InvalidFileException(String key, Object arg)
    {
        super(key, arg);
    }
}
