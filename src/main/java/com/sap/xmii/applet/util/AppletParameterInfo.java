package com.sap.xmii.applet.util;

import java.util.Map;

/**
 * The applet parameters that override template properties, and whether any of them holds a
 * {...} reference to a session property that still has to be resolved.
 */
public class AppletParameterInfo
{
    private Map<String, String> parameters;
    private boolean hasSessionParam;

    public AppletParameterInfo(Map<String, String> parameters, boolean hasSessionParam)
    {
        this.parameters = parameters;
        this.hasSessionParam = hasSessionParam;
    }

    public Map<String, String> getParameters()
    {
        return parameters;
    }

    public boolean isHasSessionParam()
    {
        return hasSessionParam;
    }
}
