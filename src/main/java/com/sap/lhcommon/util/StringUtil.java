package com.sap.lhcommon.util;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static string helpers: null and emptiness tests, list splitting and joining, search and replace,
 * number tests and quiet closing of streams.
 */
public class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * True when the string is null or has no characters.
     */
    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * True when the string is null or holds only white space.
     */
    public static boolean isNullOrBlank(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Same as {@link #isNullOrEmpty(String)}.
     */
    public static boolean isEmpty(String s)
    {
        return isNullOrEmpty(s);
    }

    /**
     * True only when the reference is null; an empty string is not null.
     */
    public static boolean isNull(String s)
    {
        return s == null;
    }

    /**
     * Null-safe comparison: two nulls are equal.
     */
    public static boolean equals(String a, String b)
    {
        return equals(a, b, false);
    }

    /**
     * Null-safe comparison, optionally ignoring case.
     */
    public static boolean equals(String a, String b, boolean ignoreCase)
    {
        if (a == null || b == null)
        {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * True when the string starts with the prefix; false when either is null.
     */
    public static boolean startsWith(String s, String prefix)
    {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    /**
     * True when the array holds the value (exact match).
     */
    public static boolean contains(String[] values, String value)
    {
        return contains(value, values, false);
    }

    /**
     * True when the array holds the value, optionally ignoring case.
     */
    public static boolean contains(String value, String[] values, boolean ignoreCase)
    {
        if (values == null)
        {
            return false;
        }
        for (int i = 0; i < values.length; i++)
        {
            if (equals(values[i], value, ignoreCase))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when both arrays hold the same strings in the same order.
     */
    public static boolean isMatch(String[] a, String[] b)
    {
        if (a == null || b == null)
        {
            return a == b;
        }
        if (a.length != b.length)
        {
            return false;
        }
        for (int i = 0; i < a.length; i++)
        {
            if (!equals(a[i], b[i]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True for the spellings of a true flag: "true", "t", "yes", "y" and "1", in any case.
     */
    public static boolean isMatchTrue(String s)
    {
        if (s == null)
        {
            return false;
        }
        String v = s.trim();
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("t") || v.equalsIgnoreCase("yes")
                || v.equalsIgnoreCase("y") || v.equals("1");
    }

    /**
     * True when the text is "true" or "false", in any case, so that Boolean.valueOf reads it as meant.
     */
    public static boolean isBooleanEquivalant(String s)
    {
        return s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("false"));
    }

    /**
     * True when the text is a whole number that fits in an int.
     */
    public static boolean isInteger(String s)
    {
        if (isNullOrEmpty(s))
        {
            return false;
        }
        try
        {
            Integer.parseInt(s.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * True when the text reads as a double.
     */
    public static boolean isDouble(String s)
    {
        if (isNullOrEmpty(s))
        {
            return false;
        }
        try
        {
            Double.parseDouble(s.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * True when the text is any number (integer or decimal).
     */
    public static boolean isNumeric(String s)
    {
        return isDouble(s);
    }

    /**
     * Replaces the first occurrence of find (or every one when all is set).
     */
    public static String replace(String source, String find, String replacement, boolean all)
    {
        return replace(source, find, replacement, all, 0);
    }

    /**
     * Replaces the first occurrence of find at or after fromIndex, or every one from there when all
     * is set. A null or empty find leaves the source as it is.
     */
    public static String replace(String source, String find, String replacement, boolean all, int fromIndex)
    {
        if (source == null || isNullOrEmpty(find))
        {
            return source;
        }
        if (replacement == null)
        {
            replacement = "";
        }
        int pos = source.indexOf(find, Math.max(fromIndex, 0));
        if (pos < 0)
        {
            return source;
        }
        StringBuilder sb = new StringBuilder(source.length());
        int last = 0;
        while (pos >= 0)
        {
            sb.append(source, last, pos).append(replacement);
            last = pos + find.length();
            if (!all)
            {
                break;
            }
            pos = source.indexOf(find, last);
        }
        sb.append(source.substring(last));
        return sb.toString();
    }

    /**
     * Removes every white space character.
     */
    public static String removeSpaces(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c))
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the items with the separator; null items become empty. A null array gives "".
     */
    public static String expandList(Object[] items, String separator)
    {
        StringBuilder sb = new StringBuilder();
        if (items != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                if (i > 0)
                {
                    sb.append(separator);
                }
                if (items[i] != null)
                {
                    sb.append(items[i]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Joins the items with the separator; null items become empty. A null list gives "".
     */
    public static String expandList(List<?> items, String separator)
    {
        return expandList(items == null ? null : items.toArray(), separator);
    }

    /**
     * Splits the text at each separator into trimmed items; empty items between separators are kept,
     * so that items keep their positions. Null or "" gives an empty list.
     */
    public static List<String> makeList(String s, String separator)
    {
        return makeList(s, separator, 10);
    }

    /**
     * As {@link #makeList(String, String)}, for a list that is expected to hold about that many items.
     */
    public static List<String> makeList(String s, String separator, int expectedSize)
    {
        List<String> list = new ArrayList<String>(Math.max(expectedSize, 1));
        if (isNullOrEmpty(s))
        {
            return list;
        }
        int start = 0;
        int pos = s.indexOf(separator);
        while (pos >= 0 && separator.length() > 0)
        {
            list.add(s.substring(start, pos).trim());
            start = pos + separator.length();
            pos = s.indexOf(separator, start);
        }
        list.add(s.substring(start).trim());
        return list;
    }

    /**
     * Splits the text at the separator into trimmed items, as an array.
     */
    public static String[] parsetoArray(String s, String separator)
    {
        return convertToStringArray(makeList(s, separator));
    }

    /**
     * Copies the list into an array; null gives an empty array.
     */
    public static String[] convertToStringArray(List<String> list)
    {
        if (list == null)
        {
            return new String[0];
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Writes the map as name=value pairs joined by the separator, URL-encoding names and values
     * (UTF-8) when encode is set.
     */
    public static String makeNVList(Map<?, ?> map, String separator, boolean encode)
    {
        StringBuilder sb = new StringBuilder();
        if (map != null)
        {
            Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<?, ?> entry = it.next();
                if (sb.length() > 0)
                {
                    sb.append(separator);
                }
                String name = String.valueOf(entry.getKey());
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                if (encode)
                {
                    try
                    {
                        name = URLEncoder.encode(name, "UTF-8");
                        value = URLEncoder.encode(value, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // UTF-8 is always there
                    }
                }
                sb.append(name).append('=').append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Breaks text into lines no longer than the given width, at white space where possible, joined by
     * the line separator. Existing line breaks are kept.
     */
    public static String enableMultiline(String text, String lineSeparator)
    {
        return enableMultiline(text, lineSeparator, 80, 120);
    }

    /**
     * Breaks text into lines: a line breaks at the last white space after minWidth characters, and is
     * cut hard at maxWidth when it has no white space there.
     */
    public static String enableMultiline(String text, String lineSeparator, int minWidth, int maxWidth)
    {
        if (text == null || text.length() <= minWidth)
        {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        int lineStart = 0;
        int lastSpace = -1;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r')
            {
                sb.append(text, lineStart, i + 1);
                lineStart = i + 1;
                lastSpace = -1;
                continue;
            }
            if (Character.isWhitespace(c))
            {
                lastSpace = i;
            }
            int len = i - lineStart + 1;
            if (len >= minWidth && c == ' ')
            {
                sb.append(text, lineStart, i).append(lineSeparator);
                lineStart = i + 1;
                lastSpace = -1;
            }
            else if (len >= maxWidth)
            {
                int cut = lastSpace > lineStart ? lastSpace : i + 1;
                sb.append(text, lineStart, cut).append(lineSeparator);
                lineStart = cut == lastSpace ? cut + 1 : cut;
                lastSpace = -1;
            }
        }
        sb.append(text.substring(Math.min(lineStart, text.length())));
        return sb.toString();
    }

    /**
     * Replaces the XML special characters &amp; &lt; &gt; &quot; and &apos; by their entities.
     */
    public static String normalizeForXML(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes backslashes, double quotes and control characters so that the text can stand inside a
     * double-quoted (JSON or script) string.
     */
    public static String escapeSymbols(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20)
                    {
                        sb.append(String.format("\\u%04x", Integer.valueOf(c)));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * The stack trace of the throwable as text.
     */
    public static String getStackAsString(Throwable t)
    {
        if (t == null)
        {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Closes a stream, reader, writer or zip file, ignoring null and any error on closing.
     */
    public static void closeStream(Closeable stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (Exception e)
            {
                // nothing more can be done with a stream that fails to close
            }
        }
    }
}
