/*
 * Exposes the buffer manager's expired-entry count through an instance method, passing null as the
 * argument and returning 0 if the manager throws, after logging it.
 */
package com.sap.xmii.dataqueue;

import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.system.Logger;

public class BufferStatsManager
{

    private static final Logger LOG = new Logger(BufferStatsManager.class);

    public long getExpiredEntryCount()
    {
        long count = 0L;
        try
        {
            count = DataBufferManager.getInstance().getExpiredEntryCount(null);
        }
        catch (DataBufferManagerException e)
        {
            LOG.error("Couldn't get expired count", e);
        }
        return count;
    }

}
