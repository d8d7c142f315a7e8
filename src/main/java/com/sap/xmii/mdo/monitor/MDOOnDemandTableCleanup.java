package com.sap.xmii.mdo.monitor;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.scheduler.Job;
import com.sap.lhcommon.scheduler.Scheduler;
import com.sap.lhcommon.scheduler.SchedulerException;
import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.mdo.core.IMDOInfo;
import com.sap.xmii.mdo.core.MDOInfo;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This is the MDO On-Demand Table GUID cleanup job.
 *
 * This is processed periodically, and deletes the GUID datasets of all MDO definitions queued for cleanup.
 */
public class MDOOnDemandTableCleanup extends Work
{
	private static final long serialVersionUID = 1L;
    private static Logger LOG      = new Logger(MDOOnDemandTableCleanup.class);
    /**
     * 1 * 60 * 1000 = 60,000 ms, one run per minute.
     */
    private static final long pollingFrequency = (1 * 60 * 1000);//run every minute
    public static final String MDO_ONDEMAND_TABLE_CLEANUP_NAME = "MDO On-Demand Table Cleanup";

    /**
     * Unbounded queue shared by all callers and the job thread; it is drained with poll, so adding
     * and draining need no extra locking.
     */
    private static LinkedBlockingQueue<MDOInfo> cleanupCandidates = new LinkedBlockingQueue<MDOInfo>();
	/**
	 * Initializes the Poller, currently does nothing
	 */
	public MDOOnDemandTableCleanup()
	{
		// nothing to init
	}

	static
	{
	   // static init for the poller job

	   try
	   {
	   Job job = new Job(MDO_ONDEMAND_TABLE_CLEANUP_NAME, "XMSG_MDO_ONDEMAND_TABLE_CLEANUP", "", "com.sap.xmii.mdo.monitor.MDOOnDemandTableCleanup",
		  pollingFrequency, null);

	   job.setEnabled(true);
	   Scheduler scheduler = Scheduler.getInstance();
	   scheduler.addJob(job);
	   }
	   catch (SchedulerException e)
	   {
		  LOG.fatal("Error scheduling MDO on-demand cleanup job", e);
	   }
	}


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
	 * Executes the MDO On-Demand Cleanup Task
	 */
	public void execute() throws Exception
	{

			if (LOG.isDebugEnabled())
			{
				LOG.debug("Executing MDO On-Demand Cleanup..");
			}

			try
			{
			  // Skips opening a connection when nothing is queued.
			  if (cleanupCandidates.size() > 0)
			  {
				  Connection connection = null;

				  List<MDOLogger> loggers = new ArrayList<MDOLogger>();
				  try
				  {
					  connection = MDODataSource.getConnection();
					  IMDOInfo mdoDef = null;
					  // Entries added while this loop runs are also picked up, because the loop
					  // polls until the queue returns null.
					  mdoDef = cleanupCandidates.poll();

					  while (mdoDef != null) //do over all items in the queue, until empty.
					  {
						  MDOLogger logger = null;
						  // A per-definition logger exists only when global debug is on and the
						  // definition itself is in debug mode.
						  if (MDOLogger.isGlobalDebugState() && mdoDef.isDebugMode())
						  {
							  logger = new MDOLogger(mdoDef);
						  }

						  long iterStart = System.currentTimeMillis();
						  // A failure for one definition is logged and does not stop the others
						  // from being cleaned up.
						  try
						  {
							  MDOStoreDAO.deleteDatasetWithGUID(connection, mdoDef, logger);
							  if (logger != null && logger.isLevelActive(LogLevel.DEBUG))
							  {
								  logger.log(LogLevel.DEBUG, "Completed on-demand MDO cleanup successfully. " + (System.currentTimeMillis()-iterStart) + " ms.");
							  }
						  } catch (Exception ex)
						  {
							  if (logger != null && logger.isLevelActive(LogLevel.ERROR))
							  {
								  logger.log(LogLevel.ERROR, "Completed on-demand MDO cleanup, task failed. " + (System.currentTimeMillis()-iterStart) + " ms.");
							  }
							  LOG.error("On Demand MDO Cleanup Task Failed", ex);
						  }

						  // Thread.interrupted clears the flag; the InterruptedException thrown
						  // next is caught below and logged, and the definitions still queued stay
						  // for the next run.
						  if (Thread.interrupted()) //Check after each MDO definition. This will ensure timely shutdown
						  {
							  LOG.error("OnDemand Cleanup Thread Interrupted During Processing");
							  throw new InterruptedException();
						  }


						  if (logger != null)
						  {
							  loggers.add(logger);
						  }

						  mdoDef = cleanupCandidates.poll();
					  }
				  }
				  finally
				  {
					  // Runs on success, failure or interrupt, so the connection is always
					  // returned.
					  MDODataSource.close(connection);
				  }

				  //process loggers, even if jdbc resources were closed
				  if (!loggers.isEmpty())
				  {
					  // Logs are written only after the connection is closed, and are skipped if
					  // the loop threw.
					  for (MDOLogger logger : loggers)
					  {
						  MDOManager.writeLogs(logger);
					  }
				  }
			  }
			}
			catch (Exception ex)
			{
				LOG.error("On Demand MDO Cleanup Task Failed", ex);
			}
	}


	/**
	 * Logs the completion of the cleanup
	 */
	public void postExecute() throws Exception
	{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Completed MDO On-Demand Cleanup..");
			}
	}

	/**
	 * This method will add the MDO to the cleanup candidates for an On-Demand cleanup.
	 * @param def
	 */
	public static void addMDODefinitionForCleanup(RuntimeMDODefinition def)
	{
		try
		{
			MDOInfo info = new MDOInfo(def);
			// Avoids queuing the same definition twice, which depends on MDOInfo equality; the
			// check and the offer are separate steps, so two callers at once can still add
			// duplicates.
			if (!cleanupCandidates.contains(info))
			{
				// Waits at most 50 ms for space before giving up and logging the path.
				boolean success = cleanupCandidates.offer(info, 50, TimeUnit.MILLISECONDS);//block up to 50 ms to queue
				if (!success)
				{
					LOG.error("Unable to add on-demand MDO cleanup: " + def.getFullPath());
				}
			}
		}
		catch (InterruptedException e)
		{
			LOG.warn("Write monitor data thread interrupted");
		}
	}
}
