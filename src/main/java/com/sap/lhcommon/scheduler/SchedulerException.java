package com.sap.lhcommon.scheduler;

/**
 * Thrown by the {@link Scheduler} when a job cannot be added, or when a job that is named does not exist.
 */
public class SchedulerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SchedulerException(String message)
    {
        super(message);
    }

    public SchedulerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
