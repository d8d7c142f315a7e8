package com.sap.xmii.scheduler;

import com.sap.engine.frame.core.locking.LockException;
import com.sap.engine.frame.core.locking.TechnicalLockException;
import com.sap.engine.services.applocking.LogicalLocking;
import com.sap.engine.services.applocking.LogicalLockingFactory;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.monitoring.SchedulerStatusException;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ServiceLocatorException;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Document;

/**
 * The CronManager Class is responsible for managing scheduled jobs,
 * sending ready jobs for execution, and starting / stopping the
 * scheduler task runner thread.
 */
public class CronManager {
    private static final Logger LOG = new Logger(CronManager.class, LogCategory.SCHEDULER);

    public static final String START_ACTION = "start";
    public static final String STOP_ACTION = "stop";
    public static final String START_SCHEDULER_TASK = "taskCheck";
    public static final String SCHEDULER_CHECK = "checkIfRunning";

    // Worker classes whose jobs are not mapped to a file.
    private static final String PIC_SCHEDULER_WORKER = "com.sap.xmii.pic.scheduler.PICWorker";
    private static final String PRODUCTION_EVENT_SCHEDULER_WORKER = "com.sap.xmii.pe.scheduler.ProductEventWorker";
    private static final String VT_WORKER = "com.sap.xmii.tagcatalog.scheduler.VirtualTagWorker";

    private static CronManager instance = null;

    public static final String STOP_SCHED_REQUEST = "Stopping scheduler request received.";

    private TaskRunner waiter = null;
    private String waiterThreadName;

    public static List<Job> list() throws CronException, SQLException {
        return JobDAO.select();
    }

    public static List<Job> listJobsWithDefinedProperties(List<String> properties) throws CronException, SQLException {
        return JobDAO.selectWithOnlyDefinedProperties(properties);
    }

    public static List<Job> list(long fileId) throws CronException, SQLException {
        return JobDAO.selectByFileId(fileId);
    }

    public static List<Job> list(String fullpath) throws CronException, SQLException {
        return JobDAO.selectByFilePath(fullpath);
    }

    public static List<Job> selectByObjectPath(String objectPath) throws CronException, SQLException {
        return JobDAO.selectByObject(objectPath);
    }

    public static List<Job> getJobList(String fullPath) {
        try {
            return list(fullPath);
        }
        catch (Exception ex) {
            LOG.error("Could Not Retrieve Job List For " + fullPath, ex);
            return new ArrayList<Job>();
        }
    }

    /**
     * Get All Jobs For The Given File.
     *
     * @param path
     * @param fileName
     * @return
     */
    public final static List<Job> getJobList(Path path, String fileName) {
        return getJobList(path, fileName, true);
    }

    /**
     * Get All Jobs For The Given File.
     *
     * @param path
     * @param fileName
     * @return
     */
    public final static List<Job> getJobList(Path path, String fileName, boolean byId) {
        long fid = -1L;
        try {
            if (byId) {
                fid = FileManager.getFileID(path, fileName);
                return getJobList(fid);
            }
            else {
                return getJobList(FileConstants.getFullPath(path.getFullPath(), fileName));
            }
        }
        catch (SQLException e) {
            return new ArrayList<Job>();
        }
    }

    public final static List<Job> getJobList(long fileId) {
        List<Job> jobList = null;
        try {
            if (fileId > -1) {
                jobList = list(fileId);
            }
        }
        catch (CronException ex) {
            LOG.error(ex);
        }
        catch (SQLException e) {
            // Ignore...
        }
        if (jobList == null) {
            jobList = new ArrayList<Job>();
        }
        return jobList;
    }

    public static Job get(long id) throws CronException, SQLException {
        return JobDAO.select(id);
    }

    public static long add(Job job, String username, boolean isImport) throws SQLException {

        if (LOG.isDebugEnabled()) LOG.debug("Adding job " + job);
        // obtain the jobid for the job.
        // when new job are added from the WEB, Job constructor is called,
        // and new ID is generated base on CORRESPONDING DB SEQUENCE
        // so that ID of the new Job does not clash with each other.
        // however system may become unstable if the DB SEQUENCE is reset or corrupted or so,
        // so to remove impacts of such situation, we will assign a new ID in here if the
        // ID obtained from the DB SEQUENCE is existed in the JOB table
        long currentJobId = job.getId(); // present job id
        long id = -1;
        if (currentJobId > -1) {
            // if a non-existing id, we will use it
            boolean currentIdIsTaken = false;
            // Only a lookup that returns a job with this exact id counts as a clash; a
            // CronException also counts as taken, so a new id is drawn rather than risking a
            // duplicate key.
            try {
                Job checkIfJobExists = get(currentJobId);
                currentIdIsTaken = checkIfJobExists != null && checkIfJobExists.getId() == currentJobId;
            }
            catch (CronException ex) {
                currentIdIsTaken = true;
            }
            if (!currentIdIsTaken) {
                id = currentJobId;
            }
        }

        // perform a max 1000 query to ensure the new id is unique.
        for (int iter = 0; id == -1 && iter < 1000; iter++) {
            // Obtain the jobid from the relative DB SEQUENCE for the newly created job
            id = SequenceDAO.next(SequenceDAO.JOBID_SEQUENCE);
            // check that Job for the id is not exists
            Job checkIfJobExists = null;
            try {
                checkIfJobExists = get(id);
            }
            catch (CronException e) {
                LOG.warn("Could Not Find Job For " + id, e);
                checkIfJobExists = null;
            }
            if (checkIfJobExists != null) {
                id = -1;
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("New job id is " + id);
        }
        job.setId(id);

        // These worker classes run without a file, so they skip checkFileMapping and get PENDING
        // or STOPPED from enabled and pattern alone.
        if (runsWithoutFile(job)) {
            // no file mapping for these workers.
            job.setState(job.isEnabled() && job.getPattern() != null ? JobState.PENDING : JobState.STOPPED);
        }
        else {
            // checkFileMapping may set fileId and fullPath on the job as a side effect, so it must
            // run before insert.
            boolean hasFileMapping = checkFileMapping(job, username, isImport);

            if (hasFileMapping) {
                job.setState(job.isEnabled() && job.getPattern() != null ? JobState.PENDING : JobState.STOPPED);
            }
            else {
                // job has no file associated to it or cannot be found
                job.setState(JobState.UNMAPPED);
                job.setFileId(-1);
                if (!isImport) {
                    throw new LHException("Job has no mapped file, cannot be saved :" + job.getName());
                }
            }
        }
        // Must follow setState, because the next run time is computed on the finished job and
        // stored by insert.
        job.determineNextRunTime();
        JobDAO.insert(job, username);
        return id;
    }

    /**
     * Answers whether the job's worker (PIC, production event or virtual tag) runs without a file,
     * so that the job is never mapped to one.
     */
    private static boolean runsWithoutFile(Job job) {
        return PIC_SCHEDULER_WORKER.equalsIgnoreCase(job.getWorkerClassName()) ||
                PRODUCTION_EVENT_SCHEDULER_WORKER.equalsIgnoreCase(job.getWorkerClassName()) ||
                VT_WORKER.equalsIgnoreCase(job.getWorkerClassName());
    }

    /**
     * A Convenience Method
     *
     * @param job
     * @return
     */
    public static boolean checkFileMapping(Job job, String username) {
        return checkFileMapping(job, username, false);
    }

    public static boolean checkFileMapping(Job job, String username, boolean isImport) {
        boolean hasFileMapping = false;
        long fileId = job.getFileId();

        // A positive fileId is only checked, never replaced. The file must exist and be of a
        // schedulable type, or the job counts as unmapped.
        if (fileId > 0) {
            boolean associatedFileExists = false;
            try {
                DBFile file = FileManager.select(fileId);
                if (file != null) {
                    associatedFileExists = true;

                    // An existing file of a type that cannot be scheduled is treated the same as a
                    // missing file.
                    if (!FileConstants.isScheduleable(file.getFileType())) {
                        // Unschedulable file type, should not be here
                        LOG.error("Attempt Was Made To Associate A Job With An Invalid File: " + job);
                        associatedFileExists = false;
                    }
                }
            }
            catch (SQLException ex) {
                LOG.error("Could not find associated file for job " + job.toString(), ex);
                associatedFileExists = false;
            }

            hasFileMapping = associatedFileExists;
        }
        else {

            // try to obtain the target file from the parameters variable
            Map<String, String> paramMap = job.getParameters();
            String targetFile = paramMap.get("transaction");
            if (StringUtil.isNullOrEmpty(targetFile)) {
                targetFile = paramMap.get("filepath");
            }
            if (StringUtil.isNullOrEmpty(targetFile)) {
                // fall back to the job's full path
                targetFile = job.getFullPath();
            }
            if (!StringUtil.isNullOrEmpty(targetFile)) {
                // now the targetFile is not null or empty,
                long targetFileId = -1;
                try {
                    targetFileId = FileManager.getFileID(targetFile, username, false);
                }
                catch (SQLException ex) {
                    LOG.error("No File Found", ex);
                    targetFileId = -1;
                }
                // fullPath is copied onto the job even when no file id is found, so the caller can
                // still show the path the user gave.
                if (targetFileId > 0) {
                    // copy fileid and fullpath into Job object.
                    job.setFileId(targetFileId);
                    job.setFullPath(targetFile);
                    hasFileMapping = true;
                }
                else {
                    // still need to copy the targetFile to the GUI
                    job.setFullPath(targetFile);
                }
            }
        }
        return hasFileMapping;
    }


    /**
     * Marks a job as running - updates the database and the job state.
     *
     * @param job The job to mark as running.
     * @throws SQLException
     */
    public static void markAsRunning(Job job) throws SQLException {

        JobDAO.update(job.getId(), JobState.RUNNING, job.getLastRunTimestamp(), null);
        job.setState(JobState.RUNNING);
    }

    /**
     * Marks a job as running - updates the database and sets
     * the state to RUNNING ONLY if it is in a SCHEDULED state.
     *
     * @param job The job to mark as running.
     * @return True if the job state was set to RUNNING, false otherwise.
     * @throws SQLException
     */
    public static boolean markScheduledAsRunning(Job job) throws SQLException {
        if(job == null){
            return false;
        }

        // The update only succeeds for a job in the SCHEDULED state. A null job returns false
        // without touching the database.
        return JobDAO.updateScheduledToRunning(job.getId());
    }

    /**
     * Marks a job as completed.
     *
     * @param job The job to mark as completed.
     * @throws SQLException
     */
    public static void markAsCompleted(Job job) throws SQLException {
        // A job with no pattern, or a disabled one, has no next run and ends STOPPED. Repeating
        // jobs go back to PENDING with a new next run time.
        if (job.isEnabled() && job.getPattern() != null) {
            // Job is enabled and it's a repeating task
            if (job.getWorkerClassName().equalsIgnoreCase(VT_WORKER) && job.getParameters().get("TaskMode").equalsIgnoreCase("0")) {
                // steady mode for Virtual Tag API
                job.setState(JobState.COMPLETED);
                JobDAO.update(job.getId(), JobState.COMPLETED, job.getLastRunTimestamp(), null);
            }
            else {
                job.determineNextRunTime();
                job.setState(JobState.PENDING);
                long nrt = 0;
                // A null next run time is stored as the epoch timestamp (0), not as SQL NULL.
                if (job.getNextRunTime() != null) {
                    nrt = job.getNextRunTime().getTime();
                }
                JobDAO.update(job.getId(), JobState.PENDING, job.getLastRunTimestamp(), new Timestamp(nrt));
            }
        }
        else {
            // Job is disabled or has no pattern
            job.setState(JobState.STOPPED);
            JobDAO.update(job.getId(), JobState.STOPPED, job.getLastRunTimestamp(), null);
        }
    }


    /**
     * Marks a job as stopped.
     *
     * @param job The job to mark as stopped.
     * @throws SQLException
     */
    public static void markAsStopped(Job job) throws SQLException {
        job.setState(JobState.STOPPED);
        JobDAO.update(job.getId(), JobState.STOPPED, job.getLastRunTimestamp(), null);
    }

    /**
     * Updates an existing job.  This is used to enable / disable and job.
     *
     * @param job The job to update.
     * @throws SQLException
     */
    public static void update(Job job, String username) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating job " + job);
        }
        boolean isRunning = false;
        // A disabled job is never treated as running, so disabling always moves it to STOPPED
        // without reading the database.
        if (job.isEnabled()) {
            JobState state = JobDAO.getJobState(job.getId());
            isRunning = (state != null && state.equals(JobState.RUNNING));
        }
        // A job that is still running keeps RUNNING, and its next run time is not recalculated;
        // markAsCompleted reschedules it when the run ends.
        if (isRunning) {
            job.setState(JobState.RUNNING);
        }
        else {
            job.setState(job.isEnabled() && job.getPattern() != null ? JobState.PENDING : JobState.STOPPED);
            job.determineNextRunTime();
        }
        // History is written before, on failure and after the update, so a failed enable or
        // disable leaves a record and the SQLException is rethrown.
        CronManagerDAO.addSchedulerHistoryEntry(username, (job.isEnabled() ? "Enabling " : "Disabling ") + " the scheduled job " + job.getId() + ", " + job.getName());

        try {

            JobDAO.update(job, username);

        }
        catch (SQLException ex) {
            CronManagerDAO.addSchedulerHistoryEntry(username, (job.isEnabled() ? "Enabling " : "Disabling ") + " the scheduled job " + job.getId() + ", " + job.getName() + " failed, error is " + ex.getMessage());
            throw ex;
        }
        CronManagerDAO.addSchedulerHistoryEntry(username, (job.isEnabled() ? "Enabled " : "Disabled ") + " the scheduled job " + job.getId() + ", " + job.getName() + " successfully.");
    }

    /**
     * Updates an existing job without properties.  This is used to enable / disable and job.
     *
     * @param job The job to update.
     * @throws SQLException
     */
    public static void updateWithoutProperties(Job job, String username) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating job " + job);
        }
        boolean isRunning = false;
        if (job.isEnabled()) {
            JobState state = JobDAO.getJobState(job.getId());
            isRunning = (state != null && state.equals(JobState.RUNNING));
        }
        if (isRunning) {
            job.setState(JobState.RUNNING);
        }
        else {
            job.setState(job.isEnabled() && job.getPattern() != null ? JobState.PENDING : JobState.STOPPED);
            job.determineNextRunTime();
        }

        JobDAO.updateWithoutProperties(job, username);
    }


    /**
     * Deletes an existing job.
     *
     * @param id The id of the job to delete.
     * @throws SQLException
     */
    public static void delete(long id) throws SQLException {
        JobDAO.delete(id);
    }


    /**
     * Creates a job history entry.
     *
     * @param jobId  The identifier of the job this history applies to.
     * @param status The status of the job.
     * @param text   An optional message.
     * @throws SQLException
     */
    public static void createHistory(long jobId, Timestamp runtime, Timestamp plannedTime, long duration, JobRunStatus status, String text, String threadName) throws SQLException {


        JobDAO.writeHistory(jobId, runtime, plannedTime, duration, status, text, threadName);
    }


    /**
     * Returns job history entries.
     *
     * @param jobId    The identifier of the job we wish to view history for.
     * @param rowcount The maximum number of rows to return.
     * @return A list of job history entries.
     * @throws SQLException
     */
    public static List<JobHistoryInfo> getHistory(long jobId, int rowcount, Timestamp startDate, Timestamp endDate) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("CronManager:: getting history for job id " + jobId + " rowcount is " + rowcount + " startDate is " + startDate + " endDate is " + endDate);
        }
        return JobDAO.readHistory(jobId, rowcount, startDate, endDate);
    }


    /**
     * Clears the job history of a job.
     *
     * @param jobId
     * @throws SQLException
     */
    public static void clearHistory(long jobId) throws SQLException {
        JobDAO.clearHistory(jobId);
    }

    public static void clearHistory(Timestamp datetime) throws SQLException {
        JobDAO.clearHistory(datetime);
    }

    /**
     * Runs any jobs ready to run immediately.
     */
    public static void runReadyTasks() {

        long iStart = System.currentTimeMillis();

        try {

            // read all jobs that are ready to run and send a task message for each
            // of them to execute the job.
            List<Job> list = JobDAO.updateAndSelectReadyToRunJobs();

            if (LOG.isInfoEnabled() && list != null && !list.isEmpty()) {
                LOG.info("Ready to run jobs: " + list);
            }
            long jobId = 0;
            long nrt = 0;

            for (Job job : list) {

                jobId = job.getId();

                // nrt is reset for each job so a job with no next run time is not logged with the
                // previous job's time.
                nrt = 0;
                if (job.getNextRunTime() != null) {
                    nrt = job.getNextRunTime().getTime();
                }

                if (LOG.isInfoEnabled()) {
                    LOG.info("Processing job: " + jobId);
                }

                try {
                    sendExecuteJobMessage(job);
                }
                catch (Throwable t) {
                    LOG.error("Unable to schedule job id " + job, t);
                    Job oJob = JobDAO.select(jobId);
                    markAsCompleted(oJob);
                    createHistory(jobId, new java.sql.Timestamp(new java.util.Date().getTime()), new java.sql.Timestamp(nrt), (System.currentTimeMillis() - iStart), JobRunStatus.FAILED, "Unable to schedule job due to error: " + t.getMessage(), null);
                }
            }
        }
        catch (SQLException sqlErr) {
            LOG.error("Unable to run ready tasks due to SQL error", sqlErr);
            // Only SQL errors start the database recovery checker; other failures are just logged.
            handleDatabaseCrash();
        }
        catch (Exception ex) {
            LOG.error("Unable to run ready tasks", ex);
        }
        finally {
            if (LOG.isDebugEnabled()) {
                long now = System.currentTimeMillis();
                LOG.debug("runReadyTasks took " + (now - iStart) + "ms.");
            }
        }
    }


    /**
     * Runs the given job immediately.
     *
     * @param job The job to run.
     * @throws NamingException
     * @throws JMSException
     */
    public static void run(Job job, String user) throws NamingException, JMSException {
        // mark the job as a forced run before sending it
        job.setForceRun(true);

        sendExecuteJobMessage(job);
        CronManagerDAO.addSchedulerHistoryEntry(user, "Sending forced run execution request for job " + job.getId() + " " + job.getName());
    }


    /**
     * Starts the built-in scheduler if it is not currently running.
     *
     * @throws Exception
     */
    public static final void startScheduler(String user) throws Exception {
        startScheduler(user, true);
    }

    /**
     * Starts the built-in scheduler if it is not currently running.
     *
     * @throws Exception
     */
    public static final void startScheduler(String user, boolean async) throws Exception {

        if (LOG.isInfoEnabled()) {
            LOG.info("starting scheduler..");
        }

        CronManagerDAO.addSchedulerHistoryEntry(user, "Scheduler start request has begun.");

        // set the expected status of the scheduler in the db
        CronManagerDAO.setSchedulerStatus(true);

        try {

            CronManager mgr = getInstance();

            // check how many nodes are running the scheduler
            int runningNodes = SchedulerUtils.checkNodes();

            if (LOG.isDebug()) {
                LOG.debug(runningNodes + " nodes is running the scheduler thread.");
            }

            switch (runningNodes) {

                case 0:
                    // none running... fire off a message to start
                    mgr.fireTaskStartup(user);

                    // wait for a scheduler instance if asked to do so...
                    if (!async) {
                        // Blocks until one node reports running or checkNodes(1, 10) gives up; a
                        // timeout is only logged.
                        boolean hasOneNode = SchedulerUtils.checkNodes(1, 10);
                        if (!hasOneNode) {
                            LOG.error("Could not find a running scheduler instance, please check.");
                        }
                    }

                    break;

                case 1:
                    if (LOG.isDebug()) {
                        LOG.debug("one node is running the scheduler thread.");
                    }
                    break;

                default:
                    if (LOG.isWarnEnabled()) {
                        LOG.warn(runningNodes + " nodes are running the scheduler threads, restarting scheduler");
                    }
                    restartScheduler(user);
                    break;
            }
        }
        catch (Exception ex) {
            LOG.error("startScheduler failure", ex);
            CronManagerDAO.addSchedulerHistoryEntry(user, "Scheduler start request has failed, check default trace logs for more details.  Error: " + ex.getMessage());
        }
        finally {
            // Written on both success and failure, after any failure entry.
            CronManagerDAO.addSchedulerHistoryEntry(user, "Scheduler start request has completed.");
        }
    }

    /**
     * Stops the built-in scheduler if it is running.
     *
     * @throws Exception
     */
    public static final void stopScheduler(String user) throws Exception {
        stopScheduler(user, false);
    }

    /**
     * Stops the built-in scheduler if it is running.
     *
     * @param async True to return without waiting for the scheduler threads to shut down.
     * @throws Exception
     */
    public static final void stopScheduler(String user, boolean async) throws Exception {
        CronManagerDAO.addSchedulerHistoryEntry(user, STOP_SCHED_REQUEST);
        // update the scheduler status
        CronManagerDAO.setSchedulerStatus(false);

        // Send the command to stop to all the nodes
        sendNotificationMessage("stop");

        if (async) {
            CronManagerDAO.addSchedulerHistoryEntry(user, "Asynchronous scheduler stop request continuing...");
        }
        else if (!async) {

            // Waits until no node reports a running scheduler, using checkNodes(0, 10); a timeout
            // is logged and recorded as false.
            boolean hasShutDown = SchedulerUtils.checkNodes(0, 10);

            if (!hasShutDown) {
                LOG.error("scheduler threads were not shut down");
            }

            CronManagerDAO.addSchedulerHistoryEntry(user, "Synchronous scheduler stop request complete. Result: " + hasShutDown);
        }
    }

    /**
     * Stops the scheduler without writing scheduler history entries.
     *
     * @param async True to return without waiting for the scheduler threads to shut down.
     * @throws Exception
     */
    public static final void stopScheduler(boolean async) throws Exception {
        // update the scheduler status
        CronManagerDAO.setSchedulerStatus(false);

        // Send the command to stop to all the nodes
        sendNotificationMessage("stop");

        if (!async) {
            boolean hasShutDown = SchedulerUtils.checkNodes(0, 10);

            if (!hasShutDown) {
                LOG.error("scheduler threads were not shut down");
            }
        }
    }

    /**
     * Restarts the built-in scheduler.
     *
     * @throws Exception
     */
    public static final void restartScheduler(String user) throws Exception {
        CronManagerDAO.addSchedulerHistoryEntry(user, "Scheduler restart request has begun.");
        // Both steps are synchronous, so the start only sees the node count after the stop has
        // finished or timed out.
        stopScheduler(user, false);
        startScheduler(user, false);
        CronManagerDAO.addSchedulerHistoryEntry(user, "Scheduler restart request has completed.");
    }

    /**
     * Synchronized so only one instance is created, and so only one shutdown hook is registered
     * and one job state reset is run.
     */
    public synchronized static CronManager getInstance() {
        if (instance == null) {
            // A daemon runner thread named "CronManager" with a sleep time of 500 ms.
            instance = new CronManager(true, "CronManager", 500L);
        }
        return instance;
    }

    private boolean waiterIsDaemon = false;
    private long waiterSleepTime;

    private CronManager(boolean isDaemon, String threadName, long sleepTime) {
        LOG.system("Creating instance of scheduler [name=" + threadName + ",freq=" + sleepTime);
        waiterIsDaemon = isDaemon;
        waiterThreadName = threadName;
        waiterSleepTime = sleepTime;

        // register the shutdown hook
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                if (LOG.isDebugEnabled()) LOG.debug("Executing shutdown hook..calling shutdown()");
                getInstance().stop("JVM_ShutdownHook");
            }
        });

        // Runs once per JVM when the singleton is created. Failure is only logged, so the instance
        // is still created.
        try {
            JobDAO.resetJobStatus();
        }
        catch (Exception e) {
            LOG.error("Unable to reset job states", e);
        }
    }

    public synchronized void startOnNode(String user) {
        start(user);
        CronManagerDAO.addSchedulerHistoryEntry(user, "Starting CronManager thread on server node " + System.getProperty("SAPINFO"));
    }

    /**
     * Idempotent: a second start while a runner exists does nothing and writes no history entry.
     */
    private synchronized void start(String user) {
        if (waiter == null) {
            if (LOG.isDebug()) LOG.debug("Starting scheduler job runner...");
            waiter = new TaskRunner(waiterIsDaemon, waiterThreadName, waiterSleepTime);
            CronManagerDAO.addSchedulerHistoryEntry(user, "CronManager thread has been started.");
        }
    }

    /**
     * Clears the reference after stopping so a later start creates a new TaskRunner.
     */
    public synchronized void stop(String user) {
        if (waiter != null) {
            if (LOG.isDebug()) LOG.debug("Stopping scheduler job runner...");
            waiter.stop();
            waiter = null;
            CronManagerDAO.addSchedulerHistoryEntry(user, "CronManager thread has been stopped.");
        }
    }

    /**
     * Determines if the CronManager is running.
     *
     * @return
     */
    public boolean isRunningOnNode() {
        return (waiter != null && waiter.isRunning());
    }

    public boolean isRunningOnCluster() {
        try {
            // Any failure of the cluster check reports the scheduler as not running.
            return SchedulerUtils.checkNodes() > 0;
        }
        catch (Exception e) {
            LOG.error("server cluster check failed", e);
            return false;
        }
    }

    public void finalize()
            throws Throwable {
        super.finalize();
        stop("JVM_Finalizer");
    }

    /**
     * Opens a new connection, session and producer for each job and closes them in reverse order
     * in finally. JMS errors are rethrown to the caller, and a ServiceLocatorException is
     * rethrown as a NamingException.
     */
    private final static void sendExecuteJobMessage(Serializable job) throws NamingException, JMSException {

        QueueConnection connection = null;
        QueueSession qsession = null;
        MessageProducer producer = null;
        try {
            QueueConnectionFactory queueFactory = JMSUtilities.getQueueFactory();
            Queue queue = JMSUtilities.getQueue("jmsQueues/XMIIRunJobRequest");

            connection = queueFactory.createQueueConnection();
            connection.start();
            qsession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            ObjectMessage message = qsession.createObjectMessage();
            message.setObject(job);
            producer = qsession.createProducer(queue);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Sending execute request for job " + job);
            }
            producer.send(message);

        }
        catch (JMSException jmse) {
            LOG.error("Unable to send execute request for job " + job + ", " + jmse, jmse);
            throw jmse;
        }
        catch (ServiceLocatorException e) {
            LOG.error("Unable to send execute request for job " + job + ", " + e, e);
            NamingException ne = new NamingException("Unable to send execute request for job " + job + ", " + e);
            ne.setRootCause(e);
            throw ne;
        }
        finally {
            try {
                if (producer != null) {
                    producer.close();
                }
                if (qsession != null) {
                    qsession.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception e) {
                // Ignore..
            }
        }
    }


    /**
     * Sends an action notification to the scheduler service on all nodes.
     *
     * @param action The action to send, e.g. "start" or "stop".
     * @throws Exception
     */
    public static void sendNotificationMessage(String action) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Sending action " + action + " to scheduler");
        }
        ServiceUpdateMessageSender.getInstance().sendMessage("SCHEDULER", action, null);
    }

    /**
     * Determines if a job exists in the list, copying the matching job's info into it.
     *
     * @param jobs
     * @param job
     * @return
     * @throws Exception
     */
    public static boolean exists(List<Job> jobs, Job job) throws Exception {

        for (Job jb : jobs) {
            // Matching uses Job.equals. On a match, the id and any missing file id or path are
            // copied from the listed job into the given job.
            if (job.equals(jb)) {
                syncJobInfo(job, jb);
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if a job exists and returns it.
     *
     * @param jobs
     * @param job
     * @return
     * @throws Exception
     */
    public static Job getMatchingJob(List<Job> jobs, Job job) throws Exception {

        for (Job jb : jobs) {
            if (job.equals(jb)) {
                syncJobInfo(job, jb);
                return jb;
            }
        }
        return null;
    }

    /**
     * Looks for a job in the job list to return a matching one.
     *
     * @param jobs
     * @param job
     * @return
     */
    public static Job getSameJob(List<Job> jobs, Job job) {
        for (Job jb : jobs) {
            if (job.equals(jb)) {
                return jb;
            }
        }
        return null;
    }

    private static void syncJobInfo(Job job, Job jb) {
        job.setId(jb.getId());
        // Only fills in values the given job lacks; a file id or path it already has is never
        // overwritten.
        if (jb.getFileId() > -1 && job.getFileId() == -1) {
            job.setFileId(jb.getFileId());
        }
        if (StringUtil.isNullOrEmpty(job.getFullPath()) && !StringUtil.isNullOrEmpty(jb.getFullPath())) {
            job.setFullPath(jb.getFullPath());
        }
    }

    public static String[] getJobNames() throws SQLException {
        List<String> list = JobDAO.getJobNames();
        // Returns an empty array when there are no names.
        return list.toArray(new String[0]);
    }


    /**
     * Job migration from DB - this code scans the jobs in the DB
     * having the 'transaction' parameter.  For jobs not yet associated
     * to a file, the file id is obtained from the transaction path
     * (or the job's full path), and the job is updated to be associated
     * to the file.  If no file is found, the job is marked as unmapped.
     * Jobs whose worker runs without a file are left as they are.
     */
    public static void migrateFromDb(User user) throws Exception {
        List<String> definedPropertiesList = new ArrayList<String>();
        definedPropertiesList.add("transaction");
        List<Job> jobList = listJobsWithDefinedProperties(definedPropertiesList);
        String filePath = null;

        for (Job job : jobList) {
            try {
                // Job migration from DB.
                // We will perform a query on the Job table with the property key
                // rather that query ALL job in the system.
                // then for those Job that does not contain any associated FileId,
                // perform another extract for the targerFilePath
                if (job.getFileId() < 1 && !runsWithoutFile(job)) {
                    filePath = job.getParameters().get("transaction");
                    // The "filepath" parameter is not checked here, unlike in checkFileMapping.
                    if (StringUtil.isNullOrEmpty(filePath)) {
                        // try to obtain file path from alternate property
                        filePath = job.getFullPath();
                    }
                    if (StringUtil.isNullOrEmpty(filePath)) {
                        throw new Exception("Job cannot be mapped, no transaction defined.  " + job);
                    }
                    // point of migration, obtain file id by filepath
                    long fileId = -1;
                    try {
                        fileId = FileManager.getFileID(filePath, user.getName());
                    }
                    catch (Exception ex) {
                        LOG.warn("Could not find file to be mapped");
                    }
                    // A failed lookup sets fileId 0 with state UNMAPPED, where add sets -1; both
                    // are stored as a NULL FILEID.
                    if (fileId == -1) {
                        job.setFileId(0);
                        job.setState(JobState.UNMAPPED);
                        JobDAO.updateWithoutProperties(job, user.getName());
                    }
                    else {
                        job.setFileId(fileId);
                        job.setFullPath(filePath);
                        // updateWithoutProperties recalculates state from enabled and pattern
                        // before the write.
                        updateWithoutProperties(job, user.getName());
                    }
                }
            }
            catch (Exception ex) {
                LOG.error("Error During Job Migration", ex);
            }
        }
    }


    /**
     * This is a utility method to check if an alias was supplied, and if
     * so, attempt to obtain the credentials from the credential store.
     * If the credentials are loaded successfully, then they are copied
     * into the job's parameters.
     *
     * @param job
     */
    protected static void checkCredentialAlias(Job job, User user) {
        String credentialAlias = job.getCredentialAlias();
        // With no alias the parameters are left as they are. A failed lookup is logged and leaves
        // them as well.
        if (!StringUtil.isNullOrEmpty(credentialAlias)) {
            try {
                Credential credential = CredentialStoreManager.lookup(credentialAlias, CredentialType.BLS, user);
                if (credential != null) {
                    job.getParameters().put("runAsUsername", credential.getUsername());
                    job.getParameters().put("runAsPassword", credential.getPassword());
                }
            }
            catch (CredentialStorageException cse) {
                LOG.error("Could not find credential alias for job " + job.getName() + ", leaving credentials blank");
            }
        }
    }


    public static List<Job> fromXML(Document doc, Encryptor encryptor) throws Exception {
        return JobUtils.fromXML(doc, encryptor);
    }

    public static Document toXML(List<Job> jobs, Encryptor encryptor) throws Exception {
        return JobUtils.toXML(jobs, encryptor);
    }

    public static Document toXML(Job job, Encryptor encryptor) throws Exception {
        return JobUtils.toXML(job, encryptor);
    }

    public static void moveAssociatedFiles(long fileId, Path destinationPath, String fileName, String username) {
        try {
            // update the scheduled jobs of the file with the full path of the new location
            List<Job> jobs = list(fileId);
            for (Job job : jobs) {
                job.setFullPath(destinationPath.getFullPath(), fileName);
                // Each update recalculates state and next run time and writes history entries. The
                // first failure stops the rest of the loop.
                CronManager.update(job, username);
            }
        }
        catch (CronException e) {
            LOG.error("Scheduled jobs for this moved file could not be updated", e);
        }
        catch (SQLException e) {
            LOG.error("Scheduled jobs for this moved file could not be updated", e);
        }
    }


    /**
     * Get the job id based on the input job name.
     *
     * @param name
     * @return
     * @throws SQLException
     */
    public static long getJobId(String name) throws SQLException {
        return JobDAO.getJobId(name);
    }

    public static final void handleDatabaseCrash() {
        // At most one recovery checker runs; its thread is a daemon so it does not block JVM exit.
        if (!SchedulerCheckRunner.isRunning()) {
            Thread th = new Thread(new SchedulerCheckRunner());
            th.setDaemon(true);
            th.start();
        }
    }

    public static void resetJobsAndJobHistory() throws SQLException {
        List<Job> runningJobs = JobDAO.getPastRunningJobs();
        if (!runningJobs.isEmpty()) {
            for (Job runningJob : runningJobs) {
                long nrt = 0;
                if (runningJob.getNextRunTime() != null) {
                    nrt = runningJob.getNextRunTime().getTime();
                }
                LOG.error("Job was marked as running but system was under crash.  " +
                        "Resetting job to PENDING state. " + runningJob.getName());
                // Reschedules the job first; the history row below records the interrupted run as
                // FAILED.
                markAsCompleted(runningJob);

                Timestamp now = new Timestamp(new java.util.Date().getTime());
                String text = "System Error";
                JobRunStatus status = JobRunStatus.FAILED;
                // elapsed time in seconds
                long elapsedTime = ((System.currentTimeMillis() - (runningJob.getNextRunTime() != null ? runningJob.getNextRunTime().getTime() : nrt)) / 1000);
                if (elapsedTime < 0) {
                    elapsedTime = elapsedTime * -1;
                }
                try {
                    // A failed history write is logged and does not stop the remaining jobs from
                    // being reset.
                    createHistory(runningJob.getId(), now, new Timestamp(nrt), elapsedTime, status, text, null);
                }
                catch (Exception e) {
                    LOG.error("Unable to write history [status=" + status + ", msg=" + text + "] for " + runningJob, e);
                }
            }
        }
    }


    /**
     * Send a JMSMessage to determine if the scheduler needs to be started or restarted.
     *
     * @param user
     */
    private void fireTaskStartup(String user) {

        // SAPINFO is read from system properties to name the sending node in history.
        CronManagerDAO.addSchedulerHistoryEntry(user, "Firing scheduler task startup message from server node " + System.getProperty("SAPINFO"));

        QueueConnection connection = null;
        QueueSession qsession = null;
        MessageProducer producer = null;
        try {
            QueueConnectionFactory queueFactory = JMSUtilities.getQueueFactory();
            Queue queue = JMSUtilities.getQueue("jmsQueues/XMIISendTaskRunnerRequest");

            connection = queueFactory.createQueueConnection();
            connection.start();
            qsession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            producer = qsession.createProducer(queue);
            TextMessage message = qsession.createTextMessage();
            message.setStringProperty("user", user);
            message.setText(START_SCHEDULER_TASK);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Sending execute request for task check");
            }
            producer.send(message);

        }
        catch (JMSException jmse) {
            LOG.error("Unable to send execute request for task check", jmse);
        }
        catch (ServiceLocatorException e) {
            LOG.error("Unable to send execute request for task check", e);
        }
        finally {
            try {
                if (producer != null) {
                    producer.close();
                }
                if (qsession != null) {
                    qsession.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception e) {
                // Ignore..
            }
        }
    }


    public static void fireSchedulerCheck(String username) {

        QueueConnection connection = null;
        QueueSession qsession = null;
        MessageProducer producer = null;
        try {
            QueueConnectionFactory queueFactory = JMSUtilities.getQueueFactory();
            // Uses the same queue as the startup message; the text SCHEDULER_CHECK tells the
            // receiver which request this is.
            Queue queue = JMSUtilities.getQueue("jmsQueues/XMIISendTaskRunnerRequest");

            connection = queueFactory.createQueueConnection();
            connection.start();
            qsession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            producer = qsession.createProducer(queue);
            TextMessage message = qsession.createTextMessage();
            message.setStringProperty("user", username);
            message.setText(SCHEDULER_CHECK);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Sending execute request for node check");
            }
            producer.send(message);

        }
        catch (JMSException jmse) {
            LOG.error("Unable to send execute request for node check", jmse);
        }
        catch (ServiceLocatorException e) {
            LOG.error("Unable to send execute request for node check", e);
        }
        finally {
            try {
                if (producer != null) {
                    producer.close();
                }
                if (qsession != null) {
                    qsession.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception e) {
                // Ignore..
            }
        }

    }


    private static void checkSchedulerWithLocking(String user) {
        // lifetime, name, arg and mode must match between lock and unlock, or the unlock will not
        // release this lock.
        final byte lifetime = 2;
        final String name = "SAPMII_Scheduler_CHECK";
        final String arg = "MIILock";
        final char mode = 'X';
        final int timeout = 60000;

        LogicalLocking logicalLocking = null;
        boolean lockMade = false;

        try {
            InitialContext ctx = new InitialContext();
            LogicalLockingFactory lf = (LogicalLockingFactory) ctx.lookup("LogicalLockingFactory");
            if (LOG.isDebugEnabled()) LOG.debug("creating lock api object");
            logicalLocking = lf.createLogicalLocking("SAPMII_Scheduler", "SAP MII");

            try {
                if (LOG.isDebugEnabled()) LOG.debug("creating lock");
                // Waits up to 60000 ms for an exclusive ('X') lock, so only one node runs the
                // check at a time.
                logicalLocking.lock(lifetime, name, arg, mode, timeout);
                lockMade = true;
            } catch (LockException ex) {
                LOG.warn("Lock exception hit", ex);
                lockMade = false;
            }

            // The check still runs without the lock, so two nodes may act at once in that case.
            if (!lockMade) {
                LOG.warn("Locking mechanism was not working but check will be made regardless.  Check the logs for details");
            }

            // performCheck catches its own exceptions, so the checked exceptions caught below come
            // from the JNDI lookup or the lock call.
            performCheck(user);

            if (LOG.isDebugEnabled()) LOG.debug("work complete");

        } catch (NamingException e) {
            LOG.error("Scheduler check could not perform JNDI lookup of locking resources, check not performed", e);
        } catch (TechnicalLockException e) {
            LOG.error("Lock exception encountered, check not performed", e);
        } catch (IllegalArgumentException e) {
            LOG.error("Lock argument exception encountered, check not performed", e);
        } finally {
            if (logicalLocking != null) {

                try {
                    if (LOG.isDebugEnabled()) LOG.debug("closing individual lock");
                    // Runs whenever a locking object was created, even if the lock was never
                    // taken; unlockAll then releases any other locks held under this lifetime.
                    logicalLocking.unlock(lifetime, name, arg, mode, false);
                    if (LOG.isDebugEnabled()) LOG.debug("closing all locks");
                    logicalLocking.unlockAll(lifetime, false);
                } catch (Exception e) {
                    LOG.error("error during scheduler check cleanup", e);
                }

                // cleanup
                if (!lockMade && logicalLocking != null) {
                    try {
                        LOG.warn("the original lock made from this request was not done.  trying to unlock all locks.");
                        logicalLocking.unlockAll(lifetime, false);
                    } catch (Exception e) {
                        LOG.error("error during scheduler check cleanup", e);
                    }
                }
            }
        }
    }

    // determines if the locking mechanism is used
    public static boolean useLocking = false;

    private static final int DO_NOTHING = 0;
    private static final int STOP = 1;
    private static final int RESTART = 2;
    private static final int START = 3;

    public static void checkScheduler(String user) {
        if (useLocking) {
            checkSchedulerWithLocking(user);
        }
        else {
            performCheck(user);
        }
    }


    private static void performCheck(String user) {
        // Starts as 0 (DO_NOTHING), so any error before a decision leads to no action.
        int state = 0;

        try {

            // get the expected state here
            boolean expectedState = CronManagerDAO.getSchedulerStatus();

            // get the number of nodes running
            int nodes = SchedulerUtils.checkNodes();

            // 1 = running
            if (expectedState) {

                if (nodes == 0) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Expected State is 1, but JMX reports 0.  Start the scheduler");
                    }
                    CronManagerDAO.addSchedulerHistoryEntry(user, "JMX reports no threads are running the scheduler, but the system is expected to have one thread running.");
                    // start the scheduler
                    state = START;
                }
                else if (nodes > 1) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Expected State is 1, but JMX reports " + nodes + ".  Restart the scheduler");
                    }
                    CronManagerDAO.addSchedulerHistoryEntry(user, "JMX reports more than one thread is running, the scheduler must be restarted.  Restarting the scheduler now.");
                    // restart the scheduler
                    state = RESTART;
                }
            }
            //  0 = stopped
            else {
                // Expected status false means no node should run, so any running node leads to a
                // stop.
                if (nodes > 0) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Expected State is 0, but JMX reports " + nodes + ".  Stop the scheduler");
                    }
                    CronManagerDAO.addSchedulerHistoryEntry(user, "JMX reports the scheduler is running, but it should not be.  Stopping the scheduler...");
                    // stop the scheduler
                    state = STOP;
                }
            }
        }
        catch (SchedulerStatusException error) {
            LOG.error("JMX lookup failed, making no changes", error);
            CronManagerDAO.addSchedulerHistoryEntry(user, "JMX encountered an error while checking scheduler, nothing will be done.");
            state = DO_NOTHING;
        }
        catch (Exception esse) {
            LOG.error("scheduler status check error", esse);
        }

        if (LOG.isDebug()) {
            LOG.debug("scheduler check state is " + state);
        }

        // now perform the action
        try {
            switch (state) {

                case STOP:
                    // Stops asynchronously so the check does not block waiting for the nodes to
                    // shut down.
                    stopScheduler(user, true);
                    break;

                case RESTART:
                    restartScheduler(user);
                    break;

                case START:
                    // Starting only sends the startup message, without writing the expected
                    // status, which is already true here.
                    CronManager.getInstance().fireTaskStartup(user);
                    break;

                default:
                    // do nothing, it is in sync
                    break;
            }
        }
        catch (Exception e) {
            LOG.error("Could not perform action " + state, e);
        }
    }
}
