package com.sap.xmii.mdo.monitor;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.system.Logger;

import java.util.HashMap;

/**
 * This is the MDO Data Source Watchdog Job. 
 * It checks whether the MDO data source is working and logs the result.
 */
public class MDODataSourcePoller extends Work {	
    private static Logger LOG           = new Logger(MDODataSourcePoller.class);
	private static final long serialVersionUID = 1L;

	/**
     * Does nothing, implemented for compatibility with the Work API
     * @param params
     */
    public void init(HashMap params) throws Exception 
    {
    }

    /**
     * Does nothing, implemented for compatibility with the Work API
     */
    public void preExecute() throws Exception 
    {
       //no-op
    }

    /**
     * Executes the MDO Data Source Poller
     */
    public void execute() throws Exception 
    {
		 if (LOG.isDebugEnabled()) 
		 {
			 LOG.debug("Executing MDO Data Source Poll..");
		 }

		 // A status check that throws is counted as a down data source, so the poll never
		 // propagates the exception to the scheduler.
		 boolean dsStatus = false;
		 try
		 {
			 dsStatus = MDOManager.checkMDODataSourceStatus();
		 }
		 catch (Exception ex)
		 {
			 LOG.error("MDO Data Source Failure", ex);
			 dsStatus = false;
		 }

		 // Only logs the outcome; this method neither changes the job's enabled state nor the
		 // watcher's cached status.
		 if (dsStatus)
		 {
             if (LOG.isInfoEnabled())
			 {
                 LOG.info("MDO Data Source Is Working, Disabling Polling Job And Restoring MDO Functionality");
			 }
		 }
         else
		 {
             if (LOG.isWarnEnabled())
             {
                 LOG.warn("MDO Data Source Is Not Working, Poller Will Continue and MDO Will Not Be Functional");
             }
		 }
    }

    /**
     * Logs the completion of the poll
     */
    public void postExecute() throws Exception 
    {
		 if (LOG.isDebugEnabled()) 
		 {
			 LOG.debug("Completed MDO Data Source Poll..");
		 }
    }
}
