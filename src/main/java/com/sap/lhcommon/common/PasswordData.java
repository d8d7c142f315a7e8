package com.sap.lhcommon.common;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A password. It is held in clear text for the code that logs in with it, and written to stored
 * documents only in its encoded form (Base64 of its UTF-8 bytes), which the constructor with
 * isEncoded set reads back.
 */
public class PasswordData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The password given for an anonymous login. */
    public static final PasswordData ANONYMOUS_PASSWORD = new PasswordData("anonymous");

    private final String value;

    /**
     * An empty password.
     */
    public PasswordData()
    {
        this("");
    }

    public PasswordData(String value)
    {
        this.value = value;
    }

    /**
     * With isEncoded set, the value is the encoded form and is decoded here; an invalid encoded
     * form raises IllegalArgumentException.
     */
    public PasswordData(String value, boolean isEncoded)
    {
        if (isEncoded && value != null)
            this.value = new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        else
            this.value = value;
    }

    /**
     * Returns the clear text.
     */
    public String getValue()
    {
        return this.value;
    }

    /**
     * Returns the form in which the password is stored.
     */
    public String getEncodedValue()
    {
        if (this.value == null)
            return "";
        return Base64.getEncoder().encodeToString(this.value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the clear text, which the password editors show in their (masked) fields.
     */
    @Override
    public String toString()
    {
        return this.value;
    }
}
