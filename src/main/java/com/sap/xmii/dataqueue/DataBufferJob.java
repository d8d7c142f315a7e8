package com.sap.xmii.dataqueue;

import com.sap.xmii.dataqueue.enums.DataBufferJobStatus;

import java.io.Serializable;

/**
 * <h1>DataBufferJob</h1> Class to encapsulate a buffer job.
 */
public class DataBufferJob implements Serializable
{

    /**
     * Creates a new instance of a DataBufferJob in the waiting status. All entries with the specified filter are handled
     * by this job. The retry interval of the job is used for subsequent runs of the job.
     * 
     * @param filter
     *            a string which is used to filter buffer entries<br>
     *            <b>Mandatory Parameter</b>
     * @param maxRetryCount
     *            the maximum number of retries<br>
     *            <b>Mandatory Parameter</b>
     * @param retryInterval
     *            the interval in milliseconds between each run of this job<br>
     *            <b>Mandatory Parameter</b>
     * @param daysRetention
     *            the number of retention days
     */
    public DataBufferJob(String filter, int maxRetryCount, long retryInterval, int daysRetention)
    {
        this.filter = filter;
        this.retryInterval = retryInterval;
        this.maxRetryCount = maxRetryCount;
        this.daysRetention = daysRetention;
    }

    /**
     * Constructor with all parameters specified.
     * 
     * @param filter
     *            a string which is used to filter buffer entries<br>
     *            <b>Mandatory Parameter</b>
     * @param status
     *            an enum object representing the current status of the job<br>
     *            <b>Mandatory Parameter</b>
     * @param nextRunTime
     *            the timestamp when this job will be automatically started next<br>
     *            <b>Mandatory Parameter</b>
     * @param retryInterval
     *            the interval in milliseconds between each run of this job<br>
     *            <b>Mandatory Parameter</b>
     * @param system
     *            the target system of this job.
     */
    public DataBufferJob(String filter, DataBufferJobStatus status, long nextRunTime, long retryInterval,
            String system, int daysRetention, int maxRetryCount)
    {
        this.filter = filter;
        this.status = status;
        this.nextRunTime = nextRunTime;
        this.retryInterval = retryInterval;
        this.system = system;
        this.daysRetention = daysRetention;
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * Returns the filter value of this job which is used to find buffer entries.
     * 
     * @return the filter string
     */
    public String getFilter()
    {
        return this.filter;
    }

    /**
     * Returns the next runtime of this job.
     * 
     * @return the next planned runtime of the job
     */
    public long getNextRunTime()
    {
        return this.nextRunTime;
    }
    
    /**
     * Returns the current status of this job.
     * 
     * @return the current status of this job
     * @see DataBufferJobStatus
     */
    public DataBufferJobStatus getStatus()
    {
        return this.status;
    }
    
    /**
     * Returns the current system of this job.
     * 
     * @return the current system of this job
     */
    public String getSystem()
    {
        return this.system;
    }

    /**
     * Sets the filter string value.
     * 
     * @param filter
     *            a string value which is used to find buffer entries
     */
    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    /**
     * Sets the next runtime of this job.
     * 
     * @param nextRunTime
     *            the next runtime of the job
     */
    public void setNextRunTime(long nextRunTime)
    {
        this.nextRunTime = nextRunTime;
    }

    /**
     * Sets the status of this job.
     * 
     * @param status
     *            the new status of this job
     */
    public void setStatus(DataBufferJobStatus status)
    {
        this.status = status;
    }
    
    /**
     * Sets the system of this job.
     * 
     * @param system
     *            The new system of this job
     */
    public void setSystem(String system)
    {
        this.system = system;
    }

    /**
     * Prints every field, including system, retry limit and retention days.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DataBufferJob[");
        buffer.append("filter = ").append(filter);
        buffer.append(", status = ").append(status);
        buffer.append(", nextRunTime = ").append(nextRunTime);
        buffer.append(", retryInterval = ").append(retryInterval);
        buffer.append(", system = ").append(system);
        buffer.append(", maxRetryCount = ").append(maxRetryCount);
        buffer.append(", daysRetention = ").append(daysRetention);
        buffer.append("]");
        return buffer.toString();
    }
    
    /**
     * Returns the retry interval of this job which is used to plan the next runs of the job.
     * 
     * @return the retry interval of this job in milliseconds
     */
    public long getRetryInterval()
    {
        return this.retryInterval;
    }

    /**
     * Sets the retry interval of this job.
     * 
     * @param retryInterval
     *            a new retry interval value in milliseconds
     */
    public void setRetryInterval(long retryInterval)
    {
        this.retryInterval = retryInterval;
    }
    
    /**
     * Calculates the next runtime: the current system time if immediately is set, otherwise the current system time
     * plus the retry interval.
     */
    public void calculateNextRunTime(boolean immediately)
    {
        if (immediately)
        {
            this.nextRunTime = System.currentTimeMillis();
        }
        else
        {
            // No guard against overflow; a very large interval wraps the long and yields a past
            // time.
            this.nextRunTime = System.currentTimeMillis() + this.retryInterval;
        }
    }
    
    public int getMaxRetryCount()
    {
        return this.maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount)
    {
        this.maxRetryCount = maxRetryCount;
    }
    
    public int getDaysRetention()
    {
        return this.daysRetention;
    }

    public void setDaysRetention(int daysRetention)
    {
        this.daysRetention = daysRetention;
    }

    /**
     * Fixed serialization version for this class.
     */
    private static final long serialVersionUID = 1L;

    private String filter;

    private DataBufferJobStatus status;

    private long nextRunTime;

    private String system;

    private long retryInterval;
    
    private int maxRetryCount;
    
    private int daysRetention;
    
    {
       this.status = DataBufferJobStatus.WAITING; 
    }
}
