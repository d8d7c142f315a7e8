/*
 * Decides whether the MII server has finished starting by combining readiness flags from the
 * scheduler, web root, JCo servers, context listener, initialization engine, component catalog
 * and, when configured, data servers. checkMII blocks the calling thread, polling isMIIStarted
 * every 5 seconds up to 60 times. It then throws or logs an error depending on the shared
 * throwErrorOnFailedCheck flag.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.scheduler.Scheduler;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.InitializationEngine;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.xacute.components.ComponentCatalogManager;

public class MIIManager 
{
	/**
	 * Static and global: when true, checkMII throws once its wait runs out instead of only logging
	 * an error.
	 */
	public static boolean throwErrorOnFailedCheck = false;
    private static final Logger LOG = new Logger(MIIManager.class, LogCategory.SCHEDULER);  
    
	public static boolean isMIIStarted() 
	{
		// More than 15 scheduled jobs counts as ready: 15 gives false, 16 gives true.
		boolean hasInternalJobs = Scheduler.getInstance().size() > 15;
		boolean hasWebRoot = (WebInfo.getWebRoot() != null );
		boolean hasJCOServers = JCoServerManager.isInstanceAvailable();
		boolean contextListenerRunning = ContextListener.isMIIRunning();
		boolean initializationEngineRunning = InitializationEngine.isRunning();
		boolean componentCatalogManaegerStarted = ComponentCatalogManager.isInstanceStarted();
		boolean isStarted = false;
		
		// see if we should wait for Data Servers during startup
		boolean sync = SystemPropertyManager.getSystemProperties().shouldWaitOnDataServerStartup();
		boolean dataServersFinished = ServerManager.hasFinishedStartup();
		// When the system property read above is set, data-server startup must also have finished;
		// otherwise dataServersFinished is only logged.
		if (sync)
			isStarted = (componentCatalogManaegerStarted && hasInternalJobs && hasWebRoot && hasJCOServers && contextListenerRunning && initializationEngineRunning && dataServersFinished);
		else
			isStarted = (componentCatalogManaegerStarted && hasInternalJobs && hasWebRoot && contextListenerRunning && initializationEngineRunning && hasJCOServers);
		
		
		// Each call logs the full flag set, at info when started and warning otherwise, so the
		// polling loop below emits one line per attempt.
		String debug = "MIIManager isStarted " + isStarted + " componentCatalogManager = "+ componentCatalogManaegerStarted + 
						", dataServerStatus = " + dataServersFinished +
						", initializationEngineRunning = "+ initializationEngineRunning +
						", contextListenerRunning = " + contextListenerRunning + 
						", hasJCOServers = " + hasJCOServers + ", hasWebRoot = " + hasWebRoot + ", hasInternalJobs = " + hasInternalJobs;
		
		// log the status as info when started, as warning otherwise
		if (isStarted)
		{
			if(LOG.isInfoEnabled())
				LOG.info(debug);
		}
		else
		{
			if(LOG.isWarnEnabled())
				LOG.warn(debug);
		}
	
		return isStarted;
	}
	
	public static boolean checkMII() throws Exception
	{	
	    boolean isMIIStarted = false;
	    boolean wasBlocked = false;
	    // 60 attempts at 5000 ms give a wait of about 300 seconds before giving up.
	    int retries = 60;
	    int retryInterval = 5000;
	    int counter = 0;
	    String threadName = null;
	    
	    try 
	    {
	    	threadName = Thread.currentThread().getName();
	    }
	    catch(Exception ex)
	    {
	    	threadName = "unknown";
	    }
	    while(!isMIIStarted() && counter < retries)
	    {
	    	try
	    	{
	    		if(LOG.isWarnEnabled())
	    			LOG.warn("MII is not yet started, thread " + threadName + " is being blocked!  Counter is at " + counter);
	    		
	    		Thread.sleep(retryInterval);
	    		wasBlocked = true;
	    	}
	    	catch(InterruptedException e)
	    	{
	    		// An interrupt is logged and the loop goes on; the counter still advances, so the
	    		// wait stays bounded.
	    		LOG.error("couldn't retry", e);
	    	}
	    	counter++;
	    }
	    
	    // Checks once more after the loop so a start completed during the last sleep is still
	    // seen.
	    isMIIStarted = isMIIStarted();
	     
	    if(wasBlocked) 
	    	LOG.warn("Thread " + threadName + " was blocked at one point.  Current status is " + isMIIStarted);
	    
	    if(!isMIIStarted)
	    {
	    	if(throwErrorOnFailedCheck)
	    		throw new Exception("MII is not started, MII check is failed");
	    	else
	    		LOG.error("MII is not started, MII check has failed.  Check logs for further details.");
	    }
	    
	    return isMIIStarted;
	}
	
}
