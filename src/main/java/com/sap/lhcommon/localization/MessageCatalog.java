package com.sap.lhcommon.localization;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A resource bundle of texts for one locale. A key that the bundle does not hold, or a bundle
 * that cannot be found, yields the key itself, so a missing text never stops the caller.
 * A text ends in the placeholders of its arguments ("Invalid role: {0}"); those that a caller
 * gives no argument for are left out with their separator, so no "{0}" reaches the user.
 */
public class MessageCatalog
{
    /** A placeholder at the end of a text, with the comma or colon and spaces before it. */
    private static final Pattern TRAILING_PLACEHOLDER = Pattern.compile("[,:]? *\\{(\\d+)\\}$");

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
     * Returns the text stored under the key without the placeholders at its end, or the key
     * when there is none.
     */
    public String format(String key)
    {
        String text = lookup(key);
        return (text == null) ? null : dropUnfilled(text, 0);
    }

    private String lookup(String key)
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
        if (args == null || args.length == 0)
            return format(key);
        String pattern = lookup(key);
        if (pattern != null && pattern.equals(key) && key.indexOf('{') < 0)
        {
            StringBuilder text = new StringBuilder(key);
            for (int i = 0; i < args.length; i++)
            {
                text.append(i == 0 ? ": " : ", ").append(args[i]);
            }
            return text.toString();
        }
        MessageFormat format = new MessageFormat(dropUnfilled(pattern, args.length), this.locale);
        return format.format(args);
    }

    /**
     * Cuts the placeholders at the end of the text whose number is not below the count of
     * arguments, each with its separator: "Null: {0}, {1}" with one argument is "Null: {0}".
     */
    private static String dropUnfilled(String text, int count)
    {
        Matcher m = TRAILING_PLACEHOLDER.matcher(text);
        while (m.find() && Integer.parseInt(m.group(1)) >= count)
        {
            text = text.substring(0, m.start());
            m = TRAILING_PLACEHOLDER.matcher(text);
        }
        return text;
    }

    @Override
    public String toString()
    {
        return "MessageCatalog[" + this.bundleName + ", " + this.locale + "]";
    }
}
