package com.sap.lhcommon.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Loads Java system properties from the resource system.properties on the class path, when there is
 * one. A property that is already set (for example on the command line) keeps its value.
 */
public class SystemPropertyLoader
{
    /** The class path resource that holds the properties. */
    public static final String RESOURCE = "/system.properties";

    private static boolean loaded = false;

    private SystemPropertyLoader()
    {
    }

    /**
     * Loads the properties once; later calls do nothing. A missing or unreadable resource loads nothing.
     */
    public static synchronized void load()
    {
        if (loaded)
        {
            return;
        }
        loaded = true;
        InputStream in = SystemPropertyLoader.class.getResourceAsStream(RESOURCE);
        if (in == null)
        {
            return;
        }
        Properties props = new Properties();
        try
        {
            props.load(in);
        }
        catch (IOException e)
        {
            return;
        }
        finally
        {
            StringUtil.closeStream(in);
        }
        Iterator<Map.Entry<Object, Object>> it = props.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Object, Object> entry = it.next();
            String name = (String) entry.getKey();
            if (System.getProperty(name) == null)
            {
                System.setProperty(name, (String) entry.getValue());
            }
        }
    }
}
