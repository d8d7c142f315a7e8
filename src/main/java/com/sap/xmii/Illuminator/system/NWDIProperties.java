/*
 * Holds settings in a sorted string map whose seven known keys start out mapped to the empty
 * string, so each of them is present before anything is stored. Typed getters read through
 * getProperty, and the boolean ones go through getBooleanProperty, which treats a missing or empty
 * value as false. The getters and both lookup methods are synchronized on the instance.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.Logger;

import java.util.TreeMap;

public class NWDIProperties extends TreeMap<String, String>
{
    private static final Logger LOG = new Logger(NWDIProperties.class);

    public static final String DEVCONFIGNAME = "DevelopmentConfigurationName";
    public static final String DEVCONFIG_VERSION = "DevelopmentConfigurationVersion";
    public static final String NWDI_AVAILABLE = "NWDIAvailable";
    public static final String ACTIVATION_AWARE = "ActivationAware";
    public static final String EXTENDED_NWDI_SUPPORT = "ExtendedNWDISupport";
    public static final String AUTHENTICATION = "Authentication";
    public static final String BASIC = "BASIC";
    public static final String SSO = "SSO";
    public static final String SUPPORT_COMPONENT_NAME = "SupportComponent";

    /**
     * Seeds each known key with an empty string, so getProperty returns "" rather than null for
     * these keys until real values are put.
     */
    public NWDIProperties()
    {
        put(DEVCONFIGNAME, "");
        put(DEVCONFIG_VERSION, "");
        put(NWDI_AVAILABLE, "");
        put(ACTIVATION_AWARE, "");
        put(EXTENDED_NWDI_SUPPORT, "");
        put(AUTHENTICATION, "");
        put(SUPPORT_COMPONENT_NAME, "");
    }

    public synchronized String getDevConfigName()
    {
        return getProperty(DEVCONFIGNAME);
    }

    public synchronized String getDevConfigVersion()
    {
        return getProperty(DEVCONFIG_VERSION);
    }

    public synchronized boolean getNWDIAvailable()
    {
        return getBooleanProperty(NWDI_AVAILABLE);
    }

    public synchronized boolean getActivationAware()
    {
        return getBooleanProperty(ACTIVATION_AWARE);
    }

    public synchronized boolean isExtendedNWDISupported()
    {
        return getBooleanProperty(EXTENDED_NWDI_SUPPORT);
    }

    public synchronized String getAuthenticationModel()
    {
        return getProperty(AUTHENTICATION);
    }

    /**
     * Always false, whatever the stored properties hold.
     */
    public synchronized boolean getAutoLogin()
    {
        return false;
    }

    public synchronized String getComponetName()
    {
        return getProperty(SUPPORT_COMPONENT_NAME);
    }

    public synchronized String getProperty(String name)
    {
        return get(name);
    }

    /**
     * Null or empty becomes "false"; otherwise Boolean.valueOf is true only for "true" in any
     * letter case, so "TRUE" gives true while "yes" or "1" give false.
     */
    public synchronized boolean getBooleanProperty(String name)
    {
        String value = getProperty(name);
        if (StringUtil.isNullOrEmpty(value))
            value = "false";
        return (Boolean.valueOf(value)).booleanValue();
    }
}
