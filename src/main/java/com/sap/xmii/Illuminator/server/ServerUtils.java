/*
 * Merges per-connector default properties, held by the ServerManager singleton, into or out of a
 * server's property map. addDefaults fills only keys the map lacks, so existing values win.
 * removeDefaults strips entries whose value equals the default or that have no default, but always
 * keeps Connector. Both only log a warning when the connector has no defaults.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.xmii.system.Logger;

import java.util.Iterator;
import java.util.Map;

public class ServerUtils
{
    private static final Logger LOG = new Logger(ServerUtils.class);

    public static void addDefaults(String connector, Map<String, String> map)
    {
        Map<String, String> dmap = ServerManager.getInstance().getDefaultProperties(connector);
        if (dmap != null)
        {
            for (Map.Entry<String, String> entry : dmap.entrySet())
            {
                if (!map.containsKey(entry.getKey()))
                {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        else
        {
            LOG.warn("No default settings found for server " + connector);
        }
    }

    public static void removeDefaults(String connector, Map map)
    {
        Map<String, String> dmap = ServerManager.getInstance().getDefaultProperties(connector);
        if (dmap != null)
        {
            for (Iterator i=map.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                if (entry.getKey().equals("Connector")) continue;

                String dvalue = dmap.get(entry.getKey());
                // Example: defaults {Timeout=30}, map {Connector=X, Timeout=30, Host=h}. Timeout
                // goes because it equals its default, Host goes because it has no default, and
                // Connector stays. Removing through the iterator avoids
                // ConcurrentModificationException.
                if (dvalue == null || dvalue.equals(entry.getValue())) i.remove();
            }
        }
        else
        {
            LOG.warn("No default settings found for server " + connector);
        }
    }
}
