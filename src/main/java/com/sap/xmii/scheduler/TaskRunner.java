package com.sap.xmii.scheduler;

import com.sap.lhcommon.logging.LHCLogCategory;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.xmii.dao.XMIIDataSource;

/**
 * Task runner implementation
 *
 *
 */
public class TaskRunner implements Runnable {

    private static final LHCLogger LOG = new LHCLogger(TaskRunner.class, LHCLogCategory.CRON);

    private Thread thread;

    private volatile boolean shutdown = false;

    private long sleepTime;

    /**
     * The thread starts inside the constructor, so run can begin before the debug line logs.
     * sleepTime must be positive, because run takes it as a modulus.
     */
    public TaskRunner(boolean isDaemon, String name, long sleepTime) {
        this.sleepTime = sleepTime;
        thread = new Thread(this, name);
        thread.setDaemon(isDaemon);
        thread.start();
        if (LOG.isDebugEnabled()) {
           LOG.debug("Task runner has been started [daemon=" + isDaemon + ",name=" + name + ",sleep=" + sleepTime + "]");
        }
    }

    /**
     * Shut down the task runner
     */
    public synchronized void stop() {
        // The interrupt wakes run from wait at once, so it sees shutdown without waiting out the
        // delay.
        LOG.debug("Shutting down task runner...");
        shutdown = true;
        thread.interrupt();
    }

    /**
     * Cron manager will execute those tasks nominated to run.
     */
    public synchronized void run() {
        while (!shutdown) {
            try {
                long now = System.currentTimeMillis();
                // calculate sleep period
                long delay = sleepTime - (now % sleepTime);
                // only wait if delay > 0 as wait(0) has a different meaning
                if (delay > 0) {
                    wait(delay);
                }
                if (!shutdown) {
                    try {
                        CronManager.runReadyTasks();
                    } finally {
                        XMIIDataSource.endOpenUnit();
                    }
                }
            } catch (InterruptedException e) {
                LOG.debug("Task runner has been interrupted");
            }
        }
        LOG.debug("Task runner has been stopped");
    }

    /**
     * Determine if we are alive
     *
     * @return true a shutdown status has not been sent
     */
    public boolean isRunning() {
        return !shutdown;
    }

}
