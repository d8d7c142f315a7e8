// Stand-in for the SAP NetWeaver string helpers (com.sap.security.core.server.csi.util.StringUtils).
package com.sap.security.core.server.csi.util;

/**
 * String escaping helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Escapes text for use inside a quoted JavaScript string: backslash, both quotes, the
     * line and tab characters and "&lt;/" get a backslash escape. Null stays null.
     */
    public static String escapeToJS(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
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
                case '/':
                    sb.append(i > 0 && value.charAt(i - 1) == '<' ? "\\/" : "/");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
