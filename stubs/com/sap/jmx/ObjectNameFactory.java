// Stand-in for the SAP NetWeaver JMX naming API (com.sap.jmx.ObjectNameFactory).
package com.sap.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Builds the names that the engine's cluster gives to management beans. This server is not
 * a node of an engine cluster, so no such name can be built.
 */
public class ObjectNameFactory {

    private ObjectNameFactory() {
    }

    /** Always throws MalformedObjectNameException: there is no cluster node to name the bean after. */
    public static ObjectName getNameForApplicationResourcePerNode(String name, String node, String application,
            String component) throws MalformedObjectNameException {
        throw new MalformedObjectNameException("No engine cluster node on this server to name " + name + " after");
    }
}
