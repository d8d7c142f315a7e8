package com.sap.xmii.scheduler;

import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Receives the jobs that CronManager sends to jmsQueues/XMIIRunJobRequest and runs each one
 * through its Worker on this server node. A scheduled job is first claimed (SCHEDULED to RUNNING),
 * so a job that another node has already taken is skipped; a forced run goes ahead whatever the
 * job's state and leaves that state alone. Every run ends with an entry in the job history.
 */
public class RunJobRequestListener implements MessageListener {

    private static final Logger LOG = new Logger(RunJobRequestListener.class, LogCategory.SCHEDULER);

    public void onMessage(Message message) {
        try {
            runJob((Job) ((ObjectMessage) message).getObject());
        }
        catch (Throwable t) {
            LOG.error("Unable to process the run request " + message, t);
        }
    }

    /**
     * Runs the job's worker (init, preExecute, execute, postExecute) with a copy of the job
     * parameters, since workers remove the entries they consume. A scheduled job then gets its
     * next run time and state through CronManager.markAsCompleted.
     */
    void runJob(Job job) throws SQLException {
        if (!job.isForceRun() && !CronManager.markScheduledAsRunning(job)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Job " + job.getId() + " is no longer scheduled, it is not run again");
            }
            return;
        }

        long start = System.currentTimeMillis();
        Timestamp runtime = new Timestamp(start);
        Timestamp plannedTime = job.getNextRunTime() == null ? runtime : new Timestamp(job.getNextRunTime().getTime());
        JobRunStatus status = JobRunStatus.SUCCESSFUL;
        String text = "Job completed";
        try {
            Worker worker = (Worker) Class.forName(job.getWorkerClassName()).newInstance();
            worker.init(new HashMap<String, String>(job.getParameters()));
            worker.preExecute();
            worker.execute();
            worker.postExecute();
        }
        catch (Throwable t) {
            LOG.error("Job " + job + " failed", t);
            status = JobRunStatus.FAILED;
            text = "Job failed: " + (t.getMessage() == null ? t.toString() : t.getMessage());
        }
        finally {
            if (!job.isForceRun()) {
                job.setLastRunTime(runtime);
                CronManager.markAsCompleted(job);
            }
            CronManager.createHistory(job.getId(), runtime, plannedTime, System.currentTimeMillis() - start,
                    status, text, Thread.currentThread().getName());
        }
    }
}
