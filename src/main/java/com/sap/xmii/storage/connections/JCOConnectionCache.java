/*
 * A process-wide list of JCO connections, reached through the eager singleton, that the timeout
 * monitor scans and prunes. All three methods synchronize on the single instance, so additions,
 * snapshots and removals never interleave.
 */
package com.sap.xmii.storage.connections;

import java.util.ArrayList;
import java.util.Vector;

public class JCOConnectionCache
{

    private static JCOConnectionCache instance = new JCOConnectionCache();
    private ArrayList<JCOConnection> connectionList = new ArrayList<JCOConnection>();

    private JCOConnectionCache()
    {
        
    }
    
    public static JCOConnectionCache getInstance()
    {
        return instance;
    }
    
    /**
     * Returns a copy, so the monitor can iterate while other threads add connections, without
     * holding this lock for the whole scan.
     */
    public synchronized Vector<JCOConnection> getConnectionVector()
    {
        Vector<JCOConnection> connectionVector = new Vector<JCOConnection>();
        for (int x = 0; x < connectionList.size(); x++)
        {
            connectionVector.add(connectionList.get(x));
        }
        return connectionVector;
    }
 
    public synchronized void putConnection(JCOConnection conn)
    {
        connectionList.add(conn);
    }
    
    /**
     * ArrayList.remove uses equals, and JCOConnection does not override it, so entries are removed
     * by identity. Only the first occurrence is removed: a connection added twice stays listed
     * once.
     */
    public synchronized void updateConnectionCache(ArrayList<JCOConnection> idleConnections)
    {
        for (int x = 0; x < idleConnections.size(); x++)
        {
            connectionList.remove(idleConnections.get(x));
        }
    }
}
