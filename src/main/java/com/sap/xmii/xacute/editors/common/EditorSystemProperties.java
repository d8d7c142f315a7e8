package com.sap.xmii.xacute.editors.common;

/**
 * System properties the workbench editors read, given their defaults once at start-up. A value
 * already set on the command line or by Java Web Start is kept.
 */
public class EditorSystemProperties
{
    /**
     * Pixels the mouse must move before a drag starts; the settings dialog shows and changes it.
     */
    public static final String DRAG_THRESHOLD = "awt.dnd.drag.threshold";

    /** Connect timeout in milliseconds of plain URL connections (0 waits for ever). */
    public static final String CONNECT_TIMEOUT = "sun.net.client.defaultConnectTimeout";

    /** Read timeout in milliseconds of plain URL connections. */
    public static final String READ_TIMEOUT = "sun.net.client.defaultReadTimeout";

    /**
     * Sets each property that has no value yet to its default.
     */
    public static void Initialize()
    {
        setDefault(DRAG_THRESHOLD, "5");
        setDefault(CONNECT_TIMEOUT, "0");
        setDefault(READ_TIMEOUT, "60000");
    }

    private static void setDefault(String name, String value)
    {
        try
        {
            if (System.getProperty(name) == null)
                System.setProperty(name, value);
        }
        catch (SecurityException e)
        {
            // a sandboxed start keeps the platform values
        }
    }
}
