/*
 * Scheduled work step that starts ready buffer jobs on each run, then marks failed entries as
 * expired and stores the new expired count in the manager. The init, pre and post hooks do
 * nothing.
 */
package com.sap.xmii.dataqueue;

import com.sap.lhcommon.logging.LHCLogCategory;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.dataqueue.dao.DataBufferDAO;

import java.util.HashMap;

public class DataBufferJobScanner extends Work
{

    private static final LHCLogger LOG = new LHCLogger(DataBufferJobScanner.class, LHCLogCategory.SCHEDULER);

    @Override
    public void init(HashMap parameters) throws Exception
    {
    }

    @Override
    public void preExecute() throws Exception
    {
    }

    @Override
    public void execute() throws Exception
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Check for ready databuffer jobs...");
        }
        
        DataBufferManager.runReadyTasks();

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Check for expired databuffer entries...");
        }

        // Each store step has its own catch, so a failed status update still lets the count
        // refresh. An exception from runReadyTasks, outside these catches, skips both steps.
        try
        {
            DataBufferDAO.updateFailedToExpired();
        }
        catch (Exception e)
        {
            LOG.error("Unable to update entries to expired", e);
        }

        try
        {
            // Counting after the update above makes the stored figure include entries expired in
            // this same run.
            long expired = DataBufferDAO.getExpiredEntryCount(null);
            DataBufferManager.getInstance().setExpiredEntryCount(expired);
        }
        catch (Exception e)
        {
            LOG.error("Unable to update expired entry count", e);
        }
    }

    @Override
    public void postExecute() throws Exception
    {
    }

}
