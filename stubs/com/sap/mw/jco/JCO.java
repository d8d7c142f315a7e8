// Stand-in for SAP Java Connector, JCo (com.sap.mw.jco.JCO).
package com.sap.mw.jco;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entry to SAP Java Connector. This machine has no SAP system to connect to: pool managers
 * hold no client pools, and repositories only keep the names of the pools they were given.
 */
public class JCO {

    private JCO() {
    }

    public static PoolManager createPoolManager(String name) {
        return new PoolManager();
    }

    /**
     * A connection to an SAP system.
     */
    public interface Client {

        boolean isValid();

        void connect();
    }

    /**
     * A remote function module.
     */
    public interface Function {

        String getName();
    }

    /**
     * The named pools of client connections. None can be opened here, so there are none.
     */
    public static class PoolManager {

        PoolManager() {
        }

        /** Returns the names of the pools: there are none. */
        public String[] getPoolNames() {
            return new String[0];
        }

        /** Returns the pool of that name: there are none, so null. */
        public Object getPool(String poolName) {
            return null;
        }

        /** Removes the pool of that name; there are none, so nothing changes. */
        public void removeClientPool(String poolName) {
        }
    }

    /**
     * The function metadata of an SAP system, read through pooled or single clients.
     */
    public static class Repository {

        private final List<String> poolNames = new ArrayList<String>();

        public Repository(String name, String poolName, PoolManager manager) {
            poolNames.add(poolName);
        }

        public Repository(String name, Client client) {
        }

        public String[] getPoolNames() {
            return poolNames.toArray(new String[0]);
        }

        public void setPoolNames(String[] names) {
            poolNames.clear();
            poolNames.addAll(Arrays.asList(names));
        }
    }
}
