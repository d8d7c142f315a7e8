package com.sap.xmii.dataqueue;

import com.sap.xmii.dataqueue.enums.DataBufferEntryType;
import com.sap.xmii.dataqueue.enums.DataBufferJobStatus;

/**
 * <h1>DataBufferJobDetail</h1>
 * Class to encapsulate the details of a buffer job.
 */
public class DataBufferJobDetail
{
	
	/**
     * Creates an initial instance of a DataBufferJobDetail.
     */
    public DataBufferJobDetail()
    {
    }
    
    /**
     * Creates a new instance of a DataBufferJobDetail. Only the filter, the retry interval and the type are kept.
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
     */
    public DataBufferJobDetail(String filter, int maxRetryCount, long retryInterval, int daysRetention, DataBufferEntryType type)
    {
        // maxRetryCount and daysRetention are accepted but not stored.
        this.filter = filter;
        this.retryInterval = retryInterval;
        this.type = type;
    }

    /**
     * Constructor with all parameters specified. The system, the retention days and the maximum retry count are not kept.
     * 
     * @param filter
     *            a string which is used to filter buffer entries<br>
     *            <b>Mandatory Parameter</b>
     * @param status
     *            an enum object representing the current status of the job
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
    public DataBufferJobDetail(String filter, DataBufferJobStatus status, long nextRunTime, long retryInterval, String system, int daysRetention, int maxRetryCount, DataBufferEntryType type)
    {
        // system, daysRetention and maxRetryCount are accepted but not stored.
        this.filter = filter;
        this.status = status;
        this.nextRunTime = nextRunTime;
        this.retryInterval = retryInterval;
        this.type = type;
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
     * Sets the filter string value.
     *
     * @param filter a string value which is used to find buffer entries
     */
    public void setFilter(String filter)
    {
        this.filter = filter;
    }
    
    /**
     * Sets the next runtime of this job.
     *
     * @param nextRunTime the next runtime of the job
     */
    public void setNextRunTime(long nextRunTime)
    {
        this.nextRunTime = nextRunTime;
    }
    
    /**
     * Sets the status of this job.
     *
     * @param status the new status of this job
     */
    public void setStatus(DataBufferJobStatus status)
    {
        this.status = status;
    }
    
    /**
     * Labelled DataBufferJob and omits the type field.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DataBufferJob[");
        buffer.append("filter = ").append(filter);
        buffer.append(", status = ").append(status);
        buffer.append(", nextRunTime = ").append(nextRunTime);
        buffer.append(", retryInterval = ").append(retryInterval);
        buffer.append("]");
        return buffer.toString();
    }
    
    /**
     * Returns the retry interval of this job which is used to plan the next runs
     * of the job.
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
     * @param retryInterval a new retry interval value in milliseconds
     */
    public void setRetryInterval(long retryInterval)
    {
        this.retryInterval = retryInterval;
    }
    
    /**
     * Calculates the next runtime from the current system time plus the
     * retry interval.
     */
    public void calculateNextRunTime()
    {
        this.nextRunTime = System.currentTimeMillis() + this.retryInterval;
    }
    
    /**
     * Declared although this class does not implement Serializable.
     */
    private static final long serialVersionUID = 1L;
    
    private String filter;
    
    private DataBufferJobStatus status;
    
    private long nextRunTime;
    
    private long retryInterval;
    
    private DataBufferEntryType type;
    
	/**
	 * @return the type
	 */
	public DataBufferEntryType getType() 
	{
		return this.type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(DataBufferEntryType type) 
	{
		this.type = type;
	}
    
    {
        this.status = DataBufferJobStatus.WAITING;
    }
}
