package com.sap.lhcommon.localization;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource bundle of texts for one locale. A key that the bundle does not hold, or a bundle
 * that cannot be found, yields the key itself, so a missing text never stops the caller.
 */
public class MessageCatalog
{
    private final Locale locale;
    private final String bundleName;
    private ResourceBundle bundle;

    public MessageCatalog(Locale locale, String bundleName)
    {
        this.locale = (locale == null) ? Locale.getDefault() : locale;
        this.bundleName = bundleName;
        try
        {
            this.bundle = ResourceBundle.getBundle(bundleName, this.locale);
        }
        catch (MissingResourceException e)
        {
            this.bundle = null;
        }
    }

    /**
     * Returns the bundle behind this catalog, or null when it could not be loaded.
     */
    public ResourceBundle getResourceBundle()
    {
        return this.bundle;
    }

    /**
     * Returns the text stored under the key, or the key when there is none.
     */
    public String format(String key)
    {
        if (key == null)
            return null;
        if (this.bundle != null)
        {
            try
            {
                return this.bundle.getString(key);
            }
            catch (MissingResourceException e)
            {
                // fall through to the key
            }
        }
        return key;
    }

    /**
     * Returns the text stored under the key with its {0}, {1}... placeholders replaced by the
     * arguments. A missing key is formatted as the key followed by its arguments.
     */
    public String formatMessage(String key, Object[] args)
    {
        String pattern = format(key);
        if (args == null || args.length == 0)
            return pattern;
        if (pattern != null && pattern.equals(key) && key.indexOf('{') < 0)
        {
            StringBuilder text = new StringBuilder(key);
            for (int i = 0; i < args.length; i++)
            {
                text.append(i == 0 ? ": " : ", ").append(args[i]);
            }
            return text.toString();
        }
        MessageFormat format = new MessageFormat(pattern, this.locale);
        return format.format(args);
    }

    @Override
    public String toString()
    {
        return "MessageCatalog[" + this.bundleName + ", " + this.locale + "]";
    }
}
