// Stand-in for the SAP NetWeaver output encoder (com.sap.security.core.server.csi.XSSEncoder).
package com.sap.security.core.server.csi;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes text for safe output inside HTML, XML, JavaScript string literals and URLs.
 */
public class XSSEncoder {

    private XSSEncoder() {
    }

    /**
     * Replaces the characters that are markup in HTML with character references; null gives
     * an empty string.
     */
    public static String encodeHTML(CharSequence value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the characters that are markup in XML with entity references, and drops the
     * control characters that XML 1.0 does not allow.
     */
    public static String encodeXML(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Encodes text for a JavaScript string literal: letters, digits, space and ",._" stay,
     * every other character becomes a \\xHH or \\uHHHH escape.
     */
    public static String encodeJavaScript(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == ',' || c == '.' || c == '_') {
                sb.append(c);
            } else if (c < 0x100) {
                sb.append(String.format("\\x%02X", (int) c));
            } else {
                sb.append(String.format("\\u%04X", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Percent-encodes text for use inside a URL in UTF-8; a space becomes %20.
     */
    public static String encodeURL(String value) {
        if (value == null) {
            return "";
        }
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
