package com.sap.lhcommon.localization;

import java.util.Locale;

/**
 * A checked exception whose message is the key of a text in the error message catalog, with
 * arguments for the text's placeholders. The readable text is produced on demand for a locale.
 */
public class LocalizedException extends Exception
{
    private static final long serialVersionUID = 1L;

    /** The bundle that holds the texts of the keys. */
    private static final String BUNDLE_NAME = "bundles/ErrorMessages";

    private final Object[] arguments;

    public LocalizedException(String key)
    {
        super(key);
        this.arguments = null;
    }

    public LocalizedException(Throwable cause)
    {
        super(cause);
        this.arguments = null;
    }

    public LocalizedException(String key, Throwable cause)
    {
        super(key, cause);
        this.arguments = null;
    }

    public LocalizedException(String key, Object arg)
    {
        super(key);
        this.arguments = new Object[] { arg };
    }

    public LocalizedException(String key, Object arg0, Object arg1)
    {
        super(key);
        this.arguments = new Object[] { arg0, arg1 };
    }

    public LocalizedException(String key, Object[] args)
    {
        super(key);
        this.arguments = args;
    }

    /**
     * Returns the arguments for the text's placeholders, or null when there are none.
     */
    public Object[] getArguments()
    {
        return this.arguments;
    }

    @Override
    public String getLocalizedMessage()
    {
        return getLocalizedMessage(Locale.getDefault());
    }

    /**
     * Returns the text of the key in the given locale with the arguments filled in.
     */
    public String getLocalizedMessage(Locale locale)
    {
        String key = super.getMessage();
        if (key == null)
            return null;
        MessageCatalog catalog = new MessageCatalog(locale, BUNDLE_NAME);
        if (this.arguments != null && this.arguments.length > 0)
            return catalog.formatMessage(key, this.arguments);
        return catalog.format(key);
    }
}
