// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.utils.StringUtil).
package com.sap.esi.uddi.sr.api.utils;

/**
 * String helpers.
 */
public class StringUtil {

    private StringUtil() {
    }

    /** True for null or a string of only white space. */
    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
