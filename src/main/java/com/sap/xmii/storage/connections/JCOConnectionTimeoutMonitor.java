/*
 * Scheduled work that drops idle JCO connections from JCOConnectionCache. Each run takes a
 * snapshot of the cache, decides which connections to remove, and removes them all in one
 * synchronized call at the end. A connection added after the snapshot is kept until a later run.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.scheduler.Work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class JCOConnectionTimeoutMonitor extends Work
{
    public JCOConnectionTimeoutMonitor()
    {
        
    }

    public void execute()
    {
        ArrayList<JCOConnection> toBeRemovedArrayList = new ArrayList<JCOConnection>();
        
        Vector<JCOConnection> connectionList = JCOConnectionCache.getInstance().getConnectionVector();      
        
        for (int x = 0; x < connectionList.size(); x++)
        {
            
            JCOConnection jcoConnection = connectionList.get(x);
            if (jcoConnection!=null)
            {
                // Connections marked in use are never examined, however old they are.
                if (!jcoConnection.isInUse() )
                {
                    // Check for time outs
                    if (jcoConnection.getHandler()!=null)
                    {
                        // Idle time counts from the last use if one is recorded, otherwise from
                        // creation. The timeout is in seconds: with a timeout of 300, a connection
                        // last used 300001 ms ago is disconnected, flagged and removed. A timeout
                        // of 0 removes any connection with a positive elapsed time.
                        if ( jcoConnection.getLastUsed() > 0 )
                        {
                            if ( System.currentTimeMillis() - jcoConnection.getLastUsed() > (jcoConnection.getTimeOut() * 1000) )
                            {
                                jcoConnection.disconnect();
                                jcoConnection.setHasTimedOut(true);
                                toBeRemovedArrayList.add(jcoConnection);
                            }
                        }
                        else
                        {
                            if ( System.currentTimeMillis() - jcoConnection.getCreationTime() > (jcoConnection.getTimeOut() * 1000) ) 
                            {
                                jcoConnection.disconnect();

                                jcoConnection.setHasTimedOut(true);
                                
                                toBeRemovedArrayList.add(jcoConnection);
                            }
                        }
                    
                    }
                    else
                    {   
                        // A connection without a handler is removed without a disconnect call,
                        // since disconnect would go through the missing handler.
                        toBeRemovedArrayList.add(jcoConnection);
                    }
                }
            }
            
        }
        JCOConnectionCache.getInstance().updateConnectionCache(toBeRemovedArrayList);
    }
    

    public void init(HashMap parameters) throws Exception
    {
        
    }

    public void postExecute() throws Exception
    {
        
    }

    public void preExecute() throws Exception
    {
        
    }
}
