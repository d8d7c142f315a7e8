// Stand-in for the SAP NetWeaver engine API (com.sap.engine.frame.RuntimeProperties).
package com.sap.engine.frame;

/**
 * The runtime properties of the engine's cluster node, such as the node ID. This server does
 * not run in an engine cluster, so there are none.
 */
public class RuntimeProperties {

    private RuntimeProperties() {
    }

    /** Returns null: no engine runtime property is set on this server. */
    public static String get(int key) {
        return null;
    }
}
