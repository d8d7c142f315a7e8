package com.sap.lhcommon.common;

import com.sap.lhcommon.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Static helpers shared by the server, the Workbench and the applets: the current time, string
 * replacement, XML escaping, Base64, colors, comma separated lists, lenient parsing of parameter
 * values, dates in the XML format yyyy-MM-dd'T'HH:mm:ss and a few string and URL helpers. None
 * of them raises a checked exception; text that cannot be parsed gives a default.
 */
public final class LHUtilFunctions
{
    /** The XML date format. */
    private static final String XML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static final String[] COLOR_NAMES = { "black", "blue", "cyan", "darkgray", "gray", "green",
            "lightgray", "magenta", "orange", "pink", "red", "white", "yellow" };

    private static final Color[] COLORS = { Color.BLACK, Color.BLUE, Color.CYAN, Color.DARK_GRAY, Color.GRAY,
            Color.GREEN, Color.LIGHT_GRAY, Color.MAGENTA, Color.ORANGE, Color.PINK, Color.RED, Color.WHITE,
            Color.YELLOW };

    private LHUtilFunctions()
    {
    }

    public static Calendar now()
    {
        return Calendar.getInstance();
    }

    /**
     * Returns the current time in the XML date format.
     */
    public static String dateNow()
    {
        return new SimpleDateFormat(XML_DATE_FORMAT).format(new Date());
    }

    /**
     * Appends name=value to a query string, both URL encoded (UTF-8), with a leading '&amp;'
     * unless the buffer is empty. A null value is sent as empty.
     */
    public static void appendQueryParam(StringBuffer buffer, String name, String value)
    {
        if (buffer.length() > 0)
            buffer.append('&');
        buffer.append(urlEncode(name)).append('=').append(urlEncode(value == null ? "" : value));
    }

    /**
     * Returns the URL decoded value of the parameter in a query string (name=value pairs joined
     * by '&amp;'), or null when the name does not occur.
     */
    public static String getParamValue(String query, String name)
    {
        if (query == null || name == null)
            return null;
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = (eq < 0) ? pair : pair.substring(0, eq);
            if (key.equals(name))
                return (eq < 0) ? "" : urlDecode(pair.substring(eq + 1));
        }
        return null;
    }

    /**
     * Replaces every occurrence of find in the text; null text gives null.
     */
    public static String stringReplace(String text, String find, String replacement)
    {
        if (text == null || find == null || find.length() == 0)
            return text;
        return text.replace(find, replacement == null ? "" : replacement);
    }

    /**
     * Replaces find by the replacement when the text starts with it (used to rename the prefix of
     * references such as "Action.Output").
     */
    public static String startOfStringReplace(String text, String find, String replacement)
    {
        if (text == null || find == null || !text.startsWith(find))
            return text;
        return replacement + text.substring(find.length());
    }

    /**
     * Escapes the characters that are special in XML text and attributes.
     */
    public static String xmlEncode(String text)
    {
        return StringUtil.normalizeForXML(text);
    }

    /**
     * Reverses xmlEncode.
     */
    public static String xmlDecode(String text)
    {
        if (text == null)
            return null;
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
            .replace("&amp;", "&");
    }

    /**
     * Makes a valid XML element name of the text: characters that a name cannot hold become '_',
     * and a name that cannot start with its first character gets a leading '_'.
     */
    public static String xmlEncodeName(String text)
    {
        if (text == null || text.length() == 0)
            return "_";
        StringBuilder sb = new StringBuilder(text.length() + 1);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            boolean valid = Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
            sb.append(valid ? c : '_');
        }
        char first = sb.charAt(0);
        if (!Character.isLetter(first) && first != '_')
            sb.insert(0, '_');
        return sb.toString();
    }

    public static String base64Encode(String text)
    {
        if (text == null)
            return null;
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes Base64 text to a string; text that is not Base64 gives "".
     */
    public static String base64Decode(String text)
    {
        if (text == null)
            return null;
        try
        {
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return "";
        }
    }

    /**
     * Reads a color, black when the text is not one, see colorFromString(String, boolean).
     */
    public static Color colorFromString(String text)
    {
        return colorFromString(text, true);
    }

    /**
     * Reads a color written as #RRGGBB (or RRGGBB), as r,g,b or as a color name (red, blue...,
     * case ignored). Text that is none of these gives black, or null when useDefault is false.
     */
    public static Color colorFromString(String text, boolean useDefault)
    {
        Color color = null;
        if (text != null)
        {
            String s = text.trim();
            try
            {
                if (s.indexOf(',') >= 0)
                {
                    String[] parts = s.split(",");
                    if (parts.length == 3)
                        color = new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                            Integer.parseInt(parts[2].trim()));
                }
                else if (s.startsWith("#") && s.length() == 7)
                    color = new Color(Integer.parseInt(s.substring(1), 16));
                else if (s.length() == 6 && s.matches("[0-9a-fA-F]{6}"))
                    color = new Color(Integer.parseInt(s, 16));
                else
                {
                    for (int i = 0; i < COLOR_NAMES.length; i++)
                    {
                        if (COLOR_NAMES[i].equalsIgnoreCase(s))
                            color = COLORS[i];
                    }
                }
            }
            catch (IllegalArgumentException e)
            {
                color = null;
            }
        }
        if (color == null && useDefault)
            color = Color.BLACK;
        return color;
    }

    /**
     * Writes the color as #RRGGBB.
     */
    public static String colorToString(Color color)
    {
        if (color == null)
            return "";
        return String.format("#%06X", Integer.valueOf(color.getRGB() & 0xFFFFFF));
    }

    /**
     * Encodes an item of a comma separated list so that it holds no comma ('%' and ',' are
     * written as %25 and %2C).
     */
    public static String encodeStringListItem(String item)
    {
        if (item == null)
            return "";
        return item.replace("%", "%25").replace(",", "%2C");
    }

    /**
     * Reverses encodeStringListItem.
     */
    public static String decodeStringListItem(String item)
    {
        if (item == null)
            return "";
        return item.replace("%2C", ",").replace("%2c", ",").replace("%25", "%");
    }

    /**
     * Splits a comma separated list into the array, as far as the array reaches, and returns the
     * number of items stored. An empty list has no items.
     */
    public static int parseStringList(String list, String[] items)
    {
        if (list == null || list.trim().length() == 0)
            return 0;
        String[] parts = list.split(",", -1);
        int n = Math.min(parts.length, items.length);
        for (int i = 0; i < n; i++)
        {
            items[i] = parts[i];
        }
        return n;
    }

    /**
     * Returns an array of the given length holding the first items of the given one.
     */
    public static String[] resizeStringArray(String[] items, int length)
    {
        String[] result = new String[length];
        if (items != null)
            System.arraycopy(items, 0, result, 0, Math.min(length, items.length));
        return result;
    }

    public static int parseIntegerParameter(String value)
    {
        return parseIntegerValue(value);
    }

    public static long parseLongParameter(String value)
    {
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (RuntimeException e)
        {
            return (long) parseDoubleValue(value);
        }
    }

    public static double parseDoubleParameter(String value)
    {
        return parseDoubleValue(value);
    }

    public static float parseFloatParameter(String value)
    {
        return (float) parseDoubleValue(value);
    }

    public static boolean parseBooleanParameter(String value)
    {
        return parseBooleanValue(value);
    }

    public static Color parseColorParameter(String value)
    {
        return colorFromString(value);
    }

    /**
     * Returns the text, "" for null.
     */
    public static String parseStringParameter(String value)
    {
        return (value == null) ? "" : value;
    }

    /**
     * Reads an integer; a decimal number is truncated, anything else gives 0.
     */
    public static int parseIntegerValue(String value)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException e)
        {
            return (int) parseDoubleValue(value);
        }
    }

    /**
     * Reads a number; anything else gives 0.
     */
    public static double parseDoubleValue(String value)
    {
        try
        {
            return Double.parseDouble(value.trim());
        }
        catch (RuntimeException e)
        {
            return 0.0;
        }
    }

    /**
     * True for "true", "yes", "on" and "1" (case ignored), false for anything else.
     */
    public static boolean parseBooleanValue(String value)
    {
        if (value == null)
            return false;
        String v = value.trim();
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1");
    }

    /**
     * Rewrites a date from one SimpleDateFormat pattern to another; a date that does not match
     * the first pattern is returned as it is.
     */
    public static String dateFormat(String date, String fromPattern, String toPattern)
    {
        if (date == null)
            return null;
        try
        {
            Date d = new SimpleDateFormat(fromPattern).parse(date);
            return new SimpleDateFormat(toPattern).format(d);
        }
        catch (ParseException e)
        {
            return date;
        }
        catch (IllegalArgumentException e)
        {
            return date;
        }
    }

    /**
     * Rewrites a date in the XML date format to the pattern.
     */
    public static String dateFromXMLFormat(String date, String toPattern)
    {
        return dateFormat(date, XML_DATE_FORMAT, toPattern);
    }

    /**
     * Returns the seconds from the first to the second date, both in the XML date format; 0 when
     * either cannot be read.
     */
    public static double dateDiff(String from, String to)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat(XML_DATE_FORMAT);
            return (format.parse(to).getTime() - format.parse(from).getTime()) / 1000.0;
        }
        catch (ParseException e)
        {
            return 0.0;
        }
        catch (RuntimeException e)
        {
            return 0.0;
        }
    }

    /**
     * Returns the URL, or the file URL of the path when the text is not a URL.
     */
    public static URL createURL(String text)
    {
        try
        {
            return new URL(text);
        }
        catch (MalformedURLException e)
        {
            try
            {
                return new File(text).toURI().toURL();
            }
            catch (MalformedURLException x)
            {
                throw new IllegalArgumentException("Not a URL or file path: " + text, x);
            }
        }
    }

    /**
     * Returns the frame that holds the component, or null.
     */
    public static Frame getFrame(Component component)
    {
        Component c = component;
        while (c != null && !(c instanceof Frame))
        {
            c = c.getParent();
        }
        return (Frame) c;
    }

    /**
     * Returns the prefix followed by a string that no other call returns.
     */
    public static String getUniqueNameString(String prefix)
    {
        return ((prefix == null) ? "" : prefix) + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Returns the part before the first separator, or the whole text when there is none.
     */
    public static String getLeftPart(String text, String separator)
    {
        int i = text.indexOf(separator);
        return (i < 0) ? text : text.substring(0, i);
    }

    /**
     * Returns the part after the first separator, or "" when there is none.
     */
    public static String getRightPart(String text, String separator)
    {
        int i = text.indexOf(separator);
        return (i < 0) ? "" : text.substring(i + separator.length());
    }

    /**
     * Returns the text up to its first blank.
     */
    public static String getFirstPartOfString(String text)
    {
        if (text == null)
            return "";
        String t = text.trim();
        for (int i = 0; i < t.length(); i++)
        {
            if (Character.isWhitespace(t.charAt(i)))
                return t.substring(0, i);
        }
        return t;
    }

    private static String urlEncode(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String urlDecode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
        catch (IllegalArgumentException e)
        {
            return s;
        }
    }
}
