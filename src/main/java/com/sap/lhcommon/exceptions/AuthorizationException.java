package com.sap.lhcommon.exceptions;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Thrown when a remote service refuses the given credentials. The message is a catalog key.
 */
public class AuthorizationException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    public AuthorizationException(String key)
    {
        super(key);
    }
}
