package com.sap.lhcommon.scheduler;

import java.util.HashMap;

/**
 * A task of the in-process {@link Scheduler}: a {@link Work} class, named by its class name, that runs
 * every period while the job is enabled. A job is created disabled.
 */
public class Job
{
    private final String name;
    private final String workClassName;
    private final long period;
    private final HashMap parameters;
    private volatile boolean enabled;

    /**
     * @param name the unique name under which the scheduler keeps the job
     * @param descriptionKey the message key that describes the job to a reader; the scheduler does not use it
     * @param group a label for the job; the callers leave it empty and the scheduler does not use it
     * @param workClassName the class name of the {@link Work} subclass to run
     * @param period the time between runs in milliseconds; the first run is one period after the job is added
     * @param parameters handed to {@link Work#init(HashMap)}; may be null
     */
    public Job(String name, String descriptionKey, String group, String workClassName, long period, HashMap parameters)
    {
        this.name = name;
        this.workClassName = workClassName;
        this.period = period;
        this.parameters = parameters;
    }

    public String getName()
    {
        return name;
    }

    public String getWorkClassName()
    {
        return workClassName;
    }

    public long getPeriod()
    {
        return period;
    }

    public HashMap getParameters()
    {
        return parameters;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
