package com.sap.xmii.scheduler;

import com.sap.lhcommon.scheduler.Work;
import com.sap.lhcommon.util.DateUtils;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.system.Logger;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

/**
 *  Cleanup worker for the Job History.  Designed to be run from the scheduler on a cron job.
 */

public class JobHistoryCleaner extends Work  {
//============================================================================
// Constants
//============================================================================
	private static final Logger LOG = new Logger(JobHistoryCleaner.class);
	
	public void init(HashMap parameters) throws Exception  {
    }
    
	 /**
     * Called before the job executes
     */    
    public void preExecute() throws Exception  {
    	//received notification that the job is about to execute
        //no action taken 
    }
    
    /**
     * Main work routine 
     */    
    public void execute() throws Exception  {
    	try {        	
        	//get system property for job history retention hours
    		int hours = SystemPropertyManager.getSystemProperties().getIntProperty("JobHistoryCleanup");
    		// The retention property is in hours, for example 48 gives an offset of "-48h" from
    		// now.
    		Date date = DateUtils.dateOffset(new Date(), "-" + hours + "h");
    		Timestamp cleanUpTime = new Timestamp(date.getTime());
        	
        	//remove job history entries before the cleanUpTime
        	CronManager.clearHistory(cleanUpTime);

        	//cleanup scheduler history
        	int myTimeout = 60;
        	// Any failure in either step is logged and swallowed, so the scheduler sees the run as
        	// completed.
        	CronManagerDAO.deleteSchedulerHistory(myTimeout);

        } catch (Throwable t) {
	    	LOG.error("Unable to cleanup job history",t);
	    }
    }
    
    /**
     * Called after the job executed
     */    
    public void postExecute() throws Exception  {
    	//received notification that the job just executed
        //no action taken 
    }
}
