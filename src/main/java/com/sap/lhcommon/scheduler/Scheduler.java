package com.sap.lhcommon.scheduler;

import com.sap.lhcommon.logging.LHCLogCategory;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.xmii.dao.XMIIDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The in-process scheduler on which the server registers its internal house-keeping tasks. Each added
 * {@link Job} runs on a pool of daemon threads, first one period after it is added and then one period
 * after each run ends; a run of a job that is disabled at that time is skipped. Job names are unique.
 */
public class Scheduler
{
    private static final LHCLogger LOG = new LHCLogger(Scheduler.class, LHCLogCategory.SCHEDULER);

    /** The number of threads that run jobs side by side. */
    private static final int THREADS = 4;

    private static Scheduler instance;

    private final Map<String, Job> jobs = new HashMap<String, Job>();
    private ScheduledExecutorService executor;
    private int threadCount;

    public static synchronized Scheduler getInstance()
    {
        if (instance == null)
        {
            instance = new Scheduler();
        }
        return instance;
    }

    /**
     * Adds a job and starts its timer. The job's Work class is created and initialised here.
     *
     * @throws SchedulerException if a job of the same name exists, or the Work class cannot be created
     *         or initialised
     */
    public synchronized void addJob(Job job) throws SchedulerException
    {
        if (jobs.containsKey(job.getName()))
        {
            throw new SchedulerException("A job named '" + job.getName() + "' is already scheduled");
        }
        final Work work;
        try
        {
            work = (Work) Class.forName(job.getWorkClassName()).getDeclaredConstructor().newInstance();
            work.init(job.getParameters());
        }
        catch (Exception e)
        {
            throw new SchedulerException("Unable to create the work '" + job.getWorkClassName() + "' of job '"
                + job.getName() + "': " + e, e);
        }
        if (executor == null)
        {
            executor = Executors.newScheduledThreadPool(THREADS, new ThreadFactory()
            {
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r, "Scheduler-" + (++threadCount));
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        jobs.put(job.getName(), job);
        final Job runJob = job;
        executor.scheduleWithFixedDelay(new Runnable()
        {
            public void run()
            {
                runWork(runJob, work);
            }
        }, job.getPeriod(), job.getPeriod(), TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the three steps of one run of a job, if the job is enabled. Exceptions are logged so that
     * the job runs again at its next time; a unit of work that the run left open is rolled back.
     */
    private void runWork(Job job, Work work)
    {
        if (!job.isEnabled())
        {
            return;
        }
        try
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Running job " + job.getName());
            }
            work.preExecute();
            work.execute();
            work.postExecute();
        }
        catch (Exception e)
        {
            LOG.error("Job '" + job.getName() + "' failed", e);
        }
        finally
        {
            XMIIDataSource.endOpenUnit();
        }
    }

    /**
     * @throws SchedulerException if no job of that name is scheduled
     */
    public synchronized void enable(String name) throws SchedulerException
    {
        getJob(name).setEnabled(true);
    }

    /**
     * @throws SchedulerException if no job of that name is scheduled
     */
    public synchronized void disable(String name) throws SchedulerException
    {
        getJob(name).setEnabled(false);
    }

    private Job getJob(String name) throws SchedulerException
    {
        Job job = jobs.get(name);
        if (job == null)
        {
            throw new SchedulerException("No job named '" + name + "' is scheduled");
        }
        return job;
    }

    /**
     * @return the number of scheduled jobs
     */
    public synchronized int size()
    {
        return jobs.size();
    }

    /**
     * Stops all jobs, interrupting the runs in progress, and forgets them. Jobs added afterwards start
     * a new pool of threads.
     */
    public synchronized void shutdown()
    {
        if (executor != null)
        {
            executor.shutdownNow();
            executor = null;
        }
        jobs.clear();
    }
}
