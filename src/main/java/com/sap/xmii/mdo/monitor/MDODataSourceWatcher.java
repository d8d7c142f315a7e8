package com.sap.xmii.mdo.monitor;

import com.sap.lhcommon.scheduler.Job;
import com.sap.lhcommon.scheduler.Scheduler;
import com.sap.lhcommon.scheduler.SchedulerException;
import com.sap.xmii.system.Logger;

public class MDODataSourceWatcher 
{

    private static Logger LOG               = new Logger(MDODataSourceWatcher.class);
    /**
     * 6 * 3600 * 1000 = 21,600,000 ms, one poll every six hours.
     */
    private static final long pollingFrequency          = (6 * 3600 * 1000);//poll every 6 hours
    public static final String DS_POLLER_NAME = "MDO Data Source Watcher";
    private static boolean cachedDataSourceStatus = true;

    /**
     * Initializes the Poller, currently does nothing
     */
    public MDODataSourceWatcher() 
    {
         // nothing to init
    }

    /**
     * Runs once when the class is first loaded, so the poller job exists before any status change
     * tries to enable or disable it by name.
     */
    static 
    {
       // static init for the poller job

       try
       {
       // The job is tied to the poller only through this class name string, which must stay in
       // step with the poller's package and name.
       Job job = new Job(DS_POLLER_NAME, "XMSG_MDO_DS_POLLER_DESC", "", "com.sap.xmii.mdo.monitor.MDODataSourcePoller",
          pollingFrequency, null);

       job.setEnabled(true);
       Scheduler scheduler = Scheduler.getInstance();
       scheduler.addJob(job);
       }
       catch (SchedulerException e)
       {
          // A scheduling failure is only logged; later enable or disable calls for this name may
          // then fail and be logged again.
          LOG.fatal("Error scheduling MDO watcher job", e);
       }
    }


    /**
     * Returns the current status of the data source
     * @return always true
     */
    public static boolean getCachedDataSourceStatus()
    {
        /*
         * It is assumed that DataSources never go away, whether the database is online or offline,
         * it will exist as a DataSource in the application server, so return TRUE.
         */
        return true;


    }

    /**
     * Sets the current Cached instance of the data source status.   It will also enable or disable the DS Poller accordingly.
     * @param val
     */
    public static void setCachedDataSourceStatus(boolean val)
    {
        // The field is written here but the getter ignores it and always returns true.
        cachedDataSourceStatus = val;

        try
        {
            // A working data source turns the poller off; a failed one turns it on so the poll
            // repeats every six hours.
            if (cachedDataSourceStatus)
            {
                //disable the scheduler job
                Scheduler scheduler = Scheduler.getInstance();
                scheduler.disable(DS_POLLER_NAME);
            }
            else
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("MDO Data Source is not operational, enabling watcher");
                }

                //enable the scheduler job
                Scheduler scheduler = Scheduler.getInstance();
                scheduler.enable(DS_POLLER_NAME);
            }
        }
        catch (SchedulerException e)
        {
            LOG.error("Error configuring MDO watcher job", e);
        }
    }

}
