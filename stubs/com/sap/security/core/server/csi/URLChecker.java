// Stand-in for the SAP NetWeaver URL check (com.sap.security.core.server.csi.URLChecker).
package com.sap.security.core.server.csi;

import java.util.Locale;

/**
 * Decides whether a URL is harmless to echo back in a page.
 */
public class URLChecker {

    private URLChecker() {
    }

    /**
     * A URL is valid when it is not null, has no control characters and none of the characters
     * that can break out of an HTML attribute or text (&lt; &gt; " ' `), and does not use the
     * javascript:, vbscript: or data: schemes.
     */
    public static boolean isValidURL(String url) {
        if (url == null) {
            return false;
        }
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c < 0x20 || c == 0x7f || c == '<' || c == '>' || c == '"' || c == '\'' || c == '`') {
                return false;
            }
        }
        String lower = url.trim().toLowerCase(Locale.ENGLISH);
        return !(lower.startsWith("javascript:") || lower.startsWith("vbscript:") || lower.startsWith("data:"));
    }
}
