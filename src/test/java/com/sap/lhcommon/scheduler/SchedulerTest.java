/*
 * Checks the Scheduler singleton with jobs whose work classes count their runs on a shared latch.
 * Each test replaces CountingWork.runs with a fresh latch sized to the runs it waits for, adds
 * jobs, and then awaits the latch. The scheduler is shut down after each test because every test
 * uses the same instance.
 */
package com.sap.lhcommon.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SchedulerTest
{
    /** Counts the runs of every job that uses it. */
    public static class CountingWork extends Work
    {
        /**
         * Volatile so that a latch assigned by the test thread is seen by the threads that run the
         * jobs.
         */
        static volatile CountDownLatch runs = new CountDownLatch(0);

        public void init(HashMap parameters)
        {
        }

        public void preExecute()
        {
        }

        public void execute()
        {
            runs.countDown();
        }

        public void postExecute()
        {
        }
    }

    /** Fails every run. */
    public static class FailingWork extends CountingWork
    {
        public void execute()
        {
            // Counts before throwing, so the latch measures attempted runs even though each one
            // fails.
            super.execute();
            throw new IllegalStateException("run failed");
        }
    }

    private final Scheduler scheduler = Scheduler.getInstance();

    @AfterEach
    void shutdown()
    {
        scheduler.shutdown();
    }

    private static Job job(String name, Class<? extends Work> work, long period, boolean enabled)
    {
        // The work class is given by name, which lets the scheduler refuse a name that does not
        // resolve, as the bad job below checks.
        Job job = new Job(name, "XMSG_TEST", "", work.getName(), period, null);
        job.setEnabled(enabled);
        return job;
    }

    @Test
    void runsADueJobEveryPeriodEvenAfterAFailedRun() throws Exception
    {
        // Three runs at a 20 ms period must arrive within 5 seconds, so a thrown exception must
        // not stop later runs.
        CountingWork.runs = new CountDownLatch(3);
        scheduler.addJob(job("failing", FailingWork.class, 20, true));
        assertTrue(CountingWork.runs.await(5, TimeUnit.SECONDS));
    }

    @Test
    void runsNoJobBeforeItsPeriodNorWhileDisabled() throws Exception
    {
        CountingWork.runs = new CountDownLatch(1);
        scheduler.addJob(job("hourly", CountingWork.class, 3600000, true));
        scheduler.addJob(job("disabled", CountingWork.class, 20, false));
        // A latch of one stays unreleased for 300 ms: the hourly job is not yet due, and the
        // disabled job must not run.
        assertFalse(CountingWork.runs.await(300, TimeUnit.MILLISECONDS));

        scheduler.enable("disabled");
        assertTrue(CountingWork.runs.await(5, TimeUnit.SECONDS));
    }

    @Test
    void refusesDuplicateNamesUnknownWorkAndUnknownJobs() throws Exception
    {
        scheduler.addJob(job("once", CountingWork.class, 3600000, true));
        assertRefused(job("once", CountingWork.class, 1000, true));
        assertRefused(new Job("bad", "", "", "no.such.Work", 1000, null));
        try
        {
            scheduler.disable("missing");
            fail("an unknown job was disabled");
        }
        catch (SchedulerException expected)
        {
            // no job of that name
        }
        // Only the first job named once was accepted, so the refused jobs add nothing to the
        // count.
        assertEquals(1, scheduler.size());
    }

    private void assertRefused(Job job)
    {
        try
        {
            scheduler.addJob(job);
            fail("job " + job.getName() + " was added");
        }
        catch (SchedulerException expected)
        {
            // refused as it should be
        }
    }
}
