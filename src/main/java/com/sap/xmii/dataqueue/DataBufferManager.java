package com.sap.xmii.dataqueue;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dataqueue.dao.DataBufferDAO;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.dataqueue.enums.DataBufferJobStatus;
import com.sap.xmii.dataqueue.exceptions.DataBufferDAOException;
import com.sap.xmii.dataqueue.exceptions.DataBufferEntrySubmitterException;
import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.dataqueue.submitter.DataBufferEntrySubmitter;
import com.sap.xmii.dataqueue.submitter.JMSSubmitter;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.util.List;

/**
 * This class is responsible for managing the DataBuffer.
 * This includes adding/retrieving/deleting entries and adding jobs to be executed.<br>
 * The jobs are handed to the entry submitter for execution.
 * 
 * @see DataBufferEntry 
 * @see DataBufferJob 
 */
public class DataBufferManager
{
	private static final Logger LOG = new Logger(DataBufferManager.class);

	private static final DataBufferEntrySubmitter entry_submitter = new JMSSubmitter();
	public static final String SYSTEM = System.getProperty("SAPINFO");

	private static DataBufferManager instance = null;

    private long expiredEntryCount;

	private DataBufferManager()
	{
		try 
		{
			// The reset runs once, when the first instance is built, so job states are reset
			// before any job is submitted from this manager. A failure here is only logged, and
			// the instance is still created.
			DataBufferDAO.resetBufferJobStatus();
		} 
		catch (Exception e) 
		{
			LOG.error("Unable to reset job states", e);
		}
	}

	/**
	 * @return the single instance of the DataBufferManager this method is synchronized.
	 */
	public static synchronized DataBufferManager getInstance()
	{
		if (instance == null)
		{
			instance = new DataBufferManager();
		}
		return instance;
	}

	/** Determines which jobs are available for execution and adds them to the
	 *  entry submitter. 
	 */ 
	public static void runReadyTasks()
	{
		try
		{
			List<String> list = DataBufferDAO.getReadyToRunJobs();
			for ( String filter : list )
			{
				try
				{
					// Only filters whose scheduleToRun returns true are selected and submitted, so
					// a false result leaves that job untouched. Submitting a job that was not
					// scheduled would bypass this gate.
					if ( DataBufferDAO.scheduleToRun( filter ) )
					{
						DataBufferJob job = DataBufferDAO.selectJob( filter );
						if ( LOG.isDebugEnabled() )
						{
							LOG.debug( "Submitting job [" + job + "] for execution" );
						}
						getInstance().submitForExecution( job );
					}
				}
				catch ( Throwable t )
				{
					LOG.error( "Unable to schedule job id " + filter, t );
				}
			}
		}
		catch ( Exception e )
		{
			LOG.error( "Unable to run ready tasks", e );
		}
	}

	/** 
	 * Adds a new entry to the buffer.<br>
	 * 
	 * @param entry The data buffer entry.<br>
	 * @param filter The unique job identifier.<br>
	 * @param maxRetryCount How many times to retry entry processing.<br> 
	 * @param retryInterval The interval to wait until the next retry.<br>
	 * @param daysRetention The days for how long the entry should remain in the buffer.<br>
	 * @param reason Text reason why the entry needs to be temporarily buffered.<br>
	 * @param status The status recorded in the history entry.<br>
	 * @param retryImmediately Whether the job's next run time should allow immediate execution
	 * @throws Exception 
	 */
	public static final void rawBuffer(DataBufferEntry entry, String filter,
	                                   int maxRetryCount, long retryInterval,
	                                   int daysRetention, String reason,
	                                   DataBufferEntryStatus status, boolean retryImmediately) throws Exception
	{
		DataBufferManager manager = DataBufferManager.getInstance();

		JTAHandler trans = new JTAHandler();
		try
		{
			trans.begin();

			manager.addBufferEntry(entry);

			// The history row takes the entry's ID, so it must be built after addBufferEntry has
			// run.
			DataBufferHistoryEntry his = new DataBufferHistoryEntry(
			                                                        entry.getID(),
			                                                        reason,
			                                                        status,
			                                                        entry.getInitialDate(),
			                                                        SYSTEM);
			manager.addHistoryEntry(his);

			DataBufferJob job = new DataBufferJob(
			                                      filter, maxRetryCount,
			                                      retryInterval,
			                                      daysRetention);
			// The next run time is set before insertJob, so the job row is stored with its
			// schedule already filled in.
			job.calculateNextRunTime(retryImmediately);

			manager.addBufferJob(job);

			trans.commit();
		}
		catch (Exception e)
		{
			try
			{
				trans.rollback();
			}
			catch (SQLException se)
			{
				LOG.error("Unable to create data buffer entry", e);
			}
			LOG.error("Couldn't add buffer entry", e);
            throw e;
		}
	}

	/**
	 * Buffers the provided entry
	 * @param entry
	 * @param filter
	 * @param maxRetryCount
	 * @param retryInterval
	 * @param daysRetention
	 * @param reason
	 * @param status
	 * @param retryImmediately
	 * @return whether the entry has been successfully buffered or not
	 */
	public static final boolean buffer(DataBufferEntry entry,
	                                       String filter,
	                                       int maxRetryCount,
	                                       long retryInterval,
	                                       int daysRetention,
	                                       String reason,
	                                       DataBufferEntryStatus status, 
	                                       boolean retryImmediately)
	{
        boolean succeeded = false;
        try {
            rawBuffer(entry, filter, maxRetryCount, retryInterval, daysRetention, reason, status, retryImmediately);
            succeeded = true;
        } catch (Exception e) {
            succeeded = false;
        }
        return succeeded;
	}

	/**
	 * Adds a buffer entry.
	 * @param entry to be added
	 * @throws DataBufferManagerException
	 */
	public void addBufferEntry(DataBufferEntry entry) throws DataBufferManagerException
	{
		try
		{
			DataBufferDAO.insert(entry);
			// A new INITIAL or ERROR entry wakes a PAUSED job for the same filter, so the entry
			// does not sit unprocessed. Entries with any other status leave the job paused.
			if((entry.getStatus().equals(DataBufferEntryStatus.INITIAL) 
				|| entry.getStatus().equals(DataBufferEntryStatus.ERROR))
					&& DataBufferJobStatus.PAUSED.equals(DataBufferDAO.getJobStatus(entry.getFilter())))		
			{
				// resumeJob rechecks the status and entry counts. The entry was inserted just
				// before this, so the active-entry count is at least one.
				resumeJob(entry.getFilter());
			}
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error adding buffer entry", e);
			throw new DataBufferManagerException("Couldn't add entry [" +
			                                     entry.getID() + "]", e);
		}
	}

	/**
	 * Adds a buffer job.
	 * @param job to be added
	 * @throws DataBufferManagerException
	 */
	public void addBufferJob(DataBufferJob job) throws DataBufferManagerException
	{
		try
		{
			DataBufferDAO.insertJob(job);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error adding buffer job", e);
			throw new DataBufferManagerException("Couldn't add job [" +
			                                     job.getFilter() + "]", e);
		}
	}

	/**
	 * remove buffer entries
	 * @param id - ids of the entries to be deleted
	 * @throws DataBufferManagerException
	 */
	public void removeBufferEntries(long[] id) throws DataBufferManagerException
	{
		try
		{
			DataBufferDAO.delete(id);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error deleteing buffer entries", e);
			throw new DataBufferManagerException("Couldn't remove entry [" +
			                                     id + "]", e);
		}
	}

	/**
	 * Retrieves a buffer entry.
	 * @param id - id of the entry to be retrieved
	 * @return DataBufferEntry
	 * @throws DataBufferManagerException
	 */
	public DataBufferEntry getBufferEntry(long id) throws DataBufferManagerException
	{
		DataBufferEntry entry = null;
		try
		{
			entry = DataBufferDAO.select(id);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error getting buffer entry", e);
			throw new DataBufferManagerException("Couldn't retrieve entry " + id + "]", e);
		}
		return entry;
	}

	/**
	 * Returns the earliest Data Buffer Entry for the given filter.
	 * @return DataBufferEntry - the earliest entry for the filter
	 * @throws DataBufferManagerException
	 */
	public DataBufferEntry getEarliestBufferEntryForFilter(String filterGroup) throws DataBufferManagerException
	{
		DataBufferEntry entry = null;
		try
		{
			entry = DataBufferDAO.selectEarliestEntryForFilter(filterGroup);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error retrieving earliest buffer entry for filter", e);
			throw new DataBufferManagerException("Couldn't retrieve entry for filter group" +
			                                     filterGroup + "]", e);
		}
		return entry;
	}

	/**
	 * Returns all the DataBufferEntries who matches the given filter.
	 * This is determined by all entries with the same filter:
	 * @param filterGroup - filter used to match the entries
	 * @return DataBufferEntries - entries which matches the given filter
	 * @throws DataBufferManagerException
	 */
	public DataBufferEntry[] getBufferEntriesForFilter(String filterGroup) throws DataBufferManagerException
	{
		DataBufferEntry[] entry = null;
		try
		{
			entry = DataBufferDAO.selectEntriesForFilter(filterGroup);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error getting buffer entries for filter", e);
			throw new DataBufferManagerException("Couldn't retrieve entry for filter group" +
			                                     filterGroup + "]", e);
		}
		return entry;
	}
	
    public DataBufferJob[] getDataBufferJobs() throws DataBufferManagerException
    {
    	DataBufferJob[] jobs = null;
        try
        {
            jobs = DataBufferDAO.getDataBufferJobs();
        }
        catch (DataBufferDAOException e)
        {
            LOG.error("Error getting data buffer jobs", e);
            throw new DataBufferManagerException("Couldn't retrieve data buffer jobs" , e);
        }
        return jobs;
    }

	public DataBufferJobDetail[] getDataBufferJobsDetail() throws DataBufferManagerException
	{
		DataBufferJobDetail[] jobs = null;
		try
		{
			jobs = DataBufferDAO.getDataBufferJobsDetail();
		}
		catch (DataBufferDAOException e)
		{
			throw new DataBufferManagerException("Couldn't retrieve data buffer jobs" , e);
		}
		return jobs;
	}

    public DataBufferEntry[] getEntries() throws DataBufferManagerException
    {
    	DataBufferEntry[] entries = null;
        try
        {
        	entries = DataBufferDAO.select();
        }
        catch (DataBufferDAOException e)
        {
            LOG.error("Error getting buffer entries", e);
            throw new DataBufferManagerException("Couldn't retrive entries: ",e);
        }
        return entries;
    }

	public boolean hasInitialOrErrorEntry(String filter) throws DataBufferManagerException
	{
		try
		{
			return DataBufferDAO.hasInitialOrErrorEntry(filter);
		}
		catch (DataBufferDAOException e)
		{
			throw new DataBufferManagerException("Couldn't check if there is an entry with status Initial or Error: ",e);
		}
	}

    public long getEntriesCount(
    							   String filter,
    							   DataBufferEntryStatus status) throws DataBufferManagerException
    {
         try 
         {
			return DataBufferDAO.getEntriesCount(filter, status);
		} 
         catch (DataBufferDAOException e) 
         {
        	 throw new DataBufferManagerException("Couldn't retrive entries: ",e);
		}
    }
    public DataBufferEntry[] getEntries(
    							   String filter,
    							   DataBufferEntryStatus status, 
    							   int offset,
    							   int count, 
    							   boolean getData) throws DataBufferManagerException
    {
    	DataBufferEntry[] entries = null;
        try
        {
            entries = DataBufferDAO.getEntries(filter, status, offset, count, getData);
        }
        catch (DataBufferDAOException e)
        {
            throw new DataBufferManagerException("Couldn't retrive entries: ",e);
        }
        return entries;
    }

	/**
	 * Submits the job for processing.
	 * @param job - the Job which holds the entries
	 * @throws DataBufferManagerException
	 */
	public void submitForExecution(DataBufferJob job) throws DataBufferManagerException
	{
		try
		{
			// The field is final and initialised inline, so this check only guards the case where
			// the constructor call yields nothing. The exception thrown here is not a submitter
			// exception, so it skips the catch block below and is not logged.
			if (entry_submitter == null)
			{
				throw new DataBufferManagerException("No submitter has been specified");
			}
			entry_submitter.submitForExecution(job);
		}
		catch (DataBufferEntrySubmitterException e)
		{
			LOG.error("Error submitting for execution", e);
			throw new DataBufferManagerException("Couldn't submit job [" + job +
			                                     "] for execution", e);
		}
	}

	/**
	 * Retrieves the history entries of a data buffer entry
	 * @param id - id of the data buffer entry
	 * @return an Array of DataBufferHistoryEntry
	 * @throws DataBufferManagerException
	 */
	public DataBufferHistoryEntry[] getHistoryForEntry(long id) throws DataBufferManagerException
	{
		try
		{
			// The existence check separates a missing entry from an empty history. Callers get an
			// exception, not an empty array, for unknown IDs.
			if (!DataBufferDAO.exists(id))
			{
				throw new DataBufferManagerException("Entry [" + id +
				                                     "] does not exist");
			}
			return DataBufferDAO.getHistoryForEntry(id);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error getting buffer history entry", e);
			throw new DataBufferManagerException("Couldn't history for entry [" +
			                                     id + "]", e);
		}
	}

	/**
	 * Adds a new entry to the history table
	 * @param entry - valid data buffer history entry
	 * @throws DataBufferManagerException
	 */
	public void addHistoryEntry(DataBufferHistoryEntry entry) throws DataBufferManagerException
	{
		try
		{
			DataBufferDAO.addHistoryEntry(entry);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error adding buffer history entry", e);
			throw new DataBufferManagerException("Couldn't add entry [" +
			                                     entry.getID() + "]", e);
		}
	}

	/**
	 * Updates a data buffer entry and performs basic checks before that
	 * @param entry - a valid data buffer entry
	 * @throws DataBufferManagerException
	 */
	public void updateEntry(DataBufferEntry entry) throws DataBufferManagerException
	{
		try
		{
			// update is only attempted for entries already in the table, so this method never
			// inserts.
			if (!DataBufferDAO.exists(entry.getID()))
			{
				throw new DataBufferManagerException("Entry [" + entry.getID() +
				                                     "] does not exist");
			}
			DataBufferDAO.update(entry);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error updating buffer entry", e);
			throw new DataBufferManagerException("Couldn't update entry [" +
			                                     entry.getID() + "]", e);
		}
	}
	/**
	 * Sets the status of the specified job to PROCESSING
	 * @param job - a valid buffer job
	 * @throws DataBufferManagerException
	 */
	public void markJobAsProcessing(DataBufferJob job) throws DataBufferManagerException
	{
		try
		{
			job.setStatus(DataBufferJobStatus.PROCESSING);
			DataBufferDAO.updateJob(job);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error marking job as processing", e);
			throw new DataBufferManagerException("Couldn't update job [" + job.getFilter() + "]", e);
		}

	}

	public void pauseJob(DataBufferJob job) throws DataBufferManagerException
	{
		if(job == null)
		{
			throw new DataBufferManagerException("Job cannot be null");
		}
		pauseJob(job.getFilter());
	}

	public void pauseJob(String filter) throws DataBufferManagerException
	{
		try
		{
			DataBufferJobStatus status = DataBufferDAO.getJobStatus(filter);
			// Only a WAITING job can be paused. PROCESSING, PAUSED, or a null status for an
			// unknown filter is rejected, and the status appears in the message.
			if(status != DataBufferJobStatus.WAITING)
			{
				throw new DataBufferManagerException( "Couldn't pause job [" + filter + "]" 
						+ " while it's status is " + status);
			}
			DataBufferDAO.pauseJob(filter);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error pausing job " + filter, e);
			throw new DataBufferManagerException("Couldn't pause job [" + filter + "]", e);
		}
	}
	
	public boolean canPauseJob(String filter)
	{
		DataBufferJobStatus status;
		try 
		{
			status = DataBufferDAO.getJobStatus(filter);
		} 
		catch (DataBufferDAOException e) 
		{
			LOG.error("Error checking if can pause job " + filter, e);
			return false;
		}
		// Same rule as pauseJob, but a DAO failure answers false instead of throwing, so it suits
		// UI checks.
		return (status == DataBufferJobStatus.WAITING);

	}

	public void resumeJob(DataBufferJob job) throws DataBufferManagerException
	{
		if(job == null)
		{
			throw new DataBufferManagerException("Job cannot be null");
		}
		resumeJob(job.getFilter());
	}

	public void resumeJob(String filter) throws DataBufferManagerException
	{
		try
		{
			DataBufferJobStatus status = DataBufferDAO.getJobStatus(filter);
			// A null status means no job row exists for the filter.
			if(status == null)
			{
				throw new DataBufferManagerException("Couldn't find job [" + filter + "]");
			}
			if(status != DataBufferJobStatus.PAUSED)
			{
				throw new DataBufferManagerException( "Couldn't resume job [" + filter + "]" 
						+ " while it's status is " + status);
			}
			// Resuming needs at least one PAUSED, INITIAL or ERROR entry. Otherwise the job would
			// run with nothing to process.
			if(DataBufferDAO.getEntriesCount(filter, DataBufferEntryStatus.PAUSED) == 0
				&& DataBufferDAO.getEntriesCount(filter, DataBufferEntryStatus.INITIAL) == 0
					&& DataBufferDAO.getEntriesCount(filter, DataBufferEntryStatus.ERROR) == 0)
			{
				throw new DataBufferManagerException( "Couldn't resume job [" + filter + "]" 
						+ " because it does not contain active or paused entries");
			}
			DataBufferDAO.resumeJob(filter);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error resiming job " + filter, e);
			throw new DataBufferManagerException("Couldn't resume job [" + filter + "]", e);
		}
	}
	
	public boolean canResumeJob(String filter)
	{
		try 
		{
			DataBufferJobStatus status = DataBufferDAO.getJobStatus(filter);
			// This mirrors the checks in resumeJob(String) one for one. A change to either method
			// must be made in both.
			if(status == null || status != DataBufferJobStatus.PAUSED)
			{
				return false;
			}
			if(DataBufferDAO.getEntriesCount(filter, DataBufferEntryStatus.PAUSED) == 0
				&& DataBufferDAO.getEntriesCount(filter, DataBufferEntryStatus.INITIAL) == 0
					&& DataBufferDAO.getEntriesCount(filter, DataBufferEntryStatus.ERROR) == 0)
			{
				return false;
			}
		} 
		catch (DataBufferDAOException e) 
		{
			LOG.error("Error checking if can resume job " + filter, e);
			return false;
		}
		return true;
	}

	public static boolean isQueueInBuffer(String queueName)
	{
		try 
		{
			return DataBufferDAO.isQueueInBuffer(queueName);
		} catch (DataBufferDAOException e) 
		{
			LOG.error( "SQL Exception occured while trying to check filter", e);
			// A DAO failure is reported as "not buffered", so a caller that relies on this result
			// can treat an unreachable buffer as empty.
			return false;
		}
	}

	public void markJobAsWaiting(DataBufferJob job) throws DataBufferManagerException
	{
		try
		{
			// The next run time is recalculated with retryImmediately false before the job returns
			// to WAITING, so the job does not become ready again before its newly calculated run
			// time.
			job.calculateNextRunTime(false);
			job.setStatus(DataBufferJobStatus.WAITING);
			DataBufferDAO.updateJob(job);
		}
		catch (DataBufferDAOException e)
		{
			LOG.error("Error marking job as waiting", e);
			throw new DataBufferManagerException("Couldn't update job [" + job.getFilter() + "]", e);
		}
	}
	public void updateFailedEntriesForFilter(String filter) throws DataBufferManagerException
	{
		try 
		{
			DataBufferDAO.updateFailedEntriesForFilter(filter);
		} catch (DataBufferDAOException e) 
		{
			LOG.error("Error updating datal entries for filter", e);
			throw new DataBufferManagerException("Couldn't update statuses for filter[" + filter + "]", e);
		}
	}
	public void resetEntries(long[] id) throws DataBufferManagerException
	{
		try 
		{
			// Entries are reset first, and only then are their filters looked up, so the
			// pause/resume decision below sees the new entry states.
			DataBufferDAO.resetEntries(id);
			String[] jobs = DataBufferDAO.getEntriesFilter(id);
			if (jobs == null) {
				return;
			}
			for (int i = 0; i < jobs.length; ++i) {
				long paused = getEntriesCount(jobs[i], DataBufferEntryStatus.PAUSED);
				// A job that still has any PAUSED entry is forced to paused through the DAO
				// directly, with no WAITING check.
				if (paused > 0) {
					DataBufferDAO.pauseJob(jobs[i]);
				} else if (DataBufferDAO.getJobStatus(jobs[i]) == DataBufferJobStatus.PAUSED) {
					// Otherwise a paused job is resumed. resumeJob throws if no INITIAL or ERROR
					// entries remain, and that exception leaves this loop, so later filters are
					// not processed.
					resumeJob(jobs[i]);
				}
			}
		} catch (DataBufferDAOException e) 
		{
			LOG.error("Error resetting entries", e);
			throw new DataBufferManagerException("Couldn't increment retry counts for entry[" + id + "]", e);
		}
	}

    /**
     * The job argument is not used. This returns the single count last stored by
     * setExpiredEntryCount, which starts at 0 for each instance.
     */
    public long getExpiredEntryCount(String job) throws DataBufferManagerException  {
		return this.expiredEntryCount;
    }

    public void setExpiredEntryCount(long count)
    {
        expiredEntryCount = count;
    }
}
