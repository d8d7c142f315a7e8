/*
 * Holds one shared instance of each focus policy, created once when the class loads, and a
 * process-wide accessibility flag that DefaultFocusPolicy and GroupPanel read on every check.
 */
package com.sap.xmii.common.ui.focus;

import java.awt.FocusTraversalPolicy;
import java.util.HashMap;
import java.util.Map;

public class FocusPolicyManager {

    private static boolean accessibility = false;
    private static Map policies = null;

    static {
        policies = new HashMap();
        policies.put("default", new DefaultFocusPolicy());
        policies.put("group", new GroupFocusPolicy());
        policies.put("focus", new ExtendedFocusPolicy());
    }

    public static FocusTraversalPolicy getGroupPolicy() {
        return (FocusTraversalPolicy) policies.get("group");
    }

    public static FocusTraversalPolicy getFocusPolicy() {
        return (FocusTraversalPolicy) policies.get("focus");
    }

    public static FocusTraversalPolicy getDefaultPolicy() {
        return (FocusTraversalPolicy) policies.get("default");
    }

    public static boolean isAccessibleMode() {
        return accessibility;
    }

    /**
     * Takes effect at once for every policy and GroupPanel, since they read the flag on each call
     * rather than keeping a copy.
     */
    public static void setLocalAccessibilityModus(boolean b) {
        accessibility = b;
    }
}
