// Stand-in for the SAP NetWeaver JMX monitoring API (com.sap.jmx.monitoring.api.ConfigurationList).
package com.sap.jmx.monitoring.api;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named text values that a management bean reports to monitoring.
 */
public class ConfigurationList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public void setConfigurationParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String toString() {
        return parameters.toString();
    }
}
