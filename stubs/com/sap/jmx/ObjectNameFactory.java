// Stand-in for the SAP NetWeaver JMX naming API (com.sap.jmx.ObjectNameFactory).
package com.sap.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Builds the names under which an application registers its management beans, one name a bean
 * and cluster node. This server hosts one application, whose name the code uses in its JNDI names.
 */
public class ObjectNameFactory {

    /** The domain of the names built here. */
    private static final String DOMAIN = "com.sap.default";

    /** The application this server hosts, which an empty application argument stands for. */
    private static final String APPLICATION = "sap.com/xapps~xmii~ear";

    /** The empty value, quoted as the callers pass it. */
    private static final String EMPTY = "\"\"";

    private ObjectNameFactory() {
    }

    /**
     * Returns the name of the application resource <code>name</code> on the cluster node
     * <code>node</code> (left out when null). An empty application (<code>""</code>) is the one
     * this server hosts; an empty component leaves the component out.
     */
    public static ObjectName getNameForApplicationResourcePerNode(String name, String node, String application,
            String component) throws MalformedObjectNameException {
        if (application == null || application.length() == 0 || EMPTY.equals(application)) {
            application = APPLICATION;
        }
        StringBuilder sb = new StringBuilder(DOMAIN);
        sb.append(":j2eeType=SAP_ApplicationResourcePerNode,name=").append(name);
        sb.append(",SAP_J2EEApplicationPerNode=").append(application);
        if (component != null && component.length() > 0 && !EMPTY.equals(component)) {
            sb.append(",SAP_J2EEComponentPerNode=").append(component);
        }
        if (node != null) {
            sb.append(",SAP_J2EEClusterNode=").append(node);
        }
        return new ObjectName(sb.toString());
    }
}
